/*
 * Finishes the chapter list activity when its attached view is clicked, which closes that screen.
 */
package com.calbedor.esbook;

import android.view.View;

final class ChapterListBackClickListener implements View.OnClickListener {
    final EsbookChapterListActivity activity;

    ChapterListBackClickListener(EsbookChapterListActivity activity)  {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)  {
        activity.finish();
    }
}
