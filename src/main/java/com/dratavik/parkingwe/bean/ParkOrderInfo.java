/*
 * Holds one parking order as a flat bean of strings and boxed numbers, with getters and setters
 * and no logic between fields. Every getter returns the stored value untouched, so a field that
 * was never set reads as null. Unboxing a null Double or Integer result throws
 * NullPointerException. Setters only assign, so related fields, such as a time and its Str
 * companion or the several order identifiers, are never kept in step by this class.
 */
package com.dratavik.parkingwe.bean;

/**
 * 停车订单
 */
public class ParkOrderInfo {
    private String carNo;
    /**
     * couponMoney is a String while discountMoney, money and payMoney are Double, so the caller
     * must parse couponMoney before doing arithmetic across them.
     */
    private String couponMoney;
    /**
     * createTime and createTimeStr are two independent fields. The same pairing holds for endTime,
     * payTime and startTime with their Str fields.
     */
    private String createTime;
    private String createTimeStr;
    private Double discountMoney;
    private String endTime;
    private String endTimeStr;
    private Double money;
    /**
     * orderId, parkOrderId, partnerOrderId and payId are all free-form Strings; no uniqueness or
     * format is checked.
     */
    private String orderId;
    /**
     * parkId, spaceId and userId are boxed Integers, so each may be null and must be checked
     * before unboxing.
     */
    private Integer parkId;
    private String parkOrderId;
    private String parkingTime;
    private String partnerOrderId;
    private String payId;
    private Double payMoney;
    private String payTime;
    private String payTimeStr;
    private String payType;
    private String remark;
    /**
     * renewDate and renewTime are stored apart as plain Strings; nothing combines or validates
     * them.
     */
    private String renewDate;
    private String renewTime;
    /**
     * second is a String, not a number, so any duration math needs it parsed first.
     */
    private String second;
    private Integer spaceId;
    private String startTime;
    private String startTimeStr;
    /**
     * status is a String, and this class defines no set of allowed values.
     */
    private String status;
    private Integer userId;
    /**
     * voucherIds is a single String, not a list; the class does no splitting or parsing of it.
     */
    private String voucherIds;


    public String getCarNo() {
        return carNo;
    }

    public String getCouponMoney() {
        return couponMoney;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCreateTimeStr() {
        return createTimeStr;
    }

    public Double getDiscountMoney() {
        return discountMoney;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getEndTimeStr() {
        return endTimeStr;
    }

    public Double getMoney() {
        return money;
    }

    public String getOrderId() {
        return orderId;
    }

    public Integer getParkId() {
        return parkId;
    }

    public String getParkOrderId() {
        return parkOrderId;
    }

    public String getParkingTime() {
        return parkingTime;
    }

    public String getPartnerOrderId() {
        return partnerOrderId;
    }

    public String getPayId() {
        return payId;
    }

    public Double getPayMoney() {
        return payMoney;
    }

    public String getPayTime() {
        return payTime;
    }

    public String getPayTimeStr() {
        return payTimeStr;
    }

    public String getPayType() {
        return payType;
    }

    public String getRemark() {
        return remark;
    }

    public String getRenewDate() {
        return renewDate;
    }

    public String getRenewTime() {
        return renewTime;
    }

    public String getSecond() {
        return second;
    }

    public Integer getSpaceId() {
        return spaceId;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStartTimeStr() {
        return startTimeStr;
    }

    public String getStatus() {
        return status;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getVoucherIds() {
        return voucherIds;
    }

    /**
     * The setters below assign the argument as given, with no trimming or null replacement, unlike
     * the defaulting getters of the park detail beans.
     */
    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public void setCouponMoney(String couponMoney) {
        this.couponMoney = couponMoney;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCreateTimeStr(String createTimeStr) {
        this.createTimeStr = createTimeStr;
    }

    public void setDiscountMoney(Double discountMoney) {
        this.discountMoney = discountMoney;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setEndTimeStr(String endTimeStr) {
        this.endTimeStr = endTimeStr;
    }

    public void setMoney(Double money) {
        this.money = money;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setParkId(Integer parkId) {
        this.parkId = parkId;
    }

    public void setParkOrderId(String parkOrderId) {
        this.parkOrderId = parkOrderId;
    }

    public void setParkingTime(String parkingTime) {
        this.parkingTime = parkingTime;
    }

    public void setPartnerOrderId(String partnerOrderId) {
        this.partnerOrderId = partnerOrderId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public void setPayMoney(Double payMoney) {
        this.payMoney = payMoney;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public void setPayTimeStr(String payTimeStr) {
        this.payTimeStr = payTimeStr;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRenewDate(String renewDate) {
        this.renewDate = renewDate;
    }

    public void setRenewTime(String renewTime) {
        this.renewTime = renewTime;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public void setSpaceId(Integer spaceId) {
        this.spaceId = spaceId;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStartTimeStr(String startTimeStr) {
        this.startTimeStr = startTimeStr;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setVoucherIds(String voucherIds) {
        this.voucherIds = voucherIds;
    }
}
