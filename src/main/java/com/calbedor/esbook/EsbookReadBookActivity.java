/*
 * Paged reader for a local book file. BookPageFactory lays out the text and draws pages into two
 * screen-sized bitmaps, and PageWidget shows them and runs the page turns. onCreate sizes the
 * bitmaps and canvases to the screen and applies the font size and colours saved in shared
 * preferences. On its first resume the activity opens the file named by the bookfilename extra.
 * The reading position is kept as one int in the book's path plus .pos, read in openBook and
 * written by saveReadPosition. isFirstChapter, isLastChapter, openChapterList and onBookReady are
 * empty or fixed-result hooks that a subclass can override.
 */
package com.calbedor.esbook;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calbedor.esbook.view.EsbookBaseActivity;
import com.calbedor.esbook.view.ui.BookPageFactory;
import com.calbedor.esbook.view.ui.GMYMenu;
import com.calbedor.esbook.view.ui.PageWidget;
import com.calbedor.tools.FileUtility;
import com.calbedor.tools.ImageUtility;
import com.calbedor.tools.android.Logger;
import com.calbedor.tools.android.ScreenUtility;
import com.calbedor.tools.android.SharePreferenceHelper;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import unnamed.BookDatabase;
import unnamed.NovelSiteConfig;

public class EsbookReadBookActivity extends EsbookBaseActivity {
	PageWidget pageWidget;
	/**
	 * These are static so the page and background bitmaps outlive one activity instance; they are
	 * reused unless null or recycled.
	 */
	public static Bitmap currentPageBitmap, nextPageBitmap, backgroundBitmap = null;
	Canvas currentCanvas, nextCanvas;
	BookPageFactory pageFactory;
	int screenWidth;
	int screenHeight;
	protected BookDatabase bookDatabase;
	protected GMYMenu menu;
	int[] bgColorValues;
	int[] fontColorValues;
	AlertDialog dialog;
	Handler handler = null;
	protected String bookFileName = null;
	
	TextView fontPreviewText = null;
	TextView fontSizeValueText = null;
	SeekBar fontSizeSeekBar = null;
	LinearLayout colorPreviewPanel = null;
	TextView colorPreviewText = null;
	ListView colorListView = null;
	ListView chapterListView = null;
	List chapters = null;
	Bitmap tempBitmap = null;
	/**
	 * Makes onResume open the book only once, not on every resume.
	 */
	boolean needsOpen = true;
	
	protected String bookId = null;
	protected String md = null;
	protected String cmd = null;
	protected String kurl = null;
	protected String lno = null;
	protected String bookKey = null;
	
	/**
	 * Handed to GMYMenu in onCreate together with menuItemClickListener.
	 */
	protected String[] menuItems= new String[]{"上一章", "目录", "下一章", "字体", "配色", "切换书源"};

