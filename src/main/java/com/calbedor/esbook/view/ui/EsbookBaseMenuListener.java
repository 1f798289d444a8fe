/*
 * Turns a tap in the bottom menu's popup list into an action chosen only by the row's position.
 */
package com.calbedor.esbook.view.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.calbedor.esbook.ECFHelpActivity;
import com.calbedor.esbook.ECFSetting;

/**
 * Items of the bottom menu's popup: 0 feedback, 1 about, 2 settings, 3 exit.
 */
final class EsbookBaseMenuListener implements AdapterView.OnItemClickListener {

	final EsbookBottomMenu menu;

	EsbookBaseMenuListener(EsbookBottomMenu menu) {
		this.menu = menu;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The popup is hidden before any screen or dialog opens, so it is not left showing behind
		// them.
		menu.hideMenu();
		Context context = parent.getContext();
		// Positions outside 0 to 3 match no case and do nothing beyond hiding the popup.
		switch (position) {
		case 0:
			// Feedback has no screen of its own.
			break;
		case 1:
			context.startActivity(new Intent(context, ECFHelpActivity.class));
			break;
		case 2:
			context.startActivity(new Intent(context, ECFSetting.class));
			break;
		case 3:
			// Exit is not immediate; the menu first asks for confirmation.
			menu.showExitDialog();
			break;
		}
	}
}
