/*
 * Receives the sleep alarm that TraceBookInfoService schedules. If the trace setting is on, it
 * starts an update check. In both cases it schedules the next alarm from the tracking-frequency
 * preference, so the cycle keeps going while tracing is off.
 */
package com.calbedor.esbook.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calbedor.tools.android.SharePreferenceHelper;

final class SleepReceiver extends BroadcastReceiver {

	SleepReceiver(TraceBookInfoService traceBookInfoService) {
		service = traceBookInfoService;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.calbedor.esbook.action.sleep")) {
			boolean traceEnabled = SharePreferenceHelper.getSharepreferenceBoolean(service,
					"com.calbedor.esbook_preferences", "trace_set", true);
			if (traceEnabled) {
				service.startTrace();
				String frequency = SharePreferenceHelper.getSharepreferenceString(service,
						"com.calbedor.esbook_preferences", "tracking_frequency",
						service.defaultFrequency);
				// The value is in minutes. The default "180" puts the next alarm three hours
				// ahead.
				int sleepTime = Integer.valueOf(frequency).intValue();
				service.scheduleSleep(sleepTime);
			} else {
				String frequency = SharePreferenceHelper.getSharepreferenceString(service,
						"com.calbedor.esbook_preferences", "tracking_frequency",
						service.defaultFrequency);
				int sleepTime = Integer.valueOf(frequency).intValue();
				service.scheduleSleep(sleepTime);
			}
		}
	}

	final TraceBookInfoService service;
}
