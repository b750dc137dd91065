/*
 * Serializable time slot with begin and end times as strings and a double price.
 */
package com.dratavik.parkingwe.bean;

import java.io.Serializable;

public class ReservationsTiming implements Serializable {
    /**
     * Both times are unparsed Strings, and nothing checks that begTime comes before endTime.
     */
    private String begTime;
    private String endTime;
    private double price;

    public String getBegTime() {
        return begTime;
    }

    public void setBegTime(String begTime) {
        this.begTime = begTime;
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
}
