/*
 * Each public method passes straight on to one ListFooter, made with this list when the list is
 * made, so the footer shows whatever state was called last.
 */
package com.sylenex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView with a paging footer (first loading, loading more, no more, no data, hidden). It adds
 * no header of its own.
 */
public class MyFooderListView extends ListView {

	private final ListFooter footer = new ListFooter(this);

	public MyFooderListView(Context context) {
		super(context);
	}

	public MyFooderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyFooderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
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

	public void showFootNoData() {
		// Always passes 0 as the layout id, which PullToZoomListView describes as the plain line
		// of text.
		footer.showNoData(0);
	}

	public void dismissFoot() {
		footer.dismiss();
	}
}
