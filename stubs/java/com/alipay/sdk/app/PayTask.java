// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask. There is no Alipay client or server here: pay answers
// at once that the order was not paid (resultStatus 6001, the user left the payment). Only a test may change
// the answer, with setResultStatusForTest.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static volatile String resultStatus = "6001";

	/**
	 * The activity is not kept here, while the SDK's PayTask uses it to open its payment screen.
	 */
	public PayTask(Activity activity) {
	}

	/**
	 * Pays an order (called off the main thread). Answers Alipay's result text:
	 * resultStatus={..};memo={..};result={..}, with the order and success="true" as the result only for
	 * 9000 (paid).
	 */
	public String pay(String payInfo) {
		String status = resultStatus;
		String memo = "6001".equals(status) ? "用户中途取消" : "";
		String result = "9000".equals(status) ? payInfo + "&success=\"true\"" : "";
		return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
	}

	/** For tests only: the resultStatus later pay calls answer ("9000" paid, "8000" pending, "6001" unpaid). */
	public static void setResultStatusForTest(String status) {
		resultStatus = status;
	}
}
