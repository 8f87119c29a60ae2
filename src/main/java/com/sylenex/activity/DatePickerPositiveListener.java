/*
 * Confirms the drafted date. It becomes ageYear, ageMonth and ageDay and is shown in birthdayText,
 * and then the dialog closes.
 */
package com.sylenex.activity;

import android.view.View;

/**
 * 日期对话框的确定：暂存的年月日成为出生日期并显示出来
 */
public class DatePickerPositiveListener implements View.OnClickListener {

	private final ModificationNickActivity activity;

	public DatePickerPositiveListener(ModificationNickActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.ageYear = activity.reserveC;
		activity.ageMonth = activity.reserveD;
		activity.ageDay = activity.reserveE;
		// Month and day are not zero-padded: 1995, 3, 7 shows "1995年3月7日".
		activity.birthdayText.setText(activity.ageYear + "年" + activity.ageMonth + "月" + activity.ageDay + "日");
		activity.datePickerDialog.dismiss();
	}
}
