/*
 * Helpers for order tests: they write the default prefs of a logged-in demo user, add unpaid order
 * rows to the server's "orders" table, look user and order rows up again, and read or click the
 * texts of a view tree. logIn also resets static state that lives across tests in one JVM,
 * PWApplication.appState and the rapid-click time, before the prefs are written. addUnpaidOrder
 * takes every time field from a single LocalDateTime.now() call, so the creation time and the
 * planned window stay consistent with each other. find and collect walk the view tree depth-first
 * and skip any view that is not VISIBLE, together with all of its children.
 */
package com.dratavik.parkingwe.order;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratavik.parkingwe.AppTestBase;
import com.dratavik.parkingwe.application.PWApplication;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.server.ServerState;
import com.dratavik.parkingwe.util.RapidClickChecker;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/** Login prefs of the demo user, unpaid orders made now, and reading the texts a screen shows. */
public final class OrderTestSupport {

    /**
     * Static helpers only; the private constructor keeps the class from being instantiated.
     */
    private OrderTestSupport() {
    }

    /** The prefs LoginActivity and the my-page profile write for the demo user (wallet password set). */
    public static void logIn() {
        // appState is a static field and keeps its value between tests in the same JVM, so it is
        // reset here together with the click time.
        PWApplication.appState = 0;
        forgetLastClick();
        // The userID 1001 is the appuserInfoId that user() looks up, and the mobile is the phone
        // that addUnpaidOrder puts on each order, so the rows and the prefs agree.
        PrefsUtils.putDefault("userID", "1001");
        PrefsUtils.putDefault("mobile", "13800000000");
        PrefsUtils.putDefault("isLogin", true);
        PrefsUtils.putDefault("wallet_flag", "1");
        PrefsUtils.putDefault("vip_price", "30");
    }

    /** Adds an order of the demo user at park 101 that waits for its payment, created now. */
    public static JsonObject addUnpaidOrder(ServerState state, String orderId, double price) {
        // One timestamp feeds all four time fields: at 10:15:30, createTime ends in 10:15:30,
        // createTimeStr in 10:15, and the planned window runs from 11:15 to 12:15.
        LocalDateTime now = LocalDateTime.now();
        JsonObject order = new JsonObject();
        order.addProperty("orderId", orderId);
        order.addProperty("phone", "13800000000");
        order.addProperty("placeInfoSeq", 101);
        order.addProperty("parkName", "东华门停车场");
        order.addProperty("carNumber", "京A12345");
        order.addProperty("status", 1);
        order.addProperty("type", 2);
        order.addProperty("createTime", now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        order.addProperty("createTimeStr", now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        order.addProperty("planStartTime", now.plusHours(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        order.addProperty("planEndTime", now.plusHours(2).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        // The price is stored three times, as a number under price and money and as a string under
        // reservePrice; 12.5 gives "12.5" and 30 gives "30.0".
        order.addProperty("price", price);
        order.addProperty("money", price);
        order.addProperty("reservePrice", String.valueOf(price));
        order.addProperty("renewTime", 0);
        state.table("orders").add(order);
        // The caller gets back the object that was added, to read its fields or to change them
        // further.
        return order;
    }

    /** RapidClickChecker keeps the time of the last click in a static field, across tests of one JVM. */
    private static void forgetLastClick() {
        try {
            // setAccessible lets the write go through whatever the field's visibility, and the
            // null target works because the field is static.
            Field last = RapidClickChecker.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            // A renamed or retyped field fails the test at once, instead of leaving an old click
            // time in place.
            throw new AssertionError(e);
        }
    }

    public static JsonObject user(ServerState state) {
        return state.find("users", "appuserInfoId", "1001");
    }

    public static JsonObject order(ServerState state, String orderId) {
        return state.find("orders", "orderId", orderId);
    }

    /** Every text shown under the view, joined by "|". */
    public static String texts(View view) {
        // A layout with the texts "A" and "B" gives "A|B|", with a separator after the last text
        // as well.
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    /** Clicks the shown view whose text is exactly text (dialog buttons have no ids). */
    public static void clickText(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            // The message lists every visible text, so a wrong label can be told apart from a
            // screen that never appeared.
            throw new AssertionError("no \"" + text + "\" in " + texts(root));
        }
        // Posted main-thread work runs before the tap, so the view is in its settled state when it
        // is clicked.
        ShadowLooper.idleMainLooper();
        AppTestBase.tap(v);
    }

    private static View find(View view, String text) {
        // A view that is INVISIBLE or GONE hides its whole subtree, so only texts a user could
        // actually tap are matched.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Buttons extend TextView and therefore match too; the comparison uses the whole text
        // exactly, with no trimming.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Children are searched in order and the first match wins, so a second view with the
            // same text is never returned.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // A TextView with an empty text still adds a "|", so two separators in a row mark an
            // empty label.
            sb.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
