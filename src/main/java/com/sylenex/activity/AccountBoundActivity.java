/*
 * Shows which QQ, Weibo and WeChat accounts and which phone number are linked to the current user,
 * and lets the user link or unlink each one. onCreate takes the starting bound flags from the
 * launching intent and, if any is set, asks the server (request 2009) for the stored open IDs,
 * which applyBindInfo turns into flags and row labels. Tapping a row records bindType and opens a
 * confirmation dialog, and the platform SDK results come back through listeners, onActivityResult
 * or onResume. A QQ openid ends in submitBinding (request 2024), and a successful reply flips the
 * matching flag and makes the back paths return result code 2.
 */
package com.sylenex.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.common.lib.util.Logger;
import com.common.lib.util.StringUtils;
import com.sylenex.R;
import com.sylenex.config.AppConfig;
import com.sylenex.model.user.BindInfo;
import com.sylenex.util.AppUtils;
import com.sylenex.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.HashMap;
import java.util.Map;

public class AccountBoundActivity extends BaseActivity2 implements OnClickListener{

    /**
     * Set only in onClick before the dialog opens, and read by every switch in this class, so it
     * must keep its value while that platform's authorization or request is in flight; 0 matches
     * no case and gives null, false or no action.
     */
    private int bindType = 0;  //1表示qq，2表示微博，3表示微信
    private boolean qqBound = false;  //qq是否绑定的标志位
    private boolean weixinBound = false;   // 微信是否绑定的标志位
    private boolean weiboBound = false;   // 微博是否绑定的标志位
    
    /**
     * Filled from the server's bind info or by submitBinding when a bind is sent; an unbind sends
     * the stored value back, so it must be known first.
     */
    private String qqOpenId = null;
    private String weixinOpenId = null;
    private String weiboOpenId = null;
    
    private RelativeLayout rlQq;
    private TextView tvQq;
    private RelativeLayout rlWeixin;
    private TextView tvWeixin;
    private RelativeLayout rlWeibo;
    private TextView tvWeibo;
    private RelativeLayout rlPhone;
    private TextView tvPhone;
    
    AlertDialog confirmDialog;
    String logTag = "AccountBoundActivity";  //LOG TAG
    
