/*
 * Shows the posts of the circles a user follows in three tabs (1 newest, 2 recommend, 3 elite),
 * loaded from a server with pull-to-refresh and paging. initData posts a request for the current
 * tab. The response callback fills the per-tab lists and then sends the handler message 0 (first
 * page: build the adapter) or 2 (later page: notify). A failure sends 3, which shows the network
 * panel. The static root view, the static cursors and isfirstPage outlive the fragment object.
 * onCreate and onDestroy reset them so that a new view starts from the first page.
 */
package com.sylenex.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylenex.widget.pullrefresh.PullToRefreshBase;
import com.sylenex.widget.pullrefresh.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sylenex.AllCircleActivity;
import com.sylenex.CircleChooseActivity;
import com.sylenex.DetailActivity;
import com.sylenex.DetailWebViewActivity;
import com.sylenex.activity.MainActivity;
import com.sylenex.MyApplication;
import com.sylenex.R;
import com.sylenex.adapter.AbstractSpinerAdapter;
import com.sylenex.adapter.MyAttentionAdapter;
import com.sylenex.bean.Circle;
import com.sylenex.bean.City;
import com.sylenex.bean.Status;
import com.sylenex.bean.Stick;
import com.sylenex.bean.User;
import com.sylenex.db.SiteDB;
import com.sylenex.activity.CaptureActivity;
import com.sylenex.util.SpinerPopWindow;
import com.sylenex.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the dropdown menu items and for the buttons, the retry image and
 * the add-circle bar wired in onCreateView.
 */
public class MyAttentionFragment extends BaseFragment implements AbstractSpinerAdapter.IOnItemSelectListener, View.OnClickListener
{
	private static final String TAG = "MyAttentionFragment";
	private static MyAttentionFragment attentionFragment;
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 * Nothing shown ever clears attentionFragment.
	 */
	public static MyAttentionFragment newInstance()
	{
		if (attentionFragment == null)
		{
			attentionFragment = new MyAttentionFragment();
		}
		
		return attentionFragment;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Static, so the inflated view survives view recreation. onCreateView builds it only while it
	 * is null, and onDestroy nulls it so the next view is built afresh.
	 */
	public static View rootView;
	/**
	 * Paging cursors, one per tab. Null asks for the first page. After each non-empty response,
	 * initIndexICircleOfConcern sets the requested tab's cursor to the addtime of its last item.
	 */
	public static String newesttime = null;
	public static String recommendtime = null;
	public static String elitetime = null;
	/**
	 * While true, the next successful response clears all lists and reloads circles, sticks and
	 * posts, and the handler then rebuilds the adapter. Handler message 0 sets it back to false,
	 * so later responses append.
	 */
	private static boolean isfirstPage = true;
	
	/**
	 * These lists are handed to the adapter in message 0. They are cleared and appended in place
	 * and never reassigned, so notifyDataSetChanged sees the new rows.
	 */
	private ArrayList<Status> newestArrayList = new ArrayList<Status>();
	private ArrayList<Status> recommendArrayList = new ArrayList<Status>();
	private ArrayList<Status> eliteArrayList = new ArrayList<Status>();

	private AsyncHttpClient client;
	private String tag = "MyAttentionFragment";
	private PullToRefreshListView pull_refresh_listview;
	private MyAttentionAdapter myAttentionAdapter;
	private LinkedList<City> cityArrayList = new LinkedList<City>();
	/** 圈子集合 */
	private ArrayList<Circle> circleArrayList;
	/** 置顶集合 */
	private ArrayList<Stick> stickArrayList;
	private SpinerPopWindow mSpinerPopWindow;
	private ProgressBar loading_bar;
	private Dialog loadDialog;
	private RelativeLayout rl_net;
	private ImageView mImage_net;
	private TextView title;
	private RelativeLayout top_rl;
	/**
	 * Times of the last two taps on the top bar, used to detect a double tap.
	 */
	private long mLastTime = 0;
	private long mCurTime = 0;
	private SiteDB siteDB;
	private ImageButton rightImageButton;
	private ImageButton imagebutton_fab;
	private MainActivity mainActivity;
	
	private RelativeLayout add_circle_rl;
	private View seletor;
	private View footView;
	
	private LinearLayout newest_ll;
	private LinearLayout elite_ll;
	private LinearLayout recommend_ll;
	private TextView newest_tv;
	private TextView elite_tv;
	private TextView recommend_tv;
	private View newest_line;
	private View elite_line;
	private View recommend_line;
	
	/**
	 * Set false once a later-page request for that tab returns no posts, which stops
	 * scroll-triggered loading for that tab. Pull-down sets all three back to true.
	 */
	private boolean newestHasMore = true;
	private boolean recommendHasMore = true;
	private boolean eliteHasMore = true;
	/**
	 * 1 newest, 2 recommend, 3 elite. The value picks the tab parameter and cursor in initData,
	 * and the list used by item clicks.
	 */
	private int currentModel = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The hosting activity must be a MainActivity, or this cast throws.
		mainActivity = (MainActivity) getActivity();
		// The statics may still hold state from an earlier instance, so paging starts again from
		// the first page.
		newesttime = null;
		recommendtime = null;
		elitetime = null;
		isfirstPage = true;
		
	}
	
