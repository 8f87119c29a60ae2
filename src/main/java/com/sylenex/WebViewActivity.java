/*
 * Shows a web page in a WebView and connects it to native features. The URL comes from the
 * launching Intent and is loaded with app cookies and a user-agent suffix. Page scripts call a
 * JavaScript bridge named "androidjs" to open native screens, post favorite and coupon requests,
 * supply share content and start Alipay or WeChat payments. Both payment paths end in
 * onEvent(String), which reloads url with a result_code parameter. The activity registers with
 * EventBus on its first onResume and unregisters in onDestroy; share data lives in static
 * ShareUtil fields, filled by the bridge and cleared on destroy.
 */
package com.sylenex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sylenex.dialog.ShareDialog;
import com.sylenex.util.AliPayResult;
import com.sylenex.util.ShareUtil;
import com.sylenex.util.Util;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener: every tappable view in the layout is routed to onClick and told
 * apart by view id.
 */
public class WebViewActivity extends BaseActivity  implements View.OnClickListener{
    private String tag = "WebViewActivity";
    private WebView webView;
    private ImageView image_net;
    private LinearLayout back_ll;
    private RelativeLayout rl_net;
    /**
     * Base page address. It comes from the Intent extra, is replaced by each same-host navigation,
     * decides which links leave the app, and is the prefix onEvent(String) uses to build the
     * payment result URL.
     */
    private String url;
    private String sname;
    private TextView tv_actionbar_title;

    private Handler handler = new Handler();
    /**
     * Request code shared by every file-chooser launch; onActivityResult uses it to tell chooser
     * results from other results.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;
    /**
     * Callback used by the openFileChooser overloads, which deliver a single Uri.
     */
    private ValueCallback<Uri> mUploadMessage_old;
    /**
     * Callback used by onShowFileChooser, which delivers an array of Uris; only one of the two is
     * answered, chosen by SDK level in onActivityResult.
     */
    private ValueCallback<Uri[]> mUploadMessage;

    private boolean mfavorite = false;
    private boolean mget = false;
    private String msn = "";
    private boolean mexpire = false;
    private boolean mlimit = false;
    private boolean mempty = false;

    private String mpid = "";
    private int mtype = 0;


    private FrameLayout mFrameLayout = null;
    private Button mbutton_receiver = null;
    private RelativeLayout mRelativeLayoutr_col = null;
    private RelativeLayout mRelativeLayoutr_hp = null;
    //imageview_collent
    private ImageView mImageView_col = null;
    private TextView mTextView_col = null;
    /**
     * Address of the first page that finished loading. The back button compares it with
     * mCurrent_url to choose between finishing and going back, and the title logic compares it
     * with the bundled agreement page.
     */
    private String mFirst_url = "";
    private String mCurrent_url = "";
    private boolean mShow = false;
    /**
     * Stays true until the first onPageFinished, so only the first finished URL is stored in
     * mFirst_url.
     */
    private boolean mFirst = true;
    private ImageView mImageViews = null;
    private ImageView mImageViewe = null;
    private ProgressBar mProgressBar = null;
    private Handler mhHandler = new Handler() {
        public void handleMessage(Message msg) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);
        mFrameLayout = (FrameLayout) findViewById(R.id.framelativeLayout_trade);

        mbutton_receiver = (Button) findViewById(R.id.button_receiver);
        mbutton_receiver.setOnClickListener(this);
        mRelativeLayoutr_col = (RelativeLayout) findViewById(R.id.rl_collent);
        mRelativeLayoutr_col.setOnClickListener(this);
        mRelativeLayoutr_hp = (RelativeLayout) findViewById(R.id.rl_homepage);
        mRelativeLayoutr_hp.setOnClickListener(this);
        mImageView_col = (ImageView) findViewById(R.id.imageView_collent);
        mTextView_col = (TextView) findViewById(R.id.textView_col);
        mImageViews = (ImageView) findViewById(R.id.iv_shard);
        mImageViews.setOnClickListener(this);
        mImageViewe = (ImageView) findViewById(R.id.iv_exit);
        mImageViewe.setOnClickListener(this);
        image_net = (ImageView) findViewById(R.id.image_net);
        image_net.setOnClickListener(this);
        rl_net = (RelativeLayout) findViewById(R.id.rl_net);
        mProgressBar = (ProgressBar) findViewById(R.id.myProgressBar);

