/*
 * Shows one book's chapter list one page at a time, on top of the shared list-loading base
 * activity. The launching intent carries the book's id, md, key and a start page (lno).
 * readIntentExtras copies these into fields and writes the cache file name back into the intent
 * before startLoading runs. When a load finishes, onDataLoaded reads nextpage, totalcount and
 * subdata from the first result map, replaces the shown rows with the new page and enables or
 * disables the paging buttons from page and pageCount. onCreate binds DownloadChapterService and
 * registers a receiver for the refresh-chapter-list broadcast, and onDestroy releases both.
 */
package com.calbedor.esbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.esbook.service.DownloadChapterService;
import com.calbedor.esbook.service.DownloadServiceApi;
import com.calbedor.esbook.util.DebugLog;
import com.calbedor.esbook.view.ChapterListViewBinder;
import com.calbedor.esbook.view.EsbookLuaListActivity;
import com.calbedor.tools.RandomUtil;
import com.calbedor.tools.TextUtility;
import com.calbedor.tools.UrlUtility;

import java.util.List;
import java.util.Map;

import unnamed.AppConfig;
import unnamed.ChapterDownloadAdapter;
import unnamed.NovelSiteConfig;

public class EsbookChapterListActivity extends EsbookLuaListActivity {
	/**
	 * One ChapterListClickListener is shared by the menu button and the three paging buttons; it
	 * is built in the constructor, so it already exists when initViews attaches it.
	 */
	private View.OnClickListener clickListener2;
	//下载章节服务
	DownloadServiceApi chapterDownloader = null;
	//章节列表适配器
	public ChapterDownloadAdapter chapterAdapter;
	TextView titleText;
	ImageButton menuButton;
	LinearLayout bottomBar;
	EditText pageInput;
	TextView pageTotalText;
	Button firstPageButton;
	Button prevPageButton;
	Button nextPageButton;
	//第一次进入列表，是从哪儿进入
	public int fromWhere = 0;
	/**
	 * Parsed from the result's totalcount and compared with page to decide which paging buttons
	 * stay enabled.
	 */
	int pageCount;
	/**
	 * These three are filled from the key, id and md extras in readIntentExtras and fed to
	 * formatChapterPage.
	 */
	String bookKey;
	String bookId;
	String bookMd;
	public EsbookChapterListActivity(){
		clickListener2 = new ChapterListClickListener(this);
	}

	/**
	 * 用书籍参数和页码格式化章节页字符串
	 */
	static String formatChapterPage(EsbookChapterListActivity activity, int pageNo) {
		// The template gets the sid, id, md, key and the page number, in that order; changing
		// the template's placeholders must keep this order.
		return TextUtility.formatTemplate(NovelSiteConfig.chapterListUrl, NovelSiteConfig.sid,
				activity.bookId, activity.bookMd, activity.bookKey, Integer.valueOf(pageNo));
	}
	
	/**
	 *初始化界面控件
	 */
	@Override
	protected final void initViews() {
		super.initViews();
		ImageButton backButton = (ImageButton) findViewById(R.id.back_button); 
		backButton.setOnClickListener(new ChapterListBackClickListener(this));
		
		menuButton = (ImageButton) findViewById(R.id.menu_button); 
		menuButton.setVisibility(View.VISIBLE);
		menuButton.setOnClickListener(clickListener2);
		
		titleText = (TextView)findViewById(R.id.nav_title_text);
		titleText.setText("章节列表");
		
		bottomBar = (LinearLayout)findViewById(R.id.chapterlist_bottombar);
		pageInput = (EditText)findViewById(R.id.chapterlist_inputpageno_edittext);
		pageTotalText = (TextView)findViewById(R.id.chapterlist_pagetotal_text);
		firstPageButton = (Button)findViewById(R.id.chapterlist_firstpage_button);
		firstPageButton.setOnClickListener(clickListener2);
		prevPageButton = (Button)findViewById(R.id.chapterlist_prevpage_button);
		prevPageButton.setOnClickListener(clickListener2);
		// The first page is shown first, so previous starts disabled until onDataLoaded sets the
		// buttons.
		prevPageButton.setEnabled(false);
		nextPageButton = (Button)findViewById(R.id.chapterlist_nextpage_button);
		nextPageButton.setOnClickListener(clickListener2);
		prevPageButton.setEnabled(false);
		listView.setOnScrollListener(null);//禁止底部显示加载更多
		// Paging is done with the bottom-bar buttons, so the load-more footer is removed if the
		// base class added one.
		if (listView.getFooterViewsCount() > 0)
		{
			listView.removeFooterView(footerView);
		}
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
	    // The same fromwhere value picks both the slot in menuIcons and the drawable; any value
	    // outside 0 to 4 maps to menu_book.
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
		showDialog(1);
		readIntentExtras();
		return true;
	}
	
