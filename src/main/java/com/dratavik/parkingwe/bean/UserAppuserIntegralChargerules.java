/*
 * Mutable record of one rule: a Double money amount, three Integer counts, a String activity id,
 * start, end and creation Date values, and a Byte deletion flag. Each field has a plain getter and
 * setter with no validation, and no check is made across fields, such as start before end or
 * counts being non-negative. UserIntegralDto carries a list of these records.
 */
package com.dratavik.parkingwe.bean;

import java.util.Date;

public class UserAppuserIntegralChargerules {

    private Integer id;

    /**
     * Held as a boxed Double, so the amount uses binary floating point and is null until its
     * setter is called.
     */
    private Double intergrationMoney;

    private Integer presentIntergrationNum;
    
    private Integer obtainIntergrationNum;

    private Integer intergrationTotalNum;

    private String activityId;

    private Date startTime;

    private Date endTime;

    private Date createTime;

    /**
     * A boxed Byte, so an instance built without calling setIsDel returns null rather than 0.
     */
    private Byte isDel;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Double getIntergrationMoney() {
        return intergrationMoney;
    }

    public void setIntergrationMoney(Double intergrationMoney) {
        this.intergrationMoney = intergrationMoney;
    }

    public Integer getPresentIntergrationNum() {
        return presentIntergrationNum;
    }

    public void setPresentIntergrationNum(Integer presentIntergrationNum) {
        this.presentIntergrationNum = presentIntergrationNum;
    }

    public Integer getObtainIntergrationNum() {
		return obtainIntergrationNum;
	}

	public void setObtainIntergrationNum(Integer obtainIntergrationNum) {
		this.obtainIntergrationNum = obtainIntergrationNum;
	}

	public Integer getIntergrationTotalNum() {
        return intergrationTotalNum;
    }

    public void setIntergrationTotalNum(Integer intergrationTotalNum) {
        this.intergrationTotalNum = intergrationTotalNum;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        // This is the only setter in the class that changes its input: null stays null, and other
        // values lose leading and trailing whitespace, e.g. " A1 " is stored as "A1".
        this.activityId = activityId == null ? null : activityId.trim();
    }

    public Date getStartTime() {
        return startTime;
    }

    /**
     * The Date object passed in is kept itself, so mutating it afterwards also changes what
     * getStartTime returns; the same holds for endTime and createTime.
     */
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Byte getIsDel() {
        return isDel;
    }

    public void setIsDel(Byte isDel) {
        this.isDel = isDel;
    }
}
