/*
 * Settings screen built from the setting_preference XML: it looks up preferences by key, registers
 * itself as change or click listener on some of them, and reacts by enabling dependent entries,
 * starting or stopping TraceBookInfoService, or showing confirm, progress and message dialogs.
 * Dialog buttons and the handler use small listener and handler classes that take this activity in
 * their constructors. The progress dialog is a shared field created on first use and reused.
 */
package com.calbedor.esbook;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.calbedor.commonframework.util.ActivityManager;
import com.calbedor.esbook.service.TraceBookInfoService;
import com.calbedor.tools.android.SharePreferenceHelper;

public class ECFSetting extends PreferenceActivity implements Preference.OnPreferenceChangeListener,Preference.OnPreferenceClickListener{
    static String picSuffix =".pic";
    
	private Preference clearCachePref;
	private Preference clearDatPref;
	private ListPreference preReadingSectionPref;
	private CheckBoxPreference traceSetPref;
	private ListPreference trackingFrequencyPref;
	private CheckBoxPreference downloadChapterSetPref;
	private CheckBoxPreference downloadChapterOnlyWifiPref;
	private ListPreference downloadChapterSectionPref;
	private Preference checkingPointsPref;
	private Preference dropAdPref;
	/**
	 * Needs at least two labels: btnNames[0] becomes the positive button, handled by an
	 * OffersDialogClickListener, and btnNames[1] the negative one, which only dismisses the
	 * dialog; fewer than two names throws ArrayIndexOutOfBoundsException.
	 */
	private void showMessageDialog(String title,String msg,String... btnNames){
		// 显示带两个按钮的提示对话框
    	new AlertDialog.Builder(this)
		.setTitle(title)
		.setMessage(msg)
		.setPositiveButton(btnNames[0], new OffersDialogClickListener(this))
		.setNegativeButton(btnNames[1], null)
		.create()
		.show();
	}

    
    ProgressDialog progressDialog = null;
    Handler handler = new SettingHandler(this);
    
    /**
     * The spinner dialog is built once and kept; later calls only re-show it if it was hidden. The
     * key listener is attached after the first show.
     */
    protected final void showProgressDialog() {
		// 防止忙等待的干扰框
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("数据处理中...");
			progressDialog.setIndeterminate(false);
			progressDialog.show();
			progressDialog.setOnKeyListener(new BackKeyDismissListener(this));
		} else if (progressDialog != null&&!progressDialog.isShowing()) {
			progressDialog.show(); }
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		// Every preference that gets a listener below is dereferenced straight after
		// findPreference, so its key must exist in setting_preference or onCreate throws.
		addPreferencesFromResource(R.xml.setting_preference);
		
		clearCachePref = findPreference("clearCache");
		clearCachePref.setOnPreferenceClickListener(this);
        clearDatPref = findPreference("clearDat");
        clearDatPref.setOnPreferenceClickListener(this);
		
		preReadingSectionPref = (ListPreference) findPreference("pre_reading_section");
		
		traceSetPref = (CheckBoxPreference) findPreference("trace_set");
		traceSetPref.setOnPreferenceChangeListener(this);
		
		trackingFrequencyPref = (ListPreference) findPreference("tracking_frequency");
		trackingFrequencyPref.setOnPreferenceChangeListener(this);
				
		downloadChapterSetPref = (CheckBoxPreference) findPreference("downloadchapter_set");
		downloadChapterSetPref.setOnPreferenceChangeListener(this);
		
		// These two have no listener of their own; onPreferenceChange enables or disables them
		// whenever downloadchapter_set changes.
		downloadChapterOnlyWifiPref = (CheckBoxPreference) findPreference("downloadchapter_onlywifi");
		
		downloadChapterSectionPref = (ListPreference) findPreference("downloadchapter_section");
		
		checkingPointsPref = findPreference("checking_points");
		checkingPointsPref.setOnPreferenceClickListener(this);
		dropAdPref = findPreference("drop_ad");
		dropAdPref.setOnPreferenceClickListener(this);
	}
    
    @Override
	protected void onResume() {
		super.onResume();
		
	}
    @Override
	protected void onPause() {
		super.onPause();
		
	}
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String name = preference.getKey();
		boolean bReturn = false;
		if (name.equalsIgnoreCase("trace_set")) {
			if(newValue.toString().equals("true")){
				startService(new Intent(this.getApplicationContext(), TraceBookInfoService.class));
				// The frequency entry is enabled exactly while tracing is on.
				trackingFrequencyPref.setEnabled(true);
			}else{
				new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("书籍追踪已关闭，已有的追踪任务将会被终止掉！")
				.setPositiveButton("知道了",null).create().show();
				// Turning tracing off starts the service with the "stopservice" extra set, which
				// stops it and its running check.
				Intent intent=new Intent(this.getApplicationContext(), TraceBookInfoService.class);
				intent.putExtra("stopservice", true);
				startService(intent);
				trackingFrequencyPref.setEnabled(false);
			}
			bReturn = true;
		}else if (name.equalsIgnoreCase("downloadchapter_set")) {
			if(newValue.toString().equals("true")){
				downloadChapterOnlyWifiPref.setEnabled(true);
				downloadChapterSectionPref.setEnabled(true);
			}else{
				downloadChapterOnlyWifiPref.setEnabled(false);
				downloadChapterSectionPref.setEnabled(false);
			}
			bReturn = true;
		}else if (name.equalsIgnoreCase("tracking_frequency")) {
			bReturn = true;
		}
		return bReturn;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		if (key.equals("clearCache")) {			
			if(preference.isEnabled()){
				new AlertDialog.Builder(ECFSetting.this).setTitle(R.string.clear_cache_title)
				.setMessage(R.string.clear_cache_msg)
				.setPositiveButton(R.string.allow, new ClearCacheConfirmListener(this))
				.setNegativeButton(R.string.disallow, new DismissClickListener(this))
				.create()
				.show();
			}
		}else if (key.equals("clearDat")){
			if(preference.isEnabled()){
				new AlertDialog.Builder(ECFSetting.this).setTitle(R.string.clear_cache_title)
				.setMessage(R.string.clear_cache_msg)
				.setPositiveButton(R.string.allow, new ClearDatConfirmListener(this))
				.setNegativeButton(R.string.disallow, new DismissSecondClickListener(this))
				.create()
				.show();
			}
		}else if(key.equalsIgnoreCase("checking_points")){
			showMessageDialog("查询积分","当前账户积分余额为"+net.youmi.android.appoffers.a.a(this)
					+"\n"+getResources().getString(R.string.points_dec),
					"赚取积分","取消");
		}else if (key.equalsIgnoreCase("drop_ad")) {
			int currPoints = net.youmi.android.appoffers.a.a(ECFSetting.this);
			// Nothing happens once noad is true in the default preferences file. Example: if the
			// library call returns 120, the shortfall dialog shows 120; with 200, the second call
			// is made with 150, and only if it returns true is the success dialog shown and noad
			// stored as true.
			if(!SharePreferenceHelper.getSharepreferenceBoolean(this, "com.calbedor.esbook_preferences", "noad", false)){
				if(currPoints>=150){
					if(net.youmi.android.appoffers.a.a(this,150)){
						showMessageDialog("积分消费成功","你将享受无广告的特权！","赚取积分","取消");
						SharePreferenceHelper.setSharepreferenceBoolean(this, "com.calbedor.esbook_preferences", "noad", true);
					}
				}
				else{
					showMessageDialog("账户积分不足","当前账户积分余额为:"+currPoints+"\n\n"+getResources().getString(R.string.points_less),"赚取积分","取消");
				}
			}
		}
		return true;
	}
}
