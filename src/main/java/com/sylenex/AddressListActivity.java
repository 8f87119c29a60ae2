/*
 * Shows the current user's saved delivery addresses, fetched from the server and bound to a
 * ListView through AddressListAdapter. initData posts the uid, device type and version code. On
 * Code 100 it parses the Data array into Address objects and sends a message so the handler builds
 * a fresh adapter over the shared addresses list. The static needUpdate flag makes onResume clear
 * the list and fetch again.
 */
package com.sylenex;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sylenex.adapter.AddressListAdapter;
import com.sylenex.bean.Address;
import com.sylenex.util.Util;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressListActivity extends BaseActivity implements View.OnClickListener {

	private String tag = "AddressListActivity";
	private ListView address_listview;
	private ArrayList<Address> addresses = new ArrayList<Address>();
	private AddressListAdapter addressListAdapter;
	private AsyncHttpClient client;
	/**
	 * Static so another activity can request a reload without holding this instance; it is cleared
	 * once the refetch starts.
	 */
	public static boolean needUpdate = false;
	private ProgressBar loading_bar;
	private LinearLayout back_ll;
	private Button right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addresslist);
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		loading_bar = (ProgressBar) findViewById(R.id.loading_bar);
		back_ll.setOnClickListener(this);
		right = (Button) findViewById(R.id.right);
		right.setOnClickListener(this);

		address_listview = (ListView) findViewById(R.id.address_listview);
		initData();
	}

	@Override
	protected void onResume() {
		if (needUpdate) {
			// Emptying the list and notifying the adapter blanks the screen at once instead of
			// showing stale rows until the response arrives.
			addresses.clear();
			if (addressListAdapter != null) {
				addressListAdapter.notifyDataSetChanged();
			}
			initData();
			needUpdate = false;
		}
		super.onResume();
	}

	private void initData() {
		RequestParams params = new RequestParams();
		params.put("uid", Util.getUid(this));
		params.put("device_type", "Android");
		params.put("versions", Util.getVersionCode());
		if (client == null) {
			client = new AsyncHttpClient();
		}
		client.post("http://w.appserver.example/port.php/MemberCenter/getUserRecieverAddressList.html", params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject response = new JSONObject(responseString);
					if (Integer.parseInt(response.getString("Code")) == 100) {
						// The same list backs the adapter, so without this clear a repeated fetch
						// would append duplicates.
						addresses.clear();
						JSONArray data = response.getJSONArray("Data");
						for (int i = 0; i < data.length(); i++) {
							Address address = new Address();
							JSONObject addressJSONObject = data.getJSONObject(i);
							address.setId(addressJSONObject.getInt("id"));
							address.setAddress(addressJSONObject.getString("address"));
							address.setCitynum(addressJSONObject.getString("citynum"));
							address.setCitystr(addressJSONObject.getString("citystr"));
							address.setName(addressJSONObject.getString("cname"));
							address.setTel(addressJSONObject.getString("tel"));
							// The flag arrives as an integer, and only 1 maps to true; 0 or 2 both
							// give false.
							int isdefault = addressJSONObject.getInt("isdefault");
							if (isdefault == 1) {
								address.setIsdefault(true);
							} else {
								address.setIsdefault(false);
							}
							addresses.add(address);
						}
						// When Code is not 100 no message is sent, so the previous rows stay in
						// place.
						handler.sendEmptyMessage(0);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Hidden on every outcome, including parse exceptions.
					loading_bar.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				loading_bar.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Each message 0 wraps the same addresses list in a new adapter rather than reusing the old
	 * one.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				addressListAdapter = new AddressListAdapter(AddressListActivity.this, addresses);
				address_listview.setAdapter(addressListAdapter);
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			finish();
			break;
		case R.id.right:
			// No addressId extra is passed, so the form opens in add mode.
			Intent intent = new Intent(AddressListActivity.this, AddAddressActivity.class);
			
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
