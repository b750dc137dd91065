/*
 * Describes one goods item that can be redeemed for points, as twenty-two nullable properties
 * behind getters and setters. Most setters store the value as passed, but the setters for name,
 * description, picture link and seller name trim leading and trailing whitespace first and keep
 * null as null, so a stored value can differ from the input. The class implements Serializable,
 * and every field type it uses (Integer, String, Byte) is serializable as well, so whole instances
 * can be written with Java object serialization.
 */
package com.dratavik.parkingwe.bean;

import java.io.Serializable;

/**
 * @类描述：积分商品信息
 */

public class InteGoods implements Serializable {

    /**
     * Ids and counts are boxed Integers, so each is null until set and throws NullPointerException
     * if unboxed while null.
     */
    private Integer inteGoodsId;            //商品ID
    private String inteGoodsName;           //商品名称
    private Integer inteGoodsRequirePoints; //积分数量
    /**
     * Status and the other Byte flags hold values from -128 to 127, with no named constants in
     * this class for what each value means.
     */
    private Byte inteGoodsStatus; //商品状态
    private String inteGoodsThumbLink;      //缩略图链接
    private String inteGoodsPicLink;        //图片链接
    private String inteGoodsDescr;          //商品描述
    private String inteGoodsDetail;            //商品详情
    /**
     * inteGoodsType has no comment of its own, while the goods-type comment sits on inteGoodsClass
     * below; check which of the two a caller reads before changing either.
     */
    private Byte inteGoodsType;
    private Byte inteGoodsClass;            //商品类型
    private String inteGoodsUpTime;          //商品上架时间
    private String inteGoodsCreateTime;      //商品创建时间
    /**
     * Nothing here keeps inteGoodsNumLeft at or below inteGoodsNumTotal or lowers it on
     * redemption: setting a total of 3 and then a remainder of 5 is accepted as is.
     */
    private Integer inteGoodsNumTotal;        //商品总量
    private Integer inteGoodsNumLeft;         //商品剩余量
    private Byte inteGoodsIsBookRc;
    private Byte inteGoodsIsInteRc;
    private String inteGoodsDetailPictureone; //商品详情的第一张图
    /**
     * The start and end dates stay strings, not parsed or compared, so whether the current day
     * falls between them is decided elsewhere.
     */
    private String inteGoodsDateStart;        //在哪一天开抢
    private String inteGoodsDateEnd;          //在哪一天结束
    /**
     * The seller id and seller name are set separately and never looked up from each other, so
     * they can point at different sellers if only one is updated.
     */
    private Integer inteGoodsSellerId;          //所属商家ID
    private String inteSellerName;             //所属商家名
    private Byte inteGoodsCoopType;           //合作类型

    public Byte getInteGoodsClass() {
        return inteGoodsClass;
    }

    public Byte getInteGoodsCoopType() {
        return inteGoodsCoopType;
    }

    public String getInteGoodsCreateTime() {
        return inteGoodsCreateTime;
    }

    public String getInteGoodsDateEnd() {
        return inteGoodsDateEnd;
    }

    public String getInteGoodsDateStart() {
        return inteGoodsDateStart;
    }

    public String getInteGoodsDescr() {
        return inteGoodsDescr;
    }

    public String getInteGoodsDetail() {
        return inteGoodsDetail;
    }

    public String getInteGoodsDetailPictureone() {
        return inteGoodsDetailPictureone;
    }

    public Integer getInteGoodsId() {
        return inteGoodsId;
    }

    public Byte getInteGoodsIsBookRc() {
        return inteGoodsIsBookRc;
    }

    public Byte getInteGoodsIsInteRc() {
        return inteGoodsIsInteRc;
    }

    public String getInteGoodsName() {
        return inteGoodsName;
    }

    public Integer getInteGoodsNumLeft() {
        return inteGoodsNumLeft;
    }

    public Integer getInteGoodsNumTotal() {
        return inteGoodsNumTotal;
    }

    public String getInteGoodsPicLink() {
        return inteGoodsPicLink;
    }

    public Integer getInteGoodsRequirePoints() {
        return inteGoodsRequirePoints;
    }

    public Integer getInteGoodsSellerId() {
        return inteGoodsSellerId;
    }

