/*
 * Holds one global debug switch, static and false until set.
 */
package com.calbedor.tools.android;

public final class ToolsConfig {

	public static boolean debug;
}
