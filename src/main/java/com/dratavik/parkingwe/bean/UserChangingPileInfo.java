/*
 * Holder for one charging pile record whose text setters normalise input: every String setter
 * except setCreateTime and setUpdateTime turns null into an empty string and trims other values.
 * Numeric fields (ids, type, region code, coordinates, distance and the two machine counts) are
 * boxed and stored unchanged. Fields start null, so a normalised String getter returns null only
 * when its setter was never called, and "" after null was passed to it. Price and fee values are
 * Strings, so no arithmetic is done here.
 */
package com.dratavik.parkingwe.bean;

/** 【电动车充电桩信息】 */
public class UserChangingPileInfo {
	
	private Integer chargingPileId;
	private String changingName;
	/**
	 * changingType is an Integer code; nothing in this class limits its range.
	 */
	private Integer changingType;
	private String changingRegionName;
	private String changingCity;
	private String changingProvince;
	private String changingAddress;
	/**
	 * The coordinates are boxed Doubles stored without range checks, so null or out-of-range
	 * values pass through unchanged.
	 */
	private Double changingLat;
	private Double changingLng;
	/**
	 * The price and service fee are Strings; a caller must parse them before any calculation.
	 */
	private String changingPrice;
	private String changingServiceFee;
	private String changingLocationType;
	/**
	 * distance is only assigned through its setter; it is not computed from the coordinates inside
	 * this class.
	 */
	private Double distance;
	private String changingLocationStatus;
	private String changingStandard;
	private String changingPayType;
	private String changingCompanyPhone;
	private String changingPicture;
	private String macLocation;
	private String changingOpenTime;
	private String changingCompanyName;
	/**
	 * fastMacNum and slowMacNum are independent Integers; no total or cross-check between them is
	 * kept here.
	 */
	private Integer fastMacNum;
	private Integer slowMacNum;
	private Integer changingRegionCode;
	private String remarks;
	/**
	 * isDel is a String here, unlike the Byte flag of the same name in
	 * UserAppuserIntegralChargerules, so comparisons must use String values.
	 */
	private String isDel;
	/**
	 * createTime and updateTime are the only String fields whose setters keep null and whitespace
	 * as given.
	 */
	private String createTime;
	private String updateTime;
	public String getChangingAddress() {
		return changingAddress;
	}
	public String getChangingCity() {
		return changingCity;
	}
	public String getChangingCompanyName() {
		return changingCompanyName;
	}
	public String getChangingCompanyPhone() {
		return changingCompanyPhone;
	}
	public Double getChangingLat() {
		return changingLat;
	}
	public Double getChangingLng() {
		return changingLng;
	}
	public String getChangingLocationStatus() {
		return changingLocationStatus;
	}
	public String getChangingLocationType() {
		return changingLocationType;
	}
	public String getChangingName() {
		return changingName;
	}
	public String getChangingOpenTime() {
		return changingOpenTime;
	}
	public String getChangingPayType() {
		return changingPayType;
	}
	public String getChangingPicture() {
		return changingPicture;
	}
	public String getChangingPrice() {
		return changingPrice;
	}
	public String getChangingProvince() {
		return changingProvince;
	}
	public Integer getChangingRegionCode() {
		return changingRegionCode;
	}
	public String getChangingRegionName() {
		return changingRegionName;
	}
	public String getChangingServiceFee() {
		return changingServiceFee;
	}
	public String getChangingStandard() {
		return changingStandard;
	}
	public Integer getChangingType() {
		return changingType;
	}
	public Integer getChargingPileId() {
		return chargingPileId;
	}
	public String getCreateTime() {
		return createTime;
	}
	public Double getDistance() {
		return distance;
	}
	public Integer getFastMacNum() {
		return fastMacNum;
	}
	public String getIsDel() {
		return isDel;
	}
	public String getMacLocation() {
		return macLocation;
	}
	public String getRemarks() {
		return remarks;
	}
	public Integer getSlowMacNum() {
		return slowMacNum;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setChangingAddress(String changingAddress) {
		// Null becomes "" and other input is trimmed: "  Main St  " is stored as "Main St" and
		// null as "". Every String setter below follows this pattern except the two time setters.
		this.changingAddress = changingAddress == null ? "" : changingAddress.trim();
	}
	public void setChangingCity(String changingCity) {
		this.changingCity = changingCity == null ? "" : changingCity.trim();
	}
	public void setChangingCompanyName(String changingCompanyName) {
		this.changingCompanyName = changingCompanyName == null ? "" : changingCompanyName.trim();
	}
	public void setChangingCompanyPhone(String changingCompanyPhone) {
		this.changingCompanyPhone = changingCompanyPhone == null ? "" : changingCompanyPhone.trim();
	}
	public void setChangingLat(Double changingLat) {
		this.changingLat = changingLat;
	}
	public void setChangingLng(Double changingLng) {
		this.changingLng = changingLng;
	}
	public void setChangingLocationStatus(String changingLocationStatus) {
		this.changingLocationStatus = changingLocationStatus == null ? "" : changingLocationStatus.trim();
	}
	public void setChangingLocationType(String changingLocationType) {
		this.changingLocationType = changingLocationType == null ? "" :changingLocationType.trim();
	}
	public void setChangingName(String changingName) {
		this.changingName = changingName == null ? "" : changingName.trim();
	}
	public void setChangingOpenTime(String changingOpenTime) {
		this.changingOpenTime = changingOpenTime == null ? "" : changingOpenTime.trim();
	}
	public void setChangingPayType(String changingPayType) {
		this.changingPayType = changingPayType == null ? "" : changingPayType.trim();
	}
	public void setChangingPicture(String changingPicture) {
		this.changingPicture = changingPicture == null ? "" : changingPicture.trim();
	}
	public void setChangingPrice(String changingPrice) {
		this.changingPrice = changingPrice == null ? "" : changingPrice.trim();
	}
	public void setChangingProvince(String changingProvince) {
		this.changingProvince = changingProvince == null ? "" : changingProvince.trim();
	}
	public void setChangingRegionCode(Integer changingRegionCode) {
		this.changingRegionCode = changingRegionCode;
	}
	public void setChangingRegionName(String changingRegionName) {
		this.changingRegionName = changingRegionName == null ? "" : changingRegionName.trim();
	}
	public void setChangingServiceFee(String changingServiceFee) {
		this.changingServiceFee = changingServiceFee == null ? "" : changingServiceFee.trim();
	}
	public void setChangingStandard(String changingStandard) {
		this.changingStandard = changingStandard == null ? "" : changingStandard.trim();
	}
	public void setChangingType(Integer changingType) {
		this.changingType = changingType;
	}
	public void setChargingPileId(Integer chargingPileId) {
		this.chargingPileId = chargingPileId;
	}
	/**
	 * Stored unchanged: setCreateTime(null) leaves the field null, unlike the normalising setters.
	 */
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public void setDistance(Double distance) {
		this.distance = distance;
	}
	public void setFastMacNum(Integer fastMacNum) {
		this.fastMacNum = fastMacNum;
	}
	public void setIsDel(String isDel) {
		// setIsDel(null) yields "" and setIsDel(" 1 ") yields "1", so a flag that was set is never
		// null.
		this.isDel = isDel == null ? "" : isDel.trim();
	}
	public void setMacLocation(String macLocation) {
		this.macLocation = macLocation == null ? "" : macLocation.trim();
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks == null ? "" : remarks.trim();
	}
	public void setSlowMacNum(Integer slowMacNum) {
		this.slowMacNum = slowMacNum;
	}
	/**
	 * Like setCreateTime, this keeps null and surrounding whitespace as given.
	 */
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

}
