// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelpay.PayReq: a WeChat Pay order to pay. IWXAPI.sendReq
// answers it unpaid (a PayResp with errCode -2) unless a test says otherwise.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;

	@Override
	public int getType() {
		return 5;
	}
}
