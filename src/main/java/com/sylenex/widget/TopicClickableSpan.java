/*
 * A ClickableSpan bound to one topic id: a tap starts TopicListActivity with the id under the
 * extra "tpid", and it is drawn in the theme colour without the default underline.
 */
package com.sylenex.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.sylenex.R;
import com.sylenex.activity.TopicListActivity;

/**
 * The "#topic#" at the end of a theme's text: drawn in the theme colour, a tap opens the topic's
 * thread list.
 */
public class TopicClickableSpan extends ClickableSpan {

	private final Context context;
	private final String tpid;

	public TopicClickableSpan(Context context, String tpid) {
		this.context = context;
		this.tpid = tpid;
	}

	@Override
	public void onClick(View widget) {
		Intent intent = new Intent(context, TopicListActivity.class);
		intent.putExtra("tpid", tpid);
		// Started from the context given at construction, which also supplies the colour resource
		// in updateDrawState.
		context.startActivity(intent);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(context.getResources().getColor(R.color.theme_color));
		ds.setUnderlineText(false);
	}
}
