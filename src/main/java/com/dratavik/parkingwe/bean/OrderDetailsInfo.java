/*
 * Carries the details of one parking order: the spot and car, booked, actual and renewal times,
 * amounts, flags and the spot's location. Each field has a getter and setter that store or return
 * the value without conversion or checks. No method links one field to another, so the formatted
 * time strings, the status code and the amounts are whatever the caller sets. Unset int and double
 * fields read as 0, while unset Integer and Double fields read as null. Two setters return the
 * object itself so calls can be chained; every other setter returns nothing.
 */
package com.dratavik.parkingwe.bean;

public class OrderDetailsInfo {
    private String address;//车位地址
    /**
     * Plain int with no range check; an object whose flag was never set reads 0.
     */
    private int canRenew;
    private String cancellableRemark;
    private String carNumber;
    private String createTime;
    /**
     * A Double, so it is null until set; unboxing getFreeTime() into a double on such an object
     * throws NullPointerException.
     */
    private Double freeTime;//续停免费时长
    private String inTime;//车辆驶入时间
    private String orderEndTime;//订单结束时间
    private String orderId;//订单编号
    private String orderStartTime;
    /**
     * Kept as a double while payPrice, reservePrice, voucherPrice and couponMoney are strings, so
     * comparing them needs parsing the strings first.
     */
    private double originalPrice;
    private String parkName;//车位名字
    /**
     * Held as text exactly as set; nothing here parses it or checks it is numeric.
     */
    private String payPrice;//支付金额
    private String payTime;//支付时间
    private String payType;
    private String planEndTime;
    private String planStartTime;
    private String renewEndTime;//续停结束时间
    private double renewMoney;//续停结算金额
    private String renewOrderTime;
    private String renewPayType;//续停支付方式
    private String renewStartTime;//续停开始时间
    private int renewTime;
    private String reservePrice;
    private int screenSwitch;
    private String seconds;
    private String spaceDescribe;
    private String spaceNum;//车位号
    /**
     * A new object reads status 0, the first code in the list, so an order that never had its
     * status set looks the same as one holding that code.
     */
    private int status;//0 待支付1 待入场 2 停车中 3 已结束 4 已取消
    private String admissionTime;
    /**
     * Together with lng this defaults to 0.0, so a location never set reads as the point 0,0
     * rather than as missing.
     */
    private double lat;//车位纬度
    private double lng;//车位经度
    private String renewDate;
    private String voucherPrice;//抵扣代金券
    private String isVipPay;

    /**
     * Unlike originalPrice and renewMoney, which read 0.0 when unset, this reads null and must be
     * null-checked before unboxing.
     */
    private Double totalMoney;//应该支付金额
    /**
     * These four strings are stored apart from orderEndTime, orderStartTime, planEndTime and
     * planStartTime; setting one of those does not fill the matching string, so callers must set
     * both.
     */
    private String orderEndTimeStr;
    private String orderStartTimeStr;
    private String planEndTimeStr;
    private String planStartTimeStr;

    /**
     * Separate from payType; neither setter touches the other field.
     */
    private String payTypes;
    private String couponMoney;
    private String shareTime;

    /**
     * Wrappers, so each reads null until set, unlike the int fields below that read 0.
     */
    private Integer parkSeq;
    private Integer spaceId;
    private Integer freeCnt;

    /**
     * All plain ints: no null is possible, and each reads 0 until its setter is called.
     */
    private int isShowNavigation;
    private int remainingMinute;
    private int maxRenewHour;
    private int userId;
    private int isVip;//是否会员
    private int lockType;
    private int type;

    /**
     * Held as an int, so only a numeric value is kept; a digit string such as 0123 converted to it
     * reads back as 123.
     */
    private int passWord;

    /**
     * An Integer count, null when unset, held apart from the seconds string; neither is derived
     * from the other.
     */
    private Integer parkSeconds;
    private String overTimeStr;
    private int isModifyTime;//是否可以修改预约时间

