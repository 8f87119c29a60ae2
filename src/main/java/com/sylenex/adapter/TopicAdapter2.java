/*
 * Binds a list of two-topic rows into one row layout, putting element 0 in the left cell and
 * element 1 in the right cell. The constructor and updateData copy the given rows into the
 * adapter's own list, so later changes to the caller's list do not show. Rows are only ever
 * appended; nothing clears them. getView hands both elements to bindCell, which fills the cell's
 * views and routes a tap to the callback.
 */
package com.sylenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.lib.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylenex.R;
import com.sylenex.bean.entity.Topic;
import com.sylenex.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Topics two to a row (AllTopicNameActivity): picture, "#name#" and the number of threads. A
 * tapped topic goes to the TopicNameCallback with its id and name. The second cell of a row is
 * null when the count is odd, and then stays empty.
 */
public class TopicAdapter2 extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Each array is read at index 0 and 1, so every row must have at least two slots; a null slot
	 * is allowed and blanks that cell.
	 */
	private List<Topic[]> rows = new ArrayList<Topic[]>();
	private TopicNameCallback callback;

	public TopicAdapter2(Context context, List<Topic[]> rows, TopicNameCallback callback) {
		this.inflater = LayoutInflater.from(context);
		this.callback = callback;
		if (rows != null) {
			this.rows.addAll(rows);
		}
	}

	/** Appends the rows of a further page. */
	public void updateData(List<Topic[]> rows) {
		if (rows != null) {
			this.rows.addAll(rows);
		}
		// Notifies even when rows is null, which only redraws the current rows.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Topic[] getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.all_topic_item, parent, false);
		}
		Topic[] row = getItem(position);
		// Both cells are rebound on every call because convertView may be a recycled row that
		// still shows another row's topics and listeners.
		bindCell(convertView.findViewById(R.id.topic_cell_left), row[0]);
		bindCell(convertView.findViewById(R.id.topic_cell_right), row[1]);
		return convertView;
	}

	private void bindCell(View cell, final Topic topic) {
		if (topic == null) {
			// INVISIBLE keeps the cell's space in the layout. The listener is cleared so a
			// recycled cell cannot fire for the topic it showed before.
			cell.setVisibility(View.INVISIBLE);
			cell.setOnClickListener(null);
			return;
		}
		cell.setVisibility(View.VISIBLE);
		ImageView image = (ImageView) cell.findViewById(R.id.topic_cell_image);
		TextView name = (TextView) cell.findViewById(R.id.topic_cell_name);
		TextView count = (TextView) cell.findViewById(R.id.topic_cell_count);
		// The placeholder is set first so a recycled ImageView never keeps the previous topic's
		// picture while loading or when this topic has no image.
		image.setImageResource(R.drawable.default_pic);
		if (!StringUtils.isEmpty(topic.getImages())) {
			ImageLoader.getInstance().displayImage(topic.getImages(), image, AppUtils.getOptions());
		}
		name.setText("#" + topic.getTitle() + "#");
		// An empty count shows as zero, e.g. "" becomes "0个帖子" and "12" becomes "12个帖子".
		count.setText((StringUtils.isEmpty(topic.getThreadnum()) ? "0" : topic.getThreadnum()) + "个帖子");
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener captures this topic, so each bind replaces the listener left by an
				// earlier bind of a recycled cell.
				callback.onTopicNameClick(topic.getId(), topic.getTitle());
			}
		});
	}
}
