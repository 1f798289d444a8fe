/*
 * Treats Back on the startup dialog like the skip button. The dialog is dismissed if it exists,
 * then the splash moves on to checkNetworkAndLoad.
 */
package com.calbedor.esbook;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class SplashBackKeyListener implements DialogInterface.OnKeyListener {
    final ECFSplash splash;

    SplashBackKeyListener(ECFSplash splash)  {
        this.splash = splash;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)  {
        // Only key down counts, so each Back press acts only once.
        switch(event.getAction())  {
            case KeyEvent.ACTION_DOWN:
                switch (keyCode)  {
                    default:
                        break;
                    case KeyEvent.KEYCODE_BACK:
                        // startupDialog may be null, so it is checked before dismiss.
                        if(splash.startupDialog != null)  {
                            splash.startupDialog.dismiss();
                        }
                        splash.checkNetworkAndLoad();
                        break;
                }
                break;
        }

        // Returning false leaves the key unconsumed, so the dialog's own handling still runs.
        return false;
    }
}
