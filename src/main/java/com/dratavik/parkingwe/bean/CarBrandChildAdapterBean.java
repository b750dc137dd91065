/*
 * Row item for a car brand list, holding a name, a picture URL and a title flag.
 */
package com.dratavik.parkingwe.bean;

public class CarBrandChildAdapterBean {
    private String name;
    private String picUrl;
    /**
     * Flag read through getTitle; false when it was never set.
     */
    private boolean title;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public boolean getTitle() {
        return title;
    }

    public void setTitle(boolean title) {
        this.title = title;
    }
}
