/*
 * Serializable holder for one vehicle record, with String fields for text and times and Integer
 * fields for flags, sequence values and the owning user id. All sixteen fields are plain: each
 * setter stores its argument unchanged and each getter returns it, with no trimming, null
 * replacement or validation. Because no serialVersionUID is declared, the JVM derives one from the
 * class shape, so adding or removing members changes it and stops previously serialized forms from
 * being read.
 */
package com.dratavik.parkingwe.bean;

import java.io.Serializable;

/** 【我的爱车列表】 **/
public class UserCarInfo implements Serializable{

	/**
	 * An Integer flag stored without range checks; it is null until set.
	 */
	private Integer authentication;
	private String brand;
	/**
	 * buyTime and createTime are Strings, so no date format or ordering is enforced.
	 */
	private String buyTime;
	/**
	 * carNum and carNumber are separate fields with independent setters; nothing here keeps them
	 * in step.
	 */
	private String carNum;
	private String carNumber;
	private String carPicture;
	private Integer carSeq;
	private String createTime;
	private String distinct; // 城市
	/**
	 * Held as an Integer rather than a boolean, so it can be null or any integer; no check limits
	 * it to two values.
	 */
	private Integer isDefault; // 是否默认车辆
	private String ownerMobile;
	private String powerNum;
	private Integer queryViolation; // 是否查询违章
	private Integer suppSeq;
	private String type;
	/**
	 * The owning user id as a boxed Integer; null when never set.
	 */
	private Integer userId;
	public Integer getAuthentication() {
		return authentication;
	}
	public String getBrand() {
		return brand;
	}
	public String getBuyTime() {
		return buyTime;
	}
	public String getCarNum() {
		return carNum;
	}
	public String getCarNumber() {
		return carNumber;
	}
	public String getCarPicture() {
		return carPicture;
	}
	public Integer getCarSeq() {
		return carSeq;
	}
	public String getCreateTime() {
		return createTime;
	}
	public String getDistinct() {
		return distinct;
	}
	public Integer getIsDefault() {
		return isDefault;
	}
	public String getOwnerMobile() {
		return ownerMobile;
	}
	public String getPowerNum() {
		return powerNum;
	}
	public Integer getQueryViolation() {
		return queryViolation;
	}
	public Integer getSuppSeq() {
		return suppSeq;
	}
	public String getType() {
		return type;
	}
	public Integer getUserId() {
		return userId;
	}
	public void setAuthentication(Integer authentication) {
		this.authentication = authentication;
	}
	public void setBrand(String brand) {
		this.brand = brand;
	}
	public void setBuyTime(String buyTime) {
		this.buyTime = buyTime;
	}
	public void setCarNum(String carNum) {
		this.carNum = carNum;
	}
	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}
	public void setCarPicture(String carPicture) {
		this.carPicture = carPicture;
	}
	public void setCarSeq(Integer carSeq) {
		this.carSeq = carSeq;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public void setDistinct(String distinct) {
		this.distinct = distinct;
	}
	public void setIsDefault(Integer isDefault) {
		this.isDefault = isDefault;
	}
	public void setOwnerMobile(String ownerMobile) {
		this.ownerMobile = ownerMobile;
	}
	public void setPowerNum(String powerNum) {
		this.powerNum = powerNum;
	}
	public void setQueryViolation(Integer queryViolation) {
		this.queryViolation = queryViolation;
	}
	public void setSuppSeq(Integer suppSeq) {
		this.suppSeq = suppSeq;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setUserId(Integer userId) {
		this.userId = userId;
	}
	
	

}
