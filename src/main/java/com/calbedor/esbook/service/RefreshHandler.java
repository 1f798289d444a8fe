/*
 * Handles the completion message from a ChapterFetchTask. When the result map has a "cmd", it
 * broadcasts a chapter-list refresh. It then frees the service so the worker thread can start the
 * next chapter.
 */
package com.calbedor.esbook.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.util.Map;

final class RefreshHandler extends Handler {

	RefreshHandler(DownloadChapterService downloadChapterService) {
		service = downloadChapterService;
	}

	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		// Blocks the handler's thread for half a second before every result.
		SystemClock.sleep(500);
		Map result = ((Map) message.obj);
		if (result != null && result.containsKey("cmd")) {
			Intent intent = new Intent("com.calbedor.esbook.refreshchapterlist");
			intent.putExtra("cmd", result.get("cmd").toString());
			service.sendBroadcast(intent);
		}
		// Cleared even when the result is null or has no "cmd", so the queue keeps moving after a
		// failed fetch.
		service.currentTask = null;
	}

	final DownloadChapterService service;
}
