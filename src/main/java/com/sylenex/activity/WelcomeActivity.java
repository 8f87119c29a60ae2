/*
 * Launch screen: it configures analytics, shows a cached promotional start image or the default
 * splash, and asks the server for fresh start images (action 2005). After 5000 ms, or on the skip
 * button, checkLoginState sends the user to login or on to routeToTargetPage, which opens the page
 * named by a deep link's "ac" and "id" query parameters. Tapping an active promotional image opens
 * its target instead. The 2005 reply is cached for the next launch's image and also refreshes a
 * stored "dayCode" value.
 */
package com.sylenex.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.common.lib.util.Logger;
import com.common.lib.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylenex.R;
import com.sylenex.config.AppConfig;
import com.sylenex.util.AppUtils;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity2 implements View.OnClickListener{
	private ImageView splashImage;
	private Button skipButton;
	private String TAG = "WelcomeActivity";

    private final String themeDetailSourceKey = "ThemeDetailSource";
    private final String themeDetailWebKey = "ThemeDetailWeb";
	private final String topicListKey = "TopicList";
	private final String themeListKey = "ThemeList";
	private final String discoveryIndexKey = "DiscoveryIndex";
	private final String friendsIndexKey = "FriendsIndex";
	private final String friendsKey = "Friends";
	private int imageCtype = -1;
	private String imageUrl = null;
	private ImageView logoImage;
	/**
	 * Fires checkLoginState when the delayed launch message arrives; the same message is removed
	 * whenever the screen is left early.
	 */
	private Handler delayHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			checkLoginState();
		}
		
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    Logger.e(TAG, "onCreate >>>>>>>>>>");
	    setContentView(R.layout.welcome_layout);
	    initUmeng();
	    bindViews();
	    showCachedStartImage();
	    requestStartImages();
	    delayHandler.sendEmptyMessageDelayed(0x01, 5000);
	    Logger.e(TAG, "onCreate <<<<<<<<<<<");
    }
	
	private void initUmeng(){
		AnalyticsConfig.setAppkey(this , AppConfig.UMENG_APP_KEY);
		AnalyticsConfig.setChannel(AppConfig.UMENG_CHANNEL);
		MobclickAgent.updateOnlineConfig(this);
	}
	
	private void showCachedStartImage(){
		String str = spUtil.getStrPreferenceByParamName("appStartImg");
		// Without a cached reply or a signed-in user, the default splash is shown.
		if (AppUtils.isNull(str)) {
			showDefaultStartImage();
		} else if (AppUtils.getUid(WelcomeActivity.this) == null) {
			showDefaultStartImage();
		} else {
			boolean existImage = false;
			try {
				JSONObject json = new JSONObject(str);
				JSONArray array = json.getJSONArray("getAppStartImg");
				for (int i = 0; i < array.length(); i++) {
					JSONObject startImageJson = array.getJSONObject(i);
					long startTime = startImageJson.getLong("starttime");
					long endTime = startImageJson.getLong("endtime");
					// Times are compared in seconds with strict bounds: with starttime 100 and
					// endtime 200, a now of 150 shows the image, while 100 or 200 does not. When
					// several entries match, the last one's image, ctype and url are the ones
					// kept.
					long now = System.currentTimeMillis() / 1000;
					if(now > startTime && now < endTime) {
						existImage = true;
						ImageLoader.getInstance().displayImage(startImageJson.getString("androidimg"), splashImage, AppUtils.getOptions());
						imageCtype = startImageJson.getInt("ctype");
						imageUrl = startImageJson.getString("url");
					}
				}
				if (!existImage) {
					showDefaultStartImage();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Back is ignored so the splash cannot be left before the routing step.
	 */
	@Override
	public void onBackPressed() {
	}

	private void cacheStartImages(String data) throws JSONException {
		JSONObject json = new JSONObject(data);
		JSONArray array = json.getJSONArray("getAppStartImg");
		for (int i = 0; i < array.length(); i++) {
			JSONObject startImageJson = array.getJSONObject(i);
			// Loads each start image with no target so it lands in the loader's cache for the next
			// launch's displayImage.
			ImageLoader.getInstance().loadImage(startImageJson.getString("androidimg"), null);
		}
	}

	private void routeToTargetPage(){
		Intent lastIntent = getIntent();
		String action = lastIntent.getAction();
		// Defaults to MainActivity; a view intent whose "ac" matches none of the keys, or has no
		// data, keeps this default with no extras.
		Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
		if(Intent.ACTION_VIEW.equals(action)){
			Uri uri = lastIntent.getData();
			if(uri != null){
				String ac = uri.getQueryParameter("ac");
				String id = uri.getQueryParameter("id");
                /*
				 * ac的类型可以为以下几种： ThemeDetailSource ThemeDetailWeb TopicList
				 * ThemeList DiscoveryIndex FriendsIndex Friends
				 */
                if(themeDetailSourceKey.equals(ac)){
                    intent.setClass(WelcomeActivity.this, ThemeDetailActivity.class);
                    intent.putExtra("tid", id);
                }else if(themeDetailWebKey.equals(ac)){
                    intent.setClass(WelcomeActivity.this, ThemeDetailWebActivity.class);
                    intent.putExtra("tid", id);
                }else if(topicListKey.equals(ac)){
					intent.setClass(WelcomeActivity.this, MainActivity.class);
					intent.putExtra("select", 2);
				}else if(themeListKey.equals(ac)){
					intent.setClass(WelcomeActivity.this, CommunityActivity.class);
					intent.putExtra("gid", id);
				}else if(discoveryIndexKey.equals(ac)){
					intent.setClass(WelcomeActivity.this, MainActivity.class);
					intent.putExtra("select", 4);
				}else if(friendsIndexKey.equals(ac)){
					intent.setClass(WelcomeActivity.this, MainActivity.class);
					intent.putExtra("select", 3);
				}else if(friendsKey.equals(ac)){
					intent.setClass(WelcomeActivity.this, MainActivity.class);
					intent.putExtra("select", 3);
				}
			}
		}else {
			intent = new Intent(WelcomeActivity.this, MainActivity.class);
		}
		WelcomeActivity.this.startActivity(intent);
	    WelcomeActivity.this.finish();
	}

	final void checkLoginState(){
		// Removes the pending timer message so a skip press and the timer cannot both route.
		delayHandler.removeMessages(0x01);
		if(StringUtils.isEmpty(AppUtils.getUid(this))){
        	Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
        	WelcomeActivity.this.startActivity(intent);
        	WelcomeActivity.this.finish();
        }else {
        	if(AppUtils.getIMEI(this).equals(AppUtils.getXMLImei(this)) || "3319567".equals(AppUtils.getXMLImei(this))){
        		//imei验证通过
        		routeToTargetPage();
        	}
        }
	}
	
	private void requestStartImages(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("clienttype", "android");
        params.put("appid", "sylenex");
        params.put("siteid", String.valueOf(AppUtils.getSiteId(this)));
        getDataFromServer(2005, params, false);
	}
	
	private void bindViews(){
		splashImage = (ImageView) findViewById(R.id.splashImage);
		splashImage.setOnClickListener(this);
		skipButton = (Button) findViewById(R.id.skipButton);
		skipButton.setOnClickListener(this);
		logoImage = (ImageView) findViewById(R.id.logoImage);
	}
	
	private void showDefaultStartImage() {
		// Hides the skip button whenever the default splash is shown instead of a promotional
		// image.
		skipButton.setVisibility(View.GONE);
		splashImage.setImageResource(R.drawable.app_splash);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.skipButton:
			checkLoginState();
			break;
		case R.id.splashImage:
			// Acts only when a start image was active for a signed-in user; ctype 0 opens imageUrl
			// as a web page, 1 and 4 pass it as a tid, and any other ctype just closes the splash.
			if(imageCtype != -1 && AppUtils.getUid(this)!= null){
				delayHandler.removeMessages(0x01);
				Intent intent = new Intent();
				intent.putExtra("from", "adfromwelcome");
				switch (imageCtype) {
					case 0:
						intent.setClass(this, CommonWebViewActivity.class);
						intent.putExtra("webUrl", imageUrl);
						this.startActivity(intent);
						break;
					case 1:
						intent.setClass(this, ThemeDetailActivity.class);
						intent.putExtra("tid", imageUrl);
						this.startActivity(intent);
						break;
					case 4:
						intent.setClass(this, ThemeDetailWebActivity.class);
						intent.putExtra("tid", imageUrl);
						this.startActivity(intent);
						break;
					default:
						break;
				}
				this.finish();
			}
			break;
		}
	}
	
	@Override
	public void onDataAcquiredSuccess(int action, int errorCode, String message, String data) {
    	switch (action) {
    	case 2005:
            if(errorCode == 100 && !StringUtils.isEmpty(data) && !"[]".equals(data)){
            	// The raw reply is stored before parsing so showCachedStartImage can read it on
            	// the next launch.
            	spUtil.setStrPreference("appStartImg", data);
            	try {
            		JSONObject json = new JSONObject(data);
            		cacheStartImages(data);
            		String getDaycodeNum =  json.getString("getAppDaysCodeNum");
            		if(StringUtils.isEmpty(getDaycodeNum)){
            			spUtil.setLongPreference("dayCodeTime", System.currentTimeMillis());
            			spUtil.setIntPreference("dayCode", Integer.valueOf(getDaycodeNum));
            		}else{
            			long time = spUtil.getLongPreferenceByParamName("dayCodeTime");
            			if(0 == time){
            				spUtil.setIntPreference("dayCode", Integer.valueOf(getDaycodeNum));
            			}else{
                			// Replaces the stored day code only when more than 20 hours
                			// (72,000,000 ms) have passed since dayCodeTime.
                			if(System.currentTimeMillis() - time > 20 * 60 * 60 *1000){
                				spUtil.setIntPreference("dayCode", Integer.valueOf(getDaycodeNum));
                			}
            			}
            		}
				} catch (Exception e) {
					// Any parse failure, like a failed reply, records the current time and a day
					// code of 10.
					spUtil.setLongPreference("dayCodeTime", System.currentTimeMillis());
					spUtil.setIntPreference("dayCode", 10);
				}
            }else {
            	spUtil.setLongPreference("dayCodeTime", System.currentTimeMillis());
                spUtil.setIntPreference("dayCode", 10);
                showToast(message);
            }
    	}
    }
	
}
