/*
 * Base for screens whose data is parsed by XmlListService. onCreate sets the logger flags,
 * inflates layoutId and builds the views and bottom menu. It then installs one XmlListService as
 * the framework's list service and a LuaMessageHandler as handler. Subclasses supply onDataLoaded,
 * onViewsReady, hideList and showList. The handler calls onDataLoaded and finishLoading on
 * success, or showError on failure. The loading flag and NovelSiteConfig.sid are shared with
 * ScriptSession and the list paging.
 */
package com.calbedor.esbook.view;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.commonframework.view.ECFViewActivity;
import com.calbedor.commonframework.view.OnMenuItemClickListener;
import com.calbedor.esbook.EsbookSearchActivity;
import com.calbedor.esbook.R;
import com.calbedor.esbook.util.DebugLog;
import com.calbedor.esbook.util.ScriptSession;
import com.calbedor.esbook.view.ui.EsbookBottomMenu;
import com.calbedor.tools.android.Logger;

import java.util.List;
import java.util.Map;

import unnamed.AppConfig;
import unnamed.BookXmlHandler;
import unnamed.NetworkTask;
import unnamed.NovelSiteConfig;
import unnamed.XmlListService;

public abstract class EsbookLuaBaseActivity extends ECFViewActivity {
	public EsbookLuaBaseActivity() {

	}
	public XmlListService xmlListService;

	/**
	 * The layout must contain loading_indicator with loading_text and loading_content inside it.
	 * menu_area is optional: without it the menu is built but never attached or given a listener.
	 */
	protected void initViews() {
		loadingView = this.findViewById(R.id.loading_indicator);
		loadingText = (TextView) loadingView.findViewById(R.id.loading_text);
		loadingContent = loadingView.findViewById(R.id.loading_content);
		// The menu is built from the layout name in menuLayout, which a subclass can replace
		// before onCreate calls initViews.
		bottomMenu = new EsbookBottomMenu(this, menuLayout);
		LinearLayout layout = (LinearLayout) this.findViewById(R.id.menu_area);
		if (layout != null) {
			// Clears whatever the area held, so only the bottom menu fills it.
			layout.removeAllViews();
			layout.addView(bottomMenu.getView(), new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT));
			bottomMenu.setMenuItemClickListener(menuListener);
			((ImageView)bottomMenu.menuIcons.get(0)).setBackgroundResource(R.drawable.search_ic);
			((ImageView)bottomMenu.menuIcons.get(1)).setBackgroundResource(R.drawable.recommended_ic);
			((ImageView)bottomMenu.menuIcons.get(2)).setBackgroundResource(R.drawable.ranking_ic);
			((ImageView)bottomMenu.menuIcons.get(3)).setBackgroundResource(R.drawable.cat_ic);
			((ImageView)bottomMenu.menuIcons.get(4)).setBackgroundResource(R.drawable.bookshelf_ic);
		}
	}

	private OnMenuItemClickListener menuListener=new EsbookLuaMenuListener(this);
	public String scriptName = null;
	protected String scriptFile = null;
	/**
	 * Layout inflated in onCreate; a subclass that changes it must do so before onCreate runs.
	 */
	protected int layoutId=R.layout.esbook_lua_loading_list;

	protected abstract void onDataLoaded();

	/**
	 * Loads the sid only when none is set yet. The showLoading flag is not read here.
	 */
	protected void ensureSid(boolean showLoading) {
		// Any non-null sid, even an empty one, skips the reload, and the boolean result of loadSid
		// is not checked here.
		if (NovelSiteConfig.sid == null) {
			ScriptSession.loadSid(this);
		}
	}

	/**
	 * Skips null or blank titles, then normalises the rest like EsbookBaseActivity.addTitle.
	 */
	protected final void addTitle(String title) {
		if (title == null || title.trim().length() == 0)
			return;
		title = title.replaceAll("《", "").replaceAll("》", "").replaceAll("-", " ");
		this.addHistory(title);
	}

	/**
	 * Every element must be a Map. Entries without a "title" key are skipped, and each title still
	 * goes through addTitle's blank check and normalisation.
	 */
	protected final void addTitles(List titles) {
		for (int index = 0; index < titles.size(); index++) {
			Map item = (Map) titles.get(index);
			if (item.containsKey("title")) {
				addTitle(item.get("title").toString());
			}
		}
	}

	protected abstract void onViewsReady();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		com.calbedor.commonframework.util.Logger.debug=DebugLog.debug;
		Logger.debug=DebugLog.debug;
		AppConfig.packageName=getClass().getPackage().getName();
		super.onCreate(savedInstanceState);
		// setContentView must come before initViews, which looks up every view by id.
		setContentView(layoutId);
		initViews();
		xmlListService = new XmlListService(new BookXmlHandler());
		// The same service is the framework's list service.
		listService = xmlListService;
		// Created during onCreate, so the handler is bound to the main thread's looper and its
		// callbacks may touch views.
		handler = new LuaMessageHandler(this);
	}


	/**
	 * Reuses the loading area to show the message text and asks the subclass to hide the list.
	 */
	protected void showError(int error_messageid) {
		loadingView.setVisibility(View.VISIBLE);
		loadingText.setText(error_messageid);
		hideList();
	}

	protected abstract void hideList();

	protected abstract void showList();

	/**
	 * The list is shown first and the loading area hidden afterwards, so the list replaces the
	 * indicator in one pass.
	 */
	protected final void finishLoading() {
		showList();
		loadingView.setVisibility(View.GONE);
	}

	protected EsbookBottomMenu bottomMenu;
	protected boolean loading = false;
	protected String menuLayout = "ecfbottom_menu_layout";
	protected View loadingView;
	protected TextView loadingText;
	protected View loadingContent;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key toggles the menu and still falls through to the default handling. The back
		// key closes an open menu and consumes the event. Otherwise it either asks for exit
		// confirmation or falls through to the default.
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU: {
			bottomMenu.toggleMenu();
			break;
		}
		case KeyEvent.KEYCODE_BACK: {
			if (bottomMenu.isMenuShowing()) {
				bottomMenu.toggleMenu();
				return true;
			} else {
				// Only the search screen asks before leaving; confirming runs ExitConfirmListener,
				// and cancelling just closes the dialog.
				if (this instanceof EsbookSearchActivity) {
					new AlertDialog.Builder(this)
							.setTitle("退出")
							.setMessage(R.string.confirm_exit)
							.setPositiveButton(R.string.ok,
									new ExitConfirmListener(this))
							.setNegativeButton(R.string.cancel,
									new CancelDialogListener(this)).create()
							.show();
					return true;
				}
			}
			break;
		}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Same icon reset as the menu listeners; it is skipped while bottomMenu has not been built.
	 */
	protected void refreshMenuIcons() {
		if (bottomMenu != null) {
			((ImageView)bottomMenu.menuIcons.get(0)).setBackgroundResource(R.drawable.search_ic);
			((ImageView)bottomMenu.menuIcons.get(1)).setBackgroundResource(R.drawable.recommended_ic);
			((ImageView)bottomMenu.menuIcons.get(2)).setBackgroundResource(R.drawable.ranking_ic);
			((ImageView)bottomMenu.menuIcons.get(3)).setBackgroundResource(R.drawable.cat_ic);
			((ImageView)bottomMenu.menuIcons.get(4)).setBackgroundResource(R.drawable.bookshelf_ic);
		}
		
	}

	/**
	 * Prepares the chapter directory and always reports success.
	 */
	@Override
	protected boolean prepare() {
		NetworkTask.initChapterDirectory();
		return true;
	}

}
