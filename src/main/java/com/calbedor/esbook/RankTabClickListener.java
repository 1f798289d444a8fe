/*
 * Switches the ranking screen between its four tabs. Every tab button is reset to the guocd
 * background, the tapped one gets guocan, and rankIndex picks the matching entry of rankUrls. The
 * list is then reset, its footer removed if present, and ensureSid(true) is called.
 */
package com.calbedor.esbook;

import android.view.View;

final class RankTabClickListener implements View.OnClickListener {
    final EsbookRankListActivity activity;


    RankTabClickListener(EsbookRankListActivity activity) {
        this.activity = activity;
    }

    /**
     * 执行动作，响应OnClick点击事件。
     */
    public final void onClick(View view) {
        int id = view.getId();
        activity.tabTopButton.setBackgroundResource(R.drawable.guocd);
        activity.tabUpestButton.setBackgroundResource(R.drawable.guocd);
        activity.tabBooksButton.setBackgroundResource(R.drawable.guocd);
        activity.tabSellButton.setBackgroundResource(R.drawable.guocd);
        // An id outside the four tabs leaves rankIndex unchanged, so the current ranking reloads
        // with no tab highlighted.
        switch (id) {
            case R.id.esbook_ranklist_tab_top:
                activity.tabTopButton.setBackgroundResource(R.drawable.guocan);
                activity.rankIndex = 0;
                break;
            case R.id.esbook_ranklist_tab_upest:
                activity.tabUpestButton.setBackgroundResource(R.drawable.guocan);
                activity.rankIndex = 1;
                break;
            case R.id.esbook_ranklist_tab_books:
                activity.tabBooksButton.setBackgroundResource(R.drawable.guocan);
                activity.rankIndex = 2;
                break;
            case R.id.esbook_ranklist_tab_sell:
                activity.tabSellButton.setBackgroundResource(R.drawable.guocan);
                activity.rankIndex = 3;
                break;
        }
        EsbookRankListActivity.resetList(activity);
        // For example, tapping the sell tab sets rankIndex to 3, so scriptName becomes
        // rankUrls[3].
        activity.scriptName = activity.rankUrls[activity.rankIndex];
        if (activity.listView.getFooterViewsCount() > 0)
            activity.listView.removeFooterView(activity.footerView);
        activity.ensureSid(true);
    }

}
