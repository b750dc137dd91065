/*
 * Groups a BigDecimal balance, a PageBean and a list of UserAppuserIntergration entries into one
 * object, each with a plain getter and setter.
 */
package com.dratavik.parkingwe.bean;

import java.math.BigDecimal;
import java.util.List;

public class UserIntegralDetail {

private BigDecimal appuserInfoSurpulsBalance;
    
    private PageBean page;
    
    /**
     * The list is held by reference: the setter keeps the caller's list and the getter returns it,
     * so changes made through either side show in both.
     */
    private List<UserAppuserIntergration> tUserAppuserIntergration;

	public BigDecimal getAppuserInfoSurpulsBalance() {
		return appuserInfoSurpulsBalance;
	}

	public PageBean getPage() {
		return page;
	}

	public List<UserAppuserIntergration> gettUserAppuserIntergration() {
		return tUserAppuserIntergration;
	}

	public void setAppuserInfoSurpulsBalance(BigDecimal appuserInfoSurpulsBalance) {
		this.appuserInfoSurpulsBalance = appuserInfoSurpulsBalance;
	}

	public void setPage(PageBean page) {
		this.page = page;
	}

	public void settUserAppuserIntergration(List<UserAppuserIntergration> tUserAppuserIntergration) {
		this.tUserAppuserIntergration = tUserAppuserIntergration;
	}
    
    
}
