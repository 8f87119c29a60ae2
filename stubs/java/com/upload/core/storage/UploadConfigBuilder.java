// Stands in for the maker's upload wrapper over the qiniu SDK (com.upload.core.storage; also imported
// as com.cloud.upload.storage and com.uploader.lib.storage): builds an UploadConfig over qiniu's
// Configuration.Builder (timeouts in seconds).
package com.upload.core.storage;

import com.qiniu.android.storage.Configuration;

public class UploadConfigBuilder {

	private final Configuration.Builder builder = new Configuration.Builder();

	public UploadConfigBuilder() {
	}

	public UploadConfigBuilder connectTimeout(int seconds) {
		builder.connectTimeout(seconds);
		return this;
	}

	public UploadConfigBuilder responseTimeout(int seconds) {
		builder.responseTimeout(seconds);
		return this;
	}

	public UploadConfig build() {
		return new UploadConfig(builder.build());
	}
}
