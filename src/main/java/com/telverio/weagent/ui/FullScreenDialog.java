/*
 * Builds its whole view in the constructor, so a caller only needs to call show().
 */
package com.telverio.weagent.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A loading overlay over the whole screen: a spinner and a line of text on a dimmed background.
 */
public class FullScreenDialog extends Dialog {

	public FullScreenDialog(Context context) {
		// The translucent fullscreen theme lets the layout's own background cover the screen, with
		// no title bar.
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		// Black at alpha 0x99, about 60% opaque, so the screen below stays faintly visible.
		layout.setBackgroundColor(0x99000000);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText("正在加载...");
		text.setTextColor(Color.WHITE);
		layout.addView(text);
		setContentView(layout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