	/**
	 * Builds a two-entry dropdown. List index 0 and 1 arrive as pos 0 and 1 in onItemClick(int).
	 */
	private void initSpinerPopWindow()
	{
		int position=0;
		mSpinerPopWindow = new SpinerPopWindow(getActivity(), position);
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("title", "来一发");
		hashMap.put("icon", R.drawable.main_publish);
		list.add(hashMap);
				
		hashMap = new HashMap<String, Object>();
		hashMap.put("title", "扫一扫");
		hashMap.put("icon", R.drawable.main_scan);
		list.add(hashMap);
				
		mSpinerPopWindow.refreshData(list,position);
		mSpinerPopWindow.setItemListener(this);// 使用自带的设置接口

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Tab 0 is checked by the indicator touch listener below.
		MyApplication.currentTab = 0;
		if (rootView == null)
		{
			rootView = getActivity().getLayoutInflater().inflate(R.layout.my_faver_fragment, null);
			seletor = rootView.findViewById(R.id.seletor);
			footView = getActivity().getLayoutInflater().inflate(R.layout.listview_footer, null);
			title = (TextView) rootView.findViewById(R.id.title);
			top_rl = (RelativeLayout) rootView.findViewById(R.id.top_rl);
			top_rl.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// A second tap within 300 ms counts as a double tap. For example, taps at 1000
					// and 1250 ms give a 250 ms gap, so the list jumps to the top and starts
					// refreshing. The first tap compares against 0 and never triggers.
					mLastTime = mCurTime;
					mCurTime = System.currentTimeMillis();
					if (mCurTime - mLastTime < 300)
					{
						if (pull_refresh_listview != null && !pull_refresh_listview.isRefreshing())
						{
							((ListView) pull_refresh_listview.getRefreshableView()).setSelection(0);
							pull_refresh_listview.setRefreshing();
						}
					}
				}
			});
			rightImageButton = (ImageButton) rootView.findViewById(R.id.right_ib);
			rightImageButton.setOnClickListener(this);
			imagebutton_fab = (ImageButton) rootView.findViewById(R.id.imagebutton_fab);
			imagebutton_fab.setOnClickListener(this);
			pull_refresh_listview = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_listview);
			add_circle_rl = (RelativeLayout)rootView.findViewById(R.id.add_circle_rl);
			add_circle_rl.setOnClickListener(this);
			
			// Tapping the first tab indicator while tab 0 is current scrolls to the top. It
			// returns false so the indicator still handles the touch itself.
			mainActivity.getFristIndicator().setOnTouchListener(new View.OnTouchListener()
			{
				
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_UP && MyApplication.currentTab == 0)
					{
						if (pull_refresh_listview != null)
						{
							((ListView) pull_refresh_listview.getRefreshableView()).setSelection(0);
						}
					}
					return false;
				}
			});
			mImage_net = (ImageView) rootView.findViewById(R.id.image_net);
			rl_net = (RelativeLayout) rootView.findViewById(R.id.rl_net);
			mImage_net.setOnClickListener(this);
			rl_net.setOnClickListener(this);
			// The footer is added only once, since the list keeps its footers.
			if (pull_refresh_listview.getRefreshableView().getFooterViewsCount() == 0)
			{
				pull_refresh_listview.getRefreshableView().addFooterView(footView);
			}
			// addListener and initSeletor need pull_refresh_listview, footView and the tab views
			// found above. loading_bar must be set before the response callbacks started by
			// initData run.
			initSpinerPopWindow();
			addListener();
			initSeletor();
			loading_bar = (ProgressBar) rootView.findViewById(R.id.loading_bar);
			// 广播接收者
			IntentFilter filter_message = new IntentFilter();
			filter_message.addAction("city_changed"); // 切换城市
			filter_message.addAction("net_disconnect"); // 断网了
			filter_message.addAction("send_msg_success"); // 信息发表成功
			filter_message.addAction("del_msg_success"); // 发布信息被删除
			// Registered only when the view is first built, and unregistered in onDestroy.
			getActivity().registerReceiver(messageReceiver, filter_message);
			if (client == null)
			{
				client = new AsyncHttpClient();
			}
			initData();
			
		}
		// The cached view may still be attached to an old container. Android throws
		// IllegalStateException when a view that already has a parent is added again, so it is
		// detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null)
		{
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	/**
	 * Each tab header calls setCurrentModel only when its tab is not already current, so clicking
	 * the active tab does nothing.
	 */
	private void initSeletor() {
		newest_ll = (LinearLayout) rootView.findViewById(R.id.newest_ll);
		recommend_ll = (LinearLayout) rootView.findViewById(R.id.recommend_ll);
		elite_ll = (LinearLayout) rootView.findViewById(R.id.elite_ll);
		newest_tv = (TextView) rootView.findViewById(R.id.newest_tv);
		elite_tv = (TextView) rootView.findViewById(R.id.elite_tv);
		recommend_tv = (TextView) rootView.findViewById(R.id.recommend_tv);
		newest_line = rootView.findViewById(R.id.newest_line);
		elite_line = rootView.findViewById(R.id.elite_line);
		recommend_line = rootView.findViewById(R.id.recommend_line);
		
		newest_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(currentModel != 1){
					setCurrentModel(1);
				}
			}
		});
		recommend_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(currentModel != 2){
					setCurrentModel(2);
				}
			}
		});
		elite_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(currentModel != 3){
					setCurrentModel(3);
				}
			}
		});
		
	}
	
	/**
	 * Each of the three tabs gets the highlight colour, the selected icon and a visible underline
	 * when current, and the grey colour, the plain icon and no underline otherwise. setBounds is
	 * required because setCompoundDrawables uses the drawable's bounds as given.
	 */
	private void upDateSeletor() {
		Drawable unable;
		
		
		if(currentModel == 1)
		{
			newest_tv.setTextColor(getResources().getColor(R.color.title_color));
			unable = getResources().getDrawable(R.drawable.my_attention_newest_select);
			unable.setBounds(0, 0, unable.getMinimumWidth(), unable.getMinimumHeight());
			newest_tv.setCompoundDrawables(unable, null, null, null);
			newest_line.setVisibility(View.VISIBLE);
		} else {
			newest_tv.setTextColor(getResources().getColor(R.color.color_878787));
			unable = getResources().getDrawable(R.drawable.my_attention_newest);
			unable.setBounds(0, 0, unable.getMinimumWidth(), unable.getMinimumHeight());
			newest_tv.setCompoundDrawables(unable, null, null, null);
			newest_line.setVisibility(View.GONE);
		}
		if(currentModel == 2)
		{
			recommend_tv.setTextColor(getResources().getColor(R.color.title_color));
			unable = getResources().getDrawable(R.drawable.my_attention_recommend_select);
			unable.setBounds(0, 0, unable.getMinimumWidth(), unable.getMinimumHeight());
			recommend_tv.setCompoundDrawables(unable, null, null, null);
			recommend_line.setVisibility(View.VISIBLE);
		} else {
			recommend_tv.setTextColor(getResources().getColor(R.color.color_878787));
			unable = getResources().getDrawable(R.drawable.my_attention_recommend);
			unable.setBounds(0, 0, unable.getMinimumWidth(), unable.getMinimumHeight());
			recommend_tv.setCompoundDrawables(unable, null, null, null);
			recommend_line.setVisibility(View.GONE);
		}
		if(currentModel == 3)
		{
			elite_tv.setTextColor(getResources().getColor(R.color.title_color));
			unable = getResources().getDrawable(R.drawable.my_attention_elite_select);
			unable.setBounds(0, 0, unable.getMinimumWidth(), unable.getMinimumHeight());
			elite_tv.setCompoundDrawables(unable, null, null, null);
			elite_line.setVisibility(View.VISIBLE);
		} else { 
			elite_tv.setTextColor(getResources().getColor(R.color.color_878787));
			unable = getResources().getDrawable(R.drawable.my_attention_elite);
			unable.setBounds(0, 0, unable.getMinimumWidth(), unable.getMinimumHeight());
			elite_tv.setCompoundDrawables(unable, null, null, null);
			elite_line.setVisibility(View.GONE);
		}
	}

	
	@Override
	public void onDestroy()
	{
		// All steps share one try block, so an exception skips the steps after it. For example, if
		// unregisterReceiver throws, siteDB.close never runs. siteDB is only set once handler
		// message 0 has run.
		try
		{
			rootView = null;
			isfirstPage = true;
			getActivity().unregisterReceiver(messageReceiver);
			siteDB.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	private void addListener()
	{
		pull_refresh_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// The pull header shows the time of this refresh.
				String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-down restarts everything: first-page mode, null cursors and all tabs marked
				// as having more. It also returns to tab 1 before fetching.
				isfirstPage = true;
				newesttime = null;
				recommendtime = null;
				elitetime = null;
				newestHasMore = true;
				recommendHasMore = true;
				eliteHasMore = true;
				currentModel = 1;//默认请求最新
				upDateSeletor();
				initData();
				
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-up hides the no-more text and fetches the next page of the current tab with
				// that tab's cursor.
				footView.findViewById(R.id.no_more_tv).setVisibility(View.GONE);
				initData();
			}
		});
		pull_refresh_listview.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Loading starts when scrolling stops with the last visible row within the last
				// two rows and the current tab has more. For example, with 25 rows, last position
				// 23 meets 23 >= 23. The visibility of loading_ll works as an in-flight guard: it
				// is shown here and hidden again by message 2 or onFailure.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					if (view.getLastVisiblePosition() >= view.getCount() - 2
							&& ((currentModel == 1 && newestHasMore) || (currentModel == 2 && recommendHasMore) || (currentModel == 3 && eliteHasMore)))
					{
						if (footView.findViewById(R.id.loading_ll).getVisibility() == View.GONE)
						{
							footView.findViewById(R.id.loading_ll).setVisibility(View.VISIBLE);
							initData();
						}
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// The seletor view shows while the first visible row index is 2 or more and hides
				// otherwise.
				if(firstVisibleItem >= 2)
				{
					seletor.setVisibility(View.VISIBLE);
				} else {
					seletor.setVisibility(View.GONE);
				}
			}
		});
		
		pull_refresh_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Rows 0 to 2 are not posts, so a post row maps to list index position - 3. For
				// example, position 5 gives index 2. Positions outside the current tab's list,
				// such as those rows or the footer, return without opening anything.
				Status status = null;
				
				if(currentModel == 1  && position > 2 && position < newestArrayList.size() + 3)
				{
					status = newestArrayList.get(position - 3);
				} 
				else if(currentModel == 2  && position > 2 && position < recommendArrayList.size() + 3)
				{
					status = recommendArrayList.get(position - 3);
				}
				else if(currentModel == 3  && position > 2 && position < eliteArrayList.size() + 3)
				{
					status = eliteArrayList.get(position - 3);
				}else
				{
					return;
				}
				
				String tid = status.getId();
				
				
				Intent intent = new Intent();
				intent.putExtra("tid", tid);
				// An isweb value of 1 opens the web detail screen, and any other value opens the
				// native one.
				if (status.getIsWeb() == 1)
				{
					intent.setClass(getActivity(), DetailWebViewActivity.class);
				} else
				{
					intent.setClass(getActivity(), DetailActivity.class);
				}
				
				startActivity(intent);
				
			}
		});
		
	}
	
	// 请求网络数据
	private void initData()
	{
		RequestParams params = new RequestParams();
		params.put("uid", Util.getUid(getActivity()));
		params.put("siteid", Util.getSiteId(getActivity()));
		// The tab is captured at send time, so the response fills the tab that asked for it even
		// if the user has switched tabs since.
		final int requestModel = currentModel;
		if(currentModel == 1){
			params.put("tab", "newest");
			params.put("timestamp", newesttime);
		}else if (currentModel == 2){
			params.put("tab", "recommend");
			params.put("timestamp", recommendtime);
		}else if (currentModel == 3){
			params.put("tab", "elite");
			params.put("timestamp", elitetime);
		}
		client.post("http://w.sample-host.example/port.php/Group/getAppIndex", params, new TextHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString)
			{
				try
				{
					JSONObject response = new JSONObject(responseString);
					// Code arrives as a string. 100 means success. A non-numeric value throws
					// NumberFormatException, which is caught below and still reaches the finally
					// block.
					if (Integer.parseInt(response.getString("Code")) == 100)
					{
						// First page: the cursors and the post and circle lists are emptied. The
						// circles and sticks are rebuilt as new lists, and the posts are parsed
						// for the requested tab, which also sets that tab's cursor.
						if (isfirstPage)
						{
							// 每次下拉刷新时间清0
							newesttime = null;
							recommendtime = null;
							elitetime = null;
							if (circleArrayList != null)
							{
								circleArrayList.clear();
							}
							if (newestArrayList != null)
							{
								newestArrayList.clear();
							}
							if (recommendArrayList != null)
							{
								recommendArrayList.clear();
							}
							if (eliteArrayList != null)
							{
								eliteArrayList.clear();
							}
							
							// 所有圈子信息
							JSONArray indexGroups = response.getJSONObject("Data").getJSONArray("SiteidListenGroupList");
							initIndexGroups(indexGroups);
							// 全站置顶
							JSONArray indexAnnouncement = response.getJSONObject("Data").getJSONArray("SiteidNoticeStickList");
							initIndexAnnouncement(indexAnnouncement);
							// 我关注的圈子帖子
							JSONArray indexICircleOfConcern = response.getJSONObject("Data").getJSONArray("SiteidListenGroupThreadList");
							initIndexICircleOfConcern(indexICircleOfConcern, requestModel);
						} else
						{
							
							// 我关注的圈子帖子
							JSONArray indexICircleOfConcern = response.getJSONObject("Data").getJSONArray("SiteidListenGroupThreadList");
							// An empty later page marks the requested tab as exhausted. The cursor
							// stays as it was.
							if(indexICircleOfConcern.length() > 0){
								initIndexICircleOfConcern(indexICircleOfConcern, requestModel);
							}else{
								if(requestModel == 1)
									newestHasMore = false;
								else if(requestModel == 2)
									recommendHasMore = false;
								else if(requestModel == 3)
									eliteHasMore = false;
							}
						}
						
					} else
					{
						Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
					}
				} catch (NumberFormatException e)
				{
					e.printStackTrace();
				} catch (JSONException e)
				{
					e.printStackTrace();
				} finally
				{
					// Runs even after a parse error, so the handler always gets message 0 or 2 and
					// the refresh state ends. isfirstPage is read when the response arrives, not
					// when the request was sent.
					if (isfirstPage)
					{
						handler.sendEmptyMessage(0);
					} else
					{
						handler.sendEmptyMessage(2);
					}
					loading_bar.setVisibility(View.GONE);
					if (loadDialog != null)
					{
						loadDialog.dismiss();
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
			{
				try
				{
					// Failure hides the spinner and the footer loader, and sends message 3 to show
					// the network panel. Any exception here, for example from a fragment that is
					// no longer attached, is silently dropped.
					loading_bar.setVisibility(View.GONE);
					Toast.makeText(getActivity(), "获取数据失败,请检查当前网络", Toast.LENGTH_SHORT).show();
					footView.findViewById(R.id.loading_ll).setVisibility(View.GONE);
					handler.sendEmptyMessage(3);
					if (loadDialog != null)
					{
						loadDialog.dismiss();
					}
				} catch (Exception e)
				{
					
				}
			}
		});
	}
	
	/**
	 * Replaces circleArrayList with a new list on each first page. The adapter receives it only
	 * when message 0 creates a new adapter.
	 */
	private void initIndexGroups(JSONArray indexGroups) throws JSONException
	{
		circleArrayList = new ArrayList<Circle>();
		for (int i = 0; i < indexGroups.length(); i++)
		{
			JSONObject jsonObject = indexGroups.getJSONObject(i);
			Circle circle = new Circle();
			circle.setId(jsonObject.getString("id"));
			circle.setPid(jsonObject.getString("pid"));
			circle.setIcon(jsonObject.getString("icon"));
			circle.setTitle(jsonObject.getString("title"));
			
			circleArrayList.add(circle);
		}
	}
	
	/**
	 * Same pattern for the site-wide sticks. The JSON id goes into the stick's pid.
	 */
	private void initIndexAnnouncement(JSONArray indexGroups) throws JSONException
	{
		stickArrayList = new ArrayList<Stick>();
		for (int i = 0; i < indexGroups.length(); i++)
		{
			JSONObject jsonObject = indexGroups.getJSONObject(i);
			Stick stick = new Stick();
			stick.setIsWeb(jsonObject.getInt("isweb"));
			stick.setPid(jsonObject.getInt("id"));
			stick.setTitle(jsonObject.getString("title"));
			stick.setContent(jsonObject.getString("content"));
			stick.setTag(jsonObject.getString("tags"));
			stick.setColor(jsonObject.getString("stcolor"));
			
			stickArrayList.add(stick);
		}
	}
	
	/**
	 * getString and getInt throw JSONException when a key is missing. That aborts the rest of the
	 * page, but posts already appended stay in the list.
	 */
	private void initIndexICircleOfConcern(JSONArray indexGroups, int responseModel) throws JSONException
	{
		if(indexGroups.length() == 0) return;
		for (int i = 0; i < indexGroups.length(); i++)
		{
			
			JSONObject jsonObject = indexGroups.getJSONObject(i);
			Status status = new Status();
			status.setId(jsonObject.getString("id"));
			status.setText(jsonObject.getString("content"));
			status.setComments_count(jsonObject.getInt("replies"));
			status.setIsWeb(jsonObject.getInt("isweb"));
			status.setLevel_url(jsonObject.getJSONObject("UserGroup").getString("sgimg"));
			status.setLastTime(jsonObject.getString("lasttime"));
			status.setCreated_at(jsonObject.getString("addtime"));
			status.setGid(jsonObject.getString("gid"));
			status.setGtitle(jsonObject.getString("gtitle"));
			status.setPicNum(jsonObject.getInt("picnum"));
			status.setCType(jsonObject.getInt("ctype"));
			status.setTags(jsonObject.getString("tags"));
			status.setFavorite_count(jsonObject.getInt("praise"));
			
			User user = new User();
			user.setScreen_name(jsonObject.getString("unickname"));
			user.setProfile_image_url(jsonObject.getString("uavatar"));
			user.setId(jsonObject.getString("uid"));
			user.setUserColor(jsonObject.getInt("uexploit"));
			
			// 附件图片缩略图地址
			JSONArray jsonArray = jsonObject.getJSONArray("Attachment");
			String[] bmiddle_pic = new String[jsonArray.length()];
			// A post with no attachments gets an empty array. Each URL gets the same fixed
			// thumbnail suffix.
			for (int j = 0; j < jsonArray.length(); j++)
			{
				bmiddle_pic[j] = jsonArray.getJSONObject(j).getString("url") + "?imageView2/1/w/150/h/150";
			}
			status.setBmiddle_pic(bmiddle_pic);
			
			status.setUser(user);
			// Items are appended to the tab that was current when the request was sent.
			if(responseModel == 1){
				newestArrayList.add(status);
			}else if(responseModel == 2){
				recommendArrayList.add(status);
			}else if (responseModel == 3){
				eliteArrayList.add(status);
			}
			
			// The last item's addtime becomes the next-page cursor for the requested tab only. The
			// other tabs keep their own cursors.
			if (i == indexGroups.length() - 1)
			{
				String addtime = jsonObject.getString("addtime");
				if(responseModel == 1){
					newesttime = addtime;
				}else if(responseModel == 2){
					recommendtime = addtime;
				}else if(responseModel == 3){
					elitetime = addtime;
				}
			}
			
		}
	}
	
	/**
	 * pos 0 opens the circle chooser, but only once the circles have been loaded by a first-page
	 * response. pos 1 opens the scanner.
	 */
	@Override
	public void onItemClick(int pos)
	{
		switch (pos)
		{
			case 0: // 来一发
			{
				if(circleArrayList != null)
				{
					Intent intent = new Intent();
					intent.putExtra("circles", circleArrayList);
					intent.setClass(getActivity(), CircleChooseActivity.class);
					startActivity(intent);
				}
				
				break;
			}
			case 1: // 扫一扫
			{
				Intent intent = new Intent();
				intent.setClass(getActivity(), CaptureActivity.class);
				startActivity(intent);
				break;
			}
		}
		
	}
	
	/**
	 * Runs on the main thread after each request: 0 after a first page, 2 after a later page, 3
	 * after a failure.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == 0)
			{
				// A fresh adapter is built from all five lists, so the circles and sticks replaced
				// in this response are used. Clearing isfirstPage makes later loads append.
				myAttentionAdapter = new MyAttentionAdapter(getActivity(), newestArrayList, recommendArrayList, eliteArrayList , circleArrayList, stickArrayList,MyAttentionFragment.this);
				pull_refresh_listview.setAdapter(myAttentionAdapter);
				loading_bar.setVisibility(View.GONE);
				
				isfirstPage = false;
				// Returning here also skips the add-circle check and onRefreshComplete below.
				if (getActivity() == null)
				{
					return;
				}
				// The title uses the name of the stored site whose id equals the current site id.
				// If nothing matches, the title is left as it was.
				siteDB = new SiteDB(getActivity());
				cityArrayList = siteDB.getSiteList();
				for (int i = 0; i < cityArrayList.size(); i++)
				{
					if (cityArrayList.get(i).getSiteId() == Util.getSiteId(getActivity()))
					{
						title.setText(cityArrayList.get(i).getName() + "·生活范");
					}
				}
				rl_net.setVisibility(View.GONE);
				rightImageButton.setEnabled(true);
			} else if (msg.what == 2)
			{
				// Needs the adapter created by an earlier message 0.
				myAttentionAdapter.notifyDataSetChanged();
				footView.findViewById(R.id.loading_ll).setVisibility(View.GONE);
				rl_net.setVisibility(View.GONE);
				rightImageButton.setEnabled(true);
			} else if (msg.what == 3)
			{
				rl_net.setVisibility(View.VISIBLE);
				rightImageButton.setEnabled(false);
			}
			try
			{
				// The add-circle bar shows when the user has 0 or 1 circles and hides at 2 or
				// more. Before any first page, circleArrayList is null, so the exception is caught
				// and the bar is left as it is.
				if (circleArrayList.size() > 1)
				{
					add_circle_rl.setVisibility(View.GONE);
				}
				else
				{
					add_circle_rl.setVisibility(View.VISIBLE);
				}
			} catch (Exception e)
			{
			}
			// Ends the pull animation for both pull directions and for setRefreshing calls.
			if (pull_refresh_listview.isRefreshing())
			{
				pull_refresh_listview.onRefreshComplete();
			}
			
		}
	};
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.image_net:
				// Retries only when the app-wide network flag is set, and restarts from the first
				// page. The hasMore flags are left as they are.
				if (MyApplication.mboolNetconnect)
				{
					// 网络重新连接，重新加载网络数据
					isfirstPage = true;
					newesttime = null;
					recommendtime = null;
					elitetime = null;
					loading_bar.setVisibility(View.VISIBLE);
					rl_net.setVisibility(View.GONE);
					initData();
				}
				break;
			case R.id.right_ib:
				// The dropdown opens anchored below the right button.
				mSpinerPopWindow.showAsDropDown(rightImageButton);
				break;
			case R.id.add_circle_rl:
				getActivity().startActivity(new Intent(getActivity(),AllCircleActivity.class));
				break;
			case R.id.imagebutton_fab:
				if(circleArrayList != null)
				{
					Intent intent = new Intent();
					intent.putExtra("circles", circleArrayList);
					intent.setClass(getActivity(), CircleChooseActivity.class);
					startActivity(intent);
				}
				break;
		}
	}
	
	private BroadcastReceiver messageReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// City change, post sent and post deleted each put the list into the refreshing state,
			// unless it is already refreshing.
			if ((intent.getAction().equals("city_changed") || intent.getAction().equals("send_msg_success") || intent.getAction().equals("del_msg_success")))
			{
				if (!pull_refresh_listview.isRefreshing())
				{
					pull_refresh_listview.setRefreshing();
				}
			}
		}
	};
	
	public int getCurrentModel() {
		return currentModel;
	}
	
	/**
	 * Requires the adapter from message 0. Tab 1 only redraws. Tabs 2 and 3 redraw when they
	 * already have posts. Otherwise they show a load dialog and fetch with that tab's cursor.
	 * Because isfirstPage is normally false by then, the result is appended, and the dialog is
	 * dismissed in onSuccess or onFailure.
	 */
	public void setCurrentModel(int currentModel) {
		this.currentModel = currentModel;
		upDateSeletor();
		if(currentModel == 1){
			myAttentionAdapter.notifyDataSetChanged();
		}
		if(currentModel == 2){
			if(recommendArrayList.size() > 0){
				myAttentionAdapter.notifyDataSetChanged();
			}else{
				loadDialog = Util.getLoadDialog(getActivity());
				loadDialog.show();
				initData();
			}
		
		}
		if(currentModel == 3){
			if(eliteArrayList.size() > 0 ){
				myAttentionAdapter.notifyDataSetChanged();
			}else{
				loadDialog = Util.getLoadDialog(getActivity());
				loadDialog.show();
				initData();
			}
			
		}
	}
}
