package com.calbedor.esbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

/**
 * Marks the chapter named by the broadcast's "cmd" as downloaded (2) and refreshes the list.
 */
final class ChapterRefreshReceiver extends BroadcastReceiver {

	final EsbookChapterListActivity activity;

	ChapterRefreshReceiver(EsbookChapterListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// The broadcast can come before the list is shown; the adapter exists only once items do.
		if (activity.chapterAdapter == null)
			return;
		String cmd = intent.getStringExtra("cmd");
		// Every item with that cmd is marked, not only the first, and the items are changed in
		// place.
		for (int i = 0; i < activity.items.size(); i++) {
			Map item = (Map) activity.items.get(i);
			if (cmd.equals(item.get("cmd"))) {
				item.put("downloaded", 2);
			}
		}
		// Redraws the list so the new state shows.
		activity.chapterAdapter.notifyDataSetChanged();
	}
}
