/*
 * Tests the two ways the reservation screen picks a seat: a seat list for park 101 and a seat map
 * for park 104. Each test opens the reservation screen with ReserveParkingTest's helper and
 * captures the intent it starts. It builds the seat activity from that intent, chooses a seat, and
 * checks that the choice shows on the reservation screen.
 */
package com.dratavik.parkingwe.reserve;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dratavik.parkingwe.AppTestBase;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.ReserveParkingActivity;
import com.dratavik.parkingwe.activity.ReserveSeatActivity;
import com.dratavik.parkingwe.activity.ReserveSeatListActivity;
import com.dratavik.parkingwe.car.CarTestSupport;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

import static com.dratavik.parkingwe.car.CarTestSupport.findText;
import static com.dratavik.parkingwe.car.CarTestSupport.layOut;
import static com.dratavik.parkingwe.reserve.ReserveParkingTest.open;
import static com.dratavik.parkingwe.reserve.ReserveParkingTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReserveSeatTest extends AppTestBase {

    @Before
    public void logIn() {
        // Uses the same time zone as ReserveParkingTest so the minute stamps written below match
        // the times the screens compute.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        CarTestSupport.logIn();
    }

    @Test
    public void seatListChoiceReturnsToReserveScreen() {
        DateTimeFormatter minute = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
        // Another user's status-2 order holds space 603 from now for three hours, stamped to the
        // minute; the seat list is expected to leave out seat 003 while it is held.
        JsonObject taken = new JsonObject();
        taken.addProperty("orderId", "R-OTHER");
        taken.addProperty("phone", "13900000000");
        taken.addProperty("carNumber", "沪A00001");
        taken.addProperty("status", 2);
        taken.addProperty("spaceId", "603");
        taken.addProperty("planStartTime", LocalDateTime.now().format(minute));
        taken.addProperty("planEndTime", LocalDateTime.now().plusHours(3).format(minute));
        server().state().table("orders").add(taken);

        ReserveParkingActivity reserve = open("101", "东华门停车场", "北京市东城区东华门大街1号");
        waitForHttp();
        // Park 101 shows the online seat row, which opens the seat list; the list activity is
        // built from the captured intent so it gets the same extras.
        assertEquals(View.VISIBLE, reserve.findViewById(R.id.vip_reserve_online_seat_rl).getVisibility());
        tap(reserve.findViewById(R.id.vip_reserve_online_seat_rl));
        Intent seats = shadowOf(reserve).getNextStartedActivity();
        assertEquals(ReserveSeatListActivity.class.getName(), seats.getComponent().getClassName());

        ReserveSeatListActivity list = Robolectric.buildActivity(ReserveSeatListActivity.class, seats).setup().get();
        waitForHttp();
        ViewPager pages = list.findViewById(R.id.reserve_seat_viewPager);
        // The reserve-space radio moves the pager to page 2, whose rows are then laid out for
        // findText.
        tap(list.findViewById(R.id.radio_reserve_space));
        assertEquals(2, pages.getCurrentItem());
        layOut(pages);
        assertEquals(null, findText(pages, "B1-预定车位 003"));
        TextView name = findText(pages, "B1-预定车位 002");
        // Taps the choose button in the 002 row's parent. After the looper runs, the list is
        // finishing and the reserve screen already shows 002, with no receiveResult call in this
        // test.
        tap(((View) name.getParent()).findViewById(R.id.seat_list_item_button));
        ShadowLooper.idleMainLooper();
        assertTrue(list.isFinishing());
        assertEquals("B1-预定车位 002", text(reserve, R.id.vip_reserve_online_seat_tv));
    }

    @Test
    public void seatMapChoiceReturnsToReserveScreen() {
        // Park 104 opens the seat map instead of the list.
        ReserveParkingActivity reserve = open("104", "前门立体停车楼", "北京市东城区前门东大街5号");
        waitForHttp();
        tap(reserve.findViewById(R.id.vip_reserve_online_seat_rl));
        Intent seats = shadowOf(reserve).getNextStartedActivity();
        assertEquals(ReserveSeatActivity.class.getName(), seats.getComponent().getClassName());

        ReserveSeatActivity map = Robolectric.buildActivity(ReserveSeatActivity.class, seats).setup().get();
        waitForHttp();
        // The map's first seat is the CheckBox with view id 0; pressing and checking it selects
        // the seat before the reserve button is tapped.
        CheckBox seat = map.findViewById(R.id.hv_scrollView).findViewById(0);
        assertEquals("101", seat.getText().toString());
        seat.setPressed(true);
        seat.setChecked(true);
        tap(map.findViewById(R.id.reserve_seat_button));
        // The map returns result code 102 with spaceId 604; passing that back with the same code
        // makes the reserve screen show the seat's full label.
        assertEquals(102, shadowOf(map).getResultCode());
        Intent chosen = shadowOf(map).getResultIntent();
        assertEquals("604", chosen.getStringExtra("spaceId"));

        shadowOf(reserve).receiveResult(seats, 102, chosen);
        assertEquals("B1-女神车位 101", text(reserve, R.id.vip_reserve_online_seat_tv));
    }
}
