/*
 * Maps a tapped row of the new-topic list to its topic. It then calls the activity's
 * onTopicItemClick with the adapter, the topic's tpid and the row's index.
 */
package com.sylenex.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 新帖广场列表项的点击：打开点中的帖子（列表头不计入位置）。
 */
public class TopicItemClickListener implements AdapterView.OnItemClickListener {

	private final NewTopicListActivity activity;

	public TopicItemClickListener(NewTopicListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (activity.topicAdapter == null) {
			return;
		}
		// Subtracting the header rows turns a list position into an adapter index: with one
		// header, position 3 is topic 2, and a tap on the header gives -1 and is ignored.
		int index = position - ((ListView) parent).getHeaderViewsCount();
		if (index >= 0 && index < activity.topicAdapter.getCount()) {
			activity.onTopicItemClick(activity, activity.topicAdapter, activity.topicAdapter.getTpid(index), index, false);
		}
	}
}
