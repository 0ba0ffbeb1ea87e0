/*
 * Carries the search parameters for a nearby-listing query: a location, a day window, a radius and
 * paging. extendScope widens the window and the radius step by step until both caps are reached,
 * and isExtendScope reports whether another step is possible.
 */
package com.telverio.weagent.domain;

import android.util.Log;

public class Condition {
	/**
	 * 权限码，假定只有三个值: 普通 000100,vip 000101,金牌 000102
	 */
	private String diploma;
	/**
	 * 查询房源，求租就是指查枫源间附近是否有求租人
	 */
	private String id;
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
	private int beforeDay = 1;
	private Limit limit;
	/**
	 * 搜索半径，单位按米处理
	 */ 
	private float distance = 1*1000;
	
	public Condition(){
	}
	public Condition(MyLocation home,Limit limit){
		this.home = home;
		this.limit = limit;
	}
	public Condition(String id){
		this.id = id;
	}
	public Condition(MyLocation home){
		this.home = home;
	}
	
	public boolean isExtendScope(){
		// True while there are fewer than 7 days or less than 5000 m. Both must reach their caps
		// before this returns false.
		return (this.beforeDay < 7 || !(this.distance >= 5*1000)) ;
	}
	/**
	 * 扩大搜索范围
	 */
	public void extendScope(){
		// Each call adds one day up to 7 and 1000 m while the radius is below 5000. From the
		// defaults (1 day, 1000 m), four calls give 5 days and 5000 m, and two more give 7 days;
		// after that, calls change nothing. A radius of 4500 m grows to 5500 m, because only the
		// starting value is checked.
		if(isExtendScope()){
			if(beforeDay<7){
			beforeDay++;
			}
			if(distance<5*1000){
			distance += 1*1000;
			}
		}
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

	public float getDistance() {
		// A zero radius is only logged with a stack trace; the value is still returned.
		if(distance == 0){
			try{
				throw new Exception();
			}catch(Exception e){
				Log.e("getDistance", "distance is 0");
				e.printStackTrace();
			}
		}
		return distance;
	}

	public void setDistance(float distance) {
		// Zero is logged the same way but still stored.
		if(distance == 0){
			try{
				throw new Exception();
			}catch(Exception e){
				Log.e("setDistance", "distance is 0");
				e.printStackTrace();
			}
		}
		this.distance = distance;
	}

	public Limit getLimit() {
		return limit;
	}

	public void setLimit(Limit limit) {
		this.limit = limit;
	}
}
