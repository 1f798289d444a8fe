package com.calbedor.commonframework.util;

import android.util.Log;

/**
 * Debug log for the framework; writes only while debug is set.
 */
public class Logger {
	public static boolean debug = false;

	/**
	 * A null msg is logged as the text "null".
	 */
	public static void log(String tag, String msg) {
		if (debug)
			Log.d(tag, String.valueOf(msg));
	}
}
