/*
 * Gives a ViewPager one RecommendListFragment per tab, built from the page position, with the
 * tab's name as the page title.
 */
package com.sylenex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.sylenex.bean.entity.RecommendTab;
import com.sylenex.fragment.RecommendListFragment;

import java.util.List;

/**
 * 今日推荐的标签页：每个标签一页推荐列表，标题是标签名。
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

	private List<RecommendTab> tabs;

	public TabPagerAdapter(FragmentManager fm, List<RecommendTab> tabs) {
		super(fm);
		this.tabs = tabs;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when no fragment for the position is held yet; the
		// fragment receives the position, not the tab object.
		return RecommendListFragment.newInstance(position);
	}

	@Override
	public int getCount() {
		// The list is held by reference and must not be null.
		return tabs.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return tabs.get(position).getName();
	}
}
