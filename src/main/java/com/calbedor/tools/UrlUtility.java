package com.calbedor.tools;

import java.security.MessageDigest;

/**
 * Turns a url or title into a file name: the MD5 of its UTF-8 bytes in lower-case hex.
 */
public final class UrlUtility {

	public static String hash(String s) {
		if (s == null) {
			return "";
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("utf-8"));
			StringBuilder hex = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				// & 0xff keeps bytes above 127 from printing as negative, and %02x pads, so every
				// name is 32 characters.
				hex.append(String.format("%02x", digest[i] & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// Java always provides MD5 and UTF-8, so this is not expected to run.
			throw new RuntimeException(e);
		}
	}
}
