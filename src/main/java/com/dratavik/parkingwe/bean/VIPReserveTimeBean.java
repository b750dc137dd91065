/*
 * Pairs an int spaceId, which reads 0 until set, with a shareTime String that starts null, through
 * plain getters and setters.
 */
package com.dratavik.parkingwe.bean;

public class VIPReserveTimeBean {
	/**
	 * 车位ID
	 */
	private int spaceId;
	/**
	 * 预约时间段
	 */
	private String shareTime;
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
