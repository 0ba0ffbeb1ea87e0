/*
 * Holds a wanted request's address, block number, price and collection count on top of the fields
 * of HouseSource. All are strings stored without checks; the fields match ClientWantedHouse, but
 * this class sits on a different base type.
 */
package com.telverio.weagent.domain;

public class SourceWantedHouse extends HouseSource {
	private String address;
	private String block_num;
	/**
	 * 求购价格，单位万元
	 */
	private String rent;
	/**
	 * 共收藏多少次
	 */
	private String collect_num;
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getBlock_num() {
		return block_num;
	}
	public void setBlock_num(String block_num) {
		this.block_num = block_num;
	}
	public String getRent() {
		return rent;
	}
	public void setRent(String rent) {
		this.rent = rent;
	}
	public String getCollect_num() {
		return collect_num;
	}
	public void setCollect_num(String collect_num) {
		this.collect_num = collect_num;
	}
	
	
}
