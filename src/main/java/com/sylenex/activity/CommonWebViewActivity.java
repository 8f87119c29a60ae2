/*
 * Shows a web page given by the webUrl extra. Before the first load it turns on JavaScript and DOM
 * storage and attaches its own web and chrome clients, a download listener and a JavaScript bridge
 * named androidjs. Each load first writes client identity cookies, or shows an error layout when
 * the URL is empty or there is no network. Sharing uses a ShareDialog or topicShareClicked
 * depending on the current URL. QQ and page file-chooser results come back in onActivityResult,
 * Weibo results through onNewIntent and onResponse. A broadcast receiver is registered in onCreate
 * and unregistered in onDestroy.
 */
package com.sylenex.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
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
import com.sylenex.model.param.ClientInfoVo;
import com.sylenex.data.bean.ShareInfo;
import com.sylenex.util.ActionConstants;
import com.sylenex.util.AppUtils;
import com.sylenex.util.CryptoHelper;
import com.sylenex.widget.ShareDialog;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.tencent.tauth.Tencent;

import java.net.URLEncoder;

public class CommonWebViewActivity extends BaseActivity2 implements
        View.OnClickListener, IWeiboHandler.Response {

    ProgressBar progressBar;
    ImageView shareIcon;
    /** 分享对话框 */
    private ShareDialog shareDialog;

    public Tencent mTencent;

    WebView webView;
    LinearLayout errorLayout;
    private ImageView refreshButton;
    /** 右上角按钮 */
    ImageView rightIcon;

    /** 分享信息 */
    ShareInfo shareInfo;

    /** 分享图片地址 */
    String shareImageUrl;

    /** 初次进入当前页面url */
    String firstUrl = null;
    /** 当前展示页面url */
    String currentUrl = null;

    /** 是否初次进入该页面 */
    boolean firstLoad = true;

    String logTag = "CommonWebViewActivity";

    /**
     * Must run after initViews, which finds webView, and before loadPage, so the first request
     * already uses these settings, the extended user agent and the clients.
     */
    private void initWebSettings() {
        webView.setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = webView.getSettings();

        // HTTP caching is off for loads while the app cache stays on, capped at 1024 * 1024 bytes
        // (1 MB).
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheMaxSize(1024 * 1024);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // 启用或禁用访问应用程序特定的高速缓存api
        webSettings.setAppCacheEnabled(true);
        /** 启用或禁用文件访问。这些文件包括WebView的assets和资源文件。请注意，这仅在无法读取这些文件资源的情况下进行，本地javascript仍可使用file://方案的url进行访问 */
        webSettings.setAllowFileAccess(true);
        /** 打开或者关闭Dom存储API的使用。如果为真，则WebView将启用dom存储 */
        webSettings.setDomStorageEnabled(true);

        /** 渲染策略 */
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        /** 设置用户代理 */
        String userAendgent = webSettings.getUserAgentString();
        // The marker is appended to the default agent rather than replacing it.
        webSettings.setUserAgentString(userAendgent + "/ wft/android/client");
        /** 设置javascript脚本环境 */
        webSettings.setJavaScriptEnabled(true);

        // 绑定本地 下载 listener
        webView.setDownloadListener(downloadListener);
        // 添加 WebViewClient 对象和 WebChromeClient 对象
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);

        // 添加 与 js 通信所用的方法类对象
        webView.addJavascriptInterface(new AndroidJsBridge(this), "androidjs");
    }

    /** 加载网页 */
    private void loadPage(String targetUrl) {
        /** 网络连接提示 */
        if (StringUtils.isEmpty(targetUrl)
                || !DeviceUtils.isNetworkAvailable(this)) {
            // Empty URL or no network: hide the progress bar and the page and show the error
            // layout, whose refresh button calls loadPage(firstUrl).
            progressBar.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        } else {
            // Cookies are synced before loadUrl so the first request already carries them.
            progressBar.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
            /** 同步Cookies */
            syncCookies();
            // 加载url
            webView.loadUrl(targetUrl);
        }
    }

    /** 返回处理 */
    private void handleBackPress() {
        // No firstUrl finishes at once; a current page other than firstUrl steps back in WebView
        // history; being on firstUrl finishes. With firstUrl set and currentUrl empty, nothing
        // happens.
        if (StringUtils.isEmpty(firstUrl)) {
            finish();
        } else if (!StringUtils.isEmpty(currentUrl)
                && !currentUrl.equals(firstUrl)) {
            webView.goBack();
        } else if (!StringUtils.isEmpty(currentUrl)
                && currentUrl.equals(firstUrl)) {
            finish();
        }
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.pb);
        webView = (WebView) findViewById(R.id.wv);
        errorLayout = (LinearLayout) findViewById(R.id.network_error_lay);
        refreshButton = (ImageView) findViewById(R.id.error_page_refresh_btn);
        refreshButton.setOnClickListener(this);
        shareIcon = (ImageView) findViewById(R.id.share_icon);
    }

    // 同步一下cookie
    private void syncCookies() {
        Logger.e(logTag, "synCookies()");
        // The sync manager is created before use and sync() is called at the end so the WebView
        // sees the new cookies.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Each call sets one name=value pair on the same domain; path and HttpOnly are sent as
        // calls of their own.
        cookieManager.setCookie(".citylife.example/",
                "deviceid=" + DeviceUtils.getIMEI(this));
        cookieManager.setCookie(".citylife.example/",
                "uid=" + AppUtils.getUid(this));
        cookieManager.setCookie(".citylife.example/",
                "siteid=" + AppUtils.getSiteId(this));
        cookieManager.setCookie(".citylife.example/",
                "version=" + DeviceUtils.getVersionName(this));
        cookieManager.setCookie(".citylife.example/", "clienttype=Android");
        cookieManager.setCookie(".citylife.example/", "path=/");
        cookieManager.setCookie(".citylife.example/", "HttpOnly");

        // The same values are bundled as JSON, encrypted with CryptoHelper, URL-encoded as UTF-8
        // and stored as one more cookie; a failure there is only logged and the plain cookies stay
        // set.
        ClientInfoVo clientInfo = new ClientInfoVo();
        clientInfo.setClienttype("Android");
        clientInfo.setDeviceid(DeviceUtils.getIMEI(this));
        clientInfo.setSiteid(AppUtils.getSiteId(this) + "");
        clientInfo.setUid(AppUtils.getUid(this));
        clientInfo.setVersion(DeviceUtils.getVersionName(this));
        clientInfo.setClienttype("Android");

        try {
            cookieManager.setCookie(".citylife.example/", "sylenex="
                    + URLEncoder.encode(CryptoHelper.encrypt(
                            JSON.toJSONString(clientInfo),
                            "default_secret"), "UTF-8"));
        } catch (Exception e) {
            Logger.e(logTag, "e = " + e.toString());
        }
        CookieSyncManager.getInstance().sync();
    }

    /** 分享按钮点击事件 */
    final void onShareClicked() {
        // The fixed sign-in page gets the full share dialog; every other page shares through
        // topicShareClicked with shareImageUrl at 60 by 60. shareInfo must not be null, which
        // onClick checks before calling.
        if ("http://appsign.citylife.example/sign".equals(currentUrl)) {
            showShareDialog();
        } else {
            /** 普通页面分享图片 */
            Logger.e(logTag, "普通页面分享图片 webShareJsDataUrl = " + shareImageUrl);
            topicShareClicked(shareInfo.getTitle(), shareInfo.getContent(),
                    shareInfo.getUrl(), shareImageUrl, 60, 60);
        }
    }

    /** 展示分享对话框 */
    private void showShareDialog() {
        // Uses the launcher icon as the share image, together with the app-wide share API and
        // handler.
        shareDialog = new ShareDialog(this, R.style.report_dialog,
                shareInfo.getTitle(), shareInfo.getContent(),
                shareInfo.getUrl(), BitmapFactory.decodeResource(
                        this.getResources(), R.drawable.ic_launcher), app.shareApi,
                app.shareHandler);
        shareDialog.show();
        // Window attributes are changed after show() to pin the dialog to the bottom at full
        // screen width.
        WindowManager.LayoutParams params = shareDialog.getWindow()
                .getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = AppUtils.GetScreenWidth(this);
        shareDialog.getWindow().setAttributes(params);
    }

    private BroadcastReceiver actionReceiver = new ShareBroadcastReceiver(this);

    /** 上传文件 Callback */
    ValueCallback<Uri> uploadCallback;
    /** 上传多个文件 Callback */
    ValueCallback<Uri[]> uploadCallbackArray;

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        // QQ results are forwarded first, whatever the request code.
        if (mTencent != null) {
            mTencent.onActivityResultData(
                    requestCode,
                    resultCode,
                    intent,
                    new TencentShareListener(this));
        }

        // Request code 1 is handled even with a null intent, so a chooser closed without a pick
        // still answers the page with null.
        if (intent != null || requestCode == 1) {
            switch (requestCode) {
                case 1:
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        // 老版本 结果处理
                        if (null == this.uploadCallback)
                            return;
                        // Below Lollipop the single-Uri callback is used; a failed or empty result
                        // passes null.
                        Uri result = intent == null || resultCode != RESULT_OK ? null
                                : intent.getData();
                        uploadCallback.onReceiveValue(result);
                    } else {
                        // 新版本 结果处理
                        if (null == uploadCallbackArray)
                            return;
                        Uri[] results = new Uri[] { intent == null
                                || resultCode != RESULT_OK ? null : intent
                                .getData() };

                        // An array holding only null becomes null, the form used to report no
                        // selection.
                        if (results[0] == null) {
                            results = null;
                        }

                        uploadCallbackArray.onReceiveValue(results);
                    }
            }
            // Both callbacks are cleared after a handled result, so a later result cannot answer
            // an old request.
            uploadCallback = null;
            uploadCallbackArray = null;
        }
    }

    /** webView WebChromeClient */
    private WebChromeClient chromeClient = new CommonChromeClient(this);
    /** webView WebViewClient */
    private WebViewClient webViewClient = new CommonWebViewClient(this);

    /** DownloadListener */
    private DownloadListener downloadListener = new WebDownloadListener(this);

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The right title icon shares only once shareInfo exists; onCreate starts it hidden.
        if (R.id.title_right_img == v.getId() && null != shareInfo) {
            onShareClicked();
        }

        if (R.id.error_page_refresh_btn == v.getId()) {
            // Refresh reloads firstUrl, not currentUrl.
            loadPage(firstUrl);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_webview);
        initViews();
        
        // The left icon gets its own listener so the title's back button follows the same rule as
        // the back key.
        initTitleView(this, R.drawable.bg_blue_back, " ", R.drawable.bg_main_red_circle);
        getLeftImg(this).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPress();
            }
        });
        rightIcon = getRightIv(this);
        rightIcon.setVisibility(View.GONE);
        rightIcon.setOnClickListener(this);
        
        /** 设置要加载的目标URL */
        currentUrl = getIntent().getStringExtra("webUrl");
        
        initWebSettings();

        // Reset before the first load so the page clients start from the initial state.
        firstLoad = true;

        loadPage(currentUrl);

        // ······················ QQ 分享 ··············
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
                this);

        // ······················ Actions ···················
        IntentFilter filter = new IntentFilter();
        filter.addAction(ActionConstants.WEB_PAGE_ACTION);
        filter.addAction(ActionConstants.WEB_SHARE_ACTION);
        // Listens for the web page and share actions; onDestroy unregisters it, so the two calls
        // must stay paired.
        registerReceiver(actionReceiver, filter);
    }

    @Override
    public void onDataAcquiredSuccess(int cmd, int status, String desc,
            String response) {

    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(actionReceiver);
        if (null != webView) {
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setVisibility(View.GONE);
            webView.clearCache(true);
        }

        webView.removeAllViews();
        webView.destroy();
        webView = null;

        /** 从指定广告返回，回到首页 */
        if ("adfromwelcome".equals(getIntent().getStringExtra(
                "from"))) {
            // When the page was opened from the welcome ad, closing it starts MainActivity so the
            // user lands on the home screen.
            startActivity(new Intent(this, MainActivity.class));
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed to handleBackPress, like the title's left icon, so
        // it does not reach onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only applies after showShareDialog has created the dialog and its Weibo API.
        if (null != shareDialog && null != shareDialog.getWeiboAPI()) {
            // 处理微博客户端返回的分享结果
            shareDialog.getWeiboAPI().handleWeiboResponse(intent, this);
        }
    }

    /**
     * 接收微博客户端返回的分享结果。
     * 
     * @param baseResp
     *            微博响应数据对象
     */
    @Override
    public void onResponse(BaseResponse baseResp) {
        // Only code 0 is handled: it shows a toast and tells the page through
        // get_shf_share_return(3); other codes are ignored.
        switch (baseResp.errCode) {
            case 0:
                showToast("信息分享成功");
                webView.loadUrl("javascript:get_shf_share_return(3)");
                break;
        default:
            break;
        }
    }
}
