/*
 * Holds one sale listing's details on top of BaseHouse: price, layout, floor, decoration,
 * district, orientation, building age, publication text and picture reference. Every value is a
 * plain string stored as given, so price, area and house_age carry no unit or numeric check here.
 * Callers convert them before comparing or sorting.
 */
package com.telverio.weagent.domain;

public class SecondHouse extends BaseHouse {
	private String price;/* 出售价格 */
	private String contact_type;/* 1,求租 2,出租  */
	private String decorate;/*精装*/
	private String floor;/*楼层情况*/
	private String base;/*基本费用*/
	private String area;/*现居面积*/
	private String district;/*行政区*/
	private String direction;/*面朝方向*/
	private String house_type;/* 户型（几室几厅） */
	// 昨天 3-20发布
	private String publish_time;
	/**
	 * Picture address kept exactly as set; no URL building happens in this class.
	 */
	private String pic_url2;
	private String house_age;/*房龄*/
	private String page_title;
	
	

	public String getPic_url2() {
		return pic_url2;
	}

	public void setPic_url2(String pic_url2) {
		this.pic_url2 = pic_url2;
	}

	public String getHouse_age() {
		return house_age;
	}

	public void setHouse_age(String house_age) {
		this.house_age = house_age;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}
	
	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getHouse_type() {
		return house_type;
	}

	public void setHouse_type(String house_type) {
		this.house_type = house_type;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getDecorate() {
		return decorate;
	}

	public void setDecorate(String decorate) {
		this.decorate = decorate;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPublish_time() {
		return publish_time;
	}

	public void setPublish_time(String publish_time) {
		this.publish_time = publish_time;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}
	
	public String getBase() {
		return base;
	}

	public void setBase(String base) {
		this.base = base;
	}

	public String getContact_type() {
		return contact_type;
	}

	public void setContact_type(String contact_type) {
		this.contact_type = contact_type;
	}

	
	public String getPage_title() {
		return page_title;
	}

	public void setPage_title(String page_title) {
		this.page_title = page_title;
	}

}
