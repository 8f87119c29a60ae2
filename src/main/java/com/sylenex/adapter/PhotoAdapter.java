/*
 * Positions are offset by one: cell 0 is the camera entry and cell n shows imagePaths[n-1], so
 * getCount is the path count plus one. Selection state lives in selectedPaths, which the caller
 * may pass in and reads back through getSelectedPaths. toggleSelect adds or removes a path under
 * the maxSelectCount limit and redraws. Cells are squares a third of the given width wide.
 */
package com.sylenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylenex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册图片格子，每行3张，第一格是拍照。openStyle 2（多选）时显示选中标记，最多选maxSelectCount张。
 */
public class PhotoAdapter extends BaseAdapter {

	private static final int COLUMNS = 3;

	private final Context context;
	private List<String> imagePaths;
	private final ArrayList<String> selectedPaths;
	private final int hasSelectCount;
	private final int maxSelectCount;
	private final int itemSize;
	private final int openStyle;

	/** 单张模式 */
	public PhotoAdapter(Context context, List<String> imagePaths, int columnWidth, int openStyle) {
		// Single mode: no selected list, nothing picked before and a limit of one.
		this(context, imagePaths, null, 0, 1, columnWidth, openStyle);
	}

	/** 多选模式：selectedPaths是已选中的图片 */
	public PhotoAdapter(Context context, List<String> imagePaths, ArrayList<String> selectedPaths,
			int hasSelectCount, int maxSelectCount, int columnWidth, int openStyle) {
		this.context = context;
		this.imagePaths = imagePaths;
		// A null list becomes an empty one, so toggleSelect and getView can always call contains.
		this.selectedPaths = selectedPaths != null ? selectedPaths : new ArrayList<String>();
		this.hasSelectCount = hasSelectCount;
		this.maxSelectCount = maxSelectCount;
		// For example, columnWidth 720 gives 240-pixel squares.
		this.itemSize = columnWidth / COLUMNS;
		this.openStyle = openStyle;
	}

	/** 换成另一组图片（目录） */
	public void setData(List<String> imagePaths) {
		this.imagePaths = imagePaths;
		notifyDataSetChanged();
	}

	public ArrayList<String> getSelectedPaths() {
		return selectedPaths;
	}

	/** 打开相册前已选的张数 */
	public int getHasSelectCount() {
		return hasSelectCount;
	}

	/**
	 * 切换第position格图片的选中状态；已选满maxSelectCount张时不能再选，返回false。
	 */
	public boolean toggleSelect(int position) {
		String path = getItem(position);
		// A selected path can always be removed, even at the limit; only adding is refused. With
		// maxSelectCount 3 and three selected, tapping a fourth returns false and nothing changes.
		if (selectedPaths.contains(path)) {
			selectedPaths.remove(path);
		} else if (selectedPaths.size() >= maxSelectCount) {
			return false;
		} else {
			selectedPaths.add(path);
		}
		notifyDataSetChanged();
		return true;
	}

	@Override
	public int getCount() {
		// A null or empty path list still gives one cell, the camera entry.
		return (imagePaths == null ? 0 : imagePaths.size()) + 1;
	}

	/** 第0格是拍照，返回null；其余是图片路径 */
	@Override
	public String getItem(int position) {
		return position == 0 ? null : imagePaths.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.album_photo_item, parent, false);
			// The inflated layout's params are replaced so every cell is a square of itemSize,
			// whatever the layout declares.
			convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
		}
		ImageView photo = (ImageView) convertView.findViewById(R.id.album_photo_image);
		ImageView check = (ImageView) convertView.findViewById(R.id.album_photo_check);
		if (position == 0) {
			// A recycled cell may still have a photo load pending; cancelling it keeps that photo
			// off the camera cell.
			ImageLoader.getInstance().cancelDisplayTask(photo);
			photo.setImageResource(R.drawable.album_take_photo);
			check.setVisibility(View.GONE);
		} else {
			String path = getItem(position);
			ImageLoader.getInstance().displayImage("file://" + path, photo);
			if (openStyle == 2) {
				check.setVisibility(View.VISIBLE);
				check.setImageResource(selectedPaths.contains(path) ? R.drawable.album_checked : R.drawable.album_unchecked);
			} else {
				check.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
}
