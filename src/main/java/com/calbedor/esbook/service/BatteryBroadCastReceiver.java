/*
 * Decides on each battery-state broadcast whether to start DownloadTraceBookChapterService for
 * background chapter downloads. It checks at most once per 120 minutes, measured from a timestamp
 * kept in the "BatteryInterval" preferences. Once that time has passed, it goes through the
 * download setting, external storage, network type, charging state and the only-wifi setting, in
 * that order. Any exception is swallowed, so a failed check just means no start.
 */
package com.calbedor.esbook.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;

import com.calbedor.tools.android.Logger;
import com.calbedor.tools.android.NetworkUtility;
import com.calbedor.tools.android.SharePreferenceHelper;

public class BatteryBroadCastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		try {
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				// Last check time in milliseconds; the code treats -1 as never checked.
				long interval = SharePreferenceHelper.getSharepreferenceLong(context,
						"BatteryInterval", "interval");
				long now = System.currentTimeMillis();
				// minutes elapsed since the last check
				int minute = 0;
				// If the clock is now earlier than the stored time, minute stays 0. Then only -1
				// can trigger a check.
				if (interval > now) {
					minute = 0;
				} else {
					// Example: stored 10:00:00 and now 12:00:00 gives 7,200,000 ms / 60,000 = 120
					// minutes, which passes the test below.
					minute = (int) ((now - interval) / (60 * 1000));
				}
				if (interval == -1 || minute >= 120) {
					// The time is saved before the remaining checks. A check that stops early
					// still starts another 120-minute wait.
					SharePreferenceHelper.setSharepreferenceLong(context,
							"BatteryInterval", "interval", now);
					boolean downloadset = SharePreferenceHelper.getSharepreferenceBoolean(context,
							"com.calbedor.esbook_preferences", "downloadchapter_set",
							true);
					if (downloadset == false) {
						Logger.log("BatteryBroadCastReceiver",
								"根本就让下载，返回把");
						Logger.flush();
					} else {
						String sdcard_status = android.os.Environment
								.getExternalStorageState();
						if (!sdcard_status.equals(android.os.Environment.MEDIA_MOUNTED)) {
							Logger.log("BatteryBroadCastReceiver",
									"sdcard被挂起了，返回把");
							Logger.flush();
						} else {
							int networkType = NetworkUtility
									.getNetworkType(context);
							// Type 4 from NetworkUtility ends the check without starting anything.
							if (networkType == 4) {
								Logger.log("BatteryBroadCastReceiver",
										"网络状态获取不对，直接返回");
								Logger.flush();
							} else {
								int status = intent.getIntExtra(
										BatteryManager.EXTRA_STATUS,
										BatteryManager.BATTERY_STATUS_UNKNOWN);
								boolean shouldrun = false;
								boolean wifionly = SharePreferenceHelper.getSharepreferenceBoolean(context,
										"com.calbedor.esbook_preferences",
										"downloadchapter_onlywifi", true);
								// Only a charging battery can start the service. With only-wifi
								// set, network type 1 is also required.
								if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
									if (wifionly) {
										if (networkType == 1) {
											shouldrun = true;
										}
									} else {
										shouldrun = true;
									}
								}

								if (shouldrun) {
									Logger.log("BatteryBroadCastReceiver",
											"开启服务");
									Logger.flush();
									// 开启下载服务
									context.startService(new Intent(context,
											DownloadTraceBookChapterService.class));
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}
}
