/*
 * Reads the ANDROID_ID through the activity held in UE3JavaApp.AppContext, digests its bytes with
 * the named MessageDigest algorithm and returns the digest as hex text.
 */
package com.brinedex.mkx;

import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AndroidPhoneHome
{
	// Lower-case hex digest of the device's ANDROID_ID; null for an unknown algorithm
	public static String GetUIDHashValue(String algorithm)
	{
		String id = Settings.Secure.getString(UE3JavaApp.AppContext.get().getContentResolver(), Settings.Secure.ANDROID_ID);
		try
		{
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance(algorithm).digest(id.getBytes()))
			{
				// %02x keeps the leading zero, so the byte 0x0a becomes "0a" and the result is
				// always twice the digest length in characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			Logger.ReportException("AndroidPhoneHome - GetUIDHashValue", e);
			return null;
		}
	}
}
