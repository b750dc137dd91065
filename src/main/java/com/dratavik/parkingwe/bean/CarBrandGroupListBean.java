/*
 * Plain holder of one car brand: id, initial, logo and name, each with a getter and setter.
 */
package com.dratavik.parkingwe.bean;

public class CarBrandGroupListBean {
    private String id;
    /**
     * Kept as a String; nothing here limits it to one character.
     */
    private String initial;
    private String logo;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
