/*
 * Confirm button of the exit dialog: it closes the dialog, then calls the activity manager's
 * finishAllAndExit.
 */
package com.calbedor.esbook.view.ui;

import android.content.DialogInterface;

import com.calbedor.commonframework.util.ActivityManager;

final class ExitConfirmListener implements DialogInterface.OnClickListener {
	final EsbookBottomMenu menu;

	ExitConfirmListener(EsbookBottomMenu menu) {
		this.menu = menu;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Dismissed first, so the dialog is not left attached while the screens close.
		dialog.dismiss();
		ActivityManager.getInstance().finishAllAndExit();
	}
}
