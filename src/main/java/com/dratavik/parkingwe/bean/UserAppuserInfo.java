/*
 * Holds one app user's account data: identity, contact and ID card details, points, level key,
 * password, Wx name and openid, balance, location, device, admin flag and type. Each setter
 * assigns its argument unchanged, with no trimming, validation or defaults. Each getter returns
 * the field as stored, so a field never set reads as null. No state is shared with other classes
 * and no call order is required.
 */
package com.dratavik.parkingwe.bean;

public class UserAppuserInfo {
    /**
     * 序列号
     */
    private Integer appuserInfoId;

    /**
     * 用户名字
     */
    private String appuserInfoName;

    /**
     * 用户性别  0女 1男 2保密
     */
    private String appuserInfoSex;

    /**
     * 用户手机号
     */
    private String appuserInfoPhone;

    /**
     * 用户身份证号
     */
    private String appuserInfoIdcard;

    /**
     * 用户图片路径
     */
    private String appuserInfoPicture;

    /**
     * 当前积分合计
     */
    private Integer appuserInfoPoints;

    /**
     * 会员当前等级主键
     */
    private Integer appuserInfoLevel;

    /**
     * 登录密码
     */
    private String appuserInfoPassword;

    /**
     * 微信号
     */
    private String appuserInfoWxname;

    /**
     * 剩余保证金
     */
    private Integer appuserInfoSurpulsBalance;

    /**
     * 会员openid
     */
    private String appuserInfoOpenid;

    /**
     * 创建人
     */
    private String appuserInfoCreateman;

    /**
     * 创建时间
     */
    private Long appuserInfoCreatetime;

    /**
     * 备注
     */
    private String appuserInfoMemo;

    /**
     * 账号状态 0是默认 1账号冻结
     */
    private String appuserInfoStatus;

    /**
     *  用户所在地址     经纬度
     */
    private String appuserInfoPlace;

    /**
     *  用户所在地址  地址
     */
    private String appuserInfoAddress;

    /**
     * 设备类型     
     */
    private String appuserInfoDevicetype;

    /**
     * 设别区域
     */
    private String appuserInfoDistinct;

    /**
     * 是否是管理员 1是0不是
     */
    private String appuserInfoIsadmin;

    /**
     * 顶灯ID
     */
    private String appuserInfoLightid;

    /**
     * 用户类别 用户 停车场 管理员
     */
    private String appuserInfoType;

    public String getAppuserInfoAddress() {
        return appuserInfoAddress;
    }

    public String getAppuserInfoCreateman() {
        return appuserInfoCreateman;
    }

    /**
     * The creation time is a Long, unlike the String time fields of the other beans in this
     * package. This class fixes no unit or epoch for it, and it is null until set.
     */
    public Long getAppuserInfoCreatetime() {
        return appuserInfoCreatetime;
    }

    public String getAppuserInfoDevicetype() {
        return appuserInfoDevicetype;
    }

    public String getAppuserInfoDistinct() {
        return appuserInfoDistinct;
    }

    /**
     * appuserInfoId matches TUserParkingSpace's appuserInfoId field by name and type.
     */
    public Integer getAppuserInfoId() {
        return appuserInfoId;
    }

    public String getAppuserInfoIdcard() {
        return appuserInfoIdcard;
    }

    /**
     * The admin flag, sex and status codes are Strings, so checks must compare with "1" or "0"
     * using equals; Integer.valueOf would be needed to treat them as numbers.
     */
    public String getAppuserInfoIsadmin() {
        return appuserInfoIsadmin;
    }

    public Integer getAppuserInfoLevel() {
        return appuserInfoLevel;
    }

    public String getAppuserInfoLightid() {
        return appuserInfoLightid;
    }

    public String getAppuserInfoMemo() {
        return appuserInfoMemo;
    }

    public String getAppuserInfoName() {
        return appuserInfoName;
    }

    public String getAppuserInfoOpenid() {
        return appuserInfoOpenid;
    }

    public String getAppuserInfoPassword() {
        return appuserInfoPassword;
    }

    public String getAppuserInfoPhone() {
        return appuserInfoPhone;
    }

    public String getAppuserInfoPicture() {
        return appuserInfoPicture;
    }

    /**
     * The place holds longitude and latitude together in one String, and this class does not split
     * or parse it, unlike SharedParkingSpace, which keeps them as two Doubles.
     */
    public String getAppuserInfoPlace() {
        return appuserInfoPlace;
    }

