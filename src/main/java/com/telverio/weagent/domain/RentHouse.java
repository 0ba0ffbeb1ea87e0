/*
 * Holds one rental listing's details on top of BaseHouse: layout, price, floor, decoration,
 * payment method, district, publication text and picture reference. Every value is a plain string
 * stored as given. Codes such as rent_type or contact_type and amounts such as rent and area are
 * neither checked nor converted here, so callers parse them as needed.
 */
package com.telverio.weagent.domain;

public class RentHouse extends BaseHouse {
	private String direction;/*面朝方向*/
	private String rent_type;/*出租类型：0,整租 1,合租*/
	private String house_type;/* 户型（几室几厅） */
	private String rent;/* 租房价格 */
	private String contact_type;/* 1,求租 2,出租  */
	private String decorate;/* 精装 */
	private String floor;/*楼层情况*/
	private String payment;/*付款方式*/
	private String area;/*现居面积*/
	private String district;/*行政区*/
	private String method;/**找房集中方式*/
	// 昨天 3-20发布
	private String publish_time;
	/**
	 * Picture address kept exactly as set; no URL building happens in this class.
	 */
	private String pic_url2;
	private String page_title;
	private String base;
	
	public String getPic_url2() {
		return pic_url2;
	}

	public void setPic_url2(String pic_url2) {
		this.pic_url2 = pic_url2;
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

	public String getRent() {
		return rent;
	}

	public void setRent(String rent) {
		this.rent = rent;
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

	public String getPayment() {
		return payment;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}
	public String getRent_type() {
		return rent_type;
	}

	public void setRent_type(String rent_type) {
		this.rent_type = rent_type;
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

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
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
