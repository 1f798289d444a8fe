/*
 * Builds a full-width popup holding a grid of menu items from a text array and an optional
 * parallel icon array, and shows it at the bottom of the screen, raised by the anchor view's
 * height. setView must supply the anchor before show is called, because show reads its height.
 * Item taps go to the supplied listener and keys on the grid to GMYMenuKeyListener. toggle and the
 * show/dismiss guards keep repeated calls from showing or dismissing twice.
 */
package com.calbedor.esbook.view.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.calbedor.esbook.R;
import com.calbedor.tools.android.Logger;
import com.calbedor.tools.android.ScreenUtility;

import java.util.ArrayList;
import java.util.HashMap;

public class GMYMenu {

	PopupWindow popupWindow = null;

	private Context context;
	private View anchorView = null; // 弹出菜单所依附的视图
	/**
	 * Set in show to the anchor's height when the screen is taller than the anchor; otherwise it
	 * keeps its previous value, 0 at first.
	 */
	private int yOffset = 0; // 弹出位置距底部的偏移

	public GMYMenu(Context context, int[] itemImageArray,
			String[] itemTextArray, AdapterView.OnItemClickListener itemClickListener,
			int layoutResId) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menuView = inflater.inflate(layoutResId, null);
		GridView menuGrid = (GridView) menuView
				.findViewById(R.id.bmi_altor_menu_gridview);
		// A null icon array selects the text-only item layout.
		if (itemImageArray == null) {
			menuGrid.setAdapter(createTextAdapter(itemTextArray));
		} else
			menuGrid.setAdapter(createImageTextAdapter(itemTextArray,
					itemImageArray));
		if (itemClickListener != null)
			menuGrid.setOnItemClickListener(itemClickListener);

		// Full width, content height, and focusable so the popup receives key events.
		popupWindow = new PopupWindow(menuView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Translucent);

		menuGrid.setOnKeyListener(new GMYMenuKeyListener(this));

	}

	private SimpleAdapter createTextAdapter(String[] itemTextArray) {
		ArrayList<HashMap<String, Object>> menuItemList = new ArrayList<HashMap<String, Object>>();
		// One map per text entry under key "itemText", bound to the item's text view.
		for (int i = 0; i < itemTextArray.length; i++) {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("itemText", itemTextArray[i]);
			menuItemList.add(hashMap);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(context, menuItemList,
				R.layout.esbook_activity_popmenu_item_text,
				new String[] { "itemText" }, new int[] { R.id.bmit_item_text });
		return simpleAdapter;
	}

	private SimpleAdapter createImageTextAdapter(String[] itemTextArray,
			int[] itemImageArray) {
		ArrayList<HashMap<String, Object>> menuItemList = new ArrayList<HashMap<String, Object>>();
		// The loop follows the text array, so the icon array needs at least as many entries.
		for (int i = 0; i < itemTextArray.length; i++) {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("itemImage", itemImageArray[i]);
			hashMap.put("itemText", itemTextArray[i]);
			menuItemList.add(hashMap);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(context, menuItemList,
				R.layout.esbook_activity_popmenu_item_image_text,
				new String[] { "itemImage", "itemText" }, new int[] {
						R.id.bmit_image_view, R.id.bmit_item_text });
		return simpleAdapter;
	}

	public final void show() {
		Logger.log("book", yOffset + "");
		// A screen 800 high with a 60-high anchor puts the popup 60 px above the bottom.
		if (ScreenUtility.getScreenRect(context).height() > anchorView.getHeight()) {
			yOffset = anchorView.getHeight();
		}
		// A call while already showing does nothing.
		if (popupWindow != null && !popupWindow.isShowing())
			popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, yOffset);
			
	}
	
	public final void dismiss() {
		if (popupWindow != null && popupWindow.isShowing())
			popupWindow.dismiss();
	}

	public final boolean isShowing() {
		return popupWindow.isShowing();
	}

	/**
	 * Hides the popup if shown, shows it if hidden.
	 */
	public final void toggle() {
		if (isShowing()) dismiss(); else show();
	}

	/**
	 * The transparent background is set whatever the flag's value.
	 */
	public void setOutsideTouchable(boolean outsideTouchable) {
		// 设置透明背景，点击外部才能关闭弹窗
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(outsideTouchable);
	}

	public void setView(View view) {
		anchorView = view;
	}
}
