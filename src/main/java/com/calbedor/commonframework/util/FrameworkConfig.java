package com.calbedor.commonframework.util;

/**
 * Framework build flags, set by the launcher before anything else runs.
 */
public class FrameworkConfig {
	/**
	 * False by default, and separate from Logger.debug, which has its own flag.
	 */
	public static boolean debug = false;
}
