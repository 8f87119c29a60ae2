/*
 * Binds FriendBean rows through a ViewHolder kept in the row's tag, loading avatars with one
 * shared option set that falls back to the default male picture. updateData appends a page to the
 * same list the rows are read from, then redraws. Follow state lives in each bean's ulisten
 * string. The click handler changes that string directly, so the list itself is the only record of
 * what the toggle shows.
 */
package com.sylenex.adapter;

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
import com.sylenex.activity.MyFriendActivity;
import com.sylenex.bean.model.FriendBean;
import com.sylenex.util.AppUtils;

import java.util.List;

/**
 * 粉丝 / 关注列表：头像、昵称、城市和关注按钮。Tapping the button follows or unfollows the person
 * (MyFriendActivity.doSetUserListenInsert with the current state) and flips the shown state. No
 * button is shown on the viewer's own row.
 */
public class FriendListAdapter extends BaseAdapter {

	private MyFriendActivity activity;
	private List<FriendBean> friends;
	private DisplayImageOptions avataroptions;

	public FriendListAdapter(MyFriendActivity activity, List<FriendBean> friends) {
		this.activity = activity;
		this.friends = friends;
		avataroptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default_male)
				.showImageForEmptyUri(R.drawable.ic_default_male)
				.showImageOnFail(R.drawable.ic_default_male).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * 加载更多：把下一页加到列表后面
	 */
	public void updateData(List<FriendBean> more) {
		// The page is added to the adapter's own list, so a list handed to the constructor grows
		// as well.
		friends.addAll(more);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return friends.size();
	}

	@Override
	public FriendBean getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.friend_list_item, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.friend_item_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.friend_item_name);
			holder.city = (TextView) convertView.findViewById(R.id.friend_item_city);
			holder.follow = (ImageView) convertView.findViewById(R.id.friend_item_follow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final FriendBean friend = friends.get(position);
		ImageLoader.getInstance().displayImage(friend.getAvatar(), holder.avatar, avataroptions);
		holder.name.setText(friend.getNickname());
		holder.city.setText(friend.getCity());
		// A null uid never matches the viewer, so such a row keeps its button.
		if (friend.getUid() != null && friend.getUid().equals(AppUtils.getUid(activity))) {
			holder.follow.setVisibility(View.GONE);
		} else {
			holder.follow.setVisibility(View.VISIBLE);
			// Only the exact string "1" counts as followed; null, "0" or any other value shows the
			// add icon.
			holder.follow.setImageResource("1".equals(friend.getUlisten()) ? R.drawable.myinfo_attentioned
					: R.drawable.myinfo_add_attention);
			// A new listener is set on every bind so a recycled button acts on this row's friend,
			// captured as final, and not on the one it showed before.
			holder.follow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The state before the change is passed. For example, ulisten "1" is sent,
					// then set to "0", and the row redraws with the add icon.
					activity.doSetUserListenInsert(friend.getUid(), friend.getUlisten());
					friend.setUlisten("1".equals(friend.getUlisten()) ? "0" : "1");
					notifyDataSetChanged();
				}
			});
		}
		return convertView;
	}

	class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView city;
		ImageView follow;
	}
}
