/*
 * Runs a worker loop that takes chapter maps from the service's pending queue one at a time. For
 * each one it starts a ChapterFetchTask on its own thread. A non-null currentTask blocks the next
 * chapter until RefreshHandler clears it. The loop polls once per second and ends when the service
 * sets running to false.
 */
package com.calbedor.esbook.service;

import android.os.SystemClock;

import java.util.Map;

import unnamed.ChapterFetchTask;

final class ChapterDownloadThread extends Thread {

	ChapterDownloadThread(DownloadChapterService downloadChapterService) {
		service = downloadChapterService;
	}

	@Override
	public final void run() {
		super.run();
		while (service.running) {
			if ((service.pendingChapters.size() == 0)
					|| (service.currentTask != null)) {
				SystemClock.sleep(1000);
			} else {
				try {
					// The chapter is removed before its fields are read. If any required key is
					// missing, toString throws, the catch swallows it, and that chapter is
					// dropped.
					Map chapter = ((Map) service.pendingChapters.get(0));
					service.pendingChapters.remove(0);
					chapter.put("downloaded", "1");
					service.currentTask = new ChapterFetchTask(service.handler,
							service, chapter.get("id").toString(), chapter.get("md")
									.toString(), chapter.get("lno").toString(),
							chapter.get("kurl").toString(), chapter.get("cmd").toString(),
							chapter.get("key").toString());
					new Thread(service.currentTask).start();
					// The title is submitted after the fetch thread starts, so a missing "title"
					// leaves that fetch running.
					service.submitTitle(chapter.get("title").toString());
					continue;
				} catch (Exception e) {
				}
			}
		}
		return;
	}

	final DownloadChapterService service;
}
