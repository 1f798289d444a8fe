package com.calbedor.tools.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class AppUtility {

	/**
	 * rel (starting with "/") under the app's data folder.
	 */
	public static String getFilePath(Context context, String rel) {
		// No separator is added. For example, rel "/files/x" gives dataDir followed by "/files/x".
		return context.getApplicationInfo().dataDir + rel;
	}

	/**
	 * This app's package info, or null if the package manager does not know it.
	 */
	public static PackageInfo getPackageInfo(Context context) {
		try {
			// Flag 0 asks for the basic info only.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Head of the stored "headsettings" base value; this build has none.
	 */
	public static String getBaseValue(Context context) {
		return "";
	}
}
