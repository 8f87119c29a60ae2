/*
 * Lists category titles and marks one position as selected. The selected row gets a white
 * background and theme-coloured text; the others get the category background and dark text. The
 * selection is kept in the adapter and starts at 0. setCurrentSelection moves it and redraws, and
 * getGroup lets a click handler read a title by position.
 */
package com.sylenex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylenex.R;

import java.util.List;

/**
 * The circle categories (first list) of the all-circles screen; the selected one is highlighted.
 */
public class GroupAdapter extends BaseAdapter {

	private final Context context;
	private final List<String> titles;
	private int currentSelection = 0;

	public GroupAdapter(Context context, List<String> titles) {
		this.context = context;
		this.titles = titles;
	}

	/** Marks the category at position as the selected one and redraws the list. */
	public void setCurrentSelection(int position) {
		currentSelection = position;
		notifyDataSetChanged();
	}

	/** The category title at position. */
	public String getGroup(int position) {
		return titles.get(position);
	}

	@Override
	public int getCount() {
		// A null titles list counts as empty, so the list view asks for no rows.
		return titles == null ? 0 : titles.size();
	}

	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_group_category, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.category_title);
		title.setText(titles.get(position));
		// Both colours are set on every bind, selected or not, so a recycled row never keeps the
		// highlight of another position.
		boolean selected = position == currentSelection;
		convertView.setBackgroundColor(context.getResources().getColor(
				selected ? android.R.color.white : R.color.category_bg));
		title.setTextColor(context.getResources().getColor(
				selected ? R.color.theme_color : R.color.text_color_dark));
		return convertView;
	}
}
