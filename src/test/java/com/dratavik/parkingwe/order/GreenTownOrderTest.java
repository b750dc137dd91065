/*
 * Exercises the green-town park's order flow. The details screen shows a settlement panel with the
 * fee, and its button starts OrderGreenConfirmActivity, where paying takes the fee from the wallet
 * after the six-digit password. openConfirm walks from the details screen to the confirm screen
 * for both payment tests. The tests then read order status and wallet balance straight from the
 * test server's state. Every test logs in and stores park id 105 as GreenTownParkId before any
 * screen starts.
 */
package com.dratavik.parkingwe.order;

import android.content.Intent;
import android.view.View;

import com.dratavik.parkingwe.AppTestBase;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.BalanceRechargeActivity;
import com.dratavik.parkingwe.activity.OrderGreenConfirmActivity;
import com.dratavik.parkingwe.activity.OrderGreenTownActivity;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GreenTownOrderTest extends AppTestBase {

    @Before
    public void logIn() {
        OrderTestSupport.logIn();
        // The order list test stores the same id before it expects a row to open
        // OrderGreenTownActivity, so it has to be set before any activity is built.
        PrefsUtils.putDefault("GreenTownParkId", "105");
    }

    private OrderGreenConfirmActivity openConfirm() {
        Intent intent = new Intent();
        intent.putExtra("OrderId", "G2024050100003");
        OrderGreenTownActivity details = Robolectric.buildActivity(OrderGreenTownActivity.class, intent).setup().get();
        waitForHttp();
        assertEquals(View.VISIBLE, details.findViewById(R.id.parking_settlement_layout).getVisibility());
        // The panel shows the 12.00 parking fee that the payment tests charge.
        assertTrue(OrderTestSupport.texts(details.findViewById(R.id.parking_settlement_layout)).contains("12.00"));
        tap(details.findViewById(R.id.parking_settlement_button));
        // Robolectric only records the started confirm screen as an intent, so the screen is built
        // by hand from that intent.
        Intent confirm = shadowOf(details).getNextStartedActivity();
        assertEquals(OrderGreenConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        OrderGreenConfirmActivity activity = Robolectric.buildActivity(OrderGreenConfirmActivity.class, confirm).setup().get();
        waitForHttp();
        return activity;
    }

    @Test
    public void theOrderOpensWithoutAPasswordDialogWhileAWalletResetWaits() {
        PrefsUtils.putDefault("wallet_reset_flag", "1");
        Intent intent = new Intent();
        intent.putExtra("OrderId", "G2024050100003");
        Robolectric.buildActivity(OrderGreenTownActivity.class, intent).setup();
        waitForHttp();
        // With a reset pending, opening the order must not raise any dialog, the password dialog
        // included.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theParkingFeeIsConfirmedAndPaidFromTheWallet() {
        OrderGreenConfirmActivity activity = openConfirm();
        tap(activity.findViewById(R.id.pay_immediately));
        waitForHttp();
        OrderPaymentTest.typePassword("123456");
        waitForHttp();

        JsonObject order = OrderTestSupport.order(server().state(), "G2024050100003");
        // The status goes from 11, which the next test sees left unchanged while unpaid, to 10
        // once paid, and one park order entry is attached.
        assertEquals(10, order.get("status").getAsInt());
        assertEquals(1, order.getAsJsonArray("parkOrderInfos").size());
        // The 12.00 fee comes off a balance of 200 and leaves 188. resp_errCode is then written as
        // 0 and the confirm screen finishes.
        assertEquals(188.0, OrderTestSupport.user(server().state()).get("walletBalance").getAsDouble(), 0.001);
        assertEquals(0, PrefsUtils.getInt("resp_errCode", 1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tooLittleBalanceOpensRechargeAndNoPasswordOffersToSetOne() {
        // A balance of 5 is below the 12.00 fee, so the first tap starts BalanceRechargeActivity
        // instead of asking for the password.
        OrderTestSupport.user(server().state()).addProperty("walletBalance", 5.0);
        OrderGreenConfirmActivity activity = openConfirm();
        tap(activity.findViewById(R.id.pay_immediately));
        assertEquals(BalanceRechargeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With wallet_flag at 0, the next tap instead asks the user to set a six-digit payment
        // password first.
        PrefsUtils.putDefault("wallet_flag", "0");
        tap(activity.findViewById(R.id.pay_immediately));
        assertTrue(OrderTestSupport.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请先设置6位数字支付密码"));
        // Neither tap pays: the order keeps status 11 and the balance stays 5.
        assertEquals(11, OrderTestSupport.order(server().state(), "G2024050100003").get("status").getAsInt());
        assertEquals(5.0, OrderTestSupport.user(server().state()).get("walletBalance").getAsDouble(), 0.001);
    }
}
