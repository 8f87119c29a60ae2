/*
 * Loads the full circle directory from the server and shows it as two linked lists. Tapping a
 * category on the left fills the right-hand list with that category's circles, and tapping a
 * circle opens it through AppUtils.toMyCircle. A successful 3002 reply is parsed in setGroupData,
 * which fills groupsByTitle and listenedGroups and selects the first category. selectGroup and
 * searchGroup both read groupsByTitle, so it must be filled before either runs. Follow and
 * unfollow calls go through doSetGroupFollowUnfollowInsert, which also edits listenedGroups and
 * hands the list to the SubGroupAdapter so the rows show the new state.
 */
package com.sylenex.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.common.lib.util.StringUtils;
import com.sylenex.R;
import com.sylenex.adapter.GroupAdapter;
import com.sylenex.adapter.SubGroupAdapter;
import com.sylenex.bean.result.GroupListResponse;
import com.sylenex.bean.entity.GroupCategory;
import com.sylenex.bean.entity.GroupItem;
import com.sylenex.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddCommunityActivity extends BaseActivity2 implements
		OnClickListener {
	private LinearLayout contentLayout;
	private RelativeLayout emptyLayout;
	private ImageView refreshButton;
	private EditText searchEditText;
	private ImageView searchButton;
	private ListView groupListView, subGroupListView;// 一级,二级圈子列表
	private GroupAdapter groupAdapter;// 一级圈子适配器。
	private SubGroupAdapter subGroupAdapter;// 二级圈子适配器。

	private List<GroupCategory> groupList;
	/**
	 * IDs of the circles the user follows. After a successful load it is never null. It is passed
	 * to each new SubGroupAdapter, and passed again through setListens after each follow change.
	 */
	private List<String> listenedGroups;
	// 记录每一个一级标题组对应的二级标题名字。
	private HashMap<String, List<GroupItem>> groupsByTitle = new HashMap<String, List<GroupItem>>();
	/**
	 * ID of the circle last passed to setIsListened. The ok button of the follow dialog sends the
	 * unfollow for this ID.
	 */
	String groupId;
	private boolean isListened;

	/**
	 * Highlights the tapped category, then shows its circles by looking its title up in
	 * groupsByTitle.
	 */
	private OnItemClickListener groupItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			GroupAdapter groupAdapter = (GroupAdapter) parent.getAdapter();
			groupAdapter.setCurrentSelection(position);// 修改groupAdapter的选中项pos
			selectGroup(groupAdapter.getGroup(position), position);

		}
	};

	/**
	 * When the title maps to null or to an empty list, the right-hand list keeps its previous
	 * adapter, so the circles of the last shown category stay visible.
	 */
	private void selectGroup(String title, int position) {
		if (groupAdapter != null) {
			groupAdapter.setCurrentSelection(position);// 更新groupAdapter的选中项pos
		}
		final List<GroupItem> subGroupList = groupsByTitle.get(title);
		if (subGroupList != null && !subGroupList.isEmpty()) {
			subGroupAdapter = new SubGroupAdapter(this, subGroupList,
					listenedGroups);
			subGroupListView.setAdapter(subGroupAdapter);
		}
	}
	/**
	 * Opens the tapped circle, passing its gid, title, description, list count and face to
	 * AppUtils.toMyCircle.
	 */
	private OnItemClickListener subItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			SubGroupAdapter subGroupAdapter = (SubGroupAdapter) parent
					.getAdapter();
			GroupItem item = (GroupItem) subGroupAdapter.getGroup(position);
			AppUtils.toMyCircle(AddCommunityActivity.this, 
					item.getGid(), item.getTitle(),item.getDesc(),item.getList_count(),item.getFace());
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_community);

		initViews();
		initTitleView(this, R.mipmap.title_back, "全部圈子");
		initTitleBack(this);

		// The first load shows the loading dialog; the refresh button later reloads without it.
		requestGroupList(true);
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
			String msg, String jsonEntityData) {
		// Only request code 3002, sent by requestGroupList, is handled here; any other code falls
		// through.
		switch (requestCode) {
		case 3002:
			// Result code 100 with a body that is neither empty nor "[]" counts as data. Anything
			// else shows the empty layout with a refresh button.
			if (resultCode == 100 && !StringUtils.isEmpty(jsonEntityData)
					&& !"[]".equals(jsonEntityData)) {
				contentLayout.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
				// Clearing first keeps categories from an earlier load from surviving a refresh.
				groupsByTitle.clear();
				GroupListResponse groupListResponse = JSON.parseObject(
						jsonEntityData, GroupListResponse.class);
				setGroupData(groupListResponse);
			} else {

				contentLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
				// Stops the spin started in onClick so the button is static again and can be
				// tapped to retry.
				refreshButton.clearAnimation();
				refreshButton
						.setImageResource(R.drawable.refresh_empty);
				refreshButton.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Returns early when no categories arrive; the previous adapters stay in place, while
	 * listenedGroups has already been replaced. Otherwise each category's circle list is keyed by
	 * its title. If two categories share a title, the later one's circles overwrite the earlier
	 * one's.
	 */
	private void setGroupData(GroupListResponse groupListResponse) {
		groupList = groupListResponse.getGroupAll();
		listenedGroups = groupListResponse.getGroupListen();
		if(listenedGroups == null){
			listenedGroups = new ArrayList<String>();
		}
		if (groupList == null || groupList.isEmpty()) {

			return;
		}

		// 获取一级列表元素
		List<String> groupTitles = new ArrayList<String>();
		for(GroupCategory gc : groupList){
			groupTitles.add(gc.getTitle());
			groupsByTitle.put(gc.getTitle(), gc.getGroups());
		}

		// 实例化一级列表adapter，传入数据
		groupAdapter = new GroupAdapter(this, groupTitles);
		groupListView.setAdapter(groupAdapter);// 加入数据

		// 默认选中第一个
		selectGroup(groupTitles.get(0), 0);
	}

	/**
	 * uid and siteid come from AppUtils; the reply arrives in onDataAcquiredSuccess under code
	 * 3002.
	 */
	private void requestGroupList(boolean isShowDialog) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", AppUtils.getUid(this));
		params.put("siteid", AppUtils.getSiteId(this) + "");
		getDataFromServer(3002, params, isShowDialog);
	}

	private void initViews() {
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		emptyLayout = (RelativeLayout) findViewById(R.id.emptyLayout);
		refreshButton = (ImageView) findViewById(R.id.refreshButton);
		searchEditText = (EditText) findViewById(R.id.et_search);
		searchButton = (ImageView) findViewById(R.id.iv_search_button);
		groupListView = (ListView) findViewById(R.id.lv_group);
		subGroupListView = (ListView) findViewById(R.id.lv_subgroup);

		groupListView.setOnItemClickListener(groupItemClickListener);
		subGroupListView.setOnItemClickListener(subItemClickListener);

		searchButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
	}

	/**
	 * Loaded on the first refresh tap and reused on later taps.
	 */
	private Animation loadingAnim;

	@Override
	public void onClick(View view) {
		// The cancel and ok cases both close followDialog; only ok goes on to send the unfollow
		// for the stored groupId.
		switch (view.getId()) {
		case R.id.tv_cancel:
			followDialog.dismiss();
			break;

		case R.id.tv_ok:
			followDialog.dismiss();

			// 圈子取消关注
			doSetGroupFollowUnfollowInsert(true, groupId);
			break;

		case R.id.iv_search_button:

			searchGroup();

			break;
		case R.id.refreshButton:
			// 取出动画并执行动画
			if (loadingAnim == null) {
				loadingAnim = AnimationUtils.loadAnimation(this,
						R.anim.refresh_rotate);
				loadingAnim.setInterpolator(new LinearInterpolator());
			}
			refreshButton.setImageResource(R.mipmap.icon_refresh);
			// Clearing before starting restarts the rotation from the beginning if it is already
			// running.
			refreshButton.clearAnimation();
			refreshButton.startAnimation(loadingAnim);

			requestGroupList(false);
			break;

		default:
			break;
		}
	}

	// 搜索功能
	private void searchGroup() {
		// Looks for the typed text as a substring of every circle title in every category. The
		// break leaves only the inner loop, so scanning goes on through later categories and the
		// last category with a match ends up selected. For example, matches in categories 0 and 2
		// end with category 2 shown. Empty text or no loaded data counts as not found.
		boolean searchResult = false;
		String searchContent = searchEditText.getText().toString();

		if (!StringUtils.isEmpty(searchContent) && groupList != null
				&& !groupList.isEmpty()) {
			for (int i = 0; i < groupList.size(); i++) {
				final GroupCategory gc = groupList.get(i);
				String title = gc.getTitle();
				if (gc == null || gc.getGroups() == null || gc.getGroups().isEmpty()) {
					continue;
				}
				for (int j = 0; j < gc.getGroups().size(); j++) {
					GroupItem item = gc.getGroups().get(j);
					String subGroupTitle = item.getTitle();
					if (subGroupTitle.contains(searchContent)) {
						selectGroup(title,i);// 更新一级列表和二级列表
						// setSelection scrolls the category list to the match; the highlight
						// itself comes from selectGroup.
						groupListView.setSelection(i);// 更新一级列表选中状态
						searchEditText.setText(null);
						this.hideSoftInput( searchEditText.getWindowToken());
						searchResult = true;
						break;
					}
				}
			}
		}
		if (searchResult) {
			showToast("搜索成功");
		} else {
			showToast("未找到相关圈子");
		}
	}

	/**
	 * A followed circle first asks for confirmation through the follow dialog. An unfollowed one
	 * is followed at once. setAppCircelInfo runs in both cases with the circle's name and
	 * subscription count.
	 */
	public void setIsListened(boolean isListened, String groupId,
			String cicleGroupName,String circleSubscriptionCount) {
		this.isListened = isListened;
		this.groupId = groupId;
		if (isListened) {
			showFollowDialog(this);
		} else {
			// 加入关注
			doSetGroupFollowUnfollowInsert(groupId);
		}
		setAppCircelInfo(isListened, groupId, cicleGroupName,circleSubscriptionCount);
	}

	public void doSetGroupFollowUnfollowInsert(final String groupId) {
		doSetGroupFollowUnfollowInsert(false, groupId);
	}

	// false: Follow   加入关注
		// true:  Unfollow 取消关注
		public void doSetGroupFollowUnfollowInsert(boolean isFollow,
				final String groupId) {
			// Request code 2017 has no case in onDataAcquiredSuccess. The local follow list is
			// therefore changed right after the request is issued, not from the server's reply.
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", AppUtils.getUid(this));
			params.put("gid", groupId);
			params.put("tab", isFollow ? "Unfollow" : "Follow");
			
			getDataFromServer(2017,
					params, false);
			
			// The contains checks keep listenedGroups free of duplicate IDs and leave it unchanged
			// on a repeated call.
			if (isFollow && listenedGroups.contains(groupId)) {// 欲取消关注,
				listenedGroups.remove(groupId);
			} else if (!isFollow && !listenedGroups.contains(groupId)) {
				listenedGroups.add(groupId);
			}
			
			subGroupAdapter.setListens(listenedGroups);
		}
		

}
