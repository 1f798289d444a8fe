/*
 * One-time application setup. A static initializer caches the package info and a base value from
 * the application context, static helpers keep a per-version first-run flag in preferences, and
 * instance methods prepare files in app storage. createPaths makes the temp, scripts and settings
 * directories, then calls copyFiles to place bundled assets there and updateSettings to apply the
 * copied script.xml and store a header value. That order matters, since the copies need the
 * directories and updateSettings reads the copied script.xml.
 */
package com.calbedor.commonframework.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.calbedor.tools.FileUtility;
import com.calbedor.tools.TextUtility;
import com.calbedor.tools.android.AppUtility;
import com.calbedor.tools.android.SharePreferenceHelper;

import unnamed.ScriptUpdateHelper;

public class ApplicationInit {
	private Context context;
	static PackageInfo packageInfo = null;
	static String baseValue = null;

	static {
		// Runs when the class loads and needs ActivityManager.onCreate to have set the instance
		// first, because getInstance() returns null before then and this call would throw.
		Context applicationContext = ActivityManager.getInstance()
				.getApplicationContext();
		packageInfo = AppUtility
				.getPackageInfo(applicationContext);
		baseValue = AppUtility.getBaseValue(applicationContext);
	}

	public ApplicationInit(Context context) {
		this.context = context;
	}
	
	public static boolean isFirstRun() {
		// The key joins the package name and version code, so each new version code reads as a
		// first run (default true) until setFirstRunOver writes false under the same key.
		return SharePreferenceHelper.getSharepreferenceBoolean(
				ActivityManager.getInstance()
						.getApplicationContext(),
				"firstrun",
				TextUtility.formatTemplate("{0}{1}", packageInfo.packageName,
						packageInfo.versionCode), true);
	}

	/**
	 * Whether the service is known to be down; nothing reports that, so always false.
	 */
	public static boolean isUnavailable() {
		return false;
	}

	public static void setFirstRunOver() {
		SharePreferenceHelper.setSharepreferenceBoolean(
				ActivityManager.getInstance()
						.getApplicationContext(),
				"firstrun",
				TextUtility.formatTemplate("{0}{1}", packageInfo.packageName,
						packageInfo.versionCode), false);
	}

	public final void createPaths() {
		Logger.log("ApplicationInit", "app first run!");
		StringBuilder pathBuilder = new StringBuilder();
		pathBuilder.append("/files/temp").append("/");
		String path = AppUtility.getFilePath(context, pathBuilder
				.toString());
		Logger.log("ApplicationInit", "createPath = " + path);
		FileUtility.createDirectory(path);
		// The builder is cleared before each reuse so that paths do not pile up.
		pathBuilder.delete(0, pathBuilder.length());
		pathBuilder.append("/files/scripts").append("/");
		path = AppUtility.getFilePath(context, pathBuilder.toString());
		Logger.log("ApplicationInit", "createPath = " + path);
		FileUtility.createDirectory(path);
		pathBuilder.delete(0, pathBuilder.length());
		pathBuilder.append("/files/settings").append("/");
		path = AppUtility.getFilePath(context, pathBuilder.toString());
		Logger.log("ApplicationInit", "createPath = " + path);
		FileUtility.createDirectory(path);
		pathBuilder.delete(0, pathBuilder.length());
		copyFiles();
		updateSettings();
	}

	public final void updateSettings() {
		ScriptUpdateHelper updateHelper = new ScriptUpdateHelper(context);
		StringBuilder pathBuilder = new StringBuilder();
		pathBuilder.append("/files/temp").append("/").append(
				"script.xml");
		String path = AppUtility.getFilePath(context, pathBuilder
				.toString());
		Logger.log("ApplicationInit", "updateSettings = " + path);
		// Passes the path of the asset that copyFiles placed, so copyFiles must have run first.
		updateHelper.updateScript(path);
		String relValue = TextUtility.formatTemplate("{0}&{1}&{2}",
				baseValue, packageInfo.packageName, packageInfo.versionCode);
		SharePreferenceHelper.setSharepreferenceString(context,
				"headsettings", "hsbasevalue",
				relValue);
	}

	public final void copyFiles() {
		StringBuilder pathBuilder = new StringBuilder();
		pathBuilder.append("/files/temp").append("/").append(
				"script.xml");
		String path = AppUtility.getFilePath(context, pathBuilder
				.toString());
		Logger.log("ApplicationInit", "copyFiles = " + path);
		// Each copy keeps its asset's name: script.xml goes into temp and head.dat into settings,
		// where the ForJniHttpUtility methods read extra request headers.
		FileUtility.copyAsset(context, "script.xml", path);
		pathBuilder.delete(0, pathBuilder.length());
		pathBuilder.append("/files/settings").append("/").append(
				"head.dat");
		path = AppUtility.getFilePath(context, pathBuilder
				.toString());
		Logger.log("ApplicationInit", "copyFiles = " + path);
		FileUtility.copyAsset(context, "head.dat", path);
	}
}
