/*
 * Replaces the spanned text with its own string, drawn in white on a red rounded box. draw,
 * getSize and MeasureText all set text size 25 on the paint they are given, and that size stays
 * set afterward.
 */
package com.sylenex.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class RoundSpan extends ReplacementSpan {
	private String mString;

	public RoundSpan(String _str) {
		mString = _str;
	}

	private String tag = "RoundSpan";

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
			float x, int top, int y, int bottom, Paint paint) {
		// The box starts 13 pixels below top and reaches 10 pixels past the text width; the text
		// inside is shifted 5 pixels right.
		RectF rect = new RectF(x, top+13, x + MeasureText(paint, mString, start, end)+10, bottom);
		paint.setColor(Color.RED);
		canvas.drawRoundRect(rect, 5, 5, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(25);
		canvas.drawText(mString, start, end, x+5, y+2, paint);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end,
			FontMetricsInt fm) {
		paint.setTextSize(25);
		return Math.round((MeasureText(paint, mString, start, end)));
	}

	/**
	 * Measures mString, not text, so start and end index into mString and must lie within its
	 * length.
	 */
	private float MeasureText(Paint paint, CharSequence text, int start, int end) {
		paint.setTextSize(25);
		return paint.measureText(mString, start, end);
	}

}
