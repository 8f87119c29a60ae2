/*
 * Builds its footer row lazily and reuses it after that: every state method goes through show(),
 * which toggles a small progress bar, a text line and a holder for a no-data layout. dismiss()
 * only hides the content, so the row stays added to the list.
 */
package com.sylenex.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The paging footer of PullToZoomListView and MyFooderListView (the same states as the footer of
 * the pull-to-refresh list): first loading, loading more, no more, no data (a text or a layout),
 * hidden. The footer row is added to the list the first time a state is shown.
 */
class ListFooter {

	private final ListView listView;
	private LinearLayout footView;
	private LinearLayout footContent;
	private ProgressBar footProgress;
	private TextView footText;
	private FrameLayout footNoData;
	private int footNoDataLayout;

	ListFooter(ListView listView) {
		this.listView = listView;
	}

	void showFirstLoading() {
		show(true, "数据加载中……", 0);
	}

	void showLoading() {
		show(true, "正在加载更多……", 0);
	}

	void showMsg() {
		show(false, "没有更多了", 0);
	}

	/** No data: the layout layoutId, or the text "暂无数据" when layoutId is 0. */
	void showNoData(int layoutId) {
		// Example: showNoData(0) shows the text alone, while a non-zero id hides the text and
		// shows that layout.
		show(false, layoutId == 0 ? "暂无数据" : null, layoutId);
	}

	void dismiss() {
		// If no state was ever shown, nothing has been built and there is nothing to hide.
		if (footView != null) {
			footContent.setVisibility(View.GONE);
		}
	}

	private void show(boolean loading, String text, int layoutId) {
		if (footView == null) {
			Context context = listView.getContext();
			// The row keeps its place in the list; hiding footContent leaves it with no height.
			footView = new LinearLayout(context);
			footContent = new LinearLayout(context);
			footContent.setOrientation(LinearLayout.VERTICAL);
			footContent.setGravity(Gravity.CENTER);
			// 10 dp converted to pixels by screen density, for example 20 px at density 2.
			int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
			footContent.setPadding(0, padding, 0, padding);
			footProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			footText = new TextView(context);
			footText.setGravity(Gravity.CENTER);
			footNoData = new FrameLayout(context);
			footContent.addView(footProgress);
			footContent.addView(footText);
			footContent.addView(footNoData);
			footView.addView(footContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			// Added as not selectable, so tapping the footer produces no item click.
			listView.addFooterView(footView, null, false);
		}
		footContent.setVisibility(View.VISIBLE);
		footProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		footText.setText(text);
		// A null text hides the line instead of leaving an empty gap.
		footText.setVisibility(text == null ? View.GONE : View.VISIBLE);
		if (layoutId != 0) {
			// The layout is inflated only when the id changes, so repeated no-data calls reuse the
			// views already inflated.
			if (footNoDataLayout != layoutId) {
				footNoData.removeAllViews();
				LayoutInflater.from(listView.getContext()).inflate(layoutId, footNoData, true);
				footNoDataLayout = layoutId;
			}
			footNoData.setVisibility(View.VISIBLE);
		} else {
			footNoData.setVisibility(View.GONE);
		}
	}
}
