/*
 * Handles each completion in the web theme screen's chain of reply-picture uploads. Pictures go up
 * one at a time, with picUploadIndex on the activity as the shared counter. The token list is
 * indexed in step with the selected pictures, and the last completion sends the reply.
 */
package com.sylenex.activity;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.sylenex.util.AppUtils;

import org.json.JSONObject;

/**
 * Outcome of uploading the reply picture picUploadIndex of the web theme screen: on success its
 * address joins the reply's pictures and the next picture goes up, or, after the last one, the
 * reply is sent. A failure stops the reply and lets the user send again.
 */
public class QiniuCompletion implements UpCompletionHandler {

	private final ThemeDetailWebActivity activity;

	public QiniuCompletion(ThemeDetailWebActivity activity) {
		this.activity = activity;
	}

	@Override
	public void complete(String key, ResponseInfo info, JSONObject response) {
		// A completion that arrives after the screen starts finishing, or once imagesJson is null,
		// is dropped.
		if (activity.isFinishing() || activity.imagesJson == null) {
			return;
		}
		if (info == null || !info.isOK()) {
			// The same handling as a failed token request: message, send button back.
			activity.onDataAcquiredSuccess(2006, -1, null, null);
			return;
		}
		// The storage key is turned into a full address by getAvatarURL before it is added.
		activity.imagesJson.put(AppUtils.getAvatarURL(key));
		activity.picUploadIndex++;
		// Both bounds are checked: with 3 pictures but only 2 tokens, the reply is sent after the
		// second upload.
		if (activity.picUploadIndex < activity.selectedPics.size() && activity.picUploadIndex < activity.tokens.size()) {
			activity.showLoadMsgDialog(false,
					"正在上传…… " + (activity.picUploadIndex + 1) + "/" + activity.selectedPics.size());
			// Each picture uses the token at its own index.
			activity.uploadImage(activity.tokens.get(activity.picUploadIndex));
		} else {
			activity.showLoadMsgDialog(false, "正在提交……");
			activity.sendReply(true);
		}
	}
}
