package com.telverio.weagent.ui.pulltorefresh.library.internal;

import android.view.View;

/**
 * Interface that allows PullToRefreshBase to hijack the call to
 * AdapterView.setEmptyView().
 */
public interface EmptyViewMethodAccessor {

	/**
	 * AdapterView.setEmptyView() should be hijacked by ensuring that calls are
	 * passed to setEmptyViewInternal() instead. This is to stop usages of the
	 * Empty View from hiding Pull UI.
	 * 
	 * @param emptyView
	 *            - EmptyView passed to setEmptyView()
	 */
	public void setEmptyViewInternal(View emptyView);

	/**
	 * Should call through to AdapterView.setEmptyView() passing the View to
	 * setEmptyView()
	 * 
	 * @param emptyView
	 */
	public void setEmptyView(View emptyView);

}
