/*
 * Shows everyone who liked one topic, named by the "tid" intent extra, in a pull-to-refresh list
 * paged by time instead of page number. loadPraises sends the addtime of the last loaded like as
 * the cursor, and onDataAcquiredSuccess parses the 3009 reply. appendPraises and updateList then
 * either rebuild the adapter or append to it, and move the cursor on. isEnd, lastAddTime and
 * requestedAddTime are shared by these steps. They stop paging at the last page and keep the same
 * cursor from being requested twice.
 */
package com.sylenex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.common.lib.util.NetworkUtils;
import com.common.lib.util.StringUtils;
import com.sylenex.R;
import com.sylenex.adapter.PraiseAdapter;
import com.sylenex.bean.PraiseItem;
import com.sylenex.util.AppUtils;
import com.sylenex.widget.pullrefresh.OnLastItemVisibleListener;
import com.sylenex.widget.pullrefresh.OnRefreshListener;
import com.sylenex.widget.pullrefresh.PullToRefreshBase;
import com.sylenex.widget.pullrefresh.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllPraiseActivity extends BaseActivity implements
		OnClickListener, OnLastItemVisibleListener,
		OnRefreshListener<ListView> {
	private PullToRefreshListView listView;
	private RelativeLayout emptyLayout;
	private ImageView refreshButton;

	PraiseAdapter adapter;// 赞列表适配器。

	private String topicId;// 热帖id。
	private String lastAddTime = null;// 上次分页结束处赞的时间。第一次为null
	private String requestedAddTime = null;// 已请求的url中含有的赞时间，用于判断是否需要再次请求。
	private boolean isEnd = false;// 最后一页标识
	private int pageSize = 30;// 设置默认赞数量30个。

	/**
	 * The code assumes one row ahead of the adapter's items, so list position 1 reads adapter item
	 * 0. The user ID is passed on as a string.
	 */
	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			PraiseAdapter adapter = AllPraiseActivity.this.adapter;
			PraiseItem item = (PraiseItem) adapter.getItem(position - 1);
			AppUtils.toUserCenter(AllPraiseActivity.this, item.getUid()
					+ "");
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_praise);
		topicId = getIntent().getStringExtra("tid");

		initTitleView(this, R.mipmap.title_back, "全部点赞");
		initTitleBack((Activity) this);
		initViews();

		setCanbeFilpClose(true);// 设为可以滑动关闭。

		loadPraises(true, true);// 一进入就拉取数据，有加载框。
	}

	private void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		listView.setOnRefreshListener(this);
		listView.setOnLastItemVisibleListener(this);// 设置拖到底部时的处理事件listener.
		listView.setOnItemClickListener(itemClickListener);
		listView.setVisibility(View.VISIBLE);

		emptyLayout = (RelativeLayout) findViewById(R.id.emptyLayout);
		refreshButton = (ImageView) findViewById(R.id.refreshButton);
		refreshButton.setOnClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDataAcquiredSuccess(int requestCode, int resultCode,
			String msg, String jsonEntityData, boolean isShowDialog) {
		switch (requestCode) {
		case 3009:
			// 下拉完成后，隐藏刷新框
			if (listView.isRefreshing()) {
				listView.onRefreshComplete();
			}

			// isShowDialog is the 4th argument of getDataFromServer (isNewData): true for the load
			// from onCreate, pull-down and the refresh button, false for paging.
			if (resultCode == 100 && !StringUtils.isEmpty(jsonEntityData)
					&& !"[]".equals(jsonEntityData)) {
				emptyLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);

				// Each element of the JSON array becomes one PraiseItem.
				List<PraiseItem> praiseList = JSON.parseArray(
						jsonEntityData, PraiseItem.class);
				appendPraises(praiseList, isShowDialog);

			} else {
				if (isShowDialog) {// 初次加载完后发生错误处理
					emptyLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);

					refreshButton.clearAnimation();
					refreshButton
							.setImageResource(R.drawable.refresh_empty);
				} else {// 上啦/下拉发生发生错误
					if (resultCode == 100 && "[]".equals(jsonEntityData)) {// 最后一页
						isEnd = true;
						listView.showFootMsg();
					} else if (!NetworkUtils.isNetworkAvailable(this)) {
						showToast(getString(R.string.net_error));
					} else {
						showToast(msg);
					}

					// Clearing the requested cursor lets the same page be asked for again on the
					// next scroll to the bottom.
					requestedAddTime = null;
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 追加赞列表内容
	 * 
	 * @param isRefresh
	 *            是否直接刷新
	 */
	private void appendPraises(List<PraiseItem> praiseList,
			boolean isRefresh) {

		// A full page keeps paging open with the loading footer; a shorter or empty page marks the
		// end. With pageSize 30, a reply of 30 items leaves isEnd false, while 12 items set it
		// true and show the end message.
		if (praiseList == null || praiseList.isEmpty()) {
			isEnd = true;
			listView.showFootMsg();
			return;
		} else  {
			updateList(praiseList, isRefresh);

			if (praiseList.size() < pageSize) {
				isEnd = true;
				listView.showFootMsg();
			} else {
				isEnd = false;
				listView.showFootLoading();
			}
		}
	}

	/**
	 * 记录最后一条赞的时间，并更新列表数据
	 */
	private void updateList(List<PraiseItem> items, boolean hasLoading) {
		// The next page starts after the addtime of the last item, so the server's ordering
		// decides where each page begins.
		lastAddTime = items.get(items.size() - 1).getAddtime();

		if (hasLoading) { // 初次请求/下拉刷新
			// The first load, pull-down and refresh replace all rows with a new adapter. Paging
			// appends to the existing adapter through updateData.
			adapter = new PraiseAdapter(this, items);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			adapter.updateData(items);// 更新adapter
		}
	}

	/**
	 * 加载赞列表
	 */
	private void loadPraises(boolean isShowDialog, boolean isNewData) {
		// A new-data load resets the cursor and the end flag so the list starts over. A paging
		// load returns without a request when the current cursor was already requested. The cursor
		// is recorded only while the network is available, so an offline attempt can be repeated.
		if (isNewData) { // 下拉刷新情况
			// 下拉之前需要置标识
			isEnd = false;
			lastAddTime = null;
			requestedAddTime = null;
		} else {
			if (!StringUtils.isEmpty(lastAddTime)
					&& lastAddTime.equals(requestedAddTime)) {
				return;
			} else {
				if (NetworkUtils.isNetworkAvailable(this)) {
					requestedAddTime = lastAddTime;
				}
			}
		}

		Map<String, String> params = new HashMap<String, String>();

		params.put("tid", topicId);
		params.put("pagesize", pageSize + "");
		// addtime is null on the first page and after a reset.
		params.put("addtime", lastAddTime);

		getDataFromServer(3009, params,
				isShowDialog, isNewData);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// 重新加载数据
		loadPraises(false, true);
	}

	@Override
	public void onLastItemVisible() {// 处理上拉翻页动作
		// Paging stops once isEnd is set; pull-down or the refresh button clears it through
		// loadPraises.
		if (!isEnd) {
			listView.showFootLoading();
			loadPraises(false, false);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.refreshButton:
			refreshButton.setImageResource(R.mipmap.icon_refresh);
			refreshButton.clearAnimation();
			refreshButton.startAnimation(operatingAnim);

			loadPraises(false, true);// 加载覆盖后面的
			break;

		default:
			break;
		}
	}
}
