// Stands in for the maker's image helper (also imported as com.a.a.b.AsyncImageLoader,
// com.common.base.utils.AsyncImageLoader, com.common.android.util.ImageLoadUtils,
// com.common.lib.util.ImageLoaderUtils, com.common.lib.util.ImageLoader, com.base.lib.utils.ImageUtils
// and com.base.lib.cache.image.ImageCache): loads through Universal Image Loader's
// ImageLoader.getInstance(), which must have been init()ed by the application.
package com.common.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;

public class ImageUtils {

	/** Loads the URL into the view in the background, sized to the view. */
	public static void loadDrawable(Context context, ImageView imageView, String url) {
		ImageLoader.getInstance().displayImage(url, imageView);
	}

	/** Loads the URL into the view in the background, decoded for a width x height target. */
	public static void loadDrawable(Context context, ImageView imageView, String url, int width, int height) {
		ImageLoader.getInstance().displayImage(url, imageView, new ImageSize(width, height));
	}

	/** Loads the URL into the view in the background without scaling it down. */
	public static void loadOriginal(Context context, ImageView imageView, String url) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.NONE).build();
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	/** Decodes a local image file at its own size; null when it cannot be decoded. */
	public static Bitmap originalImg(File file) {
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/** Empties the memory cache of the loader behind loadDrawable. */
	public static void removeAllBitmapFromCache() {
		ImageLoader.getInstance().clearMemoryCache();
	}
}
