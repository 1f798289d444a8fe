/*
 * Gives native code the absolute path of settings/width.dat in app storage, resolved through the
 * application context held by ActivityManager.
 */
package com.calbedor.commonframework.util;

import com.calbedor.tools.android.AppUtility;

public class ForJniGetScreenDataFileName {

	public static String getScreenWidthFileName() {
		StringBuilder builder = new StringBuilder();
		builder.append("/files/settings").append("/").append(
				"width.dat");
		String fileName = AppUtility.getFilePath(ActivityManager
				.getInstance().getApplicationContext(), builder.toString());
		return fileName;
	}
}
