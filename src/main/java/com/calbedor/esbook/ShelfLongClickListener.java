/*
 * Asks for confirmation before deleting a book from the shelf on a long press. The dialog shows
 * the book's "title" and hands the position to BookmarkDeleteClickListener, while cancel only
 * closes the dialog.
 */
package com.calbedor.esbook;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

final class ShelfLongClickListener implements AdapterView.OnItemLongClickListener {

    final EsbookShelfActivity activity;

    ShelfLongClickListener(EsbookShelfActivity activity) {
        this.activity = activity;
    }


    /**
     * 处理书架上的小说长按事件，删除该书签
     */
    public final boolean onItemLongClick(AdapterView adapterview, View view, int index, long id) {
        // Positions outside bookList, such as any position on an empty shelf, show the no-book tip
        // instead.
        if (index >= 0 && index < activity.bookList.size()) {
            (new AlertDialog.Builder(activity)).setTitle("是否删除书签").setMessage(
                    ((Map) activity.bookList.get(index)).get("title") + "\n  将被删除！").
                    setPositiveButton("确定", new BookmarkDeleteClickListener(this, index)).setNegativeButton("取消", null).show();
        } else {
            EsbookShelfActivity.showNoBookTip(activity);
        }
        // Returns true, so the event is consumed and no item click follows.
        return true;
    }

}
