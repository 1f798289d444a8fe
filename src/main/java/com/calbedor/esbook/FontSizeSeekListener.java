/*
 * Updates the font-size dialog's preview text and number while the user drags the seek bar;
 * nothing happens when tracking starts or stops.
 */
package com.calbedor.esbook;

import android.widget.SeekBar;

final class FontSizeSeekListener implements SeekBar.OnSeekBarChangeListener {

    final EsbookReadBookActivity activity;

    FontSizeSeekListener(EsbookReadBookActivity activity) {
        this.activity = activity;
    }


    /**
     * 监听拖动事件，滑动时动态修改示例文字的字体大小，并将字体大小直接展示为阿拉伯数字。
     */
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        if (activity.fontPreviewText != null) {
            // Only drags by the user update the views, so the setProgress call made when the
            // dialog opens leaves the preview size as it was. Progress 6 gives a size of 18.
            if (fromUser && activity.fontSizeValueText != null) {
                activity.fontPreviewText.setTextSize(12 + progress);
                activity.fontSizeValueText.setText(String.valueOf(12 + progress));
            }
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

}
