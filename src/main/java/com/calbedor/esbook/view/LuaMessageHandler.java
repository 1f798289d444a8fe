/*
 * Turns result codes into screen changes for an EsbookLuaBaseActivity. Code 0 clears loading and
 * shows the data, 1 shows the network error and -1 the general error. Each handled code first
 * dismisses dialog 1 if the progress dialog is showing. Other codes are ignored.
 */
package com.calbedor.esbook.view;

import android.os.Handler;
import android.os.Message;

import com.calbedor.esbook.R;
import com.calbedor.esbook.util.DebugLog;

final class LuaMessageHandler extends Handler {
	final EsbookLuaBaseActivity activity;

	LuaMessageHandler(EsbookLuaBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 0: {
			if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
				this.activity.dismissDialog(1);
			}
			DebugLog.log(this.activity.logTag, "success");
			// Only success clears the loading flag; after codes 1 and -1 it stays set, so
			// ListScrollListener does not request another page.
			this.activity.loading = false;
			// Data is handed to the subclass before finishLoading makes the list visible.
			this.activity.onDataLoaded();
			this.activity.finishLoading();
			break;
		}
		case 1: {
			DebugLog.log(this.activity.logTag, "fail");
			if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
				this.activity.dismissDialog(1);
			}
			this.activity.showError(R.string.network_error);
			break;
		}
		case -1: {
			if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
				this.activity.dismissDialog(1);
			}
			this.activity.showError(R.string.error_message);
			break;
		}
		}
	}
}
