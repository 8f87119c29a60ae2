/*
 * Feeds a grid of picked local pictures followed by an add cell. replaceData copies the caller's
 * list, so later edits to that list show nothing until the next call. getCount adds the add cell
 * only while fewer than MAX_PICS pictures are held, and getItem returns null for it. getView uses
 * that null to choose between the add icon and a picture load. Cells are square ImageViews whose
 * side is worked out once from the screen width.
 */
package com.sylenex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylenex.R;
import com.sylenex.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures picked for a new post (local paths), four to a row, followed by an "add" cell while
 * fewer than MAX_PICS are picked: a tap on position getPicCount() adds pictures.
 */
public class PicGridAdapter extends BaseAdapter {

	/** The most pictures one post can carry. */
	public static final int MAX_PICS = 9;

	private Context context;
	/**
	 * Side of each square cell in pixels, e.g. a 1080px screen where 36dp is 108px gives (1080 -
	 * 108) / 4 = 243.
	 */
	private int cellSize;
	private List<String> paths = new ArrayList<String>();

	public PicGridAdapter(Context context, int screenWidth) {
		this.context = context;
		// four cells inside the grid's 12dp padding and 4dp gaps
		this.cellSize = (screenWidth - AppUtils.dip2px(context, 36)) / 4;
	}

	/** Shows paths instead of the pictures shown so far. */
	public void replaceData(ArrayList<String> paths) {
		// A fresh list, so the adapter never shares the caller's list; null clears the grid,
		// leaving only the add cell.
		this.paths = new ArrayList<String>();
		if (paths != null) {
			this.paths.addAll(paths);
		}
		notifyDataSetChanged();
	}

	public int getPicCount() {
		return paths.size();
	}

	@Override
	public int getCount() {
		// Three pictures give four cells, the last being the add cell; nine pictures give nine
		// cells and no add cell.
		return paths.size() < MAX_PICS ? paths.size() + 1 : paths.size();
	}

	/** The path of the picture at position; null for the add cell. */
	@Override
	public String getItem(int position) {
		return position < paths.size() ? paths.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells can only be the ImageViews created below, so the cast holds.
		ImageView cell = (ImageView) convertView;
		if (cell == null) {
			cell = new ImageView(context);
			cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
			cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		String path = getItem(position);
		if (path == null) {
			// Cancels a load still bound to a recycled cell, which would otherwise paint a picture
			// over the add icon.
			ImageLoader.getInstance().cancelDisplayTask(cell);
			cell.setImageResource(R.drawable.publish_add_pic);
		} else {
			// Placeholder while the load runs, so a recycled cell never keeps showing its previous
			// picture.
			cell.setImageResource(R.drawable.default_pic);
			ImageLoader.getInstance().displayImage(path.contains("://") ? path : "file://" + path, cell,
					AppUtils.getOptions());
		}
		return cell;
	}
}
