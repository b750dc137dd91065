/*
 * Holds one place record as a serializable bean of mostly String fields plus boxed Integer and
 * Double values, read and written only through plain getters and setters. Most String setters pass
 * a null straight through and otherwise store the trimmed value, so leading and trailing
 * whitespace never reaches the getters. The setters for createTime, height, openingTimes, payment,
 * placeFlag and updateTime store their argument unchanged. No field has a default, so every getter
 * returns null until its setter runs, and no method checks one field against another.
 */
package com.dratavik.parkingwe.bean;

import java.io.Serializable;

public class UserPlaceInfoconread implements Serializable {
	/**
	 * Set through a trimming setter, so it holds either null or a string without outer whitespace;
	 * an all-blank input is kept as an empty string, not turned into null.
	 */
	private String createMan;

	/**
	 * Kept exactly as the setter received it; nothing here parses or validates it as a date, and
	 * outer whitespace survives.
	 */
	private String createTime;

	/**
	 * Like createTime, stored without trimming, so it may carry outer spaces that the trimmed
	 * fields never do.
	 */
	private String height;

	private String openingTimes;

	private String payment;

	private String placeActionPricetype;

	private String placeFlag;

	private String placeInfoAddress;

	private String placeInfoBusylevel;

	private String placeInfoCharge;

	private String placeInfoCitylevel;

	private String placeInfoClass;

	private String placeInfoDetail;

	private String placeInfoFlag;

	private String placeInfoHascharger;

	private String placeInfoId;

	/**
	 * Boxed Integer rather than int, so an unset count stays null, and unboxing it in caller
	 * arithmetic would throw a NullPointerException.
	 */
	private Integer placeInfoInnum;

	private String placeInfoIsdestine;

	/**
	 * Boxed Double, so an unset coordinate reads as null instead of 0.0, which keeps a missing
	 * position apart from a real zero latitude.
	 */
	private Double placeInfoLat;

	private Double placeInfoLng;

	private String placeInfoMemo;

	private String placeInfoName;

	private Integer placeInfoNumberic;

	private Integer placeInfoOutnum;

	private String placeInfoOutstatus;

	private String placeInfoPhone;

	private String placeInfoPicturefour;

	private String placeInfoPictureone;

	private String placeInfoPicturethree;

	private String placeInfoPicturetwo;

	/**
	 * Held as a Double, so an amount such as 0.1 is a binary approximation rather than an exact
	 * decimal.
	 */
	private Double placeInfoPrice;

	private String placeInfoRegionid;

	private String placeInfoRegionname;

	private String placeInfoRelationman;

	private Integer placeInfoSeq;

	/**
	 * Like the other Double fields, null until set; no range or sign check is made, so negative
	 * values are accepted.
	 */
	private Double placeInfocommitFreehour;

	private Double placeInfocommitTopfree;

	private String placeInforIsvip;

	private String placeInforWritetype;

	/**
	 * Stored untrimmed, the same as createTime.
	 */
	private String updateTime;

