/*
 * Binds Status entries to rows of reply text, a formatted time, the theme text, "发表在" plus the
 * circle title, the comment count and up to three pictures. Rows are recycled through a ViewHolder
 * whose pics array holds the picture views in the order iv2, iv3, iv4. A status's pictures past
 * the third are never shown.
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
import com.sylenex.bean.Status;
import com.sylenex.util.Util;

import java.util.List;

/**
 * My replies (MySelfInfoActivity's "回帖" page): each row shows what I replied, when, and the
 * theme it was posted under (its text, circle and first pictures).
 */
public class MyReplyInfoAdapter extends BaseAdapter {

	class ViewHolder {
		TextView reply;
		TextView time;
		TextView theme;
		TextView circle;
		TextView reply_num;
		ImageView[] pics = new ImageView[3];
	}

	private Context context;
	private List<Status> list;
	private DisplayImageOptions options;

	public MyReplyInfoAdapter(Context _context, List<Status> _list) {
		context = _context;
		list = _list;
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_loading1)
				.showImageForEmptyUri(R.drawable.icon_loading1).showImageOnFail(R.drawable.icon_loading1)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Status status = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.myreply_list_item, null);
			holder = new ViewHolder();
			holder.reply = (TextView) convertView.findViewById(R.id.reply_content);
			holder.time = (TextView) convertView.findViewById(R.id.postdate);
			holder.theme = (TextView) convertView.findViewById(R.id.content);
			holder.circle = (TextView) convertView.findViewById(R.id.circle);
			holder.reply_num = (TextView) convertView.findViewById(R.id.reply_num);
			holder.pics[0] = (ImageView) convertView.findViewById(R.id.iv2);
			holder.pics[1] = (ImageView) convertView.findViewById(R.id.iv3);
			holder.pics[2] = (ImageView) convertView.findViewById(R.id.iv4);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.reply.setText(status.getReplyText());
		// created_at is parsed as an int before Util.ParseDate formats it, so it must hold a plain
		// integer string.
		holder.time.setText(Util.ParseDate(Integer.parseInt(status.getCreated_at())));
		holder.theme.setText(status.getText());
		holder.circle.setText("发表在" + status.getGtitle());
		// Adding "" turns the count into text; an int passed straight to setText would be read as
		// a string resource id.
		holder.reply_num.setText(status.getComments_count() + "");
		String[] pics = status.getBmiddle_pic();
		// The picture row is hidden when the array is null or empty.
		convertView.findViewById(R.id.multiple_line).setVisibility(
				pics != null && pics.length > 0 ? View.VISIBLE : View.GONE);
		for (int i = 0; i < holder.pics.length; i++) {
			// Cancelling the pending load and clearing the view first keeps a recycled row from
			// showing, or later receiving, a picture of the previous status.
			ImageLoader.getInstance().cancelDisplayTask(holder.pics[i]);
			holder.pics[i].setImageDrawable(null);
			// With two pictures, slots 0 and 1 load and slot 2 stays blank. A null or empty entry
			// also leaves its slot blank.
			if (pics != null && i < pics.length && !Util.isNull(pics[i])) {
				ImageLoader.getInstance().displayImage(pics[i], holder.pics[i], options);
			}
		}
		return convertView;
	}
}
