/*
 * Book detail screen: it keeps the request URL in scriptName, derives a cache file name from it
 * and passes both through intent extras. Once data arrives, it fills the text views from the first
 * subdata map, starts a CoverLoadTask thread and enables the action buttons. On an error it
 * retries once per resume after removing any &md=digits part from the URL, keeping the digits in
 * mdValue so they can be put back into the loaded book map.
 */
package com.calbedor.esbook;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.esbook.util.DebugLog;
import com.calbedor.esbook.view.EsbookLuaBaseActivity;
import com.calbedor.tools.UrlUtility;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AppConfig;
import unnamed.BookDatabase;
import unnamed.CoverLoadTask;

public class EsbookBookInfoActivity extends EsbookLuaBaseActivity {
	TextView  titleView;
	TextView  typeView;
	TextView  authorView;
	TextView  latestView;
	TextView  sourceView;
	TextView  introView;
	ImageView  coverImage;
	ImageView  addShelfButton;
	ImageView  moreBookButton;
	ImageView  downloadButton;
	Map bookInfo ;
	CoverLoadTask coverLoader;
	BookDatabase bookDatabase;
	public int fromWhere = 0;
	// 去掉地址中的&md=参数，未找到时原样返回
	private static String stripMdParam(String scriptName) {
		Pattern pat = Pattern.compile("&md=\\d+");
		Matcher m = pat.matcher(scriptName);
		String result = scriptName;
		if(m.find()){
			result = scriptName.replaceAll(m.group(), "");
		}
		return result;
	}
	private Handler coverHandler = new BookInfoCoverHandler(EsbookBookInfoActivity.this);
	private View.OnClickListener clickListener = new BookInfoClickListener(EsbookBookInfoActivity.this); 
	/**
	 * A scriptName that is already set, for example one stripped by showError, is written back
	 * into the intent; otherwise the URL is read from it. The cache name is scriptFile plus the
	 * URL hash, so the same URL with and without md maps to different files.
	 */
	private void prepareDataUri(){
		if (scriptName == null) {			
			scriptName = getIntent().getStringExtra("resoucesuri");
		}else{
			getIntent().putExtra("resoucesuri", scriptName);
		}
		DebugLog.log(logTag, "dataurl=" + scriptName);
		String fileName = scriptFile+UrlUtility.hash(scriptName);
		DebugLog.log(logTag, "fileName=" + fileName);
		getIntent().putExtra("resoucesxmlfilename",  fileName);
		getIntent().putExtra("resoucesxmlfilenameforceexpire", false);
		
	}
	@Override
	protected final void ensureSid(boolean showLoading) {
		if (showLoading) {
			showDialog(1);
		}
		super.ensureSid(showLoading);
		prepareDataUri();
		startLoading();
	}
	
	@Override
	protected final boolean initRequest() {
		
		showDialog(1);				
		prepareDataUri();
	    return true;
	}
	String mdValue = null;
	int retryCount = 0;
	/**
	 * onResume sets retryCount to 1, so each resume allows one retry: the first error removes the
	 * md part if there is one and reloads with ensureSid(true), and a later error shows the
	 * message in the loading view. Example: "...&md=7" leaves mdValue as "7".
	 */
	@Override
	protected final void showError(int stringId) {
		if(retryCount > 0 && scriptName!=null){
			Pattern pat = Pattern.compile("&md=\\d+");
			Matcher m = pat.matcher(scriptName);
			if(m.find()){
				mdValue = m.group();
				scriptName = scriptName.replaceAll(mdValue, "");
				mdValue = mdValue.replaceAll("&md=", "");
			}
			retryCount--;
			ensureSid(true);
		}else{
			this.loadingView.setVisibility(View.VISIBLE);
			loadingText.setText(stringId);
		}
	}
	@Override
	protected final void initViews() {
		super.initViews();
		titleView = (TextView) findViewById(R.id.info_bookname);
		typeView = (TextView) findViewById(R.id.info_booktype);
		authorView = (TextView) findViewById(R.id.info_bookauthor);
		latestView = (TextView) findViewById(R.id.info_bookupdate);
		sourceView = (TextView) findViewById(R.id.info_booksource);
		introView = (TextView) findViewById(R.id.info_bookintro);
		coverImage = (ImageView) findViewById(R.id.info_bookcover);
		addShelfButton = (ImageView) findViewById(R.id.info_addshelf);
		moreBookButton = (ImageView) findViewById(R.id.infothet_morebook);
		downloadButton = (ImageView) findViewById(R.id.info_bookdownload);
		addShelfButton.setEnabled(false);
		moreBookButton.setEnabled(false);
		downloadButton.setEnabled(false);
		
		// Set up the back button
		ImageButton backButton = (ImageButton) this.findViewById(R.id.information_back_button);
		backButton.setOnClickListener(new BookInfoBackClickListener(this));
		
		addShelfButton.setOnClickListener(clickListener);
		moreBookButton.setOnClickListener(clickListener); 
		downloadButton.setOnClickListener(clickListener);
		loadingContent.setOnClickListener(clickListener);
	}
	
