/*
 * getFramingRect recomputes the square from the current view size on every call, and onDraw paints
 * four dimming bands around it and then the outline. drawViewfinder only invalidates, so the
 * repaint happens on the next draw pass.
 */
package com.sylenex.sys;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Drawn over the camera preview: the square scanning frame in the middle, with the rest of the
 * picture dimmed.
 */
public final class ViewfinderView extends View {

	private static final int MASK_COLOR = 0x60000000;
	private static final int FRAME_COLOR = 0xFF35C05A;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The scanning frame: a centred square of five eighths of the shorter side.
	 */
	public Rect getFramingRect() {
		// Example: on a 1080 by 1920 view, side is 1080 * 5 / 8 = 675, left is (1080 - 675) / 2 =
		// 202 and top is (1920 - 675) / 2 = 622.
		int side = Math.min(getWidth(), getHeight()) * 5 / 8;
		int left = (getWidth() - side) / 2;
		int top = (getHeight() - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Rect frame = getFramingRect();
		int width = getWidth();
		int height = getHeight();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(MASK_COLOR);
		// The top and bottom bands span the full width, while the side bands cover only the
		// frame's rows, so no area is dimmed twice.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(FRAME_COLOR);
		// The 4 px stroke is centred on the rectangle's edge, so half of it falls inside the
		// frame.
		canvas.drawRect(frame, paint);
	}

	public void drawViewfinder() {
		invalidate();
	}
}
