package com.calbedor.esbook;

import android.content.Intent;
import android.widget.ImageView;

import com.calbedor.commonframework.view.OnTabClickListener;
import com.calbedor.esbook.util.DebugLog;

/**
 * Bottom tab bar handler that opens the screen for the tapped tab.
 */
final class TabSwitchListener implements OnTabClickListener {
    final EsbookShelfActivity activity;

    TabSwitchListener(EsbookShelfActivity activity)  {
        this.activity = activity;
    }

    @Override
    public final void onTabClick(int viewId)  {

        Intent i = null;
        // The tab ids do not match the screens they open; the switch is the mapping that counts.
        switch(viewId)  {
            case R.id.type_classfy:
                i = new Intent(activity, EsbookCategoryListActivity.class);
                DebugLog.log(activity.tag, "click3");
                break;
            case R.id.type_humor:
                i = new Intent(activity, EsbookRecommendedActivity.class);
                DebugLog.log(activity.tag, "click1");
                break;
            case R.id.type_romance:
                i = new Intent(activity, EsbookSearchActivity.class);
                DebugLog.log(activity.tag, "click0");
                break;
            case R.id.type_fantasy:
                i = new Intent(activity, EsbookRankListActivity.class);
                DebugLog.log(activity.tag, "click2");
                break;
            case R.id.type_bookshelf:
                i = new Intent(activity, EsbookShelfActivity.class);
                DebugLog.log(activity.tag, "click4");
                break;
        }

        // Unknown ids leave the icons untouched; otherwise all five icons are reset to their off
        // state before starting the screen.
        if(i != null)  {
            ((ImageView) activity.bottomMenu3.tabIcons.get(0)).setBackgroundResource(R.drawable.tab_search_off);
            ((ImageView) activity.bottomMenu3.tabIcons.get(1)).setBackgroundResource(R.drawable.tab_recommand_off);
            ((ImageView) activity.bottomMenu3.tabIcons.get(2)).setBackgroundResource(R.drawable.tab_ranking_off);
            ((ImageView) activity.bottomMenu3.tabIcons.get(3)).setBackgroundResource(R.drawable.tab_category_off);
            ((ImageView) activity.bottomMenu3.tabIcons.get(4)).setBackgroundResource(R.drawable.tab_bookshelf_off);
            activity.startActivity(i);
        }

    }
}
