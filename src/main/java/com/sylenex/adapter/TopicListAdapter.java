/*
 * Lists topics as "#title#" cells and colours the one whose position equals selected. Callers
 * write selected directly and must then call notifyDataSetChanged themselves. setTopicDatas
 * replaces the whole list.
 */
package com.sylenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylenex.R;
import com.sylenex.bean.entity.Topic;

import java.util.ArrayList;
import java.util.List;

/**
 * The topics offered on the publish screen, one "#name#" cell each.
 */
public class TopicListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Topic> topics = new ArrayList<Topic>();
	/** The position of the chosen topic, -1 while none is chosen. */
	public int selected = -1;

	public TopicListAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	public void setTopicDatas(List<Topic> topics) {
		// Null becomes an empty list so getCount never dereferences null. A non-null list is kept
		// by reference, not copied, so a caller's later edits show on the next redraw.
		this.topics = topics == null ? new ArrayList<Topic>() : topics;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return topics.size();
	}

	@Override
	public Topic getItem(int position) {
		return topics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.publish_topic_item, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.publish_topic_name);
		name.setText("#" + getItem(position).getTitle() + "#");
		// The colour is set in both cases so a recycled view never keeps another position's
		// highlight. selected is a position, not a topic, so after a new list is set it marks
		// whatever topic now sits at that index.
		name.setTextColor(convertView.getResources().getColor(position == selected ? R.color.theme_color : R.color.text_color_gray));
		return convertView;
	}
}
