/*
 * Serializable holder for one business in a list: floor, name, consumption level, distance,
 * follower count and first picture, each with a plain getter and setter.
 */
package com.dratavik.parkingwe.bean;

import java.io.Serializable;

public class BusinessListInfo implements Serializable {
    /**
     * Boxed, so the floor can be null when it was never set, unlike followNum, which defaults to
     * 0.
     */
    private Integer businessFloor;
    private String businessName;
    private String consumptionLevel;
    /**
     * Boxed like businessFloor, so getDistance can return null, and a caller that unboxes it needs
     * a null check first.
     */
    private Integer distance;
    private int followNum;
    private String pictureOne;

    public Integer getBusinessFloor() {
        return businessFloor;
    }

    public void setBusinessFloor(Integer businessFloor) {
        this.businessFloor = businessFloor;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getConsumptionLevel() {
        return consumptionLevel;
    }

    public void setConsumptionLevel(String consumptionLevel) {
        this.consumptionLevel = consumptionLevel;
    }

    public Integer getDistance() {
        return distance;
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    public int getFollowNum() {
        return followNum;
    }

    public void setFollowNum(int followNum) {
        this.followNum = followNum;
    }

    public String getPictureOne() {
        return pictureOne;
    }

    public void setPictureOne(String pictureOne) {
        this.pictureOne = pictureOne;
    }
}
