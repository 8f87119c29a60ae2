/*
 * Enables or disables the code button of the nickname-change screen on every edit of its phone
 * field.
 */
package com.sylenex.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 手机号输入监听：手机号不满11位时不能获取验证码
 */
public class PhoneInputWatcher2 implements TextWatcher {

	private final ModificationNickActivity activity;

	public PhoneInputWatcher2(ModificationNickActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Reads the field itself rather than s; a length above 10 means 11 or more characters, so
		// 10 digits keep the button disabled.
		activity.getCodeButton.setEnabled(activity.phoneEdit.getText().toString().length() > 10);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
