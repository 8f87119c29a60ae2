/*
 * Sets out the calls that the list and scroll refresh views both offer. Each implementation passes
 * every call on to its own RefreshController, so the two views behave alike. A caller registers
 * one listener, starts a refresh or waits for one, and ends it with onRefreshComplete(). The
 * object returned by getLoadingLayoutProxy() is the same header that the controller redraws during
 * a pull.
 */
package com.sylenex.widget.pullrefresh;

import android.view.View;

/**
 * What PullToRefreshListView and PullToRefreshScrollView share. Each of them is the real
 * ListView / ScrollView, so getRefreshableView() returns the view itself.
 */
public interface PullToRefreshBase<T extends View> {

	/** The same listener as the top-level {@link com.sylenex.widget.pullrefresh.OnRefreshListener}. */
	interface OnRefreshListener<V extends View> extends com.sylenex.widget.pullrefresh.OnRefreshListener<V> {
	}

	/** A refresh listener told pull-down (and pull-up) separately. Only pull-down is ever made. */
	interface OnRefreshListener2<V extends View> {

		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	T getRefreshableView();

	ILoadingLayout getLoadingLayoutProxy();

	/** One listener at a time: setting one kind clears the other. */
	void setOnRefreshListener(com.sylenex.widget.pullrefresh.OnRefreshListener<T> listener);

	void setOnRefreshListener(OnRefreshListener2<T> listener);

	void setMode(PullToRefreshMode mode);

	/** Shows the refreshing header and then calls the refresh listener. */
	void setRefreshing();

	/** True from setRefreshing() or a pull until onRefreshComplete(). */
	boolean isRefreshing();

	/**
	 * Until this is called, further pulls and setRefreshing() calls are ignored.
	 */
	void onRefreshComplete();
}
