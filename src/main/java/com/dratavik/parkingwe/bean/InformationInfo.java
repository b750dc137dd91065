/*
 * Holds one information item as eleven String properties, each returned and assigned unchanged
 * through its getter and setter. Unlike the setters in InteGoods and InteSeller, none of these
 * trim, so surrounding whitespace is kept, and every field reads null until set.
 */
package com.dratavik.parkingwe.bean;

/**
 * @类描述：资讯信息
 */

public class InformationInfo {
    private String informationCreateMan;
    private String informationCreateTime;
    /**
     * informationDetail and informationUrl are independent; setting one neither clears nor derives
     * the other, so a caller may find both filled or both null.
     */
    private String informationDetail;
    /**
     * Start and end times are plain strings; nothing here parses them or checks that start
     * precedes end.
     */
    private String informationEndTime;
    private String informationId;
    private String informationLabel;
    private String informationName;
    private String informationStartTime;
    /**
     * Status and type are Strings here while ActivityInfoBean stores its status and type as ints,
     * so values from the two beans cannot be compared without conversion.
     */
    private String informationStatus;
    private String informationType;
    private String informationUrl;

    public String getInformationCreateMan() {
        return informationCreateMan;
    }

    public String getInformationCreateTime() {
        return informationCreateTime;
    }

    public String getInformationDetail() {
        return informationDetail;
    }

    public String getInformationEndTime() {
        return informationEndTime;
    }

    public String getInformationId() {
        return informationId;
    }

    public String getInformationLabel() {
        return informationLabel;
    }

    public String getInformationName() {
        return informationName;
    }

    public String getInformationStartTime() {
        return informationStartTime;
    }

    public String getInformationStatus() {
        return informationStatus;
    }

    public String getInformationType() {
        return informationType;
    }

    public String getInformationUrl() {
        return informationUrl;
    }

    public void setInformationCreateMan(String informationCreateMan) {
        this.informationCreateMan = informationCreateMan;
    }

    public void setInformationCreateTime(String informationCreateTime) {
        this.informationCreateTime = informationCreateTime;
    }

    public void setInformationDetail(String informationDetail) {
        this.informationDetail = informationDetail;
    }

    public void setInformationEndTime(String informationEndTime) {
        this.informationEndTime = informationEndTime;
    }

    public void setInformationId(String informationId) {
        this.informationId = informationId;
    }

    public void setInformationLabel(String informationLabel) {
        this.informationLabel = informationLabel;
    }

    public void setInformationName(String informationName) {
        this.informationName = informationName;
    }

    public void setInformationStartTime(String informationStartTime) {
        this.informationStartTime = informationStartTime;
    }

    public void setInformationStatus(String informationStatus) {
        this.informationStatus = informationStatus;
    }

    public void setInformationType(String informationType) {
        this.informationType = informationType;
    }

    public void setInformationUrl(String informationUrl) {
        this.informationUrl = informationUrl;
    }
}
