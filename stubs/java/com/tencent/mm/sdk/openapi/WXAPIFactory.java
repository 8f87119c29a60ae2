// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory: makes the IWXAPI. WeChat is not installed
// here, so the API reports that and sends nothing, except that a pay order (PayReq) is answered unpaid, as when the
// user leaves the payment: a PayResp (type 5, errCode -2) goes to the app's <package>.wxapi.WXPayEntryActivity,
// whose handleIntent hands it over. Only a test may change the answer, with setPayErrCodeForTest.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	private static final String COMMAND_TYPE = "_wxapi_command_type";
	private static final String ERR_CODE = "_wxapi_baseresp_errcode";
	private static final String PREPAY_ID = "_wxapi_payresp_prepayid";

	private static volatile int payErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return false;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof PayReq)) {
					return false;
				}
				// The pay order goes straight to the app's own WXPayEntryActivity; the WeChat SDK
				// hands the PayReq to the WeChat app, which sends the PayResp back to that
				// activity only after the user acts.
				Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.putExtra(COMMAND_TYPE, req.getType())
						.putExtra(ERR_CODE, payErrCode)
						.putExtra(PREPAY_ID, ((PayReq) req).prepayId);
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || intent.getIntExtra(COMMAND_TYPE, 0) != 5) {
					return false;
				}
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
				resp.prepayId = intent.getStringExtra(PREPAY_ID);
				handler.onResp(resp);
				return true;
			}
		};
	}

	/** For tests only: the errCode later pay orders are answered with (0 paid, -2 cancelled by the user). */
	public static void setPayErrCodeForTest(int errCode) {
		payErrCode = errCode;
	}
}
