/*
 * Updates the splash dots on the UI thread. what 1 and what 2 set dot msg.arg1 to the outer or
 * inner spinner drawable, and what 3 calls resetDots.
 */
package com.calbedor.esbook;

import android.os.Handler;
import android.os.Message;

final class SplashProgressHandler extends Handler {
    final ECFSplash splash;

    SplashProgressHandler(ECFSplash splash)  {
        this.splash = splash;
    }

    @Override
    public final void handleMessage(Message msg)  {
        // Once the splash is no longer alive, late messages leave its views alone.
        if(splash.alive)  {
            switch (msg.what)  {
                case 1:
                    splash.dotViews[msg.arg1].setBackgroundResource(R.drawable.abs__spinner_48_outer_holo);
                    break;
                case 2:
                    splash.dotViews[msg.arg1].setBackgroundResource(R.drawable.abs__spinner_48_inner_holo);
                    break;
                case 3:
                    splash.resetDots();
                    break;
                default:
                    break;
            }
        }
    }
}
