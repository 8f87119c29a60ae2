/*
 * Opens the user page of the tapped friend row.
 */
package com.sylenex.activity;

import android.view.View;
import android.widget.AdapterView;

import com.sylenex.bean.model.FriendBean;
import com.sylenex.util.AppUtils;

/**
 * 粉丝 / 关注列表的点击：打开这个人的主页。The list's refresh header and paging footer are not
 * friends and are ignored.
 */
public class FriendItemClickListener implements AdapterView.OnItemClickListener {

	private final MyFriendActivity activity;

	public FriendItemClickListener(MyFriendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Asking the adapter view for the item, instead of indexing a list by position, returns
		// the row's own object. Header and footer rows therefore come back as something other than
		// FriendBean.
		Object item = parent.getItemAtPosition(position);
		// Rows whose uid AppUtils.isNull rejects are ignored as well.
		if (item instanceof FriendBean && !AppUtils.isNull(((FriendBean) item).getUid())) {
			AppUtils.toUserCenter(activity, ((FriendBean) item).getUid());
		}
	}
}
