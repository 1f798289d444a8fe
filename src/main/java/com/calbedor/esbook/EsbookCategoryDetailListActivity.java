/*
 * Paged list of books in one category. The first request takes its URL and category label from the
 * intent, each load appends the result's subdata items to the shared items list and adapter, and
 * the result's nextpage value becomes scriptName for the next request. An empty nextpage detaches
 * the scroll listener and removes the footer, which ends paging.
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

public class EsbookCategoryDetailListActivity extends EsbookLuaListActivity {

	TextView  categoryLabel;

	/**
	 * The label is set only on the first call, while scriptName is still null. The cache name
	 * joins scriptFile, page and the URL hash, so each next-page URL gets its own file.
	 */
	private void prepareDataUrl(){
		if (scriptName == null) {			
			scriptName = getIntent().getStringExtra("resoucesuri");
			String category = getIntent().getStringExtra("key");
			if(categoryLabel != null){
				
				categoryLabel.setText("类别:"+category);
			}
		}else{
			getIntent().putExtra("resoucesuri", scriptName);
		}
		DebugLog.log(logTag, "dataurl=" + scriptName);
		String fileName = scriptFile+page+UrlUtility.hash(scriptName);
		DebugLog.log(logTag, "fileName=" + fileName);
		getIntent().putExtra("resoucesxmlfilename", fileName);
		getIntent().putExtra("resoucesxmlfilenameforceexpire", false);
		
	}
	@Override
	protected final void ensureSid(boolean showLoading) {
		if(showLoading){
			showDialog(1);
		}
		super.ensureSid(showLoading);
		prepareDataUrl();
		startLoading();
	}
	@Override
	protected final boolean initRequest() {
		super.initRequest();
		showDialog(1);
		prepareDataUrl();			
		return true;
	}
	
	@Override
	protected final void onViewsReady() {
		
	}
	
	
	@Override
	protected final void onDataLoaded() {
		if(listView == null || this.xmlListService.getResult() == null){
			return;
		}
		
		Object nextPage =((Map) this.xmlListService.getResult().get(0)).get("nextpage");
		List newItems = (List) ((Map) this.xmlListService.getResult().get(0)).get("subdata");
		if(nextPage ==null || nextPage.toString().length() == 0){
			listView.setOnScrollListener(null);
			if(listView.getFooterViewsCount() > 0){				
				listView.removeFooterView(footerView);
			}
		}else{
			// scriptName now holds the next page's URL, which prepareDataUrl writes into the
			// intent before the following load.
			scriptName = nextPage.toString();
		}
		if (newItems!=null && newItems.size() != 0) {
        	// The first batch becomes items itself and later batches are appended to it, so an
        	// adapter built on items only needs notifyDataSetChanged.
        	if(items ==null){        		
	        	items = newItems;
        	}else{
        		items.addAll(newItems);
        	}
        	addTitles(newItems);
        	if(adapter == null){
				adapter= new ECFSimpleAdapter(
        			this, 
        			items,
        			R.layout.listitem_historybook_info,
        			new String[] {"title", "num"}, 
        			new int[] {R.id.historybook_title,R.id.historybook_first},
        			new int[]{R.color.root_background,R.color.listview_one_line_content_color}
        		);
				
				// The footer is added before setAdapter, and only when more pages exist and none
				// is attached yet, so it is never added twice.
				if(nextPage != null && nextPage.toString().length()>0 && listView.getFooterViewsCount() == 0){		    				
					listView.addFooterView(footerView);
				}
				listView.setAdapter(adapter);
        	}else{
        		adapter.notifyDataSetChanged();
        	}
        }else{
        	// An empty batch clears scriptName, so the next prepareDataUrl reads the URL from the
        	// intent again.
        	scriptName = null;
        }
	}
	
	@Override
	protected final void initViews() {
		super.initViews();
		ImageButton backButton = (ImageButton) this.findViewById(R.id.cateone_back_button);
		backButton.setOnClickListener(new CategoryDetailBackClickListener(EsbookCategoryDetailListActivity.this));
		categoryLabel = (TextView) this.findViewById(R.id.cateone_label);
	}

	@Override
	protected final void refreshMenuIcons() {
		

		
		super.refreshMenuIcons();
		
		//设置第四个菜单项为选中状态
        ((ImageView)bottomMenu.menuIcons.get(3)).setBackgroundResource(R.drawable.menu_shortcut_reverse_selected);	
        
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layoutId = R.layout.screen_book_list_category_detail;
		super.onCreate(savedInstanceState);
		page = 1;		
		scriptFile = AppConfig.cacheFilePrefix + "EsbookCategoryDetailListActivity";
		scriptName = null;
	}

	@Override
	protected void onDestroy() {
		releaseViews(findViewById(R.id.banner_root));
		super.onDestroy();
	}
}
