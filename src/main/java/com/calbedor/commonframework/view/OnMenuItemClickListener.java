package com.calbedor.commonframework.view;

/**
 * Told the id of the bottom menu item that was tapped.
 */
public interface OnMenuItemClickListener {
	/**
	 * viewId is an item's R.id, such as R.id.search or R.id.bookshelf.
	 */
	void onMenuItemClick(int viewId);
}
