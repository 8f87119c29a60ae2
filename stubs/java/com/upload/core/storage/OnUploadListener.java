// Stands in for the maker's upload wrapper over the qiniu SDK (com.upload.core.storage; also imported
// as com.cloud.upload.storage and com.uploader.lib.storage): what UploadClient reports for one upload.
package com.upload.core.storage;

public interface OnUploadListener {
	void onUploadSuccess(String key);

	/** percent runs from 0 to 1. */
	void onUploadProgress(String key, double percent);

	void onUploadError(String key, int code, String message);
}
