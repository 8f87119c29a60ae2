/*
 * Shows the signed-in member's profile page: nickname, avatar, points, topic, comment and friend
 * counts, a level badge, bound third-party accounts and the current city. The root view is kept in
 * a static field, so it is inflated and filled only once, and later onCreateView calls detach it
 * from its old parent and return it. Two POST requests keyed by uid feed the page: initData fills
 * the profile and ThirdAccountState the account icons. Their callbacks post numbered messages to
 * mHandler, which turns icons on or switches between the content and the no-network panel.
 */
package com.sylenex.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylenex.widget.pullrefresh.PullToRefreshBase;
import com.sylenex.widget.pullrefresh.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylenex.activity.AccountBoundActivity;
import com.sylenex.InviteMainActivity;
import com.sylenex.activity.MainActivity;
import com.sylenex.activity.ModificationMyInfoActivity;
import com.sylenex.MyApplication;
import com.sylenex.activity.MyCollectActivity;
import com.sylenex.MyFriendsActivity;
import com.sylenex.MySelfInfoActivity;
import com.sylenex.R;
import com.sylenex.SettingActivity;
import com.sylenex.SwitchCityActivity;
import com.sylenex.WebViewActivity;
import com.sylenex.adapter.AbstractSpinerAdapter;
import com.sylenex.bean.City;
import com.sylenex.db.SiteDB;
import com.sylenex.util.SpinerPopWindow;
import com.sylenex.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every tappable row and as the item listener for the city popup.
 */
