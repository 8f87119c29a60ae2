/*
 * Lists local picture paths newest first and can group them by parent folder. listAllImages asks
 * the media store, sorted by modification date, and keeps only paths that still exist as files.
 * When the query throws or gives no cursor, it walks external storage recursively instead, picks
 * files by extension and sorts them itself. LocalImgFileList_All wraps the whole list in one
 * FileTraversal, and LocalImgFileList splits it into one FileTraversal per folder.
 */
package com.sylenex.choicepicture;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the pictures on the device for the album picker: all of them, or grouped by the folder
 * they are in. Newest first. The pictures come from the media store; where the device has no media
 * store to ask, the external storage is walked instead.
 */
public class Util {
	/**
	 * isImage compares these against the lower-cased file name, so they must stay lower case.
	 */
	private static final String[] IMAGE_SUFFIXES = { ".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp" };

	private Context context;

	public Util(Context context) {
		this.context = context;
	}

	/**
	 * Every picture, as one list named "全部图片".
	 */
	public FileTraversal LocalImgFileList_All() {
		FileTraversal all = new FileTraversal();
		all.filename = "全部图片";
		all.filecontent.addAll(listAllImages());
		return all;
	}

	/**
	 * One entry per folder that holds pictures, each with its pictures; folders in the order of
	 * their newest picture.
	 */
	public List<FileTraversal> LocalImgFileList() {
		// A LinkedHashMap keeps folders in the order their first path is met; paths arrive newest
		// first, so the folder with the newest picture comes first.
		Map<String, FileTraversal> folders = new LinkedHashMap<String, FileTraversal>();
		for (String path : listAllImages()) {
			File parent = new File(path).getParentFile();
			// The key is the full folder path, not the name, so two folders both named Camera in
			// different places stay apart; a path with no parent goes under "/".
			String key = parent == null ? "/" : parent.getAbsolutePath();
			FileTraversal folder = folders.get(key);
			if (folder == null) {
				folder = new FileTraversal();
				folder.filename = parent == null ? "/" : parent.getName();
				folders.put(key, folder);
			}
			folder.filecontent.add(path);
		}
		return new ArrayList<FileTraversal>(folders.values());
	}

	/** Paths of all pictures, newest first. */
	private List<String> listAllImages() {
		List<String> paths = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		} catch (RuntimeException e) {
			// A query that throws is handled like one that returned no cursor: the file walk below
			// is used.
			cursor = null;
		}
		if (cursor != null) {
			try {
				int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				while (cursor.moveToNext()) {
					String path = cursor.getString(column);
					// Rows can name files that no longer exist or are not plain files; isFile
					// drops them.
					if (path != null && new File(path).isFile()) {
						paths.add(path);
					}
				}
			} finally {
				// Closing in finally keeps an exception while reading from leaving the cursor
				// open.
				cursor.close();
			}
			return paths;
		}
		List<File> files = new ArrayList<File>();
		walk(Environment.getExternalStorageDirectory(), files);
		Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Newest first: when b is newer the difference is positive, the result is 1, and b
				// sorts before a. The sign is taken instead of casting the long difference to int,
				// which could overflow. Equal times fall back to the path, so the order is fixed.
				long d = b.lastModified() - a.lastModified();
				return d > 0 ? 1 : d < 0 ? -1 : a.getPath().compareTo(b.getPath());
			}
		});
		for (File file : files) {
			paths.add(file.getAbsolutePath());
		}
		return paths;
	}

	/** Collects the pictures under dir, skipping hidden folders. */
	private void walk(File dir, List<File> out) {
		// listFiles gives null for a file that is not a directory or for one it cannot read; both
		// end this branch quietly.
		File[] children = dir == null ? null : dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				// Folders whose name starts with a dot are not entered, so their pictures are
				// never listed.
				if (!child.getName().startsWith(".")) {
					walk(child, out);
				}
			} else if (isImage(child.getName())) {
				out.add(child);
			}
		}
	}

	private boolean isImage(String name) {
		String lower = name.toLowerCase();
		for (String suffix : IMAGE_SUFFIXES) {
			if (lower.endsWith(suffix)) {
				return true;
			}
		}
		return false;
	}
}
