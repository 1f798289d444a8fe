/*
 * Category index list loaded from the fixed URL set in onCreate. initRequest refuses once items
 * are loaded, onViewsReady hides the footer and detaches scrolling since nextpage is never read,
 * and onDataLoaded builds the adapter on the first subdata list or appends later lists to it.
 */
package com.calbedor.esbook;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.calbedor.commonframework.view.adapter.ECFSimpleAdapter;
import com.calbedor.esbook.util.DebugLog;
import com.calbedor.esbook.view.EsbookLuaListActivity;

import java.util.List;
import java.util.Map;

import unnamed.AppConfig;

public class EsbookCategoryListActivity extends EsbookLuaListActivity {

	private void prepareDataUrl(){
		DebugLog.log(logTag, "dataurl=" + scriptName);
		getIntent().putExtra("resoucesuri",scriptName);
		// The cache name is scriptFile plus page with no URL hash, since scriptName never changes
		// from the fixed value.
		String fileName = scriptFile+page;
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
		boolean bSuccess = true;
		super.initRequest();
		// When items already hold data, it returns false without showing the dialog or setting
		// extras; otherwise it prepares the request and returns true.
		if(items != null){
			bSuccess = false;
		}else{
			showDialog(1);				
			prepareDataUrl();
		}
		return bSuccess;
	}
	
	@Override
	protected final void onViewsReady() {
		this.listView.setOnScrollListener(null);
		this.footerView.setVisibility(View.GONE);
	}
	
	
	@Override
	protected final void onDataLoaded() {
		if(listView == null || this.xmlListService.getResult() == null){
			return;
		}
		if(items ==null){        		
			items = (List) ((Map) this.xmlListService.getResult().get(0)).get("subdata");
		}else{
    		items.addAll((List) ((Map) this.xmlListService.getResult().get(0)).get("subdata"));
		}
    	
    	if(adapter == null){
	    	// A local adapter is built and then stored in the inherited field, so the null check
	    	// above is true only on the first load.
	    	ECFSimpleAdapter adapter = new ECFSimpleAdapter(
		        			this, 
		        			items,
		        			R.layout.listitem_historybook_info,
		        			new String[] {"title", "num"}, 
		        			new int[] {R.id.historybook_title,R.id.historybook_first},
		        			new int[]{R.color.root_background,R.color.listview_one_line_content_color}
		        		);
	    	super.adapter = adapter;
	        listView.setAdapter(adapter);
    	}else{
    		adapter.notifyDataSetChanged();
    	}
	}
	

	@Override
	protected final void refreshMenuIcons() {
		

		
		super.refreshMenuIcons();
		
		//设置第四个菜单项为选中状态
        ((ImageView)bottomMenu.menuIcons.get(3)).setBackgroundResource(R.drawable.menu_shortcut_reverse_selected);	
        
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layoutId = R.layout.screen_book_list_category;
		super.onCreate(savedInstanceState);
		page = 1;		
		scriptFile = AppConfig.cacheFilePrefix + "EsbookCategoryListActivity";
		scriptName = "http://wap.baidu.com/xs?action=categorys";
	}

	@Override
	protected void onDestroy() {
		releaseViews(findViewById(R.id.banner_root));
		super.onDestroy();
	}
}
