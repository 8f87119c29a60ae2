/*
 * Shows one group's threads in a three-page ViewPager (all, newest, elite), with a side drawer
 * listing groups to switch to. It also acts as the shared request and state holder for the page
 * fragments. doGetGroupThreadList builds request 3003 with that tab's paging cursor and city
 * filter. onDataAcquiredSuccess forwards a reply to the fragment passed with the request, and
 * handles replies with no fragment (group list 3002, follow toggle 2017) itself. One cached
 * ResBean and one cursor are kept per tab and cleared on a group switch or a pull refresh;
 * fragments registered through addMyself are redrawn together by refreshAllFrag.
 */
package com.sylenex.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.common.lib.util.DensityUtils;
import com.common.lib.util.Logger;
import com.common.lib.util.NetworkUtils;
import com.common.lib.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylenex.R;
import com.sylenex.adapter.FragmentTabAdapter;
import com.sylenex.adapter.GroupListAdapter;
import com.sylenex.bean.entity.GroupItem;
import com.sylenex.bean.result.GroupListResponse;
import com.sylenex.bean.response.ResBean;
import com.sylenex.fragment.ThreadListFragment;
import com.sylenex.fragment.ThreadListFragmentAll;
import com.sylenex.fragment.ThreadListFragmentNewest;
import com.sylenex.fragment.ThreadListFragmentSelected;
import com.sylenex.util.AppUtils;
import com.sylenex.widget.ShareDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 圈子主页面
 */
