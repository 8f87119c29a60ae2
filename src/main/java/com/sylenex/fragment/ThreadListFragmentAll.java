/*
 * Supplies ThreadListFragment with page index 0, plus a factory that builds it with no arguments.
 */
package com.sylenex.fragment;

/**
 * The "全部" tab of the circle page (tab index 0).
 */
public class ThreadListFragmentAll extends ThreadListFragment {

	public static ThreadListFragmentAll newInstance() {
		return new ThreadListFragmentAll();
	}

	@Override
	protected int getPageIndex() {
		return 0;
	}
}
