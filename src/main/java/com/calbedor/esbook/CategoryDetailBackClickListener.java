/*
 * Finishes the category detail list activity when the view this listener is attached to is
 * clicked, which closes that screen.
 */
package com.calbedor.esbook;

import android.view.View;

final class CategoryDetailBackClickListener implements View.OnClickListener {
    final EsbookCategoryDetailListActivity activity;

    CategoryDetailBackClickListener(EsbookCategoryDetailListActivity activity)  {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)  {
        activity.finish();
    }
}
