/*
 * Measures and empties the app's internal and external cache folders by walking them recursively.
 * Cleaning also tells the image loader to drop what it holds, because its files live in those
 * folders.
 */
package com.sylenex.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.math.BigDecimal;

/**
 * Size and clearing of the app's caches (the image loader keeps its files in the cache folders).
 */
public class DataCleanManager {

	/**
	 * Size of the internal and external cache folders, e.g. "0.0KB", "1.25MB".
	 */
	public static String getCacheData(Context context) {
		long size = getFolderSize(context.getCacheDir());
		// getExternalCacheDir can return null when there is no external storage; getFolderSize
		// then counts 0.
		size += getFolderSize(context.getExternalCacheDir());
		return getFormatSize(size);
	}

	/**
	 * Empties the image loader's memory and disk caches and both cache folders.
	 */
	public static void cleanImageCache(Context context) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.clearMemoryCache();
		imageLoader.clearDiskCache();
		deleteContents(context.getCacheDir());
		deleteContents(context.getExternalCacheDir());
	}

	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	private static void deleteContents(File dir) {
		// The folders themselves are kept; only what is inside them is deleted.
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					// A folder is emptied before its own delete, since File.delete fails on a
					// non-empty directory.
					deleteContents(child);
				}
				child.delete();
			}
		}
	}

	private static String getFormatSize(long size) {
		double kb = size / 1024.0;
		// 1,310,720 bytes is 1280 KB, which is not below 1024, so it shows as 1.25MB.
		if (kb < 1024) {
			return new BigDecimal(kb).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
		}
		double mb = kb / 1024;
		if (mb < 1024) {
			return new BigDecimal(mb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
		}
		double gb = mb / 1024;
		return new BigDecimal(gb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
	}
}
