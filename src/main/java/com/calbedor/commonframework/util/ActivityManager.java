package com.calbedor.commonframework.util;

import android.app.Activity;
import android.app.Application;

import java.lang.ref.WeakReference;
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
		return activities.add(new WeakReference(activity));
	}

	/**
	 * Finishes every registered activity that is still held, then kills the process. The list holds
	 * them weakly, so a finished activity can be collected.
	 */
	public final void finishAllAndExit() {
		Iterator iterator = activities.iterator();
		do {
			if (!iterator.hasNext())
				break;
			Activity act = (Activity) ((WeakReference) iterator.next()).get();
			if (act != null)
				act.finish();
		} while (true);

		System.exit(0);
	}

	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
