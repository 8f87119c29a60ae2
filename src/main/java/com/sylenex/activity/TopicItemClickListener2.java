/*
 * Makes a tapped recommended topic the post's topic. Its id goes into topicId, and its title is
 * shown in the theme colour. The adapter's selected field is set to the row and the list is
 * redrawn so that row appears marked.
 */
package com.sylenex.activity;

import android.view.View;
import android.widget.AdapterView;

import com.sylenex.R;
import com.sylenex.bean.entity.Topic;

/**
 * 发帖界面推荐话题的点击：选中该话题（与从全部话题选回的结果相同）。
 */
public class TopicItemClickListener2 implements AdapterView.OnItemClickListener {

	private final PublishTopicActivity activity;

	public TopicItemClickListener2(PublishTopicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Topic topic = activity.topicAdapter.getItem(position);
		activity.topicId = topic.getId();
		activity.topicNameView.setTextColor(activity.getResources().getColor(R.color.theme_color));
		// For a topic titled Travel, the label reads #Travel#.
		activity.topicNameView.setText("#" + topic.getTitle() + "#");
		activity.topicAdapter.selected = position;
		activity.topicAdapter.notifyDataSetChanged();
	}
}
