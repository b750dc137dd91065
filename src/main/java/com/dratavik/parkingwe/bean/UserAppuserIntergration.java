/*
 * Mutable holder for one entry, with seven String fields and two Integer fields, each read and
 * written through a getter and setter that pass the value unchanged. Unlike the activityId setter
 * in UserAppuserIntegralChargerules, no setter here trims or replaces null, so whitespace and null
 * reach callers exactly as given. UserIntegralDetail holds a list of these objects as its entry
 * list.
 */
package com.dratavik.parkingwe.bean;

public class UserAppuserIntergration {
	/**
	 * The creation time is kept as a String rather than a Date, so no format is checked or parsed
	 * here.
	 */
	private String appuserIntergrationCreatetime;

    /**
     * The id is a String, while the user reference further down is an Integer, so the two cannot
     * be compared without conversion.
     */
    private String appuserIntergrationId;

    private String appuserIntergrationName;

    /**
     * A boxed Integer, so an entry whose setter was never called returns null and must be checked
     * before unboxing. The String description below is set independently, so nothing keeps it
     * consistent with this number.
     */
    private Integer appuserIntergrationNum;

    private String appuserIntergrationNumDesc;

    private String appuserIntergrationOrgion;

    private String appuserIntergrationOutid;

    private String appuserIntergrationType;

    /**
     * The Integer is stored as given; null stays null.
     */
    private Integer appuserIntergrationUser;

	public String getAppuserIntergrationCreatetime() {
		return appuserIntergrationCreatetime;
	}

	public String getAppuserIntergrationId() {
		return appuserIntergrationId;
	}

	public String getAppuserIntergrationName() {
		return appuserIntergrationName;
	}

	public Integer getAppuserIntergrationNum() {
		return appuserIntergrationNum;
	}

	public String getAppuserIntergrationNumDesc() {
		return appuserIntergrationNumDesc;
	}

	public String getAppuserIntergrationOrgion() {
		return appuserIntergrationOrgion;
	}

	public String getAppuserIntergrationOutid() {
		return appuserIntergrationOutid;
	}

	public String getAppuserIntergrationType() {
		return appuserIntergrationType;
	}

	public Integer getAppuserIntergrationUser() {
		return appuserIntergrationUser;
	}

	public void setAppuserIntergrationCreatetime(String appuserIntergrationCreatetime) {
		this.appuserIntergrationCreatetime = appuserIntergrationCreatetime;
	}

	public void setAppuserIntergrationId(String appuserIntergrationId) {
		this.appuserIntergrationId = appuserIntergrationId;
	}

	public void setAppuserIntergrationName(String appuserIntergrationName) {
		this.appuserIntergrationName = appuserIntergrationName;
	}

	public void setAppuserIntergrationNum(Integer appuserIntergrationNum) {
		this.appuserIntergrationNum = appuserIntergrationNum;
	}

	public void setAppuserIntergrationNumDesc(String appuserIntergrationNumDesc) {
		this.appuserIntergrationNumDesc = appuserIntergrationNumDesc;
	}

	public void setAppuserIntergrationOrgion(String appuserIntergrationOrgion) {
		this.appuserIntergrationOrgion = appuserIntergrationOrgion;
	}

	public void setAppuserIntergrationOutid(String appuserIntergrationOutid) {
		this.appuserIntergrationOutid = appuserIntergrationOutid;
	}

	public void setAppuserIntergrationType(String appuserIntergrationType) {
		this.appuserIntergrationType = appuserIntergrationType;
	}

	public void setAppuserIntergrationUser(Integer appuserIntergrationUser) {
		this.appuserIntergrationUser = appuserIntergrationUser;
	}
    
    
}
