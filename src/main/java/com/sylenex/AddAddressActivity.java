/*
 * Runs a form screen that either adds a new shipping address or edits an existing one, depending
 * on whether the launching intent carries an address id. In edit mode the fields are prefilled
 * from intent extras. The city is picked on SelectProvinceActivity and arrives back here through
 * onNewIntent. On submit, the input is validated and posted to an insert or update endpoint. A
 * response Code of 100 marks the address list as stale and closes the screen.
 */
package com.sylenex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sylenex.util.Util;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout back_ll;
	private TextView title;
	private Button right;
	private EditText name_edittext, phonenum_edittext, detail_address_edittext;
	private TextView city_textview;
	private RelativeLayout city_rl;
	/**
	 * citynum stays null until a city is picked or passed in for editing; both submit methods
	 * refuse to post while it is null.
	 */
	private String citynum = null, citystr;
	private AsyncHttpClient client;
	/**
	 * Holds -1 in add mode and the record id in edit mode; onClick uses it to choose between
	 * addAddress and modAddress.
	 */
	private int addressId;
	private String name, tel, address;
	/**
	 * Submit guard: it is false while a request is in flight, so extra taps are ignored.
	 */
	private boolean clickadble = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_address);
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		back_ll.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		right = (Button) findViewById(R.id.right);
		right.setOnClickListener(this);
		name_edittext = (EditText) findViewById(R.id.name_edittext);
		phonenum_edittext = (EditText) findViewById(R.id.phonenum_edittext);
		detail_address_edittext = (EditText) findViewById(R.id.detail_address_edittext);
		city_textview = (TextView) findViewById(R.id.city_textview);
		city_rl = (RelativeLayout) findViewById(R.id.city_rl);
		city_rl.setOnClickListener(this);
		// A missing extra yields the -1 default, which selects add mode.
		addressId = getIntent().getIntExtra("addressId", -1);
		if (addressId != -1) {
			address = getIntent().getStringExtra("address");
			// If an edit caller omits citynum, it stays null and submit will ask the user to pick
			// a city.
			citynum = getIntent().getStringExtra("citynum");
			citystr = getIntent().getStringExtra("citystr");
			name = getIntent().getStringExtra("name");
			tel = getIntent().getStringExtra("tel");
			name_edittext.setText(name);
			phonenum_edittext.setText(tel);
			detail_address_edittext.setText(address);
			city_textview.setText(citystr);
			title.setText("编辑地址");
		} else {
			title.setText("添加地址");
		}
	}

	private void addAddress() {

		if (Util.isNull(name_edittext.getText().toString())) {
			Toast.makeText(this, "收货人不能为空", Toast.LENGTH_SHORT).show();
		} else if (!Util.isValidPhone(phonenum_edittext.getText().toString())) {
			Toast.makeText(this, "请填写正确的手机号", Toast.LENGTH_SHORT).show();
		} else if (citynum == null) {
			Toast.makeText(this, "请选择省市区", Toast.LENGTH_SHORT).show();
		} else if (Util.isNull(detail_address_edittext.getText().toString())) {
			Toast.makeText(this, "请填写详细地址", Toast.LENGTH_SHORT).show();
		} else {

			// The flag is cleared here and set back to true only in the response callbacks: in
			// finally inside onSuccess, and in onFailure.
			if (clickadble == true) {
				clickadble = false;
			} else {
				return;
			}

			RequestParams params = new RequestParams();
			params.put("cname", name_edittext.getText().toString());
			params.put("tel", phonenum_edittext.getText().toString());
			params.put("citynum", citynum);
			params.put("citystr", citystr);
			params.put("address", detail_address_edittext.getText().toString());
			params.put("uid", Util.getUid(this));
			// The client is created on the first submit and reused by later add or edit requests.
			if (client == null) {
				client = new AsyncHttpClient();
			}
			client.post("https://w.appserver.example/port.php/MemberCenter/setUserRecieverAddressInsert", params, new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					try {
						JSONObject response = new JSONObject(responseString);
						// Success requires the Code string to parse to 100; for example, "100"
						// passes and "101" shows the failure toast. A non-numeric Code throws
						// NumberFormatException, which is only printed with no toast, while
						// finally still re-enables submit.
						if (Integer.parseInt(response.getString("Code")) == 100) {
							Toast.makeText(AddAddressActivity.this, "添加地址成功", Toast.LENGTH_SHORT).show();
							// This static flag tells the list screen to reload after it is shown
							// again.
							AddressListActivity.needUpdate = true;
							finish();
						} else {
							Toast.makeText(AddAddressActivity.this, "添加地址失败", Toast.LENGTH_SHORT).show();
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						clickadble = true;
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					clickadble = true;
					Toast.makeText(AddAddressActivity.this, "添加地址失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	private void modAddress() {
		if (Util.isNull(name_edittext.getText().toString())) {
			Toast.makeText(this, "收货人不能为空", Toast.LENGTH_SHORT).show();
		} else if (!Util.isValidPhone(phonenum_edittext.getText().toString())) {
			Toast.makeText(this, "请填写正确的手机号", Toast.LENGTH_SHORT).show();
		} else if (citynum == null) {
			Toast.makeText(this, "请选择省市区", Toast.LENGTH_SHORT).show();
		} else if (Util.isNull(detail_address_edittext.getText().toString())) {
			Toast.makeText(this, "请填写详细地址", Toast.LENGTH_SHORT).show();
		} else {

			if (clickadble == true) {
				clickadble = false;
			} else {
				return;
			}

			RequestParams params = new RequestParams();
			// id names the record to update; the other fields match the insert request.
			params.put("id", addressId);
			params.put("cname", name_edittext.getText().toString());
			params.put("tel", phonenum_edittext.getText().toString());
			params.put("citynum", citynum);
			params.put("citystr", citystr);
			params.put("address", detail_address_edittext.getText().toString());
			params.put("uid", Util.getUid(this));
			if (client == null) {
				client = new AsyncHttpClient();
			}
			client.post("https://w.appserver.example/port.php/MemberCenter/setUserRecieverAddressUpdate", params, new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					try {
						JSONObject response = new JSONObject(responseString);
						if (Integer.parseInt(response.getString("Code")) == 100) {
							Toast.makeText(AddAddressActivity.this, "地址编辑成功", Toast.LENGTH_SHORT).show();
							AddressListActivity.needUpdate = true;
							finish();
						} else {
							Toast.makeText(AddAddressActivity.this, "地址编辑失败", Toast.LENGTH_SHORT).show();
						}
					} catch (NumberFormatException e) {
						// Unlike the add path, parse errors here also show the failure toast.
						Toast.makeText(AddAddressActivity.this, "地址编辑失败", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					} catch (JSONException e) {
						Toast.makeText(AddAddressActivity.this, "地址编辑失败", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					} finally {
						clickadble = true;
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					clickadble = true;
					Toast.makeText(AddAddressActivity.this, "地址编辑失败", Toast.LENGTH_SHORT).show();
				}
			});
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// These values replace the current city with the one sent back from the selection screen.
		// If the extras are absent, both become null and the next submit asks for a city again.
		citynum = intent.getStringExtra("citynum");
		citystr = intent.getStringExtra("citystr");
		city_textview.setText(citystr);
		super.onNewIntent(intent);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back_ll:
			finish();
			break;
		case R.id.right:
			// addressId fixed at onCreate decides whether submit inserts or updates.
			if (addressId == -1) {
				addAddress();
			} else {
				modAddress();
			}
			break;
		case R.id.city_rl:
			// The chosen city is not returned through onActivityResult; it comes back as a new
			// intent handled in onNewIntent.
			Intent intent = new Intent(this, SelectProvinceActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
