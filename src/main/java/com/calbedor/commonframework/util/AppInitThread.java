package com.calbedor.commonframework.util;

import android.content.Context;
import android.os.Handler;

import com.calbedor.tools.FileUtility;
import com.calbedor.tools.android.AppUtility;

import unnamed.AppConfig;
import unnamed.ScriptUpdateTask;

/**
 * Start-up work off the UI thread: sets up the folders, then the first-run setup or the script
 * update. Posts 0 when done, 1 on any failure.
 */
public class AppInitThread extends Thread {
	protected Context context;
	private Handler handler;

	public AppInitThread(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * Fills the AppConfig folders under the app's files folder and creates them; may be called any
	 * number of times.
	 */
	public static void initPaths() {
		Context appContext = ActivityManager.getInstance().getApplicationContext();
		AppConfig.rootPath = AppUtility.getFilePath(appContext, "/files/");
		AppConfig.tempDir = AppConfig.rootPath + "temp/";
		String cacheDir = AppConfig.rootPath + "cache/";
		AppConfig.cachePath = cacheDir;
		AppConfig.cacheFilePrefix = cacheDir;
		AppConfig.DATA_PATH = cacheDir;
		AppConfig.chapterDataDir = cacheDir;
		FileUtility.createDirectory(AppConfig.rootPath);
		FileUtility.createDirectory(AppConfig.tempDir);
		FileUtility.createDirectory(cacheDir);
	}

	/**
	 * Throws on any failure, and run() turns that into message 1. On a first run the script update
	 * is skipped.
	 */
	protected void runInit() throws Exception {
		initPaths();
		if (ApplicationInit.isFirstRun()) {
			new ApplicationInit(context).createPaths();
			// The first-run mark is set only after createPaths returns, so a failed first run is
			// tried again at the next start.
			ApplicationInit.setFirstRunOver();
		} else {
			new ScriptUpdateTask(context).execute();
		}
	}

	@Override
	public void run() {
		// Throwable is caught, so even an Error reaches the handler as message 1.
		try {
			runInit();
			handler.sendEmptyMessage(0);
		} catch (Throwable e) {
			Logger.log("AppInitThread", String.valueOf(e));
			handler.sendEmptyMessage(1);
		}
	}
}
