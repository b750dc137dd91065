package com.dratavik.parkingwe.bean;

import java.io.Serializable;
import java.util.List;

public class MerchantInfo implements Serializable
{

	/**
	 * Keep this value fixed across compatible field changes. Altering it makes instances
	 * serialized earlier fail to deserialize.
	 */
	private static final long		serialVersionUID	= -7707387704035891112L;

	private String					merchantId;										//商户id
	/**
	 * Coordinates and distance are nullable Doubles. Unboxing an unset one into a double throws
	 * NullPointerException.
	 */
	private Double					longitude;										//商户地址经度
	private Double					latitude;										//商户地址纬度
	private String					name;											//商户标题
	private String					address;										//地址名称
	private Double					distance;										//商户距离
	private String					linkman;										//联系人
	private String					serviceType;									//服务类型
	private String					linkPhone;										//联系电话
	/**
	 * The parking lot id is a String here, although other beans in this package carry park ids as
	 * Integer. Values copied across need explicit conversion, and Integer.parseInt throws
	 * NumberFormatException on an empty or non-numeric string.
	 */
	private String					parkId;											//	所属停车场id
	private String					serviceArea;									//服务区域，如道钉机、道闸等（√）
	private String					createTime;										//创建时间
	/**
	 * price, floor and readNum are nullable Integers, so arithmetic on an unset one throws
	 * NullPointerException on unboxing.
	 */
	private Integer					price;											//价格
	private Integer					floor;											//建筑楼层
	private String					merchantDesc;									//商户描述
	private Integer					readNum;										//查看次数
	/**
	 * Serializing a MerchantInfo also serializes every list element. MerchantPhotoInfo and the
	 * concrete List type must therefore be Serializable, or writeObject throws
	 * NotSerializableException.
	 */
	private List<MerchantPhotoInfo>	merchantPhotoList;								//商户图片列表

	/**
	 * Description:获取merchantPhotoList
	 * 
	 * @return merchantPhotoList the merchantPhotoList to get
	 */
	public List<MerchantPhotoInfo> getMerchantPhotoList()
	{
		return merchantPhotoList;
	}

	/**
	 * Description:设置merchantPhotoList
	 * 
	 * @param merchantPhotoList the merchantPhotoList to set
	 */
	public void setMerchantPhotoList(List<MerchantPhotoInfo> merchantPhotoList)
	{
		// The reference is stored without copying, so later changes to the caller's list appear in
		// this object and the reverse.
		this.merchantPhotoList = merchantPhotoList;
	}

	/**
	 * Description:获取merchantId
	 * 
	 * @return merchantId the merchantId to get
	 */
	public String getMerchantId()
	{
		return merchantId;
	}

	/**
	 * Description:设置merchantId
	 * 
	 * @param merchantId the merchantId to set
	 */
	public void setMerchantId(String merchantId)
	{
		this.merchantId = merchantId;
	}

	/**
	 * Description:获取longitude
	 * 
	 * @return longitude the longitude to get
	 */
	public Double getLongitude()
	{
		return longitude;
	}

	/**
	 * Description:设置longitude
	 * 
	 * @param longitude the longitude to set
	 */
	public void setLongitude(Double longitude)
	{
		this.longitude = longitude;
	}

	/**
	 * Description:获取latitude
	 * 
	 * @return latitude the latitude to get
	 */
	public Double getLatitude()
	{
		return latitude;
	}

	/**
	 * Description:设置latitude
	 * 
	 * @param latitude the latitude to set
	 */
	public void setLatitude(Double latitude)
	{
		this.latitude = latitude;
	}

	/**
	 * Description:获取name
	 * 
	 * @return name the name to get
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Description:设置name
	 * 
	 * @param name the name to set
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Description:获取address
	 * 
	 * @return address the address to get
	 */
	public String getAddress()
	{
		return address;
	}

	/**
	 * Description:设置address
	 * 
	 * @param address the address to set
	 */
	public void setAddress(String address)
	{
		this.address = address;
	}

