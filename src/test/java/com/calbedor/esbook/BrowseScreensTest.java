/*
 * Each test opens an activity with Robolectric against the site AppFixture starts, waits on the
 * main looper until the list adapter holds the expected rows, then checks titles, paging on scroll
 * and the intent each click starts. rows waits through titles, and scrollToEnd feeds the list's
 * own scroll listener the calls a real scroll would make. next pops the shadow's queue of started
 * intents, so every click has to be checked in order. The tests share AppFixture's static state;
 * hotList also clears BufferManager.buffers so its last check sees only what that screen sends.
 */
package com.calbedor.esbook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calbedor.jtools.ToolsHelper;
import com.calbedor.tools.BufferManager;
import com.calbedor.tools.ByteEncoder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The browsing screens against the stand-in site: hot list, results, recommendations, ranks, categories. */
@RunWith(RobolectricTestRunner.class)
public class BrowseScreensTest {

	@Before
	public void setUp() throws Exception {
		// Reruns the start task before every test, so each screen finds the paths, scripts and sid
		// in place.
		AppFixture.start();
	}

	/**
	 * setClass fills in the component, so an Intent built with only extras can start the given
	 * screen; setup() takes it through creation to resumed.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	/** The titles the list shows once it holds at least n rows. */
	private static List<String> rows(Activity a, int n, String key) throws Exception {
		ListView list = (ListView) a.findViewById(R.id.list);
		// The result of idleUntil is ignored here; if the rows never arrive, the caller's equality
		// check fails and shows the titles actually present.
		AppFixture.idleUntil(() -> titles(list, key).size() >= n);
		return titles(list, key);
	}