	/**
	 * 把阅读位置写入书籍文件对应的.pos文件
	 */
	static void saveReadPosition(EsbookReadBookActivity activity, int position) {
		// Nothing is written unless a book file is open; writeInt stores the position as 4
		// big-endian bytes.
		if (activity.pageFactory.filePath != null) {
			String posFileName = activity.pageFactory.filePath + ".pos";
			if (posFileName != null) {
				OutputStream stream = FileUtility.openOutputStream(posFileName);
				DataOutputStream dataStream = new DataOutputStream(stream);
				try {
					dataStream.writeInt(position);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} finally {
					// Both streams are closed in finally; failures there are only printed.
					try {
						dataStream.close();
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	protected void loadBookFromExtras() {
		Bundle bundle = this.getIntent().getExtras();
		// The book is opened only when the extras carry a non-empty bookfilename, which is also
		// kept in bookFileName.
		if (bundle != null) {
			String fileName = bundle.getString("bookfilename");
			if (fileName != null && !fileName.equals("")) {
				this.bookFileName = fileName;
				openBook(fileName);
			}
		}
	}

	protected final void applyReadingSettings() {
		if (pageFactory != null) {
			int fontSize = SharePreferenceHelper.getSharepreferenceInt(this, NovelSiteConfig.prefFileName,
					"fontsize", -1);
			// -1 means no size has been saved yet, so one is chosen from the screen width and
			// stored. Example: width 300 gives 18, 320 or 400 gives 24, and 720 gives 30.
			if (fontSize == -1) {
				int width = ScreenUtility.getScreenRect(this).width();
				if (width < 320)
					fontSize = 18;
				else if (width < 480)
					fontSize = 24;
				else
					fontSize = 30;
				SharePreferenceHelper.setSharepreferenceInt(this,
						NovelSiteConfig.prefFileName, "fontsize", fontSize);
			}
			int bgColor = SharePreferenceHelper.getSharepreferenceInt(this,
					NovelSiteConfig.prefFileName, "backgroundcolor");
			int fontColor = SharePreferenceHelper.getSharepreferenceInt(this,
					NovelSiteConfig.prefFileName, "fontcolor");
			// A background value of -1 or 0 selects the picture background. Any other value is a
			// plain colour and is used with the saved font colour.
			if (bgColor == -1 || bgColor == 0)
			{
				//通过资源 ID 检索 Bitmap 对象
				if (backgroundBitmap == null ||
						backgroundBitmap.isRecycled())
				{
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					//内存不够时，位图像素可以被回收
					options.inPurgeable = true;
					options.inInputShareable = true;
					//进行宽高偏移采样式缩放图片
					//inSampleSize是缩小的比例，若为2则宽高各缩小2倍。将整个bitmap重采样为小图的 1/（2*2）
					options.inSampleSize = 2;
					tempBitmap = BitmapFactory.decodeStream(
							this.getResources().openRawResource(R.drawable.bg_1),
							null,
							options);
					
					//真正缩放图片
					backgroundBitmap = Bitmap.createScaledBitmap(
							tempBitmap,
							screenWidth, screenHeight,
							true);
					
					// createScaledBitmap can return its input when no scaling is needed, so the
					// source is recycled only when a new bitmap was made.
					if (tempBitmap != backgroundBitmap)
					{
						//强制回收原图
						ImageUtility.recycleBitmap(tempBitmap);
						tempBitmap = null;
					}
				}
				// The shared background is decoded only when it is missing or recycled, and is
				// reused otherwise.
				pageFactory.setBgBitmap(backgroundBitmap);
				pageFactory.setFontColor(0xFF000000);
			}
			else
			{
				pageFactory.setBgBitmap(null);
				pageFactory.setBgColor(bgColor);
				pageFactory.setFontColor(fontColor);
			}
			pageFactory.setFontSize(fontSize);
		}
	}

	protected void onBookReady() {}

	/**
	 * Any open book is closed first. A saved position above 0 moves the start and reloads the
	 * page. Both canvases are then drawn, so the widget starts with the current page in both
	 * bitmaps. Any exception is only printed.
	 */
	protected final void openBook(String filename) {
		try {
			this.pageFactory.close();
			this.pageFactory.open(filename);
			int pos = FileUtility.readIntFromFile(filename + ".pos");
			if (pos > 0) {
				this.pageFactory.setBeginPos(pos);
				this.pageFactory.reloadPage();
			}
			this.pageFactory.draw(this.currentCanvas); 
			this.pageFactory.draw(this.nextCanvas);
			this.pageWidget.setBitmaps(currentPageBitmap, nextPageBitmap); 
			this.pageWidget.reset();
			this.pageWidget.postInvalidate(); 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** At the first page: true when there is no previous chapter (the network reader opens it). */
	protected boolean isFirstChapter() {
		return true;
	}

	/** At the last page: true when there is no next chapter (the network reader opens it). */
	protected boolean isLastChapter() {
		return true;
	}

	/**
	 * Only nextCanvas is redrawn, so the widget gets the page being left in currentPageBitmap and
	 * the new page in nextPageBitmap.
	 */
	protected void nextPage() {
		try {
			this.pageFactory.nextPage();
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.pageFactory.draw(this.nextCanvas);
		pageWidget.setBitmaps(currentPageBitmap, nextPageBitmap);
		pageWidget.postInvalidate();
	}

	/**
	 * Mirrors nextPage, but moves backwards before redrawing nextCanvas.
	 */
	protected void previousPage() {
		try {
			this.pageFactory.prevPage();
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.pageFactory.draw(this.nextCanvas);
		pageWidget.setBitmaps(currentPageBitmap, nextPageBitmap);
		pageWidget.postInvalidate();
	}
	
	protected void openChapterList() {};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature is requested before setContentView below, as Android requires.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 去除标题全屏显示
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.bookDatabase = new BookDatabase(this);
		this.pageWidget = new PageWidget(this);
		Rect rect = ScreenUtility.getScreenRect(this);
		this.screenWidth = rect.width();
		this.screenHeight = rect.height();
		this.pageWidget.setScreen(screenWidth, screenHeight);
		Logger.log(logTag, "屏幕大小：" + screenWidth
				+ "*" + screenHeight);
		setContentView(this.pageWidget);
		// The bitmaps are created only when missing or recycled, sized by the screen rectangle at
		// that time.
		if (currentPageBitmap == null || currentPageBitmap.isRecycled())
		{
			currentPageBitmap = Bitmap.createBitmap(screenWidth,
					screenHeight, Bitmap.Config.RGB_565);
		}
		if (nextPageBitmap == null || nextPageBitmap.isRecycled())
		{
			nextPageBitmap = Bitmap.createBitmap(screenWidth,
					screenHeight, Bitmap.Config.RGB_565);
		}
		currentCanvas = new Canvas(currentPageBitmap);
		nextCanvas = new Canvas(nextPageBitmap);
		// The factory must exist before applyReadingSettings, which does nothing while it is null.
		pageFactory = new BookPageFactory(screenWidth, screenHeight);
		this.applyReadingSettings();
		this.pageWidget.setOnTouchListener(this.touchListener);
		this.pageWidget.setOnAnimation(this.animationListener);
		this.menu = new GMYMenu(this, null,
				this.menuItems, this.menuItemClickListener,
				R.layout.ecfabsmenu_relative_layout);
		this.menu.setView(this.pageWidget);
		this.menu.setOutsideTouchable(true);
		this.bgColorValues = this.getResources().getIntArray(R.array.bg_color_values);
		this.fontColorValues = this.getResources().getIntArray(R.array.font_color_values);
	}

	AdapterView.OnItemClickListener menuItemClickListener = new ReadMenuItemClickListener(this);

	@Override
	protected void onDestroy() {
		// Only tempBitmap is recycled here, not the static page and background bitmaps, so the
		// next instance can reuse them.
		this.bookDatabase.close();
		
        //强制回收原图
		ImageUtility.recycleBitmap(tempBitmap);
		//释放页面工厂的资源
		this.pageFactory.close();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU: // '菜单'键
			menu.toggle();
			break;
		default:
			break;
		}
		// The menu key toggles the menu and still passes the event on to super.onKeyDown.
		return super.onKeyDown(keyCode, event);
	}

	private PageWidget.OnAnimation animationListener = new ScrollAnimationListener(this);

	@Override
	protected void onPause() {
		super.onPause();
		// This pairs with the registration in onResume, so the battery receiver is registered only
		// between resume and pause.
		this.unregisterReceiver(this.batteryReceiver);
	}

	SeekBar.OnSeekBarChangeListener seekBarListener = new FontSizeSeekListener(this);

	private BroadcastReceiver batteryReceiver = new BatteryReceiver(this);

	@Override
	protected void onResume() {
		super.onResume();
		//在这里将BatteryReceiver接收器注册到系统中。
		this.registerReceiver(this.batteryReceiver,
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// The first open runs here, after onCreate has built the factory and canvases that
		// openBook draws into.
		if (needsOpen) {
			needsOpen = false;
			this.loadBookFromExtras();
		}
	}

	private View.OnTouchListener touchListener = new PageTouchListener(this);

}
