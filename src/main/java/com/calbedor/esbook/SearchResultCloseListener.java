/*
 * Closes the search result screen when its cancel view is tapped, by finishing the activity it was
 * built with.
 */
package com.calbedor.esbook;

import android.view.View;

final class SearchResultCloseListener implements View.OnClickListener {

    final EsbookSearchResultActivity activity;

    SearchResultCloseListener(EsbookSearchResultActivity activity) {
        this.activity = activity;
    }

    /**
     * 用户点击“取消按钮”，关闭当前页面
     */
    public final void onClick(View view) {
        activity.finish();
    }

}
