/*
 * Feeds a spinner-style list with rows built from maps, where "title" gives the text and an
 * optional "icon" gives an image resource. refreshData replaces the list and clamps the selected
 * index into range. getView binds each map to a spiner_item row whose views are cached in a
 * ViewHolder tag.
 */
package com.sylenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylenex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NormalSpinerAdapter<T> extends BaseAdapter
{
	/**
	 * Static, so every instance of this adapter shares one selected index.
	 */
	public static int mSelectItem = 0;

	public static interface IOnItemSelectListener
	{
		public void onItemClick(int pos);
	};

	private Context mContext;

	private List<HashMap<String, Object>> mObjects = new ArrayList<HashMap<String, Object>>();
	
	private LayoutInflater mInflater;

	public NormalSpinerAdapter(Context context)
	{
		init(context);
	}

	public void refreshData(List<HashMap<String, Object>> objects, int selIndex)
	{
		// Stores the given list itself, not a copy. The index is then clamped: -2 becomes 0, and 5
		// on a list of 3 becomes 2. With an empty list the index ends as -1.
		mObjects = objects;
		if ( selIndex < 0){
			selIndex = 0;
		}
		if ( selIndex >= mObjects.size()){
			selIndex = mObjects.size() - 1;
		}
		mSelectItem = selIndex;
	}

	private void init(Context context)
	{
		mContext = context;
		mInflater = (LayoutInflater) context
	        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount()
	{
		return mObjects.size();
	}

	public HashMap<String, Object> getItem(int pos)
	{
		return mObjects.get(pos);
	}

	public long getItemId(int pos)
	{
		return pos;
	}

	public View getView(final int position, View convertView, final ViewGroup parent)
	{
		ViewHolder viewHolder;
		if (convertView == null)
		{
			convertView =	mInflater.inflate(R.layout.spiner_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mTextView = (TextView) convertView
			        .findViewById(R.id.textView_item);
			viewHolder.mImageView = (ImageView) convertView
			        .findViewById(R.id.imageview);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, Object> item = getItem(position);


		// Concatenating with "" turns a missing or null title into the text "null".
		viewHolder.mTextView.setText(""+item.get("title"));
		// An "icon" value must be an Integer resource id, or the cast throws. Without the key, the
		// image view is hidden so a recycled row does not keep an old icon.
		if (item.containsKey("icon"))
		{
			viewHolder.mImageView.setVisibility(View.VISIBLE);
			viewHolder.mImageView.setImageResource((Integer) item.get("icon"));
		}
		else
		{
			viewHolder.mImageView.setVisibility(View.GONE);
		}

		return convertView;
	}

	public static class ViewHolder
	{
		public TextView mTextView;

		public ImageView mImageView;
	}
}
