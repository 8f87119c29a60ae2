/*
 * Receives the results of authorisation requests sent through the app's wxApi. The incoming intent
 * is handed to the SDK, which calls back onReq or onResp on this activity. onResp stores the
 * result in two static fields for the screen that started the request to read. Every path ends
 * with finish(), so the activity never stays on screen.
 */
package com.sylenex.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sylenex.MyApplication;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调界面：微信把授权结果发到这里。结果放在静态字段里，由发起授权的界面在onResume时读取
 * （登录界面和账号绑定界面读resp/weixinCode），读过后由它置空。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/** 最近一次微信返回的结果 */
	public static BaseResp resp;
	/** 授权成功时的code，用来换取access_token */
	public static String weixinCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored so that getIntent() returns the latest intent, not the one the activity was
		// created with.
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		MyApplication app = (MyApplication) getApplication();
		// With no API object, or an intent the SDK does not handle, the activity closes at once
		// and neither static field changes.
		if (app.wxApi == null || !app.wxApi.handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp baseResp) {
		String code = null;
		// 只有授权成功才有code，取消或拒绝时code为空
		if (baseResp instanceof SendAuth.Resp && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
			code = ((SendAuth.Resp) baseResp).code;
		}
		resp = baseResp;
		weixinCode = code;
		finish();
	}
}