    /**
     * The points total is a boxed Integer, so adding to it while unset throws NullPointerException
     * on unboxing.
     */
    public Integer getAppuserInfoPoints() {
        return appuserInfoPoints;
    }

    public String getAppuserInfoSex() {
        return appuserInfoSex;
    }

    public String getAppuserInfoStatus() {
        return appuserInfoStatus;
    }

    /**
     * The remaining balance is an Integer with no unit or scale given here, whereas price fields
     * elsewhere use BigDecimal; it may be null.
     */
    public Integer getAppuserInfoSurpulsBalance() {
        return appuserInfoSurpulsBalance;
    }

    public String getAppuserInfoType() {
        return appuserInfoType;
    }

    public String getAppuserInfoWxname() {
        return appuserInfoWxname;
    }

    /**
     * Setters do not trim: a value such as " A " is stored with its spaces, so lookups by phone or
     * openid must match the exact stored text.
     */
    public void setAppuserInfoAddress(String appuserInfoAddress) {
        this.appuserInfoAddress = appuserInfoAddress;
    }

    public void setAppuserInfoCreateman(String appuserInfoCreateman) {
        this.appuserInfoCreateman = appuserInfoCreateman;
    }

    /**
     * Takes a boxed Long so that null can be stored.
     */
    public void setAppuserInfoCreatetime(Long appuserInfoCreatetime) {
        this.appuserInfoCreatetime = appuserInfoCreatetime;
    }

    public void setAppuserInfoDevicetype(String appuserInfoDevicetype) {
        this.appuserInfoDevicetype = appuserInfoDevicetype;
    }

    public void setAppuserInfoDistinct(String appuserInfoDistinct) {
        this.appuserInfoDistinct = appuserInfoDistinct;
    }

    public void setAppuserInfoId(Integer appuserInfoId) {
        this.appuserInfoId = appuserInfoId;
    }

    public void setAppuserInfoIdcard(String appuserInfoIdcard) {
        this.appuserInfoIdcard = appuserInfoIdcard;
    }

    public void setAppuserInfoIsadmin(String appuserInfoIsadmin) {
        this.appuserInfoIsadmin = appuserInfoIsadmin;
    }

    public void setAppuserInfoLevel(Integer appuserInfoLevel) {
        this.appuserInfoLevel = appuserInfoLevel;
    }

    public void setAppuserInfoLightid(String appuserInfoLightid) {
        this.appuserInfoLightid = appuserInfoLightid;
    }

    public void setAppuserInfoMemo(String appuserInfoMemo) {
        this.appuserInfoMemo = appuserInfoMemo;
    }

    public void setAppuserInfoName(String appuserInfoName) {
        this.appuserInfoName = appuserInfoName;
    }

    /**
     * appuserInfoOpenid and appuserInfoWxname are independent Strings; setting one does not touch
     * the other.
     */
    public void setAppuserInfoOpenid(String appuserInfoOpenid) {
        this.appuserInfoOpenid = appuserInfoOpenid;
    }

    public void setAppuserInfoPassword(String appuserInfoPassword) {
        this.appuserInfoPassword = appuserInfoPassword;
    }

    public void setAppuserInfoPhone(String appuserInfoPhone) {
        this.appuserInfoPhone = appuserInfoPhone;
    }

    public void setAppuserInfoPicture(String appuserInfoPicture) {
        this.appuserInfoPicture = appuserInfoPicture;
    }

    public void setAppuserInfoPlace(String appuserInfoPlace) {
        this.appuserInfoPlace = appuserInfoPlace;
    }

    /**
     * No range check is applied, so negative points are accepted.
     */
    public void setAppuserInfoPoints(Integer appuserInfoPoints) {
        this.appuserInfoPoints = appuserInfoPoints;
    }

    public void setAppuserInfoSex(String appuserInfoSex) {
        this.appuserInfoSex = appuserInfoSex;
    }

    public void setAppuserInfoStatus(String appuserInfoStatus) {
        this.appuserInfoStatus = appuserInfoStatus;
    }

    public void setAppuserInfoSurpulsBalance(Integer appuserInfoSurpulsBalance) {
        this.appuserInfoSurpulsBalance = appuserInfoSurpulsBalance;
    }

    public void setAppuserInfoType(String appuserInfoType) {
        this.appuserInfoType = appuserInfoType;
    }

    public void setAppuserInfoWxname(String appuserInfoWxname) {
        this.appuserInfoWxname = appuserInfoWxname;
    }
}
