package com.calbedor.tools;

import java.io.UnsupportedEncodingException;

public final class ByteEncoder {

	/**
	 * The UTF-8 bytes of s, XORed with a at even and b at odd positions.
	 */
	public static byte[] encode(byte a, byte b, String s) {
		byte[] data;
		try {
			data = s.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		for (int i = 0; i < data.length; i++) {
			// Running encode again with the same a and b gives back the UTF-8 bytes.
			data[i] = (byte) (data[i] ^ (i % 2 == 0 ? a : b));
		}
		return data;
	}
}
