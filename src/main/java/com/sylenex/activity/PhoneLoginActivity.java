/*
 * Logs a user in with a phone number and a verification code sent by SMS or by a voice call. The
 * click handler validates the number and a request limit, then asks the server for a code and
 * starts per-second timers on the send buttons, or sends the login request. Server replies come
 * back through onDataAcquiredSuccess, routed by request id. For verify replies, the field
 * requestType set at request time chooses the message. For login replies, code 100 stores the
 * user's profile and opens the main screen, and code 120 stores only the uid and opens city
 * selection.
 */
package com.sylenex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.common.lib.util.StringUtils;
import com.sylenex.R;
import com.sylenex.SwitchCityActivity;
import com.sylenex.model.response.LoginResponse;
import com.sylenex.util.AppUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PhoneLoginActivity extends BaseActivity2 implements View.OnClickListener {

	EditText phoneEditText;
	EditText authCodeEditText;
	Button sendCodeButton;
	Button smsCodeButton;
	Button voiceCodeButton;
	TimerTask smsCountdownTask;
	TimerTask voiceCountdownTask;
	/**
	 * Starting values for the SMS and voice countdowns, in seconds, given that the timers below
	 * tick every 1000 ms.
	 */
	int smsCountdown = 30;
	int voiceCountdown = 15;
	
	Button loginButton;
	
	private String phoneNumber;
	
	/**
	 * Action ids passed to getDataFromServer and matched again in onDataAcquiredSuccess to tell a
	 * code request from a login.
	 */
	private static final int REQ_USER_VERIFY = 1001;
	private static final int REQ_USER_LOGIN = 1004;

	private String logTag = "PhoneLoginActivity";
	
	//1 - 短信验证码
	//2 - 语音验证码
	private int requestType = 1;
	
	/**
	 * This activity is the click listener for all four buttons, so onClick tells them apart by
	 * view id.
	 */
	private void bindViews() {
		sendCodeButton = (Button) findViewById(R.id.send_autocode_btn);
		sendCodeLayout = findViewById(R.id.send_autocode_layout);
		smsCodeButton = (Button) findViewById(R.id.send_sms_btn);
		smsCodeButton.setOnClickListener(this);
		voiceCodeButton = (Button) findViewById(R.id.send_voice_btn);
		voiceCodeButton.setOnClickListener(this);
		
		phoneEditText = (EditText) findViewById(R.id.login_phone_edittext);
		phoneEditText.addTextChangedListener(phoneWatcher);
		authCodeEditText = (EditText) findViewById(R.id.auth_code_edittext);
		
		loginButton = (Button) findViewById(R.id.login_button);
		
		sendCodeButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		authCodeEditText.addTextChangedListener(authCodeWatcher);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.loginbyphone);
		initTitleView(PhoneLoginActivity.this, R.layout.titlebar_back, "登录");
		addActivity(PhoneLoginActivity.this);
		bindViews();
	}

	private View sendCodeLayout;
	
	private TextWatcher phoneWatcher = new PhoneTextWatcher(this);
	
	private TextWatcher authCodeWatcher = new AuthCodeTextWatcher(this);
	
	private void attemptLogin() {
		phoneNumber = phoneEditText.getText().toString();
		// The number is saved in phoneNumber before the request, so the profile stored on success
		// uses the number sent, even if the field is edited meanwhile.
		if (!AppUtils.isValidPhone(phoneNumber)) {
			showToast("无效手机号");
			return;
		}
		hideSoftInput(phoneEditText);
		// Blocks repeat logins while the request is in flight; the login branch of
		// onDataAcquiredSuccess makes the button clickable again for every result code.
		loginButton.setClickable(false);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", phoneNumber);
		params.put("auth_code", authCodeEditText.getText().toString());
		getDataFromServer(REQ_USER_LOGIN, params, true);
	}
	
	private void requestSmsCode() {
		// Recorded so the verify reply can be shown as an SMS or voice result; if both kinds are
		// requested before a reply arrives, both replies are read with the last type set.
		requestType = 1;
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", phoneEditText.getText().toString());
		getDataFromServer(REQ_USER_VERIFY, params, false);
	}
	
	final void requestVoiceCode() {
		requestType = 2;
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", phoneEditText.getText().toString());
		params.put("type", "voice");
		getDataFromServer(REQ_USER_VERIFY, params, false);
	}
	

	
	private void startSmsCountdown() {
		// The button is disabled before the timer starts, so it cannot start a second Timer until
		// something re-enables it.
		smsCodeButton.setEnabled(false);
		smsCodeButton.setBackgroundResource(R.drawable.dialing);
		Timer smsTimer = new Timer();
		smsCountdownTask = new SmsCountdownTask2(this);
		// Delay 0 runs the first tick at once, then every 1000 ms on the Timer's own thread.
		smsTimer.schedule(smsCountdownTask, 0, 1000);
	}
	
	final void startVoiceCountdown() {
		voiceCodeButton.setEnabled(false);
		voiceCodeButton.setBackgroundResource(R.drawable.dialing);
		Timer voiceTimer = new Timer();
		voiceCountdownTask = new VoiceCountdownTask3(this);
		voiceTimer.schedule(voiceCountdownTask, 0, 1000);
	}
	
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.login_button) {
			attemptLogin();
		} else if (v.getId() == R.id.send_sms_btn) {
			// Each of the three send paths checks the request limit first, then the phone format,
			// and only then contacts the server.
			if(!checkCodeTimes()){
				showToast("今日您的短信验证码请求次数已达到上限！");
				return;
			}
			if (!AppUtils.isValidPhone(phoneEditText.getText().toString())) {
				showToast("无效手机号");
				return;
			} else {
				//请求验证码
				this.requestSmsCode();
				startSmsCountdown();
			}
		} else if (v.getId() == R.id.send_voice_btn) {
			if(!checkCodeTimes()){
				showToast("今日您的短信验证码请求次数已达到上限！");
				return;
			}
			if (!AppUtils.isValidPhone(phoneEditText.getText().toString())) {
				showToast("无效手机号");
				return;
			} else {
				//弹出语音验证码确认对话框
                final AlertDialog alertDialog = new AlertDialog.Builder(PhoneLoginActivity.this).create(); 
            	alertDialog.show();
                Window window = alertDialog.getWindow();
                // The custom layout is set after show(), and the title, text and button lookups
                // below search that layout through the dialog window.
                window.setContentView(R.layout.dialog);
                TextView dialogTitle = (TextView)(alertDialog.getWindow().findViewById(R.id.dlgtitle));
                dialogTitle.setText("语音验证码");
                TextView dialogContent = (TextView)(alertDialog.getWindow().findViewById(R.id.dlgcontent));
                dialogContent.setText("亲，生活范将给您拨打电话，通过语音播报验证码，请接听我们的来电。");
                // The voice request is sent only from the confirm listener, so cancelling the
                // dialog sends nothing.
                alertDialog.getWindow().findViewById(R.id.btndlgconfirm).setOnClickListener(new VoiceDialogConfirmListener(this, alertDialog));
                alertDialog.getWindow().findViewById(R.id.btndlgcancel).setOnClickListener(new VoiceDialogCancelListener(this, alertDialog));
			}
		} else if (v.getId() == R.id.send_autocode_btn) {
			if(!checkCodeTimes()){
				showToast("今日您的短信验证码请求次数已达到上限！");
				return;
			}
			if (!AppUtils.isValidPhone(phoneEditText.getText().toString())) {
				showToast("无效手机号");
				return;
			} else {
				this.requestSmsCode();
				// The first send hides the single send button and reveals the code area, starting
				// both countdowns together so each resend button waits before it can be used.
				sendCodeButton.setVisibility(View.GONE);
				sendCodeLayout.setVisibility(View.GONE);
				findViewById(R.id.code_layout).setVisibility(View.VISIBLE);
				startSmsCountdown();
				startVoiceCountdown();
			}
		}
		
	}
	
	
	@Override
	public void onDataAcquiredSuccess(int actionId, int resultCode,
			String errorMsg, String json) {
		switch (actionId) {
		case REQ_USER_VERIFY: {
			// Code 100 counts as success and records the send time through setCodeTimeLast, so
			// failed requests do not count against the limit.
			if (requestType == 1) {
				if (resultCode == 100) {
					showToast("我们已发送一条验证短信到您的手机,请注意查收");
					setCodeTimeLast();
				}else{
					showToast("获取验证码失败");
				}
			} else if (requestType == 2) {
				if (resultCode == 100) {
					showToast("我们即将呼叫您的电话,请注意接听");
					setCodeTimeLast();
				}else{
					showToast("获取验证码失败");
				}
			}
			break;
		}
		case REQ_USER_LOGIN: {
			loginButton.setClickable(true);
			if (resultCode == 100) {
				LoginResponse resp = JSON.parseObject(json, LoginResponse.class);
				if (StringUtils.isEmpty(resp.getUid())) {
					showToast("登陆失败，请重试！");
					return;
				}
				
				// Stores the identity, profile and chat credentials from the reply before leaving
				// the screen.
				AppUtils.SetUserPhone(PhoneLoginActivity.this, phoneNumber);
				AppUtils.setUid(this, resp.getUid());
				AppUtils.setNickName(this, resp.getNickname());
				AppUtils.SetUserImage(this, resp.getAvatar());
				// 存储环信的用户名和密码
				spUtil.setStrPreference("huanxin_username",
						resp.getUsername());
				spUtil.setStrPreference("huanxin_password",
						resp.getPassword());

				// 获取到用户的城市信息
				if (resp.getSite() != null) {
					// The site id arrives as a string and is parsed to an int, so a non-numeric id
					// throws NumberFormatException here.
					AppUtils.setSiteId(this, Integer.parseInt(resp.getSite()
							.getId()));
					AppUtils.setSiteName(this, resp.getSite().getTitle());
					AppUtils.setSitePY(this, resp.getSite().getPinyin());
				}
				Intent intent = new Intent(
						PhoneLoginActivity.this,
						MainActivity.class);
				if (intent != null) {
					startActivity(intent);
					// Closes any open LoginActivity as well as this one, so going back from the
					// main screen does not return to a login screen.
					for (Activity act : app.getActivitys()) {
						if (act instanceof LoginActivity)
							act.finish();
					}
					finish();
				}
				
			} else if (resultCode == 120) {
				// 新用户
				LoginResponse resp = JSON.parseObject(json, LoginResponse.class);
				if (StringUtils.isEmpty(resp.getUid())) {
					showToast("登陆失败，请重试！");
					return;
				}
				
				// For a new user only the uid is stored, and city selection is opened with isLogin
				// set to true.
				AppUtils.setUid(this, resp.getUid());
				
				Intent intent = new Intent(PhoneLoginActivity.this, SwitchCityActivity.class);
				intent.putExtra("isLogin", true);
				startActivity(intent);
				
				finish();
				
			} else {
				// Any other result code shows the server's own error message.
				showToast(errorMsg);
			}
			break;
		}
		}
	}

}
