/*
 * Holds a user's call statistics: week, day and overall totals and two rates, all as strings, plus
 * an array of per-day call counts. Values are stored as given, with no arithmetic linking the
 * totals to the array. toString lists everything for logging.
 */
package com.telverio.weagent.domain;

import java.util.Arrays;

public class MyAchievements {
	private String weekTotal;
	private String dayTotal;
	private String callTotal;
	private String dayRate;
	private String monthRate;
	public String getDayRate() {
		return dayRate;
	}
	public void setDayRate(String dayRate) {
		this.dayRate = dayRate;
	}
	public String getMonthRate() {
		return monthRate;
	}
	public void setMonthRate(String monthRate) {
		this.monthRate = monthRate;
	}
	public Achievement[] getDayCallNum() {
		return dayCallNum;
	}
	public void setDayCallNum(Achievement[] dayCallNum) {
		this.dayCallNum = dayCallNum;
	}
	/**
	 * May be null, in which case toString prints "null" for it.
	 */
	private Achievement[] dayCallNum;//每日接听的电话数组
	public String getWeekTotal() {
		return weekTotal;
	}
	public void setWeekTotal(String weekTotal) {
		this.weekTotal = weekTotal;
	}
	public String getDayTotal() {
		return dayTotal;
	}
	public void setDayTotal(String dayTotal) {
		this.dayTotal = dayTotal;
	}
	public String getCallTotal() {
		return callTotal;
	}
	public void setCallTotal(String callTotal) {
		this.callTotal = callTotal;
	}
	
	/**
	 * One day's call count; number starts at 0 if it is never set.
	 */
	public static class Achievement {
		private String day;		// format: 2014-10-11
		private int number = 0;
		@Override
		public String toString() {
			return "Achievement [day=" + day + ", number=" + number + "]";
		}
		public String getDay() {
			return day;
		}
		public void setDay(String day) {
			this.day = day;
		}
		public int getNumber() {
			return number;
		}
		public void setNumber(int number) {
			this.number = number;
		}
		
	}
	
	@Override
	public String toString() {
		// Arrays.toString prints each element through Achievement.toString.
		return "MyAchievements [weekTotal=" + weekTotal + ", dayTotal="
				+ dayTotal + ", callTotal=" + callTotal + ", dayRate="
				+ dayRate + ", monthRate=" + monthRate + ", dayCallNum="
				+ Arrays.toString(dayCallNum) + "]";
	}
	

}
