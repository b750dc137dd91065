/*
 * Carries one park entry for a reservation list as a serializable bean whose getters and setters
 * read and write fields declared at the end of the class. Every setter stores its argument
 * unchanged with no trimming or checks, and every field starts as null.
 */
package com.dratavik.parkingwe.bean;

import java.io.Serializable;
import java.util.List;

public class VIPParkReserveListBean implements Serializable{
	public String getChargeDescription() {
		return chargeDescription;
	}

	public Double getDistance() {
		return distance;
	}

	/**
	 * Returns the same list object that setIdleTime stored, not a copy, so callers changing it
	 * change this bean's state.
	 */
	public List<String> getIdleTime() {
		return idleTime;
	}

	/**
	 * The reserve flags are Integer rather than boolean, so each can be null or any number; no
	 * particular value is given a meaning here.
	 */
	public Integer getIsReserve() {
		return isReserve;
	}

	public Integer getIsReserveFull() {
		return isReserveFull;
	}

	public String getIsVip() {
		return isVip;
	}

	public Double getLat() {
		return lat;
	}

	public Double getLng() {
		return lng;
	}

	public String getParkAddress() {
		return parkAddress;
	}

	public String getParkClass() {
		return parkClass;
	}

	public String getParkName() {
		return parkName;
	}

	public Integer getParkSeq() {
		return parkSeq;
	}

	/**
	 * price and reservePrice are whole Integer values while distance is a Double; nothing here
	 * converts between them.
	 */
	public Integer getPrice() {
		return price;
	}

	public Integer getPriceType() {
		return priceType;
	}

	public Integer getReservePrice() {
		return reservePrice;
	}

	public void setChargeDescription(String chargeDescription) {
		this.chargeDescription = chargeDescription;
	}

	public void setDistance(Double distance) {
		this.distance = distance;
	}

	/**
	 * Keeps the caller's list reference, so later edits to that list show through getIdleTime.
	 */
	public void setIdleTime(List<String> idleTime) {
		this.idleTime = idleTime;
	}

	public void setIsReserve(Integer isReserve) {
		this.isReserve = isReserve;
	}

	public void setIsReserveFull(Integer isReserveFull) {
		this.isReserveFull = isReserveFull;
	}

	public void setIsVip(String isVip) {
		this.isVip = isVip;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public void setLng(Double lng) {
		this.lng = lng;
	}

	public void setParkAddress(String parkAddress) {
		this.parkAddress = parkAddress;
	}

	public void setParkClass(String parkClass) {
		this.parkClass = parkClass;
	}

	public void setParkName(String parkName) {
		this.parkName = parkName;
	}

	public void setParkSeq(Integer parkSeq) {
		this.parkSeq = parkSeq;
	}

	public void setPrice(Integer price) {
		this.price = price;
	}

	public void setPriceType(Integer priceType) {
		this.priceType = priceType;
	}

	public void setReservePrice(Integer reservePrice) {
		this.reservePrice = reservePrice;
	}

	/**
	 * Fields declared after the accessors are still visible to them, since member order in a Java
	 * class does not affect access from methods.
	 */
	private String chargeDescription;
	private Double distance;
	private List<String> idleTime;
	private Integer isReserve;
	private Integer isReserveFull;
	private String isVip;
	private Double lat;
	private Double lng;
	private String parkAddress;
	private String parkClass;
	private String parkName;
	private Integer parkSeq;
	private Integer price;
	private Integer priceType;

	private Integer reservePrice;
}
