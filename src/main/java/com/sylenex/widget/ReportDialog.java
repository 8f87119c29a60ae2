/*
 * Builds a dialog from dialog_jubao whose RadioGroup holds the reasons. Cancel only dismisses;
 * send checks that a reason is picked, turns the picked button's position into a number and, after
 * dismissing, hands suid, pid and that number to the listener.
 */
package com.sylenex.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.sylenex.R;

/**
 * Report dialog of the newer screens: the user picks one of six reasons and sends; the screen,
 * as JuboListener, sends the report itself (request 2003). suid is the reported user and pid the
 * reported reply; either may be null.
 */
public class ReportDialog extends Dialog implements View.OnClickListener {

	private final String suid;
	private final String pid;
	private final JuboListener listener;
	private RadioGroup reasons;

	public ReportDialog(Context context, int theme, String suid, String pid, JuboListener listener) {
		super(context, theme);
		this.suid = suid;
		this.pid = pid;
		this.listener = listener;
		setContentView(R.layout.dialog_jubao);
		reasons = (RadioGroup) findViewById(R.id.jubo_reasons);
		findViewById(R.id.jubo_cancel).setOnClickListener(this);
		findViewById(R.id.jubo_send).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jubo_cancel:
			dismiss();
			break;
		case R.id.jubo_send:
			// The checked id is turned back into a view so that its child index, not its id, gives
			// the reason number: the third button has index 2 and gives classId 3.
			int checked = reasons.getCheckedRadioButtonId();
			// RadioGroup returns -1 when no button is checked; the dialog then stays open with a
			// toast.
			if (checked == -1) {
				Toast.makeText(getContext(), "请选择举报理由", Toast.LENGTH_SHORT).show();
				return;
			}
			// The reasons are numbered 1 to 6 in the order they are shown.
			int classId = reasons.indexOfChild(findViewById(checked)) + 1;
			// Dismissed before the callback, so the dialog closes whether or not a listener was
			// given.
			dismiss();
			if (listener != null) {
				listener.onClickJuboBtn(suid, pid, classId);
			}
			break;
		default:
			break;
		}
	}
}
