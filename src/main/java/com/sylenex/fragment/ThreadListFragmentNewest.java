/*
 * Supplies ThreadListFragment with page index 1, plus a factory that builds it with no arguments.
 */
package com.sylenex.fragment;

/**
 * The "最新" tab of the circle page (tab index 1).
 */
public class ThreadListFragmentNewest extends ThreadListFragment {

	public static ThreadListFragmentNewest newInstance() {
		return new ThreadListFragmentNewest();
	}

	@Override
	protected int getPageIndex() {
		return 1;
	}
}
