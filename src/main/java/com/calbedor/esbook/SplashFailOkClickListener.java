/*
 * Exit button of the splash failure dialog. It closes the dialog, then has the shared
 * ActivityManager finish its activities and exit.
 */
package com.calbedor.esbook;

import android.content.DialogInterface;

import com.calbedor.commonframework.util.ActivityManager;

final class SplashFailOkClickListener implements DialogInterface.OnClickListener {
    final SplashHandler parent;

    SplashFailOkClickListener(SplashHandler parent)  {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)  {
        dialog.dismiss();
        ActivityManager.getInstance().finishAllAndExit();
    }
}
