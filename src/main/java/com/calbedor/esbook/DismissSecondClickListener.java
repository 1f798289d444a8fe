/*
 * Closes the dialog whose button was clicked. The click touches no other state on the settings
 * screen.
 */
package com.calbedor.esbook;

import android.content.DialogInterface;

final class DismissSecondClickListener implements DialogInterface.OnClickListener {

    final ECFSetting setting;

    DismissSecondClickListener(ECFSetting setting)  {
        this.setting = setting;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)  {
        dialog.dismiss();
    }
}
