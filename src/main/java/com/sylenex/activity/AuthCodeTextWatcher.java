/*
 * Re-evaluates whether the login button is enabled from both input fields on every text change.
 */
package com.sylenex.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 验证码输入监听：验证码至少4位且手机号满11位时登录按钮可用
 */
public class AuthCodeTextWatcher implements TextWatcher {

	private final PhoneLoginActivity activity;

	public AuthCodeTextWatcher(PhoneLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Both fields are read instead of s, so the watcher gives the same answer on either field;
		// because the tests are > 3 and > 10, a 4-character code with a 10-digit phone still
		// leaves the button disabled.
		activity.loginButton.setEnabled(activity.authCodeEditText.getText().toString().length() > 3
				&& activity.phoneEditText.getText().toString().length() > 10);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
