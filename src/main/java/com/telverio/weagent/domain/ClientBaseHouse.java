/*
 * Holds a saved house's name, pic_url2 and house type as strings, readable through getters only.
 */
package com.telverio.weagent.domain;

/**
 * 客户收藏的房源的基类.
 */
public class ClientBaseHouse {
	private String name;
	private String pic_url2;
	private String house_type;

	public String getName() {
		return name;
	}

	public String getPic_url2() {
		return pic_url2;
	}

	public String getHouse_type() {
		return house_type;
	}
}
