/*
 * Lists the alternative sources found for one book. The source name arrives URL-encoded in the key
 * extra and the book id in id. readIntentExtras shows the decoded name as the title and builds the
 * request address from both. Each load appends the subdata rows to items and shows them through a
 * simple adapter. Scroll loading and the load-more footer are switched off after every load, so
 * nothing more is fetched by scrolling.
 */
package com.calbedor.esbook;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.commonframework.view.adapter.ECFSimpleAdapter;
import com.calbedor.esbook.util.DebugLog;
import com.calbedor.esbook.util.ScriptSession;
import com.calbedor.esbook.view.EsbookLuaListActivity;
import com.calbedor.tools.HttpUtility;
import com.calbedor.tools.UrlUtility;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import unnamed.AppConfig;

public class EsbookOtherBookSourceActivity extends EsbookLuaListActivity {
	//顶部标题文字
	TextView titleText;
	/**
	 * Set from the id extra only while scriptName is still null.
	 */
	public String bookId;
	//第一次进入列表，是点的底部第几个按钮
	public int fromWhere = 0;

	public EsbookOtherBookSourceActivity(){
	}
	
	/**
	 *初始化界面控件
	 */
	@Override
	protected final void initViews() {
		super.initViews();
		ImageButton backButton = (ImageButton) findViewById(R.id.back_button); 
		backButton.setOnClickListener(new OtherBookSourceCloseListener(this));
		
		titleText = (TextView) findViewById(R.id.nav_title_text);
	}

	@Override
	protected final void onViewsReady() {}

	/**
	 *显示底部菜单图标 
	 */
	@Override
	protected final void refreshMenuIcons() { 
	    super.refreshMenuIcons();
	    int iconId;
	    ImageView icon;
	    // The same fromwhere value picks both the icon slot and the drawable; unknown values use
	    // menu_book.
	    fromWhere = this.getIntent().getIntExtra("fromwhere",0);
		switch (fromWhere) {
		case 0:
			iconId = R.drawable.menu_book;
			break;
		case 1: //我的书架
			iconId = R.drawable.menu_recommend;
			break;
		case 2: //排行榜
			iconId = R.drawable.menu_ranklist;
			break;
		case 3: //分类
			iconId = R.drawable.menu_category;
			break;
		case 4:
			iconId = R.drawable.ic_menu_preferences;
			break;
		default:
			iconId = R.drawable.menu_book;
			break;
		}
		icon = (ImageView) this.bottomMenu.menuIcons.get(fromWhere);
		icon.setBackgroundResource(iconId);
	}

	/*
	 *  获取剧本名称
	 */
	@Override
	protected final boolean initRequest() {
		super.initRequest();
		// List, adapter, address and page are reset first, so each request starts from an empty
		// list at page 1 instead of appending to the last one.
		if (items != null)
		{
			items.clear();
		}
		adapter = null;
		scriptName = null;
		page = 1;
		showDialog(1);
		readIntentExtras();
		return true;
	}
	
	@Override
	protected final void ensureSid(boolean showLoading) {
		if (showLoading){
			showDialog(1);
		}
		super.ensureSid(showLoading);
		readIntentExtras();
		startLoading();
	}
	
	/**
	 * 读取启动对话框所携带的调用参数
	 */
	private void readIntentExtras() {
		if (scriptName == null)
		{
			//如果剧本名为空，使用启动对话框传过来的值
			String sourcesName = this.getIntent().getStringExtra("key");
			// Without a key extra, scriptName stays null.
			if (sourcesName != null)
			{
				// titleText is null until initViews assigns it, hence the check.
				if (titleText != null)
				{
					try {
						// The name is URL-decoded for display; a decoding failure is only printed
						// and leaves the title unchanged.
						titleText.setText(HttpUtility.getUrlDecodeString(sourcesName));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				bookId = getIntent().getStringExtra("id");
				scriptName = ScriptSession.buildSourcesUrl(bookId, sourcesName);
			}
		}
		// The address is written back to resoucesuri every time, even when it was already set.
		this.getIntent().putExtra("resoucesuri", scriptName);
		DebugLog.log(logTag,"dataurl=" + scriptName); 
		//要调用的剧本文件名
		String fileName = this.scriptFile + this.page + UrlUtility.hash(scriptName);
		DebugLog.log(logTag,"fileName=" + fileName);
		this.getIntent().putExtra("resoucesxmlfilename",fileName);
		this.getIntent().putExtra("resoucesxmlfilenameforceexpire",false);
	}

	/*
	 * 取得了数据，显示
	 */
	@Override
	protected final void onDataLoaded() {
		if (listView != null && xmlListService.getResult() != null) {
			List moreBooks = (List) ((Map) xmlListService.getResult().get(0)).get("subdata");
			// This list has no further pages, so scroll loading and the footer are removed on
			// every load.
			this.listView.setOnScrollListener(null);//禁止底部显示加载更多
			if (listView.getFooterViewsCount() > 0)
			{
				listView.removeFooterView(footerView);
			}
			// Empty or missing rows clear scriptName, so the next readIntentExtras rebuilds the
			// address from the key extra.
			if (moreBooks == null || moreBooks.size() == 0) {
				scriptName = null;
			} else {
				if (items == null)
					items = moreBooks;
				else
					items.addAll(moreBooks);
				if (adapter == null) {
					adapter = new ECFSimpleAdapter(this, items, 
							R.layout.esbook_source_list_item,
							new String[] { "source", "summary", "info", "num"}, 
							new int[] {R.id.title_text, R.id.source_text, R.id.date_text, R.id.split_title_text},
							new int[] {R.color.Gray, R.color.Blue});
					this.listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	protected final void hideList() {
		super.hideList();
		// While the list is hidden, the loading text says that sources are being looked up.
		this.loadingText.setText(R.string.message_finding_sourcesurl);
	}

	/**
	 * 生命周期函数：创建
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layoutId = R.layout.esbook_other_booksource;
		super.onCreate(savedInstanceState);
		page = 1;
		scriptFile = AppConfig.cacheFilePrefix + "EsbookOtherBookSourceActivity";
		this.scriptName = null;
	}

	@Override
	protected void onDestroy() {
		// Views under the bottom bar are released and the rows cleared before the base class tears
		// down.
		EsbookOtherBookSourceActivity.this.releaseViews(EsbookOtherBookSourceActivity.this.findViewById(R.id.esbook_other_booksource_bottombar));
		if (items != null)
		{
			items.clear();
		}
		adapter = null;
		super.onDestroy();
	}
}
