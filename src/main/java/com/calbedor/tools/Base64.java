package com.calbedor.tools;

public final class Base64 {

	/**
	 * Base64 on one line, no line breaks.
	 */
	public static String encode(byte[] data) {
		// Padded with '=', so 4 bytes give 8 characters.
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
