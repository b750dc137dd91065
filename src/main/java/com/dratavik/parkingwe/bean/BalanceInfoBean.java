/*
 * Holds a balance entry as seven plain properties with direct getters and setters. money and
 * coupons are primitive doubles, so an unset amount reads 0.0, never null, and sums of them follow
 * binary floating-point rounding.
 */
package com.dratavik.parkingwe.bean;

/**
 * @类描述：用户余额信息
 */

public class BalanceInfoBean {
    private double coupons;
    private double money;
    private String parkId;
    private String parkName;
    private String remark;
    /**
     * seq defaults to 0 when never set; this class does not order or compare entries by it.
     */
    private int seq;
    private String text;

    public double getCoupons() {
        return coupons;
    }

    public double getMoney() {
        return money;
    }

    public String getParkId() {
        return parkId;
    }

    public String getParkName() {
        return parkName;
    }

    public String getRemark() {
        return remark;
    }

    public int getSeq() {
        return seq;
    }

    public String getText() {
        return text;
    }

    public void setCoupons(double coupons) {
        this.coupons = coupons;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public void setParkId(String parkId) {
        this.parkId = parkId;
    }

    public void setParkName(String parkName) {
        this.parkName = parkName;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setText(String text) {
        this.text = text;
    }
}
