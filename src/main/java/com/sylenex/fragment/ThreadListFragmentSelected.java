/*
 * Supplies ThreadListFragment with page index 2, plus a factory that builds the instance with no
 * arguments.
 */
package com.sylenex.fragment;

/**
 * The "精华" tab of the circle page (tab index 2).
 */
public class ThreadListFragmentSelected extends ThreadListFragment {

	public static ThreadListFragmentSelected newInstance() {
		return new ThreadListFragmentSelected();
	}

	@Override
	protected int getPageIndex() {
		return 2;
	}
}
