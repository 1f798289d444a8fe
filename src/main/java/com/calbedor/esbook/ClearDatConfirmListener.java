/*
 * On confirm, closes the prompt, shows the progress dialog and starts ClearDatThread so the cache
 * directory is emptied off the UI thread.
 */
package com.calbedor.esbook;

import android.content.DialogInterface;

final class ClearDatConfirmListener implements DialogInterface.OnClickListener {
    final ECFSetting setting;

    ClearDatConfirmListener(ECFSetting setting)  {
        this.setting = setting;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)  {
        dialog.dismiss();
        setting.showProgressDialog();
        new ClearDatThread(this).start();
    }
}
