/*
 * A "my profile" screen: onCreate builds the view, points the title-bar buttons and every
 * clickable row at onClick, then requests the user's data as task 2008 through getDataFromServer.
 * The reply arrives in onDataAcquiredSuccess, which parses the JSON into a MyBean and hands it to
 * showUserInfo to fill the texts, icons and third-party binding flags. Most rows open another
 * screen for a result; a child result of 2 or 6 sets dataChanged and reloads. Leaving by the back
 * key or the left title button passes result 6 to the caller only when dataChanged is set.
 * initViews must run before any load, because the reply handlers use the view fields.
 */
package com.sylenex.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.sylenex.R;
import com.sylenex.model.bean.MyBean;
import com.sylenex.util.AppUtils;
import com.sylenex.widget.CircleImageView;
import com.sylenex.widget.pullrefresh.OnRefreshListener;
import com.sylenex.widget.pullrefresh.PullToRefreshBase;
import com.sylenex.widget.pullrefresh.PullToRefreshScrollView;
import com.common.lib.util.ImageUtils;
import com.common.lib.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的页面
 */
public class MyInfoActivity extends BaseActivity implements OnClickListener,
		OnRefreshListener<ScrollView> {

	private String userId = null;
	private Context context = null;
	/**
	 * Binding flags set by showUserInfo from user_third_party and sent to AccountBoundActivity;
	 * all three stay false until a load succeeds.
	 */
	private boolean qqBound = false, wechatBound = false, weiboBound = false;

	// 标记是否修改过用户信息，标记结果码是否是onActivityResult()方法中的回复码，以便在finish()前setResult()
	private boolean dataChanged = false;

	// 用户信息上下拖动刷新scrollView
	private PullToRefreshScrollView scrollView;

	// 用户信息
	private RelativeLayout userInfoLayout;
	private CircleImageView avatar;
	private ImageView avatarBadge;
	private TextView nicknameText;
	private TextView integrationText;
	private LinearLayout postsLayout;
	private TextView postCountText;
	private LinearLayout commentsLayout;
	private TextView friendCountText;
	private LinearLayout friendsLayout;
	private TextView listenCountText;

	// 特权，等级等
	private RelativeLayout privilegeLayout;
	private ImageView levelIcon;
	private ImageView vipIcon;
	private ImageView groupIcon;

	// 切换地区
	private RelativeLayout cityLayout;
	private ImageView cityIcon;
	private TextView siteNameText;
	private ImageView cityArrow;

	// 板块收藏
	private RelativeLayout sectionLayout;
	private ImageView sectionIcon;
	private RelativeLayout collectLayout;
	private ImageView collectIcon;

	// 邀请朋友加入
	private RelativeLayout inviteLayout;
	private ImageView inviteIcon;

	// 帐号绑定
	private RelativeLayout accountBoundLayout;
	private ImageView boundArrow;
	private ImageView boundIconExtra;
	private ImageView weiboIcon;
	private ImageView wechatIcon;
	private ImageView qqIcon;
	/**
	 * Default images read from the layout in initViews, so showUserInfo can put back the unbound
	 * look on every reload.
	 */
	private Drawable weiboUnboundIcon, wechatUnboundIcon, qqUnboundIcon;

	// 设置
	private ImageView settingIcon;

	// 关于
	private RelativeLayout aboutLayout;
	private ImageView aboutIcon;

	// 加入我们
	private RelativeLayout joinUsLayout;
	private ImageView joinUsIcon;

	@Override
	public void onClick(View v) {
		Intent intent = null;

		switch (v.getId()) {
		case R.id.my_user_info_layout:
			// 我的个人信息
			intent = new Intent(context, ModificationMyInfoActivity.class);
			// Uses request code 5 and returns at once, so the shared launch below does not start a
			// second screen.
			startActivityForResult(intent, 5);
			return;

		case R.id.my_post_layout:
			// 我发布的帖子
			intent = new Intent(context, MySelfInfoActivity.class);
			// Posts and comments open the same MySelfInfoActivity and differ only by the boolean
			// isPl extra: false here, true for the comment row.
			intent.putExtra("isPl", false);
			break;

		case R.id.my_comment_layout:
			// 我的评论
			intent = new Intent(context, MySelfInfoActivity.class);
			intent.putExtra("isPl", true);
			break;

		case R.id.my_friend_layout:
			// 我的好友
			intent = new Intent(context, MyFriendActivity.class);
			intent.putExtra("type", 1);
			break;

		case R.id.my_privilege:
			// 我的特权
			intent = new Intent(context, CommonWebViewActivity.class);
			intent.putExtra("webUrl", "http://api.service.example/privilege");
			break;

		case R.id.my_city_layout:
			// 切换地区
			intent = new Intent(context, SelectCityActivity.class);
			break;

		case R.id.my_collect_layout:
			// 板块收藏
			intent = new Intent(context, MyCollectActivity.class);
			break;

		case R.id.my_invite_layout:
			// 邀请联系人
			intent = new Intent(context, InviteFriendActivity.class);
			break;

		case R.id.my_account_bound_layout:
			// 帐号绑定
			intent = new Intent(context, AccountBoundActivity.class);
			// Sends the flags from the last showUserInfo call, so before any successful load all
			// three are sent as false.
			intent.putExtra("isQQBound", qqBound);
			intent.putExtra("isWBBound", weiboBound);
			intent.putExtra("isWXBound", wechatBound);
			break;

		case R.id.my_about_layout:
			// 关于
			intent = new Intent(context, CommonWebViewActivity.class);
			intent.putExtra("webUrl", "http://api.service.example/about/center");
			break;

		case R.id.my_joinus_layout:
			// 加入我们
			intent = new Intent(context, CommonWebViewActivity.class);
			intent.putExtra("webUrl", "http://api.service.example/about/joinus");
			break;

		case R.id.title_left_img:
			if (dataChanged) {
				// Result 6 is set only when a child screen reported a change, letting the caller
				// tell whether to refresh.
				setResult(6);
			}
			finish();
			break;

		case R.id.title_right_img:
			// 系统设置
			intent = new Intent(context, SettingActivity.class);
			break;
		default:
			break;
		}

		if (null != intent) {
			startActivityForResult(intent, 1);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_info_activity);
		// 自定义Tab的标题栏
		initTitleView(this, R.drawable.title_left_btn_bg, "我的",
				R.drawable.setting_selector);
		// These listeners lead to the title_right_img and title_left_img cases in onClick.
		getRightIv(this).setOnClickListener(this);
		getLeftImg(this).setOnClickListener(this);
		context = this;
		// Must come before loadUserInfo, since the reply handler calls scrollView and the text
		// views found here.
		initViews();
		loadUserInfo(true, true);
	}

	@Override
	public void onDataAcquiredSuccess(int taskId, int stateCodes,
			String message, String data, boolean isCache) {
		// Only task 2008 is handled; replies for any other task id are ignored.
		switch (taskId) {

		case 2008:
			// 用户信息
			if (scrollView.isRefreshing()) {
				scrollView.onRefreshComplete();
			}

			// Success needs state code 100 and data that is neither empty nor "[]"; for example,
			// code 100 with data "[]" takes the error branch and shows the server message as a
			// toast.
			if (stateCodes == 100
					&& !StringUtils.isEmpty(data) && !"[]".equals(data)) {
				MyBean bean = JSON.parseObject(data, MyBean.class);
				showUserInfo(bean);
			} else {
				// 出错了。
				dismissLoadDialog();
				showToast(message);
			}

			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key follows the same steps as the left title button: set result 6 if needed,
		// then finish and consume the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (dataChanged) {
				setResult(6);
			}
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * A pull-down reloads with isCache false and the load dialog on, unlike onCreate, which passes
	 * true for both.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// 刷新数据
		loadUserInfo(false, true);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so a result of 2 or 6 from any child screen marks the
		// data changed and reloads, and that change is then passed on when this screen closes.
		if (resultCode == 2
				|| resultCode == 6) {
			// 说明修改了信息，刷新数据
			dataChanged = true;
			loadUserInfo(true, true);
		}
	}

	/**
	 * 填充信息
	 * */
	private void showUserInfo(MyBean bean) {
		// The avatar is loaded only for a non-empty URL; otherwise the image already shown is
		// kept.
		if (!StringUtils.isEmpty(bean.getAvatar())) { // 用户头像
			ImageUtils.loadDrawable(context, avatar, bean.getAvatar());
		}

		if (bean.getUserGroup() != null) { // 会员类型
			String groupUrl = bean.getUserGroup().getGimg();
			if (!StringUtils.isEmpty(groupUrl)) {
				groupIcon.setVisibility(View.VISIBLE);
				// The group image is loaded at 31 by 29 pixels, with the same size in the URL
				// suffix; this method only ever makes it visible and never hides it again.
				ImageUtils.loadDrawable(context, groupIcon, groupUrl
						+ "?imageView2/1/w/31/h/29", 31, 29);
			}
		}

		nicknameText.setText(bean.getNickname()); // 昵称
		integrationText.setText("已获得积分：" + bean.getIntegration());
		postCountText.setText(bean.getTnum()); // 帖子数
		friendCountText.setText(bean.getFnum());
		listenCountText.setText(bean.getUser_listen());
		siteNameText.setText(AppUtils.getSiteName(this));

		// All three flags and icons are reset before the scan, so a binding that is gone since the
		// last load shows as unbound again.
		qqBound = false;
		weiboBound = false;
		wechatBound = false;
		qqIcon.setImageDrawable(qqUnboundIcon);
		weiboIcon.setImageDrawable(weiboUnboundIcon);
		wechatIcon.setImageDrawable(wechatUnboundIcon);
		if (bean.getUser_third_party() != null
				&& bean.getUser_third_party().length > 0) {
			// Each code turns on one binding: for example ["1","3"] marks QQ and WeChat bound and
			// leaves Weibo unbound; codes other than "1", "2" and "3" are ignored.
			for (String type : bean.getUser_third_party()) {
				if ("1".equals(type)) { // QQ
					qqIcon.setImageResource(R.drawable.qq_bound);
					qqBound = true;
				} else if ("2".equals(type)) { // 微博
					weiboIcon.setImageResource(R.drawable.weibo_bound);
					weiboBound = true;
				} else if ("3".equals(type)) { // 微信
					wechatIcon.setImageResource(R.drawable.wechat_bound);
					wechatBound = true;
				}
			}
		}
	}

	/**
	 * 获取信息
	 * */
	private void loadUserInfo(boolean isCache, boolean isShowLoadDialog) {
		Map<String, String> params = new HashMap<String, String>();
		// The only request parameter is the uid from AppUtils; the reply comes back to
		// onDataAcquiredSuccess under the same task id, 2008.
		params.put("uid", AppUtils.getUid(this));
		getDataFromServer(2008, params, isCache,
				isShowLoadDialog);
	}

	private void initViews() {
		// 在上
		scrollView = (PullToRefreshScrollView) findViewById(R.id.my_refresh_scroll);
		userInfoLayout = (RelativeLayout) findViewById(R.id.my_user_info_layout);
		avatar = (CircleImageView) findViewById(R.id.my_avatar);
		avatarBadge = (ImageView) findViewById(R.id.my_avatar_badge);
		nicknameText = (TextView) findViewById(R.id.my_nickname);
		integrationText = (TextView) findViewById(R.id.my_user_integration);
		postsLayout = (LinearLayout) findViewById(R.id.my_post_layout);
		postCountText = (TextView) findViewById(R.id.my_post_count);
		commentsLayout = (LinearLayout) findViewById(R.id.my_comment_layout);
		friendCountText = (TextView) findViewById(R.id.my_friend_count);
		friendsLayout = (LinearLayout) findViewById(R.id.my_friend_layout);
		listenCountText = (TextView) findViewById(R.id.my_listen_count);

		// 中间
		privilegeLayout = (RelativeLayout) findViewById(R.id.my_privilege);
		levelIcon = (ImageView) findViewById(R.id.my_level_icon);
		vipIcon = (ImageView) findViewById(R.id.my_vip_icon);
		groupIcon = (ImageView) findViewById(R.id.my_group_icon);
		cityLayout = (RelativeLayout) findViewById(R.id.my_city_layout);
		cityIcon = (ImageView) findViewById(R.id.my_city_icon);
		cityArrow = (ImageView) findViewById(R.id.my_city_arrow);
		siteNameText = (TextView) findViewById(R.id.my_city);
		// 板块收藏暂不开放
		sectionLayout = (RelativeLayout) findViewById(R.id.my_section_layout);
		sectionIcon = (ImageView) findViewById(R.id.my_section_icon);
		collectLayout = (RelativeLayout) findViewById(R.id.my_collect_layout);
		collectIcon = (ImageView) findViewById(R.id.my_collect_icon);
		inviteLayout = (RelativeLayout) findViewById(R.id.my_invite_layout);
		inviteIcon = (ImageView) findViewById(R.id.my_invite_icon);

		// 中下部
		accountBoundLayout = (RelativeLayout) findViewById(R.id.my_account_bound_layout);
		boundArrow = (ImageView) findViewById(R.id.my_bound_arrow);
		boundIconExtra = (ImageView) findViewById(R.id.my_bound_icon);
		weiboIcon = (ImageView) findViewById(R.id.my_bound_weibo);
		wechatIcon = (ImageView) findViewById(R.id.my_bound_wechat);
		qqIcon = (ImageView) findViewById(R.id.my_bound_qq);
		// Read before any setImageResource call, so these hold the layout's unbound images that
		// showUserInfo restores.
		weiboUnboundIcon = weiboIcon.getDrawable();
		wechatUnboundIcon = wechatIcon.getDrawable();
		qqUnboundIcon = qqIcon.getDrawable();
		settingIcon = (ImageView) findViewById(R.id.my_setting_icon);
		aboutLayout = (RelativeLayout) findViewById(R.id.my_about_layout);
		aboutIcon = (ImageView) findViewById(R.id.my_about_icon);
		joinUsLayout = (RelativeLayout) findViewById(R.id.my_joinus_layout);
		joinUsIcon = (ImageView) findViewById(R.id.my_joinus_icon);

		// Each view registered below has a matching case in onClick, and the scroll view's
		// pull-down leads to onRefresh.
		scrollView.setOnRefreshListener(this);
		userInfoLayout.setOnClickListener(this);
		postsLayout.setOnClickListener(this);
		commentsLayout.setOnClickListener(this);
		friendsLayout.setOnClickListener(this);
		privilegeLayout.setOnClickListener(this);
		cityLayout.setOnClickListener(this);
		collectLayout.setOnClickListener(this);
		inviteLayout.setOnClickListener(this);
		accountBoundLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		joinUsLayout.setOnClickListener(this);
	}
}
