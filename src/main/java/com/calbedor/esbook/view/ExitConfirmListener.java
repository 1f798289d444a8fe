/*
 * Positive button of the exit dialog: it dismisses the dialog, then asks the framework's
 * ActivityManager singleton to finish all activities and exit.
 */
package com.calbedor.esbook.view;

import android.content.DialogInterface;

import com.calbedor.commonframework.util.ActivityManager;

final class ExitConfirmListener implements DialogInterface.OnClickListener {
	final EsbookLuaBaseActivity activity;

	ExitConfirmListener(EsbookLuaBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		ActivityManager.getInstance().finishAllAndExit();
	}
}
