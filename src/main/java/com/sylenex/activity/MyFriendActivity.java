/*
 * Shows a pull-to-refresh list of fans (type 1) or followed users (any other type), for the
 * current user or for the "tuid" target when one is given. Paging uses a cursor. lastAddTime is
 * the addtime of the last loaded row and is sent as "addtime". requestedAddTime remembers a cursor
 * already asked for, so a repeated bottom-of-list event with the same cursor sends nothing.
 * Replies to request 2019 build or extend the adapter; a page shorter than pageSize, or an empty
 * page, sets noMoreData and stops further loads.
 */
package com.sylenex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.common.lib.util.NetworkUtils;
import com.common.lib.util.StringUtils;
import com.sylenex.R;
import com.sylenex.adapter.FriendListAdapter;
import com.sylenex.bean.model.FriendBean;
import com.sylenex.util.AppUtils;
import com.sylenex.widget.pullrefresh.OnLastItemVisibleListener;
import com.sylenex.widget.pullrefresh.OnRefreshListener;
import com.sylenex.widget.pullrefresh.PullToRefreshBase;
import com.sylenex.widget.pullrefresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  我的粉丝/关注
 */
public class MyFriendActivity extends BaseActivity implements
		android.view.View.OnClickListener, OnLastItemVisibleListener,
		OnRefreshListener<ListView> {

	private PullToRefreshListView listView; // 下拉刷新ListView
	private RelativeLayout emptyLayout; // 空数据/错误布局
	private ImageView refreshButton; // 刷新按钮
	private ImageView errorIcon; // 错误图标
	private ImageView emptyIcon;	// 空数据
	private List<FriendBean> friends = null; // 粉丝列表
	private String lastAddTime = null; // 本页最后一条时间
	private String requestedAddTime = null; // 请求的最后一条时间
	private boolean noMoreData = false; // 是否已加载完所有
	
	public int screenWidth; // 屏幕宽度
	/**
	 * Sent as "pagesize" and compared with each reply's length. For example, 30 rows means more
	 * may follow, while 12 rows marks the end.
	 */
	private int pageSize = 30;	// 每页长度
	private String logTag = "MyFriendActivity";
	FriendListAdapter friendAdapter;
	private int friendType; // 1-粉丝 2-关注	
	private String targetUid = null;	// 目标Uid

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_myfriend_activ);
		friendType = getIntent().getIntExtra("type", 1);
		targetUid = getIntent().getStringExtra("tuid");

		if (friendType == 1) {
			initTitleView(this, R.mipmap.back_icon, "粉丝");
		} else {
			initTitleView(this, R.mipmap.back_icon, "关注");
		}

		addActivity((Activity) this);
		// 初始化屏幕宽度
		screenWidth = app.getScreenWidth(this);

		initViews();
		initData();
		// The first load is a reset, so it starts with a null cursor and builds a fresh adapter.
		requestFriendList(true, true); // 请求数据
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		emptyLayout = (RelativeLayout) findViewById(R.id.listen_no_data_ly);
		refreshButton = (ImageView) findViewById(R.id.refresh_btn);
		errorIcon = (ImageView) findViewById(R.id.listen_error_icon_im);
		emptyIcon = (ImageView) findViewById(R.id.listen_no_data_imv);
		if(friendType == 1){
			emptyIcon.setImageResource(R.mipmap.mine_no_befans_icon);
		}else{
			emptyIcon.setImageResource(R.mipmap.mine_no_follow_icon);
		}
		refreshButton.setOnClickListener(this);
		listView.setOnRefreshListener(this);
		listView.setOnLastItemVisibleListener(this);
		listView.setOnItemClickListener(itemClickListener); // 监听列表Item点击
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		
	}

	/**
	 * 当前列表数据
	 */
	private void showFriendList(List<FriendBean> list, boolean reset) {
		// An empty page keeps the current adapter and only marks the end of the list.
		if (list == null || list.isEmpty()) {
			noMoreData = true;
			listView.showFootMsg();
		} else {
			// 更新列表适配器
			updateFriendAdapter(list, reset);
			if (list.size() < pageSize) {
				noMoreData = true;
				listView.showFootMsg();
			} else {
				noMoreData = false;
				listView.showFootLoading();
			}
		}
	}

	/**
	 * 请求粉丝或关注列表
	 */
	private void requestFriendList(boolean show, boolean reset) {
		// A reset clears both cursors, so "addtime" is sent as null and the first page is
		// requested.
		if (reset) { 
			noMoreData = false;
			lastAddTime = null;
			requestedAddTime = null;
		} else {
			// A non-empty cursor that equals the one already requested means this page is in
			// flight or already loaded, so the call returns without a request.
			if (!StringUtils.isEmpty(lastAddTime)
					&& lastAddTime.equals(requestedAddTime)) {
				return;
			} else {
				// The cursor is only recorded when the network is available, so a load tried
				// offline can be repeated later with the same cursor.
				if (NetworkUtils.isNetworkAvailable(this)) {
					requestedAddTime = lastAddTime;
				}
			}
		}
		Map<String, String> map = new HashMap<String, String>();
		if (friendType == 1) {
			map.put("tab", "FollowMy");
		} else {
			map.put("tab", "MyFollow");
		}
		
		if(!StringUtils.isEmpty(targetUid)){
			map.put("tUid", targetUid);
		}
		map.put("uid", AppUtils.getUid(this));
		map.put("addtime", lastAddTime);
		map.put("pagesize", "" + pageSize);
		getDataFromServer(2019, map, show, reset);
	}
	
	/**
	 * 刷新适配器
	 */
	private void updateFriendAdapter(List<FriendBean> friends, boolean reset){
		// The next cursor comes from the last row. showFriendList only calls this with a non-empty
		// list, so get(size - 1) is in range.
		lastAddTime = friends.get(friends.size() - 1).getAddtime(); // 最后一条数据的时间
		
		if(reset){
			friendAdapter = new FriendListAdapter(this, friends);
			listView.setAdapter(friendAdapter);
		}else{
			friendAdapter.updateData(friends);
		}
	}
	
	/**
	 * 列表点击监听
	 */
	private AdapterView.OnItemClickListener itemClickListener = new FriendItemClickListener(this);
	
	/**
	 * 设置收听状态
	 */
	public void doSetUserListenInsert(String id, String tab){
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", AppUtils.getUid(this));	// 用户id
		map.put("lid", id);
		// A tab of "1" sends "NoListen"; any other value, including null, sends "YesListen".
		if ("1".equals(tab)) {
			map.put("tab", "NoListen");
		} else {
			map.put("tab", "YesListen");
		} 
		getDataFromServer(2013, map, true, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh_btn:
			refreshButton.setImageResource(R.mipmap.iconfont_jiazai); // 重新加载图标
			refreshButton.clearAnimation();
			// operatingAnim spins the icon during the reload; the 2019 reply clears it.
			refreshButton.startAnimation(operatingAnim);
			requestFriendList(false, true);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ViewGroup view = (ViewGroup) getWindow().getDecorView();
		view.removeAllViews();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		requestFriendList(false, true);
	}

	@Override
	public void onLastItemVisible() {
		// Once noMoreData is set, reaching the bottom does nothing until a reset clears the flag.
		if (noMoreData) {

		} else {
			listView.showFootLoading();
			requestFriendList(false, false);
		}
	}

	@Override
	public void onDataAcquiredSuccess(int id, int state, String msg, String result,
			boolean reset) {
		switch (id) {
		case 2019: {
			// The pull indicator is stopped for every 2019 reply, success or not.
			if (listView.isRefreshing()) {
				listView.onRefreshComplete();
			}
			// Rows arrived, so the list is shown again in case an earlier reset had replaced it
			// with the empty layout.
			if (state == 100 && !StringUtils.isEmpty(result) && !"[]".equals(result)) {
				emptyLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);		
				showFriendList(JSON.parseArray(result, FriendBean.class), reset);
			} else if (reset) {
				emptyLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				
				// A "[]" reply means there are simply no rows, shown with the empty icon and no
				// refresh button. Anything else is treated as an error, with the error icon and a
				// refresh button.
				if (!StringUtils.isEmpty(result) && "[]".equals(result)) {
					emptyIcon.setVisibility(View.VISIBLE);
					errorIcon.setVisibility(View.GONE);
					
					refreshButton.clearAnimation();
					refreshButton.setVisibility(View.GONE);
				}else{
					emptyIcon.setVisibility(View.GONE);
					errorIcon.setVisibility(View.VISIBLE);
					
					refreshButton.setVisibility(View.VISIBLE);
					refreshButton.clearAnimation();
					refreshButton.setImageResource(R.drawable.refresh_icon);
				}
			} else if (state == 100 && "[]".equals(result)) {
				showFriendList(null, reset);
			} else {
				if(!NetworkUtils.isNetworkAvailable(this)){
					showToast(getString(R.string.unkonw_error));
				}else{
					showToast(msg);
				}
				// On failure the cursor record is cleared, so the next bottom-of-list event
				// retries the same page.
				requestedAddTime = null;			
			}
			break;
		}
		default:
			break;
		}
	}
}
