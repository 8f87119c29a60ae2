/*
 * Shows one member's profile header and a paged list of their posts, loaded from a server for the
 * uid passed in the launching intent. onCreate sets up the list, its footer and the scroll
 * listener, then calls initView and getMyInfo. The first response fills the shared user and the
 * header. Every response appends parsed Status items to statusArrayList and keeps the last item's
 * addtime as the cursor for the next page. Response callbacks post message 0 (first page) or 1
 * (later pages) to the handler, which attaches or refreshes the adapter, while setListener toggles
 * the follow state held in isListener.
 */
package com.sylenex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylenex.adapter.MyInfoAdapter;
import com.sylenex.bean.Status;
import com.sylenex.bean.User;
import com.sylenex.dialog.ReportDialog;
import com.sylenex.util.SpinerPopWindow;
import com.sylenex.util.Util;
import com.sylenex.widget.UnifyLayout;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息与帖子列表
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "MyInfoActivity";
	private TextView level, integral, poster;
	private ImageView send_msg, add_attention, sex, iv_poster;
	private ListView listview;
	private MyInfoAdapter myInfoAdapter;
	private View footView;
	private UnifyLayout unifyLayout;
	private DisplayImageOptions avataroptions;
	private int currentPage = 1;
	private String uid;
	private ArrayList<Status> statusArrayList = new ArrayList<Status>();
	private User user = new User();
	private ImageView myinfo_top_back, myinfo_top_more;
	ProgressBar pro;
	/**
	 * Follow state toward the viewed user: 1 when followed, 0 otherwise. It is read from "ulisten"
	 * on the first page and flipped after a successful setListener call, and it chooses both the
	 * icon and the request tab.
	 */
	private int isListener = 0;
	/**
	 * The "addtime" of the last post in the most recent non-empty page. It is sent on every
	 * request after the first, so later pages are fetched by this cursor rather than by a page
	 * number.
	 */
	private String addTime = null;
	/**
	 * Stays true until the handler processes message 0. It decides whether UserInfo is parsed,
	 * whether addtime is sent, and which handler message is posted.
	 */
	private boolean isfirstPage = true;
	/**
	 * Set once a page returns an empty UserThreadList, and never cleared. While it is true the
	 * scroll listener requests nothing more.
	 */
	private boolean isEmpty = false;
	private boolean mshow = false;
	private Button mButtonOption;
	private SpinerPopWindow mSpinerPopWindow;
	
     
	/**
	 * Created on the activity's thread, so the work below runs there. Message 0 enables the
	 * controls that need the loaded user and builds the adapter, and message 1 only refreshes the
	 * existing adapter.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				pro.setVisibility(View.GONE);
				add_attention.setEnabled(true);
				send_msg.setEnabled(true);
				myinfo_top_more.setEnabled(true);
				if (isListener == 1) {
					add_attention.setImageResource(R.drawable.myinfo_attentioned);
				} else {
					add_attention.setImageResource(R.drawable.myinfo_add_attention);
				}
				// Date flags are set before the adapter is created, so the first drawing already
				// shows the separators.
				InitDateFlag();
				myInfoAdapter = new MyInfoAdapter(MyInfoActivity.this, statusArrayList, user);
				listview.setAdapter(myInfoAdapter);
				// Cleared only here, so a first request that ends in onFailure posts no message
				// and the next load is still treated as the first page.
				isfirstPage = false;
			} else if (msg.what == 1) {
				footView.findViewById(R.id.loading_ll).setVisibility(View.GONE);
				InitDateFlag();
				myInfoAdapter.notifyDataSetChanged();
				// Returns the list to the first visible position that the scroll listener saved
				// when this load began.
				listview.setSelection(mPos);
			}
		};
	};
	private int mPos = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo);
		footView = getLayoutInflater().inflate(R.layout.listview_footer, null);
		uid = getIntent().getStringExtra("uid");
		Log.d(TAG, "uid-----------" + uid);
		listview = (ListView) findViewById(R.id.listview);
		// Keeps the footer from being added a second time to the same list.
		if (listview.getFooterViewsCount() == 0) {
			listview.addFooterView(footView);
		}
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer occupies the position equal to the list size and is ignored. For
				// example, with 10 posts the footer is position 10 and opens nothing.
				if (position < statusArrayList.size()) {
					if (statusArrayList.get(position).getIsWeb() == 0) {
						Intent intent = new Intent(MyInfoActivity.this, DetailActivity.class);
						intent.putExtra("tid", statusArrayList.get(position).getId());
						startActivity(intent);
					} else {
						Intent intent = new Intent(MyInfoActivity.this, DetailWebViewActivity.class);
						intent.putExtra("tid", statusArrayList.get(position).getId());
						startActivity(intent);
					}
				}
			}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滚动到了底部
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() >= view.getCount() - 1) {
					// The footer's loading view works as an in-flight flag: it is visible while a
					// page request is pending, which blocks duplicate requests. Handler message 1
					// or onFailure hides it again, so the layout must start it as GONE.
					if (footView.findViewById(R.id.loading_ll).getVisibility() == View.GONE
							&& !isEmpty) {
						footView.findViewById(R.id.loading_ll).setVisibility(View.VISIBLE);
						mPos = view.getFirstVisiblePosition();
						Log.e("liux", "-------------滑动到了底部");
						getMyInfo();
					}

				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {

			}
		});
		// Avatar options show the default male image while loading, for an empty URI and on
		// failure, and cache results in memory and on disk.
		avataroptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default_male)
				.showImageForEmptyUri(R.drawable.ic_default_male)
				.showImageOnFail(R.drawable.ic_default_male).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		// initView must run before getMyInfo, because the response callbacks use the views it
		// looks up.
		initView();
		getMyInfo();
	}

	private void initView() {
		pro = (ProgressBar) findViewById(R.id.loading_bar);
		
		mButtonOption = (Button) findViewById ( R.id .myinfo_report);
		mButtonOption.setOnClickListener(this);
		myinfo_top_more = (ImageView) findViewById(R.id.myinfo_top_more);
		myinfo_top_more.setOnClickListener(this);
		// Stays disabled, like send_msg and add_attention, until handler message 0, since their
		// clicks rely on the user id and follow state from the first page.
		myinfo_top_more.setEnabled(false);

		myinfo_top_back = (ImageView) findViewById(R.id.myinfo_top_back);
		myinfo_top_back.setOnClickListener(this);
		iv_poster = (ImageView) findViewById(R.id.iv_poster);
		sex = (ImageView) findViewById(R.id.sex);
		poster = (TextView) findViewById(R.id.poster);
		send_msg = (ImageView) findViewById(R.id.send_msg);
		send_msg.setEnabled(false);
		send_msg.setOnClickListener(this);
		integral = (TextView) findViewById(R.id.integral);
		level = (TextView) findViewById(R.id.level);
		add_attention = (ImageView) findViewById(R.id.add_attention);
		add_attention.setEnabled(false);
		add_attention.setOnClickListener(this);
		unifyLayout = (UnifyLayout) findViewById(R.id.unifyLayout);
		unifyLayout.setCanSrollView(listview);
		
	
	}

	private void initTopView() {
		// Sex 1 and 2 pick the male and female icons. Any other value leaves the layout's default
		// image.
		if (user.getSex() == 1) {
			sex.setImageResource(R.drawable.myinfo_male);
		} else if (user.getSex() == 2) {
			sex.setImageResource(R.drawable.myinfo_famale);
		}
		poster.setText(user.getScreen_name());
		ImageLoader.getInstance().displayImage(user.getProfile_image_url(), this.iv_poster,
				avataroptions);
		integral.setText("积分：" + user.getIntegration());
		// The level row is made visible only when Util.isNull reports the group name as present.
		if (!Util.isNull(user.getLevel())) {
			level.setVisibility(View.VISIBLE);
			level.setText("等级：" + user.getLevel());
		}
	}

	private void getMyInfo() {
		Log.e(TAG, "getMyInfo");
		// Every call uses a new client. The request names the viewed uid, the site, the "Thread"
		// tab, device details and the viewer's own uid.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("siteid", Util.getSiteId(this));
		params.put("tab", "Thread");
		params.put("device_type", "Android");
		params.put("versions", Util.getVersionCode());
		params.put("ckzuid", Util.getUid(this));
		if (!isfirstPage) {
			params.put("addtime", addTime);
		}
		client.post("http://w.portal.example/port.php/MemberCenter/getUserThreadMyPostList.html",
				params, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						try {
							Log.e(TAG, "responseString-----------" + responseString);
							JSONObject response = new JSONObject(responseString);
							// "Code" arrives as a string. A non-numeric value throws
							// NumberFormatException, which is caught below, and any code other
							// than 100 adds nothing but still posts a handler message.
							int code = Integer.parseInt(response.getString("Code"));
							if (code == 100) {
								JSONObject dataJSONObject = response.getJSONObject("Data");
								// Profile fields are parsed only for the first page. Later pages
								// carry only posts.
								if (isfirstPage) {
									JSONObject userInfo = dataJSONObject.getJSONObject("UserInfo");
									user.setScreen_name(userInfo.getString("nickname"));
									user.setProfile_image_url(userInfo.getString("avatar"));
									user.setDescription(userInfo.getString("avatar"));
									user.setSex(userInfo.getInt("sex"));
									user.setLevel(userInfo.getJSONObject("UserGroup").getString(
											"gname"));
									user.setId(userInfo.getString("uid"));
									isListener = userInfo.getInt("ulisten");
									user.setLocation(userInfo.getString("province") + " "
											+ userInfo.getString("city"));
									user.setLast_login_time(userInfo.getString("lastlogintime"));
									user.setBaiduUserId(userInfo.getString("baidumsgid"));
									user.setIntegration(userInfo.getInt("integration"));
									initTopView();
								}
								JSONArray userThread = dataJSONObject.getJSONArray("UserThreadList");
								// An empty array marks the end of the posts, which stops further
								// scroll loading.
								if (userThread.length() > 0) {
									for (int i = 0; i < userThread.length(); i++) {
										JSONObject dataListJSONObject = userThread.getJSONObject(i);
										Status status = new Status();
										status.setId(dataListJSONObject.getString("id"));
										status.setIsWeb(dataListJSONObject.getInt("isweb"));
										status.setGid(dataListJSONObject.getString("gid"));
										status.setTitle(dataListJSONObject.getString("title"));
										status.setText(dataListJSONObject.getString("content"));

										status.setStatusType(0);
										status.setFavorite_count(dataListJSONObject
												.getInt("praise"));
										status.setComments_count(dataListJSONObject
												.getInt("replies"));
										status.setGtitle(dataListJSONObject.getString("gtitle"));
										status.setCreated_at(dataListJSONObject
												.getString("addtime"));
										status.setCType(dataListJSONObject.getInt("ctype"));
										status.setTags(dataListJSONObject.getString("tags"));
										// This local User shadows the field. It carries only the
										// post author's nickname and leaves the profile user
										// unchanged.
										User user = new User();
										user.setScreen_name(dataListJSONObject
												.getString("unickname"));
										status.setUser(user);
										JSONArray attachment = dataListJSONObject
												.getJSONArray("Attachment");
										String[] bmiddle_pic = new String[attachment.length()];
										for (int j = 0; j < attachment.length(); j++) {
											// Each attachment URL gets a fixed query suffix asking
											// for a 150 by 150 variant for list thumbnails.
											bmiddle_pic[j] = attachment.getJSONObject(j).getString(
													"url")
													+ "?imageView2/1/w/150/h/150";
										}
										status.setBmiddle_pic(bmiddle_pic);
										statusArrayList.add(status);
										// The last post's addtime becomes the cursor for the next
										// request.
										if (i == userThread.length() - 1) {
											addTime = dataListJSONObject.getString("addtime");
										}
									}
								} else {
									// 没有更多数据
									isEmpty = true;
								}
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// The message is posted even after a parse error, so the adapter is
							// still attached or refreshed and the footer hidden. Posts parsed
							// before the error stay in the list.
							if (isfirstPage) {
								handler.sendEmptyMessage(0);
							} else {
								handler.sendEmptyMessage(1);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						Log.d(TAG, "onFailure----initData-----" + responseString);
						// No handler message is sent on failure. On later pages the footer is
						// hidden here so that the next scroll to the bottom can retry.
						if (!isfirstPage) {
							footView.findViewById(R.id.loading_ll).setVisibility(View.GONE);
						}
						Toast.makeText(MyInfoActivity.this, "获取数据失败,请检查当前网络", Toast.LENGTH_SHORT).show();
					}
				});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myinfo_report:
			// Hides the report button before the dialog opens. onResume hides it again on return.
			mButtonOption.setVisibility(View.GONE);
			mshow = false;
			ReportDialog cDialog = new ReportDialog ( MyInfoActivity.this, R.style.dialogTheme , uid, "");
			cDialog.show();
			break;
		case R.id.myinfo_top_more:
			Intent intent2 = new Intent(MyInfoActivity.this, ChatSettingActivity.class);
			intent2.putExtra("tuid", uid);
			startActivity(intent2);
			break;
		case R.id.myinfo_top_back:
			finish();
			break;
		case R.id.add_attention:
			// Compares the viewed uid with the logged-in uid to block following oneself.
			if (uid.equals(Util.getUid(this))) {
				Toast.makeText(this, "不能关注自己", Toast.LENGTH_SHORT).show();
			} else {
			// Passes the current state, so the request either follows or unfollows.
			setListener(add_attention, user.getId(), isListener);
			}
			break;
		case R.id.send_msg:
			if (uid.equals(Util.getUid(this))) {
				Toast.makeText(this, "不能给自己发私信", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(MyInfoActivity.this, ChatActivity.class);
			intent.putExtra("uid", user.getId());
			intent.putExtra("uname", user.getScreen_name());
			intent.putExtra("upic", user.getDescription());
			// Reads any existing private conversation with this user. When there is none, unread
			// and lastmid are passed as 0.
			Conversation conver = MyApplication.mRongIMClient.getConversation(
					Conversation.ConversationType.PRIVATE, user.getId());
			if (conver == null) {
				intent.putExtra("unread", 0);
				intent.putExtra("lastmid", 0);
			} else {
				intent.putExtra("unread", conver.getUnreadMessageCount());
				intent.putExtra("lastmid", conver.getLatestMessageId());
			}
			startActivity(intent);
			}
			break;
		}

	}

	/**
	 * Sends tab "YesListen" when _isListener is 0 and "NoListen" otherwise. Only a Code of 100
	 * changes the icon and isListener, using the state captured when the button was clicked.
	 */
	private void setListener(final ImageView imageView, String lid, final int _isListener) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("uid", Util.getUid(this));
		params.put("lid", lid);
		params.put("device_type", "Android");
		params.put("versions", Util.getVersionCode());
		if (_isListener == 0) {
			Log.d("DetailAdapter", "----YesListen-----");
			params.put("tab", "YesListen");
		} else {
			Log.d("DetailAdapter", "----NoListen-----");
			params.put("tab", "NoListen");
		}
		client.post("http://w.portal.example/port.php/MemberCenter/setUserListenInsert.html",
				params, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						try {
							JSONObject response = new JSONObject(responseString);
							// A non-numeric Code or malformed JSON is only printed, and the user
							// sees no message.
							int code = Integer.parseInt(response.getString("Code"));
							if (code == 100) {
								if (_isListener == 0) {
									imageView.setImageResource(R.drawable.myinfo_attentioned);
									isListener = 1;
									Toast.makeText(MyInfoActivity.this, "关注成功",
											Toast.LENGTH_SHORT).show();
								} else {
									imageView.setImageResource(R.drawable.myinfo_add_attention);
									isListener = 0;
									Toast.makeText(MyInfoActivity.this, "取消关注成功",
											Toast.LENGTH_SHORT).show();
								}

							} else {
								Toast.makeText(MyInfoActivity.this, "操作失败", Toast.LENGTH_SHORT)
										.show();
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						Log.d("liux", "onFailure----getAnnouncement-----" + responseString);
						Toast.makeText(MyInfoActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
					}
				});
	}
	/**
	 * Scanning starts at index 1, so index 0 is never flagged here, and index 1 is always flagged
	 * and becomes the anchor. A later item is flagged and becomes the new anchor when
	 * Util.ParseDisDate(anchor time, item time) returns true. For example, if it is true only for
	 * the pair (1,3), items 1 and 3 are flagged. Flags are never cleared, and the whole list is
	 * rescanned after each page.
	 */
	private void InitDateFlag() {
		int flag = 0;
		for (int i = 1; i < statusArrayList.size(); i++) {
			if (i == 1) {
				statusArrayList.get(i).setDateflag(true);
				flag = i;
			} else {
				// Created_at values are parsed as int. A non-numeric value throws
				// NumberFormatException, which nothing here catches.
				if (Util.ParseDisDate(Integer.parseInt(statusArrayList.get(flag).getCreated_at()),
						Integer.parseInt(statusArrayList.get(i).getCreated_at()))) {
					statusArrayList.get(i).setDateflag(true);
					flag = i;
				}

			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The report button is hidden and mshow reset each time the screen returns to the
		// foreground.
		mshow = false;
		mButtonOption.setVisibility(View.GONE);
	}
}
