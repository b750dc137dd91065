/*
 * Serializable voucher holder: start and end time strings, a double price and a sequence string,
 * each with a plain getter and setter.
 */
package com.dratavik.parkingwe.bean;

import java.io.Serializable;

public class VoucherInfo implements Serializable {
    /**
     * Times are unparsed Strings, so comparing or validating them is left to callers.
     */
    private String startTime;
    private String endTime;
    /**
     * A primitive double, so it reads 0.0 when never set.
     */
    private double price;
    private String voucherSeq;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getVoucherSeq() {
        return voucherSeq;
    }

    public void setVoucherSeq(String voucherSeq) {
        this.voucherSeq = voucherSeq;
    }
}
