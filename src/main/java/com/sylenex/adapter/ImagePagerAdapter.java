/*
 * Gives a ViewPager one ImageView per URL, created when the pager asks for the page and removed
 * when it drops it. The view itself is the key object for its page, which is why isViewFromObject
 * compares by identity.
 */
package com.sylenex.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * One full-screen picture a page (ImageListBrowseActivity); urls may be web or file:// addresses.
 */
public class ImagePagerAdapter extends PagerAdapter {

	private final List<String> urls;
	private final Context context;
	/**
	 * Cached on disk only, not in memory, so large full-screen pictures do not fill the memory
	 * cache.
	 */
	private final DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false)
			.cacheOnDisk(true).considerExifParams(true).build();

	public ImagePagerAdapter(List<String> urls, Context context) {
		this.urls = urls;
		this.context = context;
	}

	@Override
	public int getCount() {
		return urls == null ? 0 : urls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// FIT_CENTER scales the whole picture to fit inside a view that fills the page.
		container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ImageLoader.getInstance().displayImage(urls.get(position), image, options);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
