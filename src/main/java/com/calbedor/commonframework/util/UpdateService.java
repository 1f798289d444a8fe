package com.calbedor.commonframework.util;

import android.content.Context;

/**
 * Receives the titles the app reports; it only logs them.
 */
public class UpdateService {
	private static UpdateService instance;

	private UpdateService() {
	}

	/**
	 * The context is not kept. Every caller shares one instance, created under the class lock.
	 */
	public static synchronized UpdateService getInstance(Context context) {
		if (instance == null)
			instance = new UpdateService();
		return instance;
	}

	public void submitKey(String key) {
		Logger.log("UpdateService", "submitKey=" + key);
	}
}
