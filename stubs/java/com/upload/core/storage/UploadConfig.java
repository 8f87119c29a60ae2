// Stands in for the maker's upload wrapper over the qiniu SDK (com.upload.core.storage; also imported
// as com.cloud.upload.storage and com.uploader.lib.storage): the settings an UploadClient is made with,
// held as a qiniu Configuration.
package com.upload.core.storage;

import com.qiniu.android.storage.Configuration;

public class UploadConfig {

	final Configuration configuration;

	UploadConfig(Configuration configuration) {
		this.configuration = configuration;
	}
}
