/*
 * Sets up the app state that account screens expect: appStarted marks the app as started, and
 * logIn adds the stored preferences of a logged-in demo user, whose id and phone the tests match
 * against server rows.
 */
package com.dratavik.parkingwe.account;

import android.view.View;

import com.dratavik.parkingwe.AppTestBase;
import com.dratavik.parkingwe.application.PWApplication;
import com.dratavik.parkingwe.location.PrefsUtils;

/** Screens open without the splash (app started) and the demo user logged in as LoginActivity leaves it. */
public final class AccountTestSupport {

    public static final String USER_ID = "1001";
    public static final String MOBILE = "13800000000";

    private AccountTestSupport() {
    }

    public static void slowClick(View view) {
        AppTestBase.waitOutClickGuard();
        view.performClick();
    }

    public static void appStarted() {
        // 0, unlike the -1 that FreshProcess sets for a just-started process.
        PWApplication.appState = 0;
    }

    public static void logIn() {
        appStarted();
        PrefsUtils.putDefault("userID", USER_ID);
        PrefsUtils.putDefault("mobile", MOBILE);
        PrefsUtils.putDefault("isLogin", true);
        PrefsUtils.putDefault("integralSum", 500);
    }
}
