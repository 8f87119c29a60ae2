/*
 * A single-method callback; implementers receive the report's target ids and the reason number.
 */
package com.sylenex.widget;

/**
 * Told when the user sends a report from ReportDialog / DeleteReportDialog: suid is the reported
 * user, pid the reported reply (either may be null), classId the chosen reason (1 to 6).
 */
public interface JuboListener {
	void onClickJuboBtn(String suid, String pid, int classId);
}
