/*
 * Builds a two-book shelf and checks what the shelf screen shows and does with it. setUp runs the
 * reader for 1004 to the end and caches its cover. It then writes 1003 straight into BookDatabase
 * with an empty cmd and a hasnew mark, and only then opens the shelf, so the list is filled from
 * rows already stored. The tests reach rows through row() and text(), click or long-press them,
 * and check the next started activity, dialogs, toasts and the database kept in db.
 */
package com.calbedor.esbook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.BookDatabase;
import unnamed.CoverLoadTask;

/**
 * The shelf: 九州灵医 (1004) saved by reading its chapter 2 in the reader, with the cover the book
 * info screen caches; 长安夜雨 (1003) saved without a chapter and marked as having new chapters.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShelfTest {

	/**
	 * Opened on the reader's context in setUp and kept so tests can check what the shelf wrote or
	 * deleted.
	 */
	BookDatabase db;
	EsbookShelfActivity shelf;
	ListView list;

	@Before
	public void setUp() throws Exception {
		AppFixture.start();
		final EsbookReadNetworkBookActivity reader = Robolectric.buildActivity(EsbookReadNetworkBookActivity.class,
				new Intent().putExtra("id", "1004").putExtra("md", "11").putExtra("lno", "1").putExtra("cmd", "c1004_11_002")
						.putExtra("kurl", "http%3A%2F%2Fwww.moxiang.example%2F1004%2F2.html").putExtra("title", "九州灵医")
						.putExtra("author", "陈剑鸣").putExtra("type", "玄幻").putExtra("info", "2013-05-14")
						.putExtra("latest", "第十二章 一针一药").putExtra("key", "%E4%B9%9D%E5%B7%9E%E7%81%B5%E5%8C%BB"))
				.setup().get();
		// The reader must finish its work before it is finished below; the assertion fails the
		// setup if navInfo is never set within the wait.
		assertTrue(AppFixture.idleUntil(() -> reader.navInfo != null));
		reader.finish();
		// Run directly on this thread rather than posted, so the cover is cached before the shelf
		// is built; row 0 then shows an image not made from R.drawable.bookcover.
		new CoverLoadTask(reader, new Handler(Looper.getMainLooper()), "九州灵医").run();
		db = new BookDatabase(reader);
		Map book = new HashMap();
		book.put("id", "1003");
		book.put("md", "12");
		book.put("title", "长安夜雨");
		book.put("author", "顾清秋");
		book.put("type", "历史");
		book.put("info", "2013-03-02");
		book.put("latest", "第四章 宫门");
		// An empty cmd means no chapter read yet, so clicking this row opens the chapter list
		// instead of the reader.
		book.put("cmd", "");
		book.put("key", "%E9%95%BF%E5%AE%89%E5%A4%9C%E9%9B%A8");
		db.insertBookInfo(book);
		Map hasNew = new HashMap();
		hasNew.put("hasnew", 1);
		// hasnew is set by a separate update after the insert, which gives row 1 its visible
		// new-chapter mark.
		db.updateBookInfo("1003", "12", hasNew);
		// The shelf is built after both books are stored; visible() attaches its window so the
		// list lays out its rows and getChildAt in row() can return them.
		shelf = Robolectric.buildActivity(EsbookShelfActivity.class).setup().visible().get();
		list = (ListView) shelf.findViewById(R.id.bookshelf);
	}

	@After
	public void tearDown() {
		// traceNeedsFiftyPoints sets the points to 60; going back to 0 here keeps every test
		// starting from the zero balance the trace test expects first.
		net.youmi.android.appoffers.a.setPoints(0);
	}

	/**
	 * getChildAt counts laid-out children, so i equals the adapter position only while the list is
	 * not scrolled; the 320x480 configuration keeps both rows on screen.
	 */
	View row(int i) {
		return list.getChildAt(i);
	}

	String text(int i, int id) {
		return ((TextView) row(i).findViewById(id)).getText().toString();
	}

	@Test
	public void shelfShowsBooksAndOpensTheReaderOrTheChapterList() throws Exception {
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("九州灵医", text(0, R.id.novel_title));
		assertEquals("陈剑鸣", text(0, R.id.novelauthor));
		// The cached cover gives row 0 an image not created from bookcover, while row 1, which has
		// no cover, falls back to bookcover.
		assertNotEquals(R.drawable.bookcover, shadowOf(((ImageView) row(0).findViewById(R.id.novelid)).getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, row(0).findViewById(R.id.novelhasnew).getVisibility());
		assertEquals("长安夜雨", text(1, R.id.novel_title));
		assertEquals(R.drawable.bookcover, shadowOf(((ImageView) row(1).findViewById(R.id.novelid)).getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.novelhasnew).getVisibility());

		// the reader opens at the chapter last read
		list.performItemClick(row(0), 0, 0);
		// getNextStartedActivity removes the intent it returns, so the second click's intent is
		// read fresh below.
		Intent read = shadowOf(shelf).getNextStartedActivity();
		assertEquals(EsbookReadNetworkBookActivity.class.getName(), read.getComponent().getClassName());
		assertEquals("c1004_11_002", read.getStringExtra("cmd"));
		assertEquals("http%3A%2F%2Fwww.moxiang.example%2F1004%2F2.html", read.getStringExtra("kurl"));
		assertEquals("1", read.getStringExtra("lno"));

		// no chapter read yet: its chapter list; the new-chapter mark goes
		list.performItemClick(row(1), 1, 1);
		Intent chapters = shadowOf(shelf).getNextStartedActivity();
		assertEquals(EsbookChapterListActivity.class.getName(), chapters.getComponent().getClassName());
		// The chapter list asks for page 1 of book 1003 at source 12, with the key saved in setUp.
		assertTrue(chapters.getStringExtra("resoucesuri").endsWith("&id=1003&md=12&key=%E9%95%BF%E5%AE%89%E5%A4%9C%E9%9B%A8&pn=1"));
		// The mark is cleared in the database at click time, but the row's view shows the change
		// only after the main looper idles.
		assertEquals("0", db.findBookById("1003").get("hasnew"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, row(1).findViewById(R.id.novelhasnew).getVisibility());
	}

	/** A finger held on the row past the long-press time, then lifted. */
	void longPress(int i) {
		// 10 pixels inside the row's top-left corner, so the touch lands on row i.
		float x = row(i).getLeft() + 10, y = row(i).getTop() + 10;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// One second of looper time passes the long-press timeout while the finger is down; the UP
		// that follows must not also count as a click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void longPressDeletesOnlyAfterConfirm() throws Exception {
		longPress(1);
		// the press is the long one alone: no screen opens
		assertNull(shadowOf(shelf).getNextStartedActivity());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("长安夜雨"));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getAdapter().getCount());

		// Calls the listener directly instead of touching, to reach the confirm dialog for row 0.
		list.getOnItemLongClickListener().onItemLongClick(list, row(0), 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("删除书签成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("长安夜雨", text(0, R.id.novel_title));
		// Deleting removes both the book row and the chapters stored for it at source 11.
		assertTrue(db.findBookById("1004").isEmpty());
		assertTrue(db.queryChapterList("1004", "11").isEmpty());
	}

	@Test
	public void traceNeedsFiftyPoints() throws Exception {
		// With 0 points the shelf refuses: a dialog shows the balance and hastrace stays "0".
		row(0).findViewById(R.id.makepoints).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("账户积分不足", shadowOf(dialog).getTitle());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("当前账户积分余额为:0"));
		assertEquals("0", db.findBookById("1004").get("hastrace"));

		net.youmi.android.appoffers.a.setPoints(60);
		row(0).findViewById(R.id.makepoints).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", db.findBookById("1004").get("hastrace"));
		// 60 points were set and 10 remain after tracing is switched on, so switching it on took
		// 50.
		assertEquals(10, net.youmi.android.appoffers.a.a(shelf));
		assertEquals("1", text(0, R.id.novelhastrace));
		// turning it off costs nothing
		row(0).findViewById(R.id.makepoints).performClick();
		assertEquals("0", db.findBookById("1004").get("hastrace"));
		assertEquals(10, net.youmi.android.appoffers.a.a(shelf));
	}

	@Test
	public void searchBoxOpensResultsAndTipsWhenEmpty() throws Exception {
		View button = shelf.findViewById(R.id.shelf_search_button);
		button.performClick();
		// An empty box only shows the tip toast and opens nothing.
		assertEquals(shelf.getString(R.string.search_empty_tips), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(shelf).getNextStartedActivity());

		shelf.searchInput.setText("剑");
		button.performClick();
		// The box is emptied once the search starts.
		assertEquals("", shelf.searchInput.getText().toString());
		final EsbookSearchResultActivity results = AppFixture.next(shelf, EsbookSearchResultActivity.class).get();
		assertEquals(4, results.getIntent().getIntExtra("fromwhere", 0));
		// Results load after the activity starts; the wait ends once two items for "剑" have
		// arrived.
		assertTrue(AppFixture.idleUntil(() -> results.items != null && results.items.size() == 2));
		assertEquals("星河剑歌", ((Map) results.items.get(0)).get("title"));
	}
}
