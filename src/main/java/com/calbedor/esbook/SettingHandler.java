/*
 * Finishes a background settings task on the main thread. The progress dialog is dismissed for
 * every message, and a message with what 1 also shows a toast saying the cache was cleared.
 */
package com.calbedor.esbook;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class SettingHandler extends Handler {

    final ECFSetting setting;

    SettingHandler(ECFSetting setting) {
        this.setting = setting;
    }


    /**
     * 在这里处理其他线程返回的Message。
     */
    @Override
    public final void handleMessage(Message message) {
        setting.progressDialog.dismiss();
        if (message.what == 1)
            Toast.makeText(setting, R.string.clear_cache_success, 2).show();
    }

}
