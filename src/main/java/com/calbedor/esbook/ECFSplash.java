/*
 * Splash screen that sets debug flags, window style and ad SDK options, lays out six dots and
 * starts a background thread, then on first resume either shows a service-unavailable dialog or
 * checks the network before starting a NetworkTask. The helper thread, handler and listener
 * classes take this activity in their constructors and share its fields. alive turns false in
 * onDestroy, and canSkip turns false when Back is pressed.
 */
package com.calbedor.esbook;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.adview.AdViewTargeting;
import com.calbedor.commonframework.util.ApplicationInit;
import com.calbedor.commonframework.util.FrameworkConfig;
import com.calbedor.esbook.util.DebugLog;
import com.calbedor.esbook.view.EsbookBaseActivity;
import com.calbedor.tools.HttpUtility;
import com.calbedor.tools.android.ToolsConfig;

import unnamed.ActivityStyler;
import unnamed.AppConfig;
import unnamed.BookDatabase;
import unnamed.NetworkTask;
import unnamed.ThemeHelper;
import unnamed.ThemeStyle;

/*  应用程序启动画面，检测网络后开始加载 */
public class ECFSplash extends EsbookBaseActivity {
	boolean alive = true;
	boolean canSkip = true;
	
	int dotCount = 6;
	ImageView[] dotViews;
	private final int stateOne = 1;
	private final int stateTwo = 2;
	private final int stateThree = 3;
	private Handler splashHandler =  new SplashHandler(this);
	/**
	 * Loops over dotCount entries of dotViews, so it must not run before onCreate has filled that
	 * array.
	 */
	public final void resetDots(){
		for(int i = 0;i<dotCount;i++){
			dotViews[i].setBackgroundResource(R.drawable.logonactivity_dot1);
		}
	}
	public Handler uiHandler = new SplashProgressHandler(this);
	
	private Thread splashThread = new SplashProgressThread(this);
	@Override
	protected void onCreate(Bundle icicle) {
		FrameworkConfig.debug = DebugLog.debugMode;
		ToolsConfig.debug = DebugLog.debugMode;
		AppConfig.packageName = getClass().getPackage().getName();
		super.onCreate(icicle);
		ActivityStyler.applyWindowStyle(this);
		ActivityStyler.applyScreenStyle(this);
		ThemeHelper.applyStyle(this, ThemeStyle.NotificationBar);
		//初始化广告
		if(DebugLog.debugMode){
			AdViewTargeting.setUpdateMode(AdViewTargeting.UpdateMode.EVERYTIME);
			AdViewTargeting.setRunMode(AdViewTargeting.RunMode.TEST);
		}
		net.youmi.android.a.a(this, "YOUR_APP_ID", "YOUR_APP_SECRET", 40, DebugLog.debugMode);
		net.youmi.android.a.a();
		setContentView(R.layout.screen_splash);
		
		dotViews = new  ImageView[dotCount];
		dotViews[0] = (ImageView) findViewById(R.id.splash_dot1);
		dotViews[1] = (ImageView) findViewById(R.id.splash_dot2);
		dotViews[2] = (ImageView) findViewById(R.id.splash_dot3);
		dotViews[3] = (ImageView) findViewById(R.id.splash_dot4);
		dotViews[4] = (ImageView) findViewById(R.id.splash_dot5);
		dotViews[5] = (ImageView) findViewById(R.id.splash_dot6);
		// The thread is a field created with the activity, so it can be started only once; a
		// second start would throw IllegalThreadStateException.
		splashThread.start();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		alive = false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back clears canSkip, and the key still goes to the default handling.
			canSkip = false;
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 整理本地数据后启动加载线程 */
	void startLoading(boolean bOffline) {
		// The database is opened only for rebuildChapterLinks and closed in finally. Any exception
		// from the rebuild is discarded, so loading still goes ahead.
		BookDatabase bookDatabase = new BookDatabase(ECFSplash.this);
		try {
	        	bookDatabase.rebuildChapterLinks();
		}catch(Exception e) {}
		finally {
			bookDatabase.close();
		}
		// loadTask keeps a second call to startLoading from starting another NetworkTask.
		if (this.loadTask == null) {			
			loadTask = new NetworkTask(ECFSplash.this, splashHandler, bOffline);
			loadTask.start();
		}
	}

	private boolean startupShown = false;
	AlertDialog startupDialog = null;
	NetworkTask loadTask = null;
	@Override
	protected void onResume() {
		super.onResume();

		// Only run the load process the first time we are shown, so that we
		// don't do it again when returning to the activity for any reason.
		if (startupShown) {
			return;
		}
		startupShown = true;

		// If the service is unavailable, show a message.
		if (ApplicationInit.isUnavailable()) {
			startupDialog = new AlertDialog.Builder(ECFSplash.this)
			.setTitle(R.string.startupServerUnavailableTitle)
			.setMessage(R.string.startupServerUnavailableMessage)
			.setNeutralButton(
					getResources().getString(R.string.allow),
				new SplashSkipClickListener(this)).create();
			startupDialog.setOnKeyListener(new SplashBackKeyListener(this));
			startupDialog.show();
		} else {
			ECFSplash.this.checkNetworkAndLoad();
		}
    }
	 
	 boolean offlineMode = false;
    /** 网络不可用时，出现警告提示框,重试则重新连接网络  */
    final void checkNetworkAndLoad() {
        if (!HttpUtility.isNetwork(this)) {
        	// offlineMode is set here, but startLoading is called only from the else branch, with
        	// whatever value the flag holds at that time.
        	offlineMode = true;
        	new AlertDialog.Builder(ECFSplash.this).setTitle(R.string.startupNoInternetTitle)
            .setMessage(R.string.startupNoInternetMessage)
            .setPositiveButton(R.string.allow,new SplashRetryClickListener(this))
            .create().show();
        } else {        	
        	startLoading(offlineMode);
        }
    }
	
	
}
