/*
 * Stores one points reward rule as six nullable properties behind plain getters and setters.
 * setType is the only setter that trims its input; the others store exactly what is passed, and
 * the start and end times stay unparsed strings.
 */
package com.dratavik.parkingwe.bean;

/**
 * @类描述：用户签到，绑定车牌等积分增加活动规则
 */

public class InteRewardRule {
    private Integer ruleId;

    private String type;

    private String activityStartTime;

    private String activityEndTime;

    /**
     * A boxed Integer, so a rule whose reward was never set returns null, and unboxing that null
     * throws NullPointerException.
     */
    private Integer rewardIntegrationNum;   //完成某项活动送的积分

    /**
     * A Byte with no named values in this class; null means the flag was never set.
     */
    private Byte effectiveFlag;

    public String getActivityEndTime() {
        return activityEndTime;
    }

    public String getActivityStartTime() {
        return activityStartTime;
    }

    public Byte getEffectiveFlag() {
        return effectiveFlag;
    }

    public Integer getRewardIntegrationNum() {
        return rewardIntegrationNum;
    }

    public Integer getRuleId() {
        return ruleId;
    }

    public String getType() {
        return type;
    }

    public void setActivityEndTime(String activityEndTime) {
        this.activityEndTime = activityEndTime;
    }

    public void setActivityStartTime(String activityStartTime) {
        this.activityStartTime = activityStartTime;
    }

    public void setEffectiveFlag(Byte effectiveFlag) {
        this.effectiveFlag = effectiveFlag;
    }

    public void setRewardIntegrationNum(Integer rewardIntegrationNum) {
        this.rewardIntegrationNum = rewardIntegrationNum;
    }

    public void setRuleId(Integer ruleId) {
        this.ruleId = ruleId;
    }

    public void setType(String type) {
        // Trims before storing, so " sign " is kept as "sign" and null stays null; code that
        // matches rules by type should compare trimmed text.
        this.type = type == null ? null : type.trim();
    }
}
