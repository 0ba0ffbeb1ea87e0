package com.telverio.weagent.ui.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telverio.weagent.ui.pulltorefresh.library.internal.EmptyViewMethodAccessor;

/**
 * Pull-to-refresh around a ListView (built from this view's XML attributes). The list carries one
 * non-selectable header row and one non-selectable footer row (the loading layouts), so item
 * positions count the header.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new InternalListView(context, attrs);
		lv.setId(android.R.id.list);
		lv.addHeaderView(mHeaderLayout, null, false);
		lv.addFooterView(mFooterLayout, null, false);
		return lv;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	/**
	 * Moves the empty view in place of the list, which then shows it whenever its adapter is
	 * empty.
	 */
	public final void setEmptyView(View emptyView) {
		if (emptyView.getParent() instanceof ViewGroup) {
			((ViewGroup) emptyView.getParent()).removeView(emptyView);
		}
		mRefreshableViewWrapper.addView(emptyView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		((EmptyViewMethodAccessor) getRefreshableView())
				.setEmptyViewInternal(emptyView);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = getRefreshableView();
		Adapter adapter = lv.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		if (lv.getFirstVisiblePosition() > 1) {
			return false;
		}
		View first = lv.getChildAt(0);
		return first == null || first.getTop() >= 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = getRefreshableView();
		Adapter adapter = lv.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		int lastVisible = lv.getLastVisiblePosition();
		if (lastVisible < lv.getCount() - 2) {
			return false;
		}
		View last = lv.getChildAt(lastVisible - lv.getFirstVisiblePosition());
		return last == null || last.getBottom() <= lv.getHeight();
	}

	/** Hands AdapterView.setEmptyView to the pull-to-refresh view, so the empty view sits in place of the list. */
	class InternalListView extends ListView implements EmptyViewMethodAccessor {

		InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			PullToRefreshListView.this.setEmptyView(emptyView);
		}

		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}
