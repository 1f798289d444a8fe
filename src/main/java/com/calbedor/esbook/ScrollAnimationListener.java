/*
 * Receives PageWidget's OnAnimation callbacks and moves the reading screen's shared pageFactory
 * one page back or forward. It then records the new begin position with saveReadPosition, the same
 * pair of steps PageTouchListener takes on a touch down.
 */
package com.calbedor.esbook;

import com.calbedor.esbook.view.ui.PageWidget;
import com.calbedor.tools.android.Logger;

import java.io.IOException;

final class ScrollAnimationListener implements PageWidget.OnAnimation {

    final EsbookReadBookActivity activity;

    ScrollAnimationListener(EsbookReadBookActivity activity) {
        this.activity = activity;
    }


    /**
     * 响应滚动效果的向前翻页。
     */
    @Override
    public final void onScrollPrev() {
        try {
            Logger.log(activity.logTag, "OnScrollPrev");
            activity.pageFactory.prevPage();
        }
        catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
        // The position was saved when the finger went down; a rolled-back turn saves it again.
        EsbookReadBookActivity.saveReadPosition(activity, activity.pageFactory.getBeginPos());
    }

    /**
     * 响应滚动效果的向后翻页。
     */
    @Override
    public final void onScrollNext() {
        try {
            // A failed read is only printed; the begin position is saved either way, as in
            // onScrollPrev.
            activity.pageFactory.nextPage();
        }
        catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
        EsbookReadBookActivity.saveReadPosition(activity, activity.pageFactory.getBeginPos());
    }
}
