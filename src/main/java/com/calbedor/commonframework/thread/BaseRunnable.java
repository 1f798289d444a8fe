/*
 * Base for Runnable jobs that post their results to an Android Handler. Subclass constructors fill
 * url, cacheName and, where they use it, service, and run() then calls sendMessage. A stop flag,
 * set under the instance lock, stops later messages from being sent.
 */
package com.calbedor.commonframework.thread;

import android.os.Handler;
import android.os.Message;

import com.calbedor.commonframework.util.Logger;

import unnamed.XmlLoaderImpl;

public abstract class BaseRunnable implements Runnable {
	/**
	 * Public and volatile, so another thread reading it directly outside the lock sees stop().
	 */
	public volatile boolean mStop = false;
	/**
	 * Log tag used by log(); subclasses may overwrite it in their constructors.
	 */
	protected String TAG = "BaseRunnable";
	protected Handler mHandler = null;
	protected String url;
	protected String cacheName;
	protected XmlLoaderImpl service;

	public BaseRunnable(Handler handler) {
		this.mHandler = handler;
	}

	protected void log(String message) {

		Logger.log(TAG, message);
	}

	public boolean isRunning() {
		synchronized (this) {
			return !mStop;
		}
	}

	public abstract void run();

	protected void sendMessage(int what ,Object object) {
		// Drops the message when there is no handler or stop() was already called.
		if (null == mHandler || mStop) {
			return;
		}
		// A null payload sends only the what code; otherwise the object travels as the message's
		// obj.
		if (null == object) {
			mHandler.sendEmptyMessage(what);
		} else {
			Message msg = mHandler.obtainMessage(what, object);
			mHandler.sendMessage(msg);
		}
	}

	public void stop() {
		synchronized (this) {
			this.mStop = true;
		}
	}
}
