/*
 * Runs the WeChat token exchange for account binding. onPreExecute clears the pending WeChat
 * result on the UI thread, and doInBackground fetches the reply body from the given URL off that
 * thread. onPostExecute then reads openid from the JSON and submits the binding with it. A network
 * failure, an unreadable reply or a reply without openid ends with a toast.
 */
package com.sylenex.activity;

import android.os.AsyncTask;

import com.common.lib.util.Logger;
import com.common.lib.util.StringUtils;
import com.sylenex.wxapi.WXEntryActivity;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 账号绑定时微信授权返回后：用code换取access_token（同时得到openid），再用openid提交绑定。
 * 执行时传入getCodeRequest(code)拼好的地址。
 */
public class WeixinCodeTask extends AsyncTask<String, Void, String> {
	private final AccountBoundActivity activity;

	public WeixinCodeTask(AccountBoundActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		// 这次授权结果已取走，回到界面时不再重复处理
		WXEntryActivity.resp = null;
		WXEntryActivity.weixinCode = null;
	}

	@Override
	protected String doInBackground(String... urls) {
		try {
			// Only the first URL passed to execute is used; both timeouts are twenty seconds.
			HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
			// getInputStream throws on error responses and timeouts, which land in the catch below
			// and make the result null.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			connection.disconnect();
			// The whole body is collected in memory, then decoded as UTF-8.
			return out.toString("UTF-8");
		} catch (Exception e) {
			Logger.e("WeixinCodeTask", "access_token request failed: " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		String openId = null;
		try {
			if (result != null) {
				// A reply that is not JSON throws here; it is only logged, so openId stays null
				// and the failure toast follows.
				openId = new JSONObject(result).optString("openid");
			}
		} catch (Exception e) {
			Logger.e("WeixinCodeTask", "bad access_token reply: " + result);
		}
		if (StringUtils.isEmpty(openId)) {
			activity.showToast("微信授权失败，请重试");
		} else {
			activity.submitBinding(false, openId);
		}
	}
}
