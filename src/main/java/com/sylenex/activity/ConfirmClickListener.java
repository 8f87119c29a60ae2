/*
 * Closes the confirm dialog first. When isBound is true it unbinds through submitBinding(true,
 * null); otherwise it starts the third-party binding flow.
 */
package com.sylenex.activity;

import android.view.View;

/**
 * 账号绑定确认框的“确定”：已绑定的解除绑定，未绑定的先去第三方授权，授权成功后再提交绑定
 */
public class ConfirmClickListener implements View.OnClickListener {
	private final AccountBoundActivity activity;

	public ConfirmClickListener(AccountBoundActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.confirmDialog.dismiss();
		if (activity.isBound()) {
			activity.submitBinding(true, null);
		} else {
			activity.startBinding();
		}
	}
}
