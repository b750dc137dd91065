/*
 * Holds the details of one park as a serializable bean of boxed numbers and strings, filled and
 * read through plain setters and getters with no other logic. Setters store values unchanged, and
 * some getters normalize on read. A null string field reads as "" and other strings come back
 * trimmed; a null payType reads as "0"; a null isReserve or isReserveFull reads as 2; a null
 * parkStatus, totalNum or vacancyNum reads as 0. All other getters return the stored value as is,
 * so they can yield null. Instances share no state and need no call order.
 */
package com.dratavik.parkingwe.bean;

import java.io.Serializable;

/**
 * All fields are boxed numbers or Strings and start as null. Serializable needs no custom code
 * because Double, String and Integer are each Serializable.
 */
public class ParkDetailsInfo implements Serializable {
	/**
	 * The canvas size is stored as two Doubles. getCanvasHigh and getCanvasWidth return null when
	 * unset, and unboxing that into a double throws NullPointerException.
	 */
	private Double canvasHigh;
	private Double canvasWidth;
	/**
	 * canvasWidthHighRate is a separate String and is not computed from canvasWidth and
	 * canvasHigh, so setting a dimension leaves it unchanged.
	 */
	private String canvasWidthHighRate;
	private String chargeDescription;
	/**
	 * The compr picture fields and the picture fields further down are eight independent Strings;
	 * none is derived from another.
	 */
	private String comprPictureFour;

	private String comprPictureOne;
	private String comprPictureThree;
	private String comprPictureTwo;
	/**
	 * distance is stored as given and returned as is; nothing here computes it from lat and lng.
	 */
	private Double distance;
	private String entranceMode;

	private String floorName;
	/**
	 * freeHour and freeMinute are kept apart, and this class never combines them into one
	 * duration.
	 */
	private Double freeHour;

	private Double freeMinute;
	private String hasCharger;

	private String height;
	private String isMapSelectLocation;

	private String isOnlineSelectLocation;

	/**
	 * isReserve and isReserveFull read as 2 when null. Callers can unbox them without a null
	 * check, but they can't tell an unset value from a stored 2.
	 */
	private Integer isReserve;

	private Integer isReserveFull;

	private String isVip;

	private Double lat;
	private Double lng;


	/**
	 * openingTimes, like the other fields whose getters don't default, can come back null or with
	 * its whitespace intact.
	 */
	private String openingTimes;
	private String parkAddress;
	private String parkClass;
	private String parkDeteil;

	private String parkName;
	private Integer parkSeq;

	/**判断停车场当前状态*/
	private Integer parkStatus;

	/**
	 * The parking space size is separate from the canvas size above and has no default, so both
	 * Doubles may read null.
	 */
	private Double parkingSpaceHigh;
	private Double parkingSpaceWidth;
	private String payType;

	private String payment;

	private String pictureFour;

	private String pictureOne;
	private String pictureThree;
	private String pictureTwo;


	private String placeFlag;
	private Integer placeInfoNumberic;
	private String placeInfoPhone;
	/**
	 * price and reservePrice are independent Doubles. priceType is an Integer stored beside them,
	 * and no rule here ties the three together.
	 */
	private Double price;
	private Integer priceType;

	private Double reservePrice;

	private String scheduledPrompt;
	private String showReserveType;
	private Double topFree;
    /**
     * The getters turn null counts into 0, and nothing checks that vacancyNum stays within
     * totalNum.
     */
    private Integer totalNum;
    private Integer vacancyNum;

	public Double getCanvasHigh() {
		return canvasHigh;
	}

	public Double getCanvasWidth() {
		return canvasWidth;
	}

	public String getCanvasWidthHighRate() {
		return canvasWidthHighRate;
	}

	public String getChargeDescription() {
		// Trims on each read while the field keeps the original text. After setChargeDescription("
		// free ") this returns "free", and a null field gives "".
		return (chargeDescription == null) ? "" : chargeDescription.trim();
	}

	public String getComprPictureFour() {
		return comprPictureFour;
	}

	public String getComprPictureOne() {
		return comprPictureOne;
	}

	public String getComprPictureThree() {
		return comprPictureThree;
	}

	public String getComprPictureTwo() {
		return comprPictureTwo;
	}

	public Double getDistance() {
		return distance;
	}

	public String getEntranceMode() {
		return (entranceMode == null) ? "" : entranceMode.trim();
	}

	public String getFloorName() {
		return floorName;
	}

	public Double getFreeHour() {
		return freeHour;
	}

	public Double getFreeMinute() {
		return freeMinute;
	}

	public String getHasCharger() {
		return (hasCharger == null) ? "" : hasCharger.trim();
	}

	public String getHeight() {
		return height;
	}

	public String getIsMapSelectLocation() {
		return isMapSelectLocation;
	}

	public String getIsOnlineSelectLocation() {
		return isOnlineSelectLocation;
	}