public class CommunityActivity extends BaseActivity3 implements
		View.OnClickListener {
	String logTag = "CommunityActivity";
	/**
	 * Group id currently loaded; onNewIntent compares a new gid against it so an intent for the
	 * group already shown does not rebuild the page.
	 */
	private String lastGroupId = null;
	private LinearLayout backLayout;
	/** 出侧滑栏按钮 */
	private LinearLayout cityLayout;
	private TextView publishTextView;

	private LinearLayout allTab;
	private TextView allHeader;
	private View allIndicator;
	private LinearLayout newestTab;
	private TextView newestHeader;
	private View newestIndicator;
	private LinearLayout bestTab;
	private TextView bestHeader;
	private View bestIndicator;

	private ViewPager viewPager;
	LinearLayout drawerPanel;
	DrawerLayout drawerLayout;
	private ListView groupListView;
	private LinearLayout loadingLayout;
	private ImageView headerImage;
	/**
	 * Created on the first showItemMorePop call and reused after that; its three buttons are
	 * looked up only at creation.
	 */
	PopupWindow morePopup = null;
	/**
	 * Kept in step by drawerListener; onClick uses it to toggle the drawer and onStop to close an
	 * open one.
	 */
	boolean drawerOpen = false;

	/**
	 * Fragments registered through addMyself; refreshAllFrag walks this list.
	 */
	public List<ThreadListFragment> pageFragments = new ArrayList<ThreadListFragment>();

	public String groupName;
	public String groupId;
	public String shareTitle;
	/**
	 * Sent as the gid extra by publishTheme; onNewIntent resets it to null when the group changes.
	 */
	public String publishGid = null;
	/**
	 * "1" means followed: doSetGroupFollowUnfollowInsert sends Unfollow for "1" and Follow for
	 * anything else, and a successful 2017 reply flips the value.
	 */
	public String followState;
	public String groupDesc = null;
	/**
	 * Paging cursor per tab for request 3003; the fragments update them through the setters, and a
	 * pull refresh or group switch sets them back to null.
	 */
	public String allAddtime = null, newAddtime = null, bestAddtime = null;

	/**
	 * Cursor of the last load-more request sent per tab; a load-more whose cursor equals it is
	 * dropped, so the same page is not requested twice.
	 */
	public String lastAllAddtime = null, lastNewAddtime = null,
			lastBestAddtime = null;

	/**
	 * Cached response per tab, read and written by fragments through the getters and setters
	 * below; cleared on a group switch or a pull refresh of that tab.
	 */
	private ResBean allResBean = null;
	private ResBean newResBean = null;
	private ResBean bestResBean = null;

	/**
	 * City flag per tab, set by setIsCity; sent as iscity only when non-empty.
	 */
	public String allCity = null, newCity = null, bestCity = null;
	/** 分页大小 */
	public int pageSize = 20;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_main_layout);
		ImageLoader.getInstance().clearMemoryCache();
		groupId = getIntent().getStringExtra("gid");
		lastGroupId = groupId;
		allResBean = null;
		newResBean = null;
		bestResBean = null;
		// initViews has to run first: setupTabs, initPages and the two listener lines after it all
		// use the view fields it fills.
		initViews();
		setupTabs(0);
		initPages();
		drawerLayout.setDrawerListener(drawerListener);
		groupListView.setOnItemClickListener(itemClickListener);
		loadGroupList();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.e(logTag, "onNewIntent1");
		if (null != intent) {
			Logger.e(logTag, "onNewIntent2");
			String gid = intent.getStringExtra("gid");
			// An empty gid or the group already shown leaves the page as it is; otherwise cursors,
			// caches and publishGid are cleared and the page is rebuilt in the same order as
			// onCreate.
			if (!StringUtils.isEmpty(gid) && !gid.equals(lastGroupId)) {
				Logger.e(logTag, "onNewIntent3");
				groupId = gid;
				lastGroupId = groupId;

				allAddtime = null;
				newAddtime = null;
				bestAddtime = null;
				allResBean = null;
				newResBean = null;
				bestResBean = null;
				publishGid = null;

				initViews();
				setupTabs(0);
				// A new adapter with fresh fragment instances replaces the pager's pages for the
				// new group.
				initPages();
				drawerLayout.setDrawerListener(drawerListener);
				groupListView.setOnItemClickListener(itemClickListener);
				loadGroupList();
			}
		}
	}

	/**
	 * Attaches click handlers to the back button, the tab containers and the drawer button, then
	 * highlights tab tabNo.
	 */
	private void setupTabs(int tabNo) {
		backLayout.setOnClickListener(this);
		allTab.setOnClickListener(this);
		newestTab.setOnClickListener(this);
		bestTab.setOnClickListener(this);
		cityLayout.setOnClickListener(this);
		selectTab(tabNo);
	}

	private void refreshPopFragment(String tid, boolean isMyTheme,
			ThreadListFragment frag) {
		frag.reFreshMorePop(tid, isMyTheme);
	}

	/**
	 * Always closes the drawer. If no group is set or the tapped group differs, it adopts that
	 * group's id, name, share text and description, clears every tab's cursor and cache, and has
	 * each registered fragment refresh as after a pull. Tapping the current group does nothing
	 * more.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			drawerLayout.closeDrawer(drawerPanel);
			GroupItem item = (GroupItem) parent.getAdapter().getItem(position);

			if (null == groupId || !groupId.equals(item.getGid())) {
				groupId = item.getGid();
				lastGroupId = groupId;
				groupName = item.getGname();
				shareTitle = item.getShare_text();
				groupDesc = item.getGdesc();
				allAddtime = null;
				newAddtime = null;
				bestAddtime = null;
				allResBean = null;
				newResBean = null;
				bestResBean = null;
				refreshAllFrag(true);
				initViews();
			}
		}
	};

	private void showGroupList(List<GroupItem> groupItems) {
		GroupListAdapter adapter = new GroupListAdapter(this, groupItems);
		groupListView.setAdapter(adapter);
	}

	/**
	 * Only the open and closed events matter; they keep drawerOpen accurate.
	 */
	private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {

		@Override
		public void onDrawerStateChanged(int newState) {

		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {

		}

		@Override
		public void onDrawerOpened(View drawerView) {
			drawerOpen = true;
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			drawerOpen = false;
		}
	};

	/**
	 * Keeps the tab headers in step when the user swipes between pages.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int tab) {
			selectTab(tab);
		}
	};

	/**
	 * Tabs 0, 1 and 2 are all, newest and elite: the chosen one gets the dark text color and a
	 * visible indicator, and the other two are dimmed. Any other number leaves the headers as they
	 * are.
	 */
	private void selectTab(int tabNo) {
		switch (tabNo) {
		case 0:
			allHeader.setTextColor(getResources().getColor(
					R.color.text_color_dark));
			newestHeader.setTextColor(getResources().getColor(
					R.color.text_color_dark_sec));
			bestHeader.setTextColor(getResources().getColor(
					R.color.text_color_dark_sec));
			allIndicator.setVisibility(View.VISIBLE);
			newestIndicator.setVisibility(View.INVISIBLE);
			bestIndicator.setVisibility(View.INVISIBLE);
			break;
		case 1:
			allHeader.setTextColor(getResources().getColor(
					R.color.text_color_dark_sec));
			newestHeader.setTextColor(getResources().getColor(
					R.color.text_color_dark));
			bestHeader.setTextColor(getResources().getColor(
					R.color.text_color_dark_sec));
			allIndicator.setVisibility(View.INVISIBLE);
			newestIndicator.setVisibility(View.VISIBLE);
			bestIndicator.setVisibility(View.INVISIBLE);
			break;
		case 2:
			allHeader.setTextColor(getResources().getColor(
					R.color.text_color_dark_sec));
			newestHeader.setTextColor(getResources().getColor(
					R.color.text_color_dark_sec));
			bestHeader.setTextColor(getResources().getColor(
					R.color.text_color_dark));
			allIndicator.setVisibility(View.INVISIBLE);
			newestIndicator.setVisibility(View.INVISIBLE);
			bestIndicator.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Request 3002 for the drawer's groups, for the current user and site; no fragment is passed,
	 * so the reply is handled in this activity.
	 */
	private void loadGroupList() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", AppUtils.getUid(this));
		params.put("siteid", "" + AppUtils.getSiteId(this));
		getDataFromServer(3002, params, false, true, null);
	}

	/**
	 * The page order here has to match the indices 0, 1 and 2 used by selectTab, onClick,
	 * setIsCity and doGetGroupThreadList.
	 */
	private void initPages() {
		Fragment[] fragments = {
				ThreadListFragmentAll.newInstance(),
				ThreadListFragmentNewest.newInstance(),
				ThreadListFragmentSelected.newInstance() };
		FragmentTabAdapter tabAdapter = new FragmentTabAdapter(
				getSupportFragmentManager(), fragments);
		viewPager.setAdapter(tabAdapter);
		viewPager.setOnPageChangeListener(pageChangeListener);
		tabAdapter.notifyDataSetChanged();
	}

	private void initViews() {
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		backLayout = (LinearLayout) findViewById(R.id.back_layout);
		allTab = (LinearLayout) findViewById(R.id.all);
		allHeader = (TextView) findViewById(R.id.all_header);
		allIndicator = findViewById(R.id.all_indicator);
		newestTab = (LinearLayout) findViewById(R.id.newest_tab);
		newestHeader = (TextView) findViewById(R.id.newest_header);
		newestIndicator = findViewById(R.id.newest_indicator);
		bestTab = (LinearLayout) findViewById(R.id.best_tab);
		bestHeader = (TextView) findViewById(R.id.best_header);
		bestIndicator = findViewById(R.id.best_indicator);
		cityLayout = (LinearLayout) findViewById(R.id.city_layout);
		viewPager = (ViewPager) findViewById(R.id.view_pager);

		drawerPanel = (LinearLayout) findViewById(R.id.drawer_panel);
		publishTextView = (TextView) findViewById(R.id.community_publish);
		groupListView = (ListView) findViewById(R.id.group_list);
		loadingLayout = (LinearLayout) findViewById(R.id.comunity_load_failded);
		headerImage = (ImageView) findViewById(R.id.comunity_header_image);

		backLayout.setOnClickListener(this);
		cityLayout.setOnClickListener(this);
		publishTextView.setOnClickListener(this);
		allHeader.setOnClickListener(this);
		newestHeader.setOnClickListener(this);
		bestHeader.setOnClickListener(this);
		loadingLayout.setOnClickListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes a drawer left open so that it is shut when the user comes back.
		if (drawerOpen) {
			drawerLayout.closeDrawer(drawerPanel);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Does nothing for an empty tid. forumtype "1" opens the web detail screen, and any other
	 * value, null included, opens the native one.
	 */
	public void goDetail(String tid, String forumtype) {
		if (!StringUtils.isEmpty(tid)) {
			Intent intent = new Intent();
			intent.putExtra("isFromCommu", true);
			intent.putExtra("tid", tid);
			if ("1".equals(forumtype)) {
				intent.setClass(this, ThemeDetailWebActivity.class);
			} else {
				intent.setClass(this, ThemeDetailActivity.class);
			}
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * pageIndex is passed on as the type extra; request code 5.
	 */
	public void publishTheme(int pageIndex) {
		Intent intent = new Intent(this, PublishTopicActivity.class);
		intent.putExtra("gid", publishGid);
		intent.putExtra("title", groupName);
		intent.putExtra("type", pageIndex);
		startActivityForResult(intent, 5);
	}

	@Override
	public void onClick(View v) {
		// Header taps move the pager with animation, and pageChangeListener then updates the
		// highlight. The follow-dialog cases confirm or cancel an unfollow.
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.all_header:
			viewPager.setCurrentItem(0, true);
			break;
		case R.id.newest_header:
			viewPager.setCurrentItem(1, true);
			break;
		case R.id.best_header:
			viewPager.setCurrentItem(2, true);
			break;
		case R.id.city_layout:
			// 侧滑栏
			if (!drawerOpen) {
				drawerLayout.openDrawer(drawerPanel);
			} else {
				drawerLayout.closeDrawer(drawerPanel);
			}
			break;
		case R.id.community_publish:
			Intent intent = new Intent(this, AddCommunityActivity.class);
			startActivity(intent);
			break;
		case R.id.comunity_load_failded:
			// Tapping the load-failed layout only hides it; it does not reload.
			loadingLayout.setVisibility(View.GONE);
			break;
		case R.id.followDialogCancelTwo:
			followDialog.dismiss();
			break;
		case R.id.followDialogOkTwo:
			followDialog.dismiss();
			// The dialog is dismissed before the request so that it does not stay over the
			// request's progress dialog.
			doSetGroupFollowUnfollowInsert();
			break;
		default:
			break;
		}
	}

	public ResBean getResAllBean() {
		return allResBean;
	}

	public ResBean getResNewBean() {
		return newResBean;
	}

	public ResBean getResBestBean() {
		return bestResBean;
	}

	public void setAllResData(ResBean resBean) {
		allResBean = resBean;
	}

	public void setNewResData(ResBean resBean) {
		newResBean = resBean;
	}

	public void setBestResData(ResBean resBean) {
		bestResBean = resBean;
	}

	public void setAllAddtime(String addtime) {
		allAddtime = addtime;
	}

	public void setNewAddtime(String addtime) {
		newAddtime = addtime;
	}

	public void setBestAddtime(String addtime) {
		bestAddtime = addtime;
	}

	@Override
	public void onDataAcquiredSuccess(int reqNo, int resultNo, String errMsg,
			String resultData, boolean isPullRefresh, Fragment fr) {
		// A reply tied to a fragment goes unchanged to that fragment, which must be a
		// ThreadListFragment. Replies without one are handled here by request number.
		if (null != fr) {
			((ThreadListFragment) fr).onDataAcquiredSuccess(reqNo, resultNo,
					errMsg, resultData, isPullRefresh);
		} else {
			switch (reqNo) {
			case 3002:
				// Only a successful reply that is neither empty nor "[]" is parsed.
				if (resultNo == 100 && !StringUtils.isEmpty(resultData)
						&& !"[]".equals(resultData)) {
					GroupListResponse temp = JSON.parseObject(resultData,
							GroupListResponse.class);
					if (temp.getGroupAll() != null
							&& !temp.getGroupAll().isEmpty()
							&& temp.getGroupAll().get(0) != null) {
						// With two or more non-null-led entries, the groups of entries 1 onward
						// are merged. For example, three entries show the groups of entries 1 and
						// 2 together, leaving entry 0 out; a single entry shows nothing.
						if (temp.getGroupAll() != null
								&& temp.getGroupAll().size() > 1) {
							List<GroupItem> items = new ArrayList<GroupItem>();
							for (int i = 1; i < temp.getGroupAll().size(); i++) {
								items.addAll(temp.getGroupAll().get(i)
										.getGroups());
							}
							showGroupList(items);
						}
					} else {
						if (temp.getGroupAll() != null) {
							showGroupList(temp.getGroupAll().get(0).getGroups());
						}
					}
				}
				// Hidden whatever the outcome of the group-list reply.
				loadingLayout.setVisibility(View.GONE);
				break;
			case 2017:
				// On success, setAppCircelInfo gets the state from before the toggle. followState
				// then flips ("1" becomes "0", anything else "1"), each cached tab response that
				// exists takes the new value, and the fragments redraw without a pull refresh.
				if (resultNo == 100) {
					boolean isFollow = false;
					if ("1".equals(followState)) {
						isFollow = true;
					} else {
						isFollow = false;
					}

					setAppCircelInfo(isFollow, groupId, groupName, groupDesc);

					if ("1".equals(followState)) {
						followState = "0";
					} else {
						followState = "1";
					}

					if (null != bestResBean) {
						bestResBean.getGroup().setFollow(followState);
					}
					if (null != allResBean) {
						allResBean.getGroup().setFollow(followState);
					}
					if (null != newResBean) {
						newResBean.getGroup().setFollow(followState);
					}
					refreshAllFrag(false);
				} else {
					showToast(errMsg);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Unfollowing (state "1") asks for confirmation first; following is sent at once.
	 */
	public void showSetFollowDialog() {
		if ("1".equals(followState)) {
			showFollowDoubleDialog((View.OnClickListener) this);
		} else {
			doSetGroupFollowUnfollowInsert();
		}
	}

	/**
	 * Request 3003 for one tab. A pull refresh clears that tab's cursor, cache and last cursor. A
	 * load-more with a non-empty cursor equal to the last one sent returns without a request.
	 * Otherwise the cursor is recorded as sent only while the network is up, so an offline attempt
	 * can be retried with it. For example, allAddtime "T" is recorded, and a second bottom event
	 * with "T" is dropped until setAllAddtime gives a new cursor.
	 */
	public void doGetGroupThreadList(int index, boolean showDialog,
			boolean isPullRefresh, Fragment fr) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("gid", groupId);
		params.put("uid", AppUtils.getUid(this));
		params.put("siteid", "" + AppUtils.getSiteId(this));
		switch (index) {
		case 0:
			if (isPullRefresh) {
				allAddtime = null;
				allResBean = null;
				lastAllAddtime = null;
			} else {
				if (!StringUtils.isEmpty(allAddtime)
						&& allAddtime.equals(lastAllAddtime)) {
					return;
				} else {
					if (NetworkUtils.isNetworkAvailable(this)) {
						lastAllAddtime = allAddtime;
					}

				}
			}
			if (!StringUtils.isEmpty(allCity)) {
				params.put("iscity", allCity);
			}
			// The all tab sends its cursor as lasttime; the newest and elite tabs send theirs as
			// addtime.
			params.put("lasttime", allAddtime);
			params.put("tab", "all");
			break;
		case 1:
			if (isPullRefresh) {
				newAddtime = null;
				newResBean = null;
				lastNewAddtime = null;
			} else {
				if (!StringUtils.isEmpty(newAddtime)
						&& newAddtime.equals(lastNewAddtime)) {
					return;
				} else {
					if (NetworkUtils.isNetworkAvailable(this)) {
						lastNewAddtime = newAddtime;
					}
				}
			}
			if (!StringUtils.isEmpty(newCity)) {
				params.put("iscity", newCity);
			}
			params.put("addtime", newAddtime);
			params.put("tab", "newest");
			break;
		case 2:
			if (isPullRefresh) {
				bestAddtime = null;
				bestResBean = null;
				lastBestAddtime = null;
			} else {
				if (!StringUtils.isEmpty(bestAddtime)
						&& bestAddtime.equals(lastBestAddtime)) {
					return;
				} else {
					if (NetworkUtils.isNetworkAvailable(this)) {
						lastBestAddtime = bestAddtime;
					}
				}
			}
			if (!StringUtils.isEmpty(bestCity)) {
				params.put("iscity", bestCity);
			}
			params.put("addtime", bestAddtime);
			params.put("tab", "elite");
			break;
		// An index outside 0-2 still sends 3003 with only gid, uid, siteid and pagesize.
		default:
			break;
		}
		params.put("pagesize", "" + pageSize);
		getDataFromServer(3003, params, showDialog, isPullRefresh, fr);
	}

	public void doSetUserFavInsert(boolean isFollow, String tid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", AppUtils.getUid(this));
		params.put("tid", tid);
		// isFollow true removes the favourite (NoFav); false adds it (YesFav).
		params.put("tab", isFollow ? "NoFav" : "YesFav");
		params.put("ctype", "1");
		getDataFromServer(2015, params, false);
	}

	public void doSetGroupFollowUnfollowInsert() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", AppUtils.getUid(this));
		params.put("gid", groupId);
		params.put("tab", "1".equals(followState) ? "Unfollow"
				: "Follow");
		// No fragment is passed, so the 2017 reply is handled in this activity's switch.
		getDataFromServer(2017, params, true, true, null);
	}

	/**
	 * Looked up once when morePopup is created.
	 */
	private Button popDeleteButton;
	private Button popCancelButton;
	private Button popShareButton;

	public void showShareDialog(String shareText, String detailUrl,
			String imgUrl, String tid, int type, int isGroup) {
		ShareDialog shareDialog = new ShareDialog(this,
				R.style.transDialog, shareText, detailUrl,
				imgUrl, tid, type, isGroup, app.shareSource, app.shareSourceUrl);
		shareDialog.show();
		// The window attributes are changed after show(), so the dialog sits at the bottom at full
		// screen width.
		WindowManager.LayoutParams lp = shareDialog.getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = AppUtils.GetScreenWidth(this);
		shareDialog.getWindow().setAttributes(lp);
	}

	/**
	 * Places the shared popup 160dp to the left of and 17dp above the top-left corner of girdLay's
	 * visible rect on screen. The user's own threads show the cancel button and other threads the
	 * delete button; either one dismisses the popup and passes tid and isMyTheme to the fragment's
	 * reFreshMorePop. The listeners are set again on each call, so they hold the current thread
	 * and fragment.
	 */
	public void showItemMorePop(View girdLay, final String tid, final boolean isMyTheme,
			final String imageUrl, final String pic, final String subject, final String detailUrl,
			final int type, final int isGroup, final ThreadListFragment frag) {
		Rect outRect = new Rect();
		girdLay.getGlobalVisibleRect(outRect);
		if (null == morePopup) {
			View contentView = View
					.inflate(this, R.layout.more_pop_layout, null);
			morePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			morePopup.setFocusable(true);
			// A background lets the popup close on an outside touch or a back press on older
			// platform versions.
			morePopup.setBackgroundDrawable(new BitmapDrawable());
			morePopup.setAnimationStyle(R.style.popupWindow_anim_style);
			popDeleteButton = (Button) morePopup.getContentView().findViewById(
					R.id.delete);
			popCancelButton = (Button) morePopup.getContentView().findViewById(
					R.id.cancel);
			popShareButton = (Button) morePopup.getContentView().findViewById(
					R.id.share);
		}
		if (isMyTheme) {
			popCancelButton.setVisibility(View.VISIBLE);
			popDeleteButton.setVisibility(View.GONE);
			popCancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (morePopup.isShowing()) {
						morePopup.dismiss();
					}
					refreshPopFragment(tid, isMyTheme, frag);
				}
			});
		} else {
			popCancelButton.setVisibility(View.GONE);
			popDeleteButton.setVisibility(View.VISIBLE);
			popDeleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (morePopup.isShowing()) {
						morePopup.dismiss();
					}
					refreshPopFragment(tid, isMyTheme, frag);
				}
			});
		}
		popShareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showShareDialog(subject, detailUrl, imageUrl, pic, type,
						isGroup);
			}
		});
		morePopup.showAtLocation(girdLay, Gravity.LEFT | Gravity.TOP, outRect.left
				- DensityUtils.dip2px(this, 160.0f), outRect.top
				- DensityUtils.dip2px(this, 17.0f));
	}

	public void refreshAllFrag(boolean isPullRefresh) {
		for (ThreadListFragment frag : pageFragments) {
			frag.refreshView(isPullRefresh);
		}
	}

	/**
	 * A repeated registration is ignored, so each fragment is refreshed once per refreshAllFrag
	 * call.
	 */
	public void addMyself(ThreadListFragment frag) {
		if (!pageFragments.contains(frag)) {
			pageFragments.add(frag);
		}
	}

	@Override
	protected void onActivityResult(int reqNo, int resultNo, Intent data) {
		super.onActivityResult(reqNo, resultNo, data);
		// Only result code 4 with non-null data, from any child screen, triggers a full refresh;
		// the request code is not checked.
		if (data != null) {
			switch (resultNo) {
			case 4:
				refreshAllFrag(true);
				break;
			}
		}
	}

	/**
	 * Stores the flag for page 0, 1 or 2 (any other number stores nothing). The all header is then
	 * relabelled whichever page was set: "1" shows the site name, and anything else the default
	 * label.
	 */
	public void setIsCity(int pageNo, String isCity) {
		switch (pageNo) {
		case 0:
			allCity = isCity;
			break;
		case 1:
			newCity = isCity;
			break;
		case 2:
			bestCity = isCity;
			break;
		default:
			break;
		}
		if ("1".equals(isCity)) {
			allHeader.setText(AppUtils.getSiteName(this));
		} else {
			allHeader.setText("全部");
		}
	}
}
