/*
 * Reports the display's pixel size from the context's DisplayMetrics as a Rect anchored at the
 * origin.
 */
package com.calbedor.tools.android;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

public final class ScreenUtility {

	/**
	 * The display size in pixels, from (0,0).
	 */
	public static Rect getScreenRect(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Right and bottom equal width and height; a 1080x1920 display gives Rect(0, 0, 1080,
		// 1920).
		return new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
	}
}
