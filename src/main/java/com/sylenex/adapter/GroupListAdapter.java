/*
 * Binds GroupItem entries to rows of icon, name and description, inflating a row only when none is
 * recycled. Each text falls back from the g-prefixed field to the plain one when the former is
 * empty. The icon is loaded with the app-wide options from AppUtils. With no face address the
 * default group face is set instead.
 */
package com.sylenex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.lib.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylenex.R;
import com.sylenex.bean.entity.GroupItem;
import com.sylenex.util.AppUtils;

import java.util.List;

/**
 * The circles in the circle page's side drawer: icon, name and description. Picking one switches
 * the page to that circle.
 */
public class GroupListAdapter extends BaseAdapter {

	private final Context context;
	private final List<GroupItem> groups;

	public GroupListAdapter(Context context, List<GroupItem> groups) {
		this.context = context;
		this.groups = groups;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return groups == null ? 0 : groups.size();
	}

	@Override
	public GroupItem getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_group_list, null);
		}
		GroupItem item = getItem(position);
		ImageView face = (ImageView) convertView.findViewById(R.id.group_face);
		TextView name = (TextView) convertView.findViewById(R.id.group_name);
		TextView desc = (TextView) convertView.findViewById(R.id.group_desc);
		// For example, an empty gname with title "X" shows "X"; when both are set, gname wins. The
		// description follows the same rule with gdesc and desc.
		name.setText(StringUtils.isEmpty(item.getGname()) ? item.getTitle() : item.getGname());
		desc.setText(StringUtils.isEmpty(item.getGdesc()) ? item.getDesc() : item.getGdesc());
		if (!StringUtils.isEmpty(item.getFace())) {
			ImageLoader.getInstance().displayImage(item.getFace(), face, AppUtils.getOptions());
		} else {
			face.setImageResource(R.drawable.group_face_default);
		}
		return convertView;
	}
}
