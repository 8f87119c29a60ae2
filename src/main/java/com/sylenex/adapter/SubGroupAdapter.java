/*
 * Binds the circles of one category. groups is held by reference and never replaced, while listens
 * can be swapped through setListens, which redraws. Each bind works out the follow state from
 * listens.contains(gid) and captures it in the button's listener. The screen therefore receives
 * the state shown at bind time. The adapter never edits listens itself; the labels change only
 * after the screen calls setListens.
 */
package com.sylenex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.lib.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylenex.R;
import com.sylenex.activity.AddCommunityActivity;
import com.sylenex.bean.entity.GroupItem;
import com.sylenex.util.AppUtils;

import java.util.List;

/**
 * The circles of one category (second list) of the all-circles screen: icon, name, description,
 * follower count and a follow button. The button shows whether the circle's id is in listens and
 * hands the tap to the screen (setIsListened).
 */
public class SubGroupAdapter extends BaseAdapter {

	private final AddCommunityActivity activity;
	private final List<GroupItem> groups;
	/**
	 * May be null, in which case every circle shows as not followed.
	 */
	private List<String> listens;

	public SubGroupAdapter(AddCommunityActivity activity, List<GroupItem> groups, List<String> listens) {
		this.activity = activity;
		this.groups = groups;
		this.listens = listens;
	}

	/** The ids of the followed circles changed: redraw the buttons. */
	public void setListens(List<String> listens) {
		this.listens = listens;
		notifyDataSetChanged();
	}

	/**
	 * The same element as getItem, but typed as GroupItem.
	 */
	public GroupItem getGroup(int position) {
		return groups.get(position);
	}

	@Override
	public int getCount() {
		// A null groups list gives no rows.
		return groups == null ? 0 : groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.item_sub_group, null);
		}
		final GroupItem item = groups.get(position);
		ImageView face = (ImageView) convertView.findViewById(R.id.sub_group_face);
		TextView title = (TextView) convertView.findViewById(R.id.sub_group_title);
		TextView desc = (TextView) convertView.findViewById(R.id.sub_group_desc);
		TextView count = (TextView) convertView.findViewById(R.id.sub_group_count);
		TextView follow = (TextView) convertView.findViewById(R.id.sub_group_follow);
		title.setText(item.getTitle());
		desc.setText(item.getDesc());
		// An empty count shows "0人关注".
		count.setText((StringUtils.isEmpty(item.getList_count()) ? "0" : item.getList_count()) + "人关注");
		if (!StringUtils.isEmpty(item.getFace())) {
			ImageLoader.getInstance().displayImage(item.getFace(), face, AppUtils.getOptions());
		} else {
			face.setImageResource(R.drawable.group_face_default);
		}
		// Captured at bind: repeated taps keep reporting this value until setListens redraws the
		// row.
		final boolean listened = listens != null && listens.contains(item.getGid());
		follow.setText(listened ? "已关注" : "+关注");
		// The selected state lets the button's drawables or colours tell followed from not
		// followed.
		follow.setSelected(listened);
		follow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes list_count as stored, possibly empty, for the screen to use.
				activity.setIsListened(listened, item.getGid(), item.getTitle(), item.getList_count());
			}
		});
		return convertView;
	}
}
