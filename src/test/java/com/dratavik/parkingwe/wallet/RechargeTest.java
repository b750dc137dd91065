/*
 * Tests the balance recharge screen, whose balance and two amounts come from the server for a
 * logged-in user. Paying by Alipay or WeChat creates unpaid payment records and leaves the balance
 * at 200.00, the agreement and a payment password are required before any payment, and a WeChat
 * result stored in prefs by its entry screen is read when the recharge screen resumes. Payment
 * runs on a background thread, so waitForPayThread pauses before waiting for HTTP.
 */
package com.dratavik.parkingwe.wallet;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dratavik.parkingwe.AppTestBase;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.BalanceRechargeActivity;
import com.dratavik.parkingwe.activity.OpenSuccessfulActivity;
import com.dratavik.parkingwe.activity.ResetPasswordActivity;
import com.dratavik.parkingwe.wxapi.WXPayEntryActivity;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.order.OrderTestSupport;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.openapi.StandInWXAPI;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RechargeTest extends AppTestBase {

    @Before
    public void logIn() {
        OrderTestSupport.logIn();
    }

    /**
     * Sleeps 300 ms so the pay thread can send its request before waitForHttp runs; an interrupt
     * becomes a test failure.
     */
    private void waitForPayThread() {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        waitForHttp();
    }

    @Test
    public void rechargeByAlipayOrWeChatStaysUnpaidAndTheBalanceStays() {
        ActivityController<BalanceRechargeActivity> controller = Robolectric.buildActivity(BalanceRechargeActivity.class, new Intent()).setup();
        BalanceRechargeActivity activity = controller.get();
        waitForHttp();
        assertEquals("200.00", ((TextView) activity.findViewById(R.id.balance_text)).getText().toString());
        RecyclerView amounts = activity.findViewById(R.id.recharge_recyclerView);
        assertEquals(2, amounts.getAdapter().getItemCount());

        ((CheckBox) activity.findViewById(R.id.agree_checkbox)).setChecked(true);
        // PayTask.getOrders keeps orders from earlier tests, so the count taken here marks where
        // this test's orders begin.
        int alipayOrders = PayTask.getOrders().size();
        // radio_button1 leads to the payment stored as alipay, radio_button2 to the one stored as
        // weixin.
        for (int channel : new int[]{R.id.radio_button1, R.id.radio_button2}) {
            waitOutClickGuard();
            activity.findViewById(R.id.agree_button).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The dialog shows the first amount, 50.00.
            assertEquals("50.00", ((TextView) dialog.findViewById(R.id.member_price)).getText().toString());
            dialog.findViewById(channel).performClick();
            dialog.findViewById(R.id.confirm_payment).performClick();
            waitForPayThread();
        }

        assertEquals(2, server().state().table("payments").size());
        JsonObject alipay = server().state().table("payments").get(0).getAsJsonObject();
        assertEquals("alipay", alipay.get("channel").getAsString());
        assertEquals("unpaid", alipay.get("status").getAsString());
        assertEquals(50.0, alipay.get("payMoney").getAsDouble(), 0.001);
        List<String> handedToAlipay = PayTask.getOrders();
        assertEquals(alipayOrders + 1, handedToAlipay.size());
        // The order string handed to PayTask must carry the server's tradeNo as out_trade_no; the
        // trailing '&' stops a longer number from matching as a prefix.
        assertTrue(handedToAlipay.get(alipayOrders).contains("out_trade_no=" + alipay.get("tradeNo").getAsString() + "&"));
        assertEquals("weixin", server().state().table("payments").get(1).getAsJsonObject().get("channel").getAsString());
        // No payment was completed, so the balance stays 200 on the server and after the screen
        // reloads on resume.
        assertEquals(200.0, OrderTestSupport.user(server().state()).get("walletBalance").getAsDouble(), 0.001);
        assertNull(shadowOf(activity).getNextStartedActivity());
        controller.pause().resume();
        waitForHttp();
        assertEquals("200.00", ((TextView) activity.findViewById(R.id.balance_text)).getText().toString());
    }

    @Test
    public void rechargeNeedsTheAgreementAndAPaymentPassword() {
        BalanceRechargeActivity activity = Robolectric.buildActivity(BalanceRechargeActivity.class, new Intent()).setup().get();
        waitForHttp();
        activity.findViewById(R.id.agree_button).performClick();
        assertEquals("请先阅读同意《余额充值协议》", ShadowToast.getTextOfLatestToast());

        // With wallet_flag "0" a press opens a dialog whose confirm starts ResetPasswordActivity
        // with Flag 1, and no payment record is created.
        PrefsUtils.putDefault("wallet_flag", "0");
        ((CheckBox) activity.findViewById(R.id.agree_checkbox)).setChecked(true);
        activity.findViewById(R.id.agree_button).performClick();
        OrderTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResetPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("Flag", -1));
        assertEquals(0, server().state().table("payments").size());
    }

    @Test
    public void aWeChatResultStoredByItsEntryScreenOpensTheRechargeResultOnResume() {
        ActivityController<BalanceRechargeActivity> controller = Robolectric.buildActivity(BalanceRechargeActivity.class, new Intent()).setup();
        BalanceRechargeActivity activity = controller.get();
        waitForHttp();
        ((CheckBox) activity.findViewById(R.id.agree_checkbox)).setChecked(true);
        activity.findViewById(R.id.agree_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.radio_button2).performClick();
        // The paid flag is reset in finally, so later tests see the default even if the click
        // throws.
        StandInWXAPI.paid = true;
        try {
            dialog.findViewById(R.id.confirm_payment).performClick();
            waitForHttp();
        } finally {
            StandInWXAPI.paid = false;
        }
        // The entry screen is started from the application context, so its intent is read from the
        // application's shadow.
        Intent wxResult = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), wxResult.getComponent().getClassName());
        Robolectric.buildActivity(WXPayEntryActivity.class, wxResult).setup();
        // The entry screen stores errCode 0 under resp_errCode; the default 1 tells a stored value
        // apart from a missing one.
        assertEquals(0, PrefsUtils.getInt("resp_errCode", 1));

        // On resume the recharge screen reads errCode 0, opens OpenSuccessfulActivity with Flags
        // 3, and stores 2 in its place.
        controller.pause().resume();
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpenSuccessfulActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(3, result.getIntExtra("Flags", -1));
        assertEquals(2, PrefsUtils.getInt("resp_errCode", 1));
        OpenSuccessfulActivity success = Robolectric.buildActivity(OpenSuccessfulActivity.class, result).setup().get();
        assertEquals("50.00", ((TextView) success.findViewById(R.id.money_text)).getText().toString());
    }
}
