/*
 * Recomputes both buttons of the phone login screen from the current phone and code fields on each
 * edit; because it reads both fields, it gives the same result whichever of them changed.
 */
package com.sylenex.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 手机号输入监听：输满11位才能获取验证码，输满11位且验证码至少4位才能登录
 */
public class PhoneTextWatcher implements TextWatcher {

	private final PhoneLoginActivity activity;

	public PhoneTextWatcher(PhoneLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		boolean phoneReady = activity.phoneEditText.getText().toString().length() > 10;
		activity.sendCodeButton.setEnabled(phoneReady);
		// Login also needs the phone to be ready, so a 4-digit code with a 10-digit phone still
		// leaves login off.
		activity.loginButton.setEnabled(phoneReady
				&& activity.authCodeEditText.getText().toString().length() > 3);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
