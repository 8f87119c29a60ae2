/*
 * Registration screen that collects a nickname, sex, birthday, phone number, SMS code and optional
 * avatar, then posts them to the register endpoint and opens SelectCityActivity or MainActivity
 * depending on the returned Code. The avatar is uploaded separately before registration. onResume
 * either uploads a newly picked local picture from MyApplication.EditPicture, or downloads and
 * uploads the image at LoginActivity.sThirdPath. Each successful upload response is appended to
 * mjsonArray, which modUserInfo sends as "avatar" only when it is non-empty. The code button is
 * enabled by phone length, and a successful code request starts a 60-second Timer countdown that
 * runs through Send_YzmMessage.
 */
package com.sylenex;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.sylenex.choicepicture.ImgsActivity;
import com.sylenex.util.FileUtil;
import com.sylenex.util.Util;
import com.sylenex.widget.DatePicker;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every tappable view in initView and as the touch listener for
 * the vv1 background view, which hides the keyboard.
 */
public class ModificationNickActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener{

	private String tag = ModificationNickActivity.class.getSimpleName();
	private Button next,mod_nickname;
	private EditText nick_name; // 昵称
	private DatePicker mDatePicker;
	private RadioGroup sex; // 性别
	private ImageView mImageView;
	private Dialog dialog; //选择时间的弹窗，公用
	private RelativeLayout select_time_rl;
	private TextView dateTimeTextView;
	private LinearLayout back_ll;
	private TextView tv_2;
	private String dateTime;
	/**
	 * Read from the intent only when from is 0, and sent as "dsfid" only in that case.
	 */
	private int dsfid = 0;
	private String nickname = "";    
	private Dialog loadingDialog;
    /**
     * Collects upload-response JSON objects from sendPic2QiNiu. It is replaced with a new empty
     * array when a fresh picture is picked, so an older upload is not sent along with the new one.
     */
    private JSONArray mjsonArray = new JSONArray();
    /**
     * A value of 0 means no date has been confirmed yet, and modUserInfo refuses to submit until
     * age_y is non-zero.
     */
    private int age_y = 0; //生日
    private int age_m = 0;
    private int age_d = 0;
    /**
     * Updated on every date-picker change and copied into age_y/m/d only when the dialog's confirm
     * view is tapped, so a cancelled dialog leaves the birthday unchanged.
     */
    private int temp_y = 0; //临时生日日期
    private int temp_m = 0;
    private int temp_d = 0; 
    private EditText phone_num,phone_verification_code; //手机号   ，  验证码
    private View mv1;
    private Button get_verification_code;
    private TimerTask task;
    /**
     * Seconds left in the code countdown. It is reset to 60 each time a countdown starts and
     * decremented once per tick.
     */
    private int time=60;
    /**
     * A single Timer for the whole activity; each accepted code request schedules a new task on
     * it.
     */
    private Timer timer=new Timer();
    /**
     * PNG bytes written by the downloadPic thread and read by sendPic2QiNiu() after it joins that
     * thread.
     */
    public byte[] userbyte;
    private com.sylenex.choicepicture.Util util;
    
