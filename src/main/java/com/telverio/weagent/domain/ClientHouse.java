/*
 * Wraps one followed item that is either a wanted request, a rental or a sale listing, chosen by
 * follow_type: "1" picks wanted, "2" picks the rental, and every other value picks the sale. The
 * helper getters read follow_type on each call. It must therefore be set before any of them runs
 * (a null throws), and the matching house object must be present.
 */
package com.telverio.weagent.domain;

import com.telverio.weagent.util.FileUtils;

public class ClientHouse {
	private ClientWantedHouse wanted;//求租资源
	private ClientRentHouse rentResources;// 出租资源
	private ClientSecondHouse secondHouses; // 出售资源
	//需要 求租时，有这三个值
	private String id;
	private String wanted_id;
	private String follow_type;
	
	public ClientRentHouse getRentResources() {
		return rentResources;
	}
	public void setRentResources(ClientRentHouse rentResources) {
		this.rentResources = rentResources;
	}
	public ClientSecondHouse getSecondHouses() {
		return secondHouses;
	}
	public void setSecondHouses(ClientSecondHouse secondHouses) {
		this.secondHouses = secondHouses;
	}
	public ClientWantedHouse getWanted() {
		return wanted;
	}
	public void setWanted(ClientWantedHouse wanted) {
		this.wanted = wanted;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getWanted_id() {
		return wanted_id;
	}
	public void setWanted_id(String wanted_id) {
		this.wanted_id = wanted_id;
	}
	public String getFollow_type() {
		return follow_type;
	}
	public void setFollow_type(String follow_type) {
		this.follow_type = follow_type;
	}
	public String getHousePicUrl() {
		String pic_url2 = null;
		// Only "2" uses the rental. Every other value, including "1", reads the sale listing, so a
		// wanted item needs secondHouses set before this is called.
		if(follow_type.equals("2")){
			pic_url2 = FileUtils.getRentPhoneCell(this.rentResources.getPic_url2());
		}else{
			pic_url2 = FileUtils.getSecondPhoneCell(this.secondHouses.getPic_url2());
		}
		return pic_url2;
	}
	public String getHouseType(){
		String type = null;
		if(follow_type.equals("2")){
			type = rentResources.getHouse_type();
		}else{
			type = secondHouses.getHouse_type();
		}
		return type;
	}
	public String getWantedName(){
		// Any type other than "1" yields an empty string without touching wanted; for "1" the name
		// comes back trimmed.
		return follow_type.equals("1") ? wanted.getName().trim() : "" ;
	}
	
	/**
	 * Returns the chosen member as the shared base type; for example, follow_type "3" returns
	 * secondHouses.
	 */
	public ClientBaseHouse getClientBaseHouse(){
		ClientBaseHouse clientBaseHouse = null;
		if(follow_type.equals("1")){
			clientBaseHouse = wanted;
		}else if(follow_type.equals("2")){
			clientBaseHouse = rentResources;
		}else{
			clientBaseHouse = secondHouses;
		}
		return clientBaseHouse;
	}
	
	
}
