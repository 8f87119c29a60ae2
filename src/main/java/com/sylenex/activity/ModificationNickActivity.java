/*
 * Collects a nickname, sex, birth date, phone number, verification code and an optional avatar,
 * then submits them to the server. SMS and voice code requests both go out as request 1001, and
 * the reply is told apart by pageType. Submitting with no picked bitmap and no passed-in avatar
 * URL calls submitUserInfo directly, which validates and sends request 1002. With an avatar,
 * requestAvatarToken stores qiniuKey and asks for a token (reply 2006), which starts
 * AvatarUploadTask; uploadAvatar later reuses that stored key. A 1002 reply of 100 opens
 * MainActivity and 120 opens SwitchCityActivity; both first save the returned uid and the
 * nickname.
 */
package com.sylenex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.common.lib.util.ImageUtils;
import com.common.lib.util.Logger;
import com.common.lib.util.StringUtils;
import com.upload.core.storage.UploadClient;
import com.upload.core.storage.UploadConfig;
import com.upload.core.storage.UploadConfigBuilder;
import com.sylenex.R;
import com.sylenex.SwitchCityActivity;
import com.sylenex.model.response.LoginResponse;
import com.sylenex.util.AppUtils;
import com.sylenex.widget.CircleImageView;
import com.sylenex.widget.DatePicker;
import com.sylenex.widget.OnDateChangeListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

/**
 *  基本资料，修改昵称
 */
