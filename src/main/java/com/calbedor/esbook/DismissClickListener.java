/*
 * Button listener for settings dialogs whose click does nothing but dismiss the dialog that raised
 * it.
 */
package com.calbedor.esbook;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

    final ECFSetting setting;

    DismissClickListener(ECFSetting setting)  {
        this.setting = setting;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)  {
        dialog.dismiss();
    }
}
