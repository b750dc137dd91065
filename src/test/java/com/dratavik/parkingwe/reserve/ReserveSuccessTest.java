/*
 * Tests the screen shown after a paid reservation: the order's seat and plan times, the goods
 * list, the ground-lock button, navigation and the order link. paidReservation puts the order the
 * screen loads into server state. The second test leaves it out, so both success screens must
 * start nothing when navigation is tapped.
 */
package com.dratavik.parkingwe.reserve;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dratavik.parkingwe.AppTestBase;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.DriveRouteActivity;
import com.dratavik.parkingwe.activity.OrderDetailsActivity;
import com.dratavik.parkingwe.activity.ReserveSuccessActivity;
import com.dratavik.parkingwe.activity.ReserveSuccessDaxingActivity;
import com.dratavik.parkingwe.car.CarTestSupport;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static com.dratavik.parkingwe.car.CarTestSupport.layOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReserveSuccessTest extends AppTestBase {

    @Before
    public void logIn() {
        CarTestSupport.logIn();
        // Seeds a current position default before each test, as the list tests do.
        PrefsUtils.putDefault("current_location_latLng", "39.9087,116.3975");
    }

    /** A paid reservation of seat 002 (with a ground lock) at park 101, as the reserve screen leaves it. */
    private static void paidReservation() {
        JsonObject order = new JsonObject();
        order.addProperty("orderId", "RO-PAID");
        order.addProperty("phone", "13800000000");
        order.addProperty("userId", 1001);
        order.addProperty("placeInfoSeq", 101);
        order.addProperty("parkName", "东华门停车场");
        order.addProperty("carNumber", "京A12345");
        order.addProperty("status", 2);
        order.addProperty("createTime", "2030-06-01 08:00:00");
        // Plan times are stored to the minute; the screen is expected to show them with seconds
        // added, 09:00 becoming 09:00:00.
        order.addProperty("planStartTime", "2030-06-01 09:00");
        order.addProperty("planEndTime", "2030-06-01 10:00");
        order.addProperty("price", 5.0);
        order.addProperty("money", 5.0);
        // spaceId 602 ties the order to the parking space whose groundLockStatus is checked after
        // unlocking, and lockType 1 is the value under which the lock button is expected visible.
        order.addProperty("spaceId", 602);
        order.addProperty("spaceNum", "B1-002");
        order.addProperty("spaceDescribe", "B1层002号");
        order.addProperty("lockType", 1);
        server().state().table("orders").add(order);
    }

    @Test
    public void successShowsOrderLowersLockAndOffersGoods() {
        paidReservation();
        // The screen takes the park seq and order id as string extras and loads the order named by
        // OrderId from the server.
        Intent intent = new Intent().putExtra("ParkSeq", "101").putExtra("OrderId", "RO-PAID");
        ReserveSuccessActivity screen = Robolectric.buildActivity(ReserveSuccessActivity.class, intent).setup().get();
        waitForHttp();
        assertEquals("B1层002号", ((TextView) screen.findViewById(R.id.reserve_success_placeNo)).getText().toString());
        assertEquals("2030-06-01 09:00:00", ((TextView) screen.findViewById(R.id.reserve_success_inTime)).getText().toString());
        assertEquals("2030-06-01 10:00:00", ((TextView) screen.findViewById(R.id.reserve_success_endTime)).getText().toString());
        RecyclerView goods = screen.findViewById(R.id.reserve_success_recyclerView);
        layOut(goods);
        assertEquals(2, goods.getAdapter().getItemCount());

        // With a ground lock the seek-lane view is not shown and the lock button is. One tap shows
        // the success toast, disables the button and sets groundLockStatus of space 602 to "1" in
        // server state.
        assertFalse(screen.findViewById(R.id.reserve_success_seeklane).isShown());
        View lock = screen.findViewById(R.id.reserve_success_lock);
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertTrue(lock.isEnabled());
        tap(lock);
        waitForHttp();
        assertEquals("开锁成功", ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isEnabled());
        assertEquals("1", server().state().find("parkingSpaces", "id", "602").get("groundLockStatus").getAsString());

        tap(screen.findViewById(R.id.reserve_success_navigation));
        Intent route = shadowOf(screen).getNextStartedActivity();
        assertEquals(DriveRouteActivity.class.getName(), route.getComponent().getClassName());
        // Checks only the route's end latitude, within 0.0001.
        assertEquals(39.9118, route.getDoubleArrayExtra("end_latlng")[0], 0.0001);
        // The look-order button passes the same order id on to the order details screen.
        tap(screen.findViewById(R.id.reserve_success_lookOrder));
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("RO-PAID", details.getStringExtra("OrderId"));
    }

    /** The server does not find the order, so the success screens have no destination to navigate to. */
    @Test
    public void navigationWithoutALoadedOrderStartsNothing() {
        // No order RO-GONE exists in server state; the same intent is reused for the Daxing
        // success screen, and neither screen starts a route activity.
        Intent intent = new Intent().putExtra("ParkSeq", "101").putExtra("OrderId", "RO-GONE");
        ReserveSuccessActivity screen = Robolectric.buildActivity(ReserveSuccessActivity.class, intent).setup().get();
        waitForHttp();
        tap(screen.findViewById(R.id.reserve_success_navigation));
        assertNull(shadowOf(screen).getNextStartedActivity());
        ReserveSuccessDaxingActivity daxing = Robolectric.buildActivity(ReserveSuccessDaxingActivity.class, intent).setup().get();
        waitForHttp();
        tap(daxing.findViewById(R.id.reserve_success_navigation));
        assertNull(shadowOf(daxing).getNextStartedActivity());
    }
}
