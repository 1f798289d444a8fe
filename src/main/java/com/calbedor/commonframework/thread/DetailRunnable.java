/*
 * Fetches text for a URL through an XmlLoaderImpl, cached in a file named by the URL's hash under
 * AppConfig.cachePath, and posts it to the handler. The handler gets what 1 with the text when the
 * text is non-empty, otherwise an empty message with what 0.
 */
package com.calbedor.commonframework.thread;

import android.os.Handler;
import android.os.Message;

import com.calbedor.tools.UrlUtility;

import unnamed.AppConfig;
import unnamed.ResourceListHandler;
import unnamed.XmlLoaderImpl;

public class DetailRunnable extends BaseRunnable {

	public DetailRunnable(Handler handler, String url) {
		super(handler);
		service = new XmlLoaderImpl(new ResourceListHandler());
		this.url = url;
		cacheName = AppConfig.cachePath + UrlUtility.hash(url);
	}

	@Override
	public void run() {
		String data = service.fetchString(url, cacheName);
		int i = 0;
		if (data != null && !data.equals(""))
			i = 1;
		sendMessage(i, data);
	}

	/**
	 * Like the base version, posts nothing without a handler or after stop().
	 */
	protected void sendMessage(int i, Object object) {
		if (null == mHandler || mStop)
			return;
		// Only code 1 carries the payload; any other code sends just the code.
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
