/*
 * Starts the next page of replies when the list stops with its last row in view: the footer
 * switches to loading and requestPosts is called with both flags false.
 */
package com.sylenex.activity;

import android.widget.AbsListView;

/**
 * The theme screen's reply list came to rest at its end: load the next page of floors, unless
 * the last page was already loaded.
 */
public class ThemeScrollListener implements AbsListView.OnScrollListener {

	private final ThemeDetailActivity activity;

	public ThemeScrollListener(ThemeDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Testing only for SCROLL_STATE_IDLE gives one request each time the list comes to rest,
		// not one per scroll frame, and noMoreData stops requests after the last page.
		if (scrollState == SCROLL_STATE_IDLE && !activity.noMoreData && activity.listView != null
				&& view.getLastVisiblePosition() >= view.getCount() - 1) {
			activity.listView.showFootLoading();
			activity.requestPosts(false, false);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
