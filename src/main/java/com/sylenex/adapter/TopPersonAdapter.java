/*
 * Binds the ranking rows from its own copy of the items, with later pages appended by updateData.
 * Each bind shows the rank, avatar, name, popularity and, except on the user's own row, a follow
 * button. A tap flips the item's ulisten text in place and updates the label at once. It then
 * reports the previous state to the activity, which sends the change.
 */
package com.sylenex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.common.lib.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylenex.R;
import com.sylenex.activity.DayTopPersonActivity;
import com.sylenex.bean.response.TopListItem;
import com.sylenex.util.AppUtils;
import com.sylenex.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the 24-hour ranking: rank, avatar, name, popularity and a follow button. The button
 * flips the row's state at once and tells DayTopPersonActivity.onFollowBtnClick(wasFollowed, lid),
 * which sends the change; it is hidden on the user's own row.
 */
public class TopPersonAdapter extends BaseAdapter {

	private DayTopPersonActivity activity;
	private LayoutInflater inflater;
	/**
	 * Own copy; the constructor and updateData only ever add to it.
	 */
	private List<TopListItem> items = new ArrayList<TopListItem>();

	public TopPersonAdapter(DayTopPersonActivity activity, List<TopListItem> items, int screenWidth) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		if (items != null) {
			this.items.addAll(items);
		}
	}

	/** Appends a further page. */
	public void updateData(List<TopListItem> more) {
		if (more != null) {
			items.addAll(more);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public TopListItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.top_person_item, parent, false);
		}
		final TopListItem item = getItem(position);
		TextView rank = (TextView) convertView.findViewById(R.id.top_person_rank);
		CircleImageView avatar = (CircleImageView) convertView.findViewById(R.id.top_person_avatar);
		TextView name = (TextView) convertView.findViewById(R.id.top_person_name);
		TextView num = (TextView) convertView.findViewById(R.id.top_person_num);
		final TextView follow = (TextView) convertView.findViewById(R.id.top_person_follow);
		// The server's rank when given; otherwise the 1-based position, e.g. position 0 shows "1".
		rank.setText(StringUtils.isEmpty(item.getRank()) ? String.valueOf(position + 1) : item.getRank());
		// Reset first, so a recycled row never shows the previous avatar.
		avatar.setImageResource(R.drawable.default_avatar);
		if (!StringUtils.isEmpty(item.getAvatar())) {
			ImageLoader.getInstance().displayImage(item.getAvatar(), avatar, AppUtils.getOptions());
		}
		name.setText(item.getNickname());
		// An empty num shows "人气 0".
		num.setText("人气 " + (StringUtils.isEmpty(item.getNum()) ? "0" : item.getNum()));
		// A row whose lid equals the logged-in uid hides the button; a null lid always shows it.
		if (item.getLid() != null && item.getLid().equals(AppUtils.getUid(activity))) {
			follow.setVisibility(View.GONE);
		} else {
			follow.setVisibility(View.VISIBLE);
			// Only "1" counts as followed; any other value, null included, shows +关注.
			follow.setText("1".equals(item.getUlisten()) ? "已关注" : "+关注");
			follow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Read at tap time rather than bind time, so repeated taps alternate; e.g. "1"
					// reports followed = true and stores "0".
					boolean followed = "1".equals(item.getUlisten());
					// The item changes in place, so a later rebind after scrolling shows the new
					// state before the server answers.
					item.setUlisten(followed ? "0" : "1");
					follow.setText(followed ? "+关注" : "已关注");
					activity.onFollowBtnClick(followed, item.getLid());
				}
			});
		}
		return convertView;
	}
}
