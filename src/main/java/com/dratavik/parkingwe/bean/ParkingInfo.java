/*
 * Holds a short serializable summary of a park. Its setters return the same instance, so values
 * can be set in one chain such as new ParkingInfo().setParkId(3).setPrice(5.0).
 */
package com.dratavik.parkingwe.bean;

import java.io.Serializable;

public class ParkingInfo implements Serializable {

    private String charge;
    /**
     * numberic is a primitive int, so it reads 0 when never set and can't be null, unlike the
     * boxed fields.
     */
    private int numberic;
    private Integer parkId;
    private String parkName;
    private String placeClass;
    private Double price;
    private String priceType;

    public String getCharge() {
        return charge;
    }

    public int getNumberic() {
        return numberic;
    }

    /**
     * Reads the placeClass field, the same one setParkClass writes.
     */
    public String getParkClass() {
        return placeClass;
    }

    public Integer getParkId() {
        return parkId;
    }

    public String getParkName() {
        return parkName;
    }

    public Double getPrice() {
        return price;
    }

    public String getPriceType() {
        return priceType;
    }


    /**
     * Returns this after storing, which allows chaining. A setter chain builds the object in place
     * rather than copying it.
     */
    public ParkingInfo setCharge(String charge) {
        this.charge = charge;
        return this;
    }

    public ParkingInfo setNumberic(int numberic) {
        this.numberic = numberic;
        return this;
    }

    public ParkingInfo setParkClass(String placeClass) {
        this.placeClass = placeClass;
        return this;
    }

    public ParkingInfo setParkId(Integer parkId) {
        this.parkId = parkId;
        return this;
    }

    public ParkingInfo setParkName(String parkName) {
        this.parkName = parkName;
        return this;
    }

    public ParkingInfo setPrice(Double price) {
        this.price = price;
        return this;
    }

    public ParkingInfo setPriceType(String priceType) {
        this.priceType = priceType;
        return this;
    }
}
