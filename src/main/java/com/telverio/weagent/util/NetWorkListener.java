package com.telverio.weagent.util;

/**
 * Two callbacks, for showing and hiding a view that reports network state.
 */
public interface NetWorkListener {
	public void appearView();
	public void hideView();
}
