/*
 * Collects a feedback subject and body, checks them and the network state, then posts them with
 * the user and site ids. A response with Code 100 shows a success toast and closes the screen,
 * while Code 200 shows a failure toast.
 */
package com.sylenex;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sylenex.util.Util;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener
{
	private TextView mTv_send;
	private String tag = "FeedBackActivity";
	private EditText mEditTextTheme = null;
	private EditText mEditTextContent = null;
	/**
	 * Tapping it calls finish() through onClick.
	 */
	private LinearLayout back_ll; // 导航返回按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		back_ll.setOnClickListener(this);

		mTv_send = (TextView) findViewById(R.id.textview_sendfeed);
		mTv_send.setOnClickListener(this);

		mEditTextTheme = (EditText) findViewById(R.id.editText_theme);
		mEditTextContent = (EditText) findViewById(R.id.editText_content);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.textview_sendfeed:// 发送反馈
		{
			SendFeedOnClick();
		}
			break;
		case R.id.back_ll://返回
		{
			finish();
		}
			break;
		}
	}

	// 发送反馈
	public void SendFeedOnClick() {
		if (mEditTextTheme.getText().toString().length() == 0) {
			Toast.makeText(this, "请填写主题内容", Toast.LENGTH_LONG).show();
		} else if (mEditTextContent.getText().toString().length() == 0) {
			Toast.makeText(this, "请填写建议内容", Toast.LENGTH_LONG).show();
		} else if (MyApplication.GetNetState() == false) {
			Toast.makeText(this, "当前网络未连接，无法发送", Toast.LENGTH_LONG).show();
		} else {
			SendFeedBack();
		}

	}

	// 发送反馈到服务器
	private void SendFeedBack() {

		// A new client is built for every send, so nothing is shared between attempts.
		final AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("title", mEditTextTheme.getText().toString());
		params.put("content", mEditTextContent.getText().toString());
		// Both ids come from Util and are sent unchanged.
		params.put("uid",  Util.getUid(this));//用户id
		params.put("siteid",  Util.getSiteId(this));//站点id
		client.post("http://w.app.example/port.php/MemberCenter/setFeedbackInsert",
				params, new TextHttpResponseHandler() {
					// A failed request shows nothing and leaves the screen open with the text
					// intact.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
					}

					@Override
					public void onSuccess(int i, Header[] headers,
							String responseString) {
						try {
							JSONObject jObject = new JSONObject(
									responseString);
							// A missing or non-numeric Code lands in the catch blocks below, which
							// only log.
							int Code = Integer.parseInt(jObject
									.getString("Code"));
							if (Code == 100) {
								Toast.makeText(FeedBackActivity.this,
										"发送反馈信息成功", Toast.LENGTH_LONG)
										.show();
								FeedBackActivity.this.finish();
							} else if (Code == 200) {
								Toast.makeText(FeedBackActivity.this,
										"发送反馈信息失败", Toast.LENGTH_LONG)
										.show();
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

}
