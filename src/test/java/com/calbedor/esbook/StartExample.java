/*
 * Runs a full start the way the launcher would and prints the result instead of asserting it. The
 * splash is polled until it starts another activity, which is then built from that intent. Its
 * list, R.id.list or else R.id.bookshelf, is polled until it has rows, and each row's title is
 * printed, or the row itself when it is not a Map.
 */
package com.calbedor.esbook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.calbedor.site.SiteServer;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as the launcher does: the stand-in site runs, the proxy setting points at it, and
 * ECFSplash is launched; prints the screen it hands over to and that screen's rows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		SiteServer site = SiteServer.start();
		SiteServer.setProxy(site.port());
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<ECFSplash> splash = Robolectric.buildActivity(ECFSplash.class, launch).setup();
		Intent next = null;
		// Up to 600 rounds of 50 ms, about 30 seconds; sleeping lets background threads work while
		// idle() runs what they post to the main looper.
		for (int i = 0; i < 600 && next == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(splash.get()).getNextStartedActivity();
		}
		splash.pause().stop().destroy();
		if (next == null) {
			System.out.println("The splash did not hand over.");
			return;
		}
		Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(type, next).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.list);
		if (list == null)
			list = (ListView) screen.findViewById(R.id.bookshelf);
		// Up to 200 rounds of 50 ms, about 10 seconds, for the list to fill.
		for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("Screen: " + type.getSimpleName());
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			if (row != null)
				System.out.println("  " + (row instanceof Map ? ((Map) row).get("title") : row));
		}
		site.stop();
	}
}
