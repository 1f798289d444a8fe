/*
 * The Binder that DownloadChapterService returns from onBind. Its calls add to the service's
 * pending queue, and it reports whether that queue is non-empty.
 */
package com.calbedor.esbook.service;

import android.os.Binder;

import java.util.List;
import java.util.Map;

public final class ChapterServiceBinder extends Binder implements
		DownloadServiceApi {

	public ChapterServiceBinder(DownloadChapterService downloadChapterService) {
		service = downloadChapterService;
	}

	@Override
	public final void addChapters(List chapters) {
		service.addChapters(chapters);
	}

	@Override
	public final void addChapter(Map chapter) {
		service.addChapter(chapter);
	}

	@Override
	public final boolean hasPendingChapters() {
		boolean hasPending;
		// A chapter already taken by the worker thread is out of the queue. A download in progress
		// therefore does not count as pending.
		if (service.pendingChapters.size() > 0) {
			hasPending = true;
		} else {
			hasPending = false;
		}

		return hasPending;
	}

	final DownloadChapterService service;
}
