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
		// Refresh passes true to loadPage; search hands the activity itself.
		switch (v.getId()) {
		case R.id.ecf_stbn_refresh:
			activity.loadPage(true);
			break;

		case R.id.ecf_stbn_search:
			activity.search(activity);
			break;
		}
	}
}
