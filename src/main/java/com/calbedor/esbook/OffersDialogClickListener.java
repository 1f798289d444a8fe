/*
 * On a dialog button click, passes the settings activity to a static call in an external library
 * package, and does nothing else.
 */
package com.calbedor.esbook;

import android.content.DialogInterface;

final class OffersDialogClickListener implements DialogInterface.OnClickListener {
    final ECFSetting setting;

    OffersDialogClickListener(ECFSetting setting)  {
        this.setting = setting;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)  {
        net.youmi.android.appoffers.a.b(setting);
    }
}
