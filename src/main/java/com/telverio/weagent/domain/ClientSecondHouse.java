package com.telverio.weagent.domain;

/**
 * 客户收藏的二手房源.
 */
public class ClientSecondHouse extends ClientBaseHouse {
	private String pic_url2;
	private String house_type;

	public String getPic_url2() {
		return pic_url2;
	}

	public String getHouse_type() {
		return house_type;
	}
}
