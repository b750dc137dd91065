package com.dratavik.parkingwe.reserve;

import android.content.Intent;

import com.dratavik.parkingwe.AppTestBase;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.ReserveDetailsActivity;
import com.dratavik.parkingwe.bean.ParkDetailsInfo;
import com.dratavik.parkingwe.car.CarTestSupport;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static com.dratavik.parkingwe.reserve.ReserveParkingTest.tapLater;
import static com.dratavik.parkingwe.reserve.ReserveParkingTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MemberReserveTest extends AppTestBase {

    @Before
    public void logIn() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        CarTestSupport.logIn();
    }

    /** As a redeemed good's result page opens it (GoodsChangeResultActivity). */
    @Test
    public void memberReservationWithVoucherComesBackUnpaidFromWeChat() throws Exception {
        ParkDetailsInfo park = new ParkDetailsInfo();
        Intent intent = new Intent().putExtra("parkId", "104").putExtra("address", "北京市东城区前门东大街5号")
                .putExtra("parkName", "前门立体停车楼").putExtra("reserveBean", park);
        ReserveDetailsActivity screen = Robolectric.buildActivity(ReserveDetailsActivity.class, intent).setup().get();
        waitForHttp();
        assertEquals("京A12345", text(screen, R.id.vip_reserve_car_num_tv));
        assertEquals("-￥2.00", text(screen, R.id.vip_reserve_voucher_tv));
        assertEquals("￥0.00", text(screen, R.id.vip_reserve_payment_tv));
        assertEquals("余额支付(剩余￥200.00)", text(screen, R.id.vip_reserve_pay_type));
        screen.findViewById(R.id.vip_reserve_pay_type).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.payment_type_radio1).performClick();
        assertEquals(screen.getString(R.string.wechat_payment), text(screen, R.id.vip_reserve_pay_type));

        int orders = server().state().table("orders").size();
        tapLater();
        screen.findViewById(R.id.vip_reserve_btn).performClick();
        waitForHttp();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        waitForHttp();
        assertEquals(orders + 1, server().state().table("orders").size());
        JsonObject order = server().state().table("orders").get(orders).getAsJsonObject();
        assertEquals(1, order.get("status").getAsInt());
        assertEquals("京A12345", order.get("carNumber").getAsString());
        assertEquals("0", server().state().find("vouchers", "appuserVoucherSeq", "V601").get("appuserVoucherStatus").getAsString());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }
}
