/*
 * Opens a book from the network one chapter at a time, on top of EsbookReadBookActivity.
 * loadBookFromExtras copies the intent extras into the book fields, stores the book record and
 * calls onBookReady. onBookReady runs a ChapterFetchTask for the current cmd and kurl on a new
 * thread, and that task reports to readHandler. navInfo holds the previous and next links; each
 * navigation override copies one pair into cmd and kurl and calls onBookReady again.
 * preloadNextChapter runs a second task that reports to preloadHandler; onPause stops it, and
 * onResume sets the static preload count from the device's CPU and a preference.
 */
package com.calbedor.esbook;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.calbedor.esbook.util.ScriptSession;
import com.calbedor.tools.HttpUtility;
import com.calbedor.tools.android.DeviceInfo;
import com.calbedor.tools.android.SharePreferenceHelper;
import com.calbedor.tools.entity.CPUEntity;

import java.util.HashMap;
import java.util.Map;

import unnamed.ChapterFetchTask;

/**
 * Reads a book chapter by chapter from the network; each chapter load runs as a ChapterFetchTask
 * on its own thread and reports back through readHandler or preloadHandler.
 */
public class EsbookReadNetworkBookActivity extends EsbookReadBookActivity {
	boolean pendingLoad = false;
	boolean autoChange = false;
	ChapterFetchTask chapterTask = null;
	ChapterFetchTask preloadTask = null;
	CPUEntity cpuInfo = null;
	/**
	 * Null until assigned; while it is null, every navigation override does nothing, and
	 * isFirstChapter and isLastChapter return true.
	 */
	Map navInfo = null;
	/**
	 * Static, so one value is shared by all instances of the activity; onResume overwrites it.
	 */
	static int preloadSections = 2;
	/**
	 * Copies preloadSections once, when the instance is created, so later changes made in onResume
	 * do not reach this field.
	 */
	int sectionCount = preloadSections;

	// 保存当前章节的命令
	static void saveChapterCmd(EsbookReadNetworkBookActivity activity, String id, String md, String cmd) {
		// The map carries only the cmd entry for the record found by id and md.
		Map map = new HashMap();
		map.put("cmd", cmd);
		activity.bookDatabase.updateBookInfo(id, md, map);
	}

	// 在后台预加载下一章
	static void preloadNextChapter(EsbookReadNetworkBookActivity activity, Map nav) {
		if (nav != null && !nav.isEmpty()) {
			// Stops the running preload before replacing it, so preloadTask holds at most one task
			// at a time.
			if (activity.preloadTask != null) {
				activity.preloadTask.stop();
			}
			// Takes the next-chapter url and cmd from nav, with the book's current id, md, lno and
			// key; results go to preloadHandler, not readHandler.
			activity.preloadTask = new ChapterFetchTask(activity.preloadHandler, activity,
					activity.bookId, activity.md, activity.lno,
					nav.get("nexturl").toString(), nav.get("nextcmd").toString(),
					activity.bookKey);
			new Thread(activity.preloadTask).start();
		}
	}

