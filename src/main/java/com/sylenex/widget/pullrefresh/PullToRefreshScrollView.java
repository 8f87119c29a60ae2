/*
 * Adds pull-down refresh to a ScrollView by placing the refresh header above its content. After
 * inflation, the single child from the layout is moved into a new vertical LinearLayout below the
 * header, and that holder becomes the ScrollView's only child. Touches go to the RefreshController
 * first, and the view counts as at the top only when its scroll offset is exactly 0.
 */
package com.sylenex.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A ScrollView that refreshes when pulled down from its top. The content given in the layout is
 * put below the refresh header row, both inside one vertical LinearLayout.
 */
public class PullToRefreshScrollView extends ScrollView implements PullToRefreshBase<ScrollView> {
	private RefreshController<ScrollView> controller;

	public PullToRefreshScrollView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Only the controller is made here. The header joins the view tree in onFinishInflate, so
		// a view built in code without inflation never shows it.
		controller = new RefreshController<ScrollView>(this, new LoadingLayout(context));
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LinearLayout holder = new LinearLayout(getContext());
		holder.setOrientation(LinearLayout.VERTICAL);
		holder.addView(controller.getHeader(), new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// With no child in the layout, the holder contains just the header.
		if (getChildCount() > 0) {
			View content = getChildAt(0);
			ViewGroup.LayoutParams params = content.getLayoutParams();
			// Removed before it is added again, because a view can have only one parent and a
			// ScrollView only one child.
			removeView(content);
			// MarginLayoutParams go through the margin-aware constructor so the content keeps its
			// margins after the move; other params keep only width and height.
			LinearLayout.LayoutParams contentParams = params instanceof MarginLayoutParams
					? new LinearLayout.LayoutParams((MarginLayoutParams) params)
					: new LinearLayout.LayoutParams(params);
			holder.addView(content, contentParams);
		}
		addView(holder, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Offset 0 is the top, so any scroll, even of one pixel, stops a pull from starting.
		controller.onTouchEvent(ev, getScrollY() == 0);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public ScrollView getRefreshableView() {
		return this;
	}

	@Override
	public ILoadingLayout getLoadingLayoutProxy() {
		return controller.getHeader();
	}

	@Override
	public void setOnRefreshListener(com.sylenex.widget.pullrefresh.OnRefreshListener<ScrollView> listener) {
		controller.setOnRefreshListener(listener);
	}

	@Override
	public void setOnRefreshListener(OnRefreshListener2<ScrollView> listener) {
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
}
