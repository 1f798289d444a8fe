/*
 * Bottom menu view that owns a popup grid menu of four items (feedback, about, settings, exit)
 * anchored to its menu container, plus an exit confirmation dialog. When the noad preference is
 * true, the constructor loads an alternate layout before looking up the container, so the lookup
 * uses whichever layout is current. The popup's item clicks go to EsbookBaseMenuListener, which is
 * given this menu.
 */
package com.calbedor.esbook.view.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.calbedor.commonframework.view.BottomMenuView;
import com.calbedor.esbook.R;
import com.calbedor.tools.android.SharePreferenceHelper;

public class EsbookBottomMenu extends BottomMenuView {
	
	private LinearLayout menuLayout;

	private GMYMenu popupMenu;
	/**
	 * popupIcons and menuItems pair by index; GMYMenu reads both up to menuItems.length.
	 */
	int[] popupIcons = { R.drawable.back_menu_icon_feedback,
			R.drawable.back_menu_icon_about, R.drawable.back_menu_icon_settings,
			R.drawable.back_menu_icon_exit };
	private String[] menuItems = { "反馈", "关于", "设置", "退出" };

	private AdapterView.OnItemClickListener itemClickListener = new EsbookBaseMenuListener(
			this);

	public EsbookBottomMenu(Context context, String layoutName) {
		super(context, layoutName);
		boolean noAd=SharePreferenceHelper.getSharepreferenceBoolean(context, "com.calbedor.esbook_preferences", "noad", false);
		if(noAd)
			loadLayout("ecfbottom_menu_layout_noad");
		// The container must exist in both layouts, since it becomes the popup's anchor.
		menuLayout = (LinearLayout) rootView.findViewById(R.id.ecfbml_menu_container);

		popupMenu = new GMYMenu(context, popupIcons, menuItems, itemClickListener,
				R.layout.esbook_popupmenu_layout_white);
		popupMenu.setView(menuLayout);
		popupMenu.setOutsideTouchable(true);
	}
	
	public final void toggleMenu(){ if(popupMenu.isShowing()) popupMenu.dismiss(); else  popupMenu.show(); }
	public final boolean isMenuShowing(){ return popupMenu.isShowing(); }
	public final void hideMenu(){ popupMenu.dismiss(); }

	/**
	 * Both buttons get listeners bound to this menu.
	 */
	protected final void showExitDialog() {
		AlertDialog dialog = new AlertDialog.Builder(context)
		.setTitle("退出")
		.setMessage(R.string.esbook_ui_exit_tips)
		.setPositiveButton(R.string.esbook_ui_ok_button, new ExitConfirmListener(this))
		.setNegativeButton(R.string.esbook_ui_cancel_button, new ExitCancelListener(this))
		.create();
		dialog.show();
	}

}
