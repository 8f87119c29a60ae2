package com.sylenex.widget;

import java.util.Date;

/**
 * DatePicker的日期变化监听
 */
public interface OnDateChangeListener {

	/** 选中的日期变了（也包括用setYear/setMonth/setDay设置时） */
	void onChange(Date date);
}