	public String getCreateMan() {
		return createMan;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getHeight() {
		return height;
	}

	public String getOpeningTimes() {
		return openingTimes;
	}

	public String getPayment() {
		return payment;
	}

	public String getPlaceActionPricetype() {
		return placeActionPricetype;
	}

	public String getPlaceFlag() {
		return placeFlag;
	}

	public String getPlaceInfoAddress() {
		return placeInfoAddress;
	}

	public String getPlaceInfoBusylevel() {
		return placeInfoBusylevel;
	}

	public String getPlaceInfoCharge() {
		return placeInfoCharge;
	}

	public String getPlaceInfoCitylevel() {
		return placeInfoCitylevel;
	}

	public String getPlaceInfoClass() {
		return placeInfoClass;
	}

	public String getPlaceInfoDetail() {
		return placeInfoDetail;
	}

	public String getPlaceInfoFlag() {
		return placeInfoFlag;
	}

	public String getPlaceInfoHascharger() {
		return placeInfoHascharger;
	}

	public String getPlaceInfoId() {
		return placeInfoId;
	}

	public Integer getPlaceInfoInnum() {
		return placeInfoInnum;
	}

	public String getPlaceInfoIsdestine() {
		return placeInfoIsdestine;
	}

	public Double getPlaceInfoLat() {
		return placeInfoLat;
	}

	public Double getPlaceInfoLng() {
		return placeInfoLng;
	}

	public String getPlaceInfoMemo() {
		return placeInfoMemo;
	}

	public String getPlaceInfoName() {
		return placeInfoName;
	}

	public Integer getPlaceInfoNumberic() {
		return placeInfoNumberic;
	}

	public Integer getPlaceInfoOutnum() {
		return placeInfoOutnum;
	}

	public String getPlaceInfoOutstatus() {
		return placeInfoOutstatus;
	}

	public String getPlaceInfoPhone() {
		return placeInfoPhone;
	}

	public String getPlaceInfoPicturefour() {
		return placeInfoPicturefour;
	}

	public String getPlaceInfoPictureone() {
		return placeInfoPictureone;
	}

	public String getPlaceInfoPicturethree() {
		return placeInfoPicturethree;
	}

	public String getPlaceInfoPicturetwo() {
		return placeInfoPicturetwo;
	}

	public Double getPlaceInfoPrice() {
		return placeInfoPrice;
	}

	public String getPlaceInfoRegionid() {
		return placeInfoRegionid;
	}

	public String getPlaceInfoRegionname() {
		return placeInfoRegionname;
	}

	public String getPlaceInfoRelationman() {
		return placeInfoRelationman;
	}

	public Integer getPlaceInfoSeq() {
		return placeInfoSeq;
	}

	public Double getPlaceInfocommitFreehour() {
		return placeInfocommitFreehour;
	}

	public Double getPlaceInfocommitTopfree() {
		return placeInfocommitTopfree;
	}

	public String getPlaceInforIsvip() {
		return placeInforIsvip;
	}

	public String getPlaceInforWritetype() {
		return placeInforWritetype;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	/**
	 * Null stays null; otherwise String.trim removes leading and trailing characters up to U+0020,
	 * so " A1 " becomes "A1" and "   " becomes "".
	 */
	public void setCreateMan(String value) {
		this.createMan = value == null ? null : value.trim();
	}

	/**
	 * Unlike setCreateMan, the argument is stored as is, so " x " keeps its spaces and will not
	 * equal a trimmed "x".
	 */
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setOpeningTimes(String openingTimes) {
		this.openingTimes = openingTimes;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

	/**
	 * Trims like setCreateMan, so the value read back equals the input with outer whitespace
	 * removed.
	 */
	public void setPlaceActionPricetype(String value) {
		this.placeActionPricetype = value == null ? null : value.trim();
	}

	public void setPlaceFlag(String placeFlag) {
		this.placeFlag = placeFlag;
	}

	public void setPlaceInfoAddress(String value) {
		this.placeInfoAddress = value == null ? null : value.trim();
	}

	public void setPlaceInfoBusylevel(String value) {
		this.placeInfoBusylevel = value == null ? null : value.trim();
	}

	public void setPlaceInfoCharge(String value) {
		this.placeInfoCharge = value == null ? null : value.trim();
	}

	public void setPlaceInfoCitylevel(String value) {
		this.placeInfoCitylevel = value == null ? null : value.trim();
	}

	public void setPlaceInfoClass(String value) {
		this.placeInfoClass = value == null ? null : value.trim();
	}

	public void setPlaceInfoDetail(String value) {
		this.placeInfoDetail = value == null ? null : value.trim();
	}

	public void setPlaceInfoFlag(String value) {
		this.placeInfoFlag = value == null ? null : value.trim();
	}

	public void setPlaceInfoHascharger(String value) {
		this.placeInfoHascharger = value == null ? null : value.trim();
	}

	/**
	 * The id is trimmed, so " 42 " and "42" are stored the same, which matters wherever ids are
	 * compared with equals.
	 */
	public void setPlaceInfoId(String value) {
		this.placeInfoId = value == null ? null : value.trim();
	}

	/**
	 * No trimming applies to numbers; the Integer is stored as given, null included.
	 */
	public void setPlaceInfoInnum(Integer placeInfoInnum) {
		this.placeInfoInnum = placeInfoInnum;
	}

	public void setPlaceInfoIsdestine(String value) {
		this.placeInfoIsdestine = value == null ? null : value.trim();
	}

	public void setPlaceInfoLat(Double placeInfoLat) {
		this.placeInfoLat = placeInfoLat;
	}

	public void setPlaceInfoLng(Double placeInfoLng) {
		this.placeInfoLng = placeInfoLng;
	}

	public void setPlaceInfoMemo(String value) {
		this.placeInfoMemo = value == null ? null : value.trim();
	}

	public void setPlaceInfoName(String value) {
		this.placeInfoName = value == null ? null : value.trim();
	}

	public void setPlaceInfoNumberic(Integer placeInfoNumberic) {
		this.placeInfoNumberic = placeInfoNumberic;
	}

	public void setPlaceInfoOutnum(Integer placeInfoOutnum) {
		this.placeInfoOutnum = placeInfoOutnum;
	}

	/**
	 * Trimmed like the other String setters; no check limits the value to any fixed set of states.
	 */
	public void setPlaceInfoOutstatus(String value) {
		this.placeInfoOutstatus = value == null ? null : value.trim();
	}

	public void setPlaceInfoPhone(String value) {
		this.placeInfoPhone = value == null ? null : value.trim();
	}

	public void setPlaceInfoPicturefour(String value) {
		this.placeInfoPicturefour = value == null ? null : value.trim();
	}

	public void setPlaceInfoPictureone(String value) {
		this.placeInfoPictureone = value == null ? null : value.trim();
	}

	public void setPlaceInfoPicturethree(String value) {
		this.placeInfoPicturethree = value == null ? null : value.trim();
	}

	public void setPlaceInfoPicturetwo(String value) {
		this.placeInfoPicturetwo = value == null ? null : value.trim();
	}

	/**
	 * Stored as given; no rounding or scale is applied.
	 */
	public void setPlaceInfoPrice(Double placeInfoPrice) {
		this.placeInfoPrice = placeInfoPrice;
	}

	public void setPlaceInfoRegionid(String value) {
		this.placeInfoRegionid = value == null ? null : value.trim();
	}

	public void setPlaceInfoRegionname(String value) {
		this.placeInfoRegionname = value == null ? null : value.trim();
	}

	public void setPlaceInfoRelationman(String value) {
		this.placeInfoRelationman = value == null ? null : value.trim();
	}

	public void setPlaceInfoSeq(Integer placeInfoSeq) {
		this.placeInfoSeq = placeInfoSeq;
	}

	public void setPlaceInfocommitFreehour(Double placeInfocommitFreehour) {
		this.placeInfocommitFreehour = placeInfocommitFreehour;
	}

	public void setPlaceInfocommitTopfree(Double placeInfocommitTopfree) {
		this.placeInfocommitTopfree = placeInfocommitTopfree;
	}

	public void setPlaceInforIsvip(String value) {
		this.placeInforIsvip = value == null ? null : value.trim();
	}

	public void setPlaceInforWritetype(String value) {
		this.placeInforWritetype = value == null ? null : value.trim();
	}

	/**
	 * Stored untrimmed, matching setCreateTime rather than the trimming setters.
	 */
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
