package com.sylenex.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.lib.util.DeviceUtils;
import com.common.lib.util.Logger;
import com.common.lib.util.StringUtils;
import com.alibaba.fastjson.JSON;
import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChat;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.sylenex.MyApplication;
import com.sylenex.R;
import com.sylenex.bean.cmd.CmdEvent;
import com.sylenex.bean.cmd.CmdUser;
import com.sylenex.bean.response.ActivityItemBean;
import com.sylenex.model.response.ChatLimitResponse;
import com.sylenex.model.entity.CityVo;
import com.sylenex.bean.response.DiscoverBean;
import com.sylenex.bean.response.IndexBean;
import com.sylenex.bean.response.LoginBean;
import com.sylenex.model.bean.MyBean;
import com.sylenex.bean.response.TopicBean;
import com.sylenex.bean.response.UserInfoBean;
import com.sylenex.bean.response.VersionBean;
import com.sylenex.db.dao.CityDao;
import com.sylenex.emoji.Emojicon;
import com.sylenex.emoji.EmojiconClickListener;
import com.sylenex.emoji.EmojiconEditText;
import com.sylenex.fragment.BaseFragment;
import com.sylenex.fragment.DiscoverFragment;
import com.sylenex.fragment.MsgFragment;
import com.sylenex.fragment.MyAttentionFragment;
import com.sylenex.fragment.MyInfoFragment;
import com.sylenex.fragment.TopicFragment;
import com.sylenex.util.AppManager;
import com.sylenex.util.AppUtils;
import com.sylenex.util.DataCallback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主Activity
 */
public class MainActivity extends BaseActivity2 implements TextWatcher, EMEventListener, EmojiconClickListener, DataCallback {

	/** 页面容器 */
	public FrameLayout fragmentContainer;
	/** 标题图片 */
	public ImageView titleImage;
	/** 底栏布局 */
	public LinearLayout bottomLayout;
	/** 底栏图片 */
	public ImageView logoImage;
	private FragmentTabHost tabHost;
	/** 表情面板 */
	public LinearLayout emojiPanel;
	/** 表情按钮 */
	public ImageView emojiButton;
	/** 输入编辑框 */
	public EmojiconEditText inputEditText;
	/** 发送按钮 */
	public ImageView sendButton;
	/** 输入栏 */
	public LinearLayout inputBar;
	private View squareIndicator;
	private View topicIndicator;

	public String openTag = "square";

	String tag = "MainActivity";

	public List<ActivityItemBean> activitiesListBeans = null;

	public List<DiscoverBean> disFrgResBean = null;

	public List<BaseFragment> fragments = new ArrayList<BaseFragment>();

	public IndexBean resIndexBean = null;
	public MyBean myFrgResBean = null;
	private TopicBean resTopicBean;
	/** 最后返回键按下的系统时间 */
	private long lastBackPressTime = 0;
	public int selectedTab = 0;
	private HxConnectionListener connectionListener = null;

	private String topicAddtime;
	private String activitiesAddtime;
	private String indexAddtime;
	private List<EMConversation> conversationList;
	private TextView unreadLabel;

	public Map<String, UserInfoBean> userInfoMap = new HashMap<String, UserInfoBean>();

	public boolean hxInitialized = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		MobclickAgent.onProfileSignIn(AppUtils.getUid(this));

		openTag = getIntent().getStringExtra("openIndex");

		bindViews();
		setupTabs();
		// 首个选项卡开始时：环信登录、版本检查、私信限制，账号锁定状态
		initHxAndVersionAndState();
		doGetUserState();
		// 融云新消息、消息页已读时更新未读消息
		IntentFilter filter = new IntentFilter();
		filter.addAction("new_msg_come");
		filter.addAction("read_msg");
		registerReceiver(unreadReceiver, filter);

