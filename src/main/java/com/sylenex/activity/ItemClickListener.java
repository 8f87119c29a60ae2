/*
 * One item-click listener shared by two screens and dispatched on the activity's runtime type;
 * taps on any other screen do nothing.
 */
package com.sylenex.activity;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 列表项的点击。ActivitiesListActivity：打开该活动下点中的帖子（列表头不计入位置）；
 * ThemeDetailWebActivity：点回复里选中的图片即去掉它。
 */
public class ItemClickListener implements AdapterView.OnItemClickListener {

	private final Activity activity;

	public ItemClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (activity instanceof ActivitiesListActivity) {
			ActivitiesListActivity host = (ActivitiesListActivity) activity;
			// Header rows count in position. With one header, position 3 is topic index 2, and a
			// tap on the header gives a negative index and is ignored.
			int index = position - ((ListView) parent).getHeaderViewsCount();
			if (index >= 0 && index < host.topicAdapter.getCount()) {
				// The upper bound also drops taps on rows past the adapter, such as a footer.
				host.onTopicItemClick(host, host.topicAdapter, host.activityId, index, true);
			}
		} else if (activity instanceof ThemeDetailWebActivity) {
			// ThemeDetailWebActivity: a tap on a picture picked for the reply takes it out again.
			ThemeDetailWebActivity host = (ThemeDetailWebActivity) activity;
			if (host.selectedPics != null && position < host.selectedPics.size()) {
				// position indexes selectedPics directly, so the grid must show the pictures in
				// the list's order.
				host.selectedPics.remove(position);
				if (host.selectedPics.isEmpty()) {
					host.picGrid.setVisibility(View.GONE);
				} else {
					// One column per picture keeps the remaining pictures on one row; with none
					// left, the grid is hidden instead.
					host.picGrid.setNumColumns(host.selectedPics.size());
				}
				if (host.imageGridAdapter != null) {
					host.imageGridAdapter.updateData(host.selectedPics);
				}
			}
		}
	}
}
