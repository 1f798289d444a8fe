/*
 * Runs a caller-supplied XmlLoaderImpl's load for a URL, using a cache file named by the URL's
 * hash. It forwards load's int return code as the what of an empty message, so the handler sees
 * only that code.
 */
package com.calbedor.commonframework.thread;

import android.os.Handler;

import com.calbedor.tools.UrlUtility;

import unnamed.AppConfig;
import unnamed.XmlLoaderImpl;

public class InfoArrayRunnable extends BaseRunnable {

	public InfoArrayRunnable(Handler handler, String url,
			XmlLoaderImpl xmlLoaderImpl) {
		super(handler);
		this.service = xmlLoaderImpl;
		this.url = url;
		cacheName = AppConfig.cachePath + UrlUtility.hash(url);
	}

	@Override
	public void run() {
		int i;
		i = service.load(url, cacheName);
		sendMessage(i, null);
	}

	/**
	 * Ignores the payload; posts nothing without a handler or after stop().
	 */
	protected void sendMessage(int i, Object object) {
		if (null == mHandler || mStop)
			return;
		mHandler.sendEmptyMessage(i);
	}
}
