/*
 * Every constructor adds a zero-height FrameLayout holding an ImageView as the first header, and
 * touch then scales that row. setHeaderViewHeight must be called with a positive height before
 * pulling does anything; onTouchEvent grows the row by half the finger's travel and snaps it back
 * on release. The list registers itself as its own scroll listener, so onScroll can report top and
 * bottom before passing each event to the caller's listener.
 */
package com.sylenex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * A ListView whose first header row is a picture that grows while the list is pulled down at its
 * top and goes back to its height when let go. The callers' own headers and items therefore start
 * at position 1. It has the paging footer of the other lists (first loading, loading more, no
 * more, no data) and tells a FirstItemScrollListener when the top or the bottom is reached.
 */
public class PullToZoomListView extends ListView implements AbsListView.OnScrollListener {

	/** Told when the list is scrolled to its very top or to its last row. */
	public interface FirstItemScrollListener {
		void onReachBottom();

		void onReachTop();
	}

	/** At most this many times the header's height while pulled. */
	private static final float MAX_ZOOM = 2f;

	/**
	 * Paging footer; the showFoot methods and dismissFoot only pass on to it.
	 */
	private final ListFooter footer = new ListFooter(this);
	private FrameLayout headerContainer;
	private ImageView headerImage;
	/**
	 * Resting height of the picture row; it stays 0 until setHeaderViewHeight, which keeps the
	 * zoom in onTouchEvent off.
	 */
	private int headerHeight;
	/**
	 * Y of the previous touch event; -1 means none is recorded, so the next MOVE only records its
	 * position and moves nothing.
	 */
	private float lastY = -1;
	private FirstItemScrollListener firstItemScrollListener;
	/**
	 * The caller's listener, kept apart because the list's own listener slot holds this list.
	 */
	private OnScrollListener onScrollListener;

	public PullToZoomListView(Context context) {
		super(context);
		init(context);
	}

	public PullToZoomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToZoomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		headerContainer = new FrameLayout(context);
		headerImage = new ImageView(context);
		headerContainer.addView(headerImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Height 0 so the row takes no room until setHeaderViewHeight gives it one.
		headerContainer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// Added before any caller header, so it is always position 0; null data and false make it
		// unselectable.
		addHeaderView(headerContainer, null, false);
		// Goes to the superclass directly, because the override below only stores the caller's
		// listener and would leave the list without its own scroll events.
		super.setOnScrollListener(this);
	}

	/** The height of the picture row when the list is not pulled. */
	public void setHeaderViewHeight(int height) {
		headerHeight = height;
		setHeaderRowHeight(height);
	}

	/** The picture of the first header row. */
	public ImageView getHeaderView() {
		return headerImage;
	}

	public void setFirstItemScrollListener(FirstItemScrollListener listener) {
		firstItemScrollListener = listener;
	}

	/** The caller's scroll listener; it is called after the list's own top/bottom check. */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		onScrollListener = l;
	}

	public void showFootFirstLoading() {
		footer.showFirstLoading();
	}

	public void showFootLoading() {
		footer.showLoading();
	}

	public void showFootMsg() {
		footer.showMsg();
	}

	/** No-data footer: the layout layoutId, or a line of text when it is 0. */
	public void showFootNoData(int layoutId) {
		footer.showNoData(layoutId);
	}

	public void dismissFoot() {
		footer.dismiss();
	}

	private void setHeaderRowHeight(int height) {
		ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
		params.height = height;
		headerContainer.setLayoutParams(params);
	}

	private boolean isHeaderFullyShown() {
		// Position 0 is always the picture row, so this holds when that row is on screen with its
		// top not cut off.
		return getFirstVisiblePosition() == 0 && headerContainer.getTop() >= 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY < 0) {
				lastY = ev.getY();
			}
			// The move since the last event; positive means the finger went down.
			float dy = ev.getY() - lastY;
			lastY = ev.getY();
			int current = headerContainer.getLayoutParams().height;
			// Zooms only when a resting height is set, the picture row is fully shown, and the
			// finger pulls down or the row is already enlarged, so pushing up first shrinks the
			// row back before the list scrolls.
			if (headerHeight > 0 && isHeaderFullyShown() && (dy > 0 || current > headerHeight)) {
				// Half the finger's travel, clamped between the resting height and MAX_ZOOM times
				// it: with headerHeight 400 and current 400, a 100px pull gives 450, and no pull
				// goes past 800.
				int height = (int) Math.max(headerHeight, Math.min(headerHeight * MAX_ZOOM, current + dy / 2));
				if (height != current) {
					setHeaderRowHeight(height);
					// Consuming the move keeps ListView from scrolling while the picture changes
					// size.
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			// Any enlargement is dropped in one step on release or cancel, with no animation back.
			if (headerContainer.getLayoutParams().height > headerHeight) {
				setHeaderRowHeight(headerHeight);
			}
			break;
		default:
			break;
		}
		// Events not consumed above, including DOWN and UP, still reach ListView for normal
		// scrolling and clicks.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (onScrollListener != null) {
			onScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Top wins over bottom: when every row fits and the first row's top is visible, only
		// onReachTop is called. Both fire on every scroll callback while their condition holds,
		// not just once.
		if (firstItemScrollListener != null && totalItemCount > 0) {
			View first = getChildAt(0);
			if (firstVisibleItem == 0 && first != null && first.getTop() >= 0) {
				firstItemScrollListener.onReachTop();
			} else if (firstVisibleItem + visibleItemCount >= totalItemCount) {
				firstItemScrollListener.onReachBottom();
			}
		}
		if (onScrollListener != null) {
			onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
