/*
 * Carries two status strings, one for car certification and one for sign-in, each assigned and
 * returned unchanged by its setter and getter and null until set.
 */
package com.dratavik.parkingwe.bean;

/**
 * @类描述：当前签到及车辆认证状态
 */

public class InteRewardStatus {
    private String carCertificationStatus;   //车辆认证状态
    private String signStatus;       //签到状态

    public String getCarCertificationStatus() {
        return carCertificationStatus;
    }

    public String getSignStatus() {
        return signStatus;
    }

    public void setCarCertificationStatus(String carCertificationStatus) {
        this.carCertificationStatus = carCertificationStatus;
    }

    public void setSignStatus(String signStatus) {
        this.signStatus = signStatus;
    }

}
