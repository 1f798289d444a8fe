/*
 * Shows a paged list of books for an address handed in through the "resoucesuri" intent extra,
 * under a header with a close button and a fixed title. loadData keeps that address in step with
 * scriptName and names the cache file by page and address hash. onDataLoaded appends each page's
 * rows and moves scriptName on to the next page. refreshMenuIcons highlights the bottom menu icon
 * chosen by the fromwhere extra.
 */
package com.calbedor.esbook;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.commonframework.view.adapter.ECFSimpleAdapter;
import com.calbedor.esbook.util.DebugLog;
import com.calbedor.esbook.view.EsbookLuaListActivity;
import com.calbedor.tools.UrlUtility;

import java.util.List;
import java.util.Map;

import unnamed.AppConfig;

public class EsbookRecommendedBookActivity extends EsbookLuaListActivity {
	TextView titleView;
	public int fromWhere = 0;

	private void loadData() {
		// The intent extra and scriptName mirror each other: a null scriptName is read from the
		// extra, and any other value is written back. After onPause clears scriptName, the next
		// load therefore resumes from the last address written.
		if (scriptName == null) {
			scriptName = getIntent().getStringExtra("resoucesuri");
		} else {
			getIntent().putExtra("resoucesuri", scriptName);
		}
		DebugLog.log(this.logTag, "dataurl=" + this.scriptName);
		// Hashing the address keeps lists from different addresses in different cache files, even
		// when their page numbers match.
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
		loadData();
		startLoading();
	}

	@Override
	protected final boolean initRequest() {
		super.initRequest();
		// Unlike the recommended list, this always shows the dialog and reloads, even if items are
		// already loaded.
		showDialog(1);
		loadData();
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
			// Empty rows also clear scriptName, dropping any next-page address just stored.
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
						R.layout.esbook_recommended_book_item,
						new String[] { "title","num" },//字段名
						new int[] {
								R.id.item_title,
								R.id.item_new },//控件id
						new int[] { R.color.list_item_bg_even,
								R.color.list_item_bg_odd });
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
				.setOnClickListener(new RecommendedCloseListener(this));
		titleView = (TextView) findViewById(R.id.header_title);
		titleView.setText("推荐书籍");
	}

	@Override
	protected final void onViewsReady() {
	}

	@Override
	protected final void refreshMenuIcons() {
		super.refreshMenuIcons();
		fromWhere = getIntent().getIntExtra("fromwhere", 0);
		int iconId = 0;
		// fromwhere chooses both the icon index and the image: 2 highlights index 2 with the rank
		// image, while 0 or any value above 4 gets the search image at that index.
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
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the value is already in place while the base class's
		// onCreate runs.
		layoutId = R.layout.esbook_recommended_book;
		super.onCreate(savedInstanceState);
		page = 1;
		scriptFile = AppConfig.cacheFilePrefix + "EsbookRecommendedBookActivity";
		scriptName = null;// 由上一个activity传入
	}

	@Override
	protected void onDestroy() {
		releaseViews(findViewById(R.id.recommend_book_root));
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		scriptName = null;
	}

}
