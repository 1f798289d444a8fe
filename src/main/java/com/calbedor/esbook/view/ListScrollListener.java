package com.calbedor.esbook.view;

import android.widget.AbsListView;

final class ListScrollListener implements AbsListView.OnScrollListener {
	final EsbookLuaListActivity activity;

	ListScrollListener(EsbookLuaListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The end is reached when the last visible row is the last item; an empty list also counts
		// as the end.
		if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
			this.activity.atListEnd = true;
		} else {
			this.activity.atListEnd = false;
		}
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		// load the next page once scrolling stops on the last row
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& this.activity.atListEnd
				&& view.getLastVisiblePosition() == view.getCount() - 1
				&& !this.activity.loading
				&& !this.activity.exhausted) {
			this.activity.loading = true;
			// The page increments before the load; ensureSid loads it without the loading dialog.
			this.activity.page++;
			this.activity.ensureSid(false);
		}
	}
}
