/*
 * Drives the VIP membership screens against the test server reached through server(), with a user
 * logged in before each test. One test goes from the open-membership screen through the agreement
 * check and the price dialog to a payment that the server records but leaves unpaid, so the user
 * stays non-VIP. The other shows that returning the card is blocked while an order is unpaid. Once
 * that order's status changes, the return goes through and ends on the success screen.
 */
package com.dratavik.parkingwe.wallet;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dratavik.parkingwe.AppTestBase;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.OpenMembershipActivity;
import com.dratavik.parkingwe.activity.OpenSuccessfulActivity;
import com.dratavik.parkingwe.activity.OrderGreenTownActivity;
import com.dratavik.parkingwe.activity.VIPMembershipActivity;
import com.dratavik.parkingwe.order.OrderTestSupport;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VipTest extends AppTestBase {

    @Before
    public void logIn() {
        OrderTestSupport.logIn();
    }

    @Test
    public void buyingTheVipCardShowsItsParksAndItsPaymentStaysUnpaid() throws InterruptedException {
        OpenMembershipActivity activity = Robolectric.buildActivity(OpenMembershipActivity.class, new Intent()).setup().get();
        waitForHttp();
        assertEquals("先离场，后付费（仅适用于绿城小镇停车场）", ((TextView) activity.findViewById(R.id.open_park)).getText().toString());

        // The first tap, with the agreement box unchecked, only raises the toast asserted next.
        // The second tap, after the box is checked, opens the price dialog.
        tap(activity.findViewById(R.id.open_button));
        assertEquals("请先阅读同意《VIP会员用户协议》", ShadowToast.getTextOfLatestToast());
        ((CheckBox) activity.findViewById(R.id.tips_checkbox)).setChecked(true);
        tap(activity.findViewById(R.id.open_button));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("30.00", ((TextView) dialog.findViewById(R.id.member_price)).getText().toString());
        dialog.findViewById(R.id.confirm_payment).performClick();
        waitForHttp();
        // Confirming payment may set off further requests after the first reply. The pause and the
        // second wait let them finish before the server state is read.
        Thread.sleep(300);
        waitForHttp();

        // The payment is the first row of the payments table and stays unpaid. With no payment
        // completed, the user keeps isVip 0 and no next screen is started.
        JsonObject payment = server().state().table("payments").get(0).getAsJsonObject();
        assertEquals("3", payment.get("busiType").getAsString());
        assertEquals("unpaid", payment.get("status").getAsString());
        assertEquals("0", OrderTestSupport.user(server().state()).get("isVip").getAsString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theVipCardIsReturnedUnlessAnOrderIsUnpaid() {
        // The user is made a VIP and given an unpaid order U1 of 5.0 before the screen opens, so
        // the screen loads both from the server.
        OrderTestSupport.user(server().state()).addProperty("isVip", "1");
        OrderTestSupport.addUnpaidOrder(server().state(), "U1", 5.0);
        VIPMembershipActivity activity = Robolectric.buildActivity(VIPMembershipActivity.class, new Intent()).setup().get();
        waitForHttp();
        assertTrue(((TextView) activity.findViewById(R.id.vip_park)).getText().toString().contains("绿城小镇停车场"));

        tap(activity.findViewById(R.id.card_refund));
        waitForHttp();
        // The refund attempt shows a dialog instead of refunding. Its view-order button starts the
        // order screen for U1, and the VIP flag stays 1.
        OrderTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "查看订单");
        Intent unpaid = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderGreenTownActivity.class.getName(), unpaid.getComponent().getClassName());
        assertEquals("U1", unpaid.getStringExtra("OrderId"));
        assertEquals("1", OrderTestSupport.user(server().state()).get("isVip").getAsString());

        // Changing U1's status in the server state lifts the block. A fresh activity is built so
        // that its data is loaded again from the server.
        OrderTestSupport.order(server().state(), "U1").addProperty("status", 5);
        activity = Robolectric.buildActivity(VIPMembershipActivity.class, new Intent()).setup().get();
        waitForHttp();
        tap(activity.findViewById(R.id.card_refund));
        waitForHttp();
        OrderTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        waitForHttp();
        assertEquals("0", OrderTestSupport.user(server().state()).get("isVip").getAsString());
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpenSuccessfulActivity.class.getName(), result.getComponent().getClassName());
        // The success screen is built from the intent that the refund started, to check the title
        // it shows for this request.
        OpenSuccessfulActivity success = Robolectric.buildActivity(OpenSuccessfulActivity.class, result).setup().get();
        assertEquals("VIP会员退卡申请已提交", ((TextView) success.findViewById(R.id.title_text1)).getText().toString());
    }
}
