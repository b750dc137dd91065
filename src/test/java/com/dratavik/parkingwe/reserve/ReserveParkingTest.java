/*
 * Robolectric tests of the park reservation screen from opening to payment: wallet payment with a
 * coupon, the stops for no car and for an unpaid order, WeChat payment left unfinished, a short
 * wallet, and unpaid green-town orders. Each test builds the screen through open with park extras
 * and waits for its requests. It then taps through the confirm and password dialogs, and checks
 * the started activity and the changed server state. Taps that follow other taps are spaced by
 * tapLater, and open and text are also used by ReserveSeatTest.
 */
package com.dratavik.parkingwe.reserve;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.dratavik.parkingwe.AppTestBase;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.CarChooseActivity;
import com.dratavik.parkingwe.activity.OrderDetailsActivity;
import com.dratavik.parkingwe.activity.OrderGreenTownActivity;
import com.dratavik.parkingwe.activity.ReserveDetailsActivity;
import com.dratavik.parkingwe.activity.ReserveParkingActivity;
import com.dratavik.parkingwe.activity.ReserveSuccessActivity;
import com.dratavik.parkingwe.bean.ParkDetailsInfo;
import com.dratavik.parkingwe.car.CarTestSupport;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReserveParkingTest extends AppTestBase {

    @Before
    public void logIn() {
        // Fixes the default time zone before logging in, so the times the screens format and the
        // LocalDateTime.now() stamps the tests write agree.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        CarTestSupport.logIn();
    }

    /** The screen as a park's reserve button opens it (ParkNavigator.openReserveParking). */
    static ReserveParkingActivity open(String parkId, String name, String address) {
        Intent intent = new Intent().putExtra("parkId", parkId).putExtra("parkName", name).putExtra("address", address);
        // setup() runs the activity through create, start and resume, so its first requests are
        // already sent when the caller calls waitForHttp.
        return Robolectric.buildActivity(ReserveParkingActivity.class, intent).setup().get();
    }

    /** Taps count once a second (RapidClickChecker), as a user taps. */
    static void tapLater() throws InterruptedException {
        Thread.sleep(1000);
    }

    static String text(android.app.Activity screen, int id) {
        // Assumes the id belongs to a TextView on the screen; a missing id gives a
        // NullPointerException at getText.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A 2-yuan reservation coupon without minimum for the demo user. */
    static void giveReserveCoupon() {
        // Copies coupon 401 rather than editing it, so the fixture row stays as it was and coupon
        // 491 is an extra one with a 2.0 value and a 0.0 minimum.
        JsonObject coupon = server().state().find("coupons", "couponId", "401").deepCopy();
        coupon.addProperty("couponId", 491);
        coupon.addProperty("couponMoney", 2.0);
        coupon.addProperty("couponValidMoney", 0.0);
        server().state().table("coupons").add(coupon);
    }

    @Test
    public void reserveAndPayFromWallet() throws Exception {
        giveReserveCoupon();
        ReserveParkingActivity screen = open("101", "东华门停车场", "北京市东城区东华门大街1号");
        waitForHttp();
        // On load the screen fills in the user's car and a preset entry time instead of the
        // choose-time placeholder. It also shows wallet payment with 200.00 left, the 2.00 coupon
        // and 3.00 to pay.
        assertEquals("京A12345", text(screen, R.id.vip_reserve_car_num_tv));
        assertNotEquals(screen.getString(R.string.choose_enter_time), text(screen, R.id.vip_reserve_time_in_tv));
        assertEquals("余额支付(剩余¥ 200.00)", text(screen, R.id.vip_reserve_pay_type));
        assertEquals("-¥ 2.00", text(screen, R.id.vip_reserve_voucher_tv));
        assertEquals("¥ 3.00", text(screen, R.id.vip_reserve_payment_tv));

        tapLater();

        tap(screen.findViewById(R.id.vip_reserve_btn));
        waitForHttp();
        // The confirm dialog must repeat the entry time shown on the screen; the looper is then
        // advanced five seconds so work the dialog posts with a delay of up to that much has run
        // before confirm is tapped.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(R.id.time)).getText().toString().contains(text(screen, R.id.vip_reserve_time_in_tv)));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        tap(confirm.findViewById(R.id.confirm));
        waitForHttp();

        Dialog password = ShadowDialog.getLatestDialog();
        GridView keypad = password.findViewById(R.id.grid_view);
        // Presses keypad positions 0 to 5, six presses for a six-digit password, then waits a
        // second so the confirm tap counts.
        for (int digit = 1; digit <= 6; digit++) {
            shadowOf(keypad).performItemClick(digit - 1);
        }
        tapLater();
        tap(password.findViewById(R.id.confirm));
        waitForHttp();

        // Paying opens the success screen, and the order it names has status 2 and the car. The
        // wallet went from 200 to 197, which is the 3.00 due after the 2.00 coupon, and coupon 491
        // now has status 1.
        Intent success = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReserveSuccessActivity.class.getName(), success.getComponent().getClassName());
        JsonObject order = server().state().find("orders", "orderId", success.getStringExtra("OrderId"));
        assertEquals(2, order.get("status").getAsInt());
        assertEquals("京A12345", order.get("carNumber").getAsString());
        assertEquals(197.0, server().state().find("users", "appuserInfoId", "1001").get("walletBalance").getAsDouble(), 0.001);
        assertEquals("1", server().state().find("coupons", "couponId", "491").get("couponStatus").getAsString());
    }

    @Test
    public void noCarOrAnUnpaidOrderStopsTheReservation() throws Exception {
        // Deletes the first car row so the user has none; the car field stays empty, reserving
        // only shows the add-car toast, and the car row opens the car chooser.
        server().state().table("cars").remove(0);
        ReserveParkingActivity screen = open("101", "东华门停车场", "北京市东城区东华门大街1号");
        waitForHttp();
        assertEquals("", text(screen, R.id.vip_reserve_car_num_tv));
        tapLater();
        tap(screen.findViewById(R.id.vip_reserve_btn));
        assertEquals("请添加车辆", ShadowToast.getTextOfLatestToast());
        tap(screen.findViewById(R.id.vip_reserve_car_num_rl));
        assertEquals(CarChooseActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // An unpaid order stamped with the current time in yyyy-MM-dd HH:mm:ss form; createTime is
        // set on the returned object after addOrder stored it.
        addOrder("R-UNPAID", 104, "前门立体停车楼", 1, 2.0)
                .addProperty("createTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        Intent picked = new Intent().putExtra("CarNumber", "京A12345");
        // Feeds back a chooser result with code 200 and the car number, as the chooser would; the
        // field then shows the car.
        shadowOf(screen).receiveResult(new Intent(screen, CarChooseActivity.class), 200, picked);
        assertEquals("京A12345", text(screen, R.id.vip_reserve_car_num_tv));
        // Counts orders first, because following the unpaid dialog to the order screen must not
        // create a new reservation.
        int orders = server().state().table("orders").size();
        tapLater();
        tap(screen.findViewById(R.id.vip_reserve_btn));
        waitForHttp();
        assertEquals("前门立体停车楼", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_unpaid_parkname)).getText().toString());
        CarTestSupport.clickInLatestDialog("去支付");
        Intent pay = shadowOf(screen).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("R-UNPAID", pay.getStringExtra("OrderId"));
        assertEquals(orders, server().state().table("orders").size());
    }

    @Test
    public void weChatComesBackUnpaidAndShortBalanceOffersRecharge() throws Exception {
        int orders = server().state().table("orders").size();
        // Park 104 starts with WeChat payment. Confirming creates one order at index orders with
        // status 1 and leaves the wallet at 200; the payment does not finish, so the screen stays
        // open and starts nothing.
        ReserveParkingActivity screen = open("104", "前门立体停车楼", "北京市东城区前门东大街5号");
        waitForHttp();
        assertEquals(screen.getString(R.string.wechat_payment), text(screen, R.id.vip_reserve_pay_type));
        tapLater();
        tap(screen.findViewById(R.id.vip_reserve_btn));
        waitForHttp();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        waitForHttp();
        assertEquals(orders + 1, server().state().table("orders").size());
        JsonObject order = server().state().table("orders").get(orders).getAsJsonObject();
        assertEquals(104, order.get("placeInfoSeq").getAsInt());
        assertEquals(1, order.get("status").getAsInt());
        assertEquals(200.0, server().state().find("users", "appuserInfoId", "1001").get("walletBalance").getAsDouble(), 0.001);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());

        // Removes that order so it cannot block the next attempt, then leaves 1.0 in the wallet so
        // park 101's wallet label reads as short.
        server().state().table("orders").remove(orders);
        server().state().find("users", "appuserInfoId", "1001").addProperty("walletBalance", 1.0);
        ReserveParkingActivity wallet = open("101", "东华门停车场", "北京市东城区东华门大街1号");
        waitForHttp();
        assertEquals("余额不足(剩余¥ 1.00)", text(wallet, R.id.vip_reserve_pay_type));
        tapLater();
        tap(wallet.findViewById(R.id.vip_reserve_btn));
        waitForHttp();
        // The dialog text is matched as written, with full-width brackets and a one-decimal amount
        // unlike the screen's two-decimal label; the order count must stay unchanged.
        assertNotNull(CarTestSupport.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "余额不足（剩余￥1.0）"));
        assertEquals(orders, server().state().table("orders").size());
    }

    /** An order of the logged-in user's car 京A12345 at the park, added to the server's orders. */
    private static JsonObject addOrder(String orderId, int parkSeq, String parkName, int status, double price) {
        JsonObject order = new JsonObject();
        order.addProperty("orderId", orderId);
        order.addProperty("phone", "13800000000");
        order.addProperty("placeInfoSeq", parkSeq);
        order.addProperty("parkName", parkName);
        order.addProperty("carNumber", "京A12345");
        order.addProperty("status", status);
        order.addProperty("price", price);
        // Appended to the orders table and returned; callers add fields such as createTime
        // afterwards, relying on the table holding this same object.
        server().state().table("orders").add(order);
        return order;
    }

    /** A green-town order waiting for its parking fee has no pay countdown: its single pay button opens its park's order screen. */
    @Test
    public void theUnpaidOrderOfAGreenTownParkIsPaidOnItsOwnOrderScreen() throws Exception {
        // Marks park 105 as the green-town park in preferences and gives the user an unpaid
        // status-13 order there, so reserving at 101 first shows the unpaid dialog.
        PrefsUtils.putDefault("GreenTownParkId", "105");
        addOrder("G-UNPAID", 105, "绿城小镇停车场", 13, 5.0);

        ReserveParkingActivity screen = open("101", "东华门停车场", "北京市东城区东华门大街1号");
        waitForHttp();
        tapLater();
        tap(screen.findViewById(R.id.vip_reserve_btn));
        waitForHttp();
        CarTestSupport.clickInLatestDialog("去支付");
        assertEquals(OrderGreenTownActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Repeats the check through the member details screen, opened with an empty
        // ParkDetailsInfo as its reserveBean extra; its pay button must also lead to the
        // green-town order screen.
        Intent intent = new Intent().putExtra("parkId", "104").putExtra("address", "北京市东城区前门东大街5号")
                .putExtra("parkName", "前门立体停车楼").putExtra("reserveBean", new ParkDetailsInfo());
        ReserveDetailsActivity member = Robolectric.buildActivity(ReserveDetailsActivity.class, intent).setup().get();
        waitForHttp();
        tapLater();
        tap(member.findViewById(R.id.vip_reserve_btn));
        waitForHttp();
        CarTestSupport.clickInLatestDialog("去支付");
        assertEquals(OrderGreenTownActivity.class.getName(), shadowOf(member).getNextStartedActivity().getComponent().getClassName());
    }
}
