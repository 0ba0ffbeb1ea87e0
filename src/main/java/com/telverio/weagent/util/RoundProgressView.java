/*
 * Draws a ring-shaped progress indicator: a light gray full circle, a coloured arc that starts at
 * the top and runs clockwise for the progress, and the percentage as text in the centre.
 */
package com.telverio.weagent.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条, 中间显示百分比(0~100).
 */
public class RoundProgressView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int progress;

	public RoundProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		// Values are clamped to 0 to 100: 150 becomes 100 and -5 becomes 0. invalidate redraws the
		// view with the new value.
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is a tenth of the width and the oval is inset by it. The text is shifted down
		// by a third of its size so that it looks vertically centred.
		float stroke = getWidth() / 10f;
		RectF oval = new RectF(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(Color.rgb(0x15, 0x65, 0xC0));
		// A start angle of -90 degrees is twelve o'clock; 25% sweeps 90 degrees.
		canvas.drawArc(oval, -90, 360 * progress / 100f, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(getHeight() / 5f);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f + paint.getTextSize() / 3, paint);
	}
}
