/*
 * Lists search results page by page for the keyword passed in the "key" intent extra.
 * loadSearchResults builds the search address from NovelSiteConfig's template, the site id, the
 * URL-encoded keyword and the page. It also shows the keyword as the title and stores the address
 * and a hashed cache name in the intent extras. initRequest resets the list so each request starts
 * again from page 1, and onDataLoaded appends rows and follows nextpage; hideList shows the
 * no-result message.
 */
package com.calbedor.esbook;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.commonframework.view.adapter.ECFSimpleAdapter;
import com.calbedor.esbook.util.DebugLog;
import com.calbedor.esbook.view.EsbookLuaListActivity;
import com.calbedor.tools.HttpUtility;
import com.calbedor.tools.TextUtility;
import com.calbedor.tools.UrlUtility;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import unnamed.AppConfig;
import unnamed.NovelSiteConfig;

public class EsbookSearchResultActivity extends EsbookLuaListActivity {
	TextView titleView;
	public int fromWhere = 0;

	private void loadSearchResults() {
		// The address is rebuilt only when scriptName is null; a next-page address set by
		// onDataLoaded is used as it is.
		if (scriptName == null) {
			String key = getIntent().getStringExtra("key");
			if (key != null) {
				if (titleView != null)
					titleView.setText(key);
				try {
					scriptName = TextUtility.formatTemplate(NovelSiteConfig.searchPageUrl, NovelSiteConfig.sid, HttpUtility.getUrlEncodeString(key), page); 
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		getIntent().putExtra("resoucesuri", scriptName);
		DebugLog.log(this.logTag, "dataurl=" + this.scriptName);
		String str = this.scriptFile + this.page + UrlUtility.hash(scriptName);
		DebugLog.log(this.logTag, "fileName=" + str);
		getIntent().putExtra("resoucesxmlfilename", str);
		getIntent().putExtra("resoucesxmlfilenameforceexpire", false);
	}

	@Override
	protected final void ensureSid(boolean showLoading) {
		if (showLoading) {
			showDialog(1);
		}

		super.ensureSid(showLoading);
		loadSearchResults();
		startLoading();
	}

	@Override
	protected final boolean initRequest() {
		super.initRequest();
		// items is cleared rather than set to null, so onDataLoaded appends into the same list.
		// The adapter, set to null, is rebuilt over that list on the next result.
		if (items != null)
			items.clear();
		adapter = null;
		scriptName = null;
		// Together with the null scriptName, page 1 makes loadSearchResults rebuild the first-page
		// address from the keyword.
		page = 1;

		showDialog(1);
		loadSearchResults();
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
			// Empty or missing rows clear scriptName, overriding the next-page address stored
			// above.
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
						R.layout.esbook_search_result_item,
						new String[] { "title", "author", "summary", "info","num"},
						new int[] { R.id.item_title,
								R.id.item_author,
								R.id.item_summary,
								R.id.item_last_updatetime,
								R.id.item_new},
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
	protected final void initViews() {
		super.initViews();
		((ImageButton) findViewById(R.id.header_close))
				.setOnClickListener(new SearchResultCloseListener(this));
		titleView = (TextView) findViewById(R.id.header_title);
	}

	@Override
	protected final void onViewsReady() {
	}

	@Override
	protected final void refreshMenuIcons() {
		super.refreshMenuIcons();
		fromWhere = getIntent().getIntExtra("fromwhere", 0);
		int iconId = 0;
		// fromwhere gives both the icon index and the image: 3 highlights index 3 with the select
		// image, and 0 or any value above 4 falls to the search image.
		switch (fromWhere) {
		case 1:
			iconId = R.drawable.bookstore_recommend_up;
			break;
		case 2:
			iconId = R.drawable.bookstore_rank_selected;
			break;
		case 3:
			iconId = R.drawable.bookstore_select_icon;
			break;
		case 4:
			iconId = R.drawable.bookstore_rank_right_glyph_selected;
			break;
		default:
			iconId = R.drawable.bookstore_search_right_glyph_selected;
			break;
		}
		((ImageView) bottomMenu.menuIcons.get(fromWhere)).setBackgroundResource(iconId);
	}

	@Override
	protected final void hideList() {
		super.hideList();
		// Replaces the loading text with the no-results message once the base class has hidden the
		// list.
		loadingText.setText(R.string.message_result_null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layoutId = R.layout.esbook_search_result;
		super.onCreate(savedInstanceState);
		page = 1;
		scriptFile = AppConfig.cacheFilePrefix
				+ "EsbookSearchResultActivity";
		scriptName = null;// 由上一个activity传入
	}

	@Override
	protected void onDestroy() {
		releaseViews(findViewById(R.id.esbook_search_result_root));
		// The rows and the adapter are dropped before the base class's onDestroy runs.
		if (items != null)
			items.clear();
		adapter = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing scriptName makes the next loadSearchResults rebuild the address from the
		// keyword and the current page.
		scriptName = null;
	}

}
