/*
 * Receives payment results. The intent handling is inherited, but onResp posts the response to the
 * default EventBus instead of setting the static fields.
 */
package com.sylenex.wxapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

import de.greenrobot.event.EventBus;

/**
 * 微信支付回调界面：微信把支付结果发到这里（接收方式同WXEntryActivity），结果通过EventBus发出，
 * 由发起支付的网页界面（WebViewActivity.onEvent）接收。
 */
public class WXPayEntryActivity extends WXEntryActivity {

	@Override
	public void onResp(BaseResp baseResp) {
		EventBus.getDefault().post(baseResp);
		finish();
	}
}