    /**
     * Returns this so it can be chained with setLockType, e.g.
     * info.setSpaceDescribe(d).setLockType(1); the other setters return void and cannot be
     * chained.
     */
    public OrderDetailsInfo setSpaceDescribe(String spaceDescribe) {
        this.spaceDescribe = spaceDescribe;
        return this;
    }

    /**
     * Like setSpaceDescribe, returns the same object for chaining.
     */
    public OrderDetailsInfo setLockType(int lockType) {
        this.lockType = lockType;
        return this;
    }

    public int getPassWord() {
        return passWord;
    }

    public void setPassWord(int passWord) {
        this.passWord = passWord;
    }

    public Integer getParkSeq() {
        return parkSeq;
    }

    public void setParkSeq(Integer parkSeq) {
        this.parkSeq = parkSeq;
    }

    public Integer getSpaceId() {
        return spaceId;
    }

    public void setSpaceId(Integer spaceId) {
        this.spaceId = spaceId;
    }

    public int getLockType() {
        return lockType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getCanRenew() {
        return canRenew;
    }

    public void setCanRenew(int canRenew) {
        this.canRenew = canRenew;
    }

    public String getCancellableRemark() {
        return cancellableRemark;
    }

    public void setCancellableRemark(String cancellableRemark) {
        this.cancellableRemark = cancellableRemark;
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

    /**
     * May return null when the value was never set.
     */
    public Double getFreeTime() {
        return freeTime;
    }

    public void setFreeTime(Double freeTime) {
        this.freeTime = freeTime;
    }

    public String getInTime() {
        return inTime;
    }

    public void setInTime(String inTime) {
        this.inTime = inTime;
    }

    public String getOrderEndTime() {
        return orderEndTime;
    }

    public void setOrderEndTime(String orderEndTime) {
        this.orderEndTime = orderEndTime;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderStartTime() {
        return orderStartTime;
    }

    public void setOrderStartTime(String orderStartTime) {
        this.orderStartTime = orderStartTime;
    }

    public double getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(double originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getParkName() {
        return parkName;
    }

    public void setParkName(String parkName) {
        this.parkName = parkName;
    }

    /**
     * Returns the text exactly as set; callers that need a number must parse it.
     */
    public String getPayPrice() {
        return payPrice;
    }

    public void setPayPrice(String payPrice) {
        this.payPrice = payPrice;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getPlanEndTime() {
        return planEndTime;
    }

    public void setPlanEndTime(String planEndTime) {
        this.planEndTime = planEndTime;
    }

    public String getPlanStartTime() {
        return planStartTime;
    }

    public void setPlanStartTime(String planStartTime) {
        this.planStartTime = planStartTime;
    }

    public String getRenewEndTime() {
        return renewEndTime;
    }

    public void setRenewEndTime(String renewEndTime) {
        this.renewEndTime = renewEndTime;
    }

    public double getRenewMoney() {
        return renewMoney;
    }

    public void setRenewMoney(double renewMoney) {
        this.renewMoney = renewMoney;
    }

    public String getRenewOrderTime() {
        return renewOrderTime;
    }

    public void setRenewOrderTime(String renewOrderTime) {
        this.renewOrderTime = renewOrderTime;
    }

    public String getRenewPayType() {
        return renewPayType;
    }

    public void setRenewPayType(String renewPayType) {
        this.renewPayType = renewPayType;
    }

    public String getRenewStartTime() {
        return renewStartTime;
    }

    public void setRenewStartTime(String renewStartTime) {
        this.renewStartTime = renewStartTime;
    }

    public int getRenewTime() {
        return renewTime;
    }

    public void setRenewTime(int renewTime) {
        this.renewTime = renewTime;
    }

    public String getReservePrice() {
        return reservePrice;
    }

    public void setReservePrice(String reservePrice) {
        this.reservePrice = reservePrice;
    }

    public int getScreenSwitch() {
        return screenSwitch;
    }

    public void setScreenSwitch(int screenSwitch) {
        this.screenSwitch = screenSwitch;
    }

    public String getSeconds() {
        return seconds;
    }

    public void setSeconds(String seconds) {
        this.seconds = seconds;
    }

    public String getSpaceDescribe() {
        return spaceDescribe;
    }

    public String getSpaceNum() {
        return spaceNum;
    }

    public void setSpaceNum(String spaceNum) {
        this.spaceNum = spaceNum;
    }

    /**
     * Returns 0 for an object whose status was never set.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAdmissionTime() {
        return admissionTime;
    }

    public void setAdmissionTime(String admissionTime) {
        this.admissionTime = admissionTime;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getRenewDate() {
        return renewDate;
    }

    public void setRenewDate(String renewDate) {
        this.renewDate = renewDate;
    }

    public String getVoucherPrice() {
        return voucherPrice;
    }

    public void setVoucherPrice(String voucherPrice) {
        this.voucherPrice = voucherPrice;
    }

    /**
     * Returns null when unset, so check before arithmetic.
     */
    public Double getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(Double totalMoney) {
        this.totalMoney = totalMoney;
    }

    /**
     * Returns only what setOrderEndTimeStr stored; it is not formatted from orderEndTime.
     */
    public String getOrderEndTimeStr() {
        return orderEndTimeStr;
    }

    public void setOrderEndTimeStr(String orderEndTimeStr) {
        this.orderEndTimeStr = orderEndTimeStr;
    }

    public String getOrderStartTimeStr() {
        return orderStartTimeStr;
    }

    public void setOrderStartTimeStr(String orderStartTimeStr) {
        this.orderStartTimeStr = orderStartTimeStr;
    }

    public String getPlanEndTimeStr() {
        return planEndTimeStr;
    }

    public void setPlanEndTimeStr(String planEndTimeStr) {
        this.planEndTimeStr = planEndTimeStr;
    }

    public String getPlanStartTimeStr() {
        return planStartTimeStr;
    }

    public void setPlanStartTimeStr(String planStartTimeStr) {
        this.planStartTimeStr = planStartTimeStr;
    }

    public String getPayTypes() {
        return payTypes;
    }

    public void setPayTypes(String payTypes) {
        this.payTypes = payTypes;
    }

    public String getCouponMoney() {
        return couponMoney;
    }

    public void setCouponMoney(String couponMoney) {
        this.couponMoney = couponMoney;
    }

    public String getShareTime() {
        return shareTime;
    }

    public void setShareTime(String shareTime) {
        this.shareTime = shareTime;
    }

    public Integer getFreeCnt() {
        return freeCnt;
    }

    public void setFreeCnt(Integer freeCnt) {
        this.freeCnt = freeCnt;
    }

    public int getRemainingMinute() {
        return remainingMinute;
    }

    public void setRemainingMinute(int remainingMinute) {
        this.remainingMinute = remainingMinute;
    }

    public String getIsVipPay() {
        return isVipPay;
    }

    public void setIsVipPay(String isVipPay) {
        this.isVipPay = isVipPay;
    }

    public int getMaxRenewHour() {
        return maxRenewHour;
    }

    public void setMaxRenewHour(int maxRenewHour) {
        this.maxRenewHour = maxRenewHour;
    }

    public int getIsShowNavigation() {
        return isShowNavigation;
    }

    public void setIsShowNavigation(int isShowNavigation) {
        this.isShowNavigation = isShowNavigation;
    }

    /**
     * May return null; unboxing it to int throws NullPointerException.
     */
    public Integer getParkSeconds() {
        return parkSeconds;
    }

    public void setParkSeconds(Integer parkSeconds) {
        this.parkSeconds = parkSeconds;
    }

    public String getOverTimeStr() {
        return overTimeStr;
    }

    public void setOverTimeStr(String overTimeStr) {
        this.overTimeStr = overTimeStr;
    }

    /**
     * Reads 0 when never set.
     */
    public int getIsModifyTime() {
        return isModifyTime;
    }

    public void setIsModifyTime(int isModifyTime) {
        this.isModifyTime = isModifyTime;
    }
}
