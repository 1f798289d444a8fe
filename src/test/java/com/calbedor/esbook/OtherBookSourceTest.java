/*
 * Follows a book from its first source to a second one: open the chapter list of 星河, read a
 * chapter so the shelf stores source 11, open the reader's menu item 5 for the sources list, pick
 * the second source and read its first chapter. The shelf is checked through a BookDatabase opened
 * on the application, polling with AppFixture.idleUntil until md holds the expected source.
 */
package com.calbedor.esbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.BookDatabase;

/** Other sources: the reader's "switch source" lists the book's sources; picking one moves the book. */
@RunWith(RobolectricTestRunner.class)
public class OtherBookSourceTest {

	@Before
	public void setUp() throws Exception {
		AppFixture.start();
	}

	@Test
	public void pickingASourceOpensItsChaptersAndMovesTheShelfEntry() throws Exception {
		EsbookChapterListActivity chapters = BookInfoTest.openChapters("星河");
		BookInfoTest.click(chapters.listView, 0);
		EsbookReadNetworkBookActivity reader = AppFixture.next(chapters, EsbookReadNetworkBookActivity.class).get();
		final BookDatabase db = new BookDatabase(RuntimeEnvironment.getApplication());
		// Reading a chapter of source 11 puts the book on the shelf with md 11.
		assertTrue(AppFixture.idleUntil(() -> "11".equals(db.findBookById("1001").get("md"))));

		// The reader's menu, item 5: "switch source".
		reader.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		GridView menu = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.bmi_altor_menu_gridview);
		// Position 5 of the menu grid is switch source; the click needs no row view.
		menu.performItemClick(null, 5, 5);
		EsbookOtherBookSourceActivity sources = AppFixture.next(reader, EsbookOtherBookSourceActivity.class).get();
		ListView list = sources.listView;
		BookInfoTest.waitForRows(list);
		assertEquals("星河剑歌", sources.titleText.getText().toString());
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 is the other source, with its site name and chapter summary.
		assertEquals("青竹小说网", BookInfoTest.field(list, 1, "source"));
		assertEquals("第七章 剑宗遗迹", BookInfoTest.field(list, 1, "summary"));

		BookInfoTest.click(list, 1);
		EsbookChapterListActivity other = AppFixture.next(sources, EsbookChapterListActivity.class).get();
		BookInfoTest.waitForRows(other.listView);
		// The new list carries md 12, the picked source, and its rows' kurl values point at that
		// site.
		assertEquals("12", other.getIntent().getStringExtra("md"));
		assertEquals("/2页", other.pageTotalText.getText().toString());
		assertTrue(BookInfoTest.field(other.listView, 0, "kurl").toString().contains("qingzhu"));

		// Reading a chapter of the new source moves the shelf entry; it is not duplicated.
		BookInfoTest.click(other.listView, 0);
		AppFixture.next(other, EsbookReadNetworkBookActivity.class);
		assertTrue(AppFixture.idleUntil(() -> "12".equals(db.findBookById("1001").get("md"))));
		// Still one shelf row, now for source 12 and its first chapter: the entry is replaced, not
		// added.
		assertEquals(1, db.queryBookInfoList(null, null).size());
		assertEquals("c1001_12_001", ((Map) db.queryBookInfoList(null, null).get(0)).get("cmd"));
	}
}
