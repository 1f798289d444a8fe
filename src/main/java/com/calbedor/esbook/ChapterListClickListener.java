/*
 * Drives paging and caching on the chapter list screen. A page move sets activity.page, rebuilds
 * scriptName through formatChapterPage, then calls ensureSid(true). The menu button instead asks
 * before caching the page's chapters.
 */
package com.calbedor.esbook;

import android.app.AlertDialog;
import android.view.View;

import com.calbedor.tools.RandomUtil;

final class ChapterListClickListener implements View.OnClickListener {
    final EsbookChapterListActivity activity;

    ChapterListClickListener(EsbookChapterListActivity activity)  {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)  {
        switch(view.getId())  {
            case R.id.chapterlist_firstpage_button:
                // Text that cannot be parsed becomes -1. The range check rejects that and anything
                // outside 1..pageCount: with pageCount 5, inputs 0 and 6 are ignored and 3 is
                // accepted.
                int i = RandomUtil.parseInt(activity.pageInput.getText().toString(), -1);
                if(i > 0 && i <= activity.pageCount)  {
                    activity.page = i;
                    activity.scriptName = EsbookChapterListActivity.formatChapterPage(activity, activity.page);
                    activity.ensureSid(true);
                }
                break;
            case R.id.chapterlist_nextpage_button:
                // On the last page nothing changes.
                if(activity.page < activity.pageCount)  {
                    activity.page = (1 + activity.page);
                    activity.scriptName = EsbookChapterListActivity.formatChapterPage(activity, activity.page);
                    activity.ensureSid(true);
                }
                break;
            case R.id.menu_button:
                // The confirm button hands off to CacheChaptersClickListener, and cancel only
                // closes the dialog.
                new AlertDialog.Builder(activity)
                        .setTitle("缓存提示")
                        .setMessage("是否缓存该页所有章节(每次最多10章)?")
                        .setPositiveButton("确定", new CacheChaptersClickListener(this))
                        .setNegativeButton("取消", null)
                        .create().show();
                break;
            case R.id.chapterlist_prevpage_button:
                // Pages are 1-based, so page 1 has no previous page.
                if(activity.page > 1)  {
                    activity.page = (activity.page - 1);
                    activity.scriptName = EsbookChapterListActivity.formatChapterPage(activity, activity.page);
                    activity.ensureSid(true);
                }
                break;
            default:
                break;
        }

    }
}
