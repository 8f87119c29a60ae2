/*
 * Shows a settings screen for a chat with the user whose id arrives in the "tuid" extra, with a
 * report dialog and an icon that adds or removes that user from the current user's blacklist.
 * onCreate asks the server for the current blacklist state right away, and isInBlack stays false
 * until the answer comes back. All three requests post the same uid and bid pair through one
 * shared client. Each request replaces the shared loadingDialog field and dismisses it in both its
 * success and failure paths. Only a response Code of 100 changes isInBlack and the icon, so the
 * local state follows the server.
 */
package com.sylenex;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sylenex.dialog.ReportDialog;
import com.sylenex.util.Util;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatSettingActivity extends BaseActivity implements
		View.OnClickListener {

	private String tag = "ReportActivity";
	private AsyncHttpClient client;
	private Button mButtonReport;
	private EditText mEditTextReport;
	private Dialog loadingDialog;

	private String tUid;

	private LinearLayout back_ll;
	private ImageView check_hmd;
	private RelativeLayout jubao_rl;
	/**
	 * Decides whether a tap on check_hmd removes or adds; only the success handlers change it, so
	 * a failed or rejected request leaves both this flag and the icon as they were.
	 */
	private boolean isInBlack = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_setting);

		client = new AsyncHttpClient();

		tUid = getIntent().getStringExtra("tuid");
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		back_ll.setOnClickListener(this);

		jubao_rl = (RelativeLayout) findViewById(R.id.jubao_rl);
		jubao_rl.setOnClickListener(this);
		check_hmd = (ImageView)this.findViewById(R.id.check_hmd);
		check_hmd.setOnClickListener(this);
		isBlack();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jubao_rl:
			ReportDialog cDialog = new ReportDialog(this, R.style.dialogTheme, tUid);
			cDialog.show();
			break;
		case R.id.check_hmd:
			// The tap only sends a request; the flag and icon flip later, when the server replies
			// with Code 100.
			if(isInBlack){
				rmBlack();
			}else{
				addBlack();
			}
			break;
		case R.id.back_ll:
			finish();
			break;
		default:
			break;
		}

	}

	private void addBlack(){
		loadingDialog = Util.getLoadDialog(this);
		loadingDialog.show();
		RequestParams params = new RequestParams();
		params.put("uid", Util.getUid(this));
		params.put("bid", tUid);
		client.post("http://w.service.example/port.php/MemberCenter/setUserBlacklistAdd", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				try {
					JSONObject jobj_result = new JSONObject(response);
					// Code comes back as a string, so a non-numeric value throws
					// NumberFormatException, which is caught and only logged; the finally block
					// still closes the loading dialog in that case.
					if (Integer.parseInt(jobj_result.getString("Code")) == 100) {
						isInBlack = true;
						check_hmd.setImageResource(R.drawable.icon_chat_hmd_on);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.d("dev", "onFailure----getAnnouncement-----" + responseString);
				loadingDialog.dismiss();
			}
		});
	}

	private void rmBlack(){
		loadingDialog = Util.getLoadDialog(this);
		loadingDialog.show();
		RequestParams params = new RequestParams();
		params.put("uid", Util.getUid(this));
		params.put("bid", tUid);
		client.post("http://w.service.example/port.php/MemberCenter/setUserBlacklistRemove", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				try {
					JSONObject jobj_result = new JSONObject(response);
					if (Integer.parseInt(jobj_result.getString("Code")) == 100) {
						isInBlack = false;
						check_hmd.setImageResource(R.drawable.icon_chat_hmd_off);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.d("dev", "onFailure----getAnnouncement-----" + responseString);
				loadingDialog.dismiss();
			}
		});
	}

	/**
	 * Asks the server whether tUid is on the current user's blacklist, where "Data" true means it
	 * is. Any Code other than 100, or a network failure, shows a toast and closes the screen
	 * because the toggle would have no known state. A malformed body is only logged and leaves the
	 * screen open with the off default.
	 */
	private void isBlack(){
		loadingDialog = Util.getLoadDialog(this);
		loadingDialog.show();
		RequestParams params = new RequestParams();
		params.put("uid", Util.getUid(this));
		params.put("bid", tUid);
		client.post("http://w.service.example/port.php/MemberCenter/getUserIsMyBlacklist", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				try {
					JSONObject jobj_result = new JSONObject(response);
					if (Integer.parseInt(jobj_result.getString("Code")) == 100) {
						if(jobj_result.getBoolean("Data")){
							isInBlack = true;
							check_hmd.setImageResource(R.drawable.icon_chat_hmd_on);
						}else{
							isInBlack = false;
							check_hmd.setImageResource(R.drawable.icon_chat_hmd_off);
						}
					} else {
						Toast.makeText(ChatSettingActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.d("dev", "onFailure----getAnnouncement-----" + responseString);
				loadingDialog.dismiss();
				Toast.makeText(ChatSettingActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}

}
