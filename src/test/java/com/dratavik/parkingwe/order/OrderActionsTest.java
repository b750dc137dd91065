/*
 * Covers what a user can do to an existing order from its detail screens. That means moving the
 * planned entry time, cancelling with a reason, paying by WeChat or with a wrong wallet password,
 * opening park help, and cancelling an order the server has since marked paid. Each test logs in
 * and edits the test server's JSON tables where it needs a starting state, then opens the screen.
 * After each tap it waits for HTTP before checking server rows, toasts, dialogs and started
 * intents.
 */
package com.dratavik.parkingwe.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import com.dratavik.parkingwe.AppTestBase;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.GraphicCodeActivity;
import com.dratavik.parkingwe.activity.OrderDetailsActivity;
import com.dratavik.parkingwe.activity.OrderDetailsDaxingActivity;
import com.dratavik.parkingwe.activity.ParkHelpActivity;
import com.dratavik.parkingwe.activity.ReserveCancelActivity;
import com.dratavik.parkingwe.activity.WebActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderActionsTest extends AppTestBase {

    /**
     * Same minute format as the server's time strings, so the planned times written here parse
     * like seeded ones.
     */
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    @Before
    public void logIn() {
        OrderTestSupport.logIn();
    }

    @Test
    public void aWaitingOrderMovesItsEntryTimeOnceAndIsCancelledWithAReasonAndItsWalletPaymentReturned() {
        JsonObject order = OrderTestSupport.order(server().state(), "R2024050100001");
        // A start two hours and an end three hours from now keep the order awaiting entry (待入场) at
        // any time of day.
        order.addProperty("planStartTime", LocalDateTime.now().plusHours(2).format(MINUTE));
        order.addProperty("planEndTime", LocalDateTime.now().plusHours(3).format(MINUTE));
        OrderDetailsActivity activity = OrderPaymentTest.openDetails("R2024050100001", 2);
        waitForHttp();
        assertTrue(OrderTestSupport.texts(activity.getWindow().getDecorView()).contains("待入场"));

        tap(activity.findViewById(R.id.order_details_modify_inTime));
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker day = picker.findViewById(R.id.datepicker);
        // The picker's last day with hour 0 gives a start on the next calendar day. The check
        // below compares only the date, so the result does not depend on the current hour.
        day.setValue(day.getMaxValue());
        ((NumberPicker) picker.findViewById(R.id.hourpicker)).setValue(0);
        picker.findViewById(R.id.tv_confirm).performClick();
        waitForHttp();
        String tomorrow = LocalDateTime.now().plusDays(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        assertTrue(order.get("planStartTime").getAsString(), order.get("planStartTime").getAsString().startsWith(tomorrow));
        // A second attempt is refused with a toast saying the time can only be changed once and
        // has been changed once already.
        tap(activity.findViewById(R.id.order_details_modify_inTime));
        assertEquals("只能修改一次，您已修改了1次", ShadowToast.getTextOfLatestToast());

        tap(activity.findViewById(R.id.order_detail_cancel_reserve));
        waitForHttp();
        // Confirming the cancel (确定取消) starts ReserveCancelActivity, which is built from the
        // recorded intent.
        OrderTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定取消");
        Intent cancelIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReserveCancelActivity.class.getName(), cancelIntent.getComponent().getClassName());
        ReserveCancelActivity cancel = Robolectric.buildActivity(ReserveCancelActivity.class, cancelIntent).setup().get();
        ((RadioButton) cancel.findViewById(R.id.reserve_cancel_radiobutton5)).setChecked(true);
        tap(cancel.findViewById(R.id.reserve_cancel_button));
        waitForHttp();

        // Status 5 marks the order cancelled, and the balance of 205 shows the wallet payment
        // returned. The cancel screen also sets result code 200 and a dialog confirms the
        // cancellation.
        assertEquals(5, order.get("status").getAsInt());
        assertEquals("无法按时到达", order.get("cancelReason").getAsString());
        assertEquals(205.0, OrderTestSupport.user(server().state()).get("walletBalance").getAsDouble(), 0.001);
        assertTrue(OrderTestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("你的订单已取消"));
        assertEquals(200, shadowOf(cancel).getResultCode());
    }

    @Test
    public void weChatLeavesTheOrderUnpaidAndThreeWrongPasswordsLockTheWallet() {
        // Pay types 0,2 send the payment through the weixin channel. The order stays at status 1,
        // and the screen still shows 待支付 (unpaid).
        OrderTestSupport.addUnpaidOrder(server().state(), "U1", 5.0).addProperty("payTypes", "0,2");
        OrderDetailsActivity activity = OrderPaymentTest.openDetails("U1", 1);
        waitForHttp();
        tap(activity.findViewById(R.id.order_details_immediately_payment));
        waitForHttp();
        assertEquals("weixin", server().state().table("payments").get(0).getAsJsonObject().get("channel").getAsString());
        assertEquals(1, OrderTestSupport.order(server().state(), "U1").get("status").getAsInt());
        assertTrue(OrderTestSupport.texts(activity.getWindow().getDecorView()).contains("待支付"));

        // U2 keeps the default pay types, so paying it asks for the wallet password instead.
        OrderTestSupport.addUnpaidOrder(server().state(), "U2", 5.0);
        activity = OrderPaymentTest.openDetails("U2", 1);
        waitForHttp();
        waitOutClickGuard();
        tap(activity.findViewById(R.id.order_details_immediately_payment));
        waitForHttp();
        Dialog dialog = OrderPaymentTest.typePassword("111111");
        waitForHttp();
        // The first wrong password reports two tries left. The two further taps on confirm bring
        // the failures to three.
        assertEquals("交易密码错误，还可输入2次", ((android.widget.TextView) dialog.findViewById(R.id.error_password)).getText().toString());
        tap(dialog.findViewById(R.id.confirm));
        waitOutClickGuard();
        tap(dialog.findViewById(R.id.confirm));
        waitForHttp();
        waitOutClickGuard();
        tap(dialog.findViewById(R.id.confirm));
        waitForHttp();

        // Three failures set isResetPayPassword to 1 and take nothing from the balance of 200. The
        // reset button (重置密码) then opens GraphicCodeActivity.
        assertEquals("1", OrderTestSupport.user(server().state()).get("isResetPayPassword").getAsString());
        assertEquals(200.0, OrderTestSupport.user(server().state()).get("walletBalance").getAsDouble(), 0.001);
        OrderTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "重置密码");
        assertEquals(GraphicCodeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpOpensTheRaiseTheScreenPageForTheOrder() {
        OrderDetailsActivity activity = OrderPaymentTest.openDetails("R2024050100001", 2);
        waitForHttp();
        tap(activity.findViewById(R.id.order_details_help));
        Intent helpIntent = shadowOf(activity).getNextStartedActivity();
        ParkHelpActivity help = Robolectric.buildActivity(ParkHelpActivity.class, helpIntent).setup().get();
        tap(help.findViewById(R.id.park_help_rising_screen));
        Intent web = shadowOf(help).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The web page receives the order's id, park id, plate and space as one query string in
        // the WebParams extra.
        assertEquals("orderId=R2024050100001&parkId=101&carNum=京A12345&spaceName=B1-023", web.getStringExtra("WebParams"));
    }

    @Test
    public void aCancelThatTheServerRefusesIsNotReportedAsDone() {
        // Both orders are paid on another phone while their unpaid details are open here.
        OrderTestSupport.addUnpaidOrder(server().state(), "U1", 5.0);
        OrderTestSupport.addUnpaidOrder(server().state(), "U2", 10.0).addProperty("placeInfoSeq", 178378);
        Intent intent = new Intent();
        intent.putExtra("OrderId", "U2");
        intent.putExtra("OrderStatus", 1);
        // U1 opens on OrderDetailsActivity and U2 on OrderDetailsDaxingActivity, so the refusal is
        // checked on both screens.
        Activity[] screens = {OrderPaymentTest.openDetails("U1", 1),
                Robolectric.buildActivity(OrderDetailsDaxingActivity.class, intent).setup().get()};
        waitForHttp();
        // The status changes only on the server after both screens have loaded, so each screen
        // still holds the unpaid order when cancel is tapped.
        OrderTestSupport.order(server().state(), "U1").addProperty("status", 2);
        OrderTestSupport.order(server().state(), "U2").addProperty("status", 2);

        for (Activity screen : screens) {
            // Clearing the toasts for each screen means the check reads only the toast from this
            // screen's cancel. The class name labels any failure.
            ShadowToast.reset();
            tap(screen.findViewById(R.id.order_details_cancel_order));
            waitForHttp();
            assertEquals(screen.getLocalClassName(), "订单不可取消", ShadowToast.getTextOfLatestToast());
        }
        // 订单不可取消 means the order cannot be cancelled, and the server keeps the paid status.
        assertEquals(2, OrderTestSupport.order(server().state(), "U1").get("status").getAsInt());
    }
}
