package com.calbedor.tools.android;

import android.util.Log;

public final class Logger {

	/**
	 * False by default, so nothing is logged until it is set.
	 */
	public static boolean debug;

	public static void log(String tag, String msg) {
		if (debug) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void debug(String tag, String msg) {
		log(tag, msg);
	}

	/**
	 * Nothing is buffered, so nothing to write out.
	 */
	public static void flush() {
	}
}
