/*
 * Binds praiser rows from a list held by reference. Both appends through updateData and the
 * caller's own edits show after a redraw. Each row resets its avatar before loading. timeText then
 * picks the time: a ready date text wins, and otherwise addtime in seconds is turned into
 * milliseconds for AppUtils.ParseDate.
 */
package com.sylenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.lib.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylenex.R;
import com.sylenex.bean.PraiseItem;
import com.sylenex.util.AppUtils;

import java.util.List;

/**
 * Rows of people who praised a thread: avatar, name and when. Serves the praise notices
 * (PraiseNoticeActivity, which keeps filling the same list and calls notifyDataSetChanged) and
 * the praisers of one thread (AllPraiseActivity, which appends pages with updateData). The time
 * is the item's date text, or else its addtime (seconds) written as 刚刚, N分钟前 and so on.
 */
public class PraiseAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Not copied; it may be null, which getCount treats as no rows.
	 */
	private List<PraiseItem> items;

	public PraiseAdapter(Context context, List<PraiseItem> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	/** Appends a further page. */
	public void updateData(List<PraiseItem> more) {
		if (more != null) {
			items.addAll(more);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public PraiseItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating against parent without attaching lets the row keep the layout params its
			// XML root declares.
			convertView = inflater.inflate(R.layout.praise_list_item, parent, false);
		}
		PraiseItem item = getItem(position);
		ImageView avatar = (ImageView) convertView.findViewById(R.id.praise_item_avatar);
		TextView name = (TextView) convertView.findViewById(R.id.praise_item_name);
		TextView time = (TextView) convertView.findViewById(R.id.praise_item_time);
		// Reset first, so a recycled row shows the default while loading or when the new item has
		// no picture.
		avatar.setImageResource(R.drawable.default_avatar);
		if (!StringUtils.isEmpty(item.getHeadImg())) {
			ImageLoader.getInstance().displayImage(item.getHeadImg(), avatar, AppUtils.getOptions());
		}
		name.setText(item.getName());
		time.setText(timeText(item));
		return convertView;
	}

	private static String timeText(PraiseItem item) {
		if (!StringUtils.isEmpty(item.getDate())) {
			return item.getDate();
		}
		try {
			// e.g. "1400000000" seconds becomes 1400000000000 ms; null, non-numeric or any other
			// failure gives "".
			return AppUtils.ParseDate(Long.parseLong(item.getAddtime()) * 1000L);
		} catch (Exception e) {
			return "";
		}
	}
}
