/*
 * Exercises the oldest reserve screen once. It opens with the park and a single 08:20 to 22:00
 * timing at price 2.0 passed as extras. The test taps the reserve button, presses the payment
 * button in the dialog that opens, and expects exactly one new order at status 1. The wallet
 * balance must stay at 200.00 and the screen must stay open.
 */
package com.dratavik.parkingwe.reserve;

import android.content.Intent;

import com.dratavik.parkingwe.AppTestBase;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.ReserveActivity;
import com.dratavik.parkingwe.bean.ReservationsTiming;
import com.dratavik.parkingwe.car.CarTestSupport;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static com.dratavik.parkingwe.reserve.ReserveParkingTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class OldReserveTest extends AppTestBase {

    @Before
    public void logIn() {
        CarTestSupport.logIn();
    }

    /** The oldest reserve screen, opened with the extras it reads: booking by WeChat stays unpaid. */
    @Test
    public void bookingByWeChatStaysUnpaid() {
        ReservationsTiming timing = new ReservationsTiming();
        timing.setBegTime("08:20");
        timing.setEndTime("22:00");
        timing.setPrice(2.0);
        // Declared as ArrayList so putExtra takes its Serializable overload.
        ArrayList<ReservationsTiming> timings = new ArrayList<>();
        timings.add(timing);
        Intent intent = new Intent().putExtra("ParkSeq", 104).putExtra("ParkName", "前门立体停车楼")
                .putExtra("ParkAddr", "北京市东城区前门东大街5号").putExtra("ReservationsTimings", timings);
        ReserveActivity screen = Robolectric.buildActivity(ReserveActivity.class, intent).setup().get();
        // Lets the screen's request answer before the car number is read.
        waitForHttp();
        assertEquals("京A12345", text(screen, R.id.reserve_car_number));

        // Counts the orders first so the new order can be read at that index afterwards.
        int orders = server().state().table("orders").size();
        tap(screen.findViewById(R.id.reserve_park_button));
        waitForHttp();
        // The dialog's payment button is what submits the order; tapping the reserve button alone
        // only opens the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.reserve_payment_button).performClick();
        waitForHttp();
        assertEquals(orders + 1, server().state().table("orders").size());
        JsonObject order = server().state().table("orders").get(orders).getAsJsonObject();
        assertEquals(1, order.get("status").getAsInt());
        // The balance is unchanged at 200.00, which shows the wallet was not charged.
        assertEquals(200.0, server().state().find("users", "appuserInfoId", "1001").get("walletBalance").getAsDouble(), 0.001);
        assertFalse(screen.isFinishing());
    }
}
