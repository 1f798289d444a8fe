/*
 * Dialog button listener that only dismisses the dialog; it serves as the cancel button of the
 * exit confirmation in EsbookLuaBaseActivity.
 */
package com.calbedor.esbook.view;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
	final EsbookLuaBaseActivity activity;

	CancelDialogListener(EsbookLuaBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
