/*
 * Draws a line chart that maps day-of-month keys to values. Points are spaced evenly along a
 * baseline, raised in proportion to the largest value, and labelled with the day followed by xstr.
 * Data comes from SetTuView or setMap. Only setMap, and SetTuView with isDraw true, request a
 * redraw; the other setters take effect at the next draw.
 */
package com.telverio.weagent.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 折线图: 横轴为日期(日), 纵轴为当天的数量.
 */
public class MyChartView extends View {
	public enum Mstyle {
		Line
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private HashMap<Integer, Double> map;
	private int totalvalue;
	private int pjvalue;
	private String xstr = "";
	private String ystr = "";
	/**
	 * margint is the space above the plot and marginb the space below the baseline, both in
	 * pixels.
	 */
	private int margint;
	private int marginb;
	private Mstyle mstyle = Mstyle.Line;

	public MyChartView(Context context) {
		super(context);
	}

	public void SetTuView(HashMap<Integer, Double> map, int totalvalue, int pjvalue, String xstr, String ystr,
			boolean isDraw) {
		this.map = map;
		this.totalvalue = totalvalue;
		this.pjvalue = pjvalue;
		this.xstr = xstr;
		this.ystr = ystr;
		if (isDraw) {
			invalidate();
		}
	}

	public void setMap(HashMap<Integer, Double> map) {
		this.map = map;
		invalidate();
	}

	public void setTotalvalue(int totalvalue) {
		this.totalvalue = totalvalue;
	}

	public void setPjvalue(int pjvalue) {
		this.pjvalue = pjvalue;
	}

	public void setXstr(String xstr) {
		this.xstr = xstr;
	}

	public void setYstr(String ystr) {
		this.ystr = ystr;
	}

	public void setMargint(int margint) {
		this.margint = margint;
	}

	public void setMarginb(int marginb) {
		this.marginb = marginb;
	}

	public void setMstyle(Mstyle mstyle) {
		this.mstyle = mstyle;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (map == null || map.isEmpty()) {
			return;
		}
		List<Integer> days = new ArrayList<Integer>(map.keySet());
		Collections.sort(days);
		// days of the previous month (after the gap in the sorted days) come before this month's
		for (int i = 1; i < days.size(); i++) {
			if (days.get(i) - days.get(i - 1) > 1) {
				// Rotating by size - i moves the days after the gap to the front: [1,2,3,29,30,31]
				// has its gap at i 3, and rotating by 3 gives [29,30,31,1,2,3].
				Collections.rotate(days, days.size() - i);
				break;
			}
		}
		// The maximum is at least 1, so all-zero data never divides by zero, and values below 1
		// are drawn on a 0 to 1 scale.
		double max = Math.max(1, Collections.max(map.values()));
		int left = 40, bottom = getHeight() - marginb, height = bottom - margint;
		// With a single day the divisor is held at 1, so the only point sits at the left margin.
		float step = (getWidth() - left * 2f) / Math.max(1, days.size() - 1);
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(24);
		canvas.drawLine(left, bottom, getWidth() - left, bottom, paint);
		paint.setStrokeWidth(4);
		float lastX = 0, lastY = 0;
		for (int i = 0; i < days.size(); i++) {
			float x = left + i * step;
			// y is bottom - height * value / max, so a value of 5 out of a maximum of 10 with a
			// height of 400 sits 200 px above the baseline.
			float y = (float) (bottom - height * map.get(days.get(i)) / max);
			// The colour is set again on every pass because drawing the label below switches the
			// paint to dark gray; the stroke width of 4 is set after the baseline, so it applies
			// to the data lines only.
			paint.setColor(Color.rgb(0x15, 0x65, 0xC0));
			if (i > 0) {
				canvas.drawLine(lastX, lastY, x, y, paint);
			}
			canvas.drawCircle(x, y, 6, paint);
			paint.setColor(Color.DKGRAY);
			canvas.drawText(days.get(i) + xstr, x - 12, bottom + 30, paint);
			lastX = x;
			lastY = y;
		}
	}
}
