// Stand-in for the splash SDK's ad core (ad request, web rendering, tracking): a plain View whose ad request answers on the main looper with one action, whose showing posts an impression track, and whose tap closes it.
package com.jallatix.android;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedList;
import java.util.Queue;

public abstract class JallaTixAdBase extends View {
	JallaTixAdListener mListener;
	Object lpgActionCallback;
	Object actionCallback;
	Object webClient;
	Queue<JallaTixAction> actionQueue = new LinkedList<JallaTixAction>();
	View viewSwitcher;
	View frontWebView;
	View backWebView;
	Context context;
	int mDisplayType;
	long mContentType;
	int mActionType;
	long mSdkRequestTime;
	int mImpressionTimeout;
	boolean mShowCloseBtn = true;
	byte mScreenOrientation;
	int mAdWidth, mAdHeight, mRealWidth, mRealHeight;
	private String customData;
	/** The ad page after the SDK parameters were put in. */
	String adContent;

	JallaTixAdBase(Context context, int width, int height, byte screenOrientation) {
		super(context);
		this.context = context;
		mAdWidth = width;
		mAdHeight = height;
		mScreenOrientation = screenOrientation;
	}

	abstract int getAdWidth();

	abstract int getAdHeight();

	public abstract void destroyAdView();

	void releaseResources() {
	}

	String getCustomData() {
		return customData;
	}

	void setAdListener(JallaTixAdListener listener) {
		mListener = listener;
	}

	protected String replaceSDKParam(String template) {
		return template;
	}

	protected void initJallaTixAdView(Context context) {
		setBackgroundColor(Color.DKGRAY);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getParent() instanceof ViewGroup) {
					((ViewGroup) getParent()).removeView(JallaTixAdBase.this);
				}
				releaseResources();
			}
		});
	}

	/** Shown: the impression goes to a track file, which a worker thread posts to the track address and drops once taken. */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		long now = System.currentTimeMillis();
		File track = new File(getContext().getFilesDir(), "jallatix_track_" + now + ".log");
		try {
			Files.write(track.toPath(), ("impression=" + now + "&display=" + mDisplayType + "&request=" + mSdkRequestTime)
					.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			return;
		}
		JallaTixTrackPostMessage message = new JallaTixTrackPostMessage();
		message.trackPath = track.getPath();
		new Thread(message.createMessageRunnable()).start();
	}

	/** The answer comes on the main looper, after the caller's current work. */
	protected void sendADRequest() {
		mSdkRequestTime = System.currentTimeMillis();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				requestADFinish(new JallaTixAction());
			}
		});
	}

	protected void requestADFinish(JallaTixAction action) {
		adContent = replaceSDKParam(JallaTixAdTemplate.SPLASH);
		if (mListener != null) {
			mListener.onAdLoaded(this);
		}
	}
}
