/*
 * Backs a grid view with Discover entries: each cell gets the entry's title and its icon, loaded
 * through the shared ImageLoader with memory and disk caching. A newly inflated cell gets a fixed
 * height of a quarter of the screen width. Recycled cells keep that height and only receive new
 * content. No holder is kept, so the two child views are looked up on each bind.
 */
package com.sylenex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylenex.R;
import com.sylenex.bean.Discover;
import com.sylenex.util.Util;

import java.util.ArrayList;

/**
 * The entries of one discover category: icon and title, four square cells to a row.
 */
public class DiscoverGridViewAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Discover> discovers;
	private DisplayImageOptions options;

	public DiscoverGridViewAdapter(Context context, ArrayList<Discover> discovers) {
		this.mContext = context;
		this.discovers = discovers;
		// These options set no loading, empty-address or failure image, only caching and the
		// smaller RGB_565 bitmap format.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public int getCount() {
		return discovers.size();
	}

	@Override
	public Object getItem(int position) {
		return discovers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id; the entries have no id of their own here.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Discover discover = discovers.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.discover_grid_item, null);
			// DiscoverAdapter sizes the grid for rows a quarter of the screen width high.
			convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					Util.GetScreenWidth(mContext) / 4));
		}
		// Looked up on every call, which works the same for fresh and recycled cells.
		ImageView icon = (ImageView) convertView.findViewById(R.id.discover_icon);
		TextView title = (TextView) convertView.findViewById(R.id.discover_title);
		title.setText(discover.getTitle());
		ImageLoader.getInstance().displayImage(discover.getIcon(), icon, options);
		return convertView;
	}
}
