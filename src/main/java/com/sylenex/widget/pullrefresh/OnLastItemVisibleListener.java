/*
 * A single callback with no arguments, so the implementer must track itself which page comes next.
 */
package com.sylenex.widget.pullrefresh;

/**
 * Called when the list stops scrolling with its last item in view (the moment to load the next page).
 */
public interface OnLastItemVisibleListener {

	void onLastItemVisible();
}
