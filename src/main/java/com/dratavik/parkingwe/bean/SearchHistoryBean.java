/*
 * Holder of one search history entry: id, name, a long time, a latitude and longitude pair, and
 * city and area strings, each with a plain getter and setter.
 */
package com.dratavik.parkingwe.bean;

public class SearchHistoryBean {
    private int id;
    private String name;
    /**
     * A long value whose unit this class does not fix.
     */
    private long time;
    /**
     * latitude and longitude are separate doubles, both 0.0 when unset, with no range checks.
     */
    private double latitude;
    private double longitude;
    private String city;
    private String area;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }
}
