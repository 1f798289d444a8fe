/*
 * Confirms the font-size dialog. The seek bar's progress plus 12 is saved as the "fontsize"
 * preference, then the reading settings are reapplied and the current book file is reopened so its
 * pages are laid out at the new size.
 */
package com.calbedor.esbook;

import android.content.DialogInterface;

import com.calbedor.tools.android.SharePreferenceHelper;

import unnamed.NovelSiteConfig;

final class FontSizeConfirmListener implements DialogInterface.OnClickListener {

    final ReadMenuItemClickListener menuListener;

    FontSizeConfirmListener(ReadMenuItemClickListener menuListener) {
        this.menuListener = menuListener;
    }


    /**
     * 确定按钮列表响应事件
     */
    public final void onClick(DialogInterface dialoginterface, int i) {
        // This reverses the minus 12 applied when the dialog opens: a stored 20 shows as progress
        // 8 and is saved back as 20.
        int fontSize = menuListener.readActivity.fontSizeSeekBar.getProgress() + 12;
        SharePreferenceHelper.setSharepreferenceInt(menuListener.readActivity, NovelSiteConfig.prefFileName, "fontsize", fontSize);
        menuListener.readActivity.applyReadingSettings();
        menuListener.readActivity.openBook(menuListener.readActivity.bookFileName);
        menuListener.readActivity.showMessage("字体设置成功！");
    }

}