    /**
     * Becomes true after any successful change request (2024) and never goes back, so leaving by
     * the back key or the title back image then reports result code 2.
     */
    private boolean isClickChange = false;
    /**
     * Kept in a field because onActivityResult must hand the QQ result to this same listener;
     * while it is null that method returns before any QQ handling.
     */
    private IUiListener qqListener = null;
    /**
     * Created on each Weibo bind; onActivityResult forwards results to it only once it exists.
     */
    private SsoHandler mSsoHandler;
	private Tencent mTencent;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_account_info);
        initTitleView(this, R.mipmap.title_back, "账号绑定");
        // The title back image shares this click handler, which finishes the activity in onClick.
        getLeftImg(this).setOnClickListener(this);
        
        initViews();
        refreshPhoneView();
        
        // 登陆QQ
     	mTencent = Tencent.createInstance(AppConfig.QQ_APP_ID, this);

        //传入的绑定状态接口
        qqBound = getIntent().getBooleanExtra("isQQBound", false);        //qq
        weixinBound = getIntent().getBooleanExtra("isWXBound", false);    //微信
        weiboBound = getIntent().getBooleanExtra("isWBBound", false);    //微博
        
        // The server is asked only when the intent says at least one platform is bound; with all
        // three false the rows are drawn as unbound at once and no open ID is loaded.
        if(qqBound || weixinBound || weiboBound){
            requestBindInfo();
        }else{
            refreshBindViews();
        }
    }
    
    /**
     * 应用授权相关信息
     * @param bindInfo
     */
    private void applyBindInfo(BindInfo bindInfo){
        // A platform counts as bound exactly when the server returned a non-empty value,
        // overriding the intent flag; an empty value clears the flag but keeps any open ID already
        // stored.
        if(!StringUtils.isEmpty(bindInfo.getQq())){
            qqBound = true;
            qqOpenId = bindInfo.getQq();
        }else{
            qqBound = false;
        }
        
        if(!StringUtils.isEmpty(bindInfo.getSina())){
            weiboBound = true;
            weiboOpenId = bindInfo.getSina();
        }else{
            weiboBound = false;
        }
        
        if(!StringUtils.isEmpty(bindInfo.getWeixin())){
            weixinBound = true;
            weixinOpenId = bindInfo.getWeixin();
        }else{
            weixinBound = false;
        }
        
        refreshBindViews();
    }
    
    /**
     * 提交绑定或取消绑定
     * @param isBinding  当前是否已绑定，已绑定则解除绑定
     * @param openID   授权获取的openID
     */
    void submitBinding(boolean isBinding, String openID){
        // Example: binding QQ (bindType 1) with openid X sends uid, ctype "1", openid X and tab
        // "YesBinding"; unbinding QQ sends the stored qqOpenId with tab "NoBinding".
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", AppUtils.getUid(this));
        params.put("ctype", bindType + "");         //授权类型
        if(isBinding){ //如果是要解除绑定，openid传已绑定的openID，tab传 NoBinding
            params.put("openid", getOpenId(bindType));
            params.put("tab", "NoBinding");
        }else{ //要进行绑定，传递openID，tab传YesBinding
            params.put("openid", openID);
            params.put("tab", "YesBinding");
            // The new open ID is stored before the server answers, so it stays even if request
            // 2024 fails; the bound flag itself changes only on success, in toggleBound.
            setOpenId(bindType, openID);
        }
        getDataFromServer(2024, params, true); //提交绑定请求
    }
    
    /**
     * 获取指定type值对应的openID
     * @param type
     * @return
     */
    private String getOpenId(int type){
        String openID = null;
        switch(type){
            case 1:  //qq
                openID = qqOpenId;
                break;
            case 2:  //weibo
                openID = weiboOpenId;
                break;
            case 3:  //weixin
                openID = weixinOpenId;
                break;
        }
        return openID;
    }
    
    /**
     * 保存指定type值对应的openID
     */
    private void setOpenId(int type, String openID){
        switch(type){
            case 1:  //qq
                qqOpenId = openID;
                break;
            case 2:  //weibo
                weiboOpenId = openID;
                break;
            case 3:  //weixin
                weixinOpenId = openID;
                break;
        }
    }
    
    /**
     * A bound platform gets the unbind question, an unbound one the bind question; a bindType
     * outside 1 to 3 yields a null title.
     */
    private String getDialogMessage(int bindType){
        String msg = null;
        switch(bindType){
            case 1:  //qq
                msg = (qqBound ? "是否解除绑定?" : "是否进行绑定?");
                break;
            case 2:
                msg = (weiboBound ? "是否解除绑定?" : "是否进行绑定?");
                break;
            case 3:  //weixin
                msg = (weixinBound ? "是否解除绑定?" : "是否进行绑定?");
                break;
        }
        return msg;
    }
    
    /**
     * Red text marks a bound account and dark grey (0x333333) an unbound one; called after every
     * change to the three flags.
     */
    private void refreshBindViews(){
        if(qqBound){
            tvQq.setText("已绑定");
            tvQq.setTextColor(Color.RED);
        }else{
            tvQq.setText("未绑定");
            tvQq.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        }
        
        if(weiboBound){
            tvWeibo.setText("已绑定");
            tvWeibo.setTextColor(Color.RED);
        }else{
            tvWeibo.setText("未绑定");
            tvWeibo.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        }
        
        if(weixinBound){
            tvWeixin.setText("已绑定");
            tvWeixin.setTextColor(Color.RED);
        }else{
            tvWeixin.setText("未绑定");
            tvWeixin.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        }
    }
    
    /**
     * 进行数据请求
     */
    private void requestBindInfo(){
        // The reply is handled under request type 2009 in onDataAcquiredSuccess.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", AppUtils.getUid(this));
        getDataFromServer(2009, params, true);
    }
    
    private void refreshPhoneView(){
        if(!StringUtils.isEmpty(AppUtils.GetUserPhone(this))){
            tvPhone.setText(getMaskedPhone());
        }else{
            tvPhone.setText("未绑定");
        }
    }
    
    /**
     * 返回掩码之后的手机字符串
     * @return
     */
    private String getMaskedPhone(){
        String maskedStr = "";
        try{
            String phoneNumber = AppUtils.GetUserPhone(this);
            // Keeps the first three characters and those at positions 7 to 10, e.g. 12345678901
            // becomes 123****8901; a number shorter than 11 characters throws, is caught, and
            // leaves the row text empty.
            maskedStr = phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7, 11);
        }catch(Exception e){
        }
        return maskedStr;
    }
    
    private void initViews(){
        rlQq = (RelativeLayout) findViewById(R.id.rl_qq);
        tvQq = (TextView) findViewById(R.id.tv_qq_state);
        
        rlWeixin = (RelativeLayout) findViewById(R.id.rl_weixin);
        tvWeixin = (TextView) findViewById(R.id.tv_weixin_state);
        
        rlWeibo = (RelativeLayout) findViewById(R.id.rl_weibo);
        tvWeibo = (TextView) findViewById(R.id.tv_weibo_state);
        
        rlPhone = (RelativeLayout) findViewById(R.id.rl_phone);
        tvPhone = (TextView) findViewById(R.id.tv_phone_state);
        
        rlQq.setOnClickListener(this);
        rlWeixin.setOnClickListener(this);
        rlWeibo.setOnClickListener(this);
        rlPhone.setOnClickListener(this);
    }
    
    private void showConfirmDialog(){
        // The custom layout is set on the dialog's window after show(), and the title and both
        // buttons are then looked up in that window.
        confirmDialog = new AlertDialog.Builder(this).create();
        confirmDialog.show();
        confirmDialog.getWindow().setContentView(R.layout.alert_dialog);
        TextView titleView = (TextView) confirmDialog.getWindow().findViewById(R.id.tv_title);
        // Reads the current bindType, so onClick must set it before calling this method.
        titleView.setText(getDialogMessage(bindType));
        confirmDialog.getWindow().findViewById(R.id.btn_cancel).setOnClickListener(new CancelClickListener(this));
        confirmDialog.getWindow().findViewById(R.id.btn_ok).setOnClickListener(new ConfirmClickListener(this));
    }
    
    /**
     * 调用开启交互界面
     */
    final void startBinding(){
        // Starts the SDK authorization for the selected platform; a bindType outside 1 to 3 starts
        // nothing.
        switch(bindType){
            case 1:      //1表示qq，
                bindQq();
                break;
            case 2:      //2表示微博，
                bindWeibo();
                break;
            case 3:      //3表示微信
                bindWeixin();
                break;
        }
    }
    
    /**
     * 绑定微博
     */
    private void bindWeibo(){
    	AuthInfo mAuthInfo = new AuthInfo(this, AppConfig.WEIBO_APP_KEY,
				"http://m.app.example", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
    	mSsoHandler = new SsoHandler(this, mAuthInfo);
		// The Weibo result reaches WeiboAuthListener2 only if onActivityResult forwards the
		// activity result to this handler.
		mSsoHandler.authorize(new WeiboAuthListener2(this));
    }
    
    /**
     * 绑定微信
     */
    private void bindWeixin(){
        // With no wxApi nothing happens and no message appears; after sendReq the returned code is
        // picked up in onResume through WXEntryActivity's static fields.
        if (app.wxApi != null) {
        	if(!app.wxApi.isWXAppInstalled()){
        		showToast("对不起，您未安装微信！");
            }else{
            	app.wxApi.registerApp(AppConfig.WX_APP_ID);
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk";
                app.wxApi.sendReq(req);
            }
        }
    }
    
	/**
     * 调用腾讯授权登陆
     */
    private void bindQq() {
    	// Without a Tencent instance the tap only logs and no dialog or toast follows.
    	if (app.tencent == null) {
    		Logger.e(logTag, "loginFromQQ app.mTencent == null");
    		return;
    	}else{
    		if (app.tencent.isSessionValid()) {    //先退出再登录
    			app.tencent.logout(this);
            }
    		//登录状态下调用logout,才会销毁之前登录产生的这个实例
    		qqListener = new QqLoginListener(this);
    		// The listener is stored before login starts so that onActivityResult can route the QQ
    		// result to it.
    		app.tencent.login(this, "all", qqListener);
    	}
    }
    
    /**
     * 判断目前公布授权类型对应的绑定状态
     * @return
     */
    final boolean isBound(){
        // Returns false for any bindType outside 1 to 3.
        boolean bound = false; 
        switch(bindType){
            case 1:  //qq
                bound = qqBound;
                break;
            case 2:  //weibo
                bound = weiboBound;
                break;
            case 3:  //weixin
                bound = weixinBound;
                break;
        }
        return bound;
    }
    
    /**
     * 修改绑定状态
     */
    private void toggleBound(){
        // Flips the flag instead of reloading from the server, so the screen assumes the server
        // applied exactly the requested change.
        Logger.e(logTag, "modifyBoundState currentOperType = " + bindType);
        
        switch(bindType){ //根据绑定属性，修改绑定状态
            case 1:  //qq
                qqBound = !qqBound;
                break;
            case 2:  //weibo
                weiboBound = !weiboBound;
                break;
            case 3:  //weixin
                weixinBound = !weixinBound;
                break;
        }
        refreshBindViews();
    }

    @Override
    public void onDataAcquiredSuccess(int requestType, int statusCode,
            String msg, String data) {
        switch(requestType){
            case 2009:  //获取绑定信息
                // Status 100 counts as success; empty or "[]" data leaves the intent flags as they
                // are and nothing is redrawn.
                if(statusCode == 100 && !StringUtils.isEmpty(data) && !"[]".equals(data)){
                    Logger.e(logTag, "data = " + data);
                    // fastjson maps the reply's fields onto BindInfo before applyBindInfo reads
                    // them.
                    BindInfo bindInfo = JSON.parseObject(data, BindInfo.class);
                    applyBindInfo(bindInfo);
                }
                break;
            case 2024:  //修改绑定状态
                Logger.e(logTag, "statusCode = " + statusCode + " ,msg = " + msg + " ,data = " + data);
                if(statusCode == 100 ){
                	isClickChange = true;
                    toggleBound();
                }else{  //提交失败
                    // On failure the server's message is shown, while any open ID stored by
                    // submitBinding remains.
                    showToast(msg);
                }
                break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 回调qq登陆
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	//weibo
    	// SSO 授权回调
		// 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
		if (mSsoHandler != null) {
			// Lets the Weibo SSO flow finish; it runs before the QQ checks so an early return
			// there cannot skip it.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		} 
		
		//qq
		if (app.tencent == null || qqListener == null){
			return;
		}
		// Hands the result to the QQ SDK with the stored listener, which leads to the
		// QqLoginListener callbacks.
		Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
		
		// For request code 10100 with result code 10101 the same listener is also passed to
		// handleResultData.
		if (requestCode == 10100) {
			if (resultCode == 10101) {
				Tencent.handleResultData(data, qqListener);
			}
		}
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.rl_qq:  
                bindType = 1;
                showConfirmDialog();
                break;
            case R.id.rl_weibo:
                bindType = 2;
                showConfirmDialog();
                break;
            case R.id.rl_weixin:
                bindType = 3;
                showConfirmDialog();
                break;
            case R.id.rl_phone:
                // The phone row opens a different screen depending on whether a phone number is
                // stored.
                if(!StringUtils.isEmpty(AppUtils.GetUserPhone(this)) ){
                    Intent changePhoneIntent = new Intent(this, BoundedPhoneActivity.class);
                    startActivity(changePhoneIntent);
                }else{
                    Intent changePhoneIntent = new Intent(this, ChangePhoneActivity.class);
                    startActivity(changePhoneIntent);
                }
                break;
            case R.id.title_left_img:
            	// Shares the result rule with the back key: result code 2 only after a successful
            	// change, otherwise the caller gets no result set here.
            	if(isClickChange){
            		setResult(2);
            	}
            	finish();
            	break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here so the result code is set before finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if(isClickChange){
        		setResult(2);
        	}
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
   
    @Override
    protected void onResume() {
        super.onResume();
        
        // 微信授权登录返回后，用获取到的code请求token
        if (WXEntryActivity.resp != null && WXEntryActivity.resp.getType() == 1) {
            // Runs on each resume but acts only when WXEntryActivity holds a response of type 1
            // and a non-empty code; getCodeRequest builds the URL from that code and
            // WeixinCodeTask fetches it.
            final String code = WXEntryActivity.weixinCode;
            if (!StringUtils.isEmpty(code)) {
                String url = getCodeRequest(code);
                new WeixinCodeTask(this).execute(url);
            } else {
                Logger.e(logTag, "微信 weixinCode ＝＝ null");
            }
        }
    }

    /**
     * QQ授权结果：授权成功后用返回的openid提交绑定（LoginActivity的同名监听器是登录用的）
     */
    private class QqLoginListener implements IUiListener {
        QqLoginListener(AccountBoundActivity activity) {
        }

        @Override
        public void onComplete(Object response) {
            // Only a JSONObject response is read; optString gives an empty string for a missing
            // openid, and any other type gives null, both ending in the failure toast.
            String openId = response instanceof org.json.JSONObject
                    ? ((org.json.JSONObject) response).optString("openid") : null;
            if (StringUtils.isEmpty(openId)) {
                showToast("QQ授权失败，请重试");
            } else {
                // false marks a new bind, sent for the bindType that the QQ row tap set.
                submitBinding(false, openId);
            }
        }

        @Override
        public void onError(com.tencent.tauth.UiError e) {
            showToast("QQ授权失败，请重试");
        }

        @Override
        public void onCancel() {
            showToast("已取消授权");
        }
    }
}
