/*
 * Collects a feedback title and body and sends them as request 2004 when the title bar's
 * right-hand button is tapped. On success it shows a toast and closes; on failure it shows a toast
 * and stays open for another try.
 */
package com.sylenex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.common.lib.util.StringUtils;
import com.sylenex.R;
import com.sylenex.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity2 {
	/** feedback title edit */
	private EditText titleEdit;
	/** feedback content edit */
	private EditText contentEdit;

	/**
	 * The title is checked before the content, so only one missing-field toast appears; both have
	 * to be non-empty for the request, which also carries uid and siteid, to go out.
	 */
	final void submitFeedback() {
		String title = titleEdit.getText().toString();
		String content = contentEdit.getText().toString();

		if (StringUtils.isEmpty(title)) {
			showToast("请填写主题内容");
		} else if (StringUtils.isEmpty(content)) {
			showToast("请填写建议内容");
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("title", title);
			params.put("content", content);
			params.put("uid", AppUtils.getUid(this));
			params.put("siteid", "" + AppUtils.getSiteId(this));
			getDataFromServer(2004, params, true);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_layout);
		initTitleViewWithRight(this, R.drawable.navbar_back, "意见反馈", "发送",
				R.color.text_color_dark);
		initRefrshIconAnim(this);
		initViews();
		// Sending is wired to the title bar's right-hand text view; initViews has already filled
		// the edit fields that submitFeedback reads.
		getRightTv(this).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitFeedback();
			}
		});
	}

	private void initViews() {
		titleEdit = (EditText) findViewById(R.id.feedback_title);
		contentEdit = (EditText) findViewById(R.id.feedback_content);
	}

	@Override
	public void onDataAcquiredSuccess(int reqNo, int resultNo, String errMsg,
			String resultData) {
		switch (reqNo) {
		case 2004:
			// Any resultNo other than 100 counts as failure, and the server's errMsg is not shown.
			if (resultNo == 100) {
				showToast("发送反馈信息成功!");
				finish();
			} else {
				showToast("发送反馈信息失败!");
			}
			break;
		default:
			break;
		}
	}
}
