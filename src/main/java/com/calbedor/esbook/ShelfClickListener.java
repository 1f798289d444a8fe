/*
 * Routes clicks on the bookshelf screen. Only the search button id is handled, which starts a
 * search with the activity as context; other ids are ignored.
 */
package com.calbedor.esbook;

import android.view.View;

final class ShelfClickListener implements View.OnClickListener {
    final EsbookShelfActivity activity;


    ShelfClickListener(EsbookShelfActivity activity) {
        this.activity = activity;
    }
    /**
     * 执行动作，处理View的点击事件。
     */
    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.shelf_search_button:
                activity.startSearch(activity);
                break;
        }
    }
}
