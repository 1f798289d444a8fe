package com.calbedor.tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared byte buffers; null until resetBuffers is called.
 */
public final class BufferManager {

	public static List<byte[]> buffers;

	/**
	 * Drops all earlier entries.
	 */
	public static void resetBuffers() {
		buffers = new ArrayList<byte[]>();
	}

	/**
	 * resetBuffers must run first. The array itself is stored, not a copy.
	 */
	public static void addBuffers(byte[] buffer) {
		buffers.add(buffer);
	}
}