		Display display = this.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		app.setScreenWidth(metrics.widthPixels);
	}

	/**
	 * 检测版本
	 */
	private void checkVersion() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("appid", "sylenex");
		map.put("versions", DeviceUtils.getVersionName(this));
		map.put("clienttype", "android");

		getDataFromServer(2026, map, false, true, null);
	}

	/**
	 * 更新用户信息
	 */
	private void fetchUserDetails(String uidstr) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uidstr);
		getDataFromServer(2022, map, false, true, null);
	}

	private void showUpdateDialog(final VersionBean bean) {

		versionDialog = new AlertDialog.Builder(this).create();
		versionDialog.show();
		versionDialog.setCanceledOnTouchOutside(false); // 点击外面不关闭对话框
		Window window = versionDialog.getWindow();
		window.setContentView(R.layout.exit_theme_alerdiog);

		TextView tvTitle = (TextView) window.findViewById(R.id.my_dialog_title);
		TextView tvContent = (TextView) window.findViewById(R.id.my_dialog_content);
		TextView btnOk = (TextView) window.findViewById(R.id.my_dialog_confirm);
		TextView btnCancle = (TextView) window.findViewById(R.id.my_dialog_cancle);

		tvTitle.setText("新版本提示");
		tvContent.setText("亲，生活范发现新版本\n" + bean.getContent());
		final String updateUrl = bean.getUrl();
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				versionDialog.dismiss();

				if (StringUtils.isEmpty(updateUrl)) {
					showToast("暂无新版本");
					return;
				}

				Uri uri = Uri.parse(updateUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		btnCancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				versionDialog.dismiss();
			}
		});
	}

	AlertDialog versionDialog;

	/**
	 * 版本号去除点号 再将版本号字符串转成数字
	 */
	private int formateVersion(String vName) {
		String compactVName = vName.trim().replace(".", "");

		return Integer.parseInt(compactVName);
	}

	/**
	 * 切换到Intent指定的Tab，未登录时跳转登录页
	 */
	private void handleSelectTab() {
		int selectIndex = getIntent().getIntExtra("select", 0);
		if (selectIndex != 0) {

			if (AppUtils.isNull(AppUtils.getUid(this))) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				finish();
				return;
			}

			tabHost.setCurrentTab(selectIndex);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(unreadReceiver);

		if (connectionListener != null) {
			EMChatManager.getInstance().removeConnectionListener(connectionListener);
		}
	}

	private void loginHuanxinIfStored(boolean needPD) {
		String useranme = spUtil.getStrPreferenceByParamName("huanxin_username");
		String pwd = spUtil.getStrPreferenceByParamName("huanxin_password");

		String nickname = AppUtils.GetUserNickName(this);

		if (!StringUtils.isEmpty(useranme) && !StringUtils.isEmpty(pwd)
				&& !StringUtils.isEmpty(AppUtils.GetRongCloudToken(this))) {
			loginHuanxin(useranme, pwd, nickname);
		} else {
			fetchLoginInfo(needPD);
		}
	}

	private void bindViews() {
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		logoImage = (ImageView) findViewById(R.id.logo_image);
		fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container_framelayout);

		titleImage = (ImageView) findViewById(R.id.title_image);

		tabHost = (FragmentTabHost) findViewById(R.id.tab_host);

		emojiPanel = (LinearLayout) findViewById(R.id.emoji_panel);
		emojiPanel.setVisibility(View.GONE);
		emojiButton = (ImageView) findViewById(R.id.emoji_bt);
		inputEditText = (EmojiconEditText) findViewById(R.id.input_edittext);
		sendButton = (ImageView) findViewById(R.id.send_bt);
		inputBar = (LinearLayout) findViewById(R.id.input_bar);

		// 显示隐藏表情面板
		emojiButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (emojiPanel.getVisibility() == View.VISIBLE) {
					emojiPanel.setVisibility(View.GONE);
				} else {
					emojiPanel.setVisibility(View.VISIBLE);
				}
			}
		});
		// 输入编辑框编辑监听
		inputEditText.addTextChangedListener(this);
	}

	/**
	 * 加载指定布局
	 */
	private View inflateView(int indicator) {
		return getLayoutInflater().inflate(indicator, null);
	}

	private void setupTabs() {
		tabHost.setup(this, getSupportFragmentManager(), R.id.real_tab_content);
		squareIndicator = inflateView(R.layout.tab_square);
		tabHost.addTab(tabHost.newTabSpec("square").setIndicator(squareIndicator), MyAttentionFragment.class, null);
		View msgIndicator = inflateView(R.layout.tab_msg);
		tabHost.addTab(tabHost.newTabSpec("msg").setIndicator(msgIndicator), MsgFragment.class, null);
		topicIndicator = inflateView(R.layout.tab_topic);
		tabHost.addTab(tabHost.newTabSpec("topic").setIndicator(topicIndicator), TopicFragment.class, null);
		View disIndicator = inflateView(R.layout.tab_discover);
		tabHost.addTab(tabHost.newTabSpec("discover").setIndicator(disIndicator), DiscoverFragment.class, null);
		View myIndicator = inflateView(R.layout.tab_my);
		tabHost.addTab(tabHost.newTabSpec("my").setIndicator(myIndicator), MyInfoFragment.class, null);
		unreadLabel = (TextView) findViewById(R.id.unread_msg_number);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == 6 || resultCode == 2) {
			for (BaseFragment fm : fragments) {
				if (fm instanceof MyInfoFragment) {
					fm.refreshView(true);
				}
			}
		}

		if (resultCode == 4) {
			Logger.e(tag, "onActivityResult RESPUBLISHTOPIC");
			for (BaseFragment fm : fragments) {
				if (fm instanceof MyAttentionFragment) {
					fm.onActivityResult(requestCode, resultCode, data);
				}
			}
		}

		if (resultCode == 6) {
			for (BaseFragment fm : fragments) {
				if (fm instanceof MyAttentionFragment) {
					fm.refreshView(false);
				}
			}
		}

		if (resultCode == 3) {
			for (BaseFragment fm : fragments) {
				if (fm instanceof MyInfoFragment) {
					fm.refreshView(true);
				}
			}
			for (BaseFragment fm : fragments) {
				if (!(fm instanceof MyInfoFragment)) {
					fm.refreshView(true);
				}
			}
		}
	}

	private void loginHuanxin(final String userid, final String pwd, final String nickname) {

		EMChatManager.getInstance().login(userid, pwd, new EMCallBack() {// 回调
			@Override
			public void onSuccess() {
				Logger.e(tag, "EMChatManager onSuccess");

				EMChatManager.getInstance().updateCurrentUserNick(nickname);// 更新当前用户的昵称

				spUtil.setStrPreferenceValueByParamName("huanxin_username", userid);
				spUtil.setStrPreferenceValueByParamName("huanxin_password", pwd);

				registerHxListeners();
			}

			@Override
			public void onProgress(int progress, String status) {
				Logger.e(tag, "EMChatManager onProgress");
			}

			@Override
			public void onError(int code, String message) {
				Logger.e(tag, "EMChatManager onError");

				Logger.e(tag, "Huanxin login fail >>>>>>>>  message = " + message);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.e(tag, "onKeyDown .........");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				lastBackPressTime = System.currentTimeMillis();
			} else {
				app.onTerminate();
			}
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		Logger.e(tag, "onNewIntent ....");
		openTag = getIntent().getStringExtra("openIndex");
		handleSelectTab();

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		Logger.e(tag, "onResume>>>>>>>>>>>> isConflict = " + AppManager.getInstance().isConflict + " , isBeLocked = " + AppManager.getInstance().isBeLocked);

		MobclickAgent.onResume(this);
		if (AppManager.getInstance().isConflict) {// 环信切换
			logoutHX(false);
		} else if (AppManager.getInstance().isBeLocked) {// 管理员锁定用户
			showToast("您的账号已被管理员锁定，暂时无法登录!");
			AppUtils.loginOut(MainActivity.this);
			Intent intent = new Intent(MainActivity.this, LoginActivity.class);
			// 取消之前打开的所有Activity
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}

		if (!StringUtils.isEmpty(openTag)) {

			Logger.e(tag, "onResume openTag = " + openTag);

			tabHost.onTabChanged(openTag);

			openTag = null;
		}

		AppManager.getInstance().setCmdEventListener(this);
		refreshConversationList();
		AppManager.getInstance().pushActivity(this);
		EMChatManager.getInstance().registerEventListener(this,new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage, EMNotifierEvent.Event.EventOfflineMessage, EMNotifierEvent.Event.EventConversationListChanged });

	}

	@Override
	protected void onStop() {
		EMChatManager.getInstance().unregisterEventListener(this);
		AppManager.getInstance().popActivity(this);
		super.onStop();
	}

	/**
	 * 更新未读消息
	 */
	public void updateUnreadLabel() {
		int count = getUnreadMsgCountTotal();
		if (count > 99) {
			unreadLabel.setVisibility(View.VISIBLE);
			unreadLabel.setText("..");
		} else if (count > 0) {
			unreadLabel.setVisibility(View.VISIBLE);
			unreadLabel.setText("" + count);
		} else {
			unreadLabel.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 未读消息数：环信和融云
	 */
	public int getUnreadMsgCountTotal() {
		int count = EMChatManager.getInstance().getUnreadMsgsCount();
		for (Conversation conversation : MyApplication.mRongIMClient.getConversationList()) {
			count += conversation.getUnreadMessageCount();
		}
		return count;
	}

	private BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateUnreadLabel();
		}
	};

	@Override
	public void afterTextChanged(Editable arg0) {
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	}

	/**
	 * 输入监听
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (!StringUtils.isEmpty(s.toString())) {
			sendButton.setImageResource(R.drawable.send_button_active);
		} else {
			sendButton.setImageResource(R.mipmap.send_button_normal);
		}
	}

	/**
	 * 按下时按需隐藏软键盘和表情面板
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (isShouldHideInput(emojiPanel, ev)) {
				hideSoftInput(emojiPanel.getWindowToken());
				emojiPanel.setVisibility(View.GONE);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 保存当前城市信息
	 */
	public void saveMyCityInfo() {
		CityDao cityDao = CityDao.getInstance(this);
		CityVo cityBean = cityDao.getCityById(AppUtils.getSiteId(this) + "");

		if (cityBean != null) {
			AppUtils.setSitePY(this, cityBean.getPinyin());
			AppUtils.setSiteName(this, cityBean.getTitle());
		}
		AppUtils.setSiteId(this, Integer.valueOf(AppUtils.getSiteId(this) + ""));
	}

	/**
	 * 更新城市数据库
	 */
	public void insertToCityDB(List<CityVo> cityList) {
		CityDao cityDao = CityDao.getInstance(this);
		cityDao.updateCityInfo(cityList);
	}

	/**
	 * 广场选项卡 赋值
	 * */
	public void setResIndexBean(IndexBean list) {
		this.resIndexBean = list;
	}

	/**
	 * 广场选项卡 读取
	 */
	public IndexBean getResIndexBean() {
		return resIndexBean;
	}

	/**
	 * 话题选项卡 赋值
	 */
	public void setResTopicBean(TopicBean res) {
		this.resTopicBean = res;
	}

	/**
	 * 话题选项卡 读取
	 */
	public TopicBean getResTopicBean() {
		return resTopicBean;
	}

	/**
	 * 发现选项卡 读取
	 */
	public List<DiscoverBean> getDisFrgResBean() {
		return disFrgResBean;
	}

	/**
	 * 发现选项卡 赋值
	 * */
	public void setDisFrgResBean(List<DiscoverBean> list) {
		this.disFrgResBean = list;
	}

	/**
	 * 我的选项卡 读取
	 */
	public MyBean getMyFrgResBean() {
		return myFrgResBean;
	}

	/**
	 * 我的选项卡 赋值
	 */
	public void setMyFrgResBean(MyBean resMy) {
		this.myFrgResBean = resMy;
	}

	public List<ActivityItemBean> getActivitiesListBeans() {
		return activitiesListBeans;
	}

	public void setActivitiesListBeans(List<ActivityItemBean> activitiesListBeans) {
		this.activitiesListBeans = activitiesListBeans;
	}

	public void initHxAndVersionAndState() {
		hxInitialized = true;

		if (EMChat.getInstance().isLoggedIn() && !StringUtils.isEmpty(AppUtils.GetRongCloudToken(this))) {
			registerHxListeners();
		} else {
			loginHuanxinIfStored(false);
		}
		MyApplication.mRongIMClient = RongIMClient.connect(AppUtils.GetRongCloudToken(this), null);

		checkVersion();
		checkMsgLimit();

	}

	/**
	 * 退出环信和本地登录，回到登录页。lockedByAdmin：被管理员锁定，否则是账号在别处登录
	 */
	void logoutHX(boolean lockedByAdmin) {
		EMChatManager.getInstance().logout();
		AppManager.getInstance().isConflict = false;
		AppUtils.loginOut(MainActivity.this);
		showToast(lockedByAdmin ? "您的账号已被管理员锁定，暂时无法登录!" : "您的账号已在其他设备登录，请重新登录");
		Intent intent = new Intent(MainActivity.this, LoginActivity.class);
		// 取消之前打开的所有Activity
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	/**
	 * 广场选项卡的标签
	 */
	public View getFristIndicator() {
		return squareIndicator;
	}

	/**
	 * 获取广场刷新的时间
	 */
	public String getIndexAddtime() {
		return indexAddtime;
	}

	public void setIndexAddtime(String indexAddtime) {
		this.indexAddtime = indexAddtime;
	}

	public String getTopicAddtime() {
		return topicAddtime;
	}

	public void setTopicAddtime(String topicAddtime) {
		this.topicAddtime = topicAddtime;
	}

	public String getActivitiesAddtime() {
		return activitiesAddtime;
	}

	public void setActivitiesAddtime(String activitiesAddtime) {
		this.activitiesAddtime = activitiesAddtime;
	}

	/**
	 * 获取当前用户的状态
	 */
	public void doGetUserState() {
		Map<String, String> params = new HashMap<String, String>();
		String uid = AppUtils.getUid(this);
		params.put("uid", uid);

		getDataFromServer(2021, params, false, true, null);
	}

	/**
	 * 删除会话
	 */
	public void doDeletConversion(String talker) {
		EMChatManager.getInstance().deleteConversation(talker, false);
		refreshFragments(false);
		updateUnreadLabel();
	}

	/**
	 * 刷新消息页面
	 */
	private void refreshFragments(boolean flag) {
		for (BaseFragment bf : fragments) {
			if (bf instanceof MsgFragment) {
				bf.refreshView(flag);
			}
		}
	}

	/**
	 * 通知UI刷新所有对话，请求新会话用户的信息
	 */
	private void refreshConversationList() {
		runOnUiThread(new Runnable() {
			public void run() {
				getUserDetail(new ArrayList<String>(EMChatManager.getInstance().getAllConversations().keySet()));
				refreshFragments(false);
				updateUnreadLabel();
			}
		});
	}

	/**
	 * 注册环信监听事件
	 */
	final void registerHxListeners() {

		EMContactManager.getInstance().setContactListener(new ContactListener(this));// 设置联系人变化监听
		connectionListener = new HxConnectionListener(this);
		EMChatManager.getInstance().addConnectionListener(connectionListener);// 注册一个监听连接状态的listener
	}

	/**
	 * 环信监听事件
	 */
	@Override
	public void onEvent(EMNotifierEvent event) {
		EMMessage message = null;
		if (event.getData() instanceof EMMessage) {
			message = (EMMessage) event.getData();
		}
		switch (event.getEvent()) {
		case EventNewMessage:
			AppManager.getInstance().getNotifier().onNewMsg(message);

			refreshConversationList();

			break;
		case EventOfflineMessage:
			refreshConversationList();
			break;

		case EventConversationListChanged:
			refreshConversationList();

			break;
		default:
			break;
		}

	}

	/**
	 * 获取会话列表
	 */
	public List<EMConversation> getConverList() {
		return conversationList;
	}

	/**
	 * 保存会话列表
	 * */
	public void setMsgContactList(List<EMConversation> converlist) {
		this.conversationList = converlist;
	}

	public void addMyself(BaseFragment frragment) {
		if (!fragments.contains(frragment)) {
			this.fragments.add(frragment);
		}
	}

	/**
	 * 请求尚未缓存的用户信息
	 */
	public void getUserDetail(List<String> uidList) {
		List<String> missingUids = new ArrayList<String>();
		for (int i = 0; i < uidList.size(); i++) {
			String uid = uidList.get(i);
			if (!userInfoMap.containsKey(uid)) {
				missingUids.add(uid);
			}
		}
		if (!missingUids.isEmpty()) {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < missingUids.size(); i++) {
				builder.append(missingUids.get(i));
				if (i != missingUids.size() - 1) {
					builder.append(",");
				}
			}
			if (!StringUtils.isEmpty(builder.toString())) {
				fetchUserDetails(builder.toString());
			}
		}
	}

	@Override
	public void onDataAcquiredSuccess(int statuCode, int code, String msg, String data, boolean isFirstShow, Fragment fm, boolean isRefresh) {
		if (fm != null) {
			BaseFragment fragment = (BaseFragment) fm;
			fragment.onDataAcquiredSuccess(statuCode, code, msg, data, isFirstShow, isRefresh);
			return;
		}

		switch (statuCode) {
		case 2020:
			if (code == 100 && !StringUtils.isEmpty(data) && !"[]".equals(data)) {
				LoginBean logininfo = com.alibaba.fastjson.JSON.parseObject(data, LoginBean.class);

				String rytoken = logininfo.getRytoken();
				Logger.e(tag, "rytoken = " + rytoken);

				AppUtils.SetRongCloudToken(this, rytoken);
				MyApplication.mRongIMClient = RongIMClient.connect(rytoken, null);

				String username = logininfo.getUsername();
				String pwd = logininfo.getPassword();
				String nickname = logininfo.getNickname();
				loginHuanxin(username, pwd, nickname);

			}
			break;
		case 2026: {// 版本更新提示
			if (code == 100 && !StringUtils.isEmpty(data) && !"[]".equals(data)) {
				VersionBean bean = com.alibaba.fastjson.JSON.parseObject(data, VersionBean.class);
				String newVersion = bean.getTitle();
				String version = DeviceUtils.getVersionName(this);
				int newVer = formateVersion(newVersion);

				int currVer = formateVersion(version);

				if (newVer > currVer) {
					showUpdateDialog(bean);
				}
			}

		}
			break;
		case 5001:
			if (code == 100 && !StringUtils.isEmpty(data) && !"[]".equals(data)) {
				Logger.e(tag, "LINMSGAPIINDEX data = " + data);

				ChatLimitResponse res = com.alibaba.fastjson.JSON.parseObject(data, ChatLimitResponse.class);

				app.setResLimitChat(res);

				CmdEvent event = new CmdEvent();
				CmdUser user = new CmdUser();
				user.setIslock(res.getIslock());
				user.setLocktime(res.getLocktime());
				event.setUser(user);

				onCmdEvent(event, false);
			}
			break;
		case 2022:
			if (code == 100 && !StringUtils.isEmpty(data) && !"[]".equals(data)) {
				List<UserInfoBean> infolist = com.alibaba.fastjson.JSON.parseArray(data, UserInfoBean.class);

				if (infolist != null && !infolist.isEmpty()) {
					for (UserInfoBean info : infolist) {
						userInfoMap.put(info.getUid(), info);
					}
					refreshFragments(false);
					return;
				}
			}
			refreshFragments(true);
			break;
		case 2021:

			if (code == 100 && !StringUtils.isEmpty(data) && !"[]".equals(data)
					&& "1".equals(com.alibaba.fastjson.JSON.parseObject(data).getString("islock"))) {// 被管理员锁定
				logoutHX(true);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取登录信息
	 */
	private void fetchLoginInfo(boolean needPD) {
		Map<String, String> params = new HashMap<String, String>();
		String uid = AppUtils.getUid(this);
		params.put("uid", uid);
		getDataFromServer(2020, params, needPD, true, null);
	}

	/**
	 * 命令事件回调，在UI线程处理
	 */
	@Override
	public void onCmdEvent(final CmdEvent event, boolean isReged) {

		this.runOnUiThread(new CmdEventRunnable(this, event, isReged));

	}

	/**
	 * 检查信息状态
	 */
	public void checkMsgLimit() {
		Map<String, String> params = new HashMap<String, String>();
		String uid = AppUtils.getUid(this);
		params.put("uid", uid);
		params.put("versions", DeviceUtils.getVersionName(this));// 当前版本号
		params.put("clienttype", "android");// 客户端类型
		getDataFromServer(5001, params, false, true, null);
	}

	/**
	 * 点击表情删除键
	 */
	@Override
	public void onEmojiconBackspaceClicked() {
		KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, 6);
		inputEditText.dispatchKeyEvent(event);
	}

	/**
	 * 点击表情
	 */
	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		if (emojicon != null) {
			inputEditText.append(emojicon.getEmoji());
		}
	}

}
