/*
 * Stores one business's contact and service details in seven fields, each exposed through a getter
 * and setter that assign or return the value unchanged, with no trimming or format checks.
 */
package com.dratavik.parkingwe.bean;

public class BusinessDetailsInfo {
    private String serviceArea;
    private String relationMan;
    private String serviceType;
    private String address;
    private String describe;
    /**
     * Kept as a String, so leading zeros, spaces and separators in a phone number stay exactly as
     * given.
     */
    private String relationPhone;
    /**
     * Same name and int type as businessId in ActivityInfoBean; an unset value reads as 0, so a
     * missing id cannot be told apart from an id of 0.
     */
    private int businessId;

    public String getAddress() {
        return address;
    }

    public int getBusinessId() {
        return businessId;
    }

    public String getDescribe() {
        return describe;
    }

    public String getRelationMan() {
        return relationMan;
    }

    public String getRelationPhone() {
        return relationPhone;
    }

    public String getServiceArea() {
        return serviceArea;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setRelationMan(String relationMan) {
        this.relationMan = relationMan;
    }

    public void setRelationPhone(String relationPhone) {
        this.relationPhone = relationPhone;
    }

    public void setServiceArea(String serviceArea) {
        this.serviceArea = serviceArea;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }
}
