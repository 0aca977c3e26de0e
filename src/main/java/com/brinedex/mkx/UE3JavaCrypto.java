/*
 * Converts strings to and from Base64 text with AES in ECB mode and PKCS5 padding, using the UTF-8
 * bytes of Key directly as the AES key.
 */
package com.brinedex.mkx;

import com.android.vending.billing.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class UE3JavaCrypto {

    public static String decrypt(String Data, String Key) throws Exception
    {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5PADDING");

        // Key must encode to 16, 24 or 32 bytes, or init throws.
        SecretKeySpec skeyspec = new SecretKeySpec(Key.getBytes("UTF-8"), "AES");
        c.init(Cipher.DECRYPT_MODE, skeyspec);
        byte [] decrypted = c.doFinal(Base64.decode(Data));

        return new String(decrypted);
    }

    public static String encrypt(String Data, String Key) throws Exception
    {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");

        SecretKeySpec skeyspec = new SecretKeySpec(Key.getBytes("UTF-8"), "AES");
        c.init(Cipher.ENCRYPT_MODE, skeyspec);
        // The plaintext is encoded with the platform default charset.
        byte[] encrypted = c.doFinal(Data.getBytes());
        String string_encrypted = Base64.encode(encrypted);

        return string_encrypted;
    }
};
