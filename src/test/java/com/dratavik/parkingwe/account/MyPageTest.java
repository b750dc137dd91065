/*
 * Checks the user tab of HomeActivity against rows in the test server's state: openMyPage builds
 * Home and selects the user tab, addOrder puts an order straight into the server's orders table,
 * and count recomputes from those tables the figures the screen should show. The server's user row
 * is held as a live JsonObject, so the changes the server makes on a check-in are read through it.
 */
package com.dratavik.parkingwe.account;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dratavik.parkingwe.AppTestBase;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.HomeActivity;
import com.dratavik.parkingwe.activity.LoginActivity;
import com.dratavik.parkingwe.activity.OrderDetailsActivity;
import com.dratavik.parkingwe.server.ServerState;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyPageTest extends AppTestBase {

    private HomeActivity home;

    private void openMyPage() {
        // A new Home on each call, so a second call shows what a later visit loads.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitForHttp();
        ((RadioButton) home.findViewById(R.id.user)).performClick();
        waitForHttp();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Rows go straight into the server's table for the demo user's phone, dated now as yyyy-MM-dd
     * HH:mm:ss.
     */
    private static void addOrder(ServerState state, String orderId, int status) {
        JsonObject order = new JsonObject();
        order.addProperty("orderId", orderId);
        order.addProperty("phone", AccountTestSupport.MOBILE);
        order.addProperty("placeInfoSeq", 101);
        order.addProperty("parkName", "东华门停车场");
        order.addProperty("carNumber", "京A12345");
        order.addProperty("status", status);
        order.addProperty("type", 2);
        order.addProperty("createTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        order.addProperty("price", 5.0);
        order.addProperty("money", 5.0);
        state.table("orders").add(order);
    }

    /**
     * Counts rows where both fields exist and equal the given strings; numbers compare by their
     * text, so status 2 matches "2", and a row missing either field is not counted.
     */
    private static int count(String table, String field, String value, String field2, String value2) {
        int n = 0;
        for (JsonElement e : server().state().table(table)) {
            JsonObject row = e.getAsJsonObject();
            n += row.has(field) && row.get(field).getAsString().equals(value)
                    && row.has(field2) && row.get(field2).getAsString().equals(value2) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void showsAccountOrdersAndChecksInOncePerDay() {
        AccountTestSupport.logIn();
        addOrder(server().state(), "U1", 1);
        JsonObject user = server().state().find("users", "appuserInfoId", "1001");
        // Read before the page opens, as the baseline for the check-in's points.
        int points = user.get("userIntegrationNumber").getAsInt();
        openMyPage();

        assertEquals(user.get("appuserInfoName").getAsString(), text(R.id.user_name));
        assertEquals(View.GONE, home.findViewById(R.id.user_login).getVisibility());
        assertEquals(String.format("%.2f元", user.get("walletBalance").getAsDouble()), text(R.id.user_balance_text));
        assertEquals(points + "积分", text(R.id.user_integral_points));
        assertEquals(count("coupons", "userId", "1001", "couponStatus", "0") + "张", text(R.id.user_coupon_number));
        assertEquals(View.VISIBLE, home.findViewById(R.id.user_unpaid_time).getVisibility());
        // Order U1 has status 1, so it adds nothing to this count.
        assertEquals(count("orders", "phone", AccountTestSupport.MOBILE, "status", "2") + "", text(R.id.user_admission_count));

        Button sign = home.findViewById(R.id.title_sign);
        assertTrue(sign.isEnabled());
        AccountTestSupport.slowClick(sign);
        waitForHttp();
        // A check-in adds 5 points to the server's row and records today's date in ISO form.
        assertEquals(points + 5, user.get("userIntegrationNumber").getAsInt());
        assertEquals(LocalDate.now().toString(), user.get("lastSignDate").getAsString());
        assertFalse(sign.isEnabled());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("连续签到1天", ((TextView) dialog.findViewById(R.id.dialog_sign_day)).getText().toString());

        // A second visit the same day finds the check-in done; the server refuses another one.
        openMyPage();
        // The check-in button stays disabled on a later visit the same day.
        assertFalse(((Button) home.findViewById(R.id.title_sign)).isEnabled());
        assertEquals(points + 5, user.get("userIntegrationNumber").getAsInt());

        // The unpaid entry opens the details of order U1, the status 1 order added above.
        AccountTestSupport.slowClick(home.findViewById(R.id.user_unpaid));
        Intent unpaid = shadowOf(home).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), unpaid.getComponent().getClassName());
        assertEquals("U1", unpaid.getStringExtra("OrderId"));
    }

    @Test
    public void loggedOutEntriesOpenLogin() {
        // Only the started flag is set, with no stored login, so the page shows its logged-out
        // state.
        AccountTestSupport.appStarted();
        openMyPage();
        assertEquals(View.VISIBLE, home.findViewById(R.id.user_login).getVisibility());
        // The balance stays empty when nobody is logged in.
        assertEquals("", text(R.id.user_balance_text));
        AccountTestSupport.slowClick(home.findViewById(R.id.user_order));
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
