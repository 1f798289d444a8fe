/*
 * Any message from ChapterDownloadManager stops it and clears the service's reference, so the next
 * onStart launches a new one.
 */
package com.calbedor.esbook.service;

import android.os.Handler;
import android.os.Message;

final class TraceHandler extends Handler {

	TraceHandler(DownloadTraceBookChapterService downloadTraceBookChapterService) {
		service = downloadTraceBookChapterService;
	}

	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		service.traceTask.stop();
		service.traceTask = null;
	}

	final DownloadTraceBookChapterService service;
}
