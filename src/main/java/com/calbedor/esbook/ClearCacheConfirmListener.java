/*
 * On confirm, closes the prompt, shows the settings progress dialog and clears the temp directory
 * on a ClearCacheThread, which reports through setting.handler.
 */
package com.calbedor.esbook;

import android.content.DialogInterface;

final class ClearCacheConfirmListener implements DialogInterface.OnClickListener {

    final ECFSetting setting;

    ClearCacheConfirmListener(ECFSetting setting)  {
        this.setting = setting;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)  {
        dialog.dismiss();
        setting.showProgressDialog();
        new ClearCacheThread(this).start();
    }
}
