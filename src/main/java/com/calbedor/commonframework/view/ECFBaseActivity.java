package com.calbedor.commonframework.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.calbedor.commonframework.util.ActivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen: log tag, the loading dialog (id 1), toasts, history and view release.
 */
public class ECFBaseActivity extends Activity {
	public String logTag = getClass().getSimpleName();
	/**
	 * The loading dialog, made the first time showDialog(1) is called.
	 */
	public ProgressDialog progressDialog;
	/**
	 * Titles and keywords seen in any screen, oldest first.
	 */
	private static List history = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered so the activity manager can later finish it along with the others.
		ActivityManager.getInstance().addActivity(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 1 is handled. The platform keeps a managed dialog after it is first made, so
		// this normally runs once per activity.
		if (id == 1) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("正在加载，请稍候...");
			progressDialog.setIndeterminate(true);
			return progressDialog;
		}
		return super.onCreateDialog(id);
	}

	public void showMessage(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * history is static, shared by all screens for the life of the process. A repeated title keeps
	 * its first position.
	 */
	protected void addHistory(String title) {
		if (!history.contains(title))
			history.add(title);
	}

	/**
	 * Drops the backgrounds of the view and all views under it, and their drawable callbacks.
	 */
	protected void releaseViews(View view) {
		if (view == null)
			return;
		// Clearing the callback drops the drawable's hold on the view, so it no longer keeps this
		// activity reachable.
		Drawable background = view.getBackground();
		if (background != null) {
			background.setCallback(null);
			view.setBackgroundDrawable(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				releaseViews(group.getChildAt(i));
		}
	}
}