	public Integer getIsReserve() {
		// Example: with no setIsReserve call, or after setIsReserve(null), this gives 2; after
		// setIsReserve(1) it gives 1.
		return (isReserve == null) ? 2: isReserve;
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

	public String getOpeningTimes() {
		return openingTimes;
	}

	public String getParkAddress() {
		return (parkAddress == null) ? "" : parkAddress.trim();
	}

	public String getParkClass() {
		return (parkClass == null) ? "" : parkClass.trim();
	}

	public String getParkDeteil() {
		return (parkDeteil == null) ? "" : parkDeteil.trim();
	}

	public String getParkName() {
		return (parkName == null) ? "" : parkName.trim();
	}

	public Integer getParkSeq() {
		return parkSeq;
	}

	/**
	 * Null becomes 0, so int status = getParkStatus() never throws, but an unset status and a
	 * stored 0 read the same.
	 */
	public Integer getParkStatus() {
		return (parkStatus == null) ? 0 : parkStatus;
	}

	public Double getParkingSpaceHigh() {
		return parkingSpaceHigh;
	}

	public Double getParkingSpaceWidth() {
		return parkingSpaceWidth;
	}

	public String getPayType() {
		// The null default is "0", unlike the "" used by the other string getters. A stored " 2 "
		// reads back as "2".
		return payType == null ? "0" : payType.trim();
	}

	public String getPayment() {
		return payment;
	}

	public String getPictureFour() {
		return pictureFour;
	}

	public String getPictureOne() {
		return pictureOne;
	}

	public String getPictureThree() {
		return pictureThree;
	}

	public String getPictureTwo() {
		return pictureTwo;
	}

	public String getPlaceFlag() {
		return placeFlag;
	}

	public Integer getPlaceInfoNumberic() {
		return placeInfoNumberic;
	}

	public String getPlaceInfoPhone() {
		return placeInfoPhone;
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

	public String getScheduledPrompt() {
		// Same rule as the other text getters: null gives "" and surrounding whitespace is dropped
		// on every read.
		return (scheduledPrompt == null) ? "" : scheduledPrompt.trim();
	}

	public String getShowReserveType() {
		return showReserveType;
	}

	public Double getTopFree() {
		return topFree;
	}

	public Integer getTotalNum() {
		return (totalNum == null) ? 0 : totalNum;
	}

	public Integer getVacancyNum() {
		// Example: a bean with totalNum 10 and no vacancyNum reads back 10 and 0.
		return (vacancyNum == null) ? 0 : vacancyNum;
	}

	/**
	 * Setters store the argument exactly as given, including null or untrimmed text. All
	 * normalization lives in the getters, so a field and its getter can differ.
	 */
	public void setCanvasHigh(Double canvasHigh) {
		this.canvasHigh = canvasHigh;
	}

	public void setCanvasWidth(Double canvasWidth) {
		this.canvasWidth = canvasWidth;
	}

	public void setCanvasWidthHighRate(String canvasWidthHighRate) {
		this.canvasWidthHighRate = canvasWidthHighRate;
	}

	public void setChargeDescription(String chargeDescription) {
		this.chargeDescription = chargeDescription;
	}

	public void setComprPictureFour(String comprPictureFour) {
		this.comprPictureFour = comprPictureFour;
	}

	public void setComprPictureOne(String comprPictureOne) {
		this.comprPictureOne = comprPictureOne;
	}

	public void setComprPictureThree(String comprPictureThree) {
		this.comprPictureThree = comprPictureThree;
	}

	public void setComprPictureTwo(String comprPictureTwo) {
		this.comprPictureTwo = comprPictureTwo;
	}

	public void setDistance(Double distance) {
		this.distance = distance;
	}

	public void setEntranceMode(String entranceMode) {
		this.entranceMode = entranceMode;
	}

	public void setFloorName(String floorName) {
		this.floorName = floorName;
	}

	public void setFreeHour(Double freeHour) {
		this.freeHour = freeHour;
	}

	public void setFreeMinute(Double freeMinute) {
		this.freeMinute = freeMinute;
	}

	public void setHasCharger(String hasCharger) {
		this.hasCharger = hasCharger;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setIsMapSelectLocation(String isMapSelectLocation) {
		this.isMapSelectLocation = isMapSelectLocation;
	}

	public void setIsOnlineSelectLocation(String isOnlineSelectLocation) {
		this.isOnlineSelectLocation = isOnlineSelectLocation;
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

	public void setOpeningTimes(String openingTimes) {
		this.openingTimes = openingTimes;
	}

	public void setParkAddress(String parkAddress) {
		this.parkAddress = parkAddress;
	}

	public void setParkClass(String parkClass) {
		this.parkClass = parkClass;
	}

	public void setParkDeteil(String parkDeteil) {
		this.parkDeteil = parkDeteil;
	}

	public void setParkName(String parkName) {
		this.parkName = parkName;
	}

	public void setParkSeq(Integer parkSeq) {
		this.parkSeq = parkSeq;
	}

	public void setParkStatus(Integer parkStatus) {
		this.parkStatus = parkStatus;
	}

	public void setParkingSpaceHigh(Double parkingSpaceHigh) {
		this.parkingSpaceHigh = parkingSpaceHigh;
	}

	public void setParkingSpaceWidth(Double parkingSpaceWidth) {
		this.parkingSpaceWidth = parkingSpaceWidth;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

	public void setPictureFour(String pictureFour) {
		this.pictureFour = pictureFour;
	}

	public void setPictureOne(String pictureOne) {
		this.pictureOne = pictureOne;
	}

	public void setPictureThree(String pictureThree) {
		this.pictureThree = pictureThree;
	}

	public void setPictureTwo(String pictureTwo) {
		this.pictureTwo = pictureTwo;
	}

	public void setPlaceFlag(String placeFlag) {
		this.placeFlag = placeFlag;
	}

	public void setPlaceInfoNumberic(Integer placeInfoNumberic) {
		this.placeInfoNumberic = placeInfoNumberic;
	}

	public void setPlaceInfoPhone(String placeInfoPhone) {
		this.placeInfoPhone = placeInfoPhone;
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

	public void setScheduledPrompt(String scheduledPrompt) {
		this.scheduledPrompt = scheduledPrompt;
	}

	public void setShowReserveType(String showReserveType) {
		this.showReserveType = showReserveType;
	}

	public void setTopFree(Double topFree) {
		this.topFree = topFree;
	}

	public void setTotalNum(Integer totalNum) {
		this.totalNum = totalNum;
	}

	public void setVacancyNum(Integer vacancyNum) {
		this.vacancyNum = vacancyNum;
	}
}
