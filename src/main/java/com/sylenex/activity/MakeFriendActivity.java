/*
 * Shows the current site's web page in a WebView and gets the city data that the page address
 * needs. onCreate sets up the views and the WebView. If a site value is already stored, it builds
 * cityUrl at once. If not, it asks for the city list (request 2001) and finishes setup in
 * onDataAcquiredSuccess once the city data is saved. syncWebCookies writes device, user, site and
 * version cookies, plus an encrypted copy of them, before each load. firstLoad makes sure only the
 * first of these two paths starts the page load.
 */
package com.sylenex.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.common.lib.util.DeviceUtils;
import com.common.lib.util.Logger;
import com.common.lib.util.StringUtils;
import com.sylenex.R;
import com.sylenex.db.dao.CityDao;
import com.sylenex.model.entity.CityVo;
import com.sylenex.model.param.ClientInfoVo;
import com.sylenex.util.AppUtils;
import com.sylenex.util.EncryptUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MakeFriendActivity extends BaseActivity{

	private WebView webView;
	private ImageView emptyImageView;
	private LinearLayout emptyView;
	ProgressBar progressBar;
	/**
	 * Cleared just before the first automatic loadWebPage call, whichever path reaches it, so the
	 * page loads by itself at most once per activity instance.
	 */
	private boolean firstLoad = true; //默认加载初始页面
	/**
	 * Stays null until onCreate or the 2001 handler builds it, so loadWebPage may only run after
	 * one of them.
	 */
	private String cityUrl;
	String TAG = MakeFriendActivity.class.getSimpleName();
	
	private WebChromeClient chromeClient = new MakeFriendChromeClient(this);
	private WebViewClient webViewClient = new MakeFriendWebViewClient(this);

	/**
	 * Each setCookie call adds one name=value pair to the same domain entry. The final
	 * CookieSyncManager sync flushes them, so this must run before loadUrl for the first request
	 * to carry them.
	 */
	private void syncWebCookies(Context ctx) {
		CookieSyncManager.createInstance(ctx);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(".portal.example/", "deviceid=" + DeviceUtils.getIMEI(ctx));
		cookieManager.setCookie(".portal.example/", "uid=" + AppUtils.getUid(ctx));
		cookieManager.setCookie(".portal.example/", "siteid=" + AppUtils.getSiteId(ctx));
		cookieManager.setCookie(".portal.example/", "version=" + DeviceUtils.getVersionName(ctx));
		cookieManager.setCookie(".portal.example/", "clienttype=Android");
		cookieManager.setCookie(".portal.example/", "path=/");
		cookieManager.setCookie(".portal.example/", "HttpOnly");

		// The same client fields are serialized to JSON, encrypted and URL-encoded so they fit in
		// a single cookie value. Note that setClienttype is called twice with the same value.
		ClientInfoVo rvo = new ClientInfoVo();
		rvo.setClienttype("Android");
		rvo.setDeviceid(DeviceUtils.getIMEI(ctx));
		rvo.setSiteid(AppUtils.getSiteId(ctx) + "");
		rvo.setUid(AppUtils.getUid(ctx));
		rvo.setVersion(DeviceUtils.getVersionName(ctx));
		rvo.setClienttype("Android");
		try {
			cookieManager.setCookie(".portal.example/", "sylenex=" + URLEncoder.encode(EncryptUtils.encrypt(JSON.toJSONString(rvo), "default_secret"), "UTF-8"));
		} catch (Exception e1) {
			Logger.e(TAG, "e = " + e1.toString());
		}
		CookieSyncManager.getInstance().sync();
	}

	@SuppressWarnings("deprecation")
	private void initWebView() {
		WebSettings settings = webView.getSettings();
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setAppCacheMaxSize(1024 * 1024);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setAppCacheEnabled(true);

		webView.getSettings().setBuiltInZoomControls(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setLongClickable(false);
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		String userAgent = settings.getUserAgentString();
		settings.setUserAgentString(userAgent + "/ wft/android/client");
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(chromeClient);
	}
	
	/**
	 * 有网络时加载交友页面，否则显示空页面
	 */
	final void loadWebPage(){
		// With no network, the progress bar and WebView are hidden and the empty view is shown
		// instead, and no cookies are written.
		if (DeviceUtils.isNetworkAvailable(this)) {
			progressBar.setVisibility(View.VISIBLE);
		    webView.setVisibility(View.VISIBLE);
		    emptyView.setVisibility(View.GONE);
			syncWebCookies(MakeFriendActivity.this);
			webView.loadUrl(cityUrl);
		}else{
			progressBar.setVisibility(View.GONE);
	        webView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * True only when the url ends with none of the four listed endings. For example,
	 * "...jiaoyou?sex=2" gives false, while "...jiaoyou?sex=3" gives true. A null url throws
	 * NullPointerException.
	 */
	final boolean isListPageUrl(String url){
		return !url.endsWith("jiaoyou") && !url.endsWith("jiaoyou?sex=1") && !url.endsWith("jiaoyou?stat=1") && !url.endsWith("jiaoyou?sex=2");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_make_friend);
		findViews();
		initWebView();

		// With no stored site value, the title has no site name and the page waits for the city
		// list reply.
		if (StringUtils.isEmpty(AppUtils.getSitePY(this))) {
			progressBar.setVisibility(View.VISIBLE);
			initTitleView(this, R.mipmap.title_back, "交友", R.mipmap.icon_city);
			syncWebCookies(MakeFriendActivity.this);
			requestCityList();
		} else {
			initTitleView(this, R.mipmap.title_back, AppUtils.getSiteName(this) + "交友", R.mipmap.icon_city);
			syncWebCookies(MakeFriendActivity.this);
			progressBar.setVisibility(View.GONE);
			// The address is the stored site value followed by a fixed path, and the same form is
			// used in the 2001 handler.
			cityUrl = "https://m.portal.example/" + AppUtils.getSitePY(this) + "/jiaoyou";
			if(firstLoad){
				firstLoad = false;
				loadWebPage();
			}
		}
		
		getRightIv(this).setOnClickListener(new MakeFriendRightClickListener(this));
	}

	private void findViews() {
		progressBar = (ProgressBar) findViewById(R.id.pb_make_friend);
		webView = (WebView) findViewById(R.id.wv_make_friend);
		emptyView = (LinearLayout) findViewById(R.id.ll_empty);
		emptyImageView = (ImageView) findViewById(R.id.img_empty);
    }
	
	/**
	 * Sends an empty parameter map; the reply is handled in onDataAcquiredSuccess under type 2001.
	 */
	private void requestCityList() {
		Map<String, String> map = new HashMap<String, String>();
		getDataFromServer(2001, map, false);
	}

	public void insertToCityDB(List<CityVo> cityList) {
		CityDao.getInstance(this).updateCityInfo(cityList);
	}

	/**
	 * Looks up the city whose id equals the stored site id and stores that id back as an Integer,
	 * which throws NumberFormatException for a non-numeric id. Pinyin and title are copied only
	 * when the city is found; otherwise the previously stored values stay.
	 */
	public void saveMyCityInfo() {
		CityVo cityVo = CityDao.getInstance(this).getCityById(AppUtils.getSiteId(this) + "");
		AppUtils.setSiteId(this, Integer.valueOf(AppUtils.getSiteId(this) + ""));
		if (cityVo != null) {
			AppUtils.setSitePY(this, cityVo.getPinyin());
			AppUtils.setSiteName(this, cityVo.getTitle());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// After destroy, the field is nulled so no later call reaches a destroyed WebView through
		// it.
		if (webView != null) {
			webView.setVisibility(View.GONE);
			webView.clearCache(true);
			webView.removeAllViews();
			webView.destroy();
		}
		webView = null;
	}

	@Override
	public void onDataAcquiredSuccess(int type, int code, String message, String data) {
		switch (type) {
		case 2001://城市列表
			// The load dialog is closed for any reply code. Only code 100 with a non-empty list
			// saves cities and builds the URL.
			dismissLoadDialog();
			if(code == 100) {
				List<CityVo> cityVoLst = JSON.parseArray(data, CityVo.class);
				if (cityVoLst != null && !cityVoLst.isEmpty()) {
					insertToCityDB(cityVoLst);
					saveMyCityInfo();
					cityUrl = "https://m.portal.example/" + AppUtils.getSitePY(this) + "/jiaoyou";
					if(firstLoad){
						firstLoad = false;
						initTitleView(this, R.mipmap.title_back, AppUtils.getSiteName(this) + "交友", R.mipmap.icon_city);
						syncWebCookies(MakeFriendActivity.this);
						loadWebPage();
					}
				}
			}
			break;
		default:
			break;
		}
	}
}
