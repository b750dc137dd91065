/*
 * Holder of one transaction entry: balance and money as doubles, an integer id, and strings for
 * creation time, flag, order id, type and type name, each with a plain getter and setter.
 */
package com.dratavik.parkingwe.bean;

public class TransactionsInfoBean {
    private double balance;
    private String createTime;
    /**
     * The flag is kept as a String, and no allowed values are checked here.
     */
    private String flag;
    private int id;
    private double money;
    private String orderId;
    /**
     * type and typeName are set separately, and nothing ties one to the other.
     */
    private String type;
    private String typeName;

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
