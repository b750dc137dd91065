/*
 * Holds a boxed total count, which stays null until it is set.
 */
package com.dratavik.parkingwe.bean;

public class PageBean {
    private Integer totalCount;

    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }
}