        // Must run before loadData below, because it sets url from the Intent.
        initData();
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setDisplayZoomControls(false);   //disable zoom buttons
        // WebView-----撤销滚动条
        webView.setHorizontalScrollBarEnabled(false);//水平不显示
        // WebView----长按事件监听
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        tv_actionbar_title = (TextView) findViewById(R.id.title);
        back_ll = (LinearLayout) findViewById(R.id.back_ll);
        back_ll.setOnClickListener(this);
        // Clients and the bridge are installed before loadData, so the first page load already
        // reports progress and titles and can call androidjs.
        initWebView();
        loadData();
    }

    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        // Every load skips the HTTP cache and goes to the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheMaxSize(1024 * 1024);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setAppCacheEnabled(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 设置User-Agent 追加 "/ wft/android/client"
        webSettings.setUserAgentString(webSettings.getUserAgentString() + "/ wft/android/client");
        webSettings.setJavaScriptEnabled(true);

        //文件下载
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.e(tag, "onPageFinished  " + url);
                mCurrent_url = url;
                mImageViews.setVisibility(View.GONE);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.addJavascriptInterface(new WebAppInterface(), "androidjs");
                // Calls the page's get_shf_share function once the page has finished loading, so
                // the page can hand its share data to the bridge.
                webView.loadUrl("javascript:get_shf_share()");
                if (mFirst) {
                    mFirst_url = url;
                    mFirst = false;
                }
                // The bundled agreement page gets a fixed title, and onReceivedTitle skips that
                // case, so the page's own title never replaces it.
                if (mFirst_url.equals("file:///android_asset/themewebresource/agreement.html")){

                    tv_actionbar_title.setText("生活范用户协议");
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Shows the network-error overlay; tapping image_net hides it again and calls
                // loadData to retry with url.
                rl_net.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String _url) {
                Log.e(tag, "shouldOverrideUrlLoading " + _url);
                if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(_url).getHost())) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_url)));
                    return true;
                }
                view.getSettings().setJavaScriptEnabled(true);
                view.loadUrl(_url);
                url = _url;
                mCurrent_url = url;
                return true;
            }
        });
        webView.setLongClickable(false);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    if (View.GONE == mProgressBar.getVisibility()) {
                        mProgressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                    }
                    mProgressBar.setProgress(newProgress);//设置进度值
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                return super.onJsBeforeUnload(view, url, message, result);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!mFirst_url.equals("file:///android_asset/themewebresource/agreement.html")){
                    tv_actionbar_title.setText(title);
                }
            }


            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }


            // These openFileChooser overloads are not in the public WebChromeClient API. Older
            // WebView versions find them by signature, so their parameter lists must stay as they
            // are.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage_old = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }

            // Unlike the other chooser overloads, this one accepts any MIME type.
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage_old = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                        String capture) {
                mUploadMessage_old = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);

            }

            // Returning true tells the WebView that filePathCallback will be answered later, which
            // happens in onActivityResult.
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                mUploadMessage = filePathCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
                return true;
            }
        });
        // Exposes WebAppInterface to page scripts as the global object androidjs.
        webView.addJavascriptInterface(new WebAppInterface(), "androidjs");

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    private void initData() {
        // When the extra is missing, url stays null. Otherwise it also becomes the default share
        // link until getShareContent replaces it.
        if (getIntent().getStringExtra("url") != null) {
            url = getIntent().getStringExtra("url");
            mCurrent_url = url;
            ShareUtil.APP_SHARE_URI = mCurrent_url;
        }
    }

    /**
     * Cookies are written before loadUrl so the first request carries them. The retry button calls
     * this method again.
     */
    private void loadData() {
        synCookies(this, url);
        webView.loadUrl(url);
    }

    /**
     * Message code for the Alipay result posted from the payment thread to payHandler.
     */
    private final static int SDK_PAY_FLAG = 1;

    private final static int SDK_CHECK_FLAG = 2;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                if (null == mUploadMessage_old) return;
                Uri result = intent == null || resultCode != RESULT_OK ? null
                        : intent.getData();
                mUploadMessage_old.onReceiveValue(result);

            } else {

                if (null == mUploadMessage) return;
                Uri[] result = new Uri[1];
                result[0] = intent == null || resultCode != RESULT_OK ? null
                        : intent.getData();
                if (result[0] == null) result = null;
                mUploadMessage.onReceiveValue(result);
            }
        }
        // Both callbacks are dropped after any activity result, so a later chooser starts fresh
        // and a callback is never answered twice.
        mUploadMessage_old = null;
        mUploadMessage = null;
    }

    @Override
    protected void onDestroy() {
        // Share statics are reset so the next screen does not reuse this page's share data. The
        // WebView is destroyed, and the EventBus registration made in onResume is undone.
        super.onDestroy();
        if (webView != null)
            webView.clearCache(true);
        ShareUtil.APP_SHARE_URI = "";
        ShareUtil.APP_TITLE = "";
        ShareUtil.APP_ImageShow = "";
        ShareUtil.APP_SUMMARY = "";

        webView.removeAllViews();
        webView.destroy();
        webView = null;

        EventBus.getDefault().unregister(this);
    }


    private void showShareDialog(){
        ShareDialog sd = new ShareDialog(WebViewActivity.this,R.style.dialogTheme);
        sd.show();
        // Window attributes are changed after show(): the dialog is docked at the bottom and
        // stretched to the full screen width.
        WindowManager.LayoutParams lp = sd.getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = Util.GetScreenWidth(WebViewActivity.this);
        sd.getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_ll:
                // On the first page, back closes the screen; on any later page it steps back in
                // WebView history.
                if (mCurrent_url.equals(mFirst_url)) {
                    finish();
                } else {
                    webView.goBack();
                }
                break;
            case R.id.image_net:
                rl_net.setVisibility(View.GONE);
                loadData();
                break;
            case R.id.iv_shard:
                showShareDialog();
                break;
            case R.id.iv_exit:
                finish();
                break;
            case R.id.rl_collent:
                // The collect area is disabled when tapped and is not enabled again anywhere in
                // this class.
                mRelativeLayoutr_col.setEnabled(false);
                break;
            case R.id.button_receiver:

                // Disabling the button before the request starts keeps repeated taps from sending
                // more coupon claims.
                mbutton_receiver.setEnabled(false);
                ReceiveSecurities();

                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Hardware back walks the WebView history first and only leaves the activity when there is
        // no history left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void alpay(String orderInfo, String sign, String sign_type) {

        // Builds the Alipay order string. Example: orderInfo a=1, sign S and sign_type RSA give
        // a=1&sign="S"&sign_type="RSA".
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"" + sign_type + "\"";
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(WebViewActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // PayTask.pay blocks until the payment flow ends, so it runs on its own thread,
                // and the result goes back to the main thread through payHandler.
                payHandler.sendMessage(msg);
            }
        };

        Thread checkThread = new Thread(payRunnable);
        checkThread.start();

    }

    /**
     * Created as a field initializer, so it is bound to the thread that constructs the activity.
     * payState only becomes "success" for status 9000; 8000 (pending) and any other status reach
     * onEvent as "fail".
     */
    private Handler payHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            String payState = "fail";
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    AliPayResult payResult = new AliPayResult((String) msg.obj);
                    String resultStatus = payResult.resultStatus;
                    // resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(WebViewActivity.this, "支付成功!", Toast.LENGTH_LONG).show();
                        payState = "success";
                    } else {
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(WebViewActivity.this, "支付结果确认中", Toast.LENGTH_LONG).show();

                        } else {
                            // 其他值判断为支付失败
                            Toast.makeText(WebViewActivity.this, "支付失败", Toast.LENGTH_LONG).show();

                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    Toast.makeText(WebViewActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
            // Runs after every message, including SDK_CHECK_FLAG, so each one reloads the result
            // page.
            onEvent(payState);
        }
    };


    /**
     * onResume runs each time the screen returns to the foreground, and EventBus rejects a second
     * registration of the same subscriber, so registration happens only once.
     */
    private boolean isFrist=true;
    @Override
    protected void onResume() {
        super.onResume();
        if (isFrist){
            EventBus.getDefault().register(this);
            isFrist=false;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void onEvent(String payState) {
        webView.loadUrl(String.format("%s&result_code=%s", url, payState));
    }

    public void onEvent(BaseResp resp) {
        // 5: WeChat pay response
        if (resp.getType() == 5) {
            String state = "fail";
            switch (resp.errCode) {
                case 0:
                    state = "success";
                    break;
                case -1:
                    state = "fail";
                    break;
                case -2:
                    state = "fail";
                    break;
            }

            onEvent(state);
        }
    }

    /**
     * Created on the first WeChat payment and reused after that.
     */
    IWXAPI msgApi = null;

    /**
     * Copies the server's prepay fields into a PayReq and sends it to WeChat; onEvent(BaseResp)
     * then turns a pay response into the result URL.
     */
    private void wxpay(String appid, String noncestr, String packagestr, String partnerid, String prepayid, String sign, String timestamp) {
        if (msgApi == null) {
            msgApi = WXAPIFactory.createWXAPI(this, null);
            // 将该app注册到微信
            msgApi.registerApp("YOUR_WECHAT_APP_ID");
        }
        PayReq request = new PayReq();
        request.appId = appid;
        request.partnerId = partnerid;
        request.prepayId = prepayid;
        request.packageValue = packagestr;
        request.nonceStr = noncestr;
        request.timeStamp = timestamp;
        request.sign = sign;
        msgApi.sendReq(request);
    }

    /**
     * createInstance has to run before CookieSyncManager.getInstance is used; sync then flushes
     * the cookies. Each cookie carries a device, user or build value read through Util.
     */
    public static void synCookies(Context context, String url) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(".appsite.example/", "deviceid=" + Util.GetImei());
        cookieManager.setCookie(".appsite.example/", "uid=" + Util.getUid(context));
        cookieManager.setCookie(".appsite.example/", "siteid=" + Util.getSiteId(context));
        cookieManager.setCookie(".appsite.example/", "version=" + Util.getVersionCode());
        cookieManager.setCookie(".appsite.example/", "clienttype=Android");
        cookieManager.setCookie(".appsite.example/", "path=/");
        cookieManager.setCookie(".appsite.example/", "HttpOnly");
        CookieSyncManager.getInstance().sync();

    }

    /**
     * Last coupon code and count sent by fetchCoupon; FetchCouponNum's success callback echoes
     * them back to the page.
     */
    public static String scode = "";
    public static int snum = 0;
    /**
     * "Y" or "N" from the last favorite call, echoed to the page by CollentShop on success.
     */
    public static String fav = "";

    public class WebAppInterface {
        String favoriteUrl = "http://w.appsite.example/port.php/MemberCenter/setUserFavInsert";
        String couponUrl = "http://w.appsite.example/index.php/V10/MyCenter/getCoupon";

        @JavascriptInterface
        public void linkToThemeDetailNative(String tid,String pid){
            Intent intent = new Intent(WebViewActivity.this,DetailActivity.class);
            intent.putExtra("tid",tid);
            intent.putExtra("pid",pid);
            startActivity(intent);
        }

        @JavascriptInterface
        public void linkToThemeDetailWeb(String tid,String pid){
            Intent intent = new Intent(WebViewActivity.this,DetailWebViewActivity.class);
            intent.putExtra("tid",tid);
            intent.putExtra("pid",pid);
            startActivity(intent);
        }

        @JavascriptInterface
        public void linkToUserInfo(String uid){
            Intent intent = new Intent(WebViewActivity.this,MyInfoActivity.class);
            intent.putExtra("uid",uid);
            startActivity(intent);
        }

        @JavascriptInterface
        public void linkToThemeList(String gid){
            Intent intent = new Intent(WebViewActivity.this,GroupActivity.class);
            // The group id is passed under the key cId.
            intent.putExtra("cId",gid);
            startActivity(intent);
        }

        @JavascriptInterface
        public void linkToChat(String uid,String name ,String headImg){
            Intent intent = new Intent(WebViewActivity.this,ChatActivity.class);
            intent.putExtra("uid",uid);
            intent.putExtra("uname",name);
            intent.putExtra("upic",headImg);
            startActivity(intent);
        }

        @JavascriptInterface
        public void fetchCoupon(String _str ,String _num) {
            try {
                scode = _str;
                snum = Integer.parseInt(_num);
                FetchCouponNum(_str,Integer.parseInt(_num));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void favorite(String _cid,int _type,String _fav) {
            try {
                if(_fav.equals("false")){
                    fav = "Y";
                }else{
                    fav = "N";
                }
                CollentShop(_cid,_type,fav);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void getShareContent(final String xxx) {
            Log.d(tag, "111111" + xxx);
            try {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mImageViews.setVisibility(View.VISIBLE);
                    }
                });
                Log.e(tag, "xxx:" + xxx);
                JSONObject response = new JSONObject(xxx);
                ShareUtil.APP_SHARE_URI = response.getString("url");
                ShareUtil.APP_TITLE = response.getString("title");
                ShareUtil.APP_ImageShow = response.getString("image");

                ShareUtil.APP_SUMMARY = response.getString("content");


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void clickOrderAction(final String cashierCode,
                                     final String dealID, final String itemID, final String num, final String orderID,
                                     final String ordsjname, final String ordsubject) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = new RequestParams();
                    params.put("cashierCode", cashierCode);
                    params.put("dealID", dealID);
                    params.put("itemID", itemID);
                    params.put("num", num);
                    params.put("orderID", orderID);
                    params.put("ordsjname", ordsjname);
                    params.put("ordsubject", ordsubject);
                    JSONObject ob = new JSONObject();
                    try {
                        client.post("https://apiq.appsite.example/pay/success", params,
                                new TextHttpResponseHandler() {

                                    @Override
                                    public void onFailure(int statusCode,
                                                          Header[] headers, String responseString,
                                                          Throwable throwable) {
                                    }

                                    @Override
                                    public void onSuccess(int statusCode,
                                                          Header[] headers, String responseString) {
                                        try {
                                            JSONObject object = new JSONObject(
                                                    responseString);
                                            int code = object.getInt("Code");

                                            if (code == 100) {

                                                JSONObject order = object.getJSONObject("Data");

                                                if (cashierCode.equals("3:1:null")) {

                                                    String orderinfo = order.getString("para");
                                                    String sign_type = order.getString("sign_type");
                                                    String sign = order.getString("sign");
                                                    alpay(orderinfo, sign, sign_type);
                                                } else {

                                                    String appid = order.getString("appid");
                                                    String noncestr = order.getString("noncestr");
                                                    String packagestr = order.getString("package");
                                                    String partnerid = order.getString("partnerid");
                                                    String prepayid = order.getString("prepayid");
                                                    String sign = order.getString("sign");
                                                    String timestamp = order.getString("timestamp");
                                                    wxpay(appid, noncestr, packagestr, partnerid, prepayid, sign, timestamp);
                                                }
                                            } else {
                                                Toast.makeText(
                                                        WebViewActivity.this,
                                                        object.getString("Message"), Toast.LENGTH_LONG)
                                                        .show();
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void clickOrderAction(final String cashierCode) {
        }

        /**
         * Posts the favorite change; tab is YesFav for "Y" and NoFav otherwise. With Code 100 and
         * fav set to "Y", the page gets javascript:updateFavoriteUI('Y').
         */
        public void CollentShop(String _tid,int _type ,String _f) {
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("uid", Util.getUid(WebViewActivity.this));
            params.put("tid",_tid);
            if(_f.equals("Y"))
            {
                params.put("tab","YesFav");
            }
            else
            {
                params.put("tab","NoFav");
            }
            params.put("ctype", _type);
            Log.e(tag, Util.getUid(WebViewActivity.this) + " " + _tid + " " + _f + " " + _type);
            client.post(favoriteUrl, params, new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        JSONObject object = new JSONObject(responseString);
                        String code = object.getString("Code");
                        // Code is read as a string and then parsed, so a non-numeric code lands in
                        // the NumberFormatException catch and the page is not updated.
                        if (Integer.parseInt(code) == 100) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (webView != null)
                                        webView.loadUrl("javascript:updateFavoriteUI('"+ fav + "')");
                                }
                            });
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
                public void onFailure(int statusCode, Header[] headers, String responseString,
                                      Throwable throwable) {
                    mhHandler.sendEmptyMessage(0);
                }
            });

        }

        //认领优惠券
        public void FetchCouponNum(String _id,int _num) {
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("uid", Util.getUid(WebViewActivity.this));
            params.put("id",_id);
            params.put("num", _num);
            params.put("siteid",Util.getSiteId(WebViewActivity.this));
            Log.e(tag, Util.getUid(WebViewActivity.this) + " " + _id + " " + _num + " ");
            client.post(couponUrl, params, new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        JSONObject object = new JSONObject(responseString);
                        String code = object.getString("Code");
                        if (Integer.parseInt(code) == 100) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (webView != null)
                                        webView.loadUrl("javascript:updateFetchCouponUI('"+ scode + "','" + snum + "')");
                                }
                            });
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
                public void onFailure(int statusCode, Header[] headers, String responseString,
                                      Throwable throwable) {
                    mhHandler.sendEmptyMessage(0);
                }
            });

        }
    }



    /**
     * Claims one coupon for mpid. On Code 100, mget is toggled, so two successful claims in a row
     * bring it back to its first value.
     */
    public void ReceiveSecurities() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("uid", Util.getUid(this));
        params.put("siteid", Util.getSiteId(this));
        params.put("id", mpid);
        params.put("num", 1);
        client.post("http://w.appsite.example/query/coupon", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    Log.e(tag, responseString);
                    JSONObject json = new JSONObject(responseString);
                    String code = json.getString("Code");
                    if (Integer.parseInt(code) == 100) {
                        mget = !mget;
                        mhHandler.sendEmptyMessage(3);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mhHandler.sendEmptyMessage(2);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                mhHandler.sendEmptyMessage(2);
            }
        });

    }

}
