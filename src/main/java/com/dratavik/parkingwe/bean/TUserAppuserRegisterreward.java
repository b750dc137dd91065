/*
 * Holds one register reward setting: its name, a coupon day count, the number handed out, and who
 * created it and when. The name and creator setters trim their text and pass null through. The day
 * and count Integers and the creation time are stored as given.
 */
package com.dratavik.parkingwe.bean;

public class TUserAppuserRegisterreward {
    /**
     * 名称
     */
    private String appuserRegsiterewardName;

    /**
     * 优惠券天数
     */
    private Integer appuserRegisterewardDay;

    /**
     * 赠送数量
     */
    private Integer appuserRegisterewardNum;

    /**
     * 创建人
     */
    private String appuserRegisterewardCreateman;

    /**
     * 创建时间
     */
    private String appuserRegisterewardCreatetime;

    public String getAppuserRegisterewardCreateman() {
        return appuserRegisterewardCreateman;
    }

    public String getAppuserRegisterewardCreatetime() {
        return appuserRegisterewardCreatetime;
    }

    public Integer getAppuserRegisterewardDay() {
        return appuserRegisterewardDay;
    }

    public Integer getAppuserRegisterewardNum() {
        return appuserRegisterewardNum;
    }

    /**
     * The name accessors are spelled appuserRegsiterewardName while the other fields use
     * appuserRegistereward, so any mapping by property name must use this exact spelling for the
     * name.
     */
    public String getAppuserRegsiterewardName() {
        return appuserRegsiterewardName;
    }

    public void setAppuserRegisterewardCreateman(String appuserRegisterewardCreateman) {
        this.appuserRegisterewardCreateman = appuserRegisterewardCreateman == null ? null : appuserRegisterewardCreateman.trim();
    }

    public void setAppuserRegisterewardCreatetime(String appuserRegisterewardCreatetime) {
        this.appuserRegisterewardCreatetime = appuserRegisterewardCreatetime;
    }

    /**
     * There is no range check, so a zero or negative day count is stored as is.
     */
    public void setAppuserRegisterewardDay(Integer appuserRegisterewardDay) {
        this.appuserRegisterewardDay = appuserRegisterewardDay;
    }

    public void setAppuserRegisterewardNum(Integer appuserRegisterewardNum) {
        this.appuserRegisterewardNum = appuserRegisterewardNum;
    }

    public void setAppuserRegsiterewardName(String appuserRegsiterewardName) {
        this.appuserRegsiterewardName = appuserRegsiterewardName == null ? null : appuserRegsiterewardName.trim();
    }
}
