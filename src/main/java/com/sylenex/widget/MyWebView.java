/*
 * Extends WebView only to pass the scroll callback on. A screen registers a ScrollInterface, and
 * each time the platform reports a new scroll offset through onScrollChanged, WebView does its own
 * work first and the four values then go to the listener unchanged.
 */
package com.sylenex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that tells a listener each time its content scrolls (the web theme pages load the next
 * page of replies when the bottom is reached).
 */
public class MyWebView extends WebView {

	/** Told of every scroll: the new and the old scroll position. */
	public interface ScrollInterface {
		void onSChanged(int l, int t, int oldl, int oldt);
	}

	/**
	 * Null until a screen sets one; while null, only WebView handles scrolls.
	 */
	private ScrollInterface scrollInterface;

	public MyWebView(Context context) {
		super(context);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** The listener replaces any earlier one. */
	public void setOnCustomScroolChangeListener(ScrollInterface scrollInterface) {
		this.scrollInterface = scrollInterface;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The superclass runs first so WebView's own scroll handling is done before the listener
		// sees the new position.
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollInterface != null) {
			scrollInterface.onSChanged(l, t, oldl, oldt);
		}
	}
}
