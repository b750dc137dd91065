/*
 * Describes one app skin record: name, status, validity window, type, remark and creation data,
 * all exposed through plain getters and setters that store values untrimmed.
 */
package com.dratavik.parkingwe.bean;

/**
 * APP皮肤表
 */
public class UserAppskinInfo {
    // ID
    private Integer id;
    // 名称
    private String skinName;
    // 状态 0：使用中 1：未使用
    private String status;
    // 生效起始时间
    private String validStartTime;
    // 生效结束时间
    private String validEndTime;
    // 类型 节假日、普通、圣诞、元旦、春节、情人节、中秋、其他
    private String skinType;
    // 备注
    private String remark;
    // 创建时间
    private String createTime;
    // 创建人名称
    private String createMan;

    public String getCreateMan() {
        return createMan;
    }

    public String getCreateTime() {
        return createTime;
    }

    public Integer getId() {
        return id;
    }

    public String getRemark() {
        return remark;
    }
    public String getSkinName() {
        return skinName;
    }
    public String getSkinType() {
        return skinType;
    }

    /**
     * status is a String, so the codes noted on the field must be compared as "0" and "1" with
     * equals, not as numbers.
     */
    public String getStatus() {
        return status;
    }

    public String getValidEndTime() {
        return validEndTime;
    }

    public String getValidStartTime() {
        return validStartTime;
    }

    public void setCreateMan(String createMan) {
        this.createMan = createMan;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * id is boxed and stays null until assigned.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSkinName(String skinName) {
        this.skinName = skinName;
    }

    public void setSkinType(String skinType) {
        this.skinType = skinType;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setValidEndTime(String validEndTime) {
        this.validEndTime = validEndTime;
    }

    /**
     * Start and end times are independent Strings. Nothing here parses them or checks that the
     * start comes before the end, so a window whose end precedes its start is stored without
     * complaint.
     */
    public void setValidStartTime(String validStartTime) {
        this.validStartTime = validStartTime;
    }
}
