/*
 * A subclass that only passes theme, suid, pid and listener to ReportDialog's constructor; it adds
 * no fields or methods.
 */
package com.sylenex.widget;

import android.content.Context;

/**
 * The report dialog a theme's "more" menu opens at the place where the theme's author gets
 * "删除": same reasons and behaviour as ReportDialog.
 */
public class DeleteReportDialog extends ReportDialog {

	public DeleteReportDialog(Context context, int theme, String suid, String pid, JuboListener listener) {
		super(context, theme, suid, pid, listener);
	}
}
