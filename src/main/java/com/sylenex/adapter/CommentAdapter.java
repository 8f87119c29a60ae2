/*
 * Turns a list of comment notices into rows of a list view: each row shows the replier's avatar,
 * nickname, time, the reply prefixed with "回复了我：" and, when present, the quoted text it answered.
 * Avatars load through the shared ImageLoader. getView reuses recycled rows through a ViewHolder
 * kept in the view's tag. Every field is therefore set on every call, or a recycled row would keep
 * the previous item's values.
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
import com.sylenex.bean.CommentlItem;

import java.util.List;

/**
 * 评论通知列表：回复者的头像、昵称、时间、回复内容和被回复的内容。The list is held by reference, so the
 * screen refills it and calls notifyDataSetChanged.
 */
public class CommentAdapter extends BaseAdapter {

	private Context context;
	private List<CommentlItem> list;
	private DisplayImageOptions avataroptions;

	public CommentAdapter(Context context, List<CommentlItem> list) {
		this.context = context;
		this.list = list;
		// One options object is built per adapter and shared by all rows. The default male avatar
		// stands in while loading, for an empty address and on failure. RGB_565 uses two bytes a
		// pixel instead of the four of ARGB_8888.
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
	public CommentlItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the screen refills the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with a null parent, so the list's layout params are applied later by the
			// list view itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.comment_notice_item, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.comment_item_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.comment_item_name);
			holder.time = (TextView) convertView.findViewById(R.id.comment_item_time);
			holder.content = (TextView) convertView.findViewById(R.id.comment_item_content);
			holder.fcontent = (TextView) convertView.findViewById(R.id.comment_item_fcontent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommentlItem item = list.get(position);
		ImageLoader.getInstance().displayImage(item.getUavatar(), holder.avatar, avataroptions);
		holder.name.setText(item.getNickname());
		holder.time.setText(item.getAddtime());
		holder.content.setText("回复了我：" + item.getContent());
		// 被回复的内容为空时不显示引用框
		if (item.getFcontent() == null || item.getFcontent().length() == 0) {
			// Both branches set visibility because a recycled row may come from an item that had
			// the opposite state.
			holder.fcontent.setVisibility(View.GONE);
		} else {
			holder.fcontent.setVisibility(View.VISIBLE);
			holder.fcontent.setText(item.getFcontent());
		}
		return convertView;
	}

	class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView time;
		TextView content;
		TextView fcontent;
	}
}
