/*
 * Carries one voucher record of an account as sixteen independent properties, each read and
 * written through a plain getter and setter with no validation, trimming or cross-field logic.
 * Every field has an object type (String, Integer or Double), so anything never assigned reads
 * back as null rather than a zero value. Code that unboxes appuserInfoId or appuserVoucherValues
 * into an int or double must check for null first, or it throws NullPointerException.
 */
package com.dratavik.parkingwe.bean;

/**
 * @类描述：账户的优惠券信息
 */

public class AppVoucherInfo {
    private String appuserVoucherExplain;
    private String appuserVoucherConsurtime;
    private String appuserInfoVoucherid;
    /**
     * The status is a free-form String, not a number or enum, so comparisons against it must match
     * the exact text the producer supplied.
     */
    private String appuserVoucherStatus;
    /**
     * The Fmt fields are stored apart from appuserVoucherStarttime and appuserVoucherEndtime;
     * setting one never updates the other, so a caller that changes a raw time must also set the
     * matching formatted text or the two will disagree.
     */
    private String appuserVoucherEndtimeFmt;
    private String appuserVoucherName;
    private String appuserVoucherStarttimeFmt;
    private String appuserInfoDistinct;
    private String appuserVoucherUrl;
    private Integer appuserInfoId;
    private String appuserVoucherEndtime;
    private String appuserVoucherStarttime;
    /**
     * A boxed Double in binary floating point: it can be null, and adding values such as 0.1 and
     * 0.2 gives 0.30000000000000004, so totals of several vouchers may need rounding before
     * display.
     */
    private Double appuserVoucherValues;
    private String appuserVoucherSeq;
    /**
     * page sits on the voucher record itself as a String; nothing in this class ties it to a list
     * position or checks that it is numeric.
     */
    private String page;
    private String appuserVoucherCreatetime;

    public String getAppuserInfoDistinct() {
        return appuserInfoDistinct;
    }

    public Integer getAppuserInfoId() {
        return appuserInfoId;
    }

    public String getAppuserInfoVoucherid() {
        return appuserInfoVoucherid;
    }

    public String getAppuserVoucherConsurtime() {
        return appuserVoucherConsurtime;
    }

    public String getAppuserVoucherCreatetime() {
        return appuserVoucherCreatetime;
    }

    public String getAppuserVoucherEndtime() {
        return appuserVoucherEndtime;
    }

    public String getAppuserVoucherEndtimeFmt() {
        return appuserVoucherEndtimeFmt;
    }

    public String getAppuserVoucherExplain() {
        return appuserVoucherExplain;
    }

    public String getAppuserVoucherName() {
        return appuserVoucherName;
    }

    public String getAppuserVoucherSeq() {
        return appuserVoucherSeq;
    }

    public String getAppuserVoucherStarttime() {
        return appuserVoucherStarttime;
    }

    public String getAppuserVoucherStarttimeFmt() {
        return appuserVoucherStarttimeFmt;
    }

    public String getAppuserVoucherStatus() {
        return appuserVoucherStatus;
    }

    public String getAppuserVoucherUrl() {
        return appuserVoucherUrl;
    }

    /**
     * Returns the boxed value as stored, so the result is null when setAppuserVoucherValues was
     * never called or was called with null.
     */
    public Double getAppuserVoucherValues() {
        return appuserVoucherValues;
    }

    public String getPage() {
        return page;
    }

    public void setAppuserInfoDistinct(String appuserInfoDistinct) {
        this.appuserInfoDistinct = appuserInfoDistinct;
    }

    public void setAppuserInfoId(Integer appuserInfoId) {
        this.appuserInfoId = appuserInfoId;
    }

    public void setAppuserInfoVoucherid(String appuserInfoVoucherid) {
        this.appuserInfoVoucherid = appuserInfoVoucherid;
    }

    public void setAppuserVoucherConsurtime(String appuserVoucherConsurtime) {
        this.appuserVoucherConsurtime = appuserVoucherConsurtime;
    }

    public void setAppuserVoucherCreatetime(String appuserVoucherCreatetime) {
        this.appuserVoucherCreatetime = appuserVoucherCreatetime;
    }

    public void setAppuserVoucherEndtime(String appuserVoucherEndtime) {
        this.appuserVoucherEndtime = appuserVoucherEndtime;
    }

    public void setAppuserVoucherEndtimeFmt(String appuserVoucherEndtimeFmt) {
        this.appuserVoucherEndtimeFmt = appuserVoucherEndtimeFmt;
    }

    public void setAppuserVoucherExplain(String appuserVoucherExplain) {
        this.appuserVoucherExplain = appuserVoucherExplain;
    }

    public void setAppuserVoucherName(String appuserVoucherName) {
        this.appuserVoucherName = appuserVoucherName;
    }

    public void setAppuserVoucherSeq(String appuserVoucherSeq) {
        this.appuserVoucherSeq = appuserVoucherSeq;
    }

    public void setAppuserVoucherStarttime(String appuserVoucherStarttime) {
        this.appuserVoucherStarttime = appuserVoucherStarttime;
    }

    public void setAppuserVoucherStarttimeFmt(String appuserVoucherStarttimeFmt) {
        this.appuserVoucherStarttimeFmt = appuserVoucherStarttimeFmt;
    }

    public void setAppuserVoucherStatus(String appuserVoucherStatus) {
        this.appuserVoucherStatus = appuserVoucherStatus;
    }

    public void setAppuserVoucherUrl(String appuserVoucherUrl) {
        this.appuserVoucherUrl = appuserVoucherUrl;
    }

    public void setAppuserVoucherValues(Double appuserVoucherValues) {
        this.appuserVoucherValues = appuserVoucherValues;
    }

    public void setPage(String page) {
        this.page = page;
    }

}
