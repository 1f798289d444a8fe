/*
 * A bound service that holds a queue of chapter maps. A worker thread downloads them one by one,
 * and RefreshHandler broadcasts a refresh after each one finishes. Clients add chapters through
 * ChapterServiceBinder. Each started chapter's title, with brackets and hyphens cleaned, goes to
 * UpdateService.
 */
package com.calbedor.esbook.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.calbedor.tools.android.Logger;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import unnamed.AppConfig;
import unnamed.ChapterFetchTask;

public class DownloadChapterService extends Service {
	private ChapterServiceBinder binder = new ChapterServiceBinder(this);

	/**
	 * Shared between binder callers and the worker thread. Vector synchronizes each single call.
	 */
	Vector pendingChapters = new Vector();
	boolean running = true;
	/**
	 * Non-null while a fetch runs. The worker thread sets it, and RefreshHandler resets it to
	 * null.
	 */
	ChapterFetchTask currentTask = null;
	Handler handler = new RefreshHandler(this);

	/**
	 * Example: "《A-B》" becomes "A B". Blank or null titles are skipped.
	 */
	protected final void submitTitle(String title) {
		if (title == null || title.trim().length() == 0) {
			return;
		}
		title = title.replaceAll("《", "");
		title = title.replaceAll("》", "");
		title = title.replaceAll("-", " ");
		if (title != null && title.length() != 0) {
			com.calbedor.commonframework.util.UpdateService.getInstance(this).submitKey(title);
		}
	}

	public final void addChapters(List cl) {
		int size = cl.size();
		for (int i = 0; i < size; i++) {
			pendingChapters.add(cl.get(i));
		}
	}

	public final void addChapter(Map c) {
		pendingChapters.add(c);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		com.calbedor.commonframework.util.Logger.debug = com.calbedor.esbook.util.DebugLog.debug;
		Logger.debug = com.calbedor.esbook.util.DebugLog.debug;
		AppConfig.packageName = getClass().getPackage()
				.getName();

		super.onCreate();
		// The worker thread starts after the logger flags and package name are set.
		new ChapterDownloadThread(this).start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The worker loop sees this within about a second and exits. A fetch already started is
		// not stopped.
		running = false;
	}

}
