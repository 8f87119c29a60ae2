/*
 * Popup list backed by an AbstractSpinerAdapter, set up like SpinerPopWindow but answering through
 * a DataCallback. The constructor fixes the width, focus and background, refreshData replaces the
 * rows and redraws them, and a row click dismisses the popup before calling itemListener with the
 * position.
 */
package com.sylenex.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sylenex.adapter.AbstractSpinerAdapter;
import com.sylenex.adapter.DataCallback;
import com.sylenex.util.AppUtils;

import java.util.HashMap;
import java.util.List;

/**
 * The "more" menu under the title bar's right button of a theme: rows of "title" text and "icon"
 * drawable id. Picking a row closes the menu and tells the listener the row's index.
 */
public class MorePopupMenu extends PopupWindow implements AdapterView.OnItemClickListener {

	private AbstractSpinerAdapter<Object> adapter;
	private DataCallback itemListener;

	/**
	 * selIndex: the row marked as selected until refreshData gives another.
	 */
	public MorePopupMenu(Context context, int selIndex) {
		super(context);
		ListView listView = new ListView(context);
		listView.setBackgroundColor(Color.WHITE);
		listView.setOnItemClickListener(this);
		adapter = new AbstractSpinerAdapter<Object>(context);
		listView.setAdapter(adapter);
		// Static on the adapter class, so this sets the selected row for every such adapter, not
		// only this menu's.
		AbstractSpinerAdapter.mSelectItem = selIndex;
		setContentView(listView);
		// The width is fixed at 140 dp; the height follows the rows.
		setWidth(AppUtils.dip2px(context, 140));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// Being focusable and outside-touchable with a background drawable lets a tap outside the
		// popup or the back key close the menu.
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void refreshData(List<HashMap<String, Object>> list, int selIndex) {
		adapter.refreshData(list, selIndex);
		adapter.notifyDataSetChanged();
	}

	public void setItemListener(DataCallback listener) {
		itemListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dismiss();
		// With no listener set, a tap only closes the menu.
		if (itemListener != null) {
			itemListener.onItemClick(position);
		}
	}
}
