/*
 * Carries the summary of one order: car, times, amounts, flags, payment fields and the user's
 * phone and openId. Each field has a getter and setter that store or return the value unchanged.
 * No method checks or converts anything, so the status code and the type flag hold whatever the
 * caller sets. Unset int and double fields read as 0, and unset Integer fields as null.
 */
package com.dratavik.parkingwe.bean;

public class OrderInfo {
    private String carNumber;//车牌号
    private String createTime;//创建时间
    /**
     * A separate string from createTime; setting one does not fill the other.
     */
    private String createTimeStr;//创建时间Str
    private String endTime;//结束时间
    private String orderId;//订单编号
    private String inTime;//入场时间
    private String parkName;//车位名字
    private double money;//支付金额
    private String payTime;//支付时间
    private String renewOrderTime;//续停时间
    /**
     * A duration held as text, so callers parse it; e.g. two hours is 2 × 3600 × 1000 = 7200000
     * milliseconds, stored as the string "7200000".
     */
    private String seconds;//开始预约到预定结束时长  毫秒数
    private String spaceNum;//车位编号
    private double price;//应支付金额
    private String planStartTime;//预约开始时间
    private String planEndTime;//预约结束时间
    /**
     * Only the value 1 has a stated meaning; an object never given a value reads 0.
     */
    private int renewTime;//续停标志  1已续停
    /**
     * Plain int with no listed codes here; reads 0 until set.
     */
    private int status;
    private int isVip;//是否会员
    private String openId;//查询所需值
    /**
     * A primitive int, so it cannot hold null and reads 0 until set.
     */
    private int placeInfoSeq;//停车场编号
    private String phone;//用户手机号
    /**
     * An Integer in minutes, null until set; e.g. 90 stands for one and a half hours.
     */
    private Integer parkingTime;//免费停车时长 单位：分钟
    /**
     * An unset object reads 0, which matches neither 1 nor 2.
     */
    private int type;//极速车位标志位 1极速 2非极速
    private String appuserOrderinfoPaytype;//支付方式
    /**
     * An Integer, so it reads null until set, unlike the int fields in this class.
     */
    private Integer appuserOrderinfoAppid;//支付订单归属

    public Integer getAppuserOrderinfoAppid() {
        return appuserOrderinfoAppid;
    }

    public void setAppuserOrderinfoAppid(Integer appuserOrderinfoAppid) {
        this.appuserOrderinfoAppid = appuserOrderinfoAppid;
    }

    public String getAppuserOrderinfoPaytype() {
        return appuserOrderinfoPaytype;
    }

    public void setAppuserOrderinfoPaytype(String appuserOrderinfoPaytype) {
        this.appuserOrderinfoPaytype = appuserOrderinfoPaytype;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * May return null; unboxing it to int throws NullPointerException.
     */
    public Integer getParkingTime() {
        return parkingTime;
    }

    public void setParkingTime(Integer parkingTime) {
        this.parkingTime = parkingTime;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public int getPlaceInfoSeq() {
        return placeInfoSeq;
    }

    public void setPlaceInfoSeq(int placeInfoSeq) {
        this.placeInfoSeq = placeInfoSeq;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getInTime() {
        return inTime;
    }

    public void setInTime(String inTime) {
        this.inTime = inTime;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getParkName() {
        return parkName;
    }

    public void setParkName(String parkName) {
        this.parkName = parkName;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getRenewOrderTime() {
        return renewOrderTime;
    }

    public void setRenewOrderTime(String renewOrderTime) {
        this.renewOrderTime = renewOrderTime;
    }

    public String getSeconds() {
        return seconds;
    }

    public void setSeconds(String seconds) {
        this.seconds = seconds;
    }

    public String getSpaceNum() {
        return spaceNum;
    }

    public void setSpaceNum(String spaceNum) {
        this.spaceNum = spaceNum;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getPlanStartTime() {
        return planStartTime;
    }

    public void setPlanStartTime(String planStartTime) {
        this.planStartTime = planStartTime;
    }

    public String getPlanEndTime() {
        return planEndTime;
    }

    public void setPlanEndTime(String planEndTime) {
        this.planEndTime = planEndTime;
    }

    /**
     * Returns 0 for an object whose renewal flag was never set.
     */
    public int getRenewTime() {
        return renewTime;
    }

    public void setRenewTime(int renewTime) {
        this.renewTime = renewTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreateTimeStr() {
        return createTimeStr;
    }

    public void setCreateTimeStr(String createTimeStr) {
        this.createTimeStr = createTimeStr;
    }

}
