/*
 * Shows the paged hot list on the search screen and starts a background update check when the
 * activity is created. The list follows the same pattern as the other list screens: the address
 * and cache name go into the intent extras, and onDataLoaded appends rows and follows nextpage.
 * onCreate picks the update host from the connection type and the access point name. onDestroy
 * cancels the update thread.
 */
package com.calbedor.esbook;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.ImageView;

import com.calbedor.commonframework.view.adapter.ECFSimpleAdapter;
import com.calbedor.esbook.util.DebugLog;
import com.calbedor.esbook.view.EsbookLuaListActivity;
import com.calbedor.tools.ServerUrls;
import com.calbedor.tools.android.CheckUpdateThread;
import com.calbedor.tools.android.NetworkUtility;

import java.util.List;
import java.util.Map;

import unnamed.AppConfig;

public class EsbookSearchActivity extends EsbookLuaListActivity {
	private CheckUpdateThread updateThread;

	private void applyResourceExtras() {
		DebugLog.log(this.logTag, "dataurl=" + this.scriptName);
		getIntent().putExtra("resoucesuri", this.scriptName);
		String str = this.scriptFile + this.page;
		getIntent().putExtra("resoucesxmlfilename", str);
		getIntent().putExtra("resoucesxmlfilenameforceexpire", false);
	}

	@Override
	protected final void ensureSid(boolean showLoading) {
		if (showLoading) {
			showDialog(1);
		}

		super.ensureSid(showLoading);
		applyResourceExtras();
		startLoading();
	}

	@Override
	protected final boolean initRequest() {
		super.initRequest();
		// Returns false without a dialog or a reload when items are already present.
		if (items != null) {
			return false;
		}
		showDialog(1);
		applyResourceExtras();
		return true;
	}

	@Override
	protected final void onDataLoaded() {
		String nextpage = null;
		List temp = null;
		if (listView != null && this.xmlListService.getResult() != null) {
			Map m = (Map) this.xmlListService.getResult().get(0);
			nextpage = m.get("nextpage") == null ? null : m.get("nextpage")
					.toString();
			temp = (List) ((Map) this.xmlListService.getResult().get(0)).get("subdata");
			if ((nextpage == null) || (nextpage.length() <= 0)) {
				listView.setOnScrollListener(null);
				if (listView.getFooterViewsCount() > 0)
					listView.removeFooterView(footerView);
			} else {
				scriptName = nextpage;
			}
			// Only a null row list stops here. An empty list appends nothing, but the adapter is
			// still created on the first load, unlike on the other list screens.
			if (temp == null) {
				scriptName = null;
				return;
			}
			if (items == null) {
				items = temp;
			} else {
				items.addAll(temp);
			}
			addTitles(temp);
			if (adapter == null) {
				adapter = new ECFSimpleAdapter(
						this,
						items,
						R.layout.esbook_search_item,
						new String[] { "title", "info", "num" },//字段名
						new int[] { R.id.item_title,
								R.id.item_info,
								R.id.item_new},//控件id
						new int[] { R.color.list_item_bg_even, R.color.list_item_bg_odd });
				if ((nextpage != null && nextpage.length() > 0)
						&& (listView.getFooterViewsCount() == 0))
					this.listView.addFooterView(this.footerView);
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	protected final void onViewsReady() {
	}

	@Override
	protected final void refreshMenuIcons() {
		super.refreshMenuIcons();
		((ImageView) this.bottomMenu.menuIcons.get(0)).setBackgroundResource(R.drawable.bookstore_search_right_glyph_selected);
				
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		layoutId = R.layout.esbook_search;
		super.onCreate(savedInstanceState);
		page = 1;
		scriptFile = AppConfig.cacheFilePrefix + "EsbookSearchActivity";
	    scriptName = "http://wap.baidu.com/xs?action=hotlianzai";

		int type = NetworkUtility.getNetworkType(this);
		String host = ServerUrls.host;
		// For a network type other than 1, the host depends on the access point name of the active
		// connection.
		if (type != 1) {
			// 按当前接入点类型选择服务器地址
			ConnectivityManager connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			String apn;
			if (connectivity == null) {
				apn = null;
			} else {
				NetworkInfo activeInfo = connectivity.getActiveNetworkInfo();
				if (activeInfo == null) {
					apn = null;
				} else if (activeInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					apn = activeInfo.getExtraInfo();
				} else {
					apn = "wifi";
				}
			}
			int apnType;
			if (apn != null) {
				String lowerApn = apn.toLowerCase();
				// Matching uses the lower-cased name, so "CMWAP" becomes "cmwap" and gets type 2;
				// "wifi", null and unmatched names get type 1.
				if (lowerApn.contains("3gnet") || lowerApn.contains("3gwap") || lowerApn.contains("uninet") || lowerApn.contains("uniwap")) {
					apnType = 3;
				} else if (lowerApn.contains("cmwap") || lowerApn.contains("cmnet")) {
					apnType = 2;
				} else {
					apnType = 1;
				}
			} else {
				apnType = 1;
			}
			// Only types 2 and 3 switch to ServerUrls.apnHost; type 1 keeps ServerUrls.host.
			if (apnType != 1)
				host = ServerUrls.apnHost;
		}
		updateThread = new CheckUpdateThread(this, host, ServerUrls.updatePath,AppConfig.productCode);
		updateThread.setCheckUpdateListener(new UpdateCheckCallback(this));
		updateThread.start();
	}

	@Override
	protected void onDestroy() {
		releaseViews(findViewById(R.id.esbook_search_searchbar));
		super.onDestroy();
		// The update thread is cancelled after the views are released and the base onDestroy has
		// run.
		if(updateThread!=null){
			updateThread.cancel();
		}
	}

}
