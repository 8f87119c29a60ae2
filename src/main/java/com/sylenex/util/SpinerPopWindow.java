/*
 * Wraps a ListView backed by an AbstractSpinerAdapter inside a fixed-width popup. The constructor
 * sets up the window once, refreshData replaces the rows and redraws them, and each row click goes
 * through onItemClick to the IOnItemSelectListener set by setItemListener.
 */
package com.sylenex.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sylenex.adapter.AbstractSpinerAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * Drop-down menu of rows ("title" text and "icon" drawable id) under a title-bar button. Picking a
 * row closes the menu and tells the listener the row's index.
 */
public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {
	private ListView mListView;
	private AbstractSpinerAdapter<Object> mAdapter;
	private AbstractSpinerAdapter.IOnItemSelectListener mItemSelectListener;

	/**
	 * selIndex: the row marked as selected until refreshData gives another.
	 */
	public SpinerPopWindow(Context context, int selIndex) {
		super(context);
		mListView = new ListView(context);
		mListView.setBackgroundColor(Color.WHITE);
		mListView.setOnItemClickListener(this);
		mAdapter = new AbstractSpinerAdapter<Object>(context);
		mListView.setAdapter(mAdapter);
		// mSelectItem is static on the adapter class, so this write reaches every
		// AbstractSpinerAdapter, including the one in MorePopupMenu.
		AbstractSpinerAdapter.mSelectItem = selIndex;
		setContentView(mListView);
		// The width is fixed at 140 dp converted to pixels; the height follows the rows.
		setWidth(AppUtils.dip2px(context, 140));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Being focusable and outside-touchable with a background drawable lets a tap outside the
		// popup or the back key dismiss it.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void setItemListener(AbstractSpinerAdapter.IOnItemSelectListener listener) {
		mItemSelectListener = listener;
	}

	public void refreshData(List<HashMap<String, Object>> list, int selIndex) {
		mAdapter.refreshData(list, selIndex);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// With no listener set, a tap only closes the menu.
		dismiss();
		if (mItemSelectListener != null) {
			mItemSelectListener.onItemClick(pos);
		}
	}
}
