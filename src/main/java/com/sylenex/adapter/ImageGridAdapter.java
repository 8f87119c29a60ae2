package com.sylenex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylenex.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures picked for a reply (local file paths), one row of cells a fifth of the screen wide.
 * A tap on a cell takes that picture out again (the screen's grid listener).
 */
public class ImageGridAdapter extends BaseAdapter {

	private final Context context;
	private List<String> paths;
	private final int cellSize;

	public ImageGridAdapter(Context context, ArrayList<String> paths, int screenWidth) {
		this.context = context;
		this.paths = paths;
		// Integer division: a 1080-pixel-wide screen gives 216-pixel cells, and any remainder is
		// dropped.
		this.cellSize = screenWidth / 5;
	}

	/** Shows paths instead (the same list after it changed, or a new one). */
	public void updateData(List<String> paths) {
		this.paths = paths;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return paths == null ? 0 : paths.size();
	}

	@Override
	public String getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are always ImageViews made below, so the cast holds.
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
		}
		String path = getItem(position);
		ImageLoader.getInstance().displayImage(path.contains("://") ? path : "file://" + path, image,
				AppUtils.getOptions());
		return image;
	}
}
