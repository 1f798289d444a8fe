package com.calbedor.tools.android;

import android.content.Context;

import com.calbedor.tools.HttpUtility;

/**
 * Asks the update server about the product and hands the answer to the listener, unless
 * cancelled first. A failed request gives nothing.
 */
public class CheckUpdateThread extends Thread {

	private final String host;
	private final String path;
	private final String productCode;
	private StringCallback listener;
	/**
	 * volatile, so a cancel() from another thread is seen by run().
	 */
	private volatile boolean cancelled;

	public CheckUpdateThread(Context context, String host, String path, String productCode) {
		this.host = host;
		this.path = path;
		this.productCode = productCode;
	}

	public void setCheckUpdateListener(StringCallback listener) {
		this.listener = listener;
	}

	public void cancel() {
		cancelled = true;
	}

	@Override
	public void run() {
		try {
			String body = HttpUtility.httpGetString(host + path + "?product="
					+ HttpUtility.getUrlEncodeString(productCode));
			// cancel() only stops delivery. The request itself still runs to its end.
			if (!cancelled) {
				// With no listener set, this throws, and the catch below only logs it.
				listener.onResult(body);
			}
		} catch (Exception e) {
			Logger.log("CheckUpdateThread", e.getMessage());
		}
	}
}
