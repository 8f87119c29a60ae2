/*
 * Measures the grid under an effectively unlimited AT_MOST height, so GridView reports the full
 * height of all rows and never needs to scroll inside the header or row that holds it.
 */
package com.sylenex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that does not scroll by itself: it measures as tall as all its rows, so it can sit
 * inside a list header or row (the pictures and praisers of a theme).
 */
public class NoneRollGridView extends GridView {

	public NoneRollGridView(Context context) {
		super(context);
	}

	public NoneRollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoneRollGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting by two keeps the size clear of the two mode bits that a MeasureSpec stores at
		// the top.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
