/*
 * Base activity for the plain screens. It copies the debug flag into both logger classes and
 * records the package name in AppConfig before the framework's onCreate runs. On every resume it
 * re-runs NetworkTask.initChapterDirectory. addTitle normalises a title before adding it to
 * history.
 */
package com.calbedor.esbook.view;

import android.os.Bundle;

import com.calbedor.commonframework.view.ECFBaseActivity;
import com.calbedor.commonframework.view.OnMenuItemClickListener;
import com.calbedor.esbook.util.DebugLog;
import com.calbedor.esbook.view.ui.EsbookBottomMenu;
import com.calbedor.tools.android.Logger;

import unnamed.AppConfig;
import unnamed.NetworkTask;

public class EsbookBaseActivity extends ECFBaseActivity {
	public EsbookBaseActivity() {

	}

	private OnMenuItemClickListener menuListener=new EsbookBaseMenuListener(this);

	public final void addTitle(String title) {
		// Removes both book-title brackets and turns hyphens into spaces, so "《A-B》" is stored as
		// "A B".
		title = title.replaceAll("《", "").replaceAll("》", "").replaceAll("-", " ");
		this.addHistory(title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		com.calbedor.commonframework.util.Logger.debug=DebugLog.debug;
		Logger.debug=DebugLog.debug;
		AppConfig.packageName=getClass().getPackage().getName();
		// The logger flags and package name are set before super.onCreate, so they are already in
		// place while the framework creates the activity.
		super.onCreate(savedInstanceState);
	}
	
	protected EsbookBottomMenu bottomMenu;

	@Override
	protected void onResume() {
		super.onResume();
		NetworkTask.initChapterDirectory();
	}

}
