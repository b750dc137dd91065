/*
 * Serializable record with amounts as doubles, an integer id, and strings for the order, time,
 * names, remark and status, plus a list of WithDrawInfo entries that each hold a time string.
 * Every field is set and read through a plain getter and setter, with no checks or derived values.
 * The nested type is Serializable too, which is needed for the withdrawInfo list to serialize
 * along with the outer object.
 */
package com.dratavik.parkingwe.bean;

import java.io.Serializable;
import java.util.List;

public class RechargeInfoBean implements Serializable {
    /**
     * A primitive double, so it is 0.0 rather than null when unset; the same holds for money and
     * withdrawBalance.
     */
    private double balance;
    private int id;
    private double money;
    private String orderId;
    /**
     * The time is kept as an unparsed String; no format is checked here.
     */
    private String payTime;
    private String payTypeName;
    private String remark;
    private String spentTest;
    /**
     * status and statusName are separate fields, and nothing here keeps them consistent.
     */
    private String status;
    private String statusName;
    private String typeName;
    private double withdrawBalance;
    /**
     * Null until setWithdrawInfo is called; the list is stored and returned as given.
     */
    private List<WithDrawInfo> withdrawInfo;

    /**
     * Static, so entries exist on their own, and Serializable, so the outer object can be
     * serialized together with its list.
     */
    public static class WithDrawInfo implements Serializable {
        private String time;

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getPayTypeName() {
        return payTypeName;
    }

    public void setPayTypeName(String payTypeName) {
        this.payTypeName = payTypeName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSpentTest() {
        return spentTest;
    }

    public void setSpentTest(String spentTest) {
        this.spentTest = spentTest;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public double getWithdrawBalance() {
        return withdrawBalance;
    }

    public void setWithdrawBalance(double withdrawBalance) {
        this.withdrawBalance = withdrawBalance;
    }

    public List<WithDrawInfo> getWithdrawInfo() {
        return withdrawInfo;
    }

    public void setWithdrawInfo(List<WithDrawInfo> withdrawInfo) {
        this.withdrawInfo = withdrawInfo;
    }
}
