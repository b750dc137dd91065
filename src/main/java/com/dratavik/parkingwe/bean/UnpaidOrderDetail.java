/*
 * Carries one unpaid order as plain fields: car number, order id, type, seconds, park name and id,
 * entry time and the amount to pay. Setters store values as given.
 */
package com.dratavik.parkingwe.bean;

public class UnpaidOrderDetail {
    private String carNumber;

    private String orderId;

    private String type;

    /**
     * seconds is a String, so any arithmetic on it needs parsing by the caller.
     */
    private String seconds;

    private String parkName;

    private String inTime;

    private Integer parkId;

    /**
     * payPrice is a primitive double, so when unset it reads 0.0 and never null. A zero price and
     * a missing one therefore look the same, while parkId can be null.
     */
    private double payPrice;

    public String getCarNumber() {
        return carNumber;
    }

    public String getInTime() {
        return inTime;
    }

    public String getOrderId() {
        return orderId;
    }

    public Integer getParkId() {
        return parkId;
    }

    public String getParkName() {
        return parkName;
    }

    public double getPayPrice() {
        return payPrice;
    }

    public String getSeconds() {
        return seconds;
    }

    public String getType() {
        return type;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public void setInTime(String inTime) {
        this.inTime = inTime;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setParkId(Integer parkId) {
        this.parkId = parkId;
    }

    public void setParkName(String parkName) {
        this.parkName = parkName;
    }

    public void setPayPrice(double payPrice) {
        this.payPrice = payPrice;
    }

    public void setSeconds(String seconds) {
        this.seconds = seconds;
    }

    public void setType(String type) {
        this.type = type;
    }

}
