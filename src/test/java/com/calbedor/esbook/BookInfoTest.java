package com.calbedor.esbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.tools.UrlUtility;

import java.io.File;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppConfig;
import unnamed.BookDatabase;

/** Book info: the search result row opens it; it shows the book and its buttons lead on. */
@RunWith(RobolectricTestRunner.class)
public class BookInfoTest {

	@Before
	public void setUp() throws Exception {
		AppFixture.start();
	}

	/** Searches the key and clicks the first result, as a user does; returns the book info screen. */
	static EsbookBookInfoActivity openInfo(String key) throws Exception {
		EsbookSearchResultActivity results = Robolectric.buildActivity(EsbookSearchResultActivity.class,
				new Intent().putExtra("key", key).putExtra("fromwhere", 0)).setup().get();
		// Row 0 is the first search result.
		click(results.listView, 0);
		return AppFixture.next(results, EsbookBookInfoActivity.class).get();
	}

	/** Opens the book's chapter list through its book info screen ("chapters" button). */
	static EsbookChapterListActivity openChapters(String key) throws Exception {
		final EsbookBookInfoActivity info = openInfo(key);
		// The chapters button stays disabled until the book's info has loaded.
		assertTrue(AppFixture.idleUntil(() -> info.downloadButton.isEnabled()));
		info.downloadButton.performClick();
		EsbookChapterListActivity list = AppFixture.next(info, EsbookChapterListActivity.class).get();
		waitForRows(list.listView);
		return list;
	}

	static void waitForRows(final ListView list) throws Exception {
		assertTrue(AppFixture.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
	}

	/** Waits for the list's rows and clicks row i. */
	static void click(ListView list, int i) throws Exception {
		waitForRows(list);
		// getChildAt counts from the first visible row. That matches i only while the list is
		// scrolled to the top.
		list.performItemClick(list.getChildAt(i), i, i);
	}

	static Object field(ListView list, int i, String key) {
		// Each row is the map of fields parsed from the site's list.
		return ((Map) list.getAdapter().getItem(i)).get(key);
	}

	@Test
	public void showsTheBookAndItsButtonsLeadOn() throws Exception {
		final EsbookBookInfoActivity info = openInfo("星河");
		// The search screen passes the fromwhere it was given on to book info.
		assertEquals(0, info.getIntent().getIntExtra("fromwhere", -1));
		// The cover loads in the background and is saved under the hash of the title with ".pic".
		assertTrue(AppFixture.idleUntil(() -> info.coverImage.getDrawable() != null));
		assertEquals("星河剑歌", info.titleView.getText().toString());
		assertEquals("林远舟", info.authorView.getText().toString());
		assertEquals("玄幻", info.typeView.getText().toString());
		assertEquals("第八章 星河初现", info.latestView.getText().toString());
		assertEquals("墨香书阁", info.sourceView.getText().toString());
		assertTrue(info.introView.getText().toString().startsWith("边城少年沈星河"));
		assertTrue(new File(AppConfig.tempDir + UrlUtility.hash("星河剑歌") + ".pic").exists());
		assertEquals(View.VISIBLE, info.moreBookButton.getVisibility());

		// "Chapters" and, while the book is not on the shelf, "read" open the chapter list.
		info.downloadButton.performClick();
		Intent chapters = shadowOf(info).getNextStartedActivity();
		assertEquals(EsbookChapterListActivity.class.getName(), chapters.getComponent().getClassName());
		// The chapter list gets the book's id and md along with its address.
		assertTrue(chapters.getStringExtra("resoucesuri").contains("action=chapters"));
		assertEquals("1001", chapters.getStringExtra("id"));
		assertEquals("11", chapters.getStringExtra("md"));
		info.addShelfButton.performClick();
		EsbookChapterListActivity list = AppFixture.next(info, EsbookChapterListActivity.class).get();

		// Reading chapter 2 puts the book on the shelf; "read" then opens the reader at it.
		click(list.listView, 1);
		AppFixture.next(list, EsbookReadNetworkBookActivity.class);
		final BookDatabase db = new BookDatabase(RuntimeEnvironment.getApplication());
		// Reading chapter 2 of book 1001 stores a chapter with cmd c1001_11_002, which puts the
		// book on the shelf.
		assertTrue(AppFixture.idleUntil(() -> !db.findChapterByCmd("c1001_11_002").isEmpty()));
		info.addShelfButton.performClick();
		Intent read = shadowOf(info).getNextStartedActivity();
		assertEquals(EsbookReadNetworkBookActivity.class.getName(), read.getComponent().getClassName());
		assertEquals("c1001_11_002", read.getStringExtra("cmd"));
		assertEquals("1001", read.getStringExtra("id"));
		// kurl stays URL-encoded, so its "/" shows as %2F.
		assertTrue(read.getStringExtra("kurl").endsWith("1001%2F2.html"));

		// "More books" lists the type's other books; a row searches for its title.
		info.moreBookButton.performClick();
		EsbookRecommendedBookActivity more = AppFixture.next(info, EsbookRecommendedBookActivity.class).get();
		waitForRows(more.listView);
		assertEquals(2, more.listView.getAdapter().getCount());
		assertEquals("九州灵医-陈剑鸣", field(more.listView, 1, "title"));
		click(more.listView, 0);
		Intent search = AppFixture.next(more, EsbookSearchResultActivity.class).get().getIntent();
		assertEquals("剑影青云", search.getStringExtra("key"));
	}

	@Test
	public void failedLoadRetriesWithoutMdAndTheLoadingAreaRetriesAgain() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the test can go back online later.
		NetworkInfo online = cm.getActiveNetworkInfo();
		EsbookSearchResultActivity results = Robolectric.buildActivity(EsbookSearchResultActivity.class,
				new Intent().putExtra("key", "长安").putExtra("fromwhere", 0)).setup().get();
		click(results.listView, 0);
		// Offline, the book's load fails, is retried once without its md part, then the loading
		// area shows the error.
		shadowOf(cm).setActiveNetworkInfo(null);
		// Built only after going offline, so its first load fails.
		final EsbookBookInfoActivity info = AppFixture.next(results, EsbookBookInfoActivity.class).get();
		final String error = info.getString(R.string.error_message);
		final TextView loading = (TextView) info.findViewById(R.id.loading_text);
		assertTrue(AppFixture.idleUntil(() -> error.equals(loading.getText().toString())));
		assertEquals(View.VISIBLE, info.findViewById(R.id.loading_indicator).getVisibility());
		// The retry address lacks the md part, yet mdValue still holds 11.
		assertFalse(info.getIntent().getStringExtra("resoucesuri").contains("&md="));
		assertEquals("11", info.mdValue);
		// With no book info, the shelf button stays disabled.
		assertTrue(info.bookInfo == null && !info.addShelfButton.isEnabled());

		// Back online, a tap on the loading area loads the md-less address; the book keeps its md
		// and its chapter link loses the md part too.
		shadowOf(cm).setActiveNetworkInfo(online);
		// A tap on the loading area loads the screen's current address again.
		info.findViewById(R.id.loading_content).performClick();
		assertTrue(AppFixture.idleUntil(() -> info.bookInfo != null));
		assertEquals("长安夜雨", info.titleView.getText().toString());
		// The md kept from the first address is put back into the book info.
		assertEquals("11", info.bookInfo.get("md"));
		assertTrue(info.bookInfo.get("chapturl").toString().contains("action=chapters"));
		assertFalse(info.bookInfo.get("chapturl").toString().contains("&md="));
	}
}
