/*
 * Three NumberPicker columns, each with weight 1, feed one dateChanged routine whether the user
 * scrolls a column or a setter changes it. dateChanged rebuilds a Calendar from the current year,
 * month and day, trims the day column to the month's length, and passes the resulting Date to the
 * listener.
 */
package com.sylenex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * 年、月、日三列滚轮的日期选择器，默认选中今天，年份从1900年到今年。月份从1开始。
 * 每次选中的日期变化（滚动或setYear/setMonth/setDay）都通知OnDateChangeListener。
 */
public class DatePicker extends LinearLayout implements NumberPicker.OnValueChangeListener {

	private NumberPicker yearPicker;
	private NumberPicker monthPicker;
	private NumberPicker dayPicker;
	private OnDateChangeListener onChangeListener;

	public DatePicker(Context context) {
		super(context);
		init(context);
	}

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		Calendar today = Calendar.getInstance();
		yearPicker = addPicker(context, 1900, today.get(Calendar.YEAR), today.get(Calendar.YEAR));
		monthPicker = addPicker(context, 1, 12, today.get(Calendar.MONTH) + 1);
		// The day column starts with this month's length as its maximum, and dateChanged corrects
		// it on the first change.
		dayPicker = addPicker(context, 1, today.getActualMaximum(Calendar.DAY_OF_MONTH),
				today.get(Calendar.DAY_OF_MONTH));
	}

	private NumberPicker addPicker(Context context, int min, int max, int value) {
		NumberPicker picker = new NumberPicker(context);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(value);
		picker.setOnValueChangedListener(this);
		// Blocking descendant focus keeps the pickers' text fields from taking focus and bringing
		// up the keyboard.
		picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		// Width 0 with weight 1 splits the row evenly among the three columns.
		addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}

	public void setOnChangeListener(OnDateChangeListener listener) {
		onChangeListener = listener;
	}

	public int getYear() {
		return yearPicker.getValue();
	}

	public int getMonth() {
		return monthPicker.getValue();
	}

	public int getDay() {
		return dayPicker.getValue();
	}

	public void setYear(int year) {
		// NumberPicker.setValue does not fire onValueChange, so the listener is told here instead.
		yearPicker.setValue(year);
		dateChanged();
	}

	/** month从1开始 */
	public void setMonth(int month) {
		monthPicker.setValue(month);
		dateChanged();
	}

	public void setDay(int day) {
		dayPicker.setValue(day);
		dateChanged();
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		dateChanged();
	}

	/** 按年月调整日的上限，再通知监听 */
	private void dateChanged() {
		Calendar calendar = Calendar.getInstance();
		// clear() drops the current time of day, so the Date passed on is midnight of the chosen
		// day.
		calendar.clear();
		calendar.set(getYear(), getMonth() - 1, 1);
		int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Example: with 31 March selected and the month then set to 2 in a non-leap year, maxDay
		// is 28, so the day drops to 28 before the limit shrinks.
		if (dayPicker.getValue() > maxDay) {
			dayPicker.setValue(maxDay);
		}
		dayPicker.setMaxValue(maxDay);
		// getDay() now reads the trimmed value, so the Date never rolls into the next month.
		calendar.set(Calendar.DAY_OF_MONTH, getDay());
		if (onChangeListener != null) {
			onChangeListener.onChange(calendar.getTime());
		}
	}
}
