/*
 * Retry button: closes the dialog and starts loading again with the splash's current offlineMode.
 */
package com.calbedor.esbook;

import android.content.DialogInterface;

final class SplashRetryClickListener implements DialogInterface.OnClickListener {
    final ECFSplash splash;

    SplashRetryClickListener(ECFSplash splash)  {
        this.splash = splash;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)  {
        dialog.dismiss();
        splash.startLoading(splash.offlineMode);
    }
}
