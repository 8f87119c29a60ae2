/*
 * Keeps the favourites screen's tab bar in step with its ViewPager. While a page is dragged, the
 * indicator's left margin follows the pager's fractional position; when a page settles, the tab
 * index is recorded and both titles are recoloured. It writes the activity's fields directly, so
 * the indicator, tab views and screen width must be set before the pager scrolls.
 */
package com.sylenex.activity;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.sylenex.R;

/**
 * 我的收藏的选项卡滑动：指示条跟着页面移动，选中的选项卡标题变色
 */
public class TabPageChangeListener implements ViewPager.OnPageChangeListener {

	private final MyCollectActivity activity;

	public TabPageChangeListener(MyCollectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Each tab gets an equal share of the screen, so a 1080-pixel screen with two titles gives
		// 540.
		int tabWidth = activity.screenWidth / MyCollectActivity.tabTitles.length;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) activity.tabIndicator.getLayoutParams();
		// Position plus offset is a fractional tab index, so halfway from tab 0 to tab 1 with
		// 540-pixel tabs gives a margin of 270.
		params.leftMargin = (int) ((position + positionOffset) * tabWidth);
		activity.tabIndicator.setLayoutParams(params);
	}

	@Override
	public void onPageSelected(int position) {
		activity.currentTab = position;
		// Only positions 0 and 1 get the highlight colour; any other position leaves both titles
		// plain.
		activity.themeTab.setTextColor(activity.getResources().getColor(
				position == 0 ? R.color.dark_blue : R.color.black_62));
		activity.couponTab.setTextColor(activity.getResources().getColor(
				position == 1 ? R.color.dark_blue : R.color.black_62));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