	@Override
	protected final void onViewsReady() {
		
	}
	
	@Override
	protected final void onDataLoaded() {
		// Any exception, such as a missing key making toString throw, is swallowed; views already
		// set keep their text and the buttons stay disabled.
		try {
			if (this.xmlListService.getResult() != null) {				
				List bookInfoList = (List) ((Map) this.xmlListService.getResult().get(0)).get("subdata");
				if (bookInfoList!=null && bookInfoList.size() != 0) {
					 bookInfo  = (Map) bookInfoList.get(0);
		        	if(bookInfo != null){
		        		titleView.setText(bookInfo.get("title").toString()); 
		        		typeView .setText(bookInfo.get("type").toString());
		        		authorView  .setText(bookInfo.get("author").toString()); 
		        		latestView .setText(bookInfo.get("latest").toString()); 
		        		sourceView .setText(bookInfo.get("source").toString());
		        		introView  .setText(bookInfo.get("intro").toString());
		        			
		        		fromWhere = getIntent().getIntExtra("fromwhere", 0);
		        		String moreUrl =bookInfo.get("morebook").toString();
		        		if(moreUrl.length()>0){		    				
		        			moreBookButton.setVisibility(View.VISIBLE);
		        		}
		        		// Any earlier cover loader is stopped before a new one takes its place.
		        		if (coverLoader != null) coverLoader.stop();
		        		// Runs only after a retry removed the md part (mdValue set and the URL
		        		// without &md=): the digits are stored under "md" and removed from the
		        		// chapter and more-book links.
		        		if(mdValue != null  && scriptName.indexOf("&md=") == -1){
		        			bookInfo.put("md", mdValue);
		        			String chapturl = bookInfo.get("chapturl").toString();
		        			// A link without an md part is kept as it is.
		        			chapturl = stripMdParam(chapturl);
		        			bookInfo.put("chapturl", chapturl);
		        			moreUrl = bookInfo.get("morebook").toString();
		        			moreUrl = stripMdParam(moreUrl);
		        			bookInfo.put("morebook", moreUrl);
		        		}
		        		coverLoader = new CoverLoadTask(this, coverHandler, bookInfo.get("title").toString());
		        	    new Thread(coverLoader).start();
		                addTitle(bookInfo.get("title").toString());
		                addShelfButton.setEnabled(true);
		                moreBookButton.setEnabled(true);
		        		downloadButton.setEnabled(true);
		        	}
				}else{
					// An empty result clears scriptName, so the next prepareDataUri reads the URL
					// from the intent again.
					scriptName = null;
				}
			}
		} catch (Exception ex) {
		}
	}

	@Override
	protected final void refreshMenuIcons() {
		
	}
	
	@Override
	protected final void hideList() {
		
		// Do nothing (no list to hide)
	}
	
	@Override
	protected final void showList() {
		// Do nothing (no list to show)
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layoutId = R.layout.screen_book_information;
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
		initViews();
		
		scriptFile = AppConfig.cacheFilePrefix + "EsbookBookInfoActivity";
		scriptName = null;
		bookInfo = null;
		coverLoader = null;
		bookDatabase = new BookDatabase(EsbookBookInfoActivity.this);
	}
	
	@Override
	protected void onDestroy() {
		releaseViews(findViewById(R.id.banner_root));
		bookDatabase.close();
		super.onDestroy();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// After a pause, the next load takes its URL from the intent extra, which prepareDataUri
		// keeps current.
		scriptName = null;
	}
	
	@Override
	protected void onResume() {
		retryCount = 1;
		super.onResume();
	}
	
}
