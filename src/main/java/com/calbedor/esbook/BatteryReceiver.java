/*
 * Receives battery-change broadcasts for the reader activity and scales the reported level to a
 * whole percentage before the page factory gets it.
 */
package com.calbedor.esbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Hands the battery level, as "NN%", to the reader's page factory.
 */
final class BatteryReceiver extends BroadcastReceiver {

	final EsbookReadBookActivity activity;

	BatteryReceiver(EsbookReadBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// Integer division truncates: level 57 on scale 200 gives 5700 / 200 = 28, so "28%"; a
		// missing level shows "0%".
		activity.pageFactory.setBatteryString(level * 100 / scale + "%");
	}
}
