package com.calbedor.esbook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.calbedor.site.SiteServer;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.NetworkTask;
import unnamed.NovelSiteConfig;

/**
 * Test helper: the stand-in site (one per JVM) behind the proxy setting, the app's own start work
 * (paths, first-run script install, sid) and waiting for background results on the main looper.
 */
public final class AppFixture {

	private static SiteServer site;

	/** Starts the site once, points the proxy at it and runs the start task as the splash does. */
	public static void start() throws Exception {
		// The site and the proxy setting are made once per JVM; later calls reuse them.
		if (site == null) {
			site = SiteServer.start();
			SiteServer.setProxy(site.port());
		}
		// Cleared so each test fetches the sid anew through the start task.
		NovelSiteConfig.sid = null;
		// Called with run() on this thread, so paths, scripts and sid are in place when start()
		// returns.
		new NetworkTask(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()), false).run();
	}

	/** Idles the main looper until the condition holds (at most about 30 s); returns whether it did. */
	public static boolean idleUntil(Callable<Boolean> condition) throws Exception {
		// 600 tries with a 50 ms sleep each is the limit of about 30 s.
		for (int i = 0; i < 600; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return true;
			// The sleep gives background threads time to post their results to the main looper.
			Thread.sleep(50);
		}
		return false;
	}

	/** Starts the activity that the given one asked for, as the host would. */
	public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// A null intent means the activity started nothing.
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName()))
			throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
		return Robolectric.buildActivity(type, intent).setup();
	}
}