	@Override
	protected final void ensureSid(boolean showLoading) {
		if (showLoading){
			showDialog(1);
		}
		// The extras are rebuilt after the base call and before startLoading, so the load uses the
		// current scriptName and page.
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
			scriptName = this.getIntent().getStringExtra("resoucesuri");
		}
		else
		{
			//覆盖原来的值
			this.getIntent().putExtra("resoucesuri", scriptName);
		}
		DebugLog.log(logTag,"dataurl=" + scriptName); 
		//要调用的剧本文件名
		String fileName = this.scriptFile + this.page + UrlUtility.hash(scriptName);
		DebugLog.log(logTag,"fileName=" + fileName);
		this.getIntent().putExtra("resoucesxmlfilename",fileName);
		this.getIntent().putExtra("resoucesxmlfilenameforceexpire",false);
		bookId = this.getIntent().getStringExtra("id");
		bookMd = this.getIntent().getStringExtra("md");
		bookKey = this.getIntent().getStringExtra("key");
		// The page is parsed from lno with the current page as the fallback. lno is then removed,
		// so later reloads keep the page reached by paging.
		this.page = RandomUtil.parseInt(this.getIntent().getStringExtra("lno"),this.page);//章节号
		this.getIntent().removeExtra("lno"); //删掉lno
	}

	/*
	 * 取得了数据，显示
	 */
	@Override
	protected final void onDataLoaded() {
		if (listView != null && xmlListService.getResult() != null) {
			//返回下一页地址
			Object obj = ((Map) xmlListService.getResult().get(0)).get("nextpage");
			//返回章节总数，用于分页按钮
			Object obj2 = ((Map) xmlListService.getResult().get(0)).get("totalcount");
			//返回章节列表
			List chapters = (List) ((Map) xmlListService.getResult().get(0)).get("subdata");
			//章节分批次显示，点击"下一页"列表，需要读下一页地址的内容
			if (obj != null && obj.toString().length() > 0) {
				scriptName = obj.toString();
			}
			if (chapters != null && chapters.size() != 0) {
				//总章节数
				if (obj2 != null)
				{
					firstPageButton.setEnabled(true);
					prevPageButton.setEnabled(true);
					nextPageButton.setEnabled(true);
					// Example: with totalcount "5", page 1 disables only previous, and page 5
					// disables only next. A count of 1, or the fallback of 1 when parsing fails,
					// disables all three buttons.
					pageCount = RandomUtil.parseInt(obj2.toString(), 1);
					if (pageCount > 1)
					{
						if (page == 1)
							prevPageButton.setEnabled(false);
						if (page == pageCount)
							nextPageButton.setEnabled(false);
					}
					else
					{
						firstPageButton.setEnabled(false);
						prevPageButton.setEnabled(false);
						nextPageButton.setEnabled(false);
					}
					pageInput.setText(page+"");
					pageTotalText.setText(TextUtility.formatTemplate("/{0}页", obj2));
				}
				//将下一页的列表项添加进去
				if (items == null)
					items = chapters;
				else
				{
					// The list is cleared and refilled instead of replaced, so an adapter built on
					// this same list object sees the new page after notifyDataSetChanged.
					items.clear();
					items.addAll(chapters);
				}
				addTitles(chapters);
				//创建适配器，显示列表
				if (this.chapterAdapter == null) {
					// The adapter is created on the first non-empty page only. The title, num and
					// downloaded columns go to the two text views and the downloaded image, with
					// the view binder set before it is attached.
					chapterAdapter = new ChapterDownloadAdapter(this, 
							items, 
							new String[] { "title", "num", "downloaded"}, 
							new int[] {R.id.title_text, R.id.split_title_text, R.id.downloaded_image},
							new int[] {R.color.Gray, R.color.Blue}
							
					);
					chapterAdapter.setViewBinder(new ChapterListViewBinder());
					this.listView.setAdapter(chapterAdapter);
				} else {
					chapterAdapter.notifyDataSetChanged();
				}
			//加载下一页的内容为空，停止加载下一页
			} else {
				// A null scriptName makes the next readIntentExtras take the address from the
				// intent's resoucesuri.
				scriptName = null;
				firstPageButton.setEnabled(false);
				prevPageButton.setEnabled(false);
				nextPageButton.setEnabled(false);
			}
		}
	}

	/**
	 * 生命周期函数：创建
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layoutId = R.layout.esbook_chapter_list;
		menuLayout = "ecfbottom_menu_layout_noad";
		super.onCreate(savedInstanceState);
		page = 1;
		// The cache prefix plus the class name is the base of every cache file name built in
		// readIntentExtras.
		scriptFile = AppConfig.cacheFilePrefix + "EsbookChapterListActivity";
		this.scriptName = null;
		//绑定下载服务
		bindService(new Intent(this, DownloadChapterService.class),
				serviceConnection, Context.BIND_AUTO_CREATE);
		//接收章节列表刷新广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.calbedor.esbook.refreshchapterlist");
		registerReceiver(refreshReceiver, filter);
	}

	/**
	 * This connection is passed to bindService in onCreate and to unbindService in onDestroy.
	 */
	ServiceConnection serviceConnection = new ChapterListServiceConnection(this);
	private BroadcastReceiver refreshReceiver = new ChapterRefreshReceiver(this);

	@Override
	protected void onDestroy() {
		// onCreate registers both the service binding and the receiver once, so each is undone
		// exactly once here.
		releaseViews(findViewById(R.id.chapterlist_root));
		super.onDestroy();
		unbindService(serviceConnection);
		if (chapterAdapter != null) {
			chapterAdapter.unbind();
		}
		unregisterReceiver(refreshReceiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// scriptName is cleared so the next readIntentExtras rebuilds it from resoucesuri, which
		// readIntentExtras keeps set to the last address used.
		this.scriptName = null;
		if (chapterDownloader != null)
			chapterDownloader.hasPendingChapters();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
