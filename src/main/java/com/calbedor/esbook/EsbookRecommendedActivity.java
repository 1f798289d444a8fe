/*
 * Shows a paged list of recommended books, loaded from a fixed address set in onCreate. Before
 * each load, applyResourceExtras puts the address and a cache file name into the activity's own
 * intent extras. onDataLoaded then appends the subdata rows of the first result map to items and
 * keeps the result's nextpage as the address for the following page.
 */
package com.calbedor.esbook;

import android.os.Bundle;
import android.widget.ImageView;

import com.calbedor.commonframework.view.adapter.ECFSimpleAdapter;
import com.calbedor.esbook.util.DebugLog;
import com.calbedor.esbook.view.EsbookLuaListActivity;

import java.util.List;
import java.util.Map;

import unnamed.AppConfig;

public class EsbookRecommendedActivity extends EsbookLuaListActivity {

	private void applyResourceExtras() {
		DebugLog.log(this.logTag, "dataurl=" + this.scriptName);
		getIntent().putExtra("resoucesuri", this.scriptName);
		// The cache name is the prefix plus the page number, so for page 1 it ends in
		// "EsbookRecommendedActivity1".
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
		// If items are already loaded, no dialog is shown and no new request is made, so the
		// existing list is kept.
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
			// With no next page, the scroll listener and the footer are removed; otherwise the
			// next page's address replaces scriptName.
			if ((nextpage == null) || (nextpage.length() <= 0)) {
				listView.setOnScrollListener(null);
				if (listView.getFooterViewsCount() > 0)
					listView.removeFooterView(footerView);
			} else {
				scriptName = nextpage;
			}
			// An empty or missing row list clears scriptName, overriding any next-page address
			// stored just above.
			if ((temp == null) || (temp.size() == 0)) {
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
						R.layout.esbook_recommended_item,
						new String[] { "title", "info", "logo", "num" },//字段名
						new int[] {
								R.id.item_title, R.id.item_info,
								R.id.item_logo,
								R.id.item_new },//控件id
						new int[] { R.color.list_item_bg_even, R.color.list_item_bg_odd });
				// The footer is added only when the adapter is first built and a next page exists;
				// the footer count check keeps it from being added twice.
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
		((ImageView) this.bottomMenu.menuIcons.get(1)).setBackgroundResource(
				R.drawable.bookstore_recommend_up);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		page = 1;
		scriptFile = AppConfig.cacheFilePrefix + "EsbookRecommendedActivity";
		scriptName = "http://wap.baidu.com/xs?action=recommend";
	}


	@Override
	protected void onDestroy() {
		releaseViews(findViewById(R.id.esbook_recommended_root));
		super.onDestroy();
	}
}
