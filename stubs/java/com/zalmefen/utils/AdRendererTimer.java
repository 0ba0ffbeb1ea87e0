// Replacement for the missing AdRendererTimer class of the HTML5 ad SDK (com.zalmefen): counts whole seconds on the main looper until the duration.
package com.zalmefen.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts whole seconds on the main looper: onTimer(headTime) each second, then onTimerComplete()
 * once headTime reaches the duration.
 */
public class AdRendererTimer {
	private final int duration;
	private final EventHandler eventHandler;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int headTime;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			headTime++;
			eventHandler.onTimer(headTime);
			if (headTime >= duration) {
				eventHandler.onTimerComplete();
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};

	public AdRendererTimer(int duration, EventHandler eventHandler) {
		this.duration = duration;
		this.eventHandler = eventHandler;
	}

	public void start() {
		stop();
		headTime = 0;
		if (duration <= 0) {
			eventHandler.onTimerComplete();
		} else {
			handler.postDelayed(tick, 1000);
		}
	}

	public void stop() {
		handler.removeCallbacks(tick);
	}

	public interface EventHandler {
		void onTimer(int headTime);

		void onTimerComplete();
	}
}
