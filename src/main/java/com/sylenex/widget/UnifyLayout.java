/*
 * A vertical LinearLayout that scrolls its own content: onMeasure makes it one header height
 * taller than its given height, and scrollY runs from 0 (header shown) to topHeight (header gone).
 * onInterceptTouchEvent takes a vertical drag from the children once it passes the touch slop.
 * onTouchEvent then moves scrollY with the finger within that range, and a release settles through
 * the Scroller, whose steps computeScroll applies. The screen keeps touchMode and the list up to
 * date so that a downward drag opens the header only when the list is at its top.
 */
package com.sylenex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * A profile page: a vertical layout whose first child is the header and whose last child (the
 * list, or the pager of lists) fills the screen once the header has scrolled away. Dragging up
 * slides the header away; dragging down while the list shows its first row (touch mode) brings it
 * back; a released drag settles on open or closed.
 */
public class UnifyLayout extends LinearLayout {

	/**
	 * The first child, taken after inflation; while it is missing, onMeasure keeps LinearLayout's
	 * result.
	 */
	private View topView;
	/**
	 * Measured header height, which is both the largest scrollY and the close target.
	 */
	private int topHeight;
	/** True while the list is at its top, so a downward drag opens the header (set by the screen). */
	private boolean touchMode = true;
	private AbsListView canScrollView;
	private final Scroller scroller;
	private final int touchSlop;
	/**
	 * Y of the last handled event; onTouchEvent measures each step from it.
	 */
	private float lastY;
	/**
	 * Y where the gesture began; the slop test measures from it.
	 */
	private float downY;

	public UnifyLayout(Context context) {
		this(context, null);
	}

	public UnifyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		topView = getChildAt(0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int count = getChildCount();
		if (topView == null || count < 2) {
			return;
		}
		topHeight = topView.getMeasuredHeight();
		// Example: a 1920px height, a 600px header and one 120px middle child give the last child
		// 1800px and the layout 2520px; with the header scrolled away, the middle child and the
		// list fill the 1920px.
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int others = 0;
		for (int i = 1; i < count - 1; i++) {
			others += getChildAt(i).getMeasuredHeight();
		}
		View content = getChildAt(count - 1);
		int contentHeight = Math.max(0, height - others);
		// Only the height is forced; the width keeps what the last child measured in the first
		// pass.
		content.measure(MeasureSpec.makeMeasureSpec(content.getMeasuredWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
		setMeasuredDimension(getMeasuredWidth(), topHeight + others + contentHeight);
	}

	/** Whether a downward drag may open the header: the list is at its top. */
	public void setTouchMode(boolean touchMode) {
		this.touchMode = touchMode;
	}

	/** The list whose first row decides whether a downward drag opens the header. */
	public void setCanSrollView(AbsListView view) {
		canScrollView = view;
	}

	/** Slides the header away (smooth: animated). */
	public void closeTopView(boolean smooth) {
		scrollToY(topHeight, smooth);
	}

	/** Brings the header back. */
	public void openTopView(boolean smooth) {
		scrollToY(0, smooth);
	}

	private void scrollToY(int y, boolean smooth) {
		// Stops any running settle so it does not fight the new target.
		scroller.forceFinished(true);
		if (smooth) {
			// A 300ms animation from the current offset; computeScroll applies each step as the
			// view redraws.
			scroller.startScroll(0, getScrollY(), 0, y - getScrollY(), 300);
			invalidate();
		} else {
			scrollTo(0, y);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			// postInvalidate asks for the next frame until the Scroller reports it is done.
			scrollTo(0, scroller.getCurrY());
			postInvalidate();
		}
	}

	private boolean listAtTop() {
		// With no list set, touchMode alone decides.
		return touchMode && (canScrollView == null || AttachUtil.isAdapterViewAttach(canScrollView));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Measured from the down point, so a slow drag counts once its total passes the slop.
			float dy = ev.getY() - downY;
			if (Math.abs(dy) > touchSlop) {
				// Moving lastY here lets onTouchEvent start from this point without a jump if the
				// event is intercepted.
				lastY = ev.getY();
				// An upward drag is taken while any part of the header shows; once the header is
				// gone, the children scroll.
				if (dy < 0 && getScrollY() < topHeight) {
					return true; // close the header first
				}
				// A downward drag is taken only while the header is at least partly hidden and the
				// list is at its top; otherwise the list scrolls itself.
				if (dy > 0 && getScrollY() > 0 && listAtTop()) {
					return true; // open the header
				}
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the down; returning true keeps the rest of the
			// gesture coming here.
			lastY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// A finger moving up by 40px raises scrollY by 40; the clamp keeps it between 0 and
			// topHeight.
			int y = getScrollY() - (int) (ev.getY() - lastY);
			scrollTo(0, Math.max(0, Math.min(topHeight, y)));
			lastY = ev.getY();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Settles toward the nearer end: with a 600px header, 301 closes and 300 opens.
			if (getScrollY() > topHeight / 2) {
				closeTopView(true);
			} else {
				openTopView(true);
			}
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}

	/** Whether a list shows its first row from the top (nothing above it to scroll back to). */
	public static class AttachUtil {

		public static boolean isAdapterViewAttach(AbsListView view) {
			if (view == null || view.getChildCount() == 0) {
				return true;
			}
			// Position 0 must be shown with its first row at or below the top padding; a null or
			// empty list counts as at its top.
			return view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= view.getPaddingTop();
		}
	}
}
