// Stands in for the maker's storage-path constants (com.base.lib.util.StorageConfig): folders on
// external storage, each ending with "/", meant to be joined as ROOT_PATH + IMAGE_PATH etc.
package com.base.lib.util;

import android.os.Environment;

public class StorageConfig {

	public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sylenex/";

	public static final String IMAGE_PATH = "image/";

	public static final String EDIT_IMAGE_PATH = "edit/";
}
