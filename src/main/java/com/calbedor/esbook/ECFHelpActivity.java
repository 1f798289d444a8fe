/*
 * Shows the bundled help page from the app's assets in a WebView, with a label below it that gives
 * the version name read from the package manager for the app's own package.
 */
package com.calbedor.esbook;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.calbedor.commonframework.view.ECFBaseActivity;

public class ECFHelpActivity extends ECFBaseActivity {
	private  WebView webView;
	private   String versionName;
	private TextView versionText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        webView = (WebView) this.findViewById(R.id.webView);
        versionText = (TextView) this.findViewById(R.id.version_text);
		PackageManager packageManager = getPackageManager();
		// 0代表是获取版本信息
		PackageInfo packInfo = null;
		try {
			// Flag 0 asks only for the basic package record; if the name is not found, the
			// exception is printed and versionName keeps its unset value when the label text is
			// built.
			packInfo = packageManager.getPackageInfo("com.calbedor.esbook", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packInfo!=null) {			
			versionName = packInfo.versionName;
		}
        webView.getSettings().setDefaultTextEncodingName("utf-8");  
         webView.loadUrl("file:///android_asset/help/help.html");
		versionText.setText("当前版本号："+versionName);
    }

}
