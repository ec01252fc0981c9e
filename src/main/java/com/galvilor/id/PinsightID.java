package com.galvilor.id;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.security.MessageDigest;

/**
 * Utility class for retrieving a unique identifier.
 * 
 */
public class PinsightID {

	public static final String DEFAULT_SALT = "com.galvilor";
	private static final String TAG = "PinsightID";
	private static final String SHA1_ALGORITHM = "SHA-1";
	/**
	 * ISO-8859-1 encodes every char as one byte, so input.length() matches the byte count passed
	 * to update.
	 */
	private static final String CHAR_SET = "iso-8859-1";

	/**
	 * Applies the secure hash algorithm (SHA) to the input string.
	 * 
	 * @param input
	 * @return the hash string, or null if there is an error
	 */
	private static String SHA1(String input) {
		String result = null;

		// A null input throws inside this try as well, so a missing ANDROID_ID makes this return
		// null.
		try {
			MessageDigest md = MessageDigest.getInstance(SHA1_ALGORITHM);

			md.update(input.getBytes(CHAR_SET), 0, input.length());
			result = convertToHex(md.digest());
		}
		catch (Exception e) {
			Log.i(TAG, "Error generating generating SHA-1: ", e);
		}

		return result;
	}

	/**
	 * Converts a byte stream to Hex format.
	 * 
	 * @param data
	 *            A byte array
	 */
	private static String convertToHex(byte[] data) {
		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < data.length; i++) {
			// The byte is sign-extended to int, but the mask still leaves the high nibble: 0xA5
			// gives 0xA.
			int halfbyte = (data[i] >>> 4) & 0x0F;
			int two_halfs = 0;

			// Runs exactly twice, high nibble then low, so 0xA5 appends "a5" and a 20-byte SHA-1
			// gives 40 chars.
			do {
				if ((0 <= halfbyte) && (halfbyte <= 9)) {
					buf.append((char) ('0' + halfbyte));
				}
				else {
					buf.append((char) ('a' + (halfbyte - 10)));
				}
				halfbyte = data[i] & 0x0F;
			} while (two_halfs++ < 1);
		}

		return buf.toString();
	}

	/** 
	 * Returns a unique identifier (ID): a SHA-1 hash of the Android
	 * device ID (ANDROID_ID).
	 *
	 * @param context
	 * @param salt not used
	 */
	public static String getPinsightID(Context context, String salt) {
		return SHA1(Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID));
	}
}
