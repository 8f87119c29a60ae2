/*
 * Lets a signed-in user change their bound phone number in two steps: request an SMS verification
 * code, then submit the number together with that code. Text watchers on the two input fields gate
 * the two buttons. A click on the code button posts the request and starts a 60-second countdown
 * on the button. A click on the submit button posts uid, number and code, and on success stores
 * the new number locally and closes the screen.
 */
package com.sylenex;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sylenex.util.GetSmsContent;
import com.sylenex.util.SharePreferenceUtil;
import com.sylenex.util.Util;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePhoneNumActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Seconds left in the resend countdown. It is reset to 60 each time a countdown starts and
	 * decremented once per timer tick on the UI thread.
	 */
	private int time = 60;//默认发送间隔为60秒
	private Button get_verification_code, phone_login;
	private LinearLayout back_ll;
	private EditText phone_num, phone_verification_code;
	private String dsfid, nickName, uid;
	/**
	 * Holds the running countdown task so that a new countdown can cancel it. The single timer is
	 * reused across countdowns.
	 */
	private TimerTask task;
	private Timer timer = new Timer();
	private GetSmsContent content;
	private SharePreferenceUtil sharePreferenceUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_changephonenum);

		dsfid = getIntent().getStringExtra("dsfid");
		nickName = getIntent().getStringExtra("nickName");
		uid = getIntent().getStringExtra("uid");
		initView();
		
		// Built after initView because it receives the verification-code field, which is only
		// assigned inside initView.
		content = new GetSmsContent(this, new Handler(), phone_verification_code); 
		sharePreferenceUtil = new SharePreferenceUtil(this, "myaccount");
	}

	private void initView() {
		get_verification_code = (Button) findViewById(R.id.get_verification_code);
		get_verification_code.setOnClickListener(this);
		phone_login = (Button) findViewById(R.id.phone_login);
		// Stays disabled until the code watcher below sees more than 3 characters.
		phone_login.setEnabled(false);
		phone_login.setOnClickListener(this);
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		back_ll.setOnClickListener(this);

		phone_num = (EditText) findViewById(R.id.phone_num);
		phone_num.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				// Checks only the length, so an 11-character entry enables the button. The real
				// format check happens on click through Util.isValidPhone.
				if (phone_num.getText().toString().length() > 10) {
					get_verification_code.setEnabled(true);
					get_verification_code.setTextColor(Color.parseColor("#ffffa633"));
				}else{
					get_verification_code.setEnabled(false);
					get_verification_code.setTextColor(Color.parseColor("#ffcccccc"));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		}) ;

		phone_verification_code = (EditText) findViewById(R.id.phone_verification_code);
		
		phone_verification_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				// Four or more characters enable submission; fewer disable it and switch to the
				// inactive background.
				if (phone_verification_code.getText().toString().length() > 3) {
					phone_login.setEnabled(true);
					phone_login.setBackgroundResource(R.drawable.selector_bg_login);
				}else{
					phone_login.setEnabled(false);
					phone_login.setBackgroundResource(R.drawable.phone_login_bg_un);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		}) ;
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.get_verification_code :
				if (Util.isValidPhone(phone_num.getText().toString())) {
					// The request and the countdown start together, so the countdown does not wait
					// for the server's reply.
					verification();
					new Send_YzmMessage().execute();
				} else {
					Toast.makeText(this, "无效手机号", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.phone_login :
					bound();
				break;
			case R.id.back_ll :
				finish();
				break;
		}
	}

	private void verification() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("mobile", phone_num.getText().toString());
		client.post("https://w.portal-host.example/port.php/Login/getTestGetCode", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// The toast appears on any success callback, whatever the body says. The failure
				// callback below shows nothing.
				Toast.makeText(getApplicationContext(), "我们已发送一条验证短信到您的手机,请注意查收", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}
		});
	}

	private void bound() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Captured as final so the callback stores exactly the number that was submitted, even if
		// the field changes before the reply arrives.
		final String mobile_phone = phone_num.getText().toString();
		// The uid comes from Util.getUid, not from the uid intent extra read in onCreate.
		params.put("uid", Util.getUid(this));
		params.put("mobile", mobile_phone);
		params.put("auth_code", phone_verification_code.getText().toString());
		client.post("https://w.portal-host.example/port.php/MemberCenter/setUserMobilePhoneUpdate", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject response = new JSONObject(responseString);
					// "Code" is read as a string and parsed; 100 means success, and anything else
					// shows the server's "Message". A missing key or non-numeric code falls into
					// the catch blocks, which only print the stack trace.
					if (Integer.parseInt(response.getString("Code")) == 100) {
						Toast.makeText(ChangePhoneNumActivity.this, "更改成功", Toast.LENGTH_SHORT).show();
						Util.SetUserPhone(ChangePhoneNumActivity.this, mobile_phone);
						
						finish();
					} else {
						Toast.makeText(ChangePhoneNumActivity.this, response.getString("Message"), Toast.LENGTH_SHORT).show();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}
		});
	}

	private String getIMEI() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String imei = telephonyManager.getDeviceId();
		return imei;
	}
	
	/**
	 * doInBackground does no work. The task exists so that onPostExecute runs on the UI thread and
	 * starts the countdown there.
	 */
	class Send_YzmMessage extends AsyncTask<Integer, Integer, Integer> {

		private String message;

		@Override
		protected Integer doInBackground(Integer... params) {
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {

			get_verification_code.setEnabled(false);

			// Cancels any earlier countdown so that two tasks never decrement time together.
			if (task != null) {
				task.cancel();
			}
			task = new TimerTask() {
				public void run() {
					// TimerTask runs on the timer's own thread, while the button may only be
					// changed on the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// With time reset to 60, the first tick at delay 0 shows (60). Ticks
							// continue each second down to (1), and the 61st tick, about 60
							// seconds later, re-enables the button and cancels the task. After
							// that time drops to -1 until the next reset.
							if (time <= 0) {
								get_verification_code.setEnabled(true);
								get_verification_code.setText("重新获取");
								get_verification_code.setTextColor(Color.parseColor("#ffa633"));
								task.cancel();
							} else {
								get_verification_code.setText("（" + time + "）重新获取");
								get_verification_code.setTextColor(Color.parseColor("#666666"));
							}
							time--;
						}
					});
				}
			};
			// Reset before scheduling so that the first tick, which runs immediately, shows the
			// full 60.
			time = 60;
			timer.schedule(task, 0, 1000);
		}

	}

}
