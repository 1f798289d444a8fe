/*
 * Stand-in for the ad mediation SDK's targeting settings. The SDK cannot be had here; the app only
 * sets its modes at start, which this stand-in keeps and otherwise ignores.
 */
package com.adview;

public class AdViewTargeting {

	public enum UpdateMode { EVERYTIME }

	public enum RunMode { TEST }

	private static UpdateMode updateMode;
	private static RunMode runMode;

	public static void setUpdateMode(UpdateMode mode) {
		updateMode = mode;
	}

	public static void setRunMode(RunMode mode) {
		runMode = mode;
	}
}
