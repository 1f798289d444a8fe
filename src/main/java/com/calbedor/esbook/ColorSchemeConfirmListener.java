/*
 * Confirms the color-scheme dialog built by ReadMenuItemClickListener. The colors were already
 * saved to preferences when a list row was tapped, so this only reapplies the reading settings,
 * reopens the current book file and reports success.
 */
package com.calbedor.esbook;

import android.content.DialogInterface;

final class ColorSchemeConfirmListener implements DialogInterface.OnClickListener {

    final ReadMenuItemClickListener menuListener;

    ColorSchemeConfirmListener(ReadMenuItemClickListener menuListener) {
        this.menuListener = menuListener;
    }


    /**
     * 确定按钮列表响应事件
     */
    public final void onClick(DialogInterface dialoginterface, int i) {
        menuListener.readActivity.applyReadingSettings();
        menuListener.readActivity.openBook(menuListener.readActivity.bookFileName);
        menuListener.readActivity.showMessage("配色方案设置成功！");
    }

}
