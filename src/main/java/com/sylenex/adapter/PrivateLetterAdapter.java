/*
 * Lists private-message conversations, one User per row of the private_letter_item layout. getView
 * reuses a recycled row through the ViewHolder in its tag. It loads the avatar through the shared
 * ImageLoader with options built in the constructor, then fills the name, last message, time and
 * an unread-count badge.
 */
package com.sylenex.adapter;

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
import com.sylenex.bean.User;

import java.util.List;

public class PrivateLetterAdapter extends BaseAdapter
{

	private Context context;

	private List<User> list;

	private DisplayImageOptions avataroptions;

	/**
	 * Not read by getView, which uses its own local holder.
	 */
	ViewHolder holder = null;

	public PrivateLetterAdapter(Context context, List<User> list)
	{
		this.context = context;
		this.list = list;
		// Every avatar state (loading, empty URI, failure) shows the ic_default_male placeholder,
		// with memory and disk caching on.
		avataroptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_default_male)
		.showImageForEmptyUri(R.drawable.ic_default_male)
		.showImageOnFail(R.drawable.ic_default_male).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount()
	{

		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The list is held by reference, so each bind reads the current item at this position.
		final User user = list.get(position);
		ViewHolder viewHolder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(
			        R.layout.private_letter_item, null);
			viewHolder = new ViewHolder();

			viewHolder.content = (TextView) convertView
			        .findViewById(R.id.lastmessage_tv);
			viewHolder.createTime = (TextView) convertView.findViewById(R.id.time);
			viewHolder.noread_num = (TextView) convertView
			        .findViewById(R.id.newmessage_num);
			viewHolder.userName = (TextView) convertView
			        .findViewById(R.id.username);
			viewHolder.user_avatar = (ImageView) convertView
			        .findViewById(R.id.iv_poster);

			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The avatar URL is taken from the user's description field. Loading is asynchronous, so
		// the placeholder shows until the image arrives.
		ImageLoader.getInstance().displayImage(user.description, viewHolder.user_avatar, avataroptions);
		viewHolder.userName.setText(user.getScreen_name());
		viewHolder.content.setText(user.getLastmessage());
		viewHolder.createTime.setText(user.getLasttime());
		// Badge rules: 1 to 99 shows the number, above 99 shows "..", and zero or below hides the
		// badge. For example, 150 unread shows "..", and 0 hides it.
		if (user.getunRead() > 0 && user.getunRead() <= 99)
		{
			viewHolder.noread_num.setVisibility(View.VISIBLE);
			viewHolder.noread_num.setText(user.getunRead() + "");
		}
		else if (user.getunRead() > 99)
		{
			viewHolder.noread_num.setVisibility(View.VISIBLE);
			viewHolder.noread_num.setText("..");
		}
		else
		{
			// Hiding is needed because a recycled row may still show the badge of an earlier user.
			viewHolder.noread_num.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches the five child views found when a row is inflated and is kept as that row's tag.
	 */
	class ViewHolder
	{
		TextView content;

		TextView createTime;

		TextView noread_num;

		TextView userName;

		ImageView user_avatar;

	}

}
