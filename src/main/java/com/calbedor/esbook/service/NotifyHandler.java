/*
 * Runs in TraceBookInfoService and shows an update notice when UpdateChecker posts message 0.
 * Tapping the notice opens ECFSplash and dismisses it. Other message codes are ignored.
 */
package com.calbedor.esbook.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.calbedor.esbook.ECFSplash;
import com.calbedor.esbook.R;

final class NotifyHandler extends Handler {

	NotifyHandler(TraceBookInfoService traceBookInfoService) {
		service = traceBookInfoService;
	}

	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		if (message.what == 0) {
			Notification notification = new Notification(R.drawable.ic_notify, "E搜书有书籍更新了！",
					System.currentTimeMillis());
			Intent intent = new Intent(service, ECFSplash.class);
			// The same notificationId is reused, so a new update replaces the old notice.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Request code 0 with the same intent makes Android reuse one PendingIntent for every
			// notice.
			PendingIntent contentIntent = PendingIntent.getActivity(service, 0, intent, 0);
			notification.setLatestEventInfo(service, "E搜书有书籍更新了！", "E搜书提示", contentIntent);
			// FLAG_AUTO_CANCEL removes the notice once it is tapped.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			// The old notice is cancelled first, so the new one is posted fresh.
			service.notificationManager.cancel(service.notificationId);
			service.notificationManager.notify(service.notificationId, notification);
		}
	}

	final TraceBookInfoService service;
}
