/*
 * Holds one favorite entry that ties a user id and a shared space id to a favorite id, together
 * with copies of the shared space's display data: first image, parking lot address, name and id,
 * price, date type, space type, time period and status. These fields carry the same names and
 * types as the matching fields of SharedParkingSpace, so values can be copied getter to setter
 * between them. Each accessor reads or writes its field directly, and no call order is required.
 */
package com.dratavik.parkingwe.bean;

import java.math.BigDecimal;

/**
 * 共享车位收藏记录
 */
public class SharedParkingFavoriteRecord {
    // 收藏id
    private Integer favId;

    // 用户id
    private Integer userId;

    // 共享车位id
    private Integer sharedId;

    // 创建时间
    private String createTime;

    // 首页图片
    private String detailImageUrlOne;

    // 地址
    private String placeInfoAddress;

    // 停车场名字
    private String placeInfoName;

    // 停车场id
    private Integer placeInfoSeq;

    // 价格
    private BigDecimal price;

    // 共享日期
    private String sharedDateType;

    // 车位类型
    private String spaceType;

    // 时间段
    private String sharedTimePeriod;

    // 状态
    private String status;

    /**
     * Getters return the stored references as they are, so any field never set comes back null,
     * price included.
     */
    public String getCreateTime() {
        return createTime;
    }

    public String getDetailImageUrlOne() {
        return detailImageUrlOne;
    }

    public Integer getFavId() {
        return favId;
    }

    public String getPlaceInfoAddress() {
        return placeInfoAddress;
    }

    public String getPlaceInfoName() {
        return placeInfoName;
    }

    public Integer getPlaceInfoSeq() {
        return placeInfoSeq;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public String getSharedDateType() {
        return sharedDateType;
    }

    public Integer getSharedId() {
        return sharedId;
    }

    public String getSharedTimePeriod() {
        return sharedTimePeriod;
    }

    public String getSpaceType() {
        return spaceType;
    }

    public String getStatus() {
        return status;
    }

    public Integer getUserId() {
        return userId;
    }

    /**
     * Setters keep values exactly as given, with no trimming, so a name such as " Lot A " is
     * stored with its spaces, unlike the trimming setters of SharedParkingSpace. createTime is
     * kept as a String and is never parsed or checked here.
     */
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDetailImageUrlOne(String detailImageUrlOne) {
        this.detailImageUrlOne = detailImageUrlOne;
    }

    public void setFavId(Integer favId) {
        this.favId = favId;
    }

    public void setPlaceInfoAddress(String placeInfoAddress) {
        this.placeInfoAddress = placeInfoAddress;
    }

    public void setPlaceInfoName(String placeInfoName) {
        this.placeInfoName = placeInfoName;
    }

    public void setPlaceInfoSeq(Integer placeInfoSeq) {
        this.placeInfoSeq = placeInfoSeq;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setSharedDateType(String sharedDateType) {
        this.sharedDateType = sharedDateType;
    }

    public void setSharedId(Integer sharedId) {
        this.sharedId = sharedId;
    }

    public void setSharedTimePeriod(String sharedTimePeriod) {
        this.sharedTimePeriod = sharedTimePeriod;
    }

    public void setSpaceType(String spaceType) {
        this.spaceType = spaceType;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