    /**
     * Defaults to 0 when the extra is absent. Only 0 pre-fills from the intent and sends dsfid.
     */
    private int from;//从何处跳到这
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modification_nick);
		initView();
		// Cleared before onResume runs, so a path left over from an earlier screen is not uploaded
		// on first display.
		MyApplication.EditPicture = null;//记录修改后图片地址
		from = getIntent().getIntExtra("from", 0);
		if(from == 0){
			dsfid = getIntent().getIntExtra("dsfid", 0);
			sex_value = getIntent().getIntExtra("sex", 0);
			nickname = getIntent().getStringExtra("nickname");
			nick_name.setText(nickname);
			// 1 checks male and 2 checks female. Any other value leaves both unchecked, so
			// modUserInfo will ask for a sex.
			if(sex_value == 1){
				((RadioButton)findViewById(R.id.male)).setChecked(true);
			}else if(sex_value == 2){
				((RadioButton)findViewById(R.id.female)).setChecked(true);
			}
			// The avatar extra is only displayed here. Whether it gets uploaded is decided in
			// onResume.
			if(!Util.isNull(getIntent().getStringExtra("avatar"))){
				ImageLoader.getInstance().displayImage(getIntent().getStringExtra("avatar"), mImageView);
			}
		}
	}
	
	private void initView(){
		dateTimeTextView = (TextView) findViewById(R.id.dateTime);
		next = (Button) findViewById(R.id.next);
		next.setOnClickListener(this);
		
		nick_name = (EditText) findViewById(R.id.nick_name);
		
		sex = (RadioGroup) findViewById(R.id.sex);
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		
		select_time_rl = (RelativeLayout) findViewById(R.id.select_time_rl);
		select_time_rl.setOnClickListener(this);
		
		back_ll.setOnClickListener(this);
		mImageView = (ImageView) findViewById(R.id.avatar_defalut);
		mImageView.setOnClickListener(this);
		tv_2 = (TextView) findViewById(R.id.tv_2);
		tv_2.setOnClickListener(this);
		get_verification_code = (Button) findViewById(R.id.get_verification_code);
		get_verification_code.setOnClickListener(this);
		
		// Stays disabled until the verification code field holds more than 3 characters.
		next.setEnabled(false);
		back_ll = (LinearLayout)findViewById(R.id.back_ll);
		back_ll.setOnClickListener(this);
		phone_num = (EditText) findViewById(R.id.phone_num);
		mv1 = findViewById(R.id.vv1);
		mv1.setOnTouchListener(this);
		phone_verification_code = (EditText) findViewById(R.id.phone_verification_code);    //手机验证码
		phone_verification_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every edit, deletions included. For example, a 4-character code enables
				// the button, and deleting back to 3 disables it and restores the grey background.
				if(phone_verification_code.getText().toString().length() > 3){
					next.setEnabled(true);
					next.setBackgroundResource(R.drawable.selector_bg_login);
				}else{
					next.setEnabled(false);
					next.setBackgroundResource(R.drawable.phone_login_bg_un);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		//当手机号码不为11位的时候,不能获取验证码
		phone_num.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// More than 10 means at least 11 characters. This only enables the button; onClick
				// still checks Util.isValidPhone before requesting a code.
				if(phone_num.getText().toString().length() > 10 ){
					get_verification_code.setEnabled(true);
					get_verification_code.setTextColor(Color.parseColor("#ffffa633"));
				}else{
					get_verification_code.setEnabled(false);
					get_verification_code.setTextColor(Color.parseColor("#ffcccccc"));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}
	private int sex_value;//1--男	2--女
	/**
	 * Validates in a fixed order and stops at the first failure with a toast. Only after every
	 * check passes does it send one register request.
	 */
	private void modUserInfo(){
		String _nickName = nick_name.getEditableText().toString();		
		if(Util.isNull(_nickName)){
			Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
			return;
		}else if(Util.GetStrNum(_nickName)<4){
			Toast.makeText(this, "昵称长度至少需2个汉字或4个字符", Toast.LENGTH_SHORT).show();
			return;
		}
		// Accepts only ASCII letters, digits and CJK characters from U+4E00 to U+9FA5. For
		// example, "abc_1" fails on the underscore. The + also guarantees the name is non-empty,
		// so the later substring(0, 1) cannot throw.
		String regex = "^[a-zA-Z0-9\u4E00-\u9FA5]+$";
		Pattern pattern = Pattern.compile(regex);
		Matcher match = pattern.matcher(_nickName);
		boolean b = match.matches();
		if(!b){
			Toast.makeText(this, "昵称只能包含汉字，英文，数字", Toast.LENGTH_SHORT).show();
			return;
		}
		// The same digit pattern is used twice: first on the whole name, so "1234" is rejected,
		// then on its first character, so "1abc" is rejected.
		String regex1 = "^[0-9]*$";
		pattern = Pattern.compile(regex1);
		if(pattern.matcher(_nickName).matches()){
			Toast.makeText(this, "昵称不能全为数字", Toast.LENGTH_SHORT).show();
			return;
		}else if(pattern.matcher(_nickName.substring(0, 1)).matches()){
			Toast.makeText(this, "昵称的首字母不能为数字", Toast.LENGTH_SHORT).show();
			return;
		}
		
		Log.d("liux", "sex-id--------"+sex.getCheckedRadioButtonId());
		
		// RadioGroup returns -1 when no button is checked.
		if(sex.getCheckedRadioButtonId()==-1){
			Toast.makeText(this, "请选择性别", Toast.LENGTH_SHORT).show();
			return;
		}
		// age_y stays 0 until the date dialog's confirm copies a picked year.
		if(age_y==0){
			Toast.makeText(this, "请选择出生日期", Toast.LENGTH_SHORT).show();
			return;
		}
		if(!Util.isValidPhone(phone_num.getText().toString())){
			Toast.makeText(this, "无效手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		// Blocks repeated submits while the request is in flight. Both onSuccess's finally block
		// and onFailure restore it.
		next.setClickable(false);
		loadingDialog = Util.getLoadDialog(this);
		loadingDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("nickname", nick_name.getText().toString());
		// Any checked button other than male is sent as 2.
		params.put("sex", sex.getCheckedRadioButtonId() == R.id.male ? 1 : 2);
		params.put("age_y", age_y);
		params.put("age_m", age_m);
		params.put("age_d", age_d);
		params.put("mobile", phone_num.getText().toString());
		params.put("auth_code", phone_verification_code.getText().toString());
		params.put("imei", Util.getIMEI(this));
		params.put("model", Build.MODEL);//手机型号
		if(from == 0) params.put("dsfid", dsfid);
		 // The avatar is attached only if an upload has already completed. If one is still
		 // running, registration goes ahead without it.
		 if(mjsonArray.length()>0){
			 params.put("avatar", mjsonArray);
		 }
		 params.put("source", 2);
		client.post("https://w.appserver.example/port.php/Login/getRegister", params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				
				Log.d(tag, "responseString---------------"+responseString);
				
				try {
					JSONObject response = new JSONObject(responseString);
					// Code arrives as a string and is parsed. A non-numeric value throws
					// NumberFormatException, which is caught below and leaves the user on this
					// screen.
					int Code = Integer.parseInt(response.getString("Code"));
					// 120 passes the returned uid on to SelectCityActivity. 100 stores the uid
					// through Util.setUid and opens MainActivity. Any other code shows the
					// server's Message.
					if(Code == 120){
						Util.setNickName(ModificationNickActivity.this, nick_name.getEditableText().toString());
						Toast.makeText(ModificationNickActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						intent.setClass(ModificationNickActivity.this, SelectCityActivity.class);
						intent.putExtra("uid", response.getJSONObject("Data").getString("uid"));
						startActivity(intent);
						finish();
					}else if(Code == 100){
						Util.setUid(ModificationNickActivity.this, response.getJSONObject("Data").getString("uid"));
						Util.setNickName(ModificationNickActivity.this, nick_name.getEditableText().toString());
						Toast.makeText(ModificationNickActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();						
						intent.setClass(ModificationNickActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					}else{
						Toast.makeText(ModificationNickActivity.this, response.getString("Message"), Toast.LENGTH_SHORT).show();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					// Runs whatever the parse outcome, so the button and loading dialog are
					// restored even after an exception or finish().
					next.setClickable(true);
					if(loadingDialog!=null)loadingDialog.dismiss();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.d("liux", "onFailure---modNickName------"+responseString);
				Toast.makeText(ModificationNickActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
				next.setClickable(true);
				if(loadingDialog!=null)loadingDialog.dismiss();
			}
		});
	}
	
	/**
	 * Records each wheel change into the temp fields only. Nothing reaches age_* until the confirm
	 * tap.
	 */
	DatePicker.OnChangeListener dp_onchanghelistener = new DatePicker.OnChangeListener() {
		
		@Override
		public void onChange(int year, int month, int day, int day_of_week) {
			temp_y = year;
			temp_m = month;
			temp_d = day;
		}
	}; 
	
	/**
	 * Splits srcStr at the first match when indexOrLast is "index", and at the last match for any
	 * other value. Front returns the text before the match, and any other value returns the text
	 * from one character after the match position. Example: ("a.b.c", ".", "last", "back") gives
	 * loc 3 and "c", while "front" gives "a.b". If there is no match, it returns "".
	 */
	public static String spliteString(String srcStr, String pattern, String indexOrLast, String frontOrBack){
	     String result = "";
	     int loc = -1;
	   if(indexOrLast.equalsIgnoreCase("index")){
	    loc = srcStr.indexOf(pattern);  // 取得字符串第一次出现的位置
	   }else{
	    loc = srcStr.lastIndexOf(pattern);  // 最后一个匹配串的位置
	   }
	   if(frontOrBack.equalsIgnoreCase("front")){
	    if(loc != -1)  result = srcStr.substring(0, loc);  // 截取子串
	   } else {
	    if(loc != -1 ) result = srcStr.substring(loc+1, srcStr.length());  // 截取子串
	   }
	     return result;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.back_ll:
				finish();
				break;
			case R.id.avatar_defalut:
				// Opens the picture chooser with from=2. onResume is where this screen looks for a
				// picked path in MyApplication.EditPicture.
				Intent intent = new Intent(this,ImgsActivity.class);
				Bundle bundle = new Bundle();
				intent.putExtra("from",2);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.get_verification_code: //获取验证码
				// Checks the phone number again with Util.isValidPhone, since the length watcher
				// only counts characters.
				if(Util.isValidPhone(phone_num.getText().toString())){
					verification();
				}else{
					Toast.makeText(this, "无效手机号", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.select_time_rl:
				// Each tap creates a new dialog and replaces the field. The cancel and confirm
				// listeners close over that field.
				dialog = new AlertDialog.Builder(this).create();
				dialog.show();
				dialog.setContentView(R.layout.dialog_time_picker);
				dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Copies whatever the picker last reported. If no change has been reported
						// since the screen opened, temp_y is still 0, so age_y stays 0 and
						// submission still asks for a date.
						age_y = 	 temp_y;
						age_m = 	 temp_m;
						age_d =   temp_d;
						Log.d("liux", age_y+"---"+age_m+"--"+age_d);
						dateTimeTextView.setText(age_y+"年"+age_m+"月"+age_d+"日");
						dialog.dismiss();
					}
				});
				
				mDatePicker = (com.sylenex.widget.DatePicker) dialog.getWindow().findViewById(R.id.datepicker);
				mDatePicker.setOnChangeListener(dp_onchanghelistener);
				// Opens the picker 25 years earlier than its current year, so a picker showing
				// year Y starts at Y−25.
				mDatePicker.setYear(mDatePicker.getYear()-25);
				break;
			case R.id.next:
				modUserInfo();
				break;
			case R.id.tv_2: //跳转用户协议
				String httpurl="file:///android_asset/themewebresource/agreement.html";
				Intent intent_au=new Intent(this,WebViewActivity.class);
				intent_au.putExtra("url", httpurl);
				startActivity(intent_au);
				break;
		}
	}
	
	/**
	 * Adds 1 to monthOfYear because DatePickerDialog months are 0-based. For March 5 of year Y,
	 * the text becomes "Y-3-5" with no zero padding. The anonymous subclass replaces onStop with
	 * an empty body.
	 */
	private void showDatePickerDialog( final TextView v) {
		Calendar calendar = Calendar.getInstance();
		DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(android.widget.DatePicker arg0, int year, int monthOfYear, int dayOfMonth) {
				String birthday = new StringBuilder().append(year).append("-")
						.append(Integer.toString(monthOfYear+1)).append("-").append(dayOfMonth).toString();
				v.setText(birthday);
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)){
			@Override
			protected void onStop() {
			}
		};
		datePickerDialog.show();
	}
	
	
	/**
	 * 获取手机验证码
	 */
	private void verification(){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		
       params.put("mobile", phone_num.getText().toString().trim());
		// The "Register" tab value is sent with the mobile number to the code endpoint.
		params.put("tab", "Register");
		client.post("https://w.appserver.example/port.php/Login/getTestGetCode",params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.d("xxx", "responseString+++++++++++++++++++"+responseString);
				try {
					JSONObject response = new JSONObject(responseString);
					int Code = Integer.parseInt(response.getString("Code"));
					// The countdown starts only when the server answers 100. Any other code shows
					// the server's Message and leaves the button enabled.
					if( Code==100){
						Toast.makeText(getApplicationContext(), "我们已发送一条验证短信到您的手机,请注意查收", Toast.LENGTH_SHORT).show();
						//获取验证码的时候,禁用此按钮
						new Send_YzmMessage().execute();
						
						 
					}else{
						Toast.makeText(getApplicationContext(), response.getString("Message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.e(tag, "responseString:" + responseString);
				Toast.makeText(ModificationNickActivity.this, "获取数据失败,请检查当前网络", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Uses two steps with one generated key: first it requests an upload token for that key, then
	 * it uploads the local file at path under the same key with Qiniu's UploadManager.
	 */
	private void sendPic2QiNiu(final String path){
		final String key= Util.getQiNiuKey("avatar", 1);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.setContentEncoding("UTF-8");
		params.put("filekey", key);
		params.put("device_type", "Android");
		params.put("versions", Util.getVersionCode());
		client.post("http://w.appserver.example/port.php/MemberCenter/getQiniuUpToken", params,new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.d(tag, "responseString++++++++++++++++"+responseString);
				try {
					JSONObject response = new JSONObject(responseString);
					int Code = Integer.parseInt(response.getString("Code"));
		
					if(Code == 100){
						// The token is the first element of the Data array.
						String token = response.getJSONArray("Data").getString(0);
						UploadManager uploadManager = new UploadManager();
						uploadManager.put(FileUtil.getloadImage(path), key, token, new UpCompletionHandler() {
							
							@Override
							public void complete(String key, ResponseInfo info, JSONObject response) {
								// On failure, only a toast is shown. mjsonArray stays unchanged,
								// so registration goes ahead without an avatar.
								if(info.isOK()){
									Log.e(tag, "complete" + response.toString());
									mjsonArray.put(response);
								}else{
									Toast.makeText(getApplicationContext(), "图片发送失败请重新发送", Toast.LENGTH_SHORT).show();
								}
							}
						}, null);
					}else{
						Toast.makeText(getApplicationContext(), response.getString("Message"), Toast.LENGTH_SHORT).show();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.d(tag, "onFailure++++++++++++++++");
			}
		});
	}
	
	/**
	 * Follows the same token-then-upload flow as the path overload, but the source is the remote
	 * image at LoginActivity.sThirdPath, converted into userbyte bytes.
	 */
	private void sendPic2QiNiu(){
		Log.e(tag, "sendPic2QiNiu");
		final String key= Util.getQiNiuKey("avatar", 1);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.setContentEncoding("UTF-8");
		params.put("filekey", key);
		params.put("device_type", "Android");
		params.put("versions", Util.getVersionCode());
		client.post("http://w.appserver.example/port.php/MemberCenter/getQiniuUpToken", params,new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.e(tag, "onSuccess " + responseString);
				try {
					JSONObject response = new JSONObject(responseString);
					int Code = Integer.parseInt(response.getString("Code"));
		
					if(Code == 100){
						String token = response.getJSONArray("Data").getString(0);
						Log.e(tag, "token received");
						try {
							// The join blocks this callback until downloadPic finishes, so
							// userbyte is filled before upload. If the download throws, userbyte
							// keeps its previous value, which is null on the first run.
							Thread thread = new Thread(downloadPic);
							thread.start();
							thread.join();
						} catch (Exception e) {
							e.printStackTrace();
						}
						UploadManager uploadManager = new UploadManager();
						uploadManager.put(userbyte, key, token, new UpCompletionHandler() {
							
							@Override
							public void complete(String key, ResponseInfo info, JSONObject response) {
								if(info.isOK()){
									Log.e(tag, "complete" + response.toString());
									mjsonArray.put(response);
								}else{
									Toast.makeText(getApplicationContext(), "图片发送失败请重新发送", Toast.LENGTH_SHORT).show();
								}
							}
						}, null);
					}else{
						Toast.makeText(getApplicationContext(), response.getString("Message"), Toast.LENGTH_SHORT).show();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.e(tag, "onFailure++++++++++++++++");
			}
		});
	}	
	@Override
	protected void onResume() {
		super.onResume();
		// A freshly picked picture takes priority. Resetting the array means only the new upload
		// is sent, and clearing the path stops it from being uploaded again on the next resume.
		if (!Util.isNull(MyApplication.EditPicture)) {
			mjsonArray = new JSONArray();
			ImageLoader.getInstance().displayImage("file:///" + MyApplication.EditPicture, mImageView);
			sendPic2QiNiu(MyApplication.EditPicture);
			MyApplication.EditPicture = null;
		} else {
			if (!Util.isNull(getIntent().getStringExtra("avatar"))) {
				// The length() == 0 guard stops the third-party avatar from being uploaded again
				// on every resume once one upload has succeeded.
				if (mjsonArray.length() == 0 && LoginActivity.sThirdPath.length() != 0) {
					sendPic2QiNiu();
				}
			}
		}
	}
	
	//验证码倒计时,倒计时期间禁用获取按钮
	class Send_YzmMessage extends AsyncTask<Integer, Integer, Integer>
	{
		private String message;
		/**
		 * Does no background work. It only hands off to onPostExecute, which runs on the UI thread
		 * and starts the countdown.
		 */
		protected Integer doInBackground(Integer[] params)
		{
			
			return 1;
		}
		protected void onPostExecute(Integer result)
		{
			get_verification_code.setEnabled(false);
			get_verification_code.setTextColor(Color.parseColor("#666666"));
			// TimerTask runs on the Timer's thread, so each tick posts its view changes back to
			// the UI thread.
			task = new TimerTask()
			{
				public void run()
				{	
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							// Starting from 60 with no initial delay, the ticks show 60, 59, …, 1.
							// On the tick where time is 0, the button is re-enabled and the task
							// cancelled. time then drops to -1 until the next countdown resets it.
							if (time <= 0)
							{
								get_verification_code.setEnabled(true);
								get_verification_code.setText("重新获取");
								get_verification_code.setTextColor(Color.parseColor("#ffa633"));
								task.cancel();
							}
							else
							{
								get_verification_code.setText("（"+time+"）重新获取");
								get_verification_code.setTextColor(Color.parseColor("#666666"));
							}
							time--;
						}
					});
				}
			};
			// Reset before scheduling so that every new countdown starts at 60, even after an
			// earlier one ended at -1.
			time=60;
			timer.schedule(task,0,1000);
		}
	}
	
	//通过联网拿到图片的字节流
	public Runnable downloadPic=new Runnable() 
	{
		@Override
		public void run() 
		{  
			// loadImageSync blocks until the image is loaded, which is why this runs on its own
			// thread.
			Bitmap bm=ImageLoader.getInstance().loadImageSync(LoginActivity.sThirdPath);
			try 
			{
				ByteArrayOutputStream baos=new ByteArrayOutputStream();
				// PNG is lossless, so Android ignores the quality value of 100 for this format.
				bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
				userbyte= baos.toByteArray();
				Log.e(tag, "run end  "+userbyte.length);
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}		
	};
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only vv1 registers this listener. Touching it hides the soft keyboard.
		switch (v.getId()) {
			case R.id.vv1:
			    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				break;
		}
		return false;
	}
}
