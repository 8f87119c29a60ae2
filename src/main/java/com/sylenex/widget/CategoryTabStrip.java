/*
 * A horizontal scroll view holding one LinearLayout row of TextView tabs, built from the attached
 * ViewPager's adapter. A tab click moves the pager, and the pager's page-selected callback
 * recolours the tabs and centres the chosen one, so both directions pass through selectTab.
 * setViewPager must run before notifyDataSetChanged, because notifyDataSetChanged reads the pager
 * field.
 */
package com.sylenex.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 分类标签条：ViewPager 每一页一个标签（页标题），点击标签翻到那一页，当前页的标签高亮并滚到可见处。
 */
public class CategoryTabStrip extends HorizontalScrollView {

	private static final int COLOR_SELECTED = 0xFFFF6A3C;
	private static final int COLOR_NORMAL = 0xFF666666;

	private LinearLayout tabsContainer;
	private ViewPager pager;

	public CategoryTabStrip(Context context) {
		this(context, null);
	}

	public CategoryTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		// The row is the scroll view's only child; it wraps its content so it can grow wider than
		// the screen and scroll.
		addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Builds one tab per page of the pager's adapter and follows its page changes.
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// setOnPageChangeListener replaces any listener already set this way on the pager.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		notifyDataSetChanged();
	}

	/** Rebuilds the tabs from the pager's adapter. */
	public void notifyDataSetChanged() {
		// Every call starts from an empty row, so calling it again after the adapter changes
		// leaves no stale tabs.
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		// A null adapter leaves the row empty.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setPadding(padding, 0, padding, 0);
			tab.setBackgroundColor(Color.TRANSPARENT);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CategoryTabStrip.this.pager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
		// Applies the highlight to the newly built tabs, which otherwise keep the default text
		// colour.
		selectTab(pager.getCurrentItem());
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
		}
		// getChildAt returns null for a position out of range, such as on an empty row, and then
		// no scroll happens.
		View selected = tabsContainer.getChildAt(position);
		if (selected != null) {
			// Puts the tab's centre at the strip's centre. Example: a tab with left 500 and width
			// 100 in a 400-wide strip gives 500 - 200 + 50 = 350.
			smoothScrollTo(selected.getLeft() - getWidth() / 2 + selected.getWidth() / 2, 0);
		}
	}
}
