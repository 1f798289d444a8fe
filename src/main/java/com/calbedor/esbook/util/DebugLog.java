package com.calbedor.esbook.util;

import android.util.Log;

/**
 * The app's log. debug turns logging on and is copied into both Logger classes; debugMode marks
 * a test build (test ads). Both are false in a release.
 */
public final class DebugLog {

	public static boolean debug = false;
	public static boolean debugMode = false;

	public static void log(String tag, String msg) {
		if (debug) {
			// A null msg is written as the text "null".
			Log.d(tag, String.valueOf(msg));
		}
	}

	/**
	 * debug and record behave exactly like log, so each writes only while debug is set.
	 */
	public static void debug(String tag, String msg) {
		log(tag, msg);
	}

	/**
	 * Events of the background services; written to the same log.
	 */
	public static void record(String tag, String msg) {
		log(tag, msg);
	}
}
