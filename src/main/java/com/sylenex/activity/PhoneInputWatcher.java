/*
 * Enables or disables the code button of the phone-change screen on every edit of the new-number
 * field.
 */
package com.sylenex.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 新手机号输入监听：输满11位才能获取验证码
 */
public class PhoneInputWatcher implements TextWatcher {

	private final ChangePhoneActivity activity;

	public PhoneInputWatcher(ChangePhoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Reads the field itself rather than s; a length above 10 means 11 or more characters, so
		// a 10-digit entry keeps the button off.
		activity.getCodeButton.setEnabled(activity.phoneEdit.getText().toString().length() > 10);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
