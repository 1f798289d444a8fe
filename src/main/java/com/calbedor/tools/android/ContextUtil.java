/*
 * Builds a URL by joining host, path and query directly, with no separator added.
 */
package com.calbedor.tools.android;

import android.content.Context;

public final class ContextUtil {

	public static String buildUrl(Context context, String host, String path, String query) {
		return host + path + query;
	}
}
