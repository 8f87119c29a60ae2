/*
 * Binds User entries to rows of avatar, screen name, sex icon and location, reusing row views
 * through a ViewHolder kept in the tag. Avatars load through the shared ImageLoader, and the
 * default male picture serves as placeholder, empty-address and failure image. The sex field picks
 * both the icon and whether it is shown at all.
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

import java.util.ArrayList;

/**
 * 我关注的人 / 我的听众列表：头像、昵称、性别（1 男，2 女，其他不显示）和地区。The list is held by
 * reference; the fragments append pages to it and call notifyDataSetChanged.
 */
public class MyFriendsAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<User> list;
	private DisplayImageOptions avataroptions;

	public MyFriendsAdapter(Context context, ArrayList<User> list) {
		this.context = context;
		this.list = list;
		avataroptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default_male)
				.showImageForEmptyUri(R.drawable.ic_default_male)
				.showImageOnFail(R.drawable.ic_default_male).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public User getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when pages are added in front.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.my_friends_item, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.my_friends_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.my_friends_name);
			holder.sex = (ImageView) convertView.findViewById(R.id.my_friends_sex);
			holder.location = (TextView) convertView.findViewById(R.id.my_friends_location);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		User user = list.get(position);
		ImageLoader.getInstance().displayImage(user.getProfile_image_url(), holder.avatar, avataroptions);
		holder.name.setText(user.getScreen_name());
		// Every branch sets visibility, so a recycled row hidden for an unknown sex shows its icon
		// again for 1 or 2.
		if (user.getSex() == 1) {
			holder.sex.setVisibility(View.VISIBLE);
			holder.sex.setImageResource(R.drawable.myinfo_male);
		} else if (user.getSex() == 2) {
			holder.sex.setVisibility(View.VISIBLE);
			holder.sex.setImageResource(R.drawable.myinfo_famale);
		} else {
			holder.sex.setVisibility(View.GONE);
		}
		holder.location.setText(user.getLocation());
		return convertView;
	}

	class ViewHolder {
		ImageView avatar;
		TextView name;
		ImageView sex;
		TextView location;
	}
}
