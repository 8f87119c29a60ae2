/*
 * Adds pull-down refresh and an optional paging footer to a ListView. Every touch goes first to a
 * RefreshController, together with whether the list is at its very top, and then to normal
 * ListView handling, so scrolling is unchanged. The list keeps its own scroll listener installed
 * to watch for the end of the list, and it passes each scroll event on to the caller's listener
 * afterwards. The footer row is built once, on the first showFoot call; after that, only its
 * visibility and text change.
 */
package com.sylenex.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListView that refreshes when pulled down from its top. Its first header row (position 0) is
 * the refresh header, so the callers' own headers and items start at position 1. A footer for the
 * paging state (loading, no more, no data) is added only when one of the showFoot methods is first
 * called, so a caller that adds its own footer while getFooterViewsCount() == 0 still can.
 */
public class PullToRefreshListView extends ListView implements PullToRefreshBase<ListView> {
	/**
	 * Holds the refresh state and the header view; it is created in init() before anything else
	 * touches it.
	 */
	private RefreshController<ListView> controller;
	private OnScrollListener onScrollListener;
	private OnLastItemVisibleListener onLastItemVisibleListener;
	/**
	 * Updated on every scroll event and read when scrolling stops, to decide whether to call the
	 * last-item listener.
	 */
	private boolean lastItemVisible;

	private LinearLayout footView;
	private LinearLayout footContent;
	private ProgressBar footProgress;
	private TextView footText;
	private FrameLayout footNoData;
	/**
	 * Layout resource currently inflated into footNoData; it is 0 until one has been inflated, so
	 * the first non-zero id always inflates.
	 */
	private int footNoDataLayout;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		controller = new RefreshController<ListView>(this, new LoadingLayout(context));
		// The header is added from the constructor, ahead of any header the caller adds, which is
		// why the caller's rows start at position 1. Passing false keeps it unselectable.
		addHeaderView(controller.getHeader(), null, false);
		// Calls super directly because this class's setOnScrollListener only stores the caller's
		// listener; the relay is the listener the ListView actually calls.
		super.setOnScrollListener(scrollRelay);
	}

	private final OnScrollListener scrollRelay = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The last-item callback fires only when scrolling comes to rest near the end, not on
			// every onScroll, so it runs once per fling or drag.
			if (scrollState == SCROLL_STATE_IDLE && lastItemVisible && onLastItemVisibleListener != null) {
				onLastItemVisibleListener.onLastItemVisible();
			}
			if (onScrollListener != null) {
				onScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// True when the last visible position is within one of the final position. Example: 20
			// rows, first visible 12, 7 visible gives 12 + 7 = 19 >= 19, which is true although
			// position 19 is not yet on screen. An empty adapter (0 rows) always gives false.
			lastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
			if (onScrollListener != null) {
				onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}
	};

	/** The caller's scroll listener; it is called after the list's own last-item check. */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		onScrollListener = l;
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		onLastItemVisibleListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The controller sees every event, including those the list uses for scrolling. Its result
		// is not used, so a pull never blocks normal list handling.
		controller.onTouchEvent(ev, isAtTop());
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * The list is at the top when position 0 is first on screen and its top edge is not above the
	 * top padding. With no child laid out yet, the list also counts as at the top.
	 */
	private boolean isAtTop() {
		if (getFirstVisiblePosition() != 0) {
			return false;
		}
		View first = getChildAt(0);
		return first == null || first.getTop() >= getPaddingTop();
	}

	@Override
	public ListView getRefreshableView() {
		return this;
	}

	@Override
	public ILoadingLayout getLoadingLayoutProxy() {
		return controller.getHeader();
	}

	@Override
	public void setOnRefreshListener(com.sylenex.widget.pullrefresh.OnRefreshListener<ListView> listener) {
		controller.setOnRefreshListener(listener);
	}

	@Override
	public void setOnRefreshListener(OnRefreshListener2<ListView> listener) {
		controller.setOnRefreshListener(listener);
	}

	@Override
	public void setMode(PullToRefreshMode mode) {
		controller.setMode(mode);
	}

	@Override
	public void setRefreshing() {
		controller.setRefreshing();
	}

	@Override
	public boolean isRefreshing() {
		return controller.isRefreshing();
	}

	@Override
	public void onRefreshComplete() {
		controller.onRefreshComplete();
	}

	/** Loading footer shown while the first page is on its way. */
	public void showFootFirstLoading() {
		showFoot(true, "数据加载中……", 0);
	}

	/** Loading footer: more pages follow. */
	public void showFootLoading() {
		showFoot(true, "正在加载更多……", 0);
	}

	/** End-of-list footer: every page has been loaded. */
	public void showFootMsg() {
		showFoot(false, "没有更多了", 0);
	}

	/** No-data footer as a line of text. */
	public void showNoDataFootTv() {
		showFoot(false, "暂无数据", 0);
	}

	/** No-data footer showing the given layout. */
	public void showNoDataFoot(int layoutId) {
		showFoot(false, null, layoutId);
	}

	/** Hides the footer. */
	public void dismissFoot() {
		// Before any showFoot call there is no footer row, so this does nothing.
		if (footView != null) {
			footContent.setVisibility(View.GONE);
		}
	}

	private void showFoot(boolean loading, String text, int layoutId) {
		// First call only: builds the progress bar, the text and the no-data frame into one
		// centred column and adds it as an unselectable footer.
		if (footView == null) {
			Context context = getContext();
			// The row keeps its place in the list; hiding footContent leaves it with no height.
			footView = new LinearLayout(context);
			footContent = new LinearLayout(context);
			footContent.setOrientation(LinearLayout.VERTICAL);
			footContent.setGravity(Gravity.CENTER);
			// 10dp in pixels, for example 20px at density 2.0.
			int padding = (int) (10 * getResources().getDisplayMetrics().density);
			footContent.setPadding(0, padding, 0, padding);
			footProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			footText = new TextView(context);
			footText.setGravity(Gravity.CENTER);
			footNoData = new FrameLayout(context);
			footContent.addView(footProgress);
			footContent.addView(footText);
			footContent.addView(footNoData);
			footView.addView(footContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			addFooterView(footView, null, false);
		}
		// Shown again in case dismissFoot() hid it. Each call sets all three parts, so nothing
		// from the previous state stays visible.
		footContent.setVisibility(View.VISIBLE);
		footProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		footText.setText(text);
		// A null text (the layout variant) hides the text line instead of leaving an empty gap.
		footText.setVisibility(text == null ? View.GONE : View.VISIBLE);
		if (layoutId != 0) {
			// Inflates only when the id changes, so calling showNoDataFoot twice with the same id
			// reuses the views already in the frame. Other footer states hide the frame but keep
			// its children, so coming back to that id also skips inflation.
			if (footNoDataLayout != layoutId) {
				footNoData.removeAllViews();
				LayoutInflater.from(getContext()).inflate(layoutId, footNoData, true);
				footNoDataLayout = layoutId;
			}
			footNoData.setVisibility(View.VISIBLE);
		} else {
			// Every text or loading state passes layoutId 0, so the no-data frame is hidden for
			// them.
			footNoData.setVisibility(View.GONE);
		}
	}
}
