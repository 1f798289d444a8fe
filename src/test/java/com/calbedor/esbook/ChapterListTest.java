/*
 * Drives the chapter list activity under Robolectric against the fixture that AppFixture.start
 * sets up before every test. The first test pages through a three-page book, jumps with the page
 * box, refuses out-of-range page numbers and checks the extras a row hands to the reader. The
 * second binds a created DownloadChapterService to the application, queues one chapter and then a
 * whole page, waits for each row's downloaded field to reach 2 and its text file to appear, then
 * deletes one file again. Row data is read through BookInfoTest.field, so the assertions look at
 * the adapter's data rather than at drawn text.
 */
package com.calbedor.esbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.calbedor.esbook.service.DownloadChapterService;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.NovelSiteConfig;

/** Chapter list: pages of chapters, the reader, and chapter downloads through the bound service. */
@RunWith(RobolectricTestRunner.class)
public class ChapterListTest {

	@Before
	public void setUp() throws Exception {
		AppFixture.start();
	}

	private static String title(ListView list, int i) {
		return BookInfoTest.field(list, i, "title").toString();
	}

	/** Lays the list out again (after a data change) and returns row i's view. */
	private static View row(ListView list, int i) {
		// Idling the main looper for 100 ms lets queued layout passes run; without it getChildAt
		// could return a view still bound to the old data.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return list.getChildAt(i);
	}

	private static boolean downloaded(ListView list, int i) {
		// String.valueOf accepts a string, a number or null alike; only the value 2 counts as
		// downloaded, while a deleted chapter reads 0.
		return "2".equals(String.valueOf(BookInfoTest.field(list, i, "downloaded")));
	}

	private static File chapterFile(ListView list, int i) {
		// The file name is the row's cmd plus .txt under NovelSiteConfig.chapterDir, the same path
		// the reader tests check.
		return new File(NovelSiteConfig.chapterDir + BookInfoTest.field(list, i, "cmd") + ".txt");
	}

	@Test
	public void showsPagesOfChaptersAndARowOpensTheReader() throws Exception {
		final EsbookChapterListActivity cl = BookInfoTest.openChapters("九州");
		final ListView list = cl.listView;
		// Five rows per page; with /3页 and two rows on the last page the book has 5 + 5 + 2 = 12
		// chapters.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("第一章 落第", title(list, 0));
		assertEquals("/3页", cl.pageTotalText.getText().toString());
		assertEquals("1", cl.pageInput.getText().toString());
		assertFalse(cl.prevPageButton.isEnabled());
		assertTrue(cl.nextPageButton.isEnabled());

		cl.nextPageButton.performClick();
		assertTrue(AppFixture.idleUntil(() -> title(list, 0).equals("第六章 怪病")));
		assertEquals("2", cl.pageInput.getText().toString());
		assertTrue(cl.prevPageButton.isEnabled() && cl.nextPageButton.isEnabled());

		// The page box jumps; numbers outside 1..3 and non-numbers are refused.
		cl.pageInput.setText("3");
		// firstPageButton reads the page box, so with 3 typed it jumps to page 3 rather than to
		// page 1.
		cl.firstPageButton.performClick();
		assertTrue(AppFixture.idleUntil(() -> title(list, 0).equals("第十一章 山中药王")));
		assertEquals(2, list.getAdapter().getCount());
		assertFalse(cl.nextPageButton.isEnabled());
		for (String bad : new String[] { "4", "0", "x" }) {
			cl.pageInput.setText(bad);
			cl.firstPageButton.performClick();
			// Each refused value leaves page at 3 and the rows unchanged.
			assertEquals(3, cl.page);
			assertEquals("第十一章 山中药王", title(list, 0));
		}
		cl.prevPageButton.performClick();
		assertTrue(AppFixture.idleUntil(() -> title(list, 0).equals("第六章 怪病")));

		// Row 1 of page 2 is chapter 7, hence the cmd ending _007 and lno 2, the page the row came
		// from.
		BookInfoTest.click(list, 1);
		Intent read = shadowOf(cl).getNextStartedActivity();
		assertEquals(EsbookReadNetworkBookActivity.class.getName(), read.getComponent().getClassName());
		assertEquals("c1004_11_007", read.getStringExtra("cmd"));
		assertEquals("2", read.getStringExtra("lno"));
		assertEquals("1004", read.getStringExtra("id"));
		assertEquals("九州灵医", read.getStringExtra("title"));
		assertFalse(read.getBooleanExtra("change", true));

		// A book with a single page turns every paging button off.
		EsbookChapterListActivity one = BookInfoTest.openChapters("长安");
		assertEquals("/1页", one.pageTotalText.getText().toString());
		assertFalse(one.firstPageButton.isEnabled() || one.prevPageButton.isEnabled() || one.nextPageButton.isEnabled());
	}

	@Test
	public void downloadsChaptersAndDeletesThem() throws Exception {
		// The host's part: the bound service's binder goes to whoever binds DownloadChapterService.
		ServiceController<DownloadChapterService> service = Robolectric.buildService(DownloadChapterService.class).create();
		// Robolectric does not start services on bindService; this maps the service's component
		// name to the binder of the created service, so the activity's bind receives it.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), DownloadChapterService.class),
				service.get().onBind(null));
		final ListView list = BookInfoTest.openChapters("星河").listView;
		final EsbookChapterListActivity cl = (EsbookChapterListActivity) list.getContext();

		// A row's icon queues that chapter; the service's refresh broadcast marks it downloaded.
		row(list, 1).findViewById(R.id.dlrootlayout).performClick();
		assertEquals("加入下载队列", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.dlprogressbar).getVisibility());
		// The download is not done when the click returns; idleUntil keeps idling until the
		// refresh broadcast has set the field to 2.
		assertTrue(AppFixture.idleUntil(() -> downloaded(list, 1)));
		assertTrue(chapterFile(list, 1).exists());
		ImageView icon = (ImageView) row(list, 1).findViewById(R.id.dlimageview);
		assertEquals(R.drawable.finish, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// Only the tapped row was queued, so row 0 has no file yet.
		assertFalse(chapterFile(list, 0).exists());

		// "Cache this page" queues the rest of the page.
		cl.menuButton.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive answer to the menu dialog queues the rest of the page; the loop waits until
		// every row on it reads downloaded.
		assertTrue(AppFixture.idleUntil(() -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				if (!downloaded(list, i))
					return false;
			return true;
		}));
		assertTrue(chapterFile(list, 4).exists());

		// A downloaded chapter's icon offers to delete its file.
		row(list, 0).findViewById(R.id.dlrootlayout).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The delete happens on the dialog's click, so a single idle is enough before checking the
		// file.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(chapterFile(list, 0).exists());
		assertEquals("0", BookInfoTest.field(list, 0, "downloaded"));
		icon = (ImageView) row(list, 0).findViewById(R.id.dlimageview);
		assertEquals(R.drawable.download, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// The test built this service, so it also ends its lifecycle.
		service.destroy();
	}
}
