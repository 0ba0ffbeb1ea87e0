package com.telverio.weagent.adapter;

/**
 * One video of the chooser grid: its file path and whether it is checked.
 */
public class MediaModel {
	public String url;
	public boolean status;

	public MediaModel(String url, boolean status) {
		this.url = url;
		this.status = status;
	}
}
