/*
 * Holds one reservable park entry as a serializable bean whose getters repeat the read-time
 * defaults of the park details bean. Null strings read as "" and others come back trimmed; a null
 * payType reads as "0"; null isReserve and isReserveFull read as 2; null totalNum and vacancyNum
 * read as 0. It adds an idleTime list and an Integer tags field, both returned as stored. Setters
 * assign their arguments unchanged.
 */
package com.dratavik.parkingwe.bean;

import java.io.Serializable;
import java.util.List;

public class ReservedParkingAreaInfo implements Serializable {

	private String chargeDescription;
	private Double distance;
	private String hasCharger;
	/**
	 * idleTime keeps the caller's list reference: setIdleTime doesn't copy it and getIdleTime
	 * returns it directly, so changes made through either side show in the other. Serializing this
	 * object also needs that list's implementation to be Serializable.
	 */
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
	private String payType;
	private Double price;
	private Integer priceType;
	private Double reservePrice;
	/**
	 * tags is read back unchanged and may be null.
	 */
	private Integer tags;
	private Integer totalNum;
	private Integer vacancyNum;

	public String getChargeDescription() {
		return (chargeDescription == null) ? "" : chargeDescription.trim();
	}
	
	public Double getDistance() {
		return distance;
	}
	
	public String getHasCharger() {
		return (hasCharger == null) ? "" : hasCharger.trim();
	}
	
	public List<String> getIdleTime() {
		return idleTime;
	}
	
	public Integer getIsReserve() {
		// A null isReserve becomes 2 here, so an unset value and a stored 2 look the same to
		// callers.
		return (isReserve == null) ? 2 : isReserve;
	}
	
	public Integer getIsReserveFull() {
		return (isReserveFull == null) ? 2 : isReserveFull;
	}
	
	public String getIsVip() {
		return (isVip == null) ? "" : isVip.trim();
	}
	
	public Double getLat() {
		return lat;
	}
	
	public Double getLng() {
		return lng;
	}

	public String getParkAddress() {
		return (parkAddress == null) ? "" : parkAddress.trim();
	}
	
	public String getParkClass() {
		return (parkClass == null) ? "" : parkClass.trim();
	}
	
	public String getParkName() {
		return (parkName == null) ? "" : parkName.trim();
	}

	public Integer getParkSeq() {
		return parkSeq;
	}
	
	public String getPayType() {
		// Example: null gives "0" and " 1 " gives "1". The default is "0", not the "" used for the
		// other strings.
		return payType == null ? "0" : payType.trim();
	}


	
	public Double getPrice() {
		return price;
	}


	public Integer getPriceType() {
		return priceType;
	}

	public Double getReservePrice() {
		return reservePrice;
	}

	public Integer getTags() {
		return tags;
	}
	
	public Integer getTotalNum() {
		// Null totals read as 0, so a caller comparing vacancyNum with totalNum gets 0 and 0, not
		// an exception, when neither was set.
		return (totalNum == null) ? 0 : totalNum;
	}
	
	public Integer getVacancyNum() {
		return (vacancyNum == null) ? 0 : vacancyNum;
	}
	
	public void setChargeDescription(String chargeDescription) {
		this.chargeDescription = chargeDescription;
	}
	
	public void setDistance(Double distance) {
		this.distance = distance;
	}
	
	public void setHasCharger(String hasCharger) {
		this.hasCharger = hasCharger;
	}
	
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
	
	public void setPayType(String payType) {
		this.payType = payType;
	}
	
	public void setPrice(Double price) {
		this.price = price;
	}

	
	public void setPriceType(Integer priceType) {
		this.priceType = priceType;
	}

	public void setReservePrice(Double reservePrice) {
		this.reservePrice = reservePrice;
	}

	public void setTags(Integer tags) {
		this.tags = tags;
	}

	public void setTotalNum(Integer totalNum) {
		this.totalNum = totalNum;
	}

	public void setVacancyNum(Integer vacancyNum) {
		this.vacancyNum = vacancyNum;
	}
}
