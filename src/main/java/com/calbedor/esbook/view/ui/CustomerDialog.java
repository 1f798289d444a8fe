/*
 * A dialog that dismisses itself when any view it listens to is clicked.
 */
package com.calbedor.esbook.view.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class CustomerDialog extends Dialog implements View.OnClickListener{

	@Override
	public void onClick(View v) {
		dismiss();
	}

	protected CustomerDialog(Context context) {
		super(context);
	}
}
