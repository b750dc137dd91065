/*
 * Pays unpaid orders from the wallet through OrderDetailsActivity, then checks the server's
 * balance, order status and coupon state. openDetails and typePassword are shared with the other
 * order tests. The first starts the details screen for an order id and status. The second keys a
 * password into the latest wallet dialog and confirms it. Each test here adds an unpaid order U1
 * of 5.0 for the logged-in user, whose wallet shows 200.00 before paying.
 */
package com.dratavik.parkingwe.order;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dratavik.parkingwe.AppTestBase;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.OrderDetailsActivity;
import com.dratavik.parkingwe.location.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class OrderPaymentTest extends AppTestBase {

    @Before
    public void logIn() {
        OrderTestSupport.logIn();
    }

    /**
     * Callers pass status 1 for an unpaid order and 2 for one awaiting entry, and RenewTime is
     * always 0. The screen is set up here, but callers still call waitForHttp before reading it.
     */
    static OrderDetailsActivity openDetails(String orderId, int status) {
        Intent intent = new Intent();
        intent.putExtra("OrderId", orderId);
        intent.putExtra("OrderStatus", status);
        intent.putExtra("RenewTime", 0);
        return Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
    }

    /** Types the password on the wallet dialog's keypad (cell 10 is "0", cells 0-8 are 1-9) and confirms. */
    static Dialog typePassword(String password) {
        // For 123456 the keypad cells clicked are 0 to 5, while 111111 clicks cell 0 six times.
        // The dialog is returned so callers can read its error text or tap confirm again.
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView keypad = dialog.findViewById(R.id.grid_view);
        for (char c : password.toCharArray()) {
            keypad.performItemClick(null, c == '0' ? 10 : c - '1', 0);
        }
        waitOutClickGuard();
        tap(dialog.findViewById(R.id.confirm));
        return dialog;
    }

    @Test
    public void unpaidOrderIsPaidFromTheWalletWithThePassword() {
        OrderTestSupport.addUnpaidOrder(server().state(), "U1", 5.0);
        OrderDetailsActivity activity = openDetails("U1", 1);
        waitForHttp();
        String shown = OrderTestSupport.texts(activity.getWindow().getDecorView());
        assertTrue(shown, shown.contains("待支付"));
        assertTrue(shown, shown.contains("余额支付(剩余¥ 200.00)"));

        tap(activity.findViewById(R.id.order_details_immediately_payment));
        waitForHttp();
        Dialog dialog = typePassword("123456");
        waitForHttp();

        // The 5.0 comes off 200 and leaves 195, and the order moves from status 1 to 2.
        assertEquals(195.0, OrderTestSupport.user(server().state()).get("walletBalance").getAsDouble(), 0.001);
        assertEquals(2, OrderTestSupport.order(server().state(), "U1").get("status").getAsInt());
        assertTrue(!dialog.isShowing());
        shown = OrderTestSupport.texts(activity.getWindow().getDecorView());
        assertTrue(shown, shown.contains("待入场"));
    }

    @Test
    public void anUnpaidOrderOpensWhileAPaymentResultOrAWalletResetWaits() {
        OrderTestSupport.addUnpaidOrder(server().state(), "U1", 5.0);
        PrefsUtils.putDefault("resp_errCode", 0);
        // Both pending markers are set before the screen opens. It must still show the unpaid
        // order, raise no dialog and leave the balance at 200.
        PrefsUtils.putDefault("wallet_reset_flag", "1");
        OrderDetailsActivity activity = openDetails("U1", 1);
        waitForHttp();
        assertTrue(OrderTestSupport.texts(activity.getWindow().getDecorView()).contains("待支付"));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(200.0, OrderTestSupport.user(server().state()).get("walletBalance").getAsDouble(), 0.001);
    }

    @Test
    public void aCouponTickedButNotConfirmedIsLeftOutWhenTheSheetIsClosedWithBack() {
        OrderTestSupport.addUnpaidOrder(server().state(), "U1", 5.0);
        OrderDetailsActivity activity = openDetails("U1", 1);
        waitForHttp();
        tap(activity.findViewById(R.id.order_details_reserve_payment_voucher));
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Idling lets the coupon list fill before its check box is looked up.
        ShadowLooper.idleMainLooper();
        // The adapter acts only on a pressed box, as under a finger.
        View couponBox = sheet.findViewById(R.id.pinned_header_listview).findViewById(R.id.park_coupon_check);
        couponBox.setPressed(true);
        tap(couponBox);
        // Back closes the sheet without confirming, so the ticked coupon must not be applied.
        sheet.onBackPressed();
        ShadowLooper.idleMainLooper();
        waitOutClickGuard();

        tap(activity.findViewById(R.id.order_details_immediately_payment));
        waitForHttp();
        typePassword("123456");
        waitForHttp();

        assertEquals(2, OrderTestSupport.order(server().state(), "U1").get("status").getAsInt());
        // The full 5.0 is charged, and coupon 402 keeps couponStatus 0.
        assertEquals(195.0, OrderTestSupport.user(server().state()).get("walletBalance").getAsDouble(), 0.001);
        assertEquals("0", server().state().find("coupons", "couponId", "402").get("couponStatus").getAsString());
    }
}
