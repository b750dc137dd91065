/*
 * Logs the user out in preferences: sets isLogin to false, clears userID and mobile, and sets
 * integralSum to -1.
 */
package com.dratavik.parkingwe.util;

import com.dratavik.parkingwe.location.PrefsUtils;

/** 清除登录状态 */
public class SessionCleaner {

    /**
     * 清除登录标识属性
     */
    public static void clearLoginState() {
        PrefsUtils.putDefault("isLogin", false);
        PrefsUtils.putDefault("userID", "");
        PrefsUtils.putDefault("mobile", "");
        PrefsUtils.putDefault("integralSum", -1);
    }
}