	@Override
	protected final void loadBookFromExtras() {
		bookId = getIntent().getStringExtra("id");
		md = getIntent().getStringExtra("md");
		cmd = getIntent().getStringExtra("cmd");
		kurl = getIntent().getStringExtra("kurl");
		lno = getIntent().getStringExtra("lno");
		bookKey = getIntent().getStringExtra("key");

		Map bookInfo = new HashMap();
		bookInfo.put("id", bookId);
		bookInfo.put("md", md);
		bookInfo.put("title", getIntent().getStringExtra("title"));
		bookInfo.put("author", getIntent().getStringExtra("author"));
		bookInfo.put("type", getIntent().getStringExtra("type"));
		bookInfo.put("info", getIntent().getStringExtra("info"));
		bookInfo.put("latest", getIntent().getStringExtra("latest"));
		bookInfo.put("cmd", cmd);
		bookInfo.put("key", bookKey);

		Map savedBook = null;
		boolean change = getIntent().getBooleanExtra("change", false);
		// With the change extra set, the old record is read before it is deleted, so its hastrace
		// flag can be restored after the insert below, whose map has no hastrace entry.
		if (change) {
			savedBook = bookDatabase.findBookById(bookId);
			bookDatabase.deleteBookById(bookId);
		}

		bookDatabase.insertBookInfo(bookInfo);

		if (change && savedBook != null) {
			try {
				// A record with no hastrace entry makes get return null and throws here; the catch
				// only prints the error, and the book still opens.
				if (!savedBook.isEmpty() && savedBook.get("hastrace").equals("1")) {
					Map trace = new HashMap();
					trace.put("hastrace", "1");
					bookDatabase.updateBookInfo(bookId, md, trace);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		onBookReady();
	}

	@Override
	protected final void onBookReady() {
		// Dialog id 1 is shown before the fetch starts; cmd and kurl must already hold the chapter
		// to load.
		showDialog(1);

		// Stops the previous fetch before replacing it, so chapterTask always refers to the newest
		// load.
		if (chapterTask != null) {
			chapterTask.stop();
		}
		chapterTask = new ChapterFetchTask(readHandler, this, bookId,
				md, lno, kurl, cmd,
				bookKey);
		new Thread(chapterTask).start();

	}

	@Override
	protected final boolean isFirstChapter() {
		if (navInfo != null) {
			String url = navInfo.get("prevcmd").toString();
			// A link of 5 characters or fewer counts as absent: a prevcmd of "abc" returns true,
			// while a longer one loads that chapter and returns false.
			if (url.length() > 5) {
				cmd = url;
				kurl = navInfo.get("prevurl").toString();
				onBookReady();
				return false;
			}
		}
		return true;
	}

	@Override
	protected final boolean isLastChapter() {
		if (navInfo != null) {
			String url = navInfo.get("nextcmd").toString();
			if (url.length() > 5) {
				cmd = url;
				kurl = navInfo.get("nexturl").toString();
				onBookReady();
				return false;
			}
		}

		return true;
	}

	@Override
	protected final void nextPage() {
		// Menu item 0, "上一章", calls this one, and item 2, "下一章", calls previousPage, so
		// here it loads the previous chapter.
		if (navInfo != null) {
			String url = navInfo.get("prevcmd").toString();
			if (url.length() > 5) {
				cmd = url;
				kurl = navInfo.get("prevurl").toString();
				onBookReady();
			}
		}
	}

	@Override
	protected final void previousPage() {
		if (navInfo != null) {
			// Uses the same length rule as isLastChapter: only a nextcmd longer than 5 characters
			// is followed.
			String url = navInfo.get("nextcmd").toString();
			if (url.length() > 5) {
				cmd = url;
				kurl = navInfo.get("nexturl").toString();
				onBookReady();
			}
		}
	}

	@Override
	protected final void openChapterList() {
		String key = getIntent().getStringExtra("key");
		if (key != null) {
			Intent intent = new Intent(this, EsbookChapterListActivity.class);
			String url = ScriptSession.buildChapterListUrl(bookId, md, key,
					lno);
			intent.putExtra("resoucesuri", url);
			intent.putExtra("title", getIntent().getStringExtra("title"));
			intent.putExtra("author", getIntent().getStringExtra("author"));
			intent.putExtra("type", getIntent().getStringExtra("type"));
			intent.putExtra("info", getIntent().getStringExtra("info"));
			intent.putExtra("key", key);
			intent.putExtra("latest", getIntent().getStringExtra("latest"));
			intent.putExtra("id", getIntent().getStringExtra("id"));
			intent.putExtra("md", getIntent().getStringExtra("md"));
			intent.putExtra("fromwhere",
					getIntent().getIntExtra("fromwhere", 0));
			intent.putExtra("lno", lno);
			startActivity(intent);
		}
	}

	/**
	 * Receives the results of the chapter loads started by onBookReady.
	 */
	public Handler readHandler = new NetworkReadHandler(this);
	Handler preloadHandler = new NetworkPreloadHandler(this);

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!HttpUtility.isNetwork(this)) {
			// Without a network, menu entry 1 is blanked.
			menuItems[1] = "";
		}

		cpuInfo = DeviceInfo.getCpuInfo();
	}
 
	@Override
	protected void onPause() {
		super.onPause();
		if (preloadTask != null) {
			preloadTask.stop();
		}
		// Cleared after stopping, so the stopped task is not kept for reuse.
		preloadTask = null;
	}


	@Override
	protected void onResume() { 
		super.onResume();
		// Multi-core devices, or those above 1000 in maximum frequency, read the count from the
		// pre_reading_section preference, which defaults to "5"; any other device, or a null
		// cpuInfo, gets 1.
		if (cpuInfo != null && (cpuInfo.getCoreCount() > 1 ||
				cpuInfo.getMaxFrequency() > 1000)) {
			preloadSections = Integer.parseInt(SharePreferenceHelper.getSharepreferenceString(this,
					"com.calbedor.esbook_preferences", "pre_reading_section", "5"));//读取预加载的章节数
		} else {
			preloadSections = 1;
		}
	}

}
