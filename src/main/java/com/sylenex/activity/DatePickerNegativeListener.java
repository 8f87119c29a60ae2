/*
 * Cancel only closes the date dialog; the draft in reserveC/D/E stays, and ageYear, ageMonth and
 * ageDay are left untouched.
 */
package com.sylenex.activity;

import android.view.View;

/**
 * 日期对话框的取消：关闭对话框，出生日期不变
 */
public class DatePickerNegativeListener implements View.OnClickListener {

	private final ModificationNickActivity activity;

	public DatePickerNegativeListener(ModificationNickActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.datePickerDialog.dismiss();
	}
}
