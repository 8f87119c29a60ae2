/*
 * Keeps the submit button of ModificationNickActivity enabled only while the code field holds at
 * least four characters, checked again on every text change.
 */
package com.sylenex.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 验证码输入监听：验证码至少4位时提交按钮可用
 */
public class CodeInputWatcher implements TextWatcher {

	private final ModificationNickActivity activity;

	public CodeInputWatcher(ModificationNickActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Reads the field itself rather than s; "123" has length 3 and disables the button, "1234"
		// enables it.
		activity.submitButton.setEnabled(activity.codeEdit.getText().toString().length() > 3);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
