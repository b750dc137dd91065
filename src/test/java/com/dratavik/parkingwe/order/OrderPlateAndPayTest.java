/*
 * Covers changing the plate of an order awaiting entry, and paying an unpaid order by Alipay or by
 * VIP membership from OrderDetailsActivity. The plate test drives the dialog's KeyboardView
 * through its action listener. The Alipay test polls PayTask's recorded orders and the main
 * looper, because Alipay's answer arrives from another thread. The VIP test sets isVip on the
 * server between two attempts. PayTask.paid is static, so it is cleared after each test to keep a
 * paid answer from reaching the next one.
 */
package com.dratavik.parkingwe.order;

import android.app.Dialog;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dratavik.parkingwe.AppTestBase;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.OrderDetailsActivity;
import com.dratavik.parkingwe.activity.ReserveSuccessActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderPlateAndPayTest extends AppTestBase {

    @Before
    public void logIn() {
        OrderTestSupport.logIn();
    }

    @After
    public void unpaid() {
        PayTask.paid = false;
    }

    private static String shown(OrderDetailsActivity activity) {
        return OrderTestSupport.texts(activity.getWindow().getDecorView());
    }

    /** An unpaid order of the demo user offering only the given pay types, opened in its details. */
    private OrderDetailsActivity openUnpaid(String orderId, String payTypes) {
        // The pay types choose the payment button: 2 gives Alipay and 4 gives VIP payment in the
        // tests below.
        OrderTestSupport.addUnpaidOrder(server().state(), orderId, 5.0).addProperty("payTypes", payTypes);
        OrderDetailsActivity activity = OrderPaymentTest.openDetails(orderId, 1);
        waitForHttp();
        return activity;
    }

    /** Types keys on the plate keyboard the way a tap on a key reports them. */
    private static void type(KeyboardView keyboard, String keys) throws Exception {
        // KeyboardView's listener getter is protected, so reflection reads it. Each character is
        // then sent as both the primary code and the only key code.
        Method getter = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
        getter.setAccessible(true);
        KeyboardView.OnKeyboardActionListener listener = (KeyboardView.OnKeyboardActionListener) getter.invoke(keyboard);
        for (char c : keys.toCharArray()) {
            listener.onKey(c, new int[]{c});
        }
    }

    @Test
    public void plateOfAWaitingOrderIsChangedOnThePlateKeyboard() throws Exception {
        JsonObject order = OrderTestSupport.addUnpaidOrder(server().state(), "W1", 5.0);
        // Status 2 makes W1 an order awaiting entry, which offers the plate change.
        order.addProperty("status", 2);
        // A copy of the first car with carSeq 502 and plate 京B67890 gives the user a second car,
        // listed as the first radio button.
        JsonObject car = server().state().table("cars").get(0).getAsJsonObject().deepCopy();
        car.addProperty("carSeq", 502);
        car.addProperty("carNumber", "京B67890");
        server().state().table("cars").add(car);
        OrderDetailsActivity activity = OrderPaymentTest.openDetails("W1", 2);
        waitForHttp();

        tap(activity.findViewById(R.id.order_details_modify_plate));
        waitForHttp();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("京B67890", ((TextView) dialog.findViewById(R.id.radio_button1)).getText().toString());

        // Tapping the edit field brings up the plate keyboard. 京A1234 is six characters, one short
        // of a full plate.
        tap(dialog.findViewById(R.id.edit1));
        KeyboardView keyboard = dialog.findViewById(R.id.plate_keyboard);
        type(keyboard, "京A1234");
        Button confirm = dialog.findViewById(R.id.confirm);
        tap(confirm);
        waitForHttp();
        // An incomplete plate is refused with a toast asking for the complete plate, and the
        // server keeps 京A12345.
        assertEquals("请填写完整车牌信息", ShadowToast.getTextOfLatestToast());
        assertEquals("京A12345", OrderTestSupport.order(server().state(), "W1").get("carNumber").getAsString());

        // The seventh character completes the plate, and the button names the new plate before
        // confirming.
        type(keyboard, "6");
        assertEquals("确认改为：京A12346", confirm.getText().toString());
        tap(confirm);
        waitForHttp();
        // Confirming saves 京A12346, closes the dialog, shows a success toast (修改成功) and shows the
        // new plate on the screen.
        assertEquals("京A12346", OrderTestSupport.order(server().state(), "W1").get("carNumber").getAsString());
        assertFalse(dialog.isShowing());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(activity), shown(activity).contains("京A12346"));
    }

    /** Clicks pay and waits for Alipay's answer (it comes from its own thread) to be handled. */
    private void payByAlipay(OrderDetailsActivity activity) throws InterruptedException {
        // The number of recorded Alipay orders before the tap shows when this tap's request has
        // reached PayTask.
        int before = PayTask.getOrders().size();
        tap(activity.findViewById(R.id.order_details_immediately_payment));
        waitForHttp();
        // Polls every 10 ms until a new order is recorded, and fails once HTTP_TIMEOUT_MS has
        // passed.
        long end = System.currentTimeMillis() + HTTP_TIMEOUT_MS;
        while (PayTask.getOrders().size() == before) {
            assertTrue("Alipay was not asked to pay", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        // Then gives the answer up to 500 ms to be posted to the main looper, and stops as soon as
        // the looper has work, before the final waitForHttp.
        end = System.currentTimeMillis() + 500;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        waitForHttp();
    }

    private JsonObject payment(String orderId) {
        // Linear scan of the payments table. Returns null when no payment names the order.
        for (JsonElement e : server().state().table("payments")) {
            if (orderId.equals(e.getAsJsonObject().get("orderId").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void alipayLeavesTheOrderUnpaidUnlessAlipayReportsPaid() throws InterruptedException {
        OrderDetailsActivity activity = openUnpaid("A1", "2");
        assertTrue(shown(activity), shown(activity).contains(activity.getString(R.string.alipay_payment)));

        payByAlipay(activity);
        // Without a paid answer the payment row stays unpaid, and the order stays at status 1.
        assertEquals("unpaid", payment("A1").get("status").getAsString());
        assertEquals(1, OrderTestSupport.order(server().state(), "A1").get("status").getAsInt());
        assertTrue(shown(activity), shown(activity).contains("待支付"));

        // Paid: Alipay tells the server (not part of this test server), the screen reloads the order.
        PayTask.paid = true;
        OrderTestSupport.order(server().state(), "A1").addProperty("status", 2);
        waitOutClickGuard();
        payByAlipay(activity);
        assertTrue(shown(activity), shown(activity).contains("待入场"));
    }

    @Test
    public void vipPaymentBooksTheOrderOnlyForVipMembers() {
        OrderDetailsActivity activity = openUnpaid("V1", "4");
        assertTrue(shown(activity), shown(activity).contains(activity.getString(R.string.vip_payment)));

        tap(activity.findViewById(R.id.order_details_immediately_payment));
        waitForHttp();
        // A VIP payment by a non-member leaves the order at status 1 and starts no screen.
        assertEquals(1, OrderTestSupport.order(server().state(), "V1").get("status").getAsInt());
        assertNull(shadowOf(activity).getNextStartedActivity());

        OrderTestSupport.user(server().state()).addProperty("isVip", "1");
        waitOutClickGuard();
        tap(activity.findViewById(R.id.order_details_immediately_payment));
        waitForHttp();
        JsonObject order = OrderTestSupport.order(server().state(), "V1");
        // For a member the order is booked with payType 会员支付 (membership payment).
        // ReserveSuccessActivity is started for V1 and the details screen finishes.
        assertEquals(2, order.get("status").getAsInt());
        assertEquals("会员支付", order.get("payType").getAsString());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReserveSuccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("V1", next.getStringExtra("OrderId"));
        assertTrue(activity.isFinishing());
    }
}
