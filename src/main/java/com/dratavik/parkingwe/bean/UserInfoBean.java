/*
 * Holder for one user's profile summary: wallet state, personal details, a coupon count and VIP
 * fields. The id, coupon count and wallet balance are primitives, so an instance that was never
 * filled reports 0 or 0.0 rather than null, while the String fields start as null. Each setter
 * stores its argument unchanged.
 */
package com.dratavik.parkingwe.bean;

/** 【个人信息】 **/
public class UserInfoBean {

	/**
	 * walletFlag and isVip are Strings rather than booleans, so callers compare text values.
	 */
	private String walletFlag; // 是否开通钱包
	/**
	 * A primitive double, so it cannot be null and it rounds as binary floating point, unlike the
	 * BigDecimal balances in the integral classes.
	 */
	private double walletBalance; // 钱包余额
	private String appuserInfoSex; // 性别
	private String appuserInfoPicture; // 头像
	/**
	 * A primitive int, so 0 cannot be told apart from an id that was never set.
	 */
	private int appuserInfoId;
	private String appuserInfoWxname;
	private String appuserInfoPhone;
	/**
	 * The count is only assigned, never computed here, so it reflects whatever value the caller
	 * supplied.
	 */
	private int coutUserCoupon; // 优惠券
	private String appuserInfoName;
	private String isVip; // 是否vip
	/**
	 * vipPrice is a String; no numeric parsing happens here.
	 */
	private String vipPrice;

	public int getAppuserInfoId() {
		return appuserInfoId;
	}

	public String getAppuserInfoName() {
		return appuserInfoName;
	}

	public String getAppuserInfoPhone() {
		return appuserInfoPhone;
	}

	public String getAppuserInfoPicture() {
		return appuserInfoPicture;
	}

	public String getAppuserInfoSex() {
		return appuserInfoSex;
	}

	public String getAppuserInfoWxname() {
		return appuserInfoWxname;
	}


	public int getCoutUserCoupon() {
		return coutUserCoupon;
	}

	public String getIsVip() {
		return isVip;
	}

	public String getVipPrice() {
		return vipPrice;
	}

	public double getWalletBalance() {
		return walletBalance;
	}

	public String getWalletFlag() {
		return walletFlag;
	}

	public void setAppuserInfoId(int appuserInfoId) {
		this.appuserInfoId = appuserInfoId;
	}

	public void setAppuserInfoName(String appuserInfoName) {
		this.appuserInfoName = appuserInfoName;
	}

	public void setAppuserInfoPhone(String appuserInfoPhone) {
		this.appuserInfoPhone = appuserInfoPhone;
	}

	public void setAppuserInfoPicture(String appuserInfoPicture) {
		this.appuserInfoPicture = appuserInfoPicture;
	}

	public void setAppuserInfoSex(String appuserInfoSex) {
		this.appuserInfoSex = appuserInfoSex;
	}

	public void setAppuserInfoWxname(String appuserInfoWxname) {
		this.appuserInfoWxname = appuserInfoWxname;
	}

	public void setCoutUserCoupon(int coutUserCoupon) {
		this.coutUserCoupon = coutUserCoupon;
	}

	public void setIsVip(String isVip) {
		this.isVip = isVip;
	}

	public void setVipPrice(String vipPrice) {
		this.vipPrice = vipPrice;
	}

	public void setWalletBalance(double walletBalance) {
		this.walletBalance = walletBalance;
	}

	public void setWalletFlag(String walletFlag) {
		this.walletFlag = walletFlag;
	}

}
