/*
 * Each measure pass hands ListView a huge AT_MOST height in place of the parent's, so the list
 * sizes itself to fit every row and the outer list's header grows to show them all.
 */
package com.sylenex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView as tall as all its rows, for a list inside another list's header (the followed
 * topics above AllTopicNameActivity's list); it does not scroll by itself.
 */
public class NoneRollListView extends ListView {

	public NoneRollListView(Context context) {
		super(context);
	}

	public NoneRollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoneRollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with this bound lets ListView measure each row and stop only at the sum of their
		// heights.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
