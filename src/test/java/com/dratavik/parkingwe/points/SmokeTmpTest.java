package com.dratavik.parkingwe.points;

import android.app.Activity;
import android.content.Intent;

import com.dratavik.parkingwe.AppTestBase;
import com.dratavik.parkingwe.activity.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SmokeTmpTest extends AppTestBase {
    @Test
    public void open() {
        com.dratavik.parkingwe.application.PWApplication.appState = 0;
        com.dratavik.parkingwe.location.PrefsUtils.putDefault("userID", "1001");
        com.dratavik.parkingwe.location.PrefsUtils.putDefault("isLogin", true);
        Class<?>[] cs = {IntegralActivity.class, IntegralDetailActivity.class, IntegralMallActivity.class, IntegralRechargeActivity.class,
                IntegralTaskActivity.class, GoodsDetailActivity.class, GoodsChangeRecordActivity.class, CardCouponActivity.class,
                VoucherActivity.class, ParkVoucherActivity.class, ShareParkListActivity.class, ShareParkSearchActivity.class,
                ShareParkPromiseActivity.class, ShareParkPublishSearchActivity.class, ShareParkPublishActivity.class,
                ShareParkSuccessActivity.class, ShareParkMyShareActivity.class, ShareParkMyCollectActivity.class, ShareParkDetailActivity.class};
        for (Class<?> c : cs) {
            try {
                Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
                Robolectric.buildActivity((Class<Activity>) c, i).setup();
                waitForHttp();
                System.out.println("OPEN OK " + c.getSimpleName());
            } catch (Throwable t) {
                System.out.println("OPEN FAIL " + c.getSimpleName() + " " + t);
                Throwable x = t; while (x.getCause() != null) x = x.getCause();
                for (StackTraceElement e : x.getStackTrace()) if (e.getClassName().contains("dratavik")) { System.out.println("   at " + e); }
            }
        }
    }
}
