// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelpay.PayResp: WeChat's answer to a PayReq (type 5; errCode
// 0 = paid, -2 = cancelled). The stand-in never sends one: with WeChat absent no order gets paid.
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
