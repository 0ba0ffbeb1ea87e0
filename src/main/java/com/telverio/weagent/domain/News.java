/*
 * A plain bean for one news item. Every field is held as text, including publish_time and
 * click_count, and pic_url is a list of strings. Fields stay null until set, so code that reads
 * one must allow for null; NewsRelListAdapter reads only the title.
 */
package com.telverio.weagent.domain;

import java.util.List;

/**
 * 一条新闻: 列表行与新闻详情共用.
 */
public class News {
	private String id;
	private String title;
	private String abstracts;
	private String publish_time;
	private String click_count;
	private String content;
	private List<String> pic_url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAbstracts() {
		return abstracts;
	}

	public void setAbstracts(String abstracts) {
		this.abstracts = abstracts;
	}

	public String getPublish_time() {
		return publish_time;
	}

	public void setPublish_time(String publish_time) {
		this.publish_time = publish_time;
	}

	public String getClick_count() {
		return click_count;
	}

	public void setClick_count(String click_count) {
		this.click_count = click_count;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<String> getPic_url() {
		return pic_url;
	}

	public void setPic_url(List<String> pic_url) {
		this.pic_url = pic_url;
	}
}
