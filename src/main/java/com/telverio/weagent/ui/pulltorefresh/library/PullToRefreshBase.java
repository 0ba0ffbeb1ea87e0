package com.telverio.weagent.ui.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical LinearLayout around a scrollable view. A drag down while the view shows its start, or
 * up while it shows its end, past a threshold and then released, asks the listener to refresh.
 * The pull is shown by a loading layout at the start (header) or end (footer).
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Distance (dp) the pull must reach, after friction, for a release to refresh. */
	private static final float PULL_THRESHOLD_DP = 50;
	private static final float FRICTION = 2.0f;

	/** The callers pull from both ends, the one way this view pulls. */
	public static enum Mode {
		BOTH
	}

	public static interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	final LoadingLayout mHeaderLayout;
	final LoadingLayout mFooterLayout;
	final FrameLayout mRefreshableViewWrapper;
	private final T mRefreshableView;
	private final int mTouchSlop;
	private final float mThreshold;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private float mInitialY;
	private boolean mIsBeingDragged;
	private boolean mPullingFromStart;
	private boolean mRefreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density;
		mHeaderLayout = new LoadingLayout(context, "下拉刷新", "松开刷新", "正在刷新...");
		mFooterLayout = new LoadingLayout(context, "上拉加载更多", "松开加载", "正在加载...");
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableViewWrapper.addView(mRefreshableView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(mRefreshableViewWrapper, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Creates the wrapped view; it shows mHeaderLayout and mFooterLayout at its ends. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the wrapped view shows its first item, so a pull down may start. */
	protected abstract boolean isReadyForPullStart();

	/** True when the wrapped view shows its last item, so a pull up may start. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	/** Sets the pull label of the chosen loading layouts; no caller sets their other labels, drawable or typeface. */
	public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart,
			final boolean includeEnd) {
		return new ILoadingLayout() {
			public void setPullLabel(CharSequence pullLabel) {
				if (includeStart) {
					mHeaderLayout.mPullLabel = pullLabel;
				}
				if (includeEnd) {
					mFooterLayout.mPullLabel = pullLabel;
				}
			}

			public void setRefreshingLabel(CharSequence refreshingLabel) {
			}

			public void setReleaseLabel(CharSequence releaseLabel) {
			}

			public void setLastUpdatedLabel(CharSequence lastUpdatedLabel) {
			}

			public void setLoadingDrawable(Drawable imageDrawable) {
			}

			public void setTextTypeface(Typeface tf) {
			}
		};
	}

	/** Ends a refresh (if one runs) and hides the loading layouts. */
	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeaderLayout.hide();
		mFooterLayout.hide();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			pullTo(event.getY());
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			mIsBeingDragged = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			pullTo(event.getY());
			return true;
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				release(event.getY());
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged && !mRefreshing) {
				onRefreshComplete();
			}
			mIsBeingDragged = false;
			return true;
		}
		return false;
	}

	/** Starts a drag once the finger has left the touch slop toward a ready end, and shows it. */
	private void pullTo(float y) {
		float dy = y - mInitialY;
		if (!mIsBeingDragged && !mRefreshing) {
			if (dy > mTouchSlop && isReadyForPullStart()) {
				mIsBeingDragged = true;
				mPullingFromStart = true;
			} else if (dy < -mTouchSlop && isReadyForPullEnd()) {
				mIsBeingDragged = true;
				mPullingFromStart = false;
			}
		}
		if (mIsBeingDragged) {
			(mPullingFromStart ? mHeaderLayout : mFooterLayout)
					.pull(pullDistance(dy) >= mThreshold);
		}
	}

	private float pullDistance(float dy) {
		return (mPullingFromStart ? dy : -dy) / FRICTION;
	}

	private void release(float y) {
		if (pullDistance(y - mInitialY) < mThreshold) {
			onRefreshComplete();
			return;
		}
		mRefreshing = true;
		if (mPullingFromStart) {
			mHeaderLayout.refreshing();
			if (mOnRefreshListener2 != null) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			}
		} else {
			mFooterLayout.refreshing();
			if (mOnRefreshListener2 != null) {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	/** The row shown at one end while pulling and refreshing; it has no height when idle. */
	static class LoadingLayout extends FrameLayout {
		private final TextView mText;
		private final CharSequence mReleaseLabel, mRefreshingLabel;
		CharSequence mPullLabel;

		LoadingLayout(Context context, CharSequence pull, CharSequence release,
				CharSequence refreshing) {
			super(context);
			mPullLabel = pull;
			mReleaseLabel = release;
			mRefreshingLabel = refreshing;
			int pad = (int) (12 * getResources().getDisplayMetrics().density);
			mText = new TextView(context);
			mText.setGravity(Gravity.CENTER);
			mText.setPadding(pad, pad, pad, pad);
			mText.setTextColor(Color.DKGRAY);
			mText.setVisibility(View.GONE);
			addView(mText, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}

		void pull(boolean canRelease) {
			show(canRelease ? mReleaseLabel : mPullLabel);
		}

		void refreshing() {
			show(mRefreshingLabel);
		}

		void hide() {
			mText.setVisibility(View.GONE);
		}

		private void show(CharSequence label) {
			mText.setText(label);
			mText.setVisibility(View.VISIBLE);
		}
	}
}