public class MyInfoFragment extends BaseFragment implements View.OnClickListener,
		AbstractSpinerAdapter.IOnItemSelectListener {
	/**
	 * Shared by all instances; null means the next onCreateView must inflate, bind and register
	 * everything, and onDestroy resets it.
	 */
	public static View rootView;
	private MainActivity mainActivity;
	private RelativeLayout account_bind, top_rl, my_collect;
	private LinearLayout select_city, friends_ll, zhuti_ll, pinlun_ll;
	private TextView select_city_tv, jf_tv, zt_tv, pl_tv, fy_tv, poster;
	private ImageView iv_poster, iv2, iv3, iv4;
	private String cityName;
	private SpinerPopWindow mSpinerPopWindow;
	/**
	 * Filled from SiteDB; popup positions and onItemClick indexes refer to this list, which
	 * onResume reloads.
	 */
	private LinkedList<City> cityArrayList = new LinkedList<City>();
	private PullToRefreshScrollView pullToRefreshScrollView;
	private SiteDB siteDB;
	/**
	 * Static flag that makes the next onResume reload the profile; it is cleared once the reload
	 * is started.
	 */
	public static boolean needupdate = false;
	/**
	 * Created lazily in initData and reused across refreshes; ThirdAccountState uses its own local
	 * client instead.
	 */
	private AsyncHttpClient client;
	private ImageButton right;
	/**
	 * Binding identifiers for QQ, Weibo and WeChat from the last successful ThirdAccountState;
	 * null before that, and a non-empty value turns the matching icon on.
	 */
	private String mStrqq, mStrwb, mStrwx;
	private RelativeLayout my_invite, my_join, my_service_center;
	private ProgressBar loading_bar;
	private ImageView mImage_net;
	private RelativeLayout rl_net;
	private RelativeLayout personal_level;
	private ImageView personal_imageview_level;
	private DisplayImageOptions avataroptions;

	/**
	 * Registered for "net_disconnect" on first inflation and unregistered in onDestroy.
	 */
	private BroadcastReceiver netdisReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getAction().equals("net_disconnect");
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the host to be MainActivity; any other host throws ClassCastException
		// here.
		mainActivity = (MainActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Records in shared app state that tab index 4 is showing.
		MyApplication.currentTab = 4;
		// 当前视图为空，对视图进行初始化。
		if (null == rootView) {
			// Inflated without a parent; the container passed by the framework attaches it after
			// return.
			rootView = getActivity().getLayoutInflater().inflate(
					R.layout.fragment_myinfo, null);
			initView(rootView);
			IntentFilter filter_message = new IntentFilter();
			filter_message.addAction("net_disconnect");
			// Registration happens only in this first-inflation branch, matching the single
			// unregister in onDestroy.
			getActivity().registerReceiver(netdisReceiver, filter_message);
			// The default male drawable covers loading, empty URI and failure; RGB_565 uses 2
			// bytes per pixel instead of 4 for ARGB_8888, halving cached avatar memory.
			avataroptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ic_default_male)
					.showImageForEmptyUri(R.drawable.ic_default_male)
					.showImageOnFail(R.drawable.ic_default_male)
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			siteDB = new SiteDB(getActivity());
			cityArrayList = siteDB.getSiteList();
			// Finds the site whose id equals the saved site id; if several match, the last one
			// wins, and if none match, the label keeps its layout text.
			for (int i = 0; i < cityArrayList.size(); i++) {
				if (cityArrayList.get(i).getSiteId() == Util
						.getSiteId(getActivity())) {
					cityName = cityArrayList.get(i).getName();
					select_city_tv.setText(cityName);
				}
			}
			// Runs after initView because the response callbacks write straight into the bound
			// views.
			initData();
		}
		// A reused view may still be attached to the previous container, and adding a child that
		// already has a parent throws IllegalStateException.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	/**
	 * 初始化视图控件
	 *
	 * @param view
	 */
	private void initView(View view) {
		// initView is called with rootView, so lookups through view and rootView reach the same
		// tree.
		pullToRefreshScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.ScrollView);
		loading_bar = (ProgressBar) rootView.findViewById(R.id.loading_bar);
		pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Builds an abbreviated current date and time for the "last updated" label.
				String label = DateUtils.formatDateTime(getActivity()
								.getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The pull indicator is stopped later, inside initData's response callbacks.
				initData();
			}
		});
		my_collect = (RelativeLayout) view.findViewById(R.id.my_collect);
		my_collect.setOnClickListener(this);
		account_bind = (RelativeLayout) view.findViewById(R.id.account_bind);
		account_bind.setOnClickListener(this);
		personal_level = (RelativeLayout) view.findViewById(R.id.personal_level);
		personal_level.setOnClickListener(this);
		select_city = (LinearLayout) view.findViewById(R.id.select_city);
		select_city.setOnClickListener(this);
		iv2 = (ImageView) view.findViewById(R.id.ivv2);
		iv3 = (ImageView) view.findViewById(R.id.ivv3);
		iv4 = (ImageView) view.findViewById(R.id.ivv4);

		zhuti_ll = (LinearLayout) view.findViewById(R.id.zhuti_ll);
		zhuti_ll.setOnClickListener(this);
		pinlun_ll = (LinearLayout) view.findViewById(R.id.pinlun_ll);
		pinlun_ll.setOnClickListener(this);
		friends_ll = (LinearLayout) view.findViewById(R.id.friends_ll);
		friends_ll.setOnClickListener(this);
		select_city_tv = (TextView) view.findViewById(R.id.select_city_tv);
		jf_tv = (TextView) view.findViewById(R.id.jf_tv);
		zt_tv = (TextView) view.findViewById(R.id.zhuti_tv);
		pl_tv = (TextView) view.findViewById(R.id.pinlun_tv);
		fy_tv = (TextView) view.findViewById(R.id.friends_tv);

		top_rl = (RelativeLayout) view.findViewById(R.id.top_rl);
		top_rl.setOnClickListener(this);
		my_invite = (RelativeLayout) rootView.findViewById(R.id.my_invite);
		my_invite.setOnClickListener(this);
		my_join = (RelativeLayout) rootView
				.findViewById(R.id.relativeLayout_join);
		my_join.setOnClickListener(this);
		my_service_center = (RelativeLayout) rootView
				.findViewById(R.id.rl_service_center);
		my_service_center.setOnClickListener(this);
		right = (ImageButton) view.findViewById(R.id.right);
		right.setOnClickListener(this);
		iv_poster = (ImageView) view.findViewById(R.id.iv_poster);
		poster = (TextView) view.findViewById(R.id.poster);
		mImage_net = (ImageView) rootView.findViewById(R.id.image_net);
		personal_imageview_level = (ImageView) rootView.findViewById(R.id.personal_imageview_level);

		rl_net = (RelativeLayout) rootView.findViewById(R.id.rl_net);

		mImage_net.setOnClickListener(this);
		rl_net.setOnClickListener(this);

	}

	/**
	 * 初始化城市信息
	 */
	private void initSpinerPopWindow() {
		// Position defaults to 0, so when no site matches the saved id the first city is
		// preselected; the list must be non-empty for get(position).
		int position = 0;
		mSpinerPopWindow = new SpinerPopWindow(getActivity(), 1);
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < cityArrayList.size(); i++) {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			if (cityArrayList.get(i).getSiteId() == Util
					.getSiteId(getActivity())) {
				position = i;
				ArrayList<String> arrayList = new ArrayList<String>();
				arrayList.add(cityArrayList.get(i).geteName());
			}
			// Each row map holds only a "title" key and is added in list order, so popup position
			// i is cityArrayList index i.
			hashMap.put("title", cityArrayList.get(i).getName());
			list.add(hashMap);
		}
		mSpinerPopWindow.refreshData(list, position);
		select_city_tv.setText(cityArrayList.get(position).getName());
		// A choice in the popup comes back through onItemClick.
		mSpinerPopWindow.setItemListener(this);
	}

	@Override
	public void onClick(View v) {
		// One intent is shared by most cases; the last two web-page cases build their own.
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.right:
				intent.setClass(getActivity(), SettingActivity.class);
				getActivity().startActivity(intent);
				break;
			case R.id.image_net:
				// Retry only acts when the app-wide connectivity flag is set: it hides the panel,
				// shows the spinner and reloads, after which message 5 or 4 settles the view.
				if (MyApplication.mboolNetconnect) {
					loading_bar.setVisibility(View.VISIBLE);
					rl_net.setVisibility(View.GONE);
					initData();
				}
				break;
			case R.id.select_city:
				intent.setClass(getActivity(), SwitchCityActivity.class);
				// Started from the activity, so results for codes 100, 6 and 2 reach the host
				// activity's onActivityResult rather than this fragment.
				getActivity().startActivityForResult(intent, 100);
				break;
			case R.id.top_rl:
				intent.setClass(getActivity(), ModificationMyInfoActivity.class);
				getActivity().startActivityForResult(intent, 6);
				break;
			case R.id.zhuti_ll:// 主题
				intent.setClass(getActivity(), MySelfInfoActivity.class);
				getActivity().startActivity(intent);
				break;
			case R.id.pinlun_ll:// 评论
				intent.setClass(getActivity(), MySelfInfoActivity.class);
				// Opens the same activity as the topics row, told apart only by the "pinlun" extra
				// set to true.
				intent.putExtra("pinlun", true);
				getActivity().startActivity(intent);
				break;
			case R.id.friends_ll:// 听友
				intent.setClass(getActivity(), MyFriendsActivity.class);
				getActivity().startActivity(intent);
				break;
			case R.id.personal_level:
				intent.setClass(getActivity(), WebViewActivity.class);
				intent.putExtra("url", "http://apiq.service.example/privilege");
				getActivity().startActivity(intent);
				break;
			case R.id.my_collect:
				intent.setClass(getActivity(), MyCollectActivity.class);
				getActivity().startActivity(intent);

				break;
			case R.id.my_invite:
				intent.setClass(getActivity(), InviteMainActivity.class);
				getActivity().startActivity(intent);
				break;
			case R.id.account_bind:
				intent.setClass(getActivity(), AccountBoundActivity.class);
				// Each flag is the negation of Util.isNull on the identifier from the last binding
				// fetch.
				intent.putExtra("isQQBound", !Util.isNull(mStrqq));
				intent.putExtra("isWBBound", !Util.isNull(mStrwb));
				intent.putExtra("isWXBound", !Util.isNull(mStrwx));
				getActivity().startActivityForResult(intent, 2);
				break;
			case R.id.rl_service_center:
				String httpur2 = "http://apiq.service.example/about/center";
				Intent intent2 = new Intent(getActivity(),WebViewActivity.class);
				intent2.putExtra("url", httpur2);
				getActivity().startActivity(intent2);
				break;
			case R.id.relativeLayout_join:
				String httpurl = "http://apiq.service.example/about/joinus";
				Intent intent1 = new Intent(getActivity(),WebViewActivity.class);
				intent1.putExtra("url", httpurl);
				getActivity().startActivity(intent1);
				break;
			default:
				break;
		}
	}

	/**
	 * Posts the uid and fills the profile views; a reply with Code 100 ends in message 5, while a
	 * transport failure ends in message 4.
	 */
	private void initData() {
		RequestParams params = new RequestParams();
		params.put("uid", Util.getUid(getActivity()));
		if (client == null) {
			client = new AsyncHttpClient();
		}
		client.post(
				"http://w.service.example/port.php/MemberCenter/getMyIndexInfo",
				params, new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String responseString, Throwable throwable) {
						// Stops the pull indicator first; getActivity is checked because the
						// fragment may be detached when the reply arrives and the toast needs a
						// context.
						if (pullToRefreshScrollView.isRefreshing()) {
							pullToRefreshScrollView.onRefreshComplete();
						}
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "获取数据失败,请检查当前网络",
									Toast.LENGTH_SHORT).show();
						}
						// Message 4 swaps the content for the no-network panel and hides the
						// loading bar.
						mHandler.sendEmptyMessage(4);

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  String responseString) {
						try {
							JSONObject response = new JSONObject(responseString);
							// Code arrives as a string and is parsed; a non-numeric value throws
							// NumberFormatException, caught below, and any code other than 100
							// sends no message, so the panel state stays as it was.
							if (Integer.parseInt(response.getString("Code")) == 100) {
								JSONObject data = response
										.getJSONObject("Data");
								// getString throws JSONException when a key is missing, which
								// skips the remaining updates and message 5; the finally block
								// still stops the indicator.
								poster.setText(data.getString("nickname"));
								if (getActivity() != null) {
									// Stores the avatar through Util only while attached, since it
									// needs the activity.
									Util.SetUserImage(getActivity(), data.getString("avatar"));
								}
								ImageLoader.getInstance().displayImage(
										data.getString("avatar"), iv_poster,
										avataroptions);
								jf_tv.setText("已获得积分："
										+ data.getString("integration"));
								zt_tv.setText(data.getString("tnum"));
								pl_tv.setText(data.getString("fnum"));
								fy_tv.setText(data.getString("user_listen"));
								// The badge URL sits in the nested UserGroup object; the badge is
								// shown only when Util.isNull rejects the URL and is never hidden
								// again here.
								String level_url = data.getJSONObject("UserGroup").getString("gimg");
								if (!Util.isNull(level_url)) {
									personal_imageview_level.setVisibility(View.VISIBLE);
									ImageLoader.getInstance().displayImage(
											level_url, personal_imageview_level);
								}
								mHandler.sendEmptyMessage(5);
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// Runs on success, on a non-100 code and on parse errors, so the pull
							// indicator cannot stay spinning after a reply.
							if (pullToRefreshScrollView.isRefreshing()) {
								pullToRefreshScrollView.onRefreshComplete();
							}
						}
					}
				});

	}

	@Override
	public void onResume() {
		// Binding icons are refetched on every resume so a change made in AccountBoundActivity
		// shows up.
		ThirdAccountState();
		siteDB = new SiteDB(getActivity());
		// Reloading the site list here lets a city picked in SwitchCityActivity appear; the null
		// check covers views that were never bound in this instance.
		cityArrayList = siteDB.getSiteList();
		for (int i = 0; i < cityArrayList.size(); i++) {
			if (cityArrayList.get(i).getSiteId() == Util
					.getSiteId(getActivity())) {
				cityName = cityArrayList.get(i).getName();
				if (select_city_tv != null) {
					select_city_tv.setText(cityName);
				}
			}
		}
		super.onResume();
		// The flag is cleared right after the request is started, not when it succeeds, so a
		// failed reload is not retried on the next resume.
		if (needupdate) {
			initData();
			needupdate = false;
		}
	}

	/** MainActivity calls this with true when the profile or a binding was changed (results 6, 2, 3). */
	@Override
	public void refreshView(boolean flag) {
		// With no root view there are no bound widgets to fill, so the reload is skipped.
		if (flag && rootView != null) {
			initData();
		}
	}

	@Override
	public void onItemClick(int pos) {
		// pos indexes cityArrayList; picking the city that is already saved changes nothing.
		int sites = cityArrayList.get(pos).getSiteId();
		if (sites != Util.getSiteId(getActivity())) {
			Util.setSiteId(getActivity(), sites);
			select_city_tv.setText(cityArrayList.get(pos).getName());
		}
	}

	/**
	 * Failures are ignored, so the icons keep whatever state they had before.
	 */
	public void ThirdAccountState() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("uid", Util.getUid(getActivity()));
		client.post(
				"http://w.service.example/port.php/MemberCenter/getUserThirdPartyList",
				params, new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String responseString, Throwable throwable) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  String responseString) {
						try {
							JSONObject response = new JSONObject(responseString);
							if (Integer.parseInt(response.getString("Code")) == 100) {
								JSONObject jsonObject = response
										.getJSONObject("Data");
								mStrqq = jsonObject.getString("qq");
								mStrwb = jsonObject.getString("sina");
								mStrwx = jsonObject.getString("weixin");
								// All three icons are reset to their unbound images first so an
								// unbinding shows; e.g. qq "x", sina "", weixin "y" sends messages
								// 1 and 3, turning only the QQ and WeChat icons on.
								iv2.setImageResource(R.drawable.geren_wode_zhanhaobanding_qq_un);
								iv3.setImageResource(R.drawable.geren_wode_zhanhaobanding_weixin_un);
								iv4.setImageResource(R.drawable.geren_wode_zhanhaobanding_xinlan_un);
								if (mStrqq.length() != 0) {
									mHandler.sendEmptyMessage(1);
								}
								if (mStrwb.length() != 0) {
									mHandler.sendEmptyMessage(2);
								}
								if (mStrwx.length() != 0) {
									mHandler.sendEmptyMessage(3);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Created with the looper of the thread building the fragment; codes 1, 2 and 3 turn on the
	 * QQ, Weibo and WeChat icons, 4 shows the no-network panel and 5 shows the content.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					iv2.setImageResource(R.drawable.geren_wode_zhanhaobanding_qq_on);
					break;
				case 2:
					iv4.setImageResource(R.drawable.geren_wode_zhanhaobanding_xinlan_on);
					break;
				case 3:
					iv3.setImageResource(R.drawable.geren_wode_zhanhaobanding_weixin_on);
					break;
				case 4:
					// 无网络
					rl_net.setVisibility(View.VISIBLE);
					// The city selector stays disabled while the no-network panel is visible,
					// until message 5 enables it.
					select_city.setEnabled(false);
					pullToRefreshScrollView.setVisibility(View.GONE);
					loading_bar.setVisibility(View.GONE);
					break;
				case 5:
					rl_net.setVisibility(View.GONE);
					select_city.setEnabled(true);
					pullToRefreshScrollView.setVisibility(View.VISIBLE);
					loading_bar.setVisibility(View.GONE);
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onDestroy() {
		if (netdisReceiver != null) {
			// Pairs with the registration made on first inflation.
			getActivity().unregisterReceiver(netdisReceiver);
		}
		// Clearing the static view makes the next instance inflate and register afresh.
		rootView = null;
		// siteDB is the instance last assigned in onCreateView or onResume.
		siteDB.close();
		super.onDestroy();
	}
}
