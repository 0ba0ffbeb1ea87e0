/*
 * Describes one wanted request on top of BaseHouse: a price range, a house type code, remarks,
 * direction of the deal, expected time, publication time and title. All values are strings stored
 * without checks, so the codes listed beside housetype and contact_type are not enforced here.
 */
package com.telverio.weagent.domain;

public class WantedHouse extends BaseHouse {
	private String rent_to;//租房价格
	private String rent_up;//出售价格
	/**
	 * Held alongside rent_to and rent_up, with no link between the three in this class.
	 */
	private String rent;
	/*房屋基本情况类（房屋）—后期扩展字段*/
	private String housetype;//1未知  2一居室 3两居室 4三居室 5四居室及以上、1未知  2住宅 3商业
	private String remark;
	
	/**
	 *	买入买出、租入租出 1，买入 ：0
	 */
	private String contact_type;
	
	/**
	 * 	出售时间
	 */
	private String excepttime;
	
	/**
	 * 	发布时间
	 */
	private String publish_time;
	
	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPublish_time() {
		return publish_time;
	}

	public void setPublish_time(String publish_time) {
		this.publish_time = publish_time;
	}

	public String getContact_type() {
		return contact_type;
	}

	public void setContact_type(String contact_type) {
		this.contact_type = contact_type;
	}

	public String getExcepttime() {
		return excepttime;
	}

	public void setExcepttime(String excepttime) {
		this.excepttime = excepttime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRent_to() {
		return rent_to;
	}

	public void setRent_to(String rent_to) {
		this.rent_to = rent_to;
	}

	public String getRent() {
		return rent;
	}

	public void setRent(String rent) {
		this.rent = rent;
	}

	public String getRent_up() {
		return rent_up;
	}

	public void setRent_up(String rent_up) {
		this.rent_up = rent_up;
	}

	public String getHousetype() {
		return housetype;
	}

	public void setHousetype(String housetype) {
		this.housetype = housetype;
	}
	
}
