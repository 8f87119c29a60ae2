/*
 * Loads the next page of the current tab when the list comes to rest with its last row in view. It
 * reads the tab's page state, adapter and list directly from the screen's fields.
 */
package com.sylenex.activity;

import android.widget.AbsListView;

/**
 * 活动帖子列表的滚动：停在最后一行且当前标签还有下一页时，加载下一页。
 */
public class ActivityScrollListener implements AbsListView.OnScrollListener {

	private final ActivitiesListActivity activity;

	public ActivityScrollListener(ActivitiesListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Goes on only when scrolling has stopped and the last row is visible; for example, with
		// 20 rows the last visible position must be 19.
		if (scrollState != SCROLL_STATE_IDLE || view.getLastVisiblePosition() < view.getCount() - 1) {
			return;
		}
		// hasMoreMap holds true once the tab's last page has come (see fillTopicList)
		Boolean ended = activity.hasMoreMap.get(activity.tabType);
		// Nothing loads for a tab never loaded (no entry), for a tab whose last page has come, or
		// for an empty list.
		if (ended == null || ended || activity.topicAdapter.getCount() == 0) {
			return;
		}
		activity.listView.showFootLoading();
		activity.loadTopics(false, false);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
