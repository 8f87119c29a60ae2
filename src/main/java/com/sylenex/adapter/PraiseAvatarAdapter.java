/*
 * Shows one row of circular praiser avatars. The adapter holds its own copy of the users. getCount
 * caps the visible cells at how many fit the screen width, while the full list stays stored.
 * addMySelf moves or inserts the current user at the front, so the first cell is always theirs
 * after a praise. Each cell resets to the default avatar before loading its picture.
 */
package com.sylenex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.common.lib.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylenex.R;
import com.sylenex.model.entity.PraiseUser;
import com.sylenex.util.AppUtils;
import com.sylenex.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The avatars of a thread's praisers under the thread (one row of the praise grid): as many as
 * fit the screen width, newest first. getItem gives the PraiseUser of a cell; all of them are
 * listed by AllPraiseActivity.
 */
public class PraiseAvatarAdapter extends BaseAdapter {

	private Context context;
	private List<PraiseUser> users = new ArrayList<PraiseUser>();
	private int cellSize;
	/**
	 * Cells that fit one row; e.g. at density 3 a cell is 108 + 18 = 126px, and (1080 - 72) / 126
	 * = 8. It is never below 1.
	 */
	private int maxCount;

	public PraiseAvatarAdapter(Context context, List<PraiseUser> users, int screenWidth) {
		this.context = context;
		if (users != null) {
			this.users.addAll(users);
		}
		this.cellSize = AppUtils.dip2px(context, 36);
		int cellWidth = cellSize + AppUtils.dip2px(context, 6);
		this.maxCount = Math.max(1, (screenWidth - AppUtils.dip2px(context, 24)) / cellWidth);
	}

	/** The user has just praised the thread: their avatar comes first. */
	public void addMySelf(PraiseUser user) {
		// Walks backwards so removing an entry does not skip the next one; every earlier entry
		// with the same uid goes, so the user appears once. A null uid removes nothing.
		for (int i = users.size() - 1; i >= 0; i--) {
			if (user.getUid() != null && user.getUid().equals(users.get(i).getUid())) {
				users.remove(i);
			}
		}
		users.add(0, user);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Users beyond maxCount stay stored but are not shown; positions still index the full list
		// from its start.
		return Math.min(users.size(), maxCount);
	}

	@Override
	public PraiseUser getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CircleImageView avatar = (CircleImageView) convertView;
		if (avatar == null) {
			avatar = new CircleImageView(context);
			avatar.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
		}
		// Reset first, so a recycled cell never shows the previous user while loading or when the
		// url is empty.
		avatar.setImageResource(R.drawable.default_avatar);
		String url = getItem(position).getAvatar();
		if (!StringUtils.isEmpty(url)) {
			ImageLoader.getInstance().displayImage(url, avatar, AppUtils.getOptions());
		}
		return avatar;
	}
}
