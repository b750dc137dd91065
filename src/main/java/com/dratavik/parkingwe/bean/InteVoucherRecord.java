package com.dratavik.parkingwe.bean;

import java.io.Serializable;

/**
 * Flat record of one points-for-goods exchange, joining goods, seller, user and voucher fields in
 * one object. It is Serializable but declares no serialVersionUID, so the runtime derives one from
 * the class shape. Adding, removing or retyping a field then makes instances serialized earlier
 * fail to deserialize with InvalidClassException.
 */
public class InteVoucherRecord implements Serializable
{
	/**
	 * The goods validity range and the pay time are plain strings. Nothing here parses or checks
	 * them, so their format, and start coming before end, rest on whoever fills the object.
	 */
	private String inteGoodsDateEnd;
	private String inteGoodsDateStart;
	/**
	 * Numeric fields use wrapper types and stay null until set. Unboxing one into an int, for
	 * example to compare inteVoucPayPoints with inteGoodsRequirePoints, throws
	 * NullPointerException when either was never set.
	 */
	private Integer inteGoodsRequirePoints;
	private String inteGoodsThumbLink;
	private String inteSellerAddr;
	private String inteSellerName;
	private Integer inteSellerParkId; //车位id
	private String inteVoucCodeUrl; //二维码
	private String inteVoucGoodsDescr;
	private Integer inteVoucGoodsId;
	private String inteVoucGoodsName;
	/**
	 * Stored as a Byte, so only values from -128 to 127 fit. A wider code needs a type change here
	 * and in both accessors.
	 */
	private Byte inteVoucGoodsType;
	private Integer inteVoucId;
	private Integer inteVoucPayPoints; //支付的积分
	private String inteVoucPayTime; //兑换时间
	private String inteVoucRandCode; //验证码
	/**
	 * The status is a free string, unlike the numeric goods type, and no set of allowed values is
	 * enforced here.
	 */
	private String inteVoucStatus;
	private Integer inteVoucUserId;
	private String inteVoucUserPhone;
	/**
	 * @return the inteGoodsDateEnd
	 */
	public String getInteGoodsDateEnd()
	{
		return inteGoodsDateEnd;
	}
	/**
	 * @return the inteGoodsDateStart
	 */
	public String getInteGoodsDateStart()
	{
		return inteGoodsDateStart;
	}
	/**
	 * @return the inteGoodsRequirePoints
	 */
	public Integer getInteGoodsRequirePoints()
	{
		return inteGoodsRequirePoints;
	}
	/**
	 * @return the inteGoodsThumbLink
	 */
	public String getInteGoodsThumbLink()
	{
		return inteGoodsThumbLink;
	}
	/**
	 * @return the inteSellerAddr
	 */
	public String getInteSellerAddr()
	{
		return inteSellerAddr;
	}
	/**
	 * @return the inteSellerName
	 */
	public String getInteSellerName()
	{
		return inteSellerName;
	}
	/**
	 * @return the inteSellerParkId
	 */
	public Integer getInteSellerParkId()
	{
		return inteSellerParkId;
	}
	/**
	 * @return the inteVoucCodeUrl
	 */
	public String getInteVoucCodeUrl()
	{
		return inteVoucCodeUrl;
	}
	/**
	 * @return the inteVoucGoodsDescr
	 */
	public String getInteVoucGoodsDescr()
	{
		return inteVoucGoodsDescr;
	}
	/**
	 * @return the inteVoucGoodsId
	 */
	public Integer getInteVoucGoodsId()
	{
		return inteVoucGoodsId;
	}
	/**
	 * @return the inteVoucGoodsName
	 */
	public String getInteVoucGoodsName()
	{
		return inteVoucGoodsName;
	}
	/**
	 * @return the inteVoucGoodsType
	 */
	public Byte getInteVoucGoodsType()
	{
		return inteVoucGoodsType;
	}
	/**
	 * @return the inteVoucId
	 */
	public Integer getInteVoucId()
	{
		return inteVoucId;
	}
	/**
	 * @return the inteVoucPayPoints
	 */
	public Integer getInteVoucPayPoints()
	{
		return inteVoucPayPoints;
	}
	/**
	 * @return the inteVoucPayTime
	 */
	public String getInteVoucPayTime()
	{
		return inteVoucPayTime;
	}
	/**
	 * @return the inteVoucRandCode
	 */
	public String getInteVoucRandCode()
	{
		return inteVoucRandCode;
	}
	/**
	 * @return the inteVoucStatus
	 */
	public String getInteVoucStatus()
	{
		return inteVoucStatus;
	}
	/**
	 * @return the inteVoucUserId
	 */
	public Integer getInteVoucUserId()
	{
		return inteVoucUserId;
	}
	/**
	 * @return the inteVoucUserPhone
	 */
	public String getInteVoucUserPhone()
	{
		return inteVoucUserPhone;
	}
	/**
	 * @param inteGoodsDateEnd the inteGoodsDateEnd to set
	 */
	public void setInteGoodsDateEnd(String inteGoodsDateEnd)
	{
		this.inteGoodsDateEnd = inteGoodsDateEnd;
	}
	/**
	 * @param inteGoodsDateStart the inteGoodsDateStart to set
	 */
	public void setInteGoodsDateStart(String inteGoodsDateStart)
	{
		this.inteGoodsDateStart = inteGoodsDateStart;
	}
	/**
	 * @param inteGoodsRequirePoints the inteGoodsRequirePoints to set
	 */
	public void setInteGoodsRequirePoints(Integer inteGoodsRequirePoints)
	{
		this.inteGoodsRequirePoints = inteGoodsRequirePoints;
	}
	/**
	 * @param inteGoodsThumbLink the inteGoodsThumbLink to set
	 */
	public void setInteGoodsThumbLink(String inteGoodsThumbLink)
	{
		this.inteGoodsThumbLink = inteGoodsThumbLink;
	}
	/**
	 * @param inteSellerAddr the inteSellerAddr to set
	 */
	public void setInteSellerAddr(String inteSellerAddr)
	{
		this.inteSellerAddr = inteSellerAddr;
	}
	/**
	 * @param inteSellerName the inteSellerName to set
	 */
	public void setInteSellerName(String inteSellerName)
	{
		this.inteSellerName = inteSellerName;
	}
	/**
	 * @param inteSellerParkId the inteSellerParkId to set
	 */
	public void setInteSellerParkId(Integer inteSellerParkId)
	{
		this.inteSellerParkId = inteSellerParkId;
	}
	/**
	 * @param inteVoucCodeUrl the inteVoucCodeUrl to set
	 */
	public void setInteVoucCodeUrl(String inteVoucCodeUrl)
	{
		this.inteVoucCodeUrl = inteVoucCodeUrl;
	}
	/**
	 * @param inteVoucGoodsDescr the inteVoucGoodsDescr to set
	 */
	public void setInteVoucGoodsDescr(String inteVoucGoodsDescr)
	{
		this.inteVoucGoodsDescr = inteVoucGoodsDescr;
	}
	/**
	 * @param inteVoucGoodsId the inteVoucGoodsId to set
	 */
	public void setInteVoucGoodsId(Integer inteVoucGoodsId)
	{
		this.inteVoucGoodsId = inteVoucGoodsId;
	}
	/**
	 * @param inteVoucGoodsName the inteVoucGoodsName to set
	 */
	public void setInteVoucGoodsName(String inteVoucGoodsName)
	{
		this.inteVoucGoodsName = inteVoucGoodsName;
	}
	/**
	 * @param inteVoucGoodsType the inteVoucGoodsType to set
	 */
	public void setInteVoucGoodsType(Byte inteVoucGoodsType)
	{
		this.inteVoucGoodsType = inteVoucGoodsType;
	}
	/**
	 * @param inteVoucId the inteVoucId to set
	 */
	public void setInteVoucId(Integer inteVoucId)
	{
		this.inteVoucId = inteVoucId;
	}
	/**
	 * @param inteVoucPayPoints the inteVoucPayPoints to set
	 */
	public void setInteVoucPayPoints(Integer inteVoucPayPoints)
	{
		this.inteVoucPayPoints = inteVoucPayPoints;
	}
	/**
	 * @param inteVoucPayTime the inteVoucPayTime to set
	 */
	public void setInteVoucPayTime(String inteVoucPayTime)
	{
		this.inteVoucPayTime = inteVoucPayTime;
	}
	/**
	 * @param inteVoucRandCode the inteVoucRandCode to set
	 */
	public void setInteVoucRandCode(String inteVoucRandCode)
	{
		this.inteVoucRandCode = inteVoucRandCode;
	}
	/**
	 * @param inteVoucStatus the inteVoucStatus to set
	 */
	public void setInteVoucStatus(String inteVoucStatus)
	{
		this.inteVoucStatus = inteVoucStatus;
	}
	/**
	 * @param inteVoucUserId the inteVoucUserId to set
	 */
	public void setInteVoucUserId(Integer inteVoucUserId)
	{
		this.inteVoucUserId = inteVoucUserId;
	}
	/**
	 * @param inteVoucUserPhone the inteVoucUserPhone to set
	 */
	public void setInteVoucUserPhone(String inteVoucUserPhone)
	{
		this.inteVoucUserPhone = inteVoucUserPhone;
	}
}
