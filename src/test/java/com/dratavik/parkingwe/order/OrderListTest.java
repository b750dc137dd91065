/*
 * Checks the order list screen, ReserveOrderListActivity, whose ViewPager holds one RecyclerView
 * page per status tab. The list helper taps a tab's radio button and then finds that tab's page by
 * its empty-list text. The tests compare adapter item counts with the orders in the test server,
 * and open rows to see which detail screen each park's order uses. They also page through
 * completed orders and reload after an order_list_refresh broadcast.
 */
package com.dratavik.parkingwe.order;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dratavik.parkingwe.AppTestBase;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.OrderDetailsActivity;
import com.dratavik.parkingwe.activity.OrderDetailsDaxingActivity;
import com.dratavik.parkingwe.activity.OrderGreenTownActivity;
import com.dratavik.parkingwe.activity.ReserveOrderListActivity;
import com.dratavik.parkingwe.location.PrefsUtils;

import com.dratavik.parkingwe.util.BroadcastHelper;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderListTest extends AppTestBase {

    @Before
    public void logIn() {
        OrderTestSupport.logIn();
    }

    /**
     * TABS and EMPTY are parallel arrays: index 0 is all orders, 1 unpaid, 2 awaiting entry and 3
     * completed. Each page's no_text holds the matching empty message.
     */
    private static final int[] TABS = {R.id.order_list_all, R.id.order_list_unpaid, R.id.order_list_admission, R.id.order_list_completed};
    private static final String[] EMPTY = {"亲，您暂无订单哦~", "亲，您暂无待支付订单哦~", "亲，您暂无待入场订单哦~", "亲，您暂无已完成订单哦~"};

    /** The list of a tab, found by the tab's own empty text after switching to it with its radio button. */
    private RecyclerView list(ReserveOrderListActivity activity, int tab) {
        tap(activity.findViewById(TABS[tab]));
        // Idling the main looper lets the tab switch settle before the pager's children are read.
        ShadowLooper.idleMainLooper();
        ViewPager pager = activity.findViewById(R.id.order_list_viewpager);
        // Pages are matched by their text, not by child position, because this helper does not
        // assume the pager's child order follows the tab index. A tab with no matching page fails
        // the test.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (EMPTY[tab].equals(((TextView) page.findViewById(R.id.no_text)).getText().toString())) {
                return page.findViewById(R.id.recycler_view);
            }
        }
        throw new AssertionError("no page for tab " + tab);
    }

    @Test
    public void tabsShowTheOrdersOfEachStatusAndRowsOpenTheDetailScreenOfTheirPark() {
        PrefsUtils.putDefault("GreenTownParkId", "105");
        OrderTestSupport.addUnpaidOrder(server().state(), "U1", 5.0);
        ReserveOrderListActivity activity = Robolectric.buildActivity(ReserveOrderListActivity.class, new Intent()).setup().get();
        waitForHttp();

        assertEquals(1, list(activity, 1).getAdapter().getItemCount());
        assertEquals(2, list(activity, 2).getAdapter().getItemCount());
        // The completed and all adapters count one item beyond their orders, hence the minus one
        // there and not on the unpaid and awaiting-entry tabs.
        assertEquals(1, list(activity, 3).getAdapter().getItemCount() - 1);
        RecyclerView all = list(activity, 0);
        assertEquals(5, all.getAdapter().getItemCount() - 1);
        // The newly added unpaid order U1 is the first row of the all tab.
        assertTrue(OrderTestSupport.texts(all.getChildAt(0)).contains("待支付"));

        // Expected screen per row of the all tab, in list order. The green-town row depends on
        // GreenTownParkId having been stored above.
        String[] expected = {OrderDetailsActivity.class.getName(), OrderDetailsActivity.class.getName(),
                OrderGreenTownActivity.class.getName(), OrderDetailsDaxingActivity.class.getName(), OrderDetailsActivity.class.getName()};
        for (int i = 0; i < 5; i++) {
            // Each row is scrolled into view and laid out first, so
            // findViewHolderForAdapterPosition returns its holder instead of null.
            all.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            all.findViewHolderForAdapterPosition(i).itemView.performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(expected[i], next.getComponent().getClassName());
        }
    }

    @Test
    public void completedTabLoadsTheNextPageAtTheEndAndARefreshBroadcastReloadsEveryTab() {
        // Twelve copies of the completed order, C0 to C11 on distinct creation days, plus the
        // original make 13 completed orders.
        for (int i = 0; i < 12; i++) {
            JsonObject done = OrderTestSupport.order(server().state(), "R2024040100002").deepCopy();
            done.addProperty("orderId", "C" + i);
            done.addProperty("createTime", "2024-03-" + (10 + i) + " 08:00:00");
            server().state().table("orders").add(done);
        }
        ReserveOrderListActivity activity = Robolectric.buildActivity(ReserveOrderListActivity.class, new Intent()).setup().get();
        waitForHttp();
        RecyclerView completed = list(activity, 3);
        // The first page holds 10 of the 13 orders. Scrolling to position 10, the extra item after
        // them, fetches the next page and brings the count to 13.
        assertEquals(10, completed.getAdapter().getItemCount() - 1);

        completed.smoothScrollToPosition(10);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        waitForHttp();
        assertEquals(13, completed.getAdapter().getItemCount() - 1);

        OrderTestSupport.addUnpaidOrder(server().state(), "U2", 8.0);
        // The broadcast reloads the tabs, so the unpaid tab picks up U2 with its 8.00 amount,
        // although U2 was added after the screen first loaded.
        new BroadcastHelper().sendBroadcast(activity, "order_list_refresh");
        waitForHttp();
        RecyclerView unpaid = list(activity, 1);
        assertEquals(1, unpaid.getAdapter().getItemCount());
        assertTrue(OrderTestSupport.texts(unpaid.getChildAt(0)).contains("8.00"));
    }

    @Test
    public void aRefreshAfterTheUnpaidOrderWasCancelledEmptiesTheUnpaidTab() {
        OrderTestSupport.addUnpaidOrder(server().state(), "U1", 5.0);
        ReserveOrderListActivity activity = Robolectric.buildActivity(ReserveOrderListActivity.class, new Intent()).setup().get();
        waitForHttp();
        assertEquals(1, list(activity, 1).getAdapter().getItemCount());

        // Status 5 is the cancelled status that OrderActionsTest sees after a cancel. After the
        // refresh the unpaid tab is empty.
        OrderTestSupport.order(server().state(), "U1").addProperty("status", 5);
        new BroadcastHelper().sendBroadcast(activity, "order_list_refresh");
        waitForHttp();
        assertEquals(0, list(activity, 1).getAdapter().getItemCount());
    }
}
