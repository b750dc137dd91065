/*
 * Holds one favorite park entry as six plain fields with matching getters and setters. Nothing is
 * defaulted, so every getter returns null until its setter is called.
 */
package com.dratavik.parkingwe.bean;

/**
 * 我的收藏 收藏车位 
 *
 */
public class ParkFavoriteInfo {
	/**
	 * createTime is kept as a String, and no parsing or format check happens here.
	 */
	private String createTime;
	private Double distance;
	/**
	 * favoriteId and parkId are separate values; setting one never changes the other.
	 */
	private Integer favoriteId;
	private String parkAddress;
	private Integer parkId;
	private String parkName;
	
	
	public String getCreateTime() {
		return createTime;
	}
	public Double getDistance() {
		return distance;
	}
	public Integer getFavoriteId() {
		return favoriteId;
	}
	public String getParkAddress() {
		return parkAddress;
	}
	public Integer getParkId() {
		return parkId;
	}
	public String getParkName() {
		return parkName;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public void setDistance(Double distance) {
		this.distance = distance;
	}
	public void setFavoriteId(Integer favoriteId) {
		this.favoriteId = favoriteId;
	}
	public void setParkAddress(String parkAddress) {
		this.parkAddress = parkAddress;
	}
	public void setParkId(Integer parkId) {
		this.parkId = parkId;
	}
	public void setParkName(String parkName) {
		this.parkName = parkName;
	}



}
