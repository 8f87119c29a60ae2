// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelpay.PayResp: WeChat's answer to a PayReq (type 5; errCode
// 0 = paid, -2 = cancelled), handed to the app's WXPayEntryActivity. The stand-in answers -2: no order gets paid
// unless a test says otherwise (WXAPIFactory.setPayErrCodeForTest).
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

	public String prepayId;
	public String extData;

	@Override
	public int getType() {
		return 5;
	}
}
