/*
 * Loads the discovery tool catalogue, grouped by category, and lists it in a pull-to-refresh list.
 * initData posts the site id, app version and device type, and parses each category with its
 * "Tools" into discovertypes. handler message 0 then binds a new DiscoverAdapter, while message 1
 * shows the network-error panel. The first load happens in onResume whenever the list is empty.
 * Pull-to-refresh, the retry image and a "city_changed" broadcast all call initData again.
 */
package com.sylenex.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sylenex.widget.pullrefresh.PullToRefreshBase;
import com.sylenex.widget.pullrefresh.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sylenex.MyApplication;
import com.sylenex.R;
import com.sylenex.adapter.DiscoverAdapter;
import com.sylenex.bean.Discover;
import com.sylenex.bean.DiscoverType;
import com.sylenex.util.Util;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Static, so the inflated view outlives a single instance. onDestroy nulls it so the next
	 * instance rebuilds it and registers its receiver again.
	 */
	public static View rootView;

	private String tag = "DiscoverFragment";

	private PullToRefreshListView pull_refresh_listview;
	private ArrayList<DiscoverType> discovertypes = new ArrayList<>();
	private AsyncHttpClient client;
	private ProgressBar loading_bar;
	private ImageView mImage_net;
	private RelativeLayout rl_net;

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.image_net:
			// Retry works only while the app-wide connectivity flag is true; otherwise the tap is
			// ignored.
			if (MyApplication.mboolNetconnect) {
				loading_bar.setVisibility(View.VISIBLE);
				rl_net.setVisibility(View.GONE);
				initData();
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Records this screen as tab 1 each time its view is requested.
		MyApplication.currentTab = 1;
		// Views, the receiver and the refresh listener are set up only when the shared view is
		// first built.
		if (rootView == null) {
			rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_discover, null);
			pull_refresh_listview = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_listview);
			mImage_net = (ImageView) rootView.findViewById(R.id.image_net);
			rl_net = (RelativeLayout) rootView.findViewById(R.id.rl_net);
			mImage_net.setOnClickListener(this);
			rl_net.setOnClickListener(this);
			IntentFilter filter_message = new IntentFilter();
	        filter_message.addAction("net_disconnect");
	        filter_message.addAction("city_changed");
	        getActivity().registerReceiver(messageReceiver, filter_message);
	        
			pull_refresh_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					String label = DateUtils.formatDateTime(getActivity(),System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					initData();

				}
			});

			loading_bar = (ProgressBar) rootView.findViewById(R.id.loading_bar);
			
		}
		// Detaches the cached view from any previous container before it is returned again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(messageReceiver);
		rootView = null;
		super.onDestroy();
	}
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// A new adapter is bound on every successful load, and the error panel is hidden.
			if (msg.what == 0) {
				DiscoverAdapter adapter = new DiscoverAdapter(getActivity(), discovertypes);
				pull_refresh_listview.setAdapter(adapter);
				loading_bar.setVisibility(View.GONE);
				rl_net.setVisibility(View.GONE);
			} else if (msg.what == 1) {
				rl_net.setVisibility(View.VISIBLE);
				if (pull_refresh_listview.isRefreshing()) {
					pull_refresh_listview.onRefreshComplete();
				}
			}
		}
	};
	private void initData() {
		RequestParams params = new RequestParams();
		params.put("siteid", Util.getSiteId(getActivity()));
		params.put("versions", Util.getVersionCode());
		params.put("device_type","Android");
		// The client is created lazily and reused for later calls.
		if(client == null){
			client = new AsyncHttpClient();
		}
		client.post("http://api.service.example/port.php/MemberCenter/getDiscoveryTools",params, new TextHttpResponseHandler() {
			

			@Override
			public void onSuccess(int statusCode, Header[] headers,String responseString) {
				try {
					// The list is cleared before parsing. If parsing throws, it keeps only the
					// categories added so far, and no adapter is bound because message 0 is never
					// sent.
					discovertypes.clear();
					JSONObject response = new JSONObject(responseString);
					if (Integer.parseInt(response.getString("Code")) == 100) {
						JSONArray data = response.getJSONArray("Data");
						for (int i = 0; i < data.length(); i++) {
							JSONObject jsonObject = data.getJSONObject(i);
							DiscoverType discovertype = new DiscoverType();
							discovertype.setCateid(jsonObject.getString("cateid"));
							discovertype.setCatename(jsonObject.getString("catename"));
							discovertype.setSorton(jsonObject.getString("sorton"));

							JSONArray data1Array = jsonObject.getJSONArray("Tools");
							ArrayList<Discover> discovers = new ArrayList<Discover>();
							for (int j = 0; j < data1Array.length(); j++) {
								JSONObject jsonObject1 = data1Array.getJSONObject(j);
								Discover discover = new Discover();
								discover.setIcon(jsonObject1.getString("icon"));
								discover.setTitle(jsonObject1.getString("title"));
								discover.setId(jsonObject1.getString("id"));
								discover.setUrl(jsonObject1.getString("url"));
								discovers.add(discover);
							}
							discovertype.setListDiscover(discovers);
							discovertypes.add(discovertype);		
						}

						// Sent only after every category parsed and the Code was 100.
						handler.sendEmptyMessage(0);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					loading_bar.setVisibility(View.GONE);
					if (pull_refresh_listview.isRefreshing()) {
						pull_refresh_listview.onRefreshComplete();
					}
				}
				

			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				loading_bar.setVisibility(View.GONE);
				handler.sendEmptyMessage(1);
			}

		});

	}

	@Override
	public void onResume() {
		// Loads only while nothing is held. This is both the first load and a retry after an empty
		// or failed result.
		if (discovertypes.size() == 0) {
			initData();
		}
		super.onResume();
	}
	
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
                // Only "city_changed" triggers a reload. The list is emptied first so stale
                // categories are not kept if the request fails.
                if (intent.getAction().equals("city_changed")) {
            		discovertypes.clear();
                    initData();		
            }
        }
};
}
