package com.calbedor.commonframework.util;

import android.app.Activity;
import android.app.Application;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Application subclass that tracks activities so they can all be closed together.
 */
public class ActivityManager extends Application {

	private static ActivityManager instance;
	private List activities = new LinkedList();

	public static ActivityManager getInstance() {
		// Null until onCreate has run.
		return instance;
	}

	public final boolean addActivity(Activity activity) {
		return activities.add(activity);
	}

	/**
	 * Finishes every activity that was registered, then kills the process. Activities are never
	 * removed from the list.
	 */
	public final void finishAllAndExit() {
		Iterator iterator = activities.iterator();
		do {
			if (!iterator.hasNext())
				break;
			Activity act = (Activity) iterator.next();
			act.finish();
		} while (true);

		System.exit(0);
	}

	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
