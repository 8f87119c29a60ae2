/*
 * Shows one row per picture folder in a list. getView reuses row views through a Holder kept in
 * each view's tag and fills the name and count straight from the row map. It loads the thumbnail
 * from the local path through the shared ImageLoader, using the options built once in the
 * constructor. The row whose position equals the index given at construction shows the mark. That
 * index is never changed afterwards, so marking a different row needs a new adapter.
 */
package com.sylenex.choicepicture;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylenex.R;

import java.util.HashMap;
import java.util.List;

/**
 * Rows of the picture-folder list (ImageListDialog): a thumbnail (the folder's first picture), the
 * folder name and its picture count, with a mark on the row that is shown now. Each row is a map
 * with "imgpath", "filename" and "filecount"; an empty imgpath shows the placeholder.
 */
public class ImgFileListAdapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, String>> listdata;
	private int selected;
	private DisplayImageOptions options;

	public ImgFileListAdapter(Context context, List<HashMap<String, String>> listdata, int selected) {
		this.context = context;
		this.listdata = listdata;
		this.selected = selected;
		// Every state (loading, empty URI, failure) shows the same drawable. RGB_565 uses half the
		// memory per pixel of ARGB_8888.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_loading1)
				.showImageForEmptyUri(R.drawable.icon_loading1).showImageOnFail(R.drawable.icon_loading1)
				.cacheInMemory(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return listdata.size();
	}

	@Override
	public Object getItem(int position) {
		return listdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class Holder {
		ImageView photo;
		TextView name;
		TextView count;
		/**
		 * This field is the mark view; inside Holder it hides the adapter's selected index.
		 */
		ImageView selected;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.imgfilelistitem, null);
			holder = new Holder();
			holder.photo = (ImageView) convertView.findViewById(R.id.filephoto_imgview);
			holder.name = (TextView) convertView.findViewById(R.id.filephoto_name);
			holder.count = (TextView) convertView.findViewById(R.id.filephoto_count);
			holder.selected = (ImageView) convertView.findViewById(R.id.filephoto_selected);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		HashMap<String, String> row = listdata.get(position);
		holder.name.setText(row.get("filename"));
		holder.count.setText(row.get("filecount"));
		String path = row.get("imgpath");
		if (path == null || path.length() == 0) {
			// The recycled view may still have a load pending for the row it showed before;
			// cancelling it stops that thumbnail from landing over the placeholder.
			ImageLoader.getInstance().cancelDisplayTask(holder.photo);
			holder.photo.setImageResource(R.drawable.icon_loading1);
		} else {
			ImageLoader.getInstance().displayImage("file://" + path, holder.photo, options);
		}
		// INVISIBLE keeps the mark's layout space, so a marked row and an unmarked row lay out
		// alike.
		holder.selected.setVisibility(position == selected ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
