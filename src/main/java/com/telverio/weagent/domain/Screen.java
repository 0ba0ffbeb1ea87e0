/*
 * Builds the full query for a listing search: location, money range, day window, radius, paging,
 * filters and sort order. createDefault makes an instance with empty or zero values and a fresh
 * location and filter. setCondition then copies a Condition's coordinates, range, day window and
 * radius into it. limit stays null until setLimit is called.
 */
package com.telverio.weagent.domain;

public class Screen {
	public final static String ORDER_DISTANCE = "distance";
	public final static String ORDER_PUBLISH_TIME = "publish_time";
	public final static String ORDER_TRUST_DEGREE = "trust_degree";
	/**
	 * 权限码，假定只有三个值: 普通 000100,vip 000101,金牌 000102
	 */
	private String diploma;
	/**
	 * 我所在位置:出售，出租 起点
	 */
	private MyLocation home; 
	/**
	 * 单位：分
	 */
	private float moneyRange = 0;
	/**
	 * N天以内发布的房源
	 */
	private int beforeDay;
	private float distance;
	/**
	 * 分页范围
	 */
	private Limit limit;
	/**
	 * 筛选条件
	 */
	private Filtrate filtrate;
	/**
	 * 排序方式，值为ORDER_DISTANCE,ORDER_PUBLISH_TIME,ORDER_TRUST_DEGREE中的一种。
	 */
	private String order;
	
	// 创建一个默认的Screen对象。
	public static synchronized Screen createDefault(){
		// Synchronized on the class. Each call returns a new object, with beforeDay and distance
		// at 0 rather than the Condition defaults of 1 day and 1000 m.
		Screen screen = new Screen();
		screen.setDiploma("");
		screen.setHome(new MyLocation());
		screen.setMoneyRange(0);
		screen.setBeforeDay(0);
		screen.setDistance(0.0f);
		screen.setHome(new MyLocation());
		Filtrate filtrate = new Filtrate();
		MoneyRange moneyRange = new MoneyRange();
		// The filter gets its own empty money range object, separate from the float moneyRange
		// field.
		filtrate.setMoneyRange(moneyRange );
		screen.setFiltrate(filtrate);
		// An empty order matches none of the three ORDER_ constants.
		screen.setOrder("");
		return screen;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	@Override
	public String toString() {
		// distance is not included in this text.
		return "Screen [diploma=" + diploma + ", home="
				+ home + ", moneyRange=" + moneyRange
				+ ", beforeDay=" + beforeDay + ", limit=" + limit
				+ ", filtrate=" + filtrate + ", order=" + order + "]";
	}
	
	/**
	 * Writes the coordinates into the existing home object instead of replacing it. home must
	 * therefore be non-null (createDefault ensures this), and anyone else holding that object sees
	 * the change. Diploma, limit, filter and order are left untouched. The radius is read through
	 * Condition.getDistance, which logs if it is zero.
	 */
	public void setCondition(Condition c){
		home.setLatitude(c.getHome().getLatitude());
		home.setLongitude(c.getHome().getLongitude());
		moneyRange = c.getMoneyRange();
		beforeDay = c.getBeforeDay();
		distance = c.getDistance();
	}
	
	public String getDiploma() {
		return diploma;
	}

	public void setDiploma(String diploma) {
		this.diploma = diploma;
	}

	public MyLocation getHome() {
		return home;
	}

	public void setHome(MyLocation home) {
		this.home = home;
	}

	public float getMoneyRange() {
		return moneyRange;
	}

	public void setMoneyRange(float moneyRange) {
		this.moneyRange = moneyRange;
	}

	public int getBeforeDay() {
		return beforeDay;
	}

	public void setBeforeDay(int beforeDay) {
		this.beforeDay = beforeDay;
	}

	public Limit getLimit() {
		return limit;
	}

	public void setLimit(Limit limit) {
		this.limit = limit;
	}

	public Filtrate getFiltrate() {
		return filtrate;
	}

	public void setFiltrate(Filtrate filtrate) {
		this.filtrate = filtrate;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}
	
	
}
