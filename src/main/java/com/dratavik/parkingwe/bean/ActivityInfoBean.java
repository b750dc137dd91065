/*
 * Holds one activity's details as plain mutable state: each private field has a matching getter
 * and setter that return or assign it directly, with no checks, conversion or defaults beyond
 * Java's own (0 for the int fields, null for the strings). The start, end and create times stay
 * strings, so any parsing, formatting or ordering of them happens outside this class.
 */
package com.dratavik.parkingwe.bean;

/**
 * @类描述：活动基本信息
 */

public class ActivityInfoBean {
    /**
     * activityStatus and activityType are raw ints with no named values in this class; a bean that
     * was built but never set reports 0 for both, and callers cannot tell that apart from an
     * explicit 0.
     */
    private int activityStatus;
    private String activityDescribe;
    /**
     * Nothing here checks that activityStartTime comes before activityEndTime; both are kept
     * exactly as set.
     */
    private String activityEndTime;
    private int activityType;
    private String activityCreateTime;
    private String activityImageUrl;
    private String activityStartTime;
    private String activityId;
    private String activityDetailsUrl;
    /**
     * An int, unlike the String activityId, so an unset businessId reads as 0 rather than null.
     */
    private int businessId;

    public String getActivityCreateTime() {
        return activityCreateTime;
    }

    public String getActivityDescribe() {
        return activityDescribe;
    }

    public String getActivityDetailsUrl() {
        return activityDetailsUrl;
    }

    public String getActivityEndTime() {
        return activityEndTime;
    }

    public String getActivityId() {
        return activityId;
    }

    public String getActivityImageUrl() {
        return activityImageUrl;
    }

    public String getActivityStartTime() {
        return activityStartTime;
    }

    public int getActivityStatus() {
        return activityStatus;
    }

    public int getActivityType() {
        return activityType;
    }

    public int getBusinessId() {
        return businessId;
    }

    public void setActivityCreateTime(String activityCreateTime) {
        this.activityCreateTime = activityCreateTime;
    }

    public void setActivityDescribe(String activityDescribe) {
        this.activityDescribe = activityDescribe;
    }

    public void setActivityDetailsUrl(String activityDetailsUrl) {
        this.activityDetailsUrl = activityDetailsUrl;
    }

    public void setActivityEndTime(String activityEndTime) {
        this.activityEndTime = activityEndTime;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setActivityImageUrl(String activityImageUrl) {
        this.activityImageUrl = activityImageUrl;
    }

    public void setActivityStartTime(String activityStartTime) {
        this.activityStartTime = activityStartTime;
    }

    public void setActivityStatus(int activityStatus) {
        this.activityStatus = activityStatus;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }
}
