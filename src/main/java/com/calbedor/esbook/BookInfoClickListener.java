/*
 * Routes clicks on the book-info screen to one of four actions: rerunning the activity's load,
 * opening the book, listing its chapters, or listing more books. Each case builds at most one
 * Intent from activity.bookInfo and database lookups, and the single check at the end starts it. A
 * case that returns early, or that leaves the Intent null, starts nothing.
 */
package com.calbedor.esbook;

import android.content.Intent;
import android.view.View;

import java.util.Map;

final class BookInfoClickListener implements View.OnClickListener {

    final EsbookBookInfoActivity activity;

    BookInfoClickListener(EsbookBookInfoActivity activity)  {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)  {

        // Stays null unless a case builds a target, and the final check relies on that.
        Intent i = null;
        switch(view.getId())  {
            case R.id.loading_content:
                // Tapping the loading area calls ensureSid(true) on the activity and builds no
                // Intent.
                activity.ensureSid(true);
                break;
            case R.id.info_addshelf:
                // 已缓存则进入阅读界面，否则进入章节列表界面
                if (activity.bookInfo != null && activity.bookInfo.containsKey("id")) {
                    // Both id and md are dereferenced here, so bookInfo must hold md whenever it
                    // holds id.
                    String tmpBookId = activity.bookInfo.get("id").toString();
                    String tmpSiteId = activity.bookInfo.get("md").toString();
                    boolean canTakeNext = true;
                    // An empty map means the book is not on the shelf, so the chapter-list path
                    // below is taken.
                    Map<String, String> tmpBookIdAdMd = activity.bookDatabase.findBookByIdAndMd(tmpBookId, tmpSiteId);
                    if (tmpBookIdAdMd.isEmpty()) {
                        canTakeNext = false;
                    } else {
                        String cmd = tmpBookIdAdMd.get("cmd").toString();
                        // The shelf row's cmd keys the cached chapter record, and that record's
                        // kurl is handed to the reader.
                        Map<String, String> tmpChapterCache = activity.bookDatabase.findChapterByCmd(cmd);
                        if (tmpChapterCache.isEmpty()) {//未缓存章节
                            canTakeNext = false;
                        } else {
                            // The book is on the shelf and has a cached chapter, so the reader
                            // opens directly with the shelf row's cmd and key.
                            i = new Intent(activity, EsbookReadNetworkBookActivity.class);
                            i.putExtra("id", tmpBookId);
                            i.putExtra("md", tmpSiteId);
                            i.putExtra("cmd", tmpBookIdAdMd.get("cmd").toString());
                            i.putExtra("key", tmpBookIdAdMd.get("key").toString());
                            i.putExtra("kurl", tmpChapterCache.get("kurl").toString());
                            i.putExtra("fromwhere", activity.fromWhere);
                        }
                    }

                    if (!canTakeNext) {
                        // Repeats the id check and also requires title. If either is missing, it
                        // returns without starting anything.
                        if (activity.bookInfo == null || !activity.bookInfo.containsKey("id") || !activity.bookInfo.containsKey("title")) {
                            return;
                        }
                        // Same extras as the download case, so both paths open the chapter list
                        // the same way.
                        i = new Intent(activity, EsbookChapterListActivity.class);
                        i.putExtra("resoucesuri", activity.bookInfo.get("chapturl").toString());
                        i.putExtra("title", activity.bookInfo.get("title").toString());
                        i.putExtra("author", activity.bookInfo.get("author").toString());
                        i.putExtra("type", activity.bookInfo.get("type").toString());
                        i.putExtra("info", activity.bookInfo.get("info").toString());
                        i.putExtra("key", activity.bookInfo.get("key").toString());
                        i.putExtra("latest", activity.bookInfo.get("latest").toString());
                        i.putExtra("id", activity.bookInfo.get("id").toString());
                        i.putExtra("md", activity.bookInfo.get("md").toString());
                        i.putExtra("fromwhere", activity.fromWhere);
                    }
                }
                break;
            case R.id.info_bookdownload:
                // The download button always opens the chapter list, cached or not, but only when
                // bookInfo holds both id and title.
                if(activity.bookInfo == null || !activity.bookInfo.containsKey("id") || !activity.bookInfo.containsKey("title"))  {
                    return;
                }
                i = new Intent(activity, EsbookChapterListActivity.class);
                i.putExtra("resoucesuri", activity.bookInfo.get("chapturl").toString());
                i.putExtra("title", activity.bookInfo.get("title").toString());
                i.putExtra("author", activity.bookInfo.get("author").toString());
                i.putExtra("type", activity.bookInfo.get("type").toString());
                i.putExtra("info", activity.bookInfo.get("info").toString());
                i.putExtra("key", activity.bookInfo.get("key").toString());
                i.putExtra("latest", activity.bookInfo.get("latest").toString());
                i.putExtra("id", activity.bookInfo.get("id").toString());
                i.putExtra("md", activity.bookInfo.get("md").toString());
                i.putExtra("fromwhere", activity.fromWhere);
                break;
            case R.id.infothet_morebook:
                // The morebook value is passed as resoucesuri to the recommended-books screen.
                i = new Intent(activity, EsbookRecommendedBookActivity.class);
                i.putExtra("resoucesuri", activity.bookInfo.get("morebook").toString());
                i.putExtra("fromwhere", activity.fromWhere);
                break;
			default:
				break;
		}

		// One startActivity call serves every case that built a target.
		if (null != i) {
			activity.startActivity(i);
		}
	}

}
