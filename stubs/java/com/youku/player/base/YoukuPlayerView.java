// Stand-in for the Youku player's video view (a renderer, not rebuilt): shows which video plays.
package com.youku.player.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class YoukuPlayerView extends TextView {
	public YoukuPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFF000000);
		setTextColor(0xFFFFFFFF);
		setGravity(Gravity.CENTER);
	}

	/** Hands the activity its player, later on the main thread. */
	public void initialize(final YoukuBasePlayerActivity activity) {
		final YoukuPlayer player = new YoukuPlayer(activity, this);
		new Handler(Looper.getMainLooper()).post(() -> activity.onInitializationSuccess(player));
	}
}
