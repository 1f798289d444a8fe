package com.calbedor.esbook.view.ui;

import android.view.KeyEvent;
import android.view.View;

/**
 * The menu and back keys close the popup while it shows.
 */
final class GMYMenuKeyListener implements View.OnKeyListener {

	final GMYMenu menu;

	GMYMenuKeyListener(GMYMenu menu) {
		this.menu = menu;
	}

	@Override
	public final boolean onKey(View view, int keyCode, KeyEvent event) {
		// Only the down event acts, and returning true keeps the key from also reaching the
		// screen. Otherwise the key passes on.
		if ((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN && menu.isShowing()) {
			menu.dismiss();
			return true;
		}
		return false;
	}
}
