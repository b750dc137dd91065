/*
 * Robolectric tests of the coupon screen, its history view, the parking-voucher tabs, and
 * pull-to-refresh, all run against a local server that each test may seed or change before or
 * after a screen loads. A logged-in user is set up before each test. Lists live as pages of a
 * ViewPager, and the list helper finds the recycler inside a page. Each coupon list's item count
 * is written as coupons plus one, so the adapter holds one row beyond its coupons.
 */
package com.dratavik.parkingwe.points;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;

import com.dratavik.parkingwe.AppTestBase;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.CardCouponActivity;
import com.dratavik.parkingwe.activity.ParkVoucherActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import static com.dratavik.parkingwe.points.PointsTestSupport.open;
import static com.dratavik.parkingwe.points.PointsTestSupport.row;
import static com.dratavik.parkingwe.points.PointsTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class CouponJobsTest extends AppTestBase {

    @Before
    public void logIn() {
        PointsTestSupport.logIn();
    }

    /**
     * Finds the recycler_view inside the view that PointsTestSupport.page gives for that pager
     * index.
     */
    private static RecyclerView list(ViewPager pager, int page) {
        return (RecyclerView) PointsTestSupport.page(pager, page).findViewById(R.id.recycler_view);
    }

    @Test
    public void myCouponsCurrentAndHistory() {
        // A deep copy of coupon 401 that differs only in its id and end time, so the server gains
        // a coupon that is no longer valid.
        JsonObject expired = server().state().find("coupons", "couponId", "401").deepCopy();
        expired.addProperty("couponId", 404);
        expired.addProperty("couponValidEndTime", "2023-12-31 23:59:59");
        server().state().table("coupons").add(expired);

        CardCouponActivity coupons = Robolectric.buildActivity(CardCouponActivity.class).setup().get();
        waitForHttp();
        View root = coupons.getWindow().getDecorView();
        // The added coupon leaves both current tab counts at one.
        assertEquals("预定车位券(1）", text(root, R.id.rb_coupon_one));
        assertEquals("停车费券(1）", text(root, R.id.rb_coupon_two));
        ViewPager pager = (ViewPager) coupons.findViewById(R.id.vp_coupon);
        assertEquals("5元停车券", text(row(list(pager, 0), 0), R.id.park_coupon_name));
        assertEquals("预约费抵扣券", text(row(list(pager, 1), 0), R.id.park_coupon_name));

        // tv_record opens a second coupon screen showing history, in which the record button is
        // hidden.
        coupons.findViewById(R.id.tv_record).performClick();
        CardCouponActivity history = open(coupons, CardCouponActivity.class);
        waitForHttp();
        ViewPager historyPager = (ViewPager) history.findViewById(R.id.vp_coupon);
        // One coupon plus the extra row is on the first history page.
        assertEquals(1 + 1, list(historyPager, 0).getAdapter().getItemCount());
        // The time text joins the start and end with 至; here the end is the added coupon's end
        // time.
        assertEquals("2024-01-01至2023-12-31", text(row(list(historyPager, 1), 0), R.id.park_coupon_time));
        assertEquals(View.GONE, history.findViewById(R.id.tv_record).getVisibility());
    }

    @Test
    public void parkingVouchersInThreeTabs() {
        ParkVoucherActivity vouchers = Robolectric.buildActivity(ParkVoucherActivity.class).setup().get();
        waitForHttp();
        // Each tab label carries its count of vouchers in brackets.
        assertEquals("未使用(1)", ((RadioButton) vouchers.findViewById(R.id.rb_park_voucher_unused)).getText().toString());
        assertEquals("已使用(1)", ((RadioButton) vouchers.findViewById(R.id.rb_park_voucher_used)).getText().toString());
        assertEquals("已过期(1)", ((RadioButton) vouchers.findViewById(R.id.rb_park_voucher_expire)).getText().toString());
        ViewPager pager = (ViewPager) vouchers.findViewById(R.id.vp_list_voucher);
        RecyclerView unused = (RecyclerView) PointsTestSupport.page(pager, 0).findViewById(R.id.park_collect_recyclerView);
        assertEquals("2元停车券", text(row(unused, 0), R.id.park_voucher_name));
        assertEquals("有效期至2099-12-31", text(row(unused, 0), R.id.park_voucher_time));

        vouchers.findViewById(R.id.rb_park_voucher_expire).performClick();
        // Clicking the expired tab moves the pager to its third page.
        assertEquals(2, pager.getCurrentItem());
    }

    /** What the layout does when a pull is let go: it spins and calls its listener (its animation doesn't run here). */
    private static void pullToRefresh(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
        // setRefreshing(true) alone does not call the listener, so the private listener is read
        // and called directly after the spinner is set.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void refreshDropsCouponsUsedMeanwhile() throws ReflectiveOperationException {
        CardCouponActivity coupons = Robolectric.buildActivity(CardCouponActivity.class).setup().get();
        waitForHttp();
        ViewPager pager = (ViewPager) coupons.findViewById(R.id.vp_coupon);
        assertEquals(1 + 1, list(pager, 0).getAdapter().getItemCount());

        // The server row changes only after the list has loaded, so only the refresh can pick up
        // that coupon 401 is now used.
        server().state().find("coupons", "couponId", "401").addProperty("couponStatus", "1");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) PointsTestSupport.page(pager, 0).findViewById(R.id.swipe_refresh);
        pullToRefresh(swipe);
        waitForHttp();
        // After the refresh only the extra row remains, and the spinner has stopped.
        assertEquals(0 + 1, list(pager, 0).getAdapter().getItemCount());
        assertFalse(swipe.isRefreshing());
    }
}
