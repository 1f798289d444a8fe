/*
 * Acts on the splash load result on the main thread. what 0 starts two background services, picks
 * the first screen and finishes the splash. what 1 shows a failure dialog whose only button exits.
 * Every message is dropped while splash.canSkip is false.
 */
package com.calbedor.esbook;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.calbedor.esbook.service.DownloadChapterService;
import com.calbedor.esbook.service.TraceBookInfoService;
import com.calbedor.esbook.util.DebugLog;
import com.calbedor.tools.android.SharePreferenceHelper;

import unnamed.NovelSiteConfig;

final class SplashHandler extends Handler {

    final ECFSplash splash;

    SplashHandler(ECFSplash splash)  {
        this.splash = splash;
    }

    @Override
    public final void handleMessage(Message msg)  {
        super.handleMessage(msg);

        // Messages that arrive while canSkip is false are discarded, not kept for later.
        if(!splash.canSkip)  return;

        Intent i = null;
        switch(msg.what)  {
            case 0:// 0 indicates success
                // Both services start before any screen is chosen, so they run whichever screen
                // opens.
                splash.startService(new Intent(splash.getApplicationContext(), TraceBookInfoService.class));
                splash.startService(new Intent(splash.getApplicationContext(), DownloadChapterService.class));
                // Offline mode always opens the shelf.
                if(splash.offlineMode)  {
                    i = new Intent(splash, EsbookShelfActivity.class);
                }
                else if(SharePreferenceHelper.getSharepreferenceInt(splash, NovelSiteConfig.prefFileName, NovelSiteConfig.openShelfKey) == 1)  {
                    i = new Intent(splash, EsbookShelfActivity.class);
                    // An openShelfKey of 1 opens the shelf once. Resetting it to 0 sends later
                    // launches to search unless it is set to 1 again.
                    SharePreferenceHelper.setSharepreferenceInt(splash, NovelSiteConfig.prefFileName, NovelSiteConfig.openShelfKey, 0);
                }
                else  {
                    i = new Intent(splash, EsbookSearchActivity.class);
                    // fromLogin true is set only on this search path.
                    i.putExtra("fromLogin", true);
                }

                splash.startActivity(i);
                // Finishing the splash keeps it off the back stack of the screen just started.
                splash.finish();
                break;
            case 1:
                DebugLog.log(splash.logTag, "ECFSplash fail");
                AlertDialog dialog = new AlertDialog.Builder(splash)
                        .setTitle(R.string.ECFStringWarning)
                        .setMessage(R.string.ECFStringRetryInitialApp)
                        .setPositiveButton(R.string.ECFStringExit, new SplashFailOkClickListener(this))
                        .create();
                dialog.show();
                break;
            default:
                break;
        }
    }
}
