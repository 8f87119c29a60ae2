/*
 * Handles one finished picture upload for a theme reply. Each success writes its address into the
 * shared uploadedUrls array and advances uploadIndex. The success that brings uploadIndex up to
 * uploadTotal sends the reply.
 */
package com.sylenex.activity;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.sylenex.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Outcome of uploading the reply's picture picIndex: its address goes into the reply's picture
 * list at the same place; when every picture is up the reply is sent. The first failure stops
 * the reply and lets the user send again.
 */
public class ByteUploadCallback implements UpCompletionHandler {

	private final ThemeDetailActivity activity;
	private final int picIndex;

	public ByteUploadCallback(ThemeDetailActivity activity, int picIndex) {
		this.activity = activity;
		this.picIndex = picIndex;
	}

	@Override
	public void complete(String key, ResponseInfo info, JSONObject response) {
		// After one picture fails, later callbacks do nothing, so the toast appears once and no
		// reply is sent.
		if (activity.isFinishing() || activity.uploadFailed || activity.uploadedUrls == null) {
			return;
		}
		if (info == null || !info.isOK()) {
			activity.uploadFailed = true;
			activity.dismissLoadDialog();
			activity.showToast("图片上传失败，请重试！");
			activity.sendButton.setClickable(true);
			return;
		}
		try {
			activity.uploadedUrls.put(picIndex, AppUtils.getAvatarURL(key));
		} catch (JSONException e) {
			// JSONArray.put(index, value) throws for a negative index, so the address is appended
			// instead.
			activity.uploadedUrls.put(AppUtils.getAvatarURL(key));
		}
		activity.uploadIndex++;
		// Example: with uploadTotal 3, the first success sets uploadIndex to 1 and the dialog
		// reads 2/3, and the third success submits the reply.
		if (activity.uploadIndex >= activity.uploadTotal) {
			activity.dismissLoadDialog();
			activity.submitReply();
		} else {
			activity.showLoadMsgDialog(false, "正在上传…… " + (activity.uploadIndex + 1) + "/" + activity.uploadTotal);
		}
	}
}
