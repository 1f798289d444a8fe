/*
 * Drives page turning on the reading screen's page widget. When the finger goes down, it renders
 * the current page, turns the shared pageFactory one page back or forward depending on drag
 * direction, saves the new begin position, renders the turned page and hands both bitmaps to the
 * widget. Every event is then passed on to the widget. After each turn it also sets a title, taken
 * either from a random book title or from the new page's first line.
 */
package com.calbedor.esbook;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.calbedor.tools.RandomUtil;
import com.calbedor.tools.android.Logger;

import java.io.IOException;
import java.util.Calendar;

import unnamed.NovelSiteConfig;

/**
 * 小说内容页拖动效果响应监听。
 */
final class PageTouchListener implements View.OnTouchListener {

    final EsbookReadBookActivity activity;

    PageTouchListener(EsbookReadBookActivity activity) {
        this.activity = activity;
    }

    /**
     * 响应内容拖动效果，包括翻页、标题更新。
     */
    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
        // Stays false when the view is not the page widget, when turning is blocked, or at either
        // end of the text, so the widget receives no event in those cases.
        boolean bool = false;
        if (view == activity.pageWidget) {
            if (!activity.pageWidget.canTurnPage()) {
                Toast.makeText(activity, "你看书也太快了吧-_-!!", Toast.LENGTH_SHORT).show();
            } else {
                // The page direction and both bitmaps are prepared only when the finger goes
                // down; later events just feed the widget.
                if (motionevent.getAction() == MotionEvent.ACTION_DOWN) {
                    activity.pageWidget.abortAnimation();
                    activity.pageWidget.setTouchPoint(motionevent.getX(), motionevent.getY());
                    // Draws the page as it is before the turn onto currentCanvas; the turned page
                    // is drawn onto nextCanvas further down.
                    activity.pageFactory.draw(activity.currentCanvas);
                    if (activity.pageWidget.dragToRight()) {
                        try {
                            Logger.log(activity.logTag, "mPageWidget.DragToRight()");
                            activity.pageFactory.prevPage();
                        } catch (IOException ioexception) {
                            ioexception.printStackTrace();
                        }
                        EsbookReadBookActivity.saveReadPosition(activity, activity.pageFactory.getBeginPos());
                        // Reaching the first page stops here after a 500 ms pause; the toast shows
                        // only if this is also the first chapter.
                        if (activity.pageFactory.isFirstPage()) {
                            SystemClock.sleep(500L);
                            if (activity.isFirstChapter()) {
                                Toast.makeText(activity, "已是最前面一个章节了！", Toast.LENGTH_SHORT).show();
                            }
                            return bool;
                        }
                        activity.pageFactory.draw(activity.nextCanvas);
                    } else {

                        try {
                            activity.pageFactory.nextPage();
                        } catch (IOException ioexception1) {
                            ioexception1.printStackTrace();
                        }
                        EsbookReadBookActivity.saveReadPosition(activity, activity.pageFactory.getBeginPos());
                        // At the last page the event is not forwarded; the toast appears only in
                        // the last chapter.
                        if (activity.pageFactory.isLastPage()) {
                            if (activity.isLastChapter()) {
                                Toast.makeText(activity, "已是最后章节了！", Toast.LENGTH_SHORT).show();
                            }
                            return bool;
                        }
                        activity.pageFactory.draw(activity.nextCanvas);
                    }
                    // The current second picks where the title comes from. At second 45 the result
                    // is 5, so a random book title is used; at second 37 it is 17, so a word from
                    // the first line is used.
                    int sec = Calendar.getInstance().get(Calendar.SECOND) % 20;
                    if (sec < 10) {
                        int n = RandomUtil.randomInt(NovelSiteConfig.bookTitles.length, 0);
                        // Any index outside the array falls back to entry 0.
                        if (n > NovelSiteConfig.bookTitles.length - 1 || n < 0)
                            n = 0;
                        activity.addTitle(NovelSiteConfig.bookTitles[n]);
                    } else {
                        String pageStrs = activity.pageFactory.getFirstLine();
                        if (pageStrs != null) {
                            // Splits on every character that is not a digit, Latin letter or CJK
                            // ideograph. The first piece longer than two characters is kept and
                            // cut to five, so "Hi, Chapter twelve" gives "Chapt". If no piece
                            // qualifies, no title is set.
                            String[] strs = pageStrs.split("[^0-9A-Za-z\\u4e00-\\u9fa5]");
                            for (int i = 0; i < strs.length; i++) {
                                String name = strs[i];
                                int len = name.length();
                                if (len > 2)
                                {
                                    name = name.substring(0, (len > 5 ? 5 : len));
                                    Logger.log(activity.logTag, "pagenext:" + name);
                                    activity.addTitle(name);
                                    break;
                                }
                            }

                        }
                    }
                    activity.pageWidget.setBitmaps(EsbookReadBookActivity.currentPageBitmap, EsbookReadBookActivity.nextPageBitmap);

                }
                // Every event on a widget that can turn pages arrives here, including the moves
                // and ups that follow the down handled above.
                activity.pageWidget.handleTouchEvent(motionevent);
                bool = true;
            }
        }
        return bool;
    }
}
