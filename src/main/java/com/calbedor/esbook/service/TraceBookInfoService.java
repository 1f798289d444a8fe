package com.calbedor.esbook.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import com.calbedor.esbook.util.DebugLog;
import com.calbedor.tools.android.Logger;
import com.calbedor.tools.android.SharePreferenceHelper;

import unnamed.AppConfig;
import unnamed.UpdateChecker;

public class TraceBookInfoService extends Service {
	SleepReceiver sleepReceiver = null;
	UpdateChecker traceTask = null;
	BatteryBroadCastReceiver batteryReceiver = null;
	NotificationManager notificationManager;
	int notificationId = 1;
	String defaultFrequency = "180";
	private Handler handler = new NotifyHandler(this);

	/**
	 * Any earlier checker is stopped before it is replaced. Each checker runs on its own new
	 * thread and reports through NotifyHandler.
	 */
	final void startTrace() {
		DebugLog.log("TraceBookInfoService", "doTrace");
		if (traceTask != null)
			traceTask.stop();
		traceTask = new UpdateChecker(this, handler);
		new Thread(traceTask).start();
	}

	/**
	 * Example: 180 minutes gives 10,800,000 ms. The multiplication is done in int, so it stays
	 * exact only up to 35,791 minutes.
	 */
	final void scheduleSleep(int sleepTime) {
		DebugLog.log("TraceBookInfoService", "service start");
		Intent am = new Intent("com.calbedor.esbook.action.sleep");
		// The same action and request code 0 give the same PendingIntent, so each set replaces the
		// pending alarm.
		PendingIntent piw = PendingIntent.getBroadcast(this, 0, am, 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + sleepTime * 60 * 1000, piw);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		com.calbedor.commonframework.util.Logger.debug = DebugLog.debug;
		Logger.debug = DebugLog.debug;
		AppConfig.packageName = getClass().getPackage()
				.getName();
		// Paths are set up here because the service may run in a process started without the app's
		// normal launch.
		com.calbedor.commonframework.util.AppInitThread.initPaths();

		super.onCreate();
		IntentFilter batteryIntentFilter = new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED);
		batteryReceiver = new BatteryBroadCastReceiver();
		// Battery changes reach only receivers registered at runtime, so this registration lasts
		// only as long as the service.
		this.registerReceiver(batteryReceiver, batteryIntentFilter);

		IntentFilter sleepIntentFilter = new IntentFilter(
				"com.calbedor.esbook.action.sleep");
		sleepReceiver = new SleepReceiver(this);
		this.registerReceiver(sleepReceiver, sleepIntentFilter);

		notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first check runs right away. Later checks are driven by the sleep alarm.
		startTrace();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugLog.log("TraceBookInfoService", "service onDestroy");
		// Both receivers registered in onCreate are removed here. The alarm already set is not
		// cancelled.
		unregisterReceiver(batteryReceiver);
		unregisterReceiver(sleepReceiver);
		if (traceTask != null)
			traceTask.stop();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		try {
			// The "stopservice" extra stops the service. Any other start reschedules the alarm.
			boolean stopservice = intent.getBooleanExtra("stopservice", false);
			if (stopservice) {
				stopSelf();
			} else {
				String sleepTimeStr = SharePreferenceHelper.getSharepreferenceString(this,
						"com.calbedor.esbook_preferences", "tracking_frequency",
						defaultFrequency);
				int sleepTime = Integer.valueOf(sleepTimeStr);
				scheduleSleep(sleepTime);
			}
		} catch (Exception e) {
			// A null intent or a non-numeric frequency ends up here and is only recorded.
			DebugLog.record("TraceBookInfoService", e.toString());
		}
	}
}
