/*
 * Drives the member reserve screen from opening to a stored order under three payment choices.
 * open builds the screen with park extras and an empty ParkDetailsInfo. reserve taps the reserve
 * button, advances the main looper, confirms the dialog and returns the single order the server
 * added. Each test then checks what the payment choice left in the server's payments, vouchers and
 * users tables. It also checks whether the screen moved on to the success page or stayed open with
 * the order unpaid.
 */
package com.dratavik.parkingwe.reserve;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.dratavik.parkingwe.AppTestBase;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.ReserveDetailsActivity;
import com.dratavik.parkingwe.activity.ReserveSuccessActivity;
import com.dratavik.parkingwe.bean.ParkDetailsInfo;
import com.dratavik.parkingwe.car.CarTestSupport;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;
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
        // Fixes the time zone before any screen formats reservation times.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        CarTestSupport.logIn();
    }

    /** As a redeemed good's result page opens it (GoodsChangeResultActivity). */
    private ReserveDetailsActivity open(String parkId) {
        Intent intent = new Intent().putExtra("parkId", parkId).putExtra("address", "北京市东城区前门东大街5号")
                .putExtra("parkName", "前门立体停车楼").putExtra("reserveBean", new ParkDetailsInfo());
        ReserveDetailsActivity screen = Robolectric.buildActivity(ReserveDetailsActivity.class, intent).setup().get();
        waitForHttp();
        return screen;
    }

    /** Submits the reservation and confirms it; the order it made. */
    private JsonObject reserve(ReserveDetailsActivity screen) throws InterruptedException {
        // The order count is read first so the new order can be found by index; with 3 existing
        // orders, the new one is at index 3.
        int orders = server().state().table("orders").size();
        tapLater();
        tap(screen.findViewById(R.id.vip_reserve_btn));
        waitForHttp();
        // Advances the main looper clock by five seconds so delayed work runs before the latest
        // dialog is read.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        waitForHttp();
        // Exactly one order must have been added by the confirmation.
        assertEquals(orders + 1, server().state().table("orders").size());
        return server().state().table("orders").get(orders).getAsJsonObject();
    }

    @Test
    public void memberReservationWithVoucherComesBackUnpaidFromWeChat() throws Exception {
        ReserveDetailsActivity screen = open("104");
        assertEquals("京A12345", text(screen, R.id.vip_reserve_car_num_tv));
        // A 2.00 voucher covers the whole price, so 0.00 is left to pay; the wallet line shows a
        // balance of 200.00.
        assertEquals("-￥2.00", text(screen, R.id.vip_reserve_voucher_tv));
        assertEquals("￥0.00", text(screen, R.id.vip_reserve_payment_tv));
        assertEquals("余额支付(剩余￥200.00)", text(screen, R.id.vip_reserve_pay_type));
        tap(screen.findViewById(R.id.vip_reserve_pay_type));
        // radio1 replaces the wallet choice, and the label then comes from a string resource.
        ShadowDialog.getLatestDialog().findViewById(R.id.payment_type_radio1).performClick();
        assertEquals(screen.getString(R.string.wechat_payment), text(screen, R.id.vip_reserve_pay_type));

        JsonObject order = reserve(screen);
        assertEquals(1, order.get("status").getAsInt());
        assertEquals("京A12345", order.get("carNumber").getAsString());
        JsonObject prepay = server().state().find("payments", "orderId", order.get("orderId").getAsString());
        // The prepay record holds the 2.00 amount before the voucher, together with voucher V601.
        // The voucher stays at status 0 because this payment never completes.
        assertEquals(2.0, prepay.get("payMoney").getAsDouble(), 0.001);
        assertEquals("V601", prepay.get("couponIds").getAsString());
        assertEquals("0", server().state().find("vouchers", "appuserVoucherSeq", "V601").get("appuserVoucherStatus").getAsString());
        // No next screen and not finishing: the screen stays open while the order stays at status
        // 1.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void walletPaysTheReservationLessItsVoucher() throws Exception {
        ReserveDetailsActivity screen = open("104");
        assertEquals("余额支付(剩余￥200.00)", text(screen, R.id.vip_reserve_pay_type));
        JsonObject order = reserve(screen);
        GridView keypad = ShadowDialog.getLatestDialog().findViewById(R.id.grid_view);
        // Taps keypad positions 0 to 5 in turn, six entries in all, each with id 0.
        for (int digit = 1; digit <= 6; digit++) {
            keypad.performItemClick(null, digit - 1, 0);
        }
        tapLater();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitForHttp();

        assertEquals(2, order.get("status").getAsInt());
        // The voucher moves to status 1, and the balance is still 200.00 because the voucher
        // covered the whole 2.00 price.
        assertEquals("1", server().state().find("vouchers", "appuserVoucherSeq", "V601").get("appuserVoucherStatus").getAsString());
        assertEquals(200.0, server().state().find("users", "appuserInfoId", "1001").get("walletBalance").getAsDouble(), 0.001);
        assertEquals(ReserveSuccessActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cmbPaymentSendsTheOrderToTheBankAndComesBackUnpaid() throws Exception {
        ReserveDetailsActivity screen = open("101");
        // Park 101 leaves 3.00 to pay, the amount expected in the bank request below.
        assertEquals("￥3.00", text(screen, R.id.vip_reserve_payment_tv));
        tap(screen.findViewById(R.id.vip_reserve_pay_type));
        ShadowDialog.getLatestDialog().findViewById(R.id.payment_type_radio3).performClick();
        assertEquals(screen.getString(R.string.cmb_payment), text(screen, R.id.vip_reserve_pay_type));
        // The request count is read before reserving, so the request this order adds is found at
        // index sent.
        int sent = cmbapi.a.getRequests().size();
        JsonObject order = reserve(screen);

        List<cmbapi.g> requests = cmbapi.a.getRequests();
        assertEquals(sent + 1, requests.size());
        // The request payload is JSON carrying this order's id as orderNo and the amount as a
        // two-decimal string.
        JsonObject data = JsonParser.parseString(requests.get(sent).a).getAsJsonObject();
        assertEquals(order.get("orderId").getAsString(), data.get("orderNo").getAsString());
        assertEquals("3.00", data.get("amount").getAsString());
        // The bank app returns to the screen; the stand-in answers unpaid.
        ReflectionHelpers.callInstanceMethod(screen, "onActivityResult", ClassParameter.from(int.class, 100),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, new Intent()));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
        assertEquals(1, order.get("status").getAsInt());
    }
}
