/*
 * Shows ranking lists that grow by appending further pages as the user scrolls. Each load puts its
 * subdata into the rankLists slot of the current tab. The nextpage value becomes scriptName for
 * the next request, and when there is none, scroll loading and the footer are removed. Cache file
 * names come from the tab index and page only, not from the address.
 */
package com.calbedor.esbook;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.calbedor.commonframework.view.adapter.ECFSimpleAdapter;
import com.calbedor.esbook.util.DebugLog;
import com.calbedor.esbook.view.EsbookLuaListActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.AppConfig;

/**
 * Four ranking tabs, each with its own list kept in rankLists at the tab's index; switching to a
 * tab clears its list and loads it again from page 1.
 */
public class EsbookRankListActivity extends EsbookLuaListActivity {
	protected List rankLists;
	Button tabTopButton; //精品排行
	Button tabUpestButton; //风云人气
	Button tabBooksButton; //分类上榜
	Button tabSellButton; //销量排行
	/**
	 * Indexed by rankIndex; onCreate starts on entry 0.
	 */
	String[] rankUrls =
		new String[] { 
			"http://wap.baidu.com/xs?action=ranklist&rltype=topbooks",
			"http://wap.baidu.com/xs?action=ranklist&rltype=upestbooks",
			"http://wap.baidu.com/xs?action=ranklist&rltype=books_100002",
			"http://wap.baidu.com/xs?action=ranklist&rltype=sellbooks"};
	int rankIndex = 0; //当前排行榜索引
	/**
	 * Set by resetList and cleared once onDataLoaded has built a new adapter for the switched tab.
	 */
	boolean adapterStale = false; //adapter点了tab按钮之后需要重新建立
	
	public EsbookRankListActivity(){
	}

	/**
	 *初始化界面控件
	 */
	@Override
	protected final void initViews() {
		super.initViews();
		tabTopButton = (Button) findViewById(R.id.esbook_ranklist_tab_top); 
		tabUpestButton = (Button) findViewById(R.id.esbook_ranklist_tab_upest);
		tabBooksButton = (Button) findViewById(R.id.esbook_ranklist_tab_books); 
		tabSellButton = (Button) findViewById(R.id.esbook_ranklist_tab_sell);
		
		// tabClickListener is a field initializer, so it is already set when initViews runs.
		tabTopButton.setOnClickListener(tabClickListener);
		tabUpestButton.setOnClickListener(tabClickListener);
		tabBooksButton.setOnClickListener(tabClickListener);
		tabSellButton.setOnClickListener(tabClickListener);		
		
	}

	@Override
	protected final void onViewsReady() {}

	/**
	 *显示底部菜单图标 
	 */
	@Override
	protected final void refreshMenuIcons() {
	    super.refreshMenuIcons();
	    // The ranking button is always slot 2, unlike the other lists, which read fromwhere.
	    int fromWhere = 2;//排行榜按钮 fromWhere=2
		((ImageView) this.bottomMenu.menuIcons.get(fromWhere)).setBackgroundResource(R.drawable.menu_ranklist);
	}
	

	/*
	 *  获取剧本名称
	 */
	@Override
	protected final boolean initRequest() {
		super.initRequest();
		boolean result;
		// Once a list has been loaded, the dialog and the extras rebuild are skipped and false is
		// returned.
		if (items != null)
		{
			result = false;
		}
		else
		{
			showDialog(1);
			readIntentExtras();
			result = true;
		}
		return result;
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
		DebugLog.log(logTag,"dataurl=" + scriptName); 
		getIntent().putExtra("resoucesuri", scriptName);

		//要调用的剧本文件名
		String fileName = this.scriptFile + "_u" + this.rankIndex + "_" + this.page;
		this.getIntent().putExtra("resoucesxmlfilename",fileName);
		this.getIntent().putExtra("resoucesxmlfilenameforceexpire",false);
	}

	/*
	 * 取得了数据，显示
	 */
	@Override
	protected final void onDataLoaded() {
		if (listView != null && xmlListService.getResult() != null) {
			//返回下一页地址
			Object obj = ((Map) xmlListService.getResult().get(0)).get("nextpage");
			//返回列表
			List subData = (List) ((Map) xmlListService.getResult().get(0)).get("subdata");
			if (obj != null && obj.toString().length() > 0) {
				//排行榜这个分类有"下一页"
				scriptName = obj.toString();
			} else {
				//其它的已经全部显示
				this.listView.setOnScrollListener(null);//禁止加载更多
				if (listView.getFooterViewsCount() > 0)
				{
					listView.removeFooterView(footerView);
				}
			}
			if (subData == null || subData.size() == 0) {
				scriptName = null;
			} else {
				//根据选择列表项卡号得到标签列表
				items = (List) this.rankLists.get(this.rankIndex);
				//如果标签列表为空，使用当前记录列表
				if (items == null)
				{
					// rankLists holds exactly four slots, so the null placeholder is removed and
					// the new list is inserted at the same index, keeping the other tabs in place.
					items = subData;
					//替换rankLists中原位置的空值
					this.rankLists.remove(this.rankIndex);
					this.rankLists.add(this.rankIndex, items);
				}
				else
				{
					items.addAll(subData);
				}
				addTitles(subData);
				// The old adapter is refreshed only when no tab switch happened; after a switch it
				// still points at the previous tab's list.
				if (this.adapter != null && !adapterStale) {
					//刷新列表项
					adapter.notifyDataSetChanged();
				} else {
					adapterStale = false;
					adapter = new ECFSimpleAdapter(this, items, 
							R.layout.esbook_ranklist_item,
							new String[] { "type", "title", "num"}, 
							new int[] {R.id.type_text, R.id.title_text, R.id.split_title_text},
							new int[] {R.color.Gray, R.color.Blue});
					// The footer is added before setAdapter, the order older ListView versions
					// require, and only when this tab has a next page.
					if (obj != null && obj.toString().length() > 0) 
					{//尾部一定要没有脚，才能add脚
						if (this.listView.getFooterViewsCount() == 0)
						{
							this.listView.addFooterView(footerView);
						}
					}
					this.listView.setAdapter(this.adapter);
				}
			}
		}
	}

	/*
	 *  生命周期函数：创建
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layoutId = R.layout.esbook_ranklist;
		super.onCreate(savedInstanceState);
		rankIndex = 0;
		// Loading starts on the first ranking address at page 1.
		scriptName = rankUrls[rankIndex];
		page = 1;
		scriptFile = AppConfig.cacheFilePrefix + "EsbookRankListActivity";
		//初始化4个排行榜的列表
		this.rankLists = new ArrayList(4);
		//元素为null，表示该排行榜尚未加载
		this.rankLists.add(null);
		this.rankLists.add(null);
		this.rankLists.add(null);
		this.rankLists.add(null);
	}

	/**
	 * Clears the current tab's list and goes back to page 1, so the next load fills a new adapter
	 * once instead of appending page 1 again.
	 */
	static void resetList(EsbookRankListActivity a) {
		a.page = 1;
		a.adapterStale = true;
		a.items = null;
		a.rankLists.set(a.rankIndex, null);
		// This restores the scroll listener that onDataLoaded removes when a tab has no next page,
		// so the new tab can load more.
		a.listView.setOnScrollListener(a.scrollListener);
	}

	//切换排行榜
	private View.OnClickListener tabClickListener = new RankTabClickListener(this);
}
