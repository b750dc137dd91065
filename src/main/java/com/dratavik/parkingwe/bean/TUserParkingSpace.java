/*
 * Describes one user parking space: owner details, parking lot id, lock and booking flags, display
 * settings, a pair of axis coordinates and sharing totals. Most accessors read or write a field
 * directly. A few String setters trim, getIsResever turns null into 0, and setIsBooked returns the
 * object so that calls can be chained.
 */
package com.dratavik.parkingwe.bean;

public class TUserParkingSpace {
    private Integer id;

    private Integer appuserInfoId;

    private Integer placeInfoSeq;

    private String ledScreen;

    private String spaceOwnerPhone;

    private String spaceOwnerName;

    private String directionType;

    /**
     * spaceOwnerSex is an Integer code, unlike the String sex code in UserAppuserInfo.
     */
    private Integer spaceOwnerSex;

    private String spaceOwnerCarno;

    private String createTime;

    /**
     * status is an Integer here, while other beans in this package keep status as a String, so
     * values cannot be copied between them without conversion.
     */
    private Integer status;

    private String spaceName;

    private String groundLockId;

    /**
     * Boxed so it can be null before being set; see getIsResever for how null is read.
     */
    private Integer isResever;

    private String groundLockStatus;

    private Integer isBooked;

    private Integer spacePublicStatus;

    private String spaceType;

    /**
     * Because these names begin with a single lower-case letter, the accessors are named getxAxis
     * and setxAxis. Under JavaBeans naming, getxAxis yields the property xAxis, whereas getXAxis
     * would yield XAxis, so renaming the methods changes the property name that bean tools see.
     */
    private Double xAxis;

    private Double yAxis;

    //位置
    private Integer position;


    /**
     * shareTime and shareIncoming are Doubles with no unit or rounding set here; as binary
     * doubles, a sum such as 0.1 + 0.2 comes out as 0.30000000000000004.
     */
    private Double shareTime;

    private Double shareIncoming;

    /**
     * 显示类型
     */
    private Integer showType;

    /**
     * 用户车位显示的信息
     */
    private String showTexts;

    /**
     * useTime is a boxed Integer with no unit stated, and it reads as null until set.
     */
    private Integer useTime;


    public Integer getAppuserInfoId() {
        return appuserInfoId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDirectionType() {
        return directionType;
    }

    public String getGroundLockId() {
        return groundLockId;
    }

    public String getGroundLockStatus() {
        return groundLockStatus;
    }

    public Integer getId() {
        return id;
    }

    public Integer getIsBooked() {
        return isBooked;
    }

    /**
     * Returns a primitive int from the Integer field, giving 0 if isResever was never set.
     * The setter accepts null.
     */
    public int getIsResever() {
        return isResever == null ? 0 : isResever;
    }

    public String getLedScreen() {
        return ledScreen;
    }

    public Integer getPlaceInfoSeq() {
        return placeInfoSeq;
    }

    public Integer getPosition() {
        return position;
    }

    public Double getShareIncoming() {
        return shareIncoming;
    }

    public Double getShareTime() {
        return shareTime;
    }

    public String getShowTexts() {
        return showTexts;
    }

    public Integer getShowType() {
        return showType;
    }

    public String getSpaceName() {
        return spaceName;
    }

    public String getSpaceOwnerCarno() {
        return spaceOwnerCarno;
    }

    public String getSpaceOwnerName() {
        return spaceOwnerName;
    }

    public String getSpaceOwnerPhone() {
        return spaceOwnerPhone;
    }

    public Integer getSpaceOwnerSex() {
        return spaceOwnerSex;
    }

    public Integer getSpacePublicStatus() {
        return spacePublicStatus;
    }

    public String getSpaceType() {
        return spaceType;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getUseTime() {
        return useTime;
    }

    public Double getxAxis() {
        return xAxis;
    }

    public Double getyAxis() {
        return yAxis;
    }

    public void setAppuserInfoId(Integer appuserInfoId) {
        this.appuserInfoId = appuserInfoId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDirectionType(String directionType) {
        this.directionType = directionType;
    }

    public void setGroundLockId(String groundLockId) {
        this.groundLockId = groundLockId;
    }

    public void setGroundLockStatus(String groundLockStatus) {
        this.groundLockStatus = groundLockStatus;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Unlike the other setters it returns this, so it can be used inside an expression, e.g.
     * list.add(space.setIsBooked(1)). Since java.beans.Introspector only treats void-returning
     * methods as setters, it does not report isBooked as writable.
     */
    public TUserParkingSpace setIsBooked(Integer isBooked) {
        this.isBooked = isBooked;
        return this;
    }

    public void setIsResever(Integer isResever) {
        this.isResever = isResever;
    }

    /**
     * ledScreen, spaceName and the three owner text fields are trimmed, with null kept as null;
     * spaceType, directionType, the lock fields and showTexts are stored untrimmed.
     */
    public void setLedScreen(String ledScreen) {
        this.ledScreen = ledScreen == null ? null : ledScreen.trim();
    }

    public void setPlaceInfoSeq(Integer placeInfoSeq) {
        this.placeInfoSeq = placeInfoSeq;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public void setShareIncoming(Double shareIncoming) {
        this.shareIncoming = shareIncoming;
    }

    public void setShareTime(Double shareTime) {
        this.shareTime = shareTime;
    }

    public void setShowTexts(String showTexts) {
        this.showTexts = showTexts;
    }

    public void setShowType(Integer showType) {
        this.showType = showType;
    }

    public void setSpaceName(String spaceName) {
        this.spaceName = spaceName == null ? null : spaceName.trim();
    }

    public void setSpaceOwnerCarno(String spaceOwnerCarno) {
        this.spaceOwnerCarno = spaceOwnerCarno == null ? null : spaceOwnerCarno.trim();
    }

    public void setSpaceOwnerName(String spaceOwnerName) {
        this.spaceOwnerName = spaceOwnerName == null ? null : spaceOwnerName.trim();
    }

    public void setSpaceOwnerPhone(String spaceOwnerPhone) {
        this.spaceOwnerPhone = spaceOwnerPhone == null ? null : spaceOwnerPhone.trim();
    }

    public void setSpaceOwnerSex(Integer spaceOwnerSex) {
        this.spaceOwnerSex = spaceOwnerSex;
    }

    public void setSpacePublicStatus(Integer spacePublicStatus) {
        this.spacePublicStatus = spacePublicStatus;
    }

    public void setSpaceType(String spaceType) {
        this.spaceType = spaceType;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setUseTime(Integer useTime) {
        this.useTime = useTime;
    }

    public void setxAxis(Double xAxis) {
        this.xAxis = xAxis;
    }

    public void setyAxis(Double yAxis) {
        this.yAxis = yAxis;
    }
}
