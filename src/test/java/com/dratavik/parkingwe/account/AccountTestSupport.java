package com.dratavik.parkingwe.account;

import android.view.View;

import com.dratavik.parkingwe.application.PWApplication;
import com.dratavik.parkingwe.location.PrefsUtils;

/** Screens open without the splash (app started) and the demo user logged in as LoginActivity leaves it. */
public final class AccountTestSupport {

    public static final String USER_ID = "1001";
    public static final String MOBILE = "13800000000";

    private AccountTestSupport() {
    }

    /** Lets a second pass, so RapidClickChecker (real clock) takes the next click. */
    public static void waitOutRapidClick() {
        try {
            Thread.sleep(1010);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public static void slowClick(View view) {
        waitOutRapidClick();
        view.performClick();
    }

    public static void appStarted() {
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
