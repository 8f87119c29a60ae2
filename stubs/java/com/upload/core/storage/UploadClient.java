// Stands in for the maker's upload wrapper over the qiniu SDK (com.upload.core.storage; also imported
// as com.cloud.upload.storage and com.uploader.lib.storage): uploads through qiniu's UploadManager and
// reports to an OnUploadListener (qiniu calls back on the main thread).
package com.upload.core.storage;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import org.json.JSONObject;

public class UploadClient {

	private final UploadManager uploadManager;

	public UploadClient(UploadConfig config) {
		uploadManager = new UploadManager(config.configuration);
	}

	/**
	 * Uploads data under key with the upload token. With options null, qiniu's progress goes to
	 * listener.onUploadProgress; otherwise the given options (and their progress handler) are used.
	 */
	public void put(byte[] data, String key, String token, final OnUploadListener listener, UploadOptions options) {
		if (options == null) {
			options = new UploadOptions(null, null, false, new UpProgressHandler() {
				@Override
				public void progress(String key, double percent) {
					listener.onUploadProgress(key, percent);
				}
			}, null);
		}
		uploadManager.put(data, key, token, new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {
				if (info.isOK()) {
					listener.onUploadSuccess(key);
				} else {
					listener.onUploadError(key, info.statusCode, info.error);
				}
			}
		}, options);
	}
}
