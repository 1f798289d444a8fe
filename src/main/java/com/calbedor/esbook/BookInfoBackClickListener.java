package com.calbedor.esbook;

import android.view.View;

/**
 * Back button that closes the book info screen.
 */
final class BookInfoBackClickListener implements View.OnClickListener {
    final EsbookBookInfoActivity activity;

    BookInfoBackClickListener(EsbookBookInfoActivity activity)  {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)  {
        activity.finish();
    }
}
