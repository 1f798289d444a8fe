package com.calbedor.commonframework.view;

import android.content.Intent;
import android.os.Handler;

import com.calbedor.commonframework.thread.ResourcesGetRunnable;

import unnamed.XmlLoader;

/**
 * Screen whose list comes from the site script. On resume, when prepare() and initRequest() allow
 * it, runs the list function for the intent extras "resoucesuri", "resoucesxmlfilename" and
 * "resoucesxmlfilenameforceexpire"; the handler gets 0 ok, 1 failure, -1 no network.
 */
public class ECFViewActivity extends ECFBaseActivity {
	protected Handler handler;
	protected XmlLoader listService;
	private ResourcesGetRunnable resourcesTask;

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, so coming back to the screen reloads unless initRequest
		// returns false.
		if (prepare() && initRequest())
			startLoading();
	}

	@Override
	protected void onDestroy() {
		// A stopped task posts nothing more to the handler.
		if (resourcesTask != null)
			resourcesTask.stop();
		super.onDestroy();
	}

	protected boolean prepare() {
		return true;
	}

	/**
	 * Returns false to keep the current list instead of loading.
	 */
	protected boolean initRequest() {
		return true;
	}

	protected void startLoading() {
		Intent intent = getIntent();
		// A missing extra gives null, and force-expire defaults to false. handler and listService
		// are passed as they stand, so a subclass sets them before onResume.
		resourcesTask = new ResourcesGetRunnable(this,
				intent.getStringExtra("resoucesuri"),
				intent.getStringExtra("resoucesxmlfilename"),
				intent.getBooleanExtra("resoucesxmlfilenameforceexpire", false),
				"pcall_get_list", handler, listService);
		new Thread(resourcesTask).start();
	}
}
