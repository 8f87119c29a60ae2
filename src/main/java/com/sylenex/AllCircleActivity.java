/*
 * Shows circle groups in two linked lists: categories on the left and the circles of the selected
 * category on the right. initData clears the shared lists and posts the user and site ids to the
 * group-list endpoint. On a Code of 100 it fills titleArrayList and allCircleArrayList in step,
 * then posts message 0 to handler, which builds both adapters. Tapping a category, or a search hit
 * in FindCiecle, swaps in a fresh detail adapter for that index. The adapters get updateHandler,
 * whose message 0 reloads everything, and onResume also reloads when the static needUpdate flag is
 * set.
 */
package com.sylenex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sylenex.adapter.AllCircleAdapter;
import com.sylenex.adapter.AllCircleAdapterTitle;
import com.sylenex.bean.Circle;
import com.sylenex.bean.Circles;
import com.sylenex.util.Util;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllCircleActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	private static final String TAG = "AllCircleActivity";
	/**
	 * Read from the "enter" extra in onCreate (false when there are no extras) and passed
	 * unchanged to every AllCircleAdapter.
	 */
	private boolean mEnter = false;

	private ListView category_listview, detail_listview;
	private LinearLayout back_ll;
	private ImageView ms;
	private EditText eds;
	private ProgressBar loading_bar;
	private AsyncHttpClient client;
	/**
	 * Index-aligned with allCircleArrayList: a title is added only together with its Circles
	 * entry, so position i in the left list maps to allCircleArrayList.get(i).
	 */
	private ArrayList<String> titleArrayList;
	private ArrayList<Circles> allCircleArrayList;
	private ArrayList<Circle> circles;
	/**
	 * Ids from the response's GroupListen array, cleared and refilled on every load and shared
	 * with each detail adapter.
	 */
	public ArrayList<String> listenerArrayList;
	private AllCircleAdapterTitle allCircleAdapterTitle;
	private AllCircleAdapter allCircleAdapter;
	private AnimationDrawable frameAnimation;
	/**
	 * Index of the highlighted category; static, so it outlives the activity instance, and it is
	 * reset to 0 in onCreate and before each onResume reload.
	 */
	public static int selected = 0;
	/**
	 * When true at onResume, the data is reloaded and the flag cleared; onCreate clears it because
	 * it loads anyway.
	 */
	public static boolean needUpdate = false;
	private RelativeLayout fl1;
	private View mv1;

	/**
	 * Runs UI work on the main thread. Message 0 rebuilds both adapters from the current lists and
	 * always shows category 0 in the detail list. Message 3 clears the search box and hides the
	 * keyboard after a search hit.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				allCircleAdapterTitle = new AllCircleAdapterTitle(AllCircleActivity.this, titleArrayList, updateHandler);
				category_listview.setAdapter(allCircleAdapterTitle);

				circles = allCircleArrayList.get(0).getArrayList();
				allCircleAdapter = new AllCircleAdapter(AllCircleActivity.this, circles, updateHandler, listenerArrayList, mEnter);
				detail_listview.setAdapter(allCircleAdapter);
			} else if (msg.what == 1) {
				frameAnimation.start();
			} else if (msg.what == 2) {
				allCircleAdapter.notifyDataSetChanged();
			} else if (msg.what == 3) {
				eds.setText("");
				View view = getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_all_circle);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle == null)
			mEnter = false;
		else
			mEnter = bundle.getBoolean("enter", false);

		category_listview = (ListView) findViewById(R.id.category_listview);
		detail_listview = (ListView) findViewById(R.id.detail_listview);
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		back_ll.setOnClickListener(this);
		loading_bar = (ProgressBar) findViewById(R.id.loading_bar);

		fl1 = (RelativeLayout) findViewById(R.id.fl1);
		mv1 = (View) findViewById(R.id.vv1);
		mv1.setOnTouchListener(this);

		ms = (ImageView) findViewById(R.id.imageView_search);
		ms.setOnClickListener(this);
		eds = (EditText) findViewById(R.id.edittext_searchname);
		// Reset so a fresh screen starts with the first category highlighted, matching the detail
		// list that message 0 builds.
		selected=0;

		listenerArrayList = new ArrayList<String>();

		titleArrayList = new ArrayList<String>();
		allCircleArrayList = new ArrayList<Circles>();
		circles = new ArrayList<Circle>();

		IntentFilter filter_message = new IntentFilter();
		filter_message.addAction("my_circle");
		// A "my_circle" broadcast only re-posts message 0, rebuilding the adapters from the lists
		// already held without a new request; it is unregistered in onDestroy.
		registerReceiver(uiReceiver, filter_message);

		needUpdate = false;
		if (client == null) {
			client = new AsyncHttpClient();
		}
		initData();

		/* 左侧list选中更新 */
		category_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

				// Tapping the row already shown does nothing. Otherwise the title adapter redraws
				// to move the highlight, and a new detail adapter is built for that category.
				if (position != selected) {
					selected = position;
					allCircleAdapterTitle.notifyDataSetChanged();

					circles = allCircleArrayList.get(position).getArrayList();
					allCircleAdapter = new AllCircleAdapter(AllCircleActivity.this, circles, updateHandler, listenerArrayList, mEnter);
					detail_listview.setAdapter(allCircleAdapter);
				}
			}
		});
	}

	/**
	 * Clears all lists and notifies any existing adapters first, so the screen shows empty lists
	 * while the request is pending instead of stale rows.
	 */
	private void initData() {
		listenerArrayList.clear();
		allCircleArrayList.clear();
		titleArrayList.clear();
		circles.clear();
		notifyAdapters();
		RequestParams params = new RequestParams();
		params.put("uid", Util.getUid(this));
		params.put("siteid", Util.getSiteId(this));
		params.put("device_type", "Android");
		params.put("versions", Util.getVersionCode());
		client.post("http://w.portal-host.example/port.php/Group/getGroupList", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject response = new JSONObject(responseString);
					// Any Code other than 100 leaves the lists empty and posts no message; a
					// non-numeric Code lands in the NumberFormatException catch.
					if (Integer.parseInt(response.getString("Code")) == 100) {
						JSONObject dataJsonObject = response.getJSONObject("Data");
						JSONArray groupListener = dataJsonObject.getJSONArray("GroupListen");
						for (int i = 0; i < groupListener.length(); i++) {
							listenerArrayList.add(groupListener.get(i).toString());
						}

						JSONArray groupAll = dataJsonObject.getJSONArray("GroupAll");
						for (int i = 0; i < groupAll.length(); i++) {
							JSONObject groupAllItem = groupAll.getJSONObject(i);
							JSONArray groupAllItemArray = groupAllItem.getJSONArray("Groups");

							Circles circles = new Circles();
							// Categories whose Groups array is empty are dropped entirely. For
							// example, a response with three categories where the second is empty
							// yields two titles, at indexes 0 and 1.
							if (groupAllItemArray.length() > 0) {
								circles.setTitle(groupAllItem.getString("title"));
								titleArrayList.add(groupAllItem.getString("title"));

								ArrayList<Circle> arrayList = new ArrayList<Circle>();
								for (int j = 0; j < groupAllItemArray.length(); j++) {
									JSONObject circleJsonObject = groupAllItemArray.getJSONObject(j);
									Circle circle = new Circle();
									circle.setId(circleJsonObject.getString("id"));
									circle.setPid(circleJsonObject.getString("pid"));
									circle.setTitle(circleJsonObject.getString("title"));
									circle.setIcon(circleJsonObject.getString("icon"));
									arrayList.add(circle);
								}
								circles.setArrayList(arrayList);
								allCircleArrayList.add(circles);
							}
						}
						handler.sendEmptyMessage(0);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					notifyAdapters();
					loading_bar.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				loading_bar.setVisibility(View.GONE);
			}
		});
	}

	private void notifyAdapters() {
		if (allCircleAdapterTitle != null)
			allCircleAdapterTitle.notifyDataSetChanged();
		if (allCircleAdapter != null)
			allCircleAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_ll :
				/* 隐藏输入法 */
				View view = getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				finish();
				break;

			case R.id.imageView_search :
				FindCiecle(eds.getText().toString());
				break;
		}
	}

	/**
	 * Does nothing for empty text. Otherwise it walks the categories from index 1 and stops at the
	 * first one whose title, or any of whose circle titles, contains the text as a case-sensitive
	 * substring. That category is then selected, scrolled to and shown, and message 3 clears the
	 * box. With no match the screen is left unchanged.
	 */
	private void FindCiecle(final String name) {
		if (name.length() != 0) {
			for (int i = 1; i < allCircleArrayList.size(); i++) {
				if (allCircleArrayList.get(i).getTitle().contains(name)) {
					selected = i;
					allCircleAdapterTitle.notifyDataSetChanged();
					circles = allCircleArrayList.get(i).getArrayList();
					allCircleAdapter = new AllCircleAdapter(AllCircleActivity.this, circles, updateHandler, listenerArrayList, mEnter);
					detail_listview.setAdapter(allCircleAdapter);
					category_listview.setSelection(i);
					handler.sendEmptyMessage(3);
					return;
				}
				for (int j = 0; j < allCircleArrayList.get(i).getArrayList().size(); j++) {
					if (allCircleArrayList.get(i).getArrayList().get(j).getTitle().contains(name)) {
						selected = i;
						allCircleAdapterTitle.notifyDataSetChanged();
						circles = allCircleArrayList.get(i).getArrayList();
						allCircleAdapter = new AllCircleAdapter(AllCircleActivity.this, circles, updateHandler, listenerArrayList, mEnter);
						detail_listview.setAdapter(allCircleAdapter);
						category_listview.setSelection(i);
						handler.sendEmptyMessage(3);
						return;
					}
				}
			}
		}
	}

	/**
	 * Handed to both adapters so they can ask for a full reload with message 0; any other what
	 * value is ignored.
	 */
	Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				initData();
			}
		};
	};

	@Override
	protected void onResume() {
		// The loading bar is shown again because initData's callbacks hide it. selected is reset
		// because the rebuilt list starts at category 0.
		if (needUpdate) {
			loading_bar.setVisibility(View.VISIBLE);
			if (client == null) {
				client = new AsyncHttpClient();
			}
			selected = 0;
			initData();
			needUpdate = false;
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(uiReceiver);
		super.onDestroy();
	}

	private BroadcastReceiver uiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			handler.sendEmptyMessage(0);
		};
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
			case R.id.vv1 :
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

				// 隐藏软键盘
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				eds.clearFocus();
				break;
		}
		return false;
	}
}
