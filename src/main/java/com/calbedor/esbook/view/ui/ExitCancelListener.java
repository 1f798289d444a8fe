/*
 * Cancel button of the exit dialog: it only closes the dialog, so every screen stays open.
 */
package com.calbedor.esbook.view.ui;

import android.content.DialogInterface;

/**
 * Just closes the exit dialog.
 */
final class ExitCancelListener implements DialogInterface.OnClickListener {
	final EsbookBottomMenu menu;

	ExitCancelListener(EsbookBottomMenu menu) {
		this.menu = menu;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
