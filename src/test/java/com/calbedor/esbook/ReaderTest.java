/*
 * Exercises both readers on a 320x480 screen with native drawing: EsbookReadNetworkBookActivity on
 * chapters of book 1001, source 11, and EsbookReadBookActivity on a local text file. The static
 * helpers build the intent a chapter row would send, start the reader, wait until the wanted
 * chapter's cmd is in navInfo and its text is laid out, swipe with a down and up touch pair, pick
 * menu entries from the menu key's popup grid, and draw the page widget into a bitmap to count
 * dark or light pixels. The tests cover saving the book and preloading, chapter turns and their
 * edge toasts, menu actions with font and colour settings, page turns and remembered position for
 * a file, and reading offline from stored chapters.
 */
package com.calbedor.esbook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.io.File;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.BookDatabase;
import unnamed.NovelSiteConfig;

/**
 * The reader: a chapter of 星河剑歌 (book 1001, source 11) from the stand-in site, and a local text
 * file. The host's part: a 320x480 screen, real drawing (native graphics), touches and the menu key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {

	@Before
	public void setUp() throws Exception {
		AppFixture.start();
		// as in a new process; the reader's onResume changes it for later chains
		EsbookReadNetworkBookActivity.preloadSections = 2;
	}

	/** The intent a row of the chapter list gives the reader, for chapter n. */
	static Intent chapter(int n) throws Exception {
		// lno is the chapter list page of chapter n at five chapters a page: n = 6 gives (6 - 1) /
		// 5 + 1 = 2, n = 5 gives 1. kurl and key are URL-encoded as UTF-8.
		return new Intent(RuntimeEnvironment.getApplication(), EsbookReadNetworkBookActivity.class)
				.putExtra("id", "1001").putExtra("md", "11").putExtra("lno", String.valueOf((n - 1) / 5 + 1))
				.putExtra("kurl", URLEncoder.encode("http://www.moxiang.example/1001/" + n + ".html", "UTF-8"))
				.putExtra("cmd", cmd(n)).putExtra("title", "星河剑歌").putExtra("author", "林远舟")
				.putExtra("type", "玄幻").putExtra("info", "2013-05-12").putExtra("latest", "第八章 星河初现")
				.putExtra("key", URLEncoder.encode("星河剑歌", "UTF-8"));
	}

	static String cmd(int n) {
		// Zero-pads to three digits: cmd(3) is c1001_11_003, which is also the stored chapter
		// file's name.
		return String.format("c1001_11_%03d", n);
	}

	static EsbookReadNetworkBookActivity read(int n) throws Exception {
		EsbookReadNetworkBookActivity a = Robolectric.buildActivity(EsbookReadNetworkBookActivity.class, chapter(n))
				.setup().visible().get();
		shows(a, n);
		return a;
	}

	/**
	 * Indexed by chapter number, so slot 0 is unused; each other entry is how that chapter's text
	 * begins.
	 */
	static final String[] STARTS = { "", "边城的风从戈", "镇上的老铁匠", "三更时分，黑" };

	/** Waits until chapter n (1-3) is open and its text is on the page. */
	static void shows(final EsbookReadNetworkBookActivity a, final int n) throws Exception {
		// The cmd is the failure message, so a timeout names the chapter that never opened.
		assertTrue(cmd(n), AppFixture.idleUntil(() -> a.navInfo != null && cmd(n).equals(a.navInfo.get("cmd"))));
		assertTrue(a.pageFactory.getFirstLine(), a.pageFactory.getFirstLine().startsWith(STARTS[n]));
	}

	/** A finger put down at x and lifted at x2; returns whether the page took the touch. */
	static boolean drag(EsbookReadBookActivity a, float x, float x2) {
		long t = SystemClock.uptimeMillis();
		// Both events sit at y = 240, mid-height of the 480 screen; the up is sent only when the
		// down was taken, 100 ms later in event time.
		boolean used = a.pageWidget.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 240, 0));
		if (used)
			a.pageWidget.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, 240, 0));
		return used;
	}

	/** Opens the menu with the menu key and picks an entry; every choice closes the menu. */
	static void menu(EsbookReadBookActivity a, int item) {
		a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The popup must be showing before the pick and closed after it, so a choice that left it
		// open fails here.
		assertTrue(popup.isShowing());
		((GridView) popup.getContentView().findViewById(R.id.bmi_altor_menu_gridview)).performItemClick(null, item, item);
		assertFalse(popup.isShowing());
	}

	/** The page as the widget shows it. */
	static Bitmap screen(EsbookReadBookActivity a) {
		// Drawing into a screen-sized bitmap yields real pixels only because the class runs in
		// native graphics mode.
		Bitmap b = Bitmap.createBitmap(a.screenWidth, a.screenHeight, Bitmap.Config.ARGB_8888);
		a.pageWidget.draw(new Canvas(b));
		return b;
	}

	/** Pixels of the band from top to bottom darker (or, light = true, lighter) than mid grey. */
	static int pixels(Bitmap b, int top, int bottom, boolean light) {
		int n = 0;
		for (int y = top; y < bottom; y++)
			for (int x = 0; x < b.getWidth(); x++) {
				int p = b.getPixel(x, y);
				// A pixel counts as light when every channel is above 150 and as dark when every
				// channel is below 80; pixels in between are in neither count.
				if (light ? Color.red(p) > 150 && Color.green(p) > 150 && Color.blue(p) > 150
						: Color.red(p) < 80 && Color.green(p) < 80 && Color.blue(p) < 80)
					n++;
			}
		return n;
	}

	@Test
	public void readsChapterSavesBookPreloadsAndTurnsChapters() throws Exception {
		final EsbookReadNetworkBookActivity a = read(1);
		// More than 50 dark pixels in the band from 22 to 80 means text was drawn near the top of
		// the page.
		assertTrue("black text drawn on the page", pixels(screen(a), 22, 80, false) > 50);
		BookDatabase db = new BookDatabase(a);
		assertEquals("星河剑歌", db.findBookById("1001").get("title"));
		assertEquals(cmd(1), db.findBookById("1001").get("cmd"));
		// the next two chapters are fetched in the background
		assertTrue(AppFixture.idleUntil(() -> db.queryChapterList("1001", "11").size() == 3 && a.preloadTask == null));
		assertTrue(new File(NovelSiteConfig.chapterDir + cmd(3) + ".txt").exists());

		// each chapter is one page: a forward turn opens the next chapter, a back turn the one before
		assertFalse(drag(a, 300, 10));
		shows(a, 2);
		assertEquals(cmd(2), db.findBookById("1001").get("cmd"));
		assertFalse(drag(a, 10, 300));
		shows(a, 1);
		// At chapter 1 a back swipe has nowhere to go: a toast, and chapter 1 stays open.
		assertFalse(drag(a, 10, 300));
		assertEquals("已是最前面一个章节了！", ShadowToast.getTextOfLatestToast());
		shows(a, 1);
	}

	@Test
	public void menuTurnsChaptersOpensContentsAndSourcesAndSetsFontAndColours() throws Exception {
		EsbookReadNetworkBookActivity a = read(2);
		// Menu positions used below: 0 previous chapter, 2 next chapter, 1 contents, 5 other
		// sources, 3 font size, 4 colour scheme.
		menu(a, 0);
		shows(a, 1);
		menu(a, 2);
		shows(a, 2);
		menu(a, 1);
		Intent contents = shadowOf(a).getNextStartedActivity();
		assertEquals(EsbookChapterListActivity.class.getName(), contents.getComponent().getClassName());
		// The contents intent carries the chapter list query for page 1 of this book and source,
		// with the key encoded as in chapter(n).
		assertTrue(contents.getStringExtra("resoucesuri").contains("action=chapters&sid=" + NovelSiteConfig.sid
				+ "&id=1001&md=11&key=" + URLEncoder.encode("星河剑歌", "UTF-8") + "&pn=1"));
		menu(a, 5);
		Intent sources = shadowOf(a).getNextStartedActivity();
		assertEquals(EsbookOtherBookSourceActivity.class.getName(), sources.getComponent().getClassName());
		assertEquals("1001", sources.getStringExtra("id"));

		int lineLength = a.pageFactory.getFirstLine().length();
		menu(a, 3);
		// The seek bar holds the size minus 12: size 24 shows as 12, and moving it to 24 stores
		// fontsize 24 + 12 = 36.
		assertEquals(24 - 12, a.fontSizeSeekBar.getProgress());
		a.fontSizeSeekBar.setProgress(24);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("字体设置成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(36, a.getSharedPreferences(NovelSiteConfig.prefFileName, 0).getInt("fontsize", 0));
		// A larger font fits fewer characters on a line, so the first line gets shorter.
		assertTrue(a.pageFactory.getFirstLine().length() < lineLength);

		menu(a, 4);
		// Colour row 1 is stored as backgroundposition 1 and gives a dark page with light text.
		a.colorListView.performItemClick(null, 1, 1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("配色方案设置成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, a.getSharedPreferences(NovelSiteConfig.prefFileName, 0).getInt("backgroundposition", 0));
		Bitmap page = screen(a);
		// Pixel (300, 300) is read as background; red below 0x30 there means a dark scheme.
		assertTrue("night background", Color.red(page.getPixel(300, 300)) < 0x30);
		assertTrue("light text", pixels(page, 22, 80, true) > 50);
	}

	@Test
	public void localFileTurnsPagesAndKeepsThePosition() throws Exception {
		// Forty numbered paragraphs fill several pages, so the first page starts with 第1段 and each
		// forward turn moves getBeginPos on.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "book.txt");
		StringBuilder text = new StringBuilder();
		for (int i = 1; i <= 40; i++)
			text.append("第" + i + "段 这是一段用来翻页的文字，内容足够长，可以排满几行。\n");
		Files.write(file.toPath(), text.toString().getBytes("UTF-8"));
		Intent open = new Intent(RuntimeEnvironment.getApplication(), EsbookReadBookActivity.class)
				.putExtra("bookfilename", file.getPath());
		ActivityController<EsbookReadBookActivity> c = Robolectric.buildActivity(EsbookReadBookActivity.class, open).setup().visible();
		EsbookReadBookActivity a = c.get();
		assertTrue(a.pageFactory.getFirstLine().startsWith("第1段"));
		// Before the first page a back turn is refused with the same toast as at the first
		// chapter.
		assertFalse(drag(a, 10, 300));
		assertEquals("已是最前面一个章节了！", ShadowToast.getTextOfLatestToast());

		assertTrue(drag(a, 300, 10));
		int page2 = a.pageFactory.getBeginPos();
		assertTrue(page2 > 0);
		// The turn animation is still running, so the next touch is refused with a toast; idling
		// one second lets it finish.
		assertFalse("a touch while the page still moves", drag(a, 300, 10));
		assertEquals("你看书也太快了吧-_-!!", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// a turn let go too early rolls back to the same page
		assertTrue(drag(a, 300, 290));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(page2, a.pageFactory.getBeginPos());
		// Closing the activity and opening the same file again must restore page2, so the position
		// outlives the activity.
		c.pause().stop().destroy();

		a = Robolectric.buildActivity(EsbookReadBookActivity.class, open).setup().visible().get();
		assertEquals("reopened at the saved page", page2, a.pageFactory.getBeginPos());
		// Turns forward, one second apart for each animation, until a swipe is refused; 40 only
		// bounds the loop.
		for (int i = 0; i < 40 && drag(a, 300, 10); i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(a.pageFactory.isLastPage());
		assertEquals("已是最后章节了！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deletedChapterIsFetchedAgainAndOfflineOnlyStoredChaptersOpen() throws Exception {
		final EsbookReadNetworkBookActivity first = read(1);
		assertTrue(AppFixture.idleUntil(() -> new BookDatabase(first).queryChapterList("1001", "11").size() == 3
				&& first.preloadTask == null));
		// the chapter list's delete removes the text file; the stored chapter row stays
		assertTrue(new File(NovelSiteConfig.chapterDir + cmd(2) + ".txt").delete());
		// Reset as in setUp, because the first reader's onResume changed it.
		EsbookReadNetworkBookActivity.preloadSections = 2;
		final EsbookReadNetworkBookActivity second = read(2);
		assertTrue(new File(NovelSiteConfig.chapterDir + cmd(2) + ".txt").exists());
		// Preloading from chapter 2 adds chapter 4, bringing the stored rows to four.
		assertTrue(AppFixture.idleUntil(() -> new BookDatabase(second).queryChapterList("1001", "11").size() == 4
				&& second.preloadTask == null));

		String port = System.getProperty("http.proxyPort");
		// Binding port 0 picks a free port; closing it leaves a port that refuses connections, so
		// HTTP through that proxy fails.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// With no active network the reader treats itself as offline.
			shadowOf(cm).setActiveNetworkInfo(null);
			// Chapter 3 was preloaded, so it still opens.
			read(3);
			final EsbookReadNetworkBookActivity a = Robolectric.buildActivity(EsbookReadNetworkBookActivity.class,
					chapter(6)).setup().visible().get();
			final String tip = "无网络情况下，只能阅读已缓存章节，请检查网络设置，重启应用";
			// Chapter 6 was never stored: the reader shows the offline toast, opens nothing and
			// takes down its progress dialog.
			assertTrue(AppFixture.idleUntil(() -> tip.equals(ShadowToast.getTextOfLatestToast())));
			assertNull(a.navInfo);
			assertFalse(a.progressDialog.isShowing());
			// offline, "contents" lists the stored chapters; the first row opens too
			menu(a, 1);
			ListView stored = a.chapterListView;
			assertEquals(4, stored.getAdapter().getCount());
			stored.performItemClick(null, 0, 0);
			shows(a, 1);
		} finally {
			// Puts the proxy port back so later tests use the original one.
			System.setProperty("http.proxyPort", port);
		}
	}
}
