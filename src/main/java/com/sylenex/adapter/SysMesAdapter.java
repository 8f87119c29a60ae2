/*
 * Binds system notices, a time and a text per row, keeping a ViewHolder as each row's tag so
 * recycled rows skip findViewById.
 */
package com.sylenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylenex.R;
import com.sylenex.bean.SystemmesItem;

import java.util.List;

/**
 * 系统通知列表：时间和通知内容。The list is held by reference, so the screen refills it and calls
 * notifyDataSetChanged.
 */
public class SysMesAdapter extends BaseAdapter {

	private Context context;
	private List<SystemmesItem> list;

	public SysMesAdapter(Context context, List<SystemmesItem> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// Reads the list directly, so it must not be null.
		return list.size();
	}

	@Override
	public SystemmesItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// With a null parent, the layout's root layout_* attributes are not applied to the
			// row.
			convertView = LayoutInflater.from(context).inflate(R.layout.system_message_item, null);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.sysmes_item_time);
			holder.content = (TextView) convertView.findViewById(R.id.sysmes_item_content);
			convertView.setTag(holder);
		} else {
			// The tag was set when this row was created above, so the cast holds.
			holder = (ViewHolder) convertView.getTag();
		}
		SystemmesItem item = list.get(position);
		holder.time.setText(item.getTimestamp());
		holder.content.setText(item.getContent());
		return convertView;
	}

	/**
	 * Caches the two TextViews of one row.
	 */
	class ViewHolder {
		TextView time;
		TextView content;
	}
}
