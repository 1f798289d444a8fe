/*
 * Deletes a long-pressed shelf book. It removes the database row by id and md, then drops the
 * entry from the in-memory list and refreshes the adapter.
 */
package com.calbedor.esbook;

import android.content.DialogInterface;

import java.util.Map;

/**
 * 删除书签点击监听器
 */
final class BookmarkDeleteClickListener implements DialogInterface.OnClickListener {

	private final int position;
	final ShelfLongClickListener owner;
	
	BookmarkDeleteClickListener(ShelfLongClickListener owner, int position) {
		this.owner = owner;
		this.position = position;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The position was fixed when the dialog was built, so it is checked again against the
		// list's current size.
		if (owner.activity.bookList != null && position >= 0 && position < owner.activity.bookList.size()) {
			Map<String, String> tmpMap = (Map<String, String>)owner.activity.bookList.get(position);
			if (tmpMap != null && tmpMap.size() >= 0) {
				Object tmpId = tmpMap.get("id");
				Object tmpMd = tmpMap.get("md");
				if (tmpId != null && tmpMd != null) {
					long nRs = owner.activity.bookDb.deleteBookByIdAndMd(tmpId.toString(), tmpMd.toString());
					// Only a positive delete count removes the list entry, which keeps the list in
					// step with the database.
					if (nRs > 0) {
						owner.activity.showMessage("删除书签成功！");
						owner.activity.bookList.remove(position);
					} else {
						owner.activity.showMessage("删除书签失败！");
					}
					// The adapter is refreshed on both the success and the failure path.
					owner.activity.shelfAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
