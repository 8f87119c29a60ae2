/*
 * Hosts a two-page ViewPager, theme collections at index 0 and coupons at index 1, with text tabs
 * that jump to a page when tapped and an indicator bar half the screen wide. Activity results are
 * passed on to the theme fragment. The returned theme list and a theme timestamp are kept with
 * public getters and setters so other code can share them.
 */
package com.sylenex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylenex.R;
import com.sylenex.adapter.FragmentTabAdapter;
import com.sylenex.bean.model.ThemeBean;
import com.sylenex.fragment.MyCouponFragment;
import com.sylenex.fragment.MyCollectFragment;

import java.util.List;

/**
 *  我的收藏
 */
public class MyCollectActivity extends BaseActivity3 implements View.OnClickListener {
	private ViewPager viewPager;	// 滑动布局
	public int screenWidth;			// 屏幕宽度
	View tabIndicator;
	TextView themeTab;
	TextView couponTab;
	/**
	 * The title order matches the fragments array: index 0 is the theme page and index 1 is the
	 * coupon page.
	 */
	public static String[] tabTitles = {"主题","优惠券"}; // 选项卡标题
	public String themeTimestamp; // 主题开始
	private MyCollectFragment themeFragment;
	int currentTab;	// 当前选项卡
	private List<ThemeBean> resThemeBean;	// 返回的主题数据

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_mycollect_activ);
		initTitleView(this, R.mipmap.back_icon, "我的收藏");
		addActivity((Activity) this);
		screenWidth = app.getScreenWidth(this);
		initViews();
		setupViewPager();
	}

	/**
	 * 初始化滑动
	 */
	private void setupViewPager() {
		// 设置选项卡宽度
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				screenWidth / 2, 5); 
		params.setMargins(0, 0, 0, 0);
		tabIndicator.setLayoutParams(params);

		themeFragment = MyCollectFragment.newInstance();
		// onClick relies on this order: theme_tab selects item 0 and coupon_tab selects item 1.
		Fragment[] fragments = new Fragment[] { themeFragment, MyCouponFragment.newInstance() };
		FragmentTabAdapter adapter = new FragmentTabAdapter(
				getSupportFragmentManager(), fragments);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(pageChangeListener);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		((LinearLayout) findViewById(R.id.ad_top_layout)).setVisibility(View.GONE);
		findViewById(R.id.mycollect_line).setVisibility(View.GONE);	
		themeTab = (TextView) findViewById(R.id.theme_tab);
		couponTab = (TextView) findViewById(R.id.coupon_tab);
		tabIndicator = (View) findViewById(R.id.bar_line_view);
		viewPager = (ViewPager) findViewById(R.id.collect_vp);
		themeTab.setOnClickListener(this);
		couponTab.setOnClickListener(this);
		// The theme tab starts highlighted because the pager opens on page 0.
		themeTab.setTextColor(getResources().getColor(R.color.dark_blue));
		couponTab.setTextColor(getResources().getColor(R.color.black_62));
	}

	/**
	 * 滑动监听
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new TabPageChangeListener(
			this);

	Animation.AnimationListener animationListener = new RefreshAnimationListener(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// themeFragment is only set in setupViewPager, so the null check guards results that
		// arrive before it exists.
		if(null != themeFragment){
			themeFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		// The pages keep their views and paging cursor in statics: the next visit loads afresh.
		MyCollectFragment.removeRootView();
		MyCouponFragment.removeRootView();
		super.onDestroy();
	}

	@Override 
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.theme_tab:
			viewPager.setCurrentItem(0);
			break;
		case R.id.coupon_tab:
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}
	 
	@Override
	public void onDataAcquiredSuccess(int id, int state, String msg, String result,
			boolean reset, Fragment fragment) {
		if(fragment instanceof MyCollectFragment){
		}else if(fragment instanceof MyCouponFragment){
		}
	}

	public List<ThemeBean> getResThemeBean() {
		return resThemeBean;
	}

	public void setResThemeBean(List<ThemeBean> resThemeBean) {
		this.resThemeBean = resThemeBean;
	}

	public String getThemeTimestamp() {
		return themeTimestamp;
	}

	public void setThemeTimestamp(String themeTimestamp) {
		this.themeTimestamp = themeTimestamp;
	}
}
