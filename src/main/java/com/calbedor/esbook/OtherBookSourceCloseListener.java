/*
 * Closes the other-book-source screen when its cancel view is tapped, by finishing the activity it
 * was built with.
 */
package com.calbedor.esbook;

import android.view.View;

final class OtherBookSourceCloseListener implements View.OnClickListener {

    final EsbookOtherBookSourceActivity activity;

    OtherBookSourceCloseListener(EsbookOtherBookSourceActivity activity) {
        this.activity = activity;
    }

    /**
     * 用户点击“取消按钮”，关闭当前页面
     */
    public final void onClick(View view) {
        activity.finish();
    }
}
