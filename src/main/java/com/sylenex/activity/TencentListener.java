/*
 * Reports the result of a QQ share started from the web theme screen as a toast, one message for
 * each outcome; the response object and the error details are not read.
 */
package com.sylenex.activity;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Outcome of a QQ share that came back to the web theme screen.
 */
public class TencentListener implements IUiListener {

	private final ThemeDetailWebActivity activity;

	public TencentListener(ThemeDetailWebActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(Object response) {
		activity.showToast("分享成功");
	}

	@Override
	public void onError(UiError e) {
		activity.showToast("分享失败");
	}

	@Override
	public void onCancel() {
		activity.showToast("取消分享");
	}
}
