/*
 * Describes one points seller account as eight properties and implements Serializable. Each of the
 * five String setters trims leading and trailing whitespace and keeps null as null, while the
 * Integer and Byte setters store their argument unchanged.
 */
package com.dratavik.parkingwe.bean;

import java.io.Serializable;

/**
 * @类描述：积分商家
 */

public class InteSeller implements Serializable {
    private Integer inteSellerId;
    private String inteSellerLoginPhone;
    /**
     * Kept as a plain String; its setter trims it, so "abc " is stored as "abc" and a value whose
     * outer characters are spaces loses them.
     */
    private String inteSellerLoginPwd;
    private String inteSellerName;
    private String inteSellerAddr;
    /**
     * The park name and park id are set independently and never checked against each other, so
     * they stay consistent only if callers update both.
     */
    private String inteSellerParkName;
    private Integer inteSellerParkId;
    /**
     * A Byte with no named values here; null until set.
     */
    private Byte inteSellerStatus;      //商家状态

    public String getInteSellerAddr() {
        return inteSellerAddr;
    }

    public Integer getInteSellerId() {
        return inteSellerId;
    }

    public String getInteSellerLoginPhone() {
        return inteSellerLoginPhone;
    }

    public String getInteSellerLoginPwd() {
        return inteSellerLoginPwd;
    }

    public String getInteSellerName() {
        return inteSellerName;
    }

    public Integer getInteSellerParkId() {
        return inteSellerParkId;
    }

    public String getInteSellerParkName() {
        return inteSellerParkName;
    }

    public Byte getInteSellerStatus() {
        return inteSellerStatus;
    }

    public void setInteSellerAddr(String inteSellerAddr) {
        this.inteSellerAddr = inteSellerAddr == null ? null : inteSellerAddr.trim();
    }

    public void setInteSellerId(Integer inteSellerId) {
        this.inteSellerId = inteSellerId;
    }

    public void setInteSellerLoginPhone(String inteSellerLoginPhone) {
        // Trims like the other String setters, so " 13800000000 " is stored without its outer
        // spaces, and a lookup by phone should trim its input the same way.
        this.inteSellerLoginPhone = inteSellerLoginPhone == null ? null : inteSellerLoginPhone.trim();
    }

    public void setInteSellerLoginPwd(String inteSellerLoginPwd) {
        this.inteSellerLoginPwd = inteSellerLoginPwd == null ? null : inteSellerLoginPwd.trim();
    }

    public void setInteSellerName(String inteSellerName) {
        this.inteSellerName = inteSellerName == null ? null : inteSellerName.trim();
    }

    public void setInteSellerParkId(Integer inteSellerParkId) {
        this.inteSellerParkId = inteSellerParkId;
    }

    public void setInteSellerParkName(String inteSellerParkName) {
        this.inteSellerParkName = inteSellerParkName == null ? null : inteSellerParkName.trim();
    }

    public void setInteSellerStatus(Byte inteSellerStatus) {
        this.inteSellerStatus = inteSellerStatus;
    }
}
