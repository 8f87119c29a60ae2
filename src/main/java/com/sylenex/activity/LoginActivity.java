/*
 * Offers sign-in through QQ, Sina Weibo, WeChat or a phone number, plus a registration entry. For
 * QQ, loginWithQQ starts the SDK login, and QqLoginListener stores the token and openid and then
 * asks for the QQ profile. Weibo authorization comes back through onActivityResult to the stored
 * SsoHandler. WeChat's reply is picked up in onResume from static fields on WXEntryActivity and
 * handed to WeixinTokenTask. requestLogin adds device fields to a parameter map and sends request
 * 1003; onDataAcquiredSuccess turns its result into saving the user and moving to the main screen,
 * the profile form or city selection.
 */
package com.sylenex.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.lib.util.DeviceUtils;
import com.common.lib.util.Logger;
import com.common.lib.util.StringUtils;
import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMChatManager;
import com.sylenex.R;
import com.sylenex.SwitchCityActivity;
import com.sylenex.bean.entity.LoginResult;
import com.sylenex.config.AppConfig;
import com.sylenex.util.AppUtils;
import com.sylenex.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity2 implements View.OnClickListener {

    private ImageView qqLoginButton; // QQ登录按钮
    
    private ImageView weiboLoginButton; // 微博登录按钮
    
    private ImageView weixinLoginButton; // 微信登录按钮
    
    private ImageView phoneLoginButton; // 电话号码登录按钮
    
    private TextView registerButton; // 注册按钮
    
    String TAG = "LoginActivity";

    /**
     * QQ credentials copied from the login response by saveQqToken; they keep their previous
     * values when a key is missing.
     */
    String accessToken = null;
    private String expiresIn = null;
    String openId = null;

    /**
     * Set by loginWithQQ and cleared in onDestroy; onActivityResult forwards QQ results only while
     * it is non-null.
     */
    private IUiListener qqLoginListener = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_login);

        initViews();
    }

    private void initViews() {
        qqLoginButton = (ImageView) findViewById(R.id.qqLoginButton);
        weiboLoginButton = (ImageView) findViewById(R.id.weiboLoginButton);
        weixinLoginButton = (ImageView) findViewById(R.id.weixinLoginButton);
        phoneLoginButton = (ImageView) findViewById(R.id.phoneLoginButton);
        registerButton = (TextView) findViewById(R.id.loginRegisterBtn);

        qqLoginButton.setOnClickListener(this);
        weiboLoginButton.setOnClickListener(this);
        weixinLoginButton.setOnClickListener(this);
        phoneLoginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }

    private void openNickModification() {
        Intent i = new Intent(LoginActivity.this, ModificationNickActivity.class);
        // Same "from" value the code-110 branch sends, but without any third-party profile extras.
        i.putExtra("from", 1);
        this.startActivity(i);
    }
    
    private void openPhoneLogin() {
        Intent i = new Intent(LoginActivity.this, PhoneLoginActivity.class);
        this.startActivity(i);
    }
    
    /**
     * 通过微信登录
     */
    private void loginWithWeixin(){
        Logger.e(TAG,"loginFromWeixin>>>>>>>>>>>>");
        // With no WeChat API object the tap does nothing; a missing WeChat app only shows a toast.
        if(app.wxApi != null){
            if(!app.wxApi.isWXAppInstalled()){
                showToast("对不起，您未安装微信！");
                return;
            }
            // The app id is registered before the auth request is sent.
            app.wxApi.registerApp(AppConfig.weixinAppId);
        
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk";
            // The reply arrives through WXEntryActivity, whose static resp and weixinCode are read
            // in onResume.
            app.wxApi.sendReq(req);
            
            Logger.e(TAG,"loginFromWeixin<<<<<<<<<<<<");
        }
    }
    
    /**
     * 通过微博登录
     */
    private void loginWithWeibo(){
        // Builds the authorization from the app key, the redirect URL and the requested permission
        // scopes.
        AuthInfo mAuthInfo = new AuthInfo(this, AppConfig.weiboAppKey, "http://m.lifeservice.example",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // Kept in a field so onActivityResult can pass the SSO result back to this handler.
        weiboSsoHandler = new SsoHandler(this, mAuthInfo);
        weiboSsoHandler.authorize(weiboAuthListener);
    }

    /**
     * 通过QQ登录
     */
    private void loginWithQQ(){
        if (app.tencent != null) {
            // An existing valid session is logged out first, so the login starts a fresh
            // authorization.
            if (app.tencent.isSessionValid()) {
                app.tencent.logout(this);
            }
            // A new listener for each attempt, stored so onActivityResult can forward QQ's result
            // to it.
            qqLoginListener = new QqLoginListener(this);
            app.tencent.login(this, "all", qqLoginListener);
        }else{
            Logger.e(TAG,"loginFromQQ app.mTencent == null");
        }
    }

    /**
     * 保存用户信息
     */
    private void saveUser(LoginResult loginResult) {
        AppUtils.setUid(this, loginResult.getUid());
        // Must run before setSiteId, because checkIsSameUser compares the new site with the one
        // still stored; saving first would hide every city change.
        checkIsSameUser(loginResult.getUid(), loginResult.getSiteid());
        AppUtils.setSiteId(this, loginResult.getSiteid());
        AppUtils.SetUserPhone(this, loginResult.getTel());
        AppUtils.setNickName(this, loginResult.getNickname());
        AppUtils.SetUserImage(this, loginResult.getDsfavatar());
        spUtil.setStrPreference("huanxin_username", loginResult.getUsername());
        spUtil.setStrPreference("huanxin_password", loginResult.getPassword());
    }
    
    /**
     * 请求登录 
     */
    void requestLogin(Map<String, String> params) {
        // The caller's map is changed in place, and these keys overwrite any entries of the same
        // name.
        params.put("imei", DeviceUtils.getIMEI(this));
        params.put("model", Build.MODEL);
        params.put("source", "2");
        // Request id 1003 is the only case onDataAcquiredSuccess handles.
        this.getDataFromServer(1003, params, true);
    }
    
    /**
     * 请求用户信息
     */
    final void fetchQqUserInfo(){
        // Without a valid session no request is made and no error is shown.
        if (app.tencent != null && app.tencent.isSessionValid()) {
            UserInfo info = new UserInfo(this, app.tencent.getQQToken());
            info.getUserInfo(qqUserInfoListener);
        }
    }
    
    /**
     * QQ接口会返回一些access_token和openId等
     * <ul>
     *  <li>access_token：接口调用令牌</li>
     *  <li>expires_in：过期时间</li>
     *  <li>openid：授权用户唯一标识</li>
     * </ul>
     */
    void saveQqToken(JSONObject obj){
        // getString throws on a missing key, so assignment stops there; with no "openid",
        // accessToken and expiresIn are updated while openId keeps its earlier value.
        try {
            accessToken = obj.getString("access_token");
            expiresIn = obj.getString("expires_in");
            openId = obj.getString("openid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        // The SDK receives the values only when the QQ handle exists and all three strings are
        // non-empty.
        if (null != app.tencent && !TextUtils.isEmpty(accessToken) &&!TextUtils.isEmpty(expiresIn) && !TextUtils.isEmpty(openId)) {
            app.tencent.setAccessToken(accessToken, expiresIn);
            app.tencent.setOpenId(openId);
        }
    }

    /**
     * 以GET方式请求地址，状态码为200时返回响应内容，否则返回null
     */
    final String fetchUrlContent(String url) {
        String result = null;
        // A blocking network call, so it has to run off the main thread.
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(url);
        try {
            HttpResponse response = client.execute(get);
            if (response.getStatusLine().getStatusCode() == 200) {
                InputStream content = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                StringBuffer buffer = new StringBuffer();
                // readLine drops line breaks, so the lines are joined with no separator.
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    buffer.append(line);
                }
                content.close();
                return buffer.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached after any non-200 status or an IOException, so the caller gets null.
        return result;
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.qqLoginButton:
                loginWithQQ();
                break;
            case R.id.weiboLoginButton:
                loginWithWeibo();
                break;
            case R.id.weixinLoginButton:
                loginWithWeixin();
                break;
            case R.id.phoneLoginButton:
                openPhoneLogin();
                break;
            case R.id.loginRegisterBtn:
                openNickModification();
                break;
        }
    }

    @Override
    public void onDataAcquiredSuccess(int what, int code, String msg, String response) {
        Logger.e(TAG,"onDataAcquiredSuccess statusCode = " + code);
        switch (what) {
            case 1003:
                // Only 100, 110 and 120 are parsed into a LoginResult; any other code shows the
                // server's message.
                if (code == 100 || code == 110 
                        || code == 120) {
                    LoginResult loginResult = JSON.parseObject(response, LoginResult.class);
                    Intent i;
                    switch (code) {
                        case 100:// 登录成功
                            // An empty uid is treated as a failed login and the user is asked to
                            // log in again.
                            if (!StringUtils.isEmpty(loginResult.getUid())) {
                                this.saveUser(loginResult);
                                i = new Intent(this, MainActivity.class);
                                this.startActivity(i);
                                // Finished so the login screen does not stay on the back stack
                                // under the main screen.
                                this.finish();
                            }else {
                                this.showToast("请重新登录！");
                            }
                            break;
                        case 110:// 第三方成功，需补充资料
                            // No user is saved here; the dsfid, sex, nickname and avatar go to the
                            // profile form, and this screen stays open.
                            i = new Intent(this, ModificationNickActivity.class);
                            i.putExtra("dsfid", loginResult.getDsfid());
                            i.putExtra("sex", loginResult.getSex());
                            i.putExtra("nickname", loginResult.getNickname());
                            i.putExtra("avatar", loginResult.getDsfavatar());
                            i.putExtra("from", 1);
                            this.startActivity(i);
                            break;
                        case 120:// 登录成功，需选择城市
                            if (!StringUtils.isEmpty(loginResult.getUid())) {
                                this.saveUser(loginResult);
                                // Unlike code 100, this screen is not finished, and isLogin is
                                // passed as true.
                                i = new Intent(this, SwitchCityActivity.class);
                                i.putExtra("isLogin", true);
                                this.startActivity(i);
                            }else {
                                this.showToast("请重新登录！");
                            }
                            break;
                    }
                } else {
                    this.showToast(msg);
                }
                break;
        }
    }
    

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // From here on, onActivityResult skips QQ forwarding.
        qqLoginListener = null;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // 微信登录成功后回调
        if(WXEntryActivity.resp != null){
            // This runs on every resume, including the return from the WeChat client. resp is reset
            // to null after each handling so one response is not processed twice. An empty code
            // returns before that reset, so the check repeats on the next resume.
            Logger.e(TAG, "WXEntryActivity.resp = " + WXEntryActivity.resp.getType());
            // Only a response of type 1 goes on to the token exchange; any other type is simply
            // cleared below.
            if (WXEntryActivity.resp.getType() == 1) {
                String weixinCode = WXEntryActivity.weixinCode;
                if(StringUtils.isEmpty(weixinCode)){
                    Logger.e(TAG,"微信 weixinCode ＝＝ null");
                    return;
                }
                // The code is turned into the token-request URL, which WeixinTokenTask then
                // fetches.
                String reqWeixinTokenUrl = getCodeRequest(weixinCode);
                Logger.e(TAG,"onResume 微信 reqWeixinTokenUrl ＝ " + reqWeixinTokenUrl);
                new WeixinTokenTask(this).execute(reqWeixinTokenUrl);
            }
            WXEntryActivity.resp = null;
        }else{
            Logger.e(TAG, "onResume .. ");
        }
    }

    /**
     * 拼装获取微信用户信息的请求地址
     */
    String buildWeixinUserInfoUrl(String authToken, String openId){
        // The placeholders are replaced in order with the URL-encoded token and openid.
        return "https://api.weixin.qq.com/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID"
                 .replace("ACCESS_TOKEN", AppUtils.urlEnodeUTF8(authToken))
                 .replace("OPENID", AppUtils.urlEnodeUTF8(openId));
    }
    
    private SsoHandler weiboSsoHandler;
    Oauth2AccessToken weiboToken;
    
    private WeiboAuthListener weiboAuthListener = new WeiboAuthCallback(this);
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 新浪授权回调
        if (weiboSsoHandler != null) {
            // Weibo is forwarded first, but only once loginWithWeibo has created the handler.
            weiboSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        if (app.tencent!= null) {
            if (qqLoginListener != null) {
                app.tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
                // Request 10100 with result 10101 is also passed to handleResultData after the
                // general forwarding.
                if (requestCode == 10100) {
                    if (resultCode == 10101) {
                        app.tencent.handleResultData(data, qqLoginListener);
                    }
                }
            }
        }
    }

    private AsyncTask<String,Void,String> weixinTokenTask = new FetchContentTask(this);
    
    RequestListener weiboRequestListener = new WeiboRequestCallback(this);
    
    private IUiListener qqUserInfoListener = new QqUserInfoCallback(this);

    /**
     * 与本机上次登录的用户和城市比较：换了用户时退出上一个用户的环信会话并清掉他的融云token，
     * 换了城市时清掉旧城市的名称、拼音和启动图缓存（新城市的由城市列表重新写入）。
     */
    private void checkIsSameUser(String uid, int siteid) {
        String lastUid = spUtil.getStrPreferenceByParamName("lastLoginUid");
        // A first login has no stored uid and logs nobody out. For example, stored "42" and new
        // "57" ends the old chat session and clears the stored RongCloud token, while "42" again
        // changes nothing.
        if (!StringUtils.isEmpty(lastUid) && !lastUid.equals(uid)) {
            EMChatManager.getInstance().logout();
            AppUtils.SetRongCloudToken(this, "");
        }
        // Compared with the site still saved, which is why saveUser calls this before storing the
        // new one.
        if (siteid != AppUtils.getSiteId(this)) {
            AppUtils.setSiteName(this, "");
            AppUtils.setSitePY(this, "");
            spUtil.setStrPreference("appStartImg", "");
        }
        // Written last, so the next login compares against this uid.
        spUtil.setStrPreference("lastLoginUid", uid);
    }

    /**
     * QQ授权回调：保存token和openid后请求QQ用户信息
     */
    private class QqLoginListener implements IUiListener {

        /**
         * The argument is unused; as an inner class the listener reaches the activity directly.
         */
        QqLoginListener(LoginActivity activity) {
        }

        @Override
        public void onComplete(Object response) {
            Logger.e(TAG, "QQ login onComplete " + response);
            // A response of any other type is treated as a failure.
            if (response instanceof JSONObject) {
                saveQqToken((JSONObject) response);
                // The tokens are set first because fetchQqUserInfo only sends a request when the
                // session is valid.
                fetchQqUserInfo();
            } else {
                showToast("QQ登录失败");
            }
        }

        @Override
        public void onError(UiError e) {
            Logger.e(TAG, "QQ login onError " + e.errorMessage);
            showToast("QQ登录失败");
        }

        @Override
        public void onCancel() {
            showToast("已取消QQ登录");
        }
    }

}
