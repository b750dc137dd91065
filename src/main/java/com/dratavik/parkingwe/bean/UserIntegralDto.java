/*
 * Serializable pairing of a BigDecimal balance with a list of UserAppuserIntegralChargerules, each
 * kept through a plain getter and setter.
 */
package com.dratavik.parkingwe.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class UserIntegralDto implements Serializable{
	
	private BigDecimal appuserInfoSurpulsBalance;
	
	/**
	 * The setter keeps the given list itself, so later changes to that list are visible through
	 * getChargeRules.
	 */
	private List<UserAppuserIntegralChargerules> chargeRules;

	public BigDecimal getAppuserInfoSurpulsBalance() {
		return appuserInfoSurpulsBalance;
	}

	public List<UserAppuserIntegralChargerules> getChargeRules() {
		return chargeRules;
	}

	public void setAppuserInfoSurpulsBalance(BigDecimal appuserInfoSurpulsBalance) {
		this.appuserInfoSurpulsBalance = appuserInfoSurpulsBalance;
	}

	public void setChargeRules(List<UserAppuserIntegralChargerules> chargeRules) {
		this.chargeRules = chargeRules;
	}
	
	
}
