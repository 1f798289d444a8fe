/*
 * Skip button on the startup dialog. It closes the dialog when one exists, then runs the splash's
 * checkNetworkAndLoad step.
 */
package com.calbedor.esbook;

import android.content.DialogInterface;

final class SplashSkipClickListener implements DialogInterface.OnClickListener {

    final ECFSplash splash;

    SplashSkipClickListener(ECFSplash splash)  {
        this.splash = splash;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)  {

		/*
		 * 用户点击了跳过，则与onKey的响应一样
		 */
        if(splash.startupDialog != null)  {
            splash.startupDialog.dismiss();
        }
        splash.checkNetworkAndLoad();
    }
}
