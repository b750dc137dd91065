/*
 * Holds one category of goods, with the category's sequence number, its name and the goods in it;
 * each accessor stores or returns its field as is, with no checks.
 */
package com.dratavik.parkingwe.bean;

import java.util.List;

/**
 * Description: 按分类的商品信息
 * 
 */
public class MallSellerGoods
{
	/**商品信息*/
	private List<InteGoods> inteGoods;
	/**分类名字*/
	private String placeInfoName;
	/**分类ID*/
	private Integer placeInfoSeq;

	/**
	 * Returns the stored list reference itself, or null if setInteGoods was never called.
	 */
	public List<InteGoods> getInteGoods()
	{
		return inteGoods;
	}

	public String getPlaceInfoName()
	{
		return placeInfoName;
	}

	public Integer getPlaceInfoSeq()
	{
		return placeInfoSeq;
	}

	public void setInteGoods(List<InteGoods> inteGoods)
	{
		this.inteGoods = inteGoods;
	}

	public void setPlaceInfoName(String placeInfoName)
	{
		this.placeInfoName = placeInfoName;
	}

	public void setPlaceInfoSeq(Integer placeInfoSeq)
	{
		this.placeInfoSeq = placeInfoSeq;
	}
}
