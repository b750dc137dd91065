/*
 * Checks the wallet's transaction and recharge-record screens against the test server, with a user
 * logged in before each test. Helpers find a pager page by its empty-state text and fire a
 * pull-to-refresh by hand. The refresh tests point the app at an unreachable address, or remove
 * the user so the server refuses, then check that the spinner stops and the loaded rows stay.
 * Other tests count the all, out and in tabs, open a recharge's detail, withdraw a recharge with a
 * reason, and find a withdrawal blocked by an unpaid order.
 */
package com.dratavik.parkingwe.wallet;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.AppTestBase;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.BalanceTransactionsActivity;
import com.dratavik.parkingwe.activity.RechargeRecordActivity;
import com.dratavik.parkingwe.activity.RechargeWithDrawApplyActivity;
import com.dratavik.parkingwe.activity.RechargeWithDrawDetailsActivity;
import com.dratavik.parkingwe.order.OrderTestSupport;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WalletRecordsTest extends AppTestBase {

    @Before
    public void logIn() {
        OrderTestSupport.logIn();
    }

    /**
     * Finds a page by the text of its empty view rather than by child index, so the result does
     * not depend on the order in which the pager added its pages. A page the pager has not created
     * yet fails with an AssertionError naming the text.
     */
    private static RecyclerView page(ViewPager pager, String emptyText) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (emptyText.equals(((TextView) page.findViewById(R.id.no_text)).getText().toString())) {
                return page.findViewById(R.id.recycler_view);
            }
        }
        throw new AssertionError("no page " + emptyText);
    }

    /** Pulls the list down as a finger does: the spinner shows and the page's refresh listener runs. */
    private static SwipeRefreshLayout pullToRefresh(RecyclerView list) throws ReflectiveOperationException {
        // The list sits directly inside its SwipeRefreshLayout. setRefreshing(true) only shows the
        // spinner and does not call the listener, so the private mListener field is read by
        // reflection and its onRefresh is called as a pull would.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        return refresh;
    }

    /** The records screen's list of all transactions, loaded. */
    private RecyclerView openAllTab() {
        BalanceTransactionsActivity activity = Robolectric.buildActivity(BalanceTransactionsActivity.class, new Intent()).setup().get();
        waitForHttp();
        return page((ViewPager) activity.findViewById(R.id.viewpager), "亲，您暂无交易记录哦~");
    }

    @Test
    public void aRefreshThatCannotReachTheServerStopsItsSpinner() throws Exception {
        RecyclerView all = openAllTab();
        // Nothing listens on port 1 of localhost, so the refresh request fails to connect. The old
        // address is restored in finally so a failing assertion cannot leave later tests pointed
        // at it.
        String path = AppConfig.secondPath;
        AppConfig.secondPath = "http://localhost:1";
        try {
            SwipeRefreshLayout refresh = pullToRefresh(all);
            waitForHttp();
            assertFalse(refresh.isRefreshing());
        } finally {
            AppConfig.secondPath = path;
        }
        // Each count takes one off the adapter's item count for a row that is not a record. So 6
        // here means the six records loaded before the failed refresh are still shown.
        assertEquals(6, all.getAdapter().getItemCount() - 1);
    }

    @Test
    public void aRefreshTheServerRefusesStopsItsSpinner() throws Exception {
        RecyclerView all = openAllTab();
        // With the logged-in user gone from the server's users table, the server refuses the
        // refresh request instead of failing to connect.
        server().state().table("users").remove(OrderTestSupport.user(server().state()));
        SwipeRefreshLayout refresh = pullToRefresh(all);
        waitForHttp();
        assertFalse(refresh.isRefreshing());
        assertEquals(6, all.getAdapter().getItemCount() - 1);
    }

    @Test
    public void transactionsAreSplitIntoAllOutAndInAndARechargeRowOpensItsDetail() {
        BalanceTransactionsActivity activity = Robolectric.buildActivity(BalanceTransactionsActivity.class, new Intent()).setup().get();
        waitForHttp();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        RecyclerView all = page(pager, "亲，您暂无交易记录哦~");
        assertEquals(6, all.getAdapter().getItemCount() - 1);
        // Four of the six records are on the out tab. Selecting the third radio button and idling
        // the main looper lets the pager set up the income page before page() looks for it.
        assertEquals(4, page(pager, "亲，您暂无支出记录哦~").getAdapter().getItemCount() - 1);
        activity.findViewById(R.id.radio_button3).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView income = page(pager, "亲，您暂无收入记录哦~");
        assertEquals(2, income.getAdapter().getItemCount() - 1);
        assertTrue(OrderTestSupport.texts(income.getChildAt(0)).contains("+120.00"));

        // The top income row shows +120.00, and tapping it starts the recharge detail with 502 as
        // LogId.
        income.getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(RechargeWithDrawDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("502", detail.getStringExtra("LogId"));
    }

    @Test
    public void aRechargeIsWithdrawnWithAReasonAndTheRecordsShowItsNewState() {
        RechargeRecordActivity records = Robolectric.buildActivity(RechargeRecordActivity.class, new Intent()).setup().get();
        waitForHttp();
        RecyclerView list = records.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount() - 1);
        list.getChildAt(0).findViewById(R.id.apply_cash).performClick();
        waitForHttp();
        Intent applyIntent = shadowOf(records).getNextStartedActivity();
        assertEquals(RechargeWithDrawApplyActivity.class.getName(), applyIntent.getComponent().getClassName());

        RechargeWithDrawApplyActivity apply = Robolectric.buildActivity(RechargeWithDrawApplyActivity.class, applyIntent).setup().get();
        assertEquals("￥100.00", ((TextView) apply.findViewById(R.id.withdraw_apply_price)).getText().toString());
        tap(apply.findViewById(R.id.withdraw_apply_reason));
        // Confirming the reason picker straight away fills in the reason shown in the assertion.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals("不想要了", ((TextView) apply.findViewById(R.id.withdraw_apply_reason)).getText().toString());
        tap(apply.findViewById(R.id.withdraw_apply_button));
        OrderTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        waitForHttp();

        // On the server, record 502 now carries status 2 and the chosen reason as its remark. The
        // apply screen then finishes and starts the detail screen.
        JsonObject record = server().state().find("recharges", "id", "502");
        assertEquals("2", record.get("status").getAsString());
        assertEquals("不想要了", record.get("remark").getAsString());
        assertEquals(100.0, OrderTestSupport.user(server().state()).get("walletBalance").getAsDouble(), 0.001);
        assertTrue(apply.isFinishing());
        Intent detailIntent = shadowOf(apply).getNextStartedActivity();
        RechargeWithDrawDetailsActivity detail = Robolectric.buildActivity(RechargeWithDrawDetailsActivity.class, detailIntent).setup().get();
        waitForHttp();
        assertEquals("提现中", ((TextView) detail.findViewById(R.id.recharge_withdraw_name)).getText().toString());
        // The rows of the records list opened earlier now show the new state and hide the apply
        // layout.
        assertTrue(OrderTestSupport.texts(list.getChildAt(0)).contains("提现中"));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.apply_layout).getVisibility());
    }

    @Test
    public void anUnpaidOrderBlocksTheWithdrawalAndTheServerRefusesItToo() {
        // With an unpaid order present, tapping withdraw starts no screen and shows a reminder
        // dialog instead. Record 502 keeps status 1 on the server.
        OrderTestSupport.addUnpaidOrder(server().state(), "U1", 5.0);
        RechargeRecordActivity records = Robolectric.buildActivity(RechargeRecordActivity.class, new Intent()).setup().get();
        waitForHttp();
        RecyclerView list = records.findViewById(R.id.recycler_view);
        list.getChildAt(0).findViewById(R.id.apply_cash).performClick();
        waitForHttp();
        assertNull(shadowOf(records).getNextStartedActivity());
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertTrue(reminder.isShowing());
        assertTrue(OrderTestSupport.texts(reminder.getWindow().getDecorView()).contains("未完成订单"));
        assertEquals("1", server().state().find("recharges", "id", "502").get("status").getAsString());
    }
}
