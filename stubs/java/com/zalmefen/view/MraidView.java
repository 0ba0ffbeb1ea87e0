// Stand-in for the SDK's MRAID web view (the HTML5 ad renderer): a plain View that fetches the ad address and reports ready or error.
package com.zalmefen.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zalmefen.ad.interfaces.IAdApplicationContext;
import com.zalmefen.ad.interfaces.IAdConstants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class MraidView extends View {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private MraidViewListener listener;

	public MraidView(Context context, IAdApplicationContext adContext) {
		super(context);
		setBackgroundColor(Color.LTGRAY);
	}

	public void setListener(MraidViewListener listener) {
		this.listener = listener;
	}

	/** The layout params set the size; this stand-in draws nothing that could outgrow them. */
	public void setMaxSize(int width, int height) {
	}

	/** Fetches the address on a worker thread; the listener hears the result on the main looper. */
	public void loadUrl(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String html = null;
				try {
					InputStream in = new URL(url).openStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
					in.close();
					html = out.toString("UTF-8");
				} catch (Exception e) {
				}
				loadContent(html);
			}
		}).start();
	}

	/** Null content is a failed load. */
	public void loadContent(final String html) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					if (html != null) {
						listener.onReady();
					} else {
						listener.onError();
					}
				}
			}
		});
	}

	public void resize(int width, int height) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp != null) {
			lp.width = width;
			lp.height = height;
			setLayoutParams(lp);
		}
	}

	public void close() {
		setVisibility(View.GONE);
	}

	public void hide(IAdConstants.MessageSender sender) {
		setVisibility(View.INVISIBLE);
	}

	public void show(IAdConstants.MessageSender sender) {
		setVisibility(View.VISIBLE);
	}

	/** No video plays in this stand-in: the times are dropped. */
	public void setVideoAdPlayheadTime(double time) {
	}

	public void setVideoAdDuration(double duration) {
	}

	/** There is no script engine in this stand-in: scripts are dropped. */
	public void injectJavaScript(String js) {
	}

	public void dispose() {
		listener = null;
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	public interface MraidViewListener {
		boolean onResizeCloseBefore();

		boolean onResizeCloseAfter();

		boolean onResize();

		boolean onReady();

		boolean onExpandClose();

		boolean onExpand();

		boolean onEventFired();

		void handleRequest(String url);

		boolean onError();
	}
}
