/*
 * Runs a phone-number and SMS-code login screen. Typing in the phone field switches the get-code
 * button on or off, and typing in the code field does the same for the login button. Tapping
 * get-code posts the number to the code endpoint and also starts a 60-second countdown. The
 * countdown uses the shared timer and task fields, and the phone watcher can cancel it. Tapping
 * login posts the number and the code. Depending on the reply, the screen stores the user and
 * opens the main screen, opens city selection for code 120, or shows the server's message.
 */
package com.sylenex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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

public class PhoneLoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText phone_num, phone_verification_code;// 输入手机号，输入验证码
	private Button phone_login, get_verification_code;// 用户登录，重新获取验证码
	private LinearLayout back_ll;
	private SharePreferenceUtil sharePreferenceUtil;
	private String uid, nickName;
	private InputMethodManager inputMethodManager;
	/**
	 * Holds the current countdown step, so the phone watcher can cancel it when the number gets
	 * too short and the task can cancel itself.
	 */
	private TimerTask task;
	/**
	 * Seconds left in the countdown; onPostExecute resets it to 60 before each schedule, and each
	 * tick lowers it by one on the UI thread.
	 */
	private int time = 60;
	/**
	 * A single Timer serves the whole activity, and each successful get-code tap schedules a new
	 * task on it.
	 */
	private Timer timer = new Timer();
	private Dialog loadingDialog;
	private GetSmsContent content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phonelogin);
		initView();
		// 创建短信工具类对象，实现自动填写验证码
		content = new GetSmsContent(this, new Handler(), phone_verification_code);
		sharePreferenceUtil = new SharePreferenceUtil(this, "myaccount");
	}

	private void initView() {
		get_verification_code = (Button) findViewById(R.id.get_verification_code);
		get_verification_code.setOnClickListener(this);
		phone_login = (Button) findViewById(R.id.phone_login);
		// Stays disabled until the code watcher sees at least four characters.
		phone_login.setEnabled(false);
		phone_login.setOnClickListener(this);
		phone_num = (EditText) findViewById(R.id.phone_num);
		// 将焦点移动到手机输入框，同时打开软键盘
		phone_num.requestFocus();
		phone_num.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 根据手机号输入框内容判断发送验证码按钮状态和文字颜色
				if (phone_num.getText().toString().length() > 10) {
					// More than 10 characters, so 11 or more, enables the button; the number's
					// format is checked only on click, by Util.isValidPhone.
					get_verification_code.setEnabled(true);
					get_verification_code.setTextColor(Color.parseColor("#ffffa633"));
				} else {
					// Shortening the number stops any running countdown, so the next tick does not
					// overwrite the label reset below.
					if (task != null) {
						task.cancel();
					}
					get_verification_code.setText("获取验证码");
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
		});
		Util.KeyBoard(phone_num, "open");

		// 返回按钮
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		back_ll.setOnClickListener(this);
		// 手机验证码
		phone_verification_code = (EditText) findViewById(R.id.phone_verification_code);
		// 根据手机验证码输入框的内容判断按钮背景色和是否可用
		phone_verification_code.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Four or more characters enable login: "123" keeps it disabled and "1234" enables
				// it.
				if (phone_verification_code.getText().toString().length() > 3) {
					phone_login.setEnabled(true);
					phone_login.setBackgroundResource(R.drawable.selector_bg_login);
				} else {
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
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.get_verification_code:
			// The code request and the countdown start together, so the countdown does not wait
			// for the server's answer.
			if (Util.isValidPhone(phone_num.getText().toString())) {
				verification();
				Send_YzmMessage send_YzmMessage = new Send_YzmMessage();
				send_YzmMessage.execute();
			} else {
				Toast.makeText(this, "无效手机号", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.phone_login:
			if (!Util.isValidPhone(phone_num.getText().toString())) {
				Toast.makeText(this, "无效手机号", Toast.LENGTH_SHORT).show();
				break;
			}
			Util.KeyBoard(phone_num, "close");
			loadingDialog = Util.getLoadDialog(this);
			loadingDialog.show();
			// Blocks repeat taps while the login request is in flight; both response callbacks in
			// bound make it clickable again.
			phone_login.setClickable(false);
			bound();
			break;
		case R.id.back_ll:
			finish();
			break;
		default:
			break;
		}
	}

	class Send_YzmMessage extends AsyncTask<Integer, Integer, Integer> {
		private String message;

		@Override
		protected Integer doInBackground(Integer... params) {
			// No background work happens here; the task only serves to run onPostExecute on the UI
			// thread.
			return 1;
		}

		/**
		 * 发送完毕逻辑
		 */
		@Override
		protected void onPostExecute(final Integer result) {
			get_verification_code.setEnabled(false);
			task = new TimerTask() {
				@Override
				public void run() {
					// Timer ticks arrive on the timer's own thread, so every view change is posted
					// to the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							// With time reset to 60, the first tick fires at once and shows (60),
							// then 59 down to 1 follow one per second; the tick that sees 0, about
							// 60 seconds in, re-enables the button and cancels the task.
							if (time <= 0) {
								get_verification_code.setEnabled(true);// 将按钮设置为可用
								get_verification_code.setText("重新获取");
								get_verification_code.setTextColor(Color.parseColor("#ffa633"));
								task.cancel();
							} else {
								get_verification_code.setText("（" + time + "）" + "重新获取");
								get_verification_code.setTextColor(Color.parseColor("#666666"));
							}
							// This also runs on the final tick, which leaves time at -1 until the
							// next onPostExecute resets it.
							time--;
						}
					});
				}
			};
			// Reset just before scheduling so a repeated request always counts from 60; a delay of
			// 0 shows the first step at once.
			time = 60;
			// 开始计时器
			timer.schedule(task, 0, 1000);
		}
	}

	/*
	 * 发送获取验证码
	 */
	private void verification() {
		final AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Only the phone number is sent; the reply's Code field picks the toast, with 100 meaning
		// the code was sent.
		params.put("mobile", phone_num.getText().toString());

		Log.d("devlog", "phone_num-------------" + phone_num.getText().toString());
		client.post("http://api.example/port.php/Login/getTestGetCode", params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject response = new JSONObject(responseString);
					if (response.getInt("Code") == 100) {
						Toast.makeText(getApplicationContext(), "我们已发送一条验证短信到您的手机,请注意查收", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), "获取验证码失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A reply that is not JSON shows no toast; the error is only printed.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.d("devlog", "onFailure---------" + responseString);
			}
		});
	}

	/**
	 * 登陆操作
	 */
	private void bound() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Captured once, so the number stored after the reply is the one that was sent, even if
		// the field changes meanwhile.
		final String mobile_phone = phone_num.getText().toString();
		params.put("mobile", mobile_phone);
		params.put("auth_code", phone_verification_code.getText().toString());
		client.post("http://api.example/port.php/Login/getLogin", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.e("PhoneLoginActivity", "responseString--" + responseString);
				try {
					// Runs before the reply is parsed, so the number is stored whatever Code comes
					// back.
					Util.SetUserPhone(PhoneLoginActivity.this, mobile_phone);
					JSONObject response = new JSONObject(responseString);
					// Code is read as a string and then parsed, so a non-numeric value ends in the
					// NumberFormatException catch.
					int code = Integer.parseInt(response.getString("Code"));
					if (code == 100) {
						Log.d("xxx", "登陆后的uid========" + response.getJSONObject("Data").getString("uid"));
						// For code 100, the uid, siteid and nickname from Data are saved through
						// Util before the main screen opens and this activity finishes.
						Util.setUid(PhoneLoginActivity.this, response.getJSONObject("Data").getString("uid"));
						Util.setSiteId(PhoneLoginActivity.this, response.getJSONObject("Data").getInt("siteid"));
						Util.setNickName(PhoneLoginActivity.this, response.getJSONObject("Data").getString("nickname"));
						Intent intent = new Intent(PhoneLoginActivity.this, MainActivity.class);
						InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(phone_login.getWindowToken(), 0);
						startActivity(intent);
						finish();
					} else if (code == 120) {
						// For code 120, nothing is saved here; the uid goes to the city selection
						// screen as an extra.
						Intent intent = new Intent(PhoneLoginActivity.this, SelectCityActivity.class);
						intent.putExtra("uid", response.getJSONObject("Data").getString("uid"));
						InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(phone_login.getWindowToken(), 0);
						startActivity(intent);
						finish();
					} else {
						// Any other code shows the server's Message text and keeps the user on
						// this screen.
						Toast.makeText(PhoneLoginActivity.this, response.getString("Message"), Toast.LENGTH_SHORT).show();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// The finally block runs after success, error codes and parse failures alike,
					// so the dialog always closes and login becomes clickable again.
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					phone_login.setClickable(true);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.d("devlog", "onFailure---------" + responseString);
				// Network or HTTP failures show nothing to the user; they only close the dialog
				// and make login clickable again.
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				phone_login.setClickable(true);
			}
		});
	}
}
