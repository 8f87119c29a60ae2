/*
 * Shows a paged 24-hour popularity ranking with pull-to-refresh and load-more at the bottom.
 * loadPage sends request 2030 with a page number and size. onDataAcquiredSuccess parses the JSON
 * array, and bindTopList and updateList either install a new adapter (refresh) or append to it,
 * advancing pageIndex. isLoadFinished stops load-more after an empty page, a short page or the
 * page cap, and lastPageIndex stops the same page from being requested twice. Tapping a row opens
 * that user's detail screen, and follow taps from the list become request 2013.
 */
package com.sylenex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.common.lib.util.Logger;
import com.common.lib.util.NetworkUtils;
import com.common.lib.util.StringUtils;
import com.sylenex.R;
import com.sylenex.adapter.TopPersonAdapter;
import com.sylenex.bean.response.TopListItem;
import com.sylenex.util.AppUtils;
import com.sylenex.widget.pullrefresh.OnLastItemVisibleListener;
import com.sylenex.widget.pullrefresh.OnRefreshListener;
import com.sylenex.widget.pullrefresh.PullToRefreshBase;
import com.sylenex.widget.pullrefresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 24h人气榜
 */
public class DayTopPersonActivity extends BaseActivity implements
		View.OnClickListener, OnLastItemVisibleListener,
		OnRefreshListener<ListView> {
	/** 加载更多的每页数量 */
	private int pageSize = 25;
	/** 加载更多的下标 */
	private int pageIndex = 1;
	/** 排行榜列表 */
	private PullToRefreshListView pullListView;
	/** 排行榜数据adapter */
	TopPersonAdapter topPersonAdapter;
	/** 刷新图片 */
	private ImageView refreshIcon;
	/** 日志TAG */
	private String logTag = "DayTopPersonActivity";
	/** 防止第一次进入或者某次向服务器请求数据失败的时候多次自动加载下一页的变量 */
	private int lastPageIndex = -1;
	/** 是否已加载完全部数据 */
	private boolean isLoadFinished = false;
	/** 浮层布局 */
	private RelativeLayout emptyLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_day_top_person);
		initTitleView(this, R.drawable.navbar_back, "24h人气榜");
		initRefrshIconAnim((Activity) this);
		// 初始化
		initViews();
		// 从服务器异步加载数据
		loadPage(true, true);
	}

	/**
	 * isCancelListen true sends NoListen and false sends YesListen.
	 */
	private void requestListenState(boolean isCancelListen, String lid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", AppUtils.getUid(this));
		params.put("lid", lid);
		params.put("tab", isCancelListen ? "NoListen" : "YesListen");
		getDataFromServer(2013, params, false, true);
	}

	public void onFollowBtnClick(boolean state, String lid) {
		requestListenState(state, lid);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Rows without an lid do not open anything.
			TopListItem topItem = (TopListItem) parent.getAdapter().getItem(
					position);
			if (!StringUtils.isEmpty(topItem.getLid())) {
				startActivity(new Intent(DayTopPersonActivity.this,
						UserDetailActivity.class).putExtra("uid", topItem.getLid()));
			}

		}
	};

	/**
	 * 从服务器异步加载数据
	 * 
	 * @param showDialog
	 * @param isRefresh
	 */
	private void loadPage(boolean showDialog, boolean isRefresh) {
		// A refresh restarts at page 1 and clears the duplicate guard. A load-more for a page
		// already requested returns at once. The page is marked as requested only while the
		// network is available, so an offline attempt can be tried again. For example, with
		// pageIndex 2 the first bottom event sets lastPageIndex to 2 and sends; a second one
		// before the reply is dropped.
		if (isRefresh) {
			pageIndex = 1;
			lastPageIndex = -1;
		} else {
			if (pageIndex == lastPageIndex) {
				return;
			}

			if (NetworkUtils.isNetworkAvailable(this)) {
				lastPageIndex = pageIndex;
			}
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", AppUtils.getUid(this));
		params.put("siteid", "" + AppUtils.getSiteId(this));
		params.put("p", "" + pageIndex);
		params.put("pagesize", "" + pageSize);
		getDataFromServer(2030, params, showDialog, isRefresh);
	}

	/**
	 * 初始化
	 */
	private void initViews() {
		pullListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		pullListView.setOnRefreshListener(this);
		pullListView.setOnLastItemVisibleListener(this);
		pullListView.setOnItemClickListener(itemClickListener);
		emptyLayout = (RelativeLayout) findViewById(R.id.emptyLayout24);
		refreshIcon = (ImageView) findViewById(R.id.nohot_refresh_img);
		refreshIcon.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nohot_refresh_img:
			// Restarts the spinning icon and reloads page 1 without a progress dialog.
			refreshIcon.setImageResource(R.drawable.refresh_ing);
			refreshIcon.clearAnimation();
			refreshIcon.startAnimation(operatingAnim);
			loadPage(false, true);
			break;
		}
	}

	/**
	 * 更新好友列表，isRefresh为true的话set次adapter， 否则将新获取到的好友更新到topPersonAdapter中
	 * 
	 * @param data
	 * @param isRefresh
	 */
	private void updateList(List<TopListItem> data, boolean isRefresh) {
		// pageIndex advances only here, after a non-empty page arrives. Once it reaches 3, that is
		// after two pages, paging ends: with pageSize 25 that is at most 50 rows.
		pageIndex++;
		if (isRefresh == true) {
			topPersonAdapter = new TopPersonAdapter(this, data,
					app.getScreenWidth(this));
			pullListView.setAdapter(topPersonAdapter);
		} else {
			topPersonAdapter.updateData(data);
		}

		if (pageIndex >= 3) {
			isLoadFinished = true;
			pullListView.showFootMsg();
		}
	}

	/**
	 * 绑定排行榜数据
	 * 
	 * @param topicList
	 * @param isPullDown
	 */
	private void bindTopList(List<TopListItem> topicList, boolean isPullDown) {
		Logger.e(logTag, "setView topicList.size() = "
				+ (null == topicList ? 0 : topicList.size())
				+ " ,isPullDown = " + isPullDown);
		// A missing or empty list ends paging without touching the adapter.
		if (null == topicList || topicList.isEmpty()) {
			isLoadFinished = true;
			pullListView.showFootMsg();
			return;
		}

		updateList(topicList, isPullDown);

		// A short page (for example 10 of 25) is still shown, and then paging ends.
		if (topicList.size() < pageSize) {
			isLoadFinished = true;
			pullListView.showFootMsg();
		}
	}

	/**
	 * 从服务器获取数据成功
	 * 
	 * @param reqNo
	 * @param resultNo
	 * @param errMsg
	 * @param resultData
	 * @param isPullRefresh
	 */
	@Override
	public void onDataAcquiredSuccess(int reqNo, int resultNo, String errMsg,
			String resultData, boolean isPullRefresh) {
		switch (reqNo) {
		case 2030:
			// Every 2030 reply ends the pull-refresh spinner, whether it succeeded or failed.
			if (pullListView.isRefreshing()) {
				pullListView.onRefreshComplete();
			}
			if (resultNo == 100 && !StringUtils.isEmpty(resultData)
					&& !"[]".equals(resultData)) {
				pullListView.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
				List<TopListItem> topicList = JSON.parseArray(resultData,
						TopListItem.class);
				bindTopList(topicList, isPullRefresh);
			} else {
				// A failed refresh that returned "[]" only shows a toast and keeps the current
				// list. Any other failed refresh swaps the list for the empty layout and stops the
				// refresh icon.
				if (isPullRefresh) {
					if (!StringUtils.isEmpty(resultData) && "[]".equals(resultData)) {
						showToast("没有数据！");
					} else {
						pullListView.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.VISIBLE);
						refreshIcon.clearAnimation();
						refreshIcon.setImageResource(R.drawable.refresh_n);
					}
				} else {
					// On a failed load-more, a successful "[]" ends paging, and other failures
					// show the network or server message. In both cases lastPageIndex is reset so
					// the same page can be requested again.
					if (resultNo == 100 && "[]".equals(resultData)) {
						isLoadFinished = true;
						pullListView.showFootMsg();
					} else {
						if (!NetworkUtils.isNetworkAvailable(this)) {
							showToast(getString(R.string.network_error));
						} else {
							showToast(errMsg);
						}
					}
					lastPageIndex = -1;
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 列表滑到底部时加载更多
	 */
	@Override
	public void onLastItemVisible() {
		Logger.e(logTag, "onLastItemVisible isLoadFinished = "
				+ isLoadFinished);

		// The footer spinner is shown before the request; bindTopList replaces it with the end
		// message when paging stops.
		if (!isLoadFinished) {
			pullListView.showFootLoading();
			loadPage(false, false);
		}

	}

	/**
	 * 下拉列表时加载新的数据
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Clears isLoadFinished so load-more works again after the cap or a short page.
		isLoadFinished = false;
		loadPage(false, true);

	}
}
