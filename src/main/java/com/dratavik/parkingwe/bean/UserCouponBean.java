/*
 * Serializable holder for one coupon record: ids, two Double amounts, text fields for type, scope,
 * status and remark, and String times for creation, use and validity. Every instance field is
 * stored and returned unchanged by its setter and getter, with no trimming, parsing or checks
 * between related values such as the validity start and end. The fixed serialVersionUID ties the
 * serialized form to that constant rather than to the class shape.
 */
package com.dratavik.parkingwe.bean;

import java.io.Serializable;

/** 【优惠券信息】 **/
public class UserCouponBean implements Serializable {

	/**
	 * Keeping this at 1L lets previously serialized instances still be read after compatible edits
	 * such as adding a field; changing it makes reading them fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String couponCreateTime;
	private String couponDiscoutType;
	/**
	 * couponId is a Long while couponInfoId is an Integer, so the two ids are not interchangeable
	 * without conversion.
	 */
	private Long couponId;
	private Integer couponInfoId;
	/**
	 * Both amounts here are boxed Doubles, so they may be null and they carry binary floating
	 * point rounding.
	 */
	private Double couponMoney;
	private String couponName;
	private String couponParkType;
	/**
	 * The park ids are held in one String; no splitting or parsing happens in this class.
	 */
	private String couponParkids;
	private String couponRegion;
	private String couponRemak;
	/**
	 * The status is free text; no set of allowed values is enforced here.
	 */
	private String couponStatus; // 状态
	private String couponType;
	private String couponUseTime;
	/**
	 * The validity start, end and period are separate Strings; nothing compares them or derives
	 * one from another.
	 */
	private String couponValidEndTime;
	private Double couponValidMoney;
	private String couponValidStartTime;
	private String couponValidTime;
	/**
	 * isChecked is a String rather than a boolean, so callers compare text values.
	 */
	private String isChecked;
	private Integer userId;

	/**
	 * A static accessor for the constant above; because it is static, bean introspection does not
	 * treat it as a property of instances.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public String getCouponCreateTime() {
		return couponCreateTime;
	}

	public String getCouponDiscoutType() {
		return couponDiscoutType;
	}

	public Long getCouponId() {
		return couponId;
	}

	public Integer getCouponInfoId() {
		return couponInfoId;
	}

	public Double getCouponMoney() {
		return couponMoney;
	}

	public String getCouponName() {
		return couponName;
	}

	public String getCouponParkType() {
		return couponParkType;
	}

	public String getCouponParkids() {
		return couponParkids;
	}

	public String getCouponRegion() {
		return couponRegion;
	}

	public String getCouponRemak() {
		return couponRemak;
	}

	public String getCouponStatus() {
		return couponStatus;
	}

	public String getCouponType() {
		return couponType;
	}

	public String getCouponUseTime() {
		return couponUseTime;
	}

	public String getCouponValidEndTime() {
		return couponValidEndTime;
	}

	public Double getCouponValidMoney() {
		return couponValidMoney;
	}

	public String getCouponValidStartTime() {
		return couponValidStartTime;
	}

	public String getCouponValidTime() {
		return couponValidTime;
	}

	public String getIsChecked() {
		return isChecked;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setCouponCreateTime(String couponCreateTime) {
		this.couponCreateTime = couponCreateTime;
	}

	public void setCouponDiscoutType(String couponDiscoutType) {
		this.couponDiscoutType = couponDiscoutType;
	}

	public void setCouponId(Long couponId) {
		this.couponId = couponId;
	}

	public void setCouponInfoId(Integer couponInfoId) {
		this.couponInfoId = couponInfoId;
	}

	public void setCouponMoney(Double couponMoney) {
		this.couponMoney = couponMoney;
	}

	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}

	public void setCouponParkType(String couponParkType) {
		this.couponParkType = couponParkType;
	}

	public void setCouponParkids(String couponParkids) {
		this.couponParkids = couponParkids;
	}

	public void setCouponRegion(String couponRegion) {
		this.couponRegion = couponRegion;
	}

	public void setCouponRemak(String couponRemak) {
		this.couponRemak = couponRemak;
	}

	public void setCouponStatus(String couponStatus) {
		this.couponStatus = couponStatus;
	}

	public void setCouponType(String couponType) {
		this.couponType = couponType;
	}

	public void setCouponUseTime(String couponUseTime) {
		this.couponUseTime = couponUseTime;
	}

	public void setCouponValidEndTime(String couponValidEndTime) {
		this.couponValidEndTime = couponValidEndTime;
	}

	public void setCouponValidMoney(Double couponValidMoney) {
		this.couponValidMoney = couponValidMoney;
	}

	public void setCouponValidStartTime(String couponValidStartTime) {
		this.couponValidStartTime = couponValidStartTime;
	}

	public void setCouponValidTime(String couponValidTime) {
		this.couponValidTime = couponValidTime;
	}

	public void setIsChecked(String isChecked) {
		this.isChecked = isChecked;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

}
