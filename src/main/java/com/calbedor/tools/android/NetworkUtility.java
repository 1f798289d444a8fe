/*
 * Sorts the device's active network, as ConnectivityManager reports it, into a numeric code:
 * Wi-Fi, another connected network, or none.
 */
package com.calbedor.tools.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtility {

	/**
	 * 1 Wi-Fi, 2 another connected network, 4 no network.
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// A missing active network and one that is not yet or no longer connected both count as
		// offline (4).
		if (info == null || !info.isConnected()) {
			return 4;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		return 2;
	}
}
