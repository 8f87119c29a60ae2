package com.sylenex.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sylenex.MyApplication;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import de.greenrobot.event.EventBus;

/**
 * 微信支付回调界面：微信把支付结果发到这里，结果通过EventBus发出，由发起支付的网页界面（WebViewActivity.onEvent）接收。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		MyApplication app = (MyApplication) getApplication();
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
		EventBus.getDefault().post(baseResp);
		finish();
	}
}
