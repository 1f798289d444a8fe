/*
 * Animates the splash dots. While the splash is alive, it sends one message per dot, from 0 to
 * dotCount-1, half a second apart, then a reset, all through uiHandler.
 */
package com.calbedor.esbook;

import android.os.Message;
import android.os.SystemClock;

final class SplashProgressThread extends Thread {
    final ECFSplash splash;

    SplashProgressThread(ECFSplash splash)  {
        this.splash = splash;
    }

    @Override
    public final void run()  {

        // alive is checked only between passes, so a pass may finish after it turns false. The
        // handler ignores those messages.
        while(splash.alive)  {
            for(int i = 0; i < splash.dotCount; i++)  {
                Message msg1 = new Message();
                msg1.what = 1;
                msg1.arg1 = i;
                splash.uiHandler.sendMessage(msg1);
                SystemClock.sleep(500);
            }

            Message msg2 = new Message();
            msg2.what = 3;
            splash.uiHandler.sendMessage(msg2);
            SystemClock.sleep(500);
        }

    }
}
