/*
 * Checks that UE3JavaCrypto round-trips text under a 16-character key, and that the encrypted form
 * differs from the text. It also checks that decrypting with another key throws.
 */
package com.brinedex.mkx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class UE3JavaCryptoTest extends GameTestCase {
    static final String KEY = "0123456789abcdef";

    @Test
    public void encryptThenDecryptGivesTextBack() throws Exception {
        String secret = UE3JavaCrypto.encrypt("{\"koins\":1500}", KEY);

        assertNotEquals("{\"koins\":1500}", secret);
        assertEquals("{\"koins\":1500}", UE3JavaCrypto.decrypt(secret, KEY));
    }

    @Test
    public void decryptWithAnotherKeyFails() throws Exception {
        String secret = UE3JavaCrypto.encrypt("{\"koins\":1500}", KEY);

        // The wrong key shows up as invalid padding instead of yielding altered text.
        assertThrows(javax.crypto.BadPaddingException.class, () -> UE3JavaCrypto.decrypt(secret, "fedcba9876543210"));
    }
}
