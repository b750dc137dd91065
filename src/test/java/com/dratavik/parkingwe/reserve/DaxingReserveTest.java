/*
 * Covers the Daxing reserve screens, with the default time zone fixed so times are formatted the
 * same on any machine. The first test opens the reserve form with park extras and checks the car
 * number and the bookable-interval text. It then seeds an order into the server and opens the
 * success page by its OrderId to check the space and time text and the link to the order details.
 * The second test marks a seeded airport order as status 4 and follows the details screen's status
 * button into the general reserve form. There it checks the car number and the coupon-reduced
 * price the form loads.
 */
package com.dratavik.parkingwe.reserve;

import android.content.Intent;
import android.widget.TextView;

import com.dratavik.parkingwe.AppTestBase;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.OrderDetailsDaxingActivity;
import com.dratavik.parkingwe.activity.ReserveParkingActivity;
import com.dratavik.parkingwe.activity.ReserveDetailsDaxingActivity;
import com.dratavik.parkingwe.activity.ReserveSuccessDaxingActivity;
import com.dratavik.parkingwe.car.CarTestSupport;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.TimeZone;

import static com.dratavik.parkingwe.reserve.ReserveParkingTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DaxingReserveTest extends AppTestBase {

    @Before
    public void logIn() {
        // Set before any screen is built, so every time the screens format uses this zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        CarTestSupport.logIn();
    }

    @Test
    public void daxingReserveFormAndSuccessPage() {
        Intent intent = new Intent().putExtra("parkId", "101").putExtra("address", "北京市东城区东华门大街1号")
                .putExtra("parkName", "东华门停车场");
        ReserveDetailsDaxingActivity form = Robolectric.buildActivity(ReserveDetailsDaxingActivity.class, intent).setup().get();
        waitForHttp();
        assertEquals("京A12345", text(form, R.id.vip_reserve_car_num_tv));
        // Only the start of the interval text is asserted; the rest is left unchecked.
        assertTrue(text(form, R.id.vip_reserve_time_interval).startsWith("可预订时段：今日"));

        JsonObject order = new JsonObject();
        order.addProperty("orderId", "RO-DX");
        order.addProperty("phone", "13800000000");
        order.addProperty("placeInfoSeq", 101);
        order.addProperty("status", 2);
        order.addProperty("planStartTime", "2030-06-01 09:00");
        order.addProperty("planEndTime", "2030-06-01 11:00");
        order.addProperty("spaceDescribe", "B1层002号");
        // Added straight into the server's state, so the success page's request finds it by
        // orderId RO-DX.
        server().state().table("orders").add(order);
        ReserveSuccessDaxingActivity success = Robolectric.buildActivity(ReserveSuccessDaxingActivity.class,
                new Intent().putExtra("OrderId", "RO-DX")).setup().get();
        waitForHttp();
        assertEquals("B1层002号", ((TextView) success.findViewById(R.id.reserve_success_placeNo)).getText().toString());
        // The planned start is shown in full, and the planned end only by its time, after a dash.
        assertEquals("2030-06-01 09:00-11:00", ((TextView) success.findViewById(R.id.reserve_success_inTime)).getText().toString());
        tap(success.findViewById(R.id.reserve_success_lookOrder));
        Intent details = shadowOf(success).getNextStartedActivity();
        assertEquals(OrderDetailsDaxingActivity.class.getName(), details.getComponent().getClassName());
        // The details screen receives the same OrderId the success page was opened with.
        assertEquals("RO-DX", details.getStringExtra("OrderId"));
    }

    @Test
    public void reserveAgainFromAnAirportOrderLoadsTheAirportPark() {
        // Status 4 is set on the seeded order and also passed as the OrderStatus extra. The status
        // button then starts the reserve form with the order's park id 178378.
        server().state().find("orders", "orderId", "D2024050100004").addProperty("status", 4);
        OrderDetailsDaxingActivity details = Robolectric.buildActivity(OrderDetailsDaxingActivity.class, new Intent()
                .putExtra("OrderId", "D2024050100004").putExtra("OrderStatus", 4)).setup().get();
        waitForHttp();
        details.findViewById(R.id.order_details_status_button).performClick();
        Intent again = shadowOf(details).getNextStartedActivity();
        assertEquals("178378", again.getStringExtra("parkId"));
        // The extras from the details screen are passed to the form unchanged.
        ReserveParkingActivity form = Robolectric.buildActivity(ReserveParkingActivity.class, again).setup().get();
        waitForHttp();
        assertEquals("京A12345", text(form, R.id.vip_reserve_car_num_tv));
        // The airport park's price less the user's 5元 coupon.
        assertEquals("-¥ 5.00", text(form, R.id.vip_reserve_voucher_tv));
        // The payment shown is the price less the coupon: 5.00 left after a 5.00 deduction means
        // the loaded price is 10.00.
        assertEquals("¥ 5.00", text(form, R.id.vip_reserve_payment_tv));
    }
}
