/*
 * Copies each date the picker reports into reserveC (year), reserveD (month) and reserveE (day) as
 * a draft. DatePickerPositiveListener later copies this draft into the birthday fields.
 */
package com.sylenex.activity;

import com.sylenex.widget.OnDateChangeListener;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期选择器变化：暂存选中的年月日（月份从1开始），点确定后才成为出生日期
 */
public class DateChangeListener implements OnDateChangeListener {

	private final ModificationNickActivity activity;

	public DateChangeListener(ModificationNickActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onChange(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		activity.reserveC = calendar.get(Calendar.YEAR);
		// Calendar months start at 0, so March comes back as 2 and is stored as 3.
		activity.reserveD = calendar.get(Calendar.MONTH) + 1;
		activity.reserveE = calendar.get(Calendar.DAY_OF_MONTH);
	}
}
