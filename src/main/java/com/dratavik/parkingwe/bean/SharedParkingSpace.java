/*
 * Carries one shared parking space: its owner and parking lot, the lot's position, up to five
 * image URLs, review fields, contact details, price, sharing schedule, plus distance and favorite
 * fields. Most String setters trim their argument and pass null through, so stored text has no
 * leading or trailing whitespace. createTime, updateTime and favoriteFlag are the exceptions and
 * keep what they are given. Because it is Serializable, an instance can be written with standard
 * Java serialization, as can the Integer, Double, String and BigDecimal field types used here.
 */
package com.dratavik.parkingwe.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class SharedParkingSpace implements Serializable{
    // 共享车位ID
    private Integer sharedId;

    // 用户ID
    private Integer userId;

    // 停车场ID
    private Integer placeInfoSeq;

    // 停车场名称
    private String placeInfoName;

    // 停车场地址
    private String placeInfoAddress;

    // 停车场经度
    private Double placeInfoLng;

    // 停车场纬度
    private Double placeInfoLat;

    // 车位类型
    private String spaceType;

    // 车位描述
    private String description;

    // 图片1
    private String detailImageUrlOne;

    // 图片2
    private String detailImageUrlTwo;

    // 图片3
    private String detailImageUrlThree;

    // 图片4
    private String detailImageUrlFour;

    // 图片5
    private String detailImageUrlFive;

    // 产生的原因
    private String cause;

    // 浏览次数
    private Integer browseNum;

    // 状态
    private String status;

    // 创建时间
    private String createTime;

    // 更新时间
    private String updateTime;

    // 联系人
    private String contactName;

    // 联系电话
    private String contactPhone;

    // 单价
    private BigDecimal price;

    // 审核结果产生的理由
    private String causeType;

    // 离用户多远
    private Integer distance;

    /**
     * Stored untrimmed and without any check on its values; in this class nothing sets it or reads
     * it apart from its own accessors.
     */
    private String favoriteFlag;

    // 共享日期
    private String sharedDateType;

    // 共享时间
    private String sharedTimePeriod;

    /**
     * price is a BigDecimal, so a value such as 12.50 keeps its exact decimal digits and scale;
     * nothing here rounds it or rejects negatives.
     */
    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public String getCause() {
        return cause;
    }

    /**
     * Trims before storing: "  A1 " becomes "A1", a string of only spaces becomes "" rather than
     * null, and null stays null. Each trimming setter in this class follows the same pattern.
     */
    public void setCause(String cause) {
        this.cause = cause == null ? null : cause.trim();
    }

    public Integer getBrowseNum() {
        return browseNum;
    }

    public void setBrowseNum(Integer browseNum) {
        this.browseNum = browseNum;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status == null ? null : status.trim();
    }

    public String getCreateTime() {
        return createTime;
    }

    /**
     * Time strings are stored as given, without trimming or parsing, so whatever format the caller
     * supplies is kept.
     */
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getDetailImageUrlThree() {
        return detailImageUrlThree;
    }

    public void setDetailImageUrlThree(String detailImageUrlThree) {
        this.detailImageUrlThree = detailImageUrlThree == null ? null : detailImageUrlThree.trim();
    }

    public String getDetailImageUrlFour() {
        return detailImageUrlFour;
    }

    public void setDetailImageUrlFour(String detailImageUrlFour) {
        this.detailImageUrlFour = detailImageUrlFour == null ? null : detailImageUrlFour.trim();
    }

    public String getDetailImageUrlFive() {
        return detailImageUrlFive;
    }

    public void setDetailImageUrlFive(String detailImageUrlFive) {
        this.detailImageUrlFive = detailImageUrlFive == null ? null : detailImageUrlFive.trim();
    }

    public String getDetailImageUrlOne() {
        return detailImageUrlOne;
    }

    /**
     * The five image slots are separate fields rather than a list, so each is set and trimmed on
     * its own and an unused slot is simply null.
     */
    public void setDetailImageUrlOne(String detailImageUrlOne) {
        this.detailImageUrlOne = detailImageUrlOne == null ? null : detailImageUrlOne.trim();
    }

    public String getDetailImageUrlTwo() {
        return detailImageUrlTwo;
    }

    public void setDetailImageUrlTwo(String detailImageUrlTwo) {
        this.detailImageUrlTwo = detailImageUrlTwo == null ? null : detailImageUrlTwo.trim();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description == null ? null : description.trim();
    }

    public String getSpaceType() {
        return spaceType;
    }

    public void setSpaceType(String spaceType) {
        this.spaceType = spaceType == null ? null : spaceType.trim();
    }

    public String getPlaceInfoAddress() {
        return placeInfoAddress;
    }

    public void setPlaceInfoAddress(String placeInfoAddress) {
        this.placeInfoAddress = placeInfoAddress == null ? null : placeInfoAddress.trim();
    }

    public Double getPlaceInfoLng() {
        return placeInfoLng;
    }

    /**
     * Longitude and latitude are boxed Doubles, so an unset position reads as null, and unboxing
     * it into a double would throw NullPointerException.
     */
    public void setPlaceInfoLng(Double placeInfoLng) {
        this.placeInfoLng = placeInfoLng;
    }

    public Double getPlaceInfoLat() {
        return placeInfoLat;
    }

    public void setPlaceInfoLat(Double placeInfoLat) {
        this.placeInfoLat = placeInfoLat;
    }

    public String getPlaceInfoName() {
        return placeInfoName;
    }

    public void setPlaceInfoName(String placeInfoName) {
        this.placeInfoName = placeInfoName == null ? null : placeInfoName.trim();
    }

    public Integer getSharedId() {
        return sharedId;
    }

    public void setSharedId(Integer sharedId) {
        this.sharedId = sharedId;
    }

    public Integer getPlaceInfoSeq() {
        return placeInfoSeq;
    }

    public void setPlaceInfoSeq(Integer placeInfoSeq) {
        this.placeInfoSeq = placeInfoSeq;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName == null ? null : contactName.trim();
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone == null ? null : contactPhone.trim();
    }

    public String getCauseType() {
        return causeType;
    }

    public void setCauseType(String causeType) {
        this.causeType = causeType == null ? null : causeType.trim();
    }

    public Integer getDistance() {
        return distance;
    }

    /**
     * distance is an Integer set by the caller; this class does not compute it from the stored
     * longitude and latitude.
     */
    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    public String getFavoriteFlag() {
        return favoriteFlag;
    }

    /**
     * Unlike most String setters in this class, this one does not trim.
     */
    public void setFavoriteFlag(String favoriteFlag) {
        this.favoriteFlag = favoriteFlag;
    }

    public String getSharedDateType() {
        return sharedDateType;
    }

    /**
     * The sharing date type and time period are trimmed like the other text fields, so comparisons
     * against fixed values will not fail because of surrounding spaces.
     */
    public void setSharedDateType(String sharedDateType) {
        this.sharedDateType = sharedDateType == null ? null : sharedDateType.trim();
    }

    public String getSharedTimePeriod() {
        return sharedTimePeriod;
    }

    public void setSharedTimePeriod(String sharedTimePeriod) {
        this.sharedTimePeriod = sharedTimePeriod == null ? null : sharedTimePeriod.trim();
    }
}
