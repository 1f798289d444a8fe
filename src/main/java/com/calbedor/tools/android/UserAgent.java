/*
 * Builds a mobile WebKit browser User-Agent from the device's Android release, model and build id.
 */
package com.calbedor.tools.android;

import android.os.Build;

/**
 * A mobile browser User-Agent for this device.
 */
public final class UserAgent {

	public String getUserAgent() {
		// The locale part is fixed to zh-cn, whatever the device's own setting.
		return "Mozilla/5.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; zh-cn; "
				+ Build.MODEL + " Build/" + Build.ID
				+ ") AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
	}
}
