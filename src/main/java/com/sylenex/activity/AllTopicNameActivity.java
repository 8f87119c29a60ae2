/*
 * Lists topics two per row in a pull-to-refresh list, paged by page number. With "type" 1 it shows
 * all topics under a header of followed topics; with 3, the topics of the user in "tuid";
 * otherwise, the current user's topics. loadTopics sends request 4002, onDataAcquiredSuccess
 * parses the reply, and showTopics builds or extends the adapters and advances pageIndex.
 * pageIndex, prePageIndex and isEnd are shared across these calls and stop repeated or
 * past-the-end page requests. With the "isSelectTopic" extra, tapping a topic returns it to the
 * caller instead of opening it.
 */
package com.sylenex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.common.lib.util.Logger;
import com.common.lib.util.NetworkUtils;
import com.common.lib.util.StringUtils;
import com.sylenex.R;
import com.sylenex.adapter.TopicAdapter2;
import com.sylenex.adapter.TopicNameCallback;
import com.sylenex.bean.result.TopicListResponse;
import com.sylenex.bean.entity.Topic;
import com.sylenex.util.AppUtils;
import com.sylenex.widget.pullrefresh.OnLastItemVisibleListener;
import com.sylenex.widget.pullrefresh.OnRefreshListener;
import com.sylenex.widget.pullrefresh.PullToRefreshBase;
import com.sylenex.widget.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllTopicNameActivity extends BaseActivity implements
		OnClickListener, TopicNameCallback, OnLastItemVisibleListener,
		OnRefreshListener<ListView> {
	private PullToRefreshListView listView;
	private ImageView errorIcon;
	private ImageView noDataIcon;
	private RelativeLayout emptyLayout;
	private ImageView refreshButton;

	private ListView attentionListView;
	private TopicAdapter2 attentionAdapter;// 专注列表适配器。
	private View headerView;

	private TopicAdapter2 topicAdapter;// 话题列表适配器。

	private boolean isSelectMode;// 是否是选择话题的界面。
	private int pageSize = 20;// 设置默认20个
	private int pageIndex = 1;// 设置默认从第一页开始
	/**
	 * Page index last sent on a paging call. A paging call for the same index returns without a
	 * request; setting it to 0 lets the current page be requested again.
	 */
	private int prePageIndex = -1;
	private String TAG = "AllTopicNameActivity";
	private boolean isEnd = false;// 最后一页标识
	private int type = 1;// 1:所有话题(显示头部的关注列表), 3:TA的话题, 其它:我的话题

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_topic_name);
		type = getIntent().getIntExtra("type", 1);
		isSelectMode = getIntent().getBooleanExtra("isSelectTopic", false);
		initViews();
		// Only the all-topics list gets the followed-topics header.
		if (type == 1) {
			addHeader();
		}
		loadTopics(true, true);// 初始时出现加载对话框
	}

	/**
	 * 添加关注话题列表的头部
	 */
	private void addHeader() {
		LayoutInflater inflater = LayoutInflater.from(this);

		// The header goes on the inner ListView and is marked not selectable, so it sits above the
		// topic rows.
		ListView lv = (ListView) listView.getRefreshableView();
		headerView = inflater.inflate(R.layout.all_topic_header, lv,
				false);// 加载头布局
		initHeader(headerView);// 初始化头
		lv.addHeaderView(headerView, null, false);// 使listview具有头
	}

	/**
	 * 初始化listview不参与刷新的头部
	 */
	private void initHeader(View headerView2) {
		attentionListView = (ListView) headerView2.findViewById(R.id.lv_attention);
	}

	private void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.lv_all_topic);
		emptyLayout = (RelativeLayout) findViewById(R.id.emptyLayout);
		refreshButton = (ImageView) findViewById(R.id.refreshButton);
		errorIcon = (ImageView) findViewById(R.id.error_icon);
		noDataIcon = (ImageView) findViewById(R.id.nodata_icon);

		listView.setOnRefreshListener(this);
		listView.setOnLastItemVisibleListener(this);// 设置拖到底部时的处理事件listener.
		refreshButton.setOnClickListener(this);
	}

	@Override
	public void onDataAcquiredSuccess(int requestCode, int resultCode,
			String msg, String jsonEntityData, boolean isShowDialog) {
		switch (requestCode) {
		case 4002:
			// 下拉完成后，隐藏刷新框
			if (listView.isRefreshing()) {
				listView.onRefreshComplete();
			}

			// Result code 100 with a non-empty body other than "[]" counts as data.
			if (resultCode == 100 && !StringUtils.isEmpty(jsonEntityData)
					&& !"[]".equals(jsonEntityData)) {

				listView.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);

				TopicListResponse response = JSON.parseObject(
						jsonEntityData, TopicListResponse.class);
				// isShowDialog is the 4th argument (isPullDown): true for the first load, pull-down and refresh. It decides both the title update
				// and whether adapters are rebuilt or appended to in showTopics.
				if (isShowDialog) {// 仅仅在第一页更新时候才更新标题。
					updateTitle(response.getTopicSum());
				}
				showTopics(response, isShowDialog);
			} else {
				if (isShowDialog) {// 初次加载完后发生错误处理
					listView.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);

					// On a first load, a "[]" reply means there are no topics: the no-data icon
					// shows and there is no refresh button. Any other failure shows the error icon
					// and a refresh button.
					if ("[]".equals(jsonEntityData)) {
						refreshButton.clearAnimation();
						refreshButton.setVisibility(View.GONE);
						errorIcon.setVisibility(View.GONE);
						noDataIcon.setVisibility(View.VISIBLE);
					} else {
						refreshButton.setVisibility(View.VISIBLE);
						errorIcon.setVisibility(View.VISIBLE);
						noDataIcon.setVisibility(View.GONE);

						refreshButton.clearAnimation();
						refreshButton
								.setImageResource(R.drawable.refresh_empty);
					}
				} else {// 上啦/下拉发生发生错误
					if (resultCode == 100 && "[]".equals(jsonEntityData)) {// 最后一页
						isEnd = true;
						listView.showFootMsg();
					} else if (!NetworkUtils.isNetworkAvailable(this)) {
						showToast(getString(R.string.net_error));
					} else {
						showToast(msg);
					}

					prePageIndex = 0;// 重置已请求页标，允许再次请求
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns early with the end message when no topics arrive, without advancing pageIndex. A
	 * page shorter than pageSize (20) marks the end. Any non-empty page advances pageIndex, so 20
	 * topics on page 1 lead to page 2 on the next scroll. A first load or pull-down rebuilds both
	 * adapters; paging appends rows to topicAdapter.
	 */
	private void showTopics(TopicListResponse response, boolean isPullDown) {
		List<Topic> topicList = response.getTopicList();
		Logger.e(TAG, "setView  topicList.size = " + (topicList == null ? 0 : topicList.size())
				+ " ,isPullDown = " + isPullDown);

		// 初次加载，是否有返回
		if (topicList == null || topicList.isEmpty()) {
			isEnd = true;
			listView.showFootMsg();
			return;
		}

		// 列表显示数据
		if (topicList.size() < pageSize) {
			isEnd = true;
			listView.showFootMsg();
		}
		pageIndex++;
		if (isPullDown) {// 下拉刷新或者第一次请求，都有加载动画，
			// 所有话题时更新头部的关注列表
			if (type == 1) {

				// The header is removed when the followed list is empty and added back when it
				// refills. A header count of 2 is taken as attached and 1 as removed, so exactly
				// one other header is expected in the list.
				if(response.getTopicAttention().size() == 0){//关注为空，删除头部
					if(((ListView) listView.getRefreshableView()).getHeaderViewsCount() == 2){
						((ListView) listView.getRefreshableView()).removeHeaderView(headerView);
					}
				}else { 
					//头部已被删除时，重新添加头部
					if(((ListView) listView.getRefreshableView()).getHeaderViewsCount() == 1){
						((ListView) listView.getRefreshableView()).addHeaderView(headerView, null, false);
					}
					
					// The followed topics get their own adapter, also paired two per row.
					attentionAdapter = new TopicAdapter2(this, groupTopicsInRows(response
							.getTopicAttention()),this);
					attentionListView.setAdapter(attentionAdapter);
				}	
			}
			topicAdapter = new TopicAdapter2(this, 
					groupTopicsInRows(topicList),this);
			listView.setAdapter(topicAdapter);
		} else {
			if (topicList != null && !topicList.isEmpty()) {
				topicAdapter.updateData(groupTopicsInRows(topicList));// 更新adapter
			}
		}
	}

	/**
	 * 加载话题
	 */
	private void loadTopics(boolean isShowDialog, boolean isPullDown) {
		// A first load, pull-down or refresh starts again from page 1 with paging reopened. A
		// paging call returns when pageIndex equals prePageIndex, meaning that page was requested
		// and no reply has yet moved pageIndex on. The index is recorded only while the network is
		// available, so an offline attempt can be retried.
		if (isPullDown) { // 下拉刷新或者第一次请求，都有加载动画，
			pageIndex = 1;
			prePageIndex = 0;
			isEnd = false;
		} else {
			if (pageIndex == prePageIndex) {
				return;
			} else if (NetworkUtils.isNetworkAvailable(this)) {
				prePageIndex = pageIndex;
			}
		}

		Logger.e(TAG, "pageIndex = " + pageIndex + " , prePageIndex = "
				+ prePageIndex);

		Map<String, String> params = new HashMap<String, String>();

		// Type 3 queries the user from the "tuid" extra and every other type queries the current
		// user. Only type 1 asks for tab "all".
		if (type == 3) {
			params.put("uid", getIntent().getStringExtra("tuid"));
		} else {
			params.put("uid", AppUtils.getUid(this));
		}
		params.put("siteid", AppUtils.getSiteId(this) + "");
		if (type == 1) {
			params.put("tab", "all");
		} else {
			params.put("tab", "my");
		}
		params.put("p", pageIndex + "");
		params.put("pagesize", pageSize + "");
		getDataFromServer(4002, params, isShowDialog,
				isPullDown);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// 重新加载数据
		loadTopics(false, true);
	}

	@Override
	public void onLastItemVisible() {// 处理上拉翻页动作
		// Paging stops once isEnd is set; pull-down or the refresh button clears it in loadTopics.
		if (!isEnd) {
			listView.showFootLoading();

			loadTopics(false, false);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.refreshButton:
			refreshButton.setImageResource(R.mipmap.icon_refresh);
			refreshButton.clearAnimation();
			refreshButton.startAnimation(operatingAnim);

			loadTopics(false, true);// 加载覆盖后面的
			break;

		default:
			break;
		}
	}

	/**
	 * In select mode the topic goes back to the caller with result code 22 and the extras topicId
	 * and topicName, and this screen closes. Otherwise the topic's list opens with its ID in
	 * "tpid".
	 */
	@Override
	public void onTopicNameClick(String topicId, String name) {
		if (isSelectMode) {
			Intent data = new Intent();
			data.putExtra("topicId", topicId);
			data.putExtra("topicName", name);
			AllTopicNameActivity.this.setResult(22, data);
			AllTopicNameActivity.this.finish();
		} else {
			Intent contentIntent = new Intent(AllTopicNameActivity.this,
					TopicListActivity.class);
			contentIntent.putExtra("tpid", topicId);
			this.startActivity(contentIntent);
		}
	}

	/**
	 * 将话题按每行两个分组
	 */
	private List<Topic[]> groupTopicsInRows(List<Topic> praiseList) {
		// Pairs topics in order into two-slot arrays; an odd count leaves the second slot of the
		// last row null. For example, five topics give three rows: [0,1], [2,3] and [4,null].
		List<Topic[]> resultList = new ArrayList<Topic[]>();
		Topic[] topicsTemp;
		for (int i = 1; i <= praiseList.size(); i++) {
			if (i % 2 == 1) {// 奇数
				topicsTemp = new Topic[2];
				topicsTemp[0] = praiseList.get(i - 1);

				if (i + 1 <= praiseList.size()) {
					topicsTemp[1] = praiseList.get(i);
				}

				resultList.add(topicsTemp);
			}
		}

		return resultList;
	}
	/**
	 * 更新标题
	 */
	private void updateTitle(String title) {
		// Runs only on replies to a first load, pull-down or refresh. For type 1 the title carries
		// the topic count from the reply.
		if (type == 1) {
			initTitleView(this, R.mipmap.title_back, "全部话题(" + title
					+ ")");
		} else if (type == 3) {
			initTitleView(this, R.mipmap.title_back, "TA的话题");
		} else {
			initTitleView(this, R.mipmap.title_back, "我的话题");
		}
		initTitleBack((Activity) this);
	}
}
