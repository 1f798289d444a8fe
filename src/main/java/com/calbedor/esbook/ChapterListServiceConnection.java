/*
 * Points the chapter list activity's chapterDownloader at the bound download service's binder and
 * sets it to null on disconnect. Callers must therefore null-check it before use.
 */
package com.calbedor.esbook;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.calbedor.esbook.service.DownloadServiceApi;

final class ChapterListServiceConnection implements ServiceConnection {

    final EsbookChapterListActivity activity;

    ChapterListServiceConnection(EsbookChapterListActivity activity)  {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)  {
        activity.chapterDownloader = ((DownloadServiceApi)binder);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)  {
        activity.chapterDownloader = null;
    }
}
