package com.calbedor.esbook.view;

import android.view.View;

import com.calbedor.esbook.R;

//功能按钮事件
final class EsbookLuaListButtonListener implements View.OnClickListener {

	final EsbookLuaListActivity activity;

	EsbookLuaListButtonListener(EsbookLuaListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Refresh passes true to ensureSid; search hands the activity itself.
		switch (v.getId()) {
		case R.id.loading_content:
			activity.ensureSid(true);
			break;

		case R.id.search_button:
			activity.search(activity);
			break;
		}
	}
}
