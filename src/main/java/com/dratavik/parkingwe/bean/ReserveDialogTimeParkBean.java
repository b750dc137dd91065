/*
 * Pairs a shareTime string with a spaceId. spaceId is a primitive int, so it reads 0 until set.
 */
package com.dratavik.parkingwe.bean;

public class ReserveDialogTimeParkBean {
    private String shareTime;
    private int spaceId;

    public String getShareTime() {
        return shareTime;
    }

    public int getSpaceId() {
        return spaceId;
    }

    public void setShareTime(String shareTime) {
        this.shareTime = shareTime;
    }

    public void setSpaceId(int spaceId) {
        this.spaceId = spaceId;
    }
}
