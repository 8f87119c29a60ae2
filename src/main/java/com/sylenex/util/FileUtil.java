/*
 * A static compressor for upload pictures, plus two instance methods that write to storage. Only
 * an instance made with a Context can show a result toast. Failures are printed and turned into a
 * false result or null rather than thrown.
 */
package com.sylenex.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files on the device: the compressed bytes of a picture for upload, saving a picture, writing a
 * downloaded stream.
 */
public class FileUtil {
	/** Longest side of an uploaded picture, in pixels. */
	private static final int UPLOAD_MAX_SIDE = 1280;
	private static final int UPLOAD_QUALITY = 80;

	private Context mContext;

	public FileUtil() {
	}

	public FileUtil(Context context) {
		mContext = context;
	}

	/**
	 * The picture at path as JPEG bytes for upload, scaled down so its longest side is at most
	 * 1280 pixels; null when it can't be decoded.
	 */
	public static byte[] getloadImage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// inJustDecodeBounds reads only the size. A file that isn't a picture leaves the sizes
		// unset, which the check below catches.
		BitmapFactory.decodeFile(path, options);
		int longest = Math.max(options.outWidth, options.outHeight);
		if (longest <= 0) {
			return null;
		}
		int sample = 1;
		// Finds the largest power-of-two sample that keeps the longest side at 1280 or more. For
		// 4000 px it stops at 2 (2000 px), since 4000 / 4 = 1000 is below 1280.
		while (longest / (sample * 2) >= UPLOAD_MAX_SIDE) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
		// Sampling only reaches powers of two, so this last step scales exactly: 2000 x 1500
		// becomes 1280 x 960.
		if (side > UPLOAD_MAX_SIDE) {
			float ratio = (float) UPLOAD_MAX_SIDE / side;
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio),
					Math.round(bitmap.getHeight() * ratio), true);
			// createScaledBitmap can return the same bitmap, and recycling it then would destroy
			// the result.
			if (scaled != bitmap) {
				bitmap.recycle();
				bitmap = scaled;
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, UPLOAD_QUALITY, out);
		// The JPEG bytes are already in the stream, so the bitmap's memory can be freed.
		bitmap.recycle();
		return out.toByteArray();
	}

	/**
	 * Saves the bitmap as a PNG at path, then closes the loading dialog and says where it went.
	 */
	public void saveBitmap(String path, Bitmap bitmap, Dialog dialog) {
		File file = new File(path);
		boolean saved = false;
		OutputStream out = null;
		try {
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				// Missing folders are created first, because FileOutputStream fails when the
				// parent is absent.
				dir.mkdirs();
			}
			out = new FileOutputStream(file);
			saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The dialog is closed and the toast shown whether or not the save worked.
		if (dialog != null) {
			dialog.dismiss();
		}
		if (mContext != null) {
			Toast.makeText(mContext, saved ? "图片已保存到" + path : "保存失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Writes the stream to dir + fileName; the file, or null when it could not be written.
	 */
	public File write2PackageFromInput(String dir, String fileName, InputStream input) {
		if (input == null) {
			return null;
		}
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		// The name is joined to dir as text, so dir must end with a separator.
		File file = new File(dir + fileName);
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			// Copies in 4 KB chunks until read returns -1. The input is not closed here, so the
			// caller closes it.
			while ((len = input.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}
}
