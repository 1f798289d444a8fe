package com.calbedor.esbook;

import android.app.AlertDialog;
import android.view.View;

import com.calbedor.tools.RandomUtil;

/**
 * Page controls; pages are numbered from 1 to pageCount.
 */
final class ChapterListClickListener implements View.OnClickListener {
    final EsbookChapterListActivity activity;

    ChapterListClickListener(EsbookChapterListActivity activity)  {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)  {
        switch(view.getId())  {
            case R.id.buttonPageJump:
                // Input that is not a number becomes -1 and is rejected by the range check.
                int i = RandomUtil.parseInt(activity.pageInput.getText().toString(), -1);
                if(i > 0 && i <= activity.pageCount)  {
                    activity.currentPage = i;
                    activity.pageChapters = EsbookChapterListActivity.loadPageChapters(activity, activity.currentPage);
                    activity.loadPage(true);
                }
                break;
            case R.id.buttonNextPage:
                // Next and previous stop at the last and first page without wrapping.
                if(activity.currentPage < activity.pageCount)  {
                    activity.currentPage = (1 + activity.currentPage);
                    activity.pageChapters = EsbookChapterListActivity.loadPageChapters(activity, activity.currentPage);
                    activity.loadPage(true);
                }
                break;
            case R.id.cacheChapters:
                new AlertDialog.Builder(activity)
                        .setTitle("缓存提示")
                        .setMessage("是否缓存该页所有章节(每次最多10章)?")
                        .setPositiveButton("确定", new CacheChaptersClickListener(this))
                        .setNegativeButton("取消", null)
                        .create().show();
                break;
            case R.id.buttonPrevPage:
                if(activity.currentPage > 1)  {
                    activity.currentPage = (activity.currentPage - 1);
                    activity.pageChapters = EsbookChapterListActivity.loadPageChapters(activity, activity.currentPage);
                    activity.loadPage(true);
                }
                break;
            default:
                break;
        }

    }
}
