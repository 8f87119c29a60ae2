/*
 * Callback interface that the refresh views call, passing themselves, each time a refresh begins.
 */
package com.sylenex.widget.pullrefresh;

import android.view.View;

/**
 * Called when the list or scroll view is pulled down to refresh, or when setRefreshing() is called.
 */
public interface OnRefreshListener<V extends View> {

	void onRefresh(PullToRefreshBase<V> refreshView);
}
