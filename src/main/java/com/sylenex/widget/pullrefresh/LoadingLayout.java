/*
 * Builds its views in code: an inner vertical LinearLayout holds the state text and the
 * last-updated label and is GONE while idle. showPull and showRefreshing set the state text and
 * show the inner layout, and reset hides it again. setLastUpdatedLabel shows or hides the label by
 * whether it has text.
 */
package com.sylenex.widget.pullrefresh;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The one header row of the pull-to-refresh views. It has no height while idle and shows the pull
 * hint, or "正在刷新..." while refreshing, with the last-updated label under it.
 */
class LoadingLayout extends LinearLayout implements ILoadingLayout {
	private final LinearLayout content;
	private final TextView stateText;
	private final TextView labelText;

	LoadingLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
		content = new LinearLayout(context);
		content.setOrientation(VERTICAL);
		content.setGravity(Gravity.CENTER);
		// 10dp in pixels, e.g. 30px at a density of 3, above and below the texts.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				getResources().getDisplayMetrics());
		content.setPadding(0, padding, 0, padding);
		stateText = new TextView(context);
		stateText.setGravity(Gravity.CENTER);
		labelText = new TextView(context);
		labelText.setGravity(Gravity.CENTER);
		// Hidden until setLastUpdatedLabel gives it text, so an empty label takes no line.
		labelText.setVisibility(View.GONE);
		content.addView(stateText);
		content.addView(labelText);
		addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// GONE rather than INVISIBLE, so the idle row takes no height.
		content.setVisibility(View.GONE);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		labelText.setText(label);
		labelText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
	}

	void showPull(boolean releaseToRefresh) {
		// True picks the text asking to let go; false picks the one asking to keep pulling.
		stateText.setText(releaseToRefresh ? "松开刷新" : "下拉刷新");
		content.setVisibility(View.VISIBLE);
	}

	void showRefreshing() {
		stateText.setText("正在刷新...");
		content.setVisibility(View.VISIBLE);
	}

	void reset() {
		content.setVisibility(View.GONE);
	}
}