	private static List<String> titles(ListView list, String key) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// The null-adapter test covers a list with no adapter yet, and null items are skipped, so
		// only data rows are counted.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			if (adapter.getItem(i) != null)
				titles.add(String.valueOf(((Map) adapter.getItem(i)).get(key)));
		return titles;
	}

	/** Scrolls the list to its end as a user does: the last row shows, then the scroll stops. */
	private static void scrollToEnd(ListView list) {
		// The screen's own scroll listener is taken from the shadow so its paging code runs
		// directly.
		AbsListView.OnScrollListener l = shadowOf(list).getOnScrollListener();
		// Selecting the last row and idling lays the list out, so the first visible position and
		// child count passed to onScroll are real.
		list.setSelection(list.getCount() - 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		l.onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), list.getCount());
		// The idle state after onScroll marks the scroll as finished at the end, the point where
		// the screen loads its next page.
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static void clickRow(ListView list, int position) {
		// getChildAt counts only visible children, so the adapter position is shifted by the first
		// visible one; after scrolling, position 2 may be child 0.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
	}

	private static Intent next(Activity a, Class<?> type) {
		// getNextStartedActivity removes the intent it returns, so each started screen is checked
		// once and a later call sees the next one.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertNotNull(a.getClass().getSimpleName() + " started nothing, expected " + type.getSimpleName(), next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void hotList() throws Exception {
		// Clearing the buffers makes the final check see only what this screen queues.
		BufferManager.buffers = null;
		EsbookSearchActivity a = open(EsbookSearchActivity.class, new Intent().putExtra("fromLogin", true));
		assertEquals(Arrays.asList("剑影青云", "星河剑歌"), rows(a, 2, "title"));
		assertFalse(a.progressDialog.isShowing());
		ListView list = (ListView) a.findViewById(R.id.list);
		scrollToEnd(list);
		// The first page held two rows; scrolling to the end appends the next two.
		assertEquals(Arrays.asList("剑影青云", "星河剑歌", "九州灵医", "长安夜雨"), rows(a, 4, "title"));
		// Zero footers shows that no loading row remains once the last page is in.
		assertEquals(0, list.getFooterViewsCount());

		TextView input = (TextView) a.findViewById(R.id.search_input);
		input.setText("剑");
		a.findViewById(R.id.search_button).performClick();
		Intent results = next(a, EsbookSearchResultActivity.class);
		assertEquals("剑", results.getStringExtra("key"));
		// Starting the search clears the input, so the next press has an empty key and only shows
		// the error toast, starting nothing.
		assertEquals("", input.getText().toString());
		a.findViewById(R.id.search_button).performClick();
		assertEquals(a.getString(R.string.search_key_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		clickRow(list, 1);
		assertEquals("星河剑歌", next(a, EsbookSearchResultActivity.class).getStringExtra("key"));

		// Back is consumed: it shows an exit confirmation instead of finishing the screen.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		assertEquals(a.getString(R.string.confirm_exit), shadowOf(exit).getMessage());
		assertFalse(a.isFinishing());

		// The answer is read line by line (TextUtility.readStream), each line ending in CRLF.
		assertTrue(AppFixture.idleUntil(() -> BufferManager.buffers != null && BufferManager.buffers.size() > 0));
		// The expected bytes come from ByteEncoder with two ToolsHelper field values and the
		// request text, whose line ends in CRLF.
		ToolsHelper t = new ToolsHelper();
		assertArrayEquals(ByteEncoder.encode(t.getFieldByte(564, 2), t.getFieldByte(564, 3),
				"product=esbook&version=1&update=0\r\n"), BufferManager.buffers.get(0));
	}

	@Test
	public void searchResults() throws Exception {
		EsbookSearchResultActivity a = open(EsbookSearchResultActivity.class, new Intent().putExtra("key", "剑"));
		assertEquals("剑", ((TextView) a.findViewById(R.id.header_title)).getText().toString());
		// Results keep the site's order, not title order; the author is read from the same row
		// maps.
		assertEquals(Arrays.asList("星河剑歌", "剑影青云"), rows(a, 2, "title"));
		ListView list = (ListView) a.findViewById(R.id.list);
		assertEquals(Arrays.asList("林远舟", "苏墨白"), titles(list, "author"));
		scrollToEnd(list);
		// Scrolling appends the third result, and clicking it opens book info with that book's id,
		// 1004, in the address.
		assertEquals(Arrays.asList("星河剑歌", "剑影青云", "九州灵医"), rows(a, 3, "title"));
		clickRow(list, 2);
		Intent info = next(a, EsbookBookInfoActivity.class);
		assertTrue(info.getStringExtra("resoucesuri").matches("http://wap.baidu.com/xs\\?action=info&.*id=1004.*"));
	}

	@Test
	public void searchWithoutMatchShowsNoResult() throws Exception {
		EsbookSearchResultActivity a = open(EsbookSearchResultActivity.class, new Intent().putExtra("key", "无此书名"));
		// With no match the list is hidden while the loading area stays visible to carry the
		// no-result message.
		assertTrue(AppFixture.idleUntil(() -> a.findViewById(R.id.list).getVisibility() == View.GONE));
		assertEquals(View.VISIBLE, a.findViewById(R.id.loading_indicator).getVisibility());
		assertEquals(a.getString(R.string.message_result_null), ((TextView) a.findViewById(R.id.loading_text)).getText().toString());
	}

	@Test
	public void recommendations() throws Exception {
		EsbookRecommendedActivity a = open(EsbookRecommendedActivity.class, new Intent());
		assertEquals(Arrays.asList("推荐《长安夜雨》", "推荐《星河剑歌》"), rows(a, 2, "title"));
		ListView list = (ListView) a.findViewById(R.id.list);
		ImageView cover = (ImageView) list.getChildAt(0).findViewById(R.id.item_logo);
		// Covers load in the background, so the first row's image is waited for separately from
		// the rows.
		assertTrue(AppFixture.idleUntil(() -> cover.getDrawable() != null));
		clickRow(list, 1);
		Intent results = next(a, EsbookSearchResultActivity.class);
		assertEquals("星河剑歌", results.getStringExtra("key"));
		// fromwhere tells the results screen which screen opened it: 1 here, 2 from the rank list
		// and 3 from category books below.
		assertEquals(1, results.getIntExtra("fromwhere", -1));
	}

	@Test
	public void rankTabsEachHaveTheirList() throws Exception {
		EsbookRankListActivity a = open(EsbookRankListActivity.class, new Intent());
		assertEquals(Arrays.asList("星河剑歌", "长安夜雨"), rows(a, 2, "title"));
		ListView list = (ListView) a.findViewById(R.id.list);
		// The rank rows carry the book type as well as the title.
		assertEquals(Arrays.asList("玄幻", "历史"), titles(list, "type"));
		int[] tabs = { R.id.esbook_ranklist_tab_upest, R.id.esbook_ranklist_tab_books, R.id.esbook_ranklist_tab_sell,
				R.id.esbook_ranklist_tab_top };
		// Each tab's first page in the site's order; waiting for the tab's own first title keeps
		// the check from reading the previous tab's rows.
		String[][] firstPages = { { "九州灵医", "星河剑歌" }, { "长安夜雨", "九州灵医" }, { "剑影青云", "九州灵医" },
				{ "星河剑歌", "长安夜雨" } };
		for (int i = 0; i < tabs.length; i++) {
			a.findViewById(tabs[i]).performClick();
			// Copied to a local so the lambda captures a value that is effectively final.
			String first = firstPages[i][0];
			AppFixture.idleUntil(() -> titles(list, "title").size() > 0 && titles(list, "title").get(0).equals(first));
			assertEquals(Arrays.asList(firstPages[i]), titles(list, "title"));
		}
		// Paging continues on the last tab clicked, the top tab, whose second page adds two books.
		scrollToEnd(list);
		assertEquals(Arrays.asList("星河剑歌", "长安夜雨", "剑影青云", "九州灵医"), rows(a, 4, "title"));
		clickRow(list, 3);
		Intent results = next(a, EsbookSearchResultActivity.class);
		assertEquals("九州灵医", results.getStringExtra("key"));
		assertEquals(2, results.getIntExtra("fromwhere", -1));
	}

	@Test
	public void categoriesAndCategoryBooks() throws Exception {
		EsbookCategoryListActivity a = open(EsbookCategoryListActivity.class, new Intent());
		// Categories list by name, and a click passes that name as the key.
		assertEquals(Arrays.asList("玄幻", "历史"), rows(a, 2, "title"));
		clickRow((ListView) a.findViewById(R.id.list), 0);
		Intent detail = next(a, EsbookCategoryDetailListActivity.class);
		assertEquals("玄幻", detail.getStringExtra("key"));
		EsbookCategoryDetailListActivity d = open(EsbookCategoryDetailListActivity.class, detail);
		// The detail header prefixes the category name with 类别:.
		assertEquals("类别:玄幻", ((TextView) d.findViewById(R.id.cateone_label)).getText().toString());
		assertEquals(Arrays.asList("星河剑歌", "剑影青云"), rows(d, 2, "title"));
		ListView list = (ListView) d.findViewById(R.id.list);
		scrollToEnd(list);
		assertEquals(Arrays.asList("星河剑歌", "剑影青云", "九州灵医"), rows(d, 3, "title"));
		clickRow(list, 1);
		Intent results = next(d, EsbookSearchResultActivity.class);
		assertEquals("剑影青云", results.getStringExtra("key"));
		assertEquals(3, results.getIntExtra("fromwhere", -1));
	}

	@Test
	public void bottomTabsAndMenuPopup() throws Exception {
		// targets[i] is the screen that icon icons[i] opens, the same on every screen.
		Class<?>[] targets = { EsbookSearchActivity.class, EsbookRecommendedActivity.class, EsbookRankListActivity.class,
				EsbookCategoryListActivity.class, EsbookShelfActivity.class };
		int[] icons = { R.id.search, R.id.recommended, R.id.ranklist, R.id.category, R.id.bookshelf };
		String site = "http://wap.baidu.com/xs?action=";
		// Every browsing screen, each opened with the extras it needs, carries the same bottom
		// menu.
		Activity[] screens = { open(EsbookSearchActivity.class, new Intent()),
				open(EsbookSearchResultActivity.class, new Intent().putExtra("key", "剑").putExtra("fromwhere", 2)),
				open(EsbookRecommendedActivity.class, new Intent()), open(EsbookRankListActivity.class, new Intent()),
				open(EsbookRecommendedBookActivity.class, new Intent().putExtra("resoucesuri", site + "morebook&id=1001&md=11")
						.putExtra("fromwhere", 3)),
				open(EsbookCategoryListActivity.class, new Intent()),
				open(EsbookCategoryDetailListActivity.class, new Intent().putExtra("key", "玄幻")
						.putExtra("resoucesuri", site + "category&cid=1")),
				open(EsbookBookInfoActivity.class, new Intent().putExtra("resoucesuri", site + "info&id=1001&md=11")
						.putExtra("fromwhere", 4)),
				open(EsbookChapterListActivity.class, new Intent().putExtra("resoucesuri", site + "chapters&id=1001&md=11&pn=1")
						.putExtra("id", "1001").putExtra("md", "11").putExtra("key", "星河剑歌").putExtra("fromwhere", 1)),
				open(EsbookOtherBookSourceActivity.class, new Intent().putExtra("id", "1001").putExtra("key", "星河剑歌")
						.putExtra("fromwhere", 3)),
				open(EsbookShelfActivity.class, new Intent()) };
		// Each icon click must start its target; next pops each intent, so all eleven screens
		// times five icons are checked one by one.
		for (Activity screen : screens)
			for (int i = 0; i < icons.length; i++) {
				screen.findViewById(R.id.ecfbml_menu_container).findViewById(icons[i]).performClick();
				next(screen, targets[i]);
			}

		// The menu popup is checked on the rank list screen.
		Activity a = screens[3];
		String[] items = { "关于", "设置", "退出" };
		Class<?>[] opened = { ECFHelpActivity.class, ECFSetting.class, null };
		for (int i = 0; i < items.length; i++) {
			// Each round reopens the popup with the menu key, because choosing an item closes it.
			a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(popup.isShowing());
			GridView grid = (GridView) popup.getContentView().findViewById(R.id.bmi_altor_menu_gridview);
			int position = 0;
			// Items are found by their text, not by position, so reordering the menu does not
			// break the test.
			while (!items[i].equals(((Map) grid.getAdapter().getItem(position)).get("itemText")))
				position++;
			grid.performItemClick(null, position, position);
			assertFalse(popup.isShowing());
			// Quit starts no screen; it shows the exit confirmation checked below.
			if (opened[i] != null)
				next(a, opened[i]);
		}
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		assertEquals(a.getString(R.string.esbook_ui_exit_tips), shadowOf(exit).getMessage());
	}
}
