/*
 * Tracks whether a refresh is running and turns the owner view's touch stream into a pull gesture.
 * The owner calls onTouchEvent for every event, with a flag saying whether it is at the top. A
 * drag down past the threshold, released at the top, marks the controller refreshing, shows the
 * header's refreshing state and calls the registered listener synchronously. setRefreshing()
 * reaches the same state from code but calls the listener through a main-thread post.
 * onRefreshComplete() is the only way back to idle.
 */
package com.sylenex.widget.pullrefresh;

import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Refresh state, listeners and the pull gesture, shared by PullToRefreshListView and
 * PullToRefreshScrollView.
 */
class RefreshController<T extends View> {
	private final PullToRefreshBase<T> owner;
	private final LoadingLayout header;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * 60dp converted to pixels with the header's display metrics, for example 180px at density
	 * 3.0.
	 */
	private final float pullDistance;

	private PullToRefreshMode mode = PullToRefreshMode.PULL_FROM_START;
	private OnRefreshListener<T> onRefreshListener;
	private PullToRefreshBase.OnRefreshListener2<T> onRefreshListener2;
	private boolean refreshing;
	/**
	 * True while a drag that began at the top, or reached it, is being followed; startY is its
	 * baseline.
	 */
	private boolean pulling;
	private float startY;

	RefreshController(PullToRefreshBase<T> owner, LoadingLayout header) {
		this.owner = owner;
		this.header = header;
		pullDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				header.getResources().getDisplayMetrics());
	}

	LoadingLayout getHeader() {
		return header;
	}

	void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
		onRefreshListener2 = null;
	}

	void setOnRefreshListener(PullToRefreshBase.OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
		onRefreshListener = null;
	}

	void setMode(PullToRefreshMode mode) {
		this.mode = mode;
	}

	boolean isRefreshing() {
		return refreshing;
	}

	void setRefreshing() {
		// Already refreshing: returns without showing the header again or calling the listener a
		// second time.
		if (refreshing) {
			return;
		}
		refreshing = true;
		pulling = false;
		header.showRefreshing();
		// As in a pull, the listener runs after the header is shown, on the main thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				callRefreshListener();
			}
		});
	}

	void onRefreshComplete() {
		refreshing = false;
		header.reset();
	}

	/**
	 * Follows a touch on the view. A drag down of 60dp or more that starts while the view is at
	 * its top refreshes on release.
	 */
	void onTouchEvent(MotionEvent ev, boolean atTop) {
		// No gesture is tracked while disabled or refreshing, so a pull during a refresh cannot
		// start another one.
		if (mode == PullToRefreshMode.DISABLED || refreshing) {
			pulling = false;
			return;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A touch that starts below the top is not a pull yet; it may become one in
			// ACTION_MOVE.
			pulling = atTop;
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Scrolling away from the top during a drag cancels the pull and clears any pull state
			// on the header.
			if (!atTop) {
				pulling = false;
				header.reset();
				break;
			}
			// First move at the top after a touch that started lower: the baseline restarts here,
			// so distance is counted from where the top was reached.
			if (!pulling) {
				pulling = true;
				startY = ev.getY();
				break;
			}
			// Example with pullDistance 180px and startY 100: y 220 gives dy 120 and
			// showPull(false); y 290 gives 190 and showPull(true); moving back to 100 or above
			// resets.
			float dy = ev.getY() - startY;
			if (dy > 0) {
				header.showPull(dy >= pullDistance);
			} else {
				header.reset();
			}
			break;
		case MotionEvent.ACTION_UP:
			// Only the distance at release counts, so dragging past the threshold and back before
			// letting go does not refresh.
			if (pulling && ev.getY() - startY >= pullDistance) {
				pulling = false;
				refreshing = true;
				header.showRefreshing();
				callRefreshListener();
				break;
			}
			pulling = false;
			header.reset();
			break;
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			header.reset();
			break;
		default:
			break;
		}
	}

	/**
	 * Each setter clears the other field, so at most one listener is called. With none set,
	 * nothing is called and the controller stays refreshing until onRefreshComplete().
	 */
	private void callRefreshListener() {
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(owner);
		} else if (onRefreshListener2 != null) {
			onRefreshListener2.onPullDownToRefresh(owner);
		}
	}
}
