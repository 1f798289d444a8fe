/*
 * Handles taps on the shelf's tab menu. Each known tab id maps to one screen; for any of them,
 * every tab icon is set to its off image before that screen starts. An unknown id changes neither
 * the icons nor the screen.
 */
package com.calbedor.esbook;

import android.content.Intent;
import android.widget.ImageView;

import com.calbedor.commonframework.view.OnMenuItemClickListener;
import com.calbedor.esbook.util.DebugLog;

final class TabSwitchListener implements OnMenuItemClickListener {
    final EsbookShelfActivity activity;

    TabSwitchListener(EsbookShelfActivity activity)  {
        this.activity = activity;
    }

    @Override
    public final void onMenuItemClick(int viewId)  {

        Intent i = null;
        // Each tab id opens the screen of the same name.
        switch(viewId)  {
            case R.id.category:
                i = new Intent(activity, EsbookCategoryListActivity.class);
                // Log tags click0 to click4 follow the icon order used below: search, recommended,
                // ranking, category, bookshelf.
                DebugLog.log(activity.logTag, "click3");
                break;
            case R.id.recommended:
                i = new Intent(activity, EsbookRecommendedActivity.class);
                DebugLog.log(activity.logTag, "click1");
                break;
            case R.id.search:
                i = new Intent(activity, EsbookSearchActivity.class);
                DebugLog.log(activity.logTag, "click0");
                break;
            case R.id.ranklist:
                i = new Intent(activity, EsbookRankListActivity.class);
                DebugLog.log(activity.logTag, "click2");
                break;
            case R.id.bookshelf:
                // The shelf tab also starts a new shelf activity, even though this listener
                // belongs to a shelf activity.
                i = new Intent(activity, EsbookShelfActivity.class);
                DebugLog.log(activity.logTag, "click4");
                break;
        }

        // Icons are read at indexes 0 to 4, so the menu must hold at least five icons, in that
        // order.
        if(i != null)  {
            ((ImageView) activity.shelfMenu.menuIcons.get(0)).setBackgroundResource(R.drawable.tab_search_off);
            ((ImageView) activity.shelfMenu.menuIcons.get(1)).setBackgroundResource(R.drawable.tab_recommand_off);
            ((ImageView) activity.shelfMenu.menuIcons.get(2)).setBackgroundResource(R.drawable.tab_ranking_off);
            ((ImageView) activity.shelfMenu.menuIcons.get(3)).setBackgroundResource(R.drawable.tab_category_off);
            ((ImageView) activity.shelfMenu.menuIcons.get(4)).setBackgroundResource(R.drawable.tab_bookshelf_off);
            // Only off images are applied here; no icon is switched on.
            activity.startActivity(i);
        }

    }
}