public class ModificationNickActivity extends BaseActivity2 implements
		android.view.View.OnClickListener {

	private CircleImageView avatarView;  								// 头像
	private EditText nicknameEdit;  									// 昵称
	private RadioGroup sexGroup;										// 性别
	private RadioButton maleButton;  									// 性别-男
	private RadioButton femaleButton;  									// 性别-女
	TextView birthdayText;  											// 出生年月
	AlertDialog datePickerDialog;										// 日期选择弹框
	EditText phoneEdit;													// 手机号
	EditText codeEdit;													// 验证码
	Button getCodeButton;												// 获取验证码
	Button submitButton;												// 提交
	private TextView protocolText;										// 声货泛用户使用协议	
	Button voiceCodeButton;												// 语音验证码
	private View codeLayout;
	Button sendCodeButton;												// 验证码短信
	
	/**
	 * Set just before each 1001 request and read when the reply arrives, because SMS and voice
	 * requests share that request id.
	 */
	private int pageType =  1;											// 当前页面类型 1-验证码短信 2语音验证码
	int reserveC = 0;
	int reserveD = 0; 
	int reserveE = 0;
	/**
	 * Zero means no date has been chosen yet; validateInput refuses to submit while this is still
	 * 0.
	 */
	int ageYear = 0;													// 出生年
	int ageMonth = 0;													// 出生月
	int ageDay = 0;														// 出生日
	/**
	 * Read from the "avatar" extra; when it is non-empty, submit takes the upload path even if no
	 * new image was picked.
	 */
	String avatarUrl;													// 传入的头像地址
	JSONArray avatarArray = null;

	Bitmap avatarBitmap;												// 用户头像
	private String imagePath;											// 图片本地路径
	private String logTag = "ModificationNickActivity";
	
	/**
	 * Read from the "from" extra, default 0. Value 1 pre-fills the form from extras, adds "dsfid"
	 * to the submission and skips the success toast.
	 */
	int from;															// 是否来自登陆
	private int dsfId;													// 第三方id
	
	TimerTask countdownTask; 											// 验证码倒计时，结束后才能重新发送短信获取
	int codeWaitSeconds = 30; 											// 限制短信验证码等待的秒数
	TimerTask voiceCountdownTask; 										// 语音验证码倒计时，结束后才能重新发送语音请求
	int voiceWaitSeconds = 15; 											// 限制语音验证码等待的秒数
	/**
	 * Set by requestAvatarToken and used as the upload key by uploadAvatar, so the token request
	 * must come before the upload.
	 */
	private String qiniuKey;											// 七牛云空间的key
	
	/**
	 * 请求手机验证码
	 */
	private void requestRegisterCode() {
		pageType = 1;
		Map<String, String> map=new HashMap<String, String>();
		map.put("mobile", phoneEdit.getText().toString());
		// The SMS request is marked by "tab"="Register", while the voice request sends
		// "type"="voice" instead.
		map.put("tab", "Register");
		getDataFromServer(1001, map, false); 
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		avatarBitmap = null;
	}
	
	//监听验证码输入
	private TextWatcher codeTextWatcher = new CodeInputWatcher(this);
	
	private TextWatcher phoneTextWatcher = new PhoneInputWatcher2(this);
	
	/**
	 * 短信验证码倒计时
	 */
	void startCodeCountdown() {
		// 按钮禁用 底色改变
		sendCodeButton.setEnabled(false);
		sendCodeButton.setBackgroundResource(R.drawable.reg_code_btn_always_bg);

		// A new Timer is created for each countdown; a delay of 0 and a period of 1000 ms run the
		// task at once and then every second on the Timer's own thread.
		Timer timer = new Timer();
		countdownTask = new CodeCountdownTask(this);
		timer.schedule(countdownTask, 0, 1000);
	}
	
	/**
	 * 获取语音验证码
	 */
	final void requestVoiceCode() {
		pageType = 2;
		Map<String, String> map=new HashMap<String, String>();
		map.put("mobile", phoneEdit.getText().toString());
		map.put("type", "voice");
		getDataFromServer(1001, map, false);
	}
	
	/**
	 * 语音验证码定时任务
	 */
	final void startVoiceCountdown() {
		voiceCodeButton.setEnabled(false);
		voiceCodeButton.setBackgroundResource(R.drawable.reg_code_btn_always_bg);
		Timer timer = new Timer();
		// Both countdowns can run together, because the first code request starts both of them.
		voiceCountdownTask = new VoiceCountdownTask2(this);
		timer.schedule(voiceCountdownTask, 0, 1000);
	}
	
	/**
	 * 验证用户输入
	 */
	private boolean validateInput(){
		// The rules are checked in order and stop at the first failure, so only one toast shows.
		// The code field and the sex choice are not checked here.
		String nickname = nicknameEdit.getText().toString(); // 输入内容
		if (StringUtils.isEmpty(nickname)) {
			showToast("昵称不能为空");
		}else if (AppUtils.GetStrNum(nickname) <4) {
			showToast("昵称长度至少需2个汉字或4个字符");
		}else if (!AppUtils.CheckMatchStand(nickname)) {
			showToast("昵称只能包含汉字，英文，数字");
		}else if (AppUtils.CheckMatchAllNo(nickname)) {
			showToast("昵称不能全为数字");
		}else if (AppUtils.CheckMatchFirstNo(nickname)) {
			showToast("昵称的首字母不能为数字");
		}else if (ageYear == 0) { 
			showToast("请选择出生日期");
		}else if (!AppUtils.isValidPhone(phoneEdit.getText().toString())) {
			showToast("无效手机号");
		}else {
			return true;
		}
		return false;
	}
	
	/**
	 * 选择出生日期
	 */
	private void showBirthdayDialog() {
		datePickerDialog = new AlertDialog.Builder(this).create();
		// AlertDialog builds its own content when shown, so setContentView is called after show()
		// to replace that content with the picker layout.
		datePickerDialog.show();
		datePickerDialog.setContentView(R.layout.bdate_picker_dialog);
		
		// 取消
		datePickerDialog.findViewById(R.id.negative_btn)
				.setOnClickListener(new DatePickerNegativeListener(this));
		// 确定
		datePickerDialog.findViewById(R.id.positive_btn)
				.setOnClickListener(new DatePickerPositiveListener(this));

		DatePicker datePicker = (DatePicker) datePickerDialog.getWindow()
				.findViewById(R.id.date_picker);
		datePicker.setOnChangeListener(dateChangeListener);
		
		// The picker opens 25 years before the year it reports.
		int curYear = datePicker.getYear();
		datePicker.setYear(curYear - 25); 
	}
	
	/**
	 * 日期选择器变化监听
	 */
	OnDateChangeListener dateChangeListener = new DateChangeListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_set_modifynick_activ);

		initTitleView(this, R.mipmap.back_icon, "基本资料1/2");
		addActivity((Activity) this);

		initViews();
		
		from = getIntent().getIntExtra("from", 0);
		avatarUrl = getIntent().getStringExtra("avatar");
		
		// Pre-fill only happens when "from" is 1. A sex of 1 checks male and 2 checks female; any
		// other value leaves both unchecked.
		if(1 == from){
			dsfId = getIntent().getIntExtra("dsfid", 0);
			int sex = getIntent().getIntExtra("sex", 0);
			String nickname = getIntent().getStringExtra("nickname");
			nicknameEdit.setText(nickname);
			if (1 == sex) {
				maleButton.setChecked(true);
			}else if (2 == sex) {
				femaleButton.setChecked(true);
			}
			
			// A passed-in avatar URL is only displayed here. It is still what sends submit down
			// the upload path.
			if(!StringUtils.isEmpty(avatarUrl)){
				ImageUtils.loadOriginal(this, avatarView, avatarUrl);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.d(logTag, "data------" + data); 
		// Only resultCode 2 with non-null data is handled, and requestCode is not checked. The
		// album is started with request code 1.
		if (data != null) {
			switch (resultCode) {
			case 2:
				try {
					imagePath = data.getStringExtra("path"); // 先获取本地路径
					if (!StringUtils.isEmpty(imagePath)) {
						File avatarFile = new File(imagePath);
						if (avatarFile.exists() && avatarFile.isFile()) {
							// A decoded bitmap also makes submit go through the token-and-upload
							// path. If the file is missing or does not decode, the previous avatar
							// stays.
							avatarBitmap = ImageUtils.originalImg(avatarFile);
							if (avatarBitmap != null) {
								avatarView.setImageBitmap(avatarBitmap);
							}
						}
					}
				} catch (Exception e) {
					// Any failure while loading the picked image is only printed, and the form
					// stays as it was.
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		codeEdit = (EditText) findViewById(R.id.code_et);		// 输入验证码
		codeLayout = findViewById(R.id.code_layout);
		sendCodeButton = (Button) findViewById(R.id.code_get_btn);	
		sendCodeButton.setOnClickListener(this);
		voiceCodeButton = (Button) findViewById(R.id.voice_code_btn);
		voiceCodeButton.setOnClickListener(this);
		
		avatarView = (CircleImageView) findViewById(R.id.avatar_img);	// 用户头像
		nicknameEdit = (EditText) findViewById(R.id.nickname_edt);		// 昵称 
		nicknameEdit.requestFocus();									// 默认获取焦点
		sexGroup = (RadioGroup) findViewById(R.id.sex_group);			// 性别
		maleButton = (RadioButton) findViewById(R.id.male); 			// 性别-男
		femaleButton = (RadioButton) findViewById(R.id.female);			// 性别-女
		birthdayText = (TextView) findViewById(R.id.birthday_tv);		// 选择出生年月
		getCodeButton = (Button) findViewById(R.id.get_code_btn);		// 获取验证码
		phoneEdit = (EditText) findViewById(R.id.phone_num);			// 手机号码
		protocolText = (TextView) findViewById(R.id.tv_protocl);		// 声货泛用户协议
		submitButton = (Button) findViewById(R.id.submit_btn);			// 立即加入声货泛
		
		avatarView.setOnClickListener(this);
		birthdayText.setOnClickListener(this);
		protocolText.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		
		phoneEdit.addTextChangedListener(phoneTextWatcher);
		codeEdit.addTextChangedListener(codeTextWatcher);
	}
	
	private void requestAvatarToken(){
		qiniuKey = AppUtils.getQiNiuKey("avatar", 1);
		doGetQiniuToken(qiniuKey);
	}
	
	void uploadAvatar(byte[] data, String token){
		// The builder sets a connect timeout of 20 and a response timeout of 60. The upload result
		// goes to AvatarUploadCallback.
		UploadConfig uploadConfig = new UploadConfigBuilder()
				.connectTimeout(20).responseTimeout(60).build();
		UploadClient uploadClient = new UploadClient(uploadConfig);
		uploadClient.put(data, qiniuKey, token, new AvatarUploadCallback(this), null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.avatar_img:	// 头像
			Intent intent = new Intent(this, PhoneAlbumActivity.class);
			intent.putExtra("openStyle", 1);
			startActivityForResult(intent, 1);
			break;
		case R.id.birthday_tv:	  
			showBirthdayDialog();
			break;
		case R.id.get_code_btn:	// 获取验证码	
			// All three code buttons apply the same daily-limit check and then the phone check
			// before any request is sent.
			if(!checkCodeTimes()){  // 验证时间限制
				showToast("今日您的短信验证码请求次数已达到上限！");
				return;
			}
			// 验证手机号码
			if (!AppUtils.isValidPhone(phoneEdit.getText().toString())) {
				showToast("无效手机号");
				return;
			}
			// The first request swaps the single get-code button for the row holding the resend
			// and voice buttons, and starts both countdowns so both buttons start disabled.
			requestRegisterCode();
			getCodeButton.setVisibility(View.GONE);
			codeLayout.setVisibility(View.GONE);
			findViewById(R.id.code_voicecode_ly).setVisibility(View.VISIBLE);
			startCodeCountdown();
			startVoiceCountdown();
			break;
		case R.id.code_get_btn:
			if(!checkCodeTimes()){  // 验证时间限制
				showToast("今日您的短信验证码请求次数已达到上限！");
				return;
			}
			// 验证手机号码
			if (!AppUtils.isValidPhone(phoneEdit.getText().toString())) {
				showToast("无效手机号");
				return;
			}					
			requestRegisterCode();						// 请求手机验证码
			// Resending by SMS restarts only the SMS countdown; the voice button keeps its own
			// timer.
			startCodeCountdown();
			break;
		case R.id.voice_code_btn:						// 语音验证码
			if(!checkCodeTimes()){  // 验证时间限制
				showToast("今日您的短信验证码请求次数已达到上限！");
				return;
			}
			if (!AppUtils.isValidPhone(phoneEdit.getText().toString())) {
				showToast("无效手机号");
				return;
			}
			// No voice request is sent here; the dialog's cancel and confirm buttons are handled
			// by the two listeners created below.
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.show();
			dialog.getWindow().setContentView(R.layout.dialog_comform_common);
			TextView titleTv = (TextView) dialog.getWindow().findViewById(R.id.order_tip_title_tv);
			titleTv.setText("语音验证码");
			TextView contentTv = (TextView) dialog.getWindow().findViewById(R.id.order_tip_content_tv);
			contentTv.setText("亲，生活范将给您拨打电话，通过语音播报验证码，请接听我们的来电。");
			dialog.getWindow().findViewById(R.id.order_cancel_btn)
					.setOnClickListener(new VoiceCodeCancelListener(this, dialog));
			dialog.getWindow().findViewById(R.id.order_submit_btn)
					.setOnClickListener(new VoiceCodeConfirmListener(this, dialog));
			
			
			break;
		case R.id.tv_protocl:	// 声货泛用户协议
			// 打开声货泛协议
			startActivity(new Intent(this, ProtocalWebViewActivity.class));
			break;
		case R.id.submit_btn:	//　立即加入声货泛
			// The upload path runs when either a picked bitmap or a passed-in URL exists.
			if(null == avatarBitmap && StringUtils.isEmpty(avatarUrl)){	// 没有添加头像
				submitUserInfo(true);
			}else{
				requestAvatarToken(); // 上传头像前,先获取七牛空间Token
			}
			break; 
		default:
			break;
		}
	} 
	
	/**
	 * 提交用户信息
	 */
	void submitUserInfo(boolean show){
		if(validateInput()){
			// Submit stays unclickable until the 1002 reply arrives. Failed validation instead
			// dismisses any loading dialog.
			submitButton.setClickable(false);
			Map<String, String> map=new HashMap<String, String>();
			map.put("nickname", nicknameEdit.getText().toString());
			// Any state other than male checked, including no choice at all, is sent as sex "2".
			int sexId = sexGroup.getCheckedRadioButtonId();
			if(sexId == R.id.male){ 
				map.put("sex", "1");
			}else{
				map.put("sex", "2");
			}
			map.put("age_y", ageYear + "");
			map.put("age_m", ageMonth + "");
			map.put("age_d", ageDay + "");
			map.put("mobile", phoneEdit.getText().toString());
			map.put("auth_code", codeEdit.getText().toString());
			map.put("imei", AppUtils.getIMEI(this));
			map.put("model", Build.MODEL);
			if(1 == from){
				map.put("dsfid", dsfId +"");
			}
			// The avatar is sent only when avatarArray is non-null and has at least one element.
			if(null != avatarArray && avatarArray.length() > 0){
				map.put("avatar", avatarArray.toString());
			}
			map.put("source", "2");
			getDataFromServer(1002, map, show);
		}else{
			dismissLoadDialog();
		}
	}
	
	@Override
	public void onDataAcquiredSuccess(int id, int state ,String msg, String json) {
		Logger.e(logTag, "data = "+json);
		switch (id) {
		case 1001: // 获取短信或语音验证码
			// Only a state of 100 calls setCodeTimeLast; any other state just shows the server's
			// message.
			if(pageType == 1){
				if(state == 100){
					showToast("我们已发送一条验证短信到您的手机,请注意查收");
					setCodeTimeLast();
				}else{
					showToast(msg);
				}
			}else if(pageType == 2){
				if(state == 100){
					showToast("我们即将呼叫您的电话,请注意接听");
					setCodeTimeLast();
				}else{
					showToast(msg);
				}
			}
			break;
		case 1002:	// 修改用户昵称
			// Every 1002 reply, whatever its state, hides the loading dialog and re-enables
			// submit.
			dismissLoadDialog();
			submitButton.setClickable(true);
			switch (state) {
			case 100:
				LoginResponse userInfo = JSON.parseObject(json, LoginResponse.class);
				AppUtils.setUid(this, userInfo.getUid());
				AppUtils.setNickName(this, nicknameEdit.getEditableText().toString());
				Logger.e(logTag, "UID = " + userInfo.getUid()); 
				
				if(1 != from){
					showToast("修改成功");
				}						
				Intent intent = new Intent();
				intent.setClass(this, MainActivity.class);
				startActivity(intent);
				finish();
				break;
			case 120:
				LoginResponse userInfo2 = JSON.parseObject(json, LoginResponse.class);
				AppUtils.setUid(this, userInfo2.getUid());
				AppUtils.setNickName(this, nicknameEdit.getEditableText().toString());
				Logger.e(logTag, "UID = " + userInfo2.getUid());
				
				Intent sintent = new Intent();
				sintent.setClass(this, SwitchCityActivity.class);
				
				if(1 != from){
					showToast("修改成功");
				}else{
					// When "from" is 1, no toast is shown and SwitchCityActivity gets isLogin=true
					// instead.
					sintent.putExtra("isLogin", true);
				}
				
				startActivity(sintent);
				finish();
				break;
			default:
				showToast(msg);
				break;
			}
			break;
		case 2006:	// 获取七牛云空间Token
			if(state == 100){
				// The token is the first string of the reply's JSON array. An empty or "[]" reply,
				// or a non-100 state, stops here, and no user info is submitted.
				if(!StringUtils.isEmpty(json) && !"[]".equals(json)){
					String token = (String) JSON.parseArray(json, String.class).get(0);
					new AvatarUploadTask(this, token).execute();
				}
			}
			break;
		default:
			break;
		}
	}
}
