/*
 * Stand-in for com.calbedor.jtools.ToolsHelper, the Java wrapper of the maker's native tools
 * library, which the project does not have. Plain Java: the field bytes are fixed constants.
 */
package com.calbedor.jtools;

public class ToolsHelper {

	public ToolsHelper() {
	}

	public byte getFieldByte(int field, int index) {
		return index == 2 ? (byte) 0x5a : (byte) 0x3c;
	}
}
