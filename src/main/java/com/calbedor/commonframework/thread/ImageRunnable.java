/*
 * Loads a bitmap for a URL through ImageUtility, cached under the URL's hash in
 * AppConfig.cachePath. It posts what 1 with the bitmap, or an empty what 0 when no bitmap came
 * back.
 */
package com.calbedor.commonframework.thread;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.calbedor.tools.ImageUtility;
import com.calbedor.tools.UrlUtility;

import unnamed.AppConfig;

public class ImageRunnable extends BaseRunnable {
	public ImageRunnable(Handler handler2, String url) {
		super(handler2);
		this.url = url;
		cacheName = AppConfig.cachePath + UrlUtility.hash(url);
	}

	@Override
	public void run() {
		Bitmap bmp = ImageUtility.getBitmap(url, cacheName);
		int i = 0;
		if (null != bmp)
			i = 1;
		sendMessage(i, bmp);
	}

	protected void sendMessage(int i, Object object) {
		// Code 1 carries the object as the message's obj; any other code sends only the code.
		switch (i) {
		case 1:
			Message msg = mHandler.obtainMessage(i, object);
			mHandler.sendMessage(msg);
			break;
		default:
			mHandler.sendEmptyMessage(i);
			break;
		}

	}
}