	/**
	 * Description:获取distance
	 * 
	 * @return distance the distance to get
	 */
	public Double getDistance()
	{
		return distance;
	}

	/**
	 * Description:设置distance
	 * 
	 * @param distance the distance to set
	 */
	public void setDistance(Double distance)
	{
		this.distance = distance;
	}

	/**
	 * Description:获取linkman
	 * 
	 * @return linkman the linkman to get
	 */
	public String getLinkman()
	{
		return linkman;
	}

	/**
	 * Description:设置linkman
	 * 
	 * @param linkman the linkman to set
	 */
	public void setLinkman(String linkman)
	{
		this.linkman = linkman;
	}

	/**
	 * Description:获取serviceType
	 * 
	 * @return serviceType the serviceType to get
	 */
	public String getServiceType()
	{
		return serviceType;
	}

	/**
	 * Description:设置serviceType
	 * 
	 * @param serviceType the serviceType to set
	 */
	public void setServiceType(String serviceType)
	{
		this.serviceType = serviceType;
	}

	/**
	 * Description:获取linkPhone
	 * 
	 * @return linkPhone the linkPhone to get
	 */
	public String getLinkPhone()
	{
		return linkPhone;
	}

	/**
	 * Description:设置linkPhone
	 * 
	 * @param linkPhone the linkPhone to set
	 */
	public void setLinkPhone(String linkPhone)
	{
		this.linkPhone = linkPhone;
	}

	/**
	 * Description:获取parkId
	 * 
	 * @return parkId the parkId to get
	 */
	public String getParkId()
	{
		return parkId;
	}

	/**
	 * Description:设置parkId
	 * 
	 * @param parkId the parkId to set
	 */
	public void setParkId(String parkId)
	{
		this.parkId = parkId;
	}

	/**
	 * Description:获取serviceArea
	 * 
	 * @return serviceArea the serviceArea to get
	 */
	public String getServiceArea()
	{
		return serviceArea;
	}

	/**
	 * Description:设置serviceArea
	 * 
	 * @param serviceArea the serviceArea to set
	 */
	public void setServiceArea(String serviceArea)
	{
		this.serviceArea = serviceArea;
	}

	/**
	 * Description:获取createTime
	 * 
	 * @return createTime the createTime to get
	 */
	public String getCreateTime()
	{
		return createTime;
	}

	/**
	 * Description:设置createTime
	 * 
	 * @param createTime the createTime to set
	 */
	public void setCreateTime(String createTime)
	{
		this.createTime = createTime;
	}

	/**
	 * Description:获取price
	 * 
	 * @return price the price to get
	 */
	public Integer getPrice()
	{
		return price;
	}

	/**
	 * Description:设置price
	 * 
	 * @param price the price to set
	 */
	public void setPrice(Integer price)
	{
		this.price = price;
	}

	/**
	 * Description:获取floor
	 * 
	 * @return floor the floor to get
	 */
	public Integer getFloor()
	{
		return floor;
	}

	/**
	 * Description:设置floor
	 * 
	 * @param floor the floor to set
	 */
	public void setFloor(Integer floor)
	{
		this.floor = floor;
	}

	/**
	 * Description:获取merchantDesc
	 * 
	 * @return merchantDesc the merchantDesc to get
	 */
	public String getMerchantDesc()
	{
		return merchantDesc;
	}

	/**
	 * Description:设置merchantDesc
	 * 
	 * @param merchantDesc the merchantDesc to set
	 */
	public void setMerchantDesc(String merchantDesc)
	{
		this.merchantDesc = merchantDesc;
	}

	/**
	 * Description:获取readNum
	 * 
	 * @return readNum the readNum to get
	 */
	public Integer getReadNum()
	{
		return readNum;
	}

	/**
	 * Description:设置readNum
	 * 
	 * @param readNum the readNum to set
	 */
	public void setReadNum(Integer readNum)
	{
		this.readNum = readNum;
	}

}
