/*
 * Stand-in for the ad SDK's entry point (initialise with the app id and secret, then start). The SDK
 * cannot be had here and shows no ads; both calls only return.
 */
package net.youmi.android;

import android.content.Context;

public class a {

	public static void a(Context context, String appId, String appSecret, int interval, boolean testMode) {
	}

	public static void a() {
	}
}
