package com.calbedor.esbook;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back closes the progress dialog; returning false lets the dialog handle the key as well.
 */
final class BackKeyDismissListener implements DialogInterface.OnKeyListener  {
    final ECFSetting setting;

    BackKeyDismissListener(ECFSetting setting)  {
        this.setting = setting;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)  {
        switch(keyCode)  {
            case KeyEvent.KEYCODE_BACK:
                setting.progressDialog.dismiss();
                break;
        }

        return false;
    }
}
