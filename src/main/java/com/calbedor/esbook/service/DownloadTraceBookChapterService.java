/*
 * A started-only service that runs one ChapterDownloadManager on a background thread. It sets
 * logger flags, the package name and the chapter directory first. Further start requests are
 * ignored while a manager exists. TraceHandler clears the reference when the manager posts a
 * message, so a later start can launch a new one.
 */
package com.calbedor.esbook.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.calbedor.esbook.util.DebugLog;
import com.calbedor.tools.android.Logger;

import unnamed.AppConfig;
import unnamed.ChapterDownloadManager;

public class DownloadTraceBookChapterService extends Service {
	ChapterDownloadManager traceTask = null;
	private Handler handler = new TraceHandler(this);

	@Override
	public IBinder onBind(Intent intent) {
		// Null: this service is only started, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		com.calbedor.commonframework.util.Logger.debug = DebugLog.debug;
		Logger.debug = DebugLog.debug;
		AppConfig.packageName = getClass().getPackage()
				.getName();
		// Paths and the chapter text folder, which a process started without the splash lacks.
		unnamed.NetworkTask.initChapterDirectory();

		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		DebugLog.log("DownloadTraceBookChapterService", "服务onStart");
		// Repeated starts, such as from BatteryBroadCastReceiver, do nothing while a manager is
		// still set.
		if (traceTask == null) {
			DebugLog.log("DownloadTraceBookChapterService", "开始缓存书籍章节");
			DebugLog.record("DownloadTraceBookChapterService", "开始缓存书籍章节");
			traceTask = new ChapterDownloadManager(this, handler);
			new Thread(traceTask).start();
		}
	}
}
