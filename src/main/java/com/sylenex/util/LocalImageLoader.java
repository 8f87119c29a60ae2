/*
 * All instances share one memory cache and one two-thread pool. loadImage answers from the cache
 * or queues a decode; the result is cached and then posted to the main thread. The first instance
 * sizes the cache, and each instance takes its own thumbnail size from the screen width.
 */
package com.sylenex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Thumbnails of pictures on the device, decoded off the main thread and kept in a memory cache.
 */
public class LocalImageLoader {
	private static LruCache<String, Bitmap> cache;
	private static final ExecutorService executor = Executors.newFixedThreadPool(2);

	private final Handler handler = new Handler(Looper.getMainLooper());
	/** The shorter side of a thumbnail is decoded down to no less than this many pixels. */
	private final int thumbSide;

	public interface ImageDownloadCallBack {
		void onImageDownloaded(ImageView imageView, Bitmap bitmap);
	}

	public LocalImageLoader(Context context) {
		// A third of the screen width: 1080 px gives 360.
		thumbSide = Math.max(context.getResources().getDisplayMetrics().widthPixels / 3, 1);
		synchronized (LocalImageLoader.class) {
			if (cache == null) {
				// An eighth of the heap, in KB to match sizeOf: a 256 MB heap gives 32768.
				int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
				cache = new LruCache<String, Bitmap>(maxKb) {
					@Override
					protected int sizeOf(String key, Bitmap bitmap) {
						return bitmap.getByteCount() / 1024;
					}
				};
			}
		}
	}

	/**
	 * The thumbnail of the picture at localPath when it is already in memory; otherwise null, and
	 * the thumbnail is decoded in the background and handed to callBack on the main thread (not at
	 * all when the file can't be decoded).
	 */
	public Bitmap loadImage(final ImageView imageView, final String localPath,
			final ImageDownloadCallBack callBack) {
		Bitmap bitmap = cache.get(localPath);
		if (bitmap != null) {
			return bitmap;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap decoded = decodeThumbnail(localPath);
				if (decoded == null) {
					return;
				}
				// The result is cached by path before the callback, so the next loadImage for that
				// path returns at once.
				cache.put(localPath, decoded);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onImageDownloaded(imageView, decoded);
					}
				});
			}
		});
		return null;
	}

	private Bitmap decodeThumbnail(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int shortest = Math.min(options.outWidth, options.outHeight);
		if (shortest <= 0) {
			return null;
		}
		int sample = 1;
		// Doubles the sample while the shorter side stays at least thumbSide: 3000 px against 360
		// ends at 8 (375 px).
		while (shortest / (sample * 2) >= thumbSide) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		// Returns null for a file that can't be decoded, and loadImage then skips the callback.
		return BitmapFactory.decodeFile(path, options);
	}
}
