/*
 * Supplies one ImageView per attachment, each a square cell imageSize pixels on a side, loaded
 * through the shared ImageLoader with the display options from AppUtils. A null list counts as
 * empty, and getItem expects a position below getCount.
 */
package com.sylenex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylenex.model.entity.Attachment;
import com.sylenex.util.AppUtils;

import java.util.List;

/**
 * The pictures of a theme or a floor, as square cells of imageSize pixels (two columns).
 */
public class AttachmentAdapter extends BaseAdapter {

	private final Context context;
	private final List<Attachment> attachments;
	private final int imageSize;

	public AttachmentAdapter(Context context, List<Attachment> attachments, int imageSize) {
		this.context = context;
		this.attachments = attachments;
		this.imageSize = imageSize;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the grid shows nothing rather than failing.
		return attachments == null ? 0 : attachments.size();
	}

	@Override
	public Attachment getItem(int position) {
		return attachments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views come from this adapter and are already set-up ImageViews, so only new
		// ones need the crop mode and size.
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// A grid expects AbsListView.LayoutParams on its items; with imageSize 300, each cell
			// is 300 by 300.
			image.setLayoutParams(new AbsListView.LayoutParams(imageSize, imageSize));
		}
		// The image host scales to the cell (imageView2 suffix) instead of sending the full picture.
		String url = getItem(position).getUrl();
		// The same imageSize goes into the URL, so for 300 the request ends in
		// ?imageView2/1/w/300/h/300.
		ImageLoader.getInstance().displayImage(url + "?imageView2/1/w/" + imageSize + "/h/" + imageSize, image,
				AppUtils.getOptions());
		return image;
	}
}