    public Byte getInteGoodsStatus() {
        return inteGoodsStatus;
    }

    public String getInteGoodsThumbLink() {
        return inteGoodsThumbLink;
    }

    public Byte getInteGoodsType() {
        return inteGoodsType;
    }

    public String getInteGoodsUpTime() {
        return inteGoodsUpTime;
    }

    public String getInteSellerName() {
        return inteSellerName;
    }

    public void setInteGoodsClass(Byte inteGoodsClass) {
        this.inteGoodsClass = inteGoodsClass;
    }

    public void setInteGoodsCoopType(Byte inteGoodsCoopType) {
        this.inteGoodsCoopType = inteGoodsCoopType;
    }

    public void setInteGoodsCreateTime(String inteGoodsCreateTime) {
        this.inteGoodsCreateTime = inteGoodsCreateTime;
    }

    public void setInteGoodsDateEnd(String inteGoodsDateEnd) {
        this.inteGoodsDateEnd = inteGoodsDateEnd;
    }

    public void setInteGoodsDateStart(String inteGoodsDateStart) {
        this.inteGoodsDateStart = inteGoodsDateStart;
    }

    public void setInteGoodsDescr(String inteGoodsDescr) {
        // Trims before storing: "  Fresh coffee  " is stored as "Fresh coffee", "   " becomes "",
        // and null stays null.
        this.inteGoodsDescr = inteGoodsDescr == null ? null : inteGoodsDescr.trim();
    }

    public void setInteGoodsDetail(String inteGoodsDetail) {
        this.inteGoodsDetail = inteGoodsDetail;
    }

    public void setInteGoodsDetailPictureone(String inteGoodsDetailPictureone) {
        this.inteGoodsDetailPictureone = inteGoodsDetailPictureone;
    }

    public void setInteGoodsId(Integer inteGoodsId) {
        this.inteGoodsId = inteGoodsId;
    }

    public void setInteGoodsIsBookRc(Byte inteGoodsIsBookRc) {
        this.inteGoodsIsBookRc = inteGoodsIsBookRc;
    }

    public void setInteGoodsIsInteRc(Byte inteGoodsIsInteRc) {
        this.inteGoodsIsInteRc = inteGoodsIsInteRc;
    }

    public void setInteGoodsName(String inteGoodsName) {
        // Because of the trim, getInteGoodsName can return different text than was passed in, so
        // equality checks against raw input should trim it too.
        this.inteGoodsName = inteGoodsName == null ? null : inteGoodsName.trim();
    }

    public void setInteGoodsNumLeft(Integer inteGoodsNumLeft) {
        this.inteGoodsNumLeft = inteGoodsNumLeft;
    }

    public void setInteGoodsNumTotal(Integer inteGoodsNumTotal) {
        this.inteGoodsNumTotal = inteGoodsNumTotal;
    }

    public void setInteGoodsPicLink(String inteGoodsPicLink) {
        // The picture link is trimmed here, while the thumbnail link and the detail picture are
        // stored untrimmed, so a link with surrounding spaces is cleaned only on this path.
        this.inteGoodsPicLink = inteGoodsPicLink == null ? null : inteGoodsPicLink.trim();
    }

    public void setInteGoodsRequirePoints(Integer inteGoodsRequirePoints) {
        this.inteGoodsRequirePoints = inteGoodsRequirePoints;
    }

    public void setInteGoodsSellerId(Integer inteGoodsSellerId) {
        this.inteGoodsSellerId = inteGoodsSellerId;
    }

    public void setInteGoodsStatus(Byte inteGoodsStatus) {
        this.inteGoodsStatus = inteGoodsStatus;
    }

    public void setInteGoodsThumbLink(String inteGoodsThumbLink) {
        // Stored as given, including any surrounding whitespace.
        this.inteGoodsThumbLink = inteGoodsThumbLink;
    }

    public void setInteGoodsType(Byte inteGoodsType) {
        this.inteGoodsType = inteGoodsType;
    }

    public void setInteGoodsUpTime(String inteGoodsUpTime) {
        this.inteGoodsUpTime = inteGoodsUpTime;
    }

    public void setInteSellerName(String inteSellerName) {
        this.inteSellerName = inteSellerName == null ? null : inteSellerName.trim();
    }
}
