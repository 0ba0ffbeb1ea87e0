package com.telverio.weagent.domain;

/**
 * 客户收藏的房源的基类.
 */
public class ClientBaseHouse {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
