/*
 * Drives the Daxing airport order screen, OrderDetailsDaxingActivity, against the test server's
 * state. One test renews a reserved stay from the wallet, then checks the server's order row and
 * the user's balance. The other two open the screen while preferences hold a pending payment
 * result or a pending wallet reset. Each test logs in first and opens the screen with the order id
 * and status 2 in the intent. After every action it calls waitForHttp before reading views or
 * server state.
 */
package com.dratavik.parkingwe.order;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.dratavik.parkingwe.AppTestBase;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.OrderDetailsDaxingActivity;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DaxingRenewTest extends AppTestBase {

    @Before
    public void logIn() {
        OrderTestSupport.logIn();
    }

    @Test
    public void anAirportReservationIsRenewedByItsParksHoursFromTheWallet() {
        // The car has passed the park's gate, so its reserved time runs and can be renewed.
        OrderTestSupport.order(server().state(), "D2024050100004").addProperty("enterTime", "2024-05-01 08:55");
        Intent intent = new Intent();
        intent.putExtra("OrderId", "D2024050100004");
        intent.putExtra("OrderStatus", 2);
        OrderDetailsDaxingActivity activity = Robolectric.buildActivity(OrderDetailsDaxingActivity.class, intent).setup().get();
        waitForHttp();
        // 大兴机场停车楼 is the airport parking building's name, shown once the order has loaded.
        assertTrue(OrderTestSupport.texts(activity.getWindow().getDecorView()).contains("大兴机场停车楼"));

        tap(activity.findViewById(R.id.order_detail_renew_now));
        waitForHttp();
        Dialog renew = ShadowDialog.getLatestDialog();
        // The dialog offers the park's renewal length, 2小时 (two hours), which becomes the
        // renewTime of 2 checked below.
        assertEquals("2小时", ((TextView) renew.findViewById(R.id.renew_now_time)).getText().toString());
        tap(renew.findViewById(R.id.renew_now_immediately_payment));
        waitForHttp();
        OrderPaymentTest.typePassword("123456");
        waitForHttp();

        JsonObject order = OrderTestSupport.order(server().state(), "D2024050100004");
        // The user's wallet starts at 200 in the payment tests, so 185 is 200 less the 15 charged.
        assertEquals("2030-06-01 13:00", order.get("planEndTime").getAsString());
        assertEquals(2, order.get("renewTime").getAsInt());
        // Two hours at 10元 less the user's 5元 coupon for the park.
        assertEquals(185.0, OrderTestSupport.user(server().state()).get("walletBalance").getAsDouble(), 0.001);
    }

    private OrderDetailsDaxingActivity openAirportOrder() {
        Intent intent = new Intent();
        intent.putExtra("OrderId", "D2024050100004");
        intent.putExtra("OrderStatus", 2);
        OrderDetailsDaxingActivity activity = Robolectric.buildActivity(OrderDetailsDaxingActivity.class, intent).setup().get();
        waitForHttp();
        return activity;
    }

    @Test
    public void anAirportOrderOpensWhileAPaymentResultWaits() {
        // A stored result code of 0 stands for a payment result still waiting when the screen
        // opens.
        PrefsUtils.putDefault("resp_errCode", 0);
        OrderDetailsDaxingActivity activity = openAirportOrder();
        assertTrue(OrderTestSupport.texts(activity.getWindow().getDecorView()).contains("大兴机场停车楼"));
        // getInt returns 1 when the key is absent, so reading 2 instead of the stored 0 shows that
        // the screen rewrote the code while opening.
        assertEquals(2, PrefsUtils.getInt("resp_errCode", 1));
    }

    @Test
    public void anAirportOrderOpensWhileAWalletPasswordResetWaits() {
        // Only the screen's content is checked here: the order must still load with a reset flag
        // pending.
        PrefsUtils.putDefault("wallet_reset_flag", "1");
        OrderDetailsDaxingActivity activity = openAirportOrder();
        assertTrue(OrderTestSupport.texts(activity.getWindow().getDecorView()).contains("大兴机场停车楼"));
    }
}
