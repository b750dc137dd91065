/*
 * Drives the points screens end to end against the in-process server: the points home, the paged
 * history, buying points, the daily check-in, redeeming goods for vouchers, and the refused
 * redemptions. Before each test the demo user is logged in. A test builds its first screen with
 * Robolectric, waits for the screen's HTTP calls, then follows each started intent through open
 * from the support helpers. Assertions read both the views and the server's JSON state. A test can
 * therefore seed or change rows in state() before a screen loads, and check them after a click.
 */
package com.dratavik.parkingwe.points;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratavik.parkingwe.AppTestBase;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.GoodsChangeActivity;
import com.dratavik.parkingwe.activity.GoodsChangeRecordActivity;
import com.dratavik.parkingwe.activity.GoodsChangeResultActivity;
import com.dratavik.parkingwe.activity.GoodsDetailActivity;
import com.dratavik.parkingwe.activity.GoodsListActivity;
import com.dratavik.parkingwe.activity.IntegralActivity;
import com.dratavik.parkingwe.activity.IntegralDetailActivity;
import com.dratavik.parkingwe.activity.IntegralMallActivity;
import com.dratavik.parkingwe.activity.IntegralRechargeActivity;
import com.dratavik.parkingwe.activity.IntegralTaskActivity;
import com.dratavik.parkingwe.activity.NewCarPortActivity;
import com.dratavik.parkingwe.activity.ReportActivity;
import com.dratavik.parkingwe.activity.ReserveDetailsActivity;
import com.dratavik.parkingwe.server.ServerState;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.StandInWXAPI;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

import static com.dratavik.parkingwe.points.PointsTestSupport.open;
import static com.dratavik.parkingwe.points.PointsTestSupport.row;
import static com.dratavik.parkingwe.points.PointsTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PointsJobsTest extends AppTestBase {

    /**
     * Runs before each test, so every screen finds user 1001 logged in with 500 points kept on the
     * phone.
     */
    @Before
    public void logIn() {
        PointsTestSupport.logIn();
    }

    /**
     * The server state is live: rows changed here are what the next request reads.
     */
    private ServerState state() {
        return server().state();
    }

    /**
     * The row of the logged-in user; its id matches the userID that logIn puts into the prefs.
     */
    private JsonObject user() {
        return state().find("users", "appuserInfoId", "1001");
    }

    /**
     * Waiting after setup lets the balance and goods requests finish before any view is read.
     */
    private IntegralActivity myPoints() {
        IntegralActivity points = Robolectric.buildActivity(IntegralActivity.class).setup().get();
        waitForHttp();
        return points;
    }

    @Test
    public void myPointsShowCityGoodsAndPagedHistory() {
        // Adds twelve copies of the first history row so the history spans more than one page;
        // with the three seeded rows seen in the last test, that makes fifteen.
        for (int i = 0; i < 12; i++) {
            JsonObject r = state().table("integralRecords").get(0).getAsJsonObject().deepCopy();
            // A fresh id for each copy keeps the rows distinct.
            r.addProperty("appuserIntergrationId", "P" + i);
            // Times one millisecond apart give each copy its own place in the order.
            r.addProperty("appuserIntergrationCreatetime", String.valueOf(1600000000000L + i));
            state().table("integralRecords").add(r);
        }
        IntegralActivity points = myPoints();
        assertEquals("500", text(points.getWindow().getDecorView(), R.id.integral_sum));
        RecyclerView goods = (RecyclerView) points.findViewById(R.id.integral_goods_recyclerView);
        // Three goods are offered on the points home.
        assertEquals(3, goods.getAdapter().getItemCount());

        points.findViewById(R.id.integral_detail).performClick();
        IntegralDetailActivity history = open(points, IntegralDetailActivity.class);
        waitForHttp();
        RecyclerView list = (RecyclerView) history.findViewById(R.id.recharge_list);
        assertEquals("500", text(history.getWindow().getDecorView(), R.id.integral));
        // The first page holds ten of the fifteen records, and the list shows one item beyond its
        // records.
        assertEquals(10 + 1, list.getAdapter().getItemCount());
        // Row 0 is the first record; its points come from the seeded data.
        assertEquals("+180", text(row(list, 0), R.id.price));

        // Scrolling to the last item fires the load-more listener, whose request is awaited next.
        PointsTestSupport.scrollToEnd(list);
        waitForHttp();
        // The second page adds the remaining five records: 10 + 5 = 15, plus the extra item.
        assertEquals(15 + 1, list.getAdapter().getItemCount());
    }

    @Test
    public void buyingPointsStaysUnpaid() {
        // With the pay API's paid flag cleared, no payment completes, so the order has to stay
        // unpaid.
        StandInWXAPI.paid = false;
        IntegralActivity points = myPoints();
        points.findViewById(R.id.integral_recharge).performClick();
        IntegralRechargeActivity recharge = open(points, IntegralRechargeActivity.class);
        waitForHttp();
        assertEquals("100积分", text(recharge.getWindow().getDecorView(), R.id.integral_recharge_point1));
        assertEquals(View.GONE, recharge.findViewById(R.id.integral_recharge_give1).getVisibility());
        assertEquals("赠送20积分", text(recharge.getWindow().getDecorView(), R.id.integral_recharge_give2));

        // Choosing the second package shows a price of 30.0, which the created order must match.
        tap(recharge.findViewById(R.id.integral_recharge_layout2));
        assertEquals("￥30.0", text(recharge.getWindow().getDecorView(), R.id.integral_recharge_price));
        tap(recharge.findViewById(R.id.integral_recharge_immediately));
        waitForHttp();

        // The first row of the table is the order this click created.
        JsonObject order = state().table("integralRecharges").get(0).getAsJsonObject();
        assertEquals(30.0, order.get("totalFee").getAsDouble(), 0);
        // Status "0" leaves the order unpaid, and the balance checked below stays at 500.
        assertEquals("0", order.get("status").getAsString());
        List<?> sent = StandInWXAPI.getSentRequests();
        // The last pay request sent carries this order's prepay id, which ties the request to the
        // order.
        assertEquals(order.get("prepayid").getAsString(), ((PayReq) sent.get(sent.size() - 1)).prepayId);
        assertEquals("订单已创建，请在微信中完成支付", ShadowToast.getTextOfLatestToast());
        assertEquals(500, user().get("userIntegrationNumber").getAsInt());
        // The recharge screen stays open while the payment is pending.
        assertFalse(recharge.isFinishing());
    }

    @Test
    public void dailyCheckInOnceAndTaskEntries() {
        // Built directly, without going through the points home.
        IntegralTaskActivity tasks = Robolectric.buildActivity(IntegralTaskActivity.class).setup().get();
        waitForHttp();
        View root = tasks.getWindow().getDecorView();
        assertEquals("每周+5积分", text(root, R.id.integral_task_sign_point));
        assertEquals("+20积分", text(root, R.id.integral_task_report_point));
        TextView sign = (TextView) tasks.findViewById(R.id.integral_task_sign_button);
        assertTrue(sign.isEnabled());

        // Signing in disables the button at once, shows a dialog, and stores today's ISO date as
        // the user's last sign date.
        sign.performClick();
        waitForHttp();
        assertFalse(sign.isEnabled());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(LocalDate.now().toString(), user().get("lastSignDate").getAsString());
        int afterSign = user().get("userIntegrationNumber").getAsInt();
        // Only the growth of the balance is checked, not the exact reward.
        assertTrue(afterSign > 500);

        // A second screen reads the sign date back from the server, so its button loads already
        // disabled and shows the already-signed text.
        IntegralTaskActivity again = Robolectric.buildActivity(IntegralTaskActivity.class).setup().get();
        waitForHttp();
        TextView signAgain = (TextView) again.findViewById(R.id.integral_task_sign_button);
        assertFalse(signAgain.isEnabled());
        assertEquals(again.getString(R.string.already_sign), signAgain.getText().toString());

        // The report and authentication entries start ReportActivity and NewCarPortActivity.
        again.findViewById(R.id.integral_task_report_button).performClick();
        assertEquals(ReportActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        again.findViewById(R.id.integral_task_authentication_button).performClick();
        assertEquals(NewCarPortActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void redeemGoodsSpendsPointsAndShowsVoucher() {
        // Marks park 101 as fully reserved before the mall loads; the mall still lists both parks.
        state().find("parks", "parkId", "101").addProperty("isReserveFull", 1);
        IntegralActivity points = myPoints();
        points.findViewById(R.id.integral_mall).performClick();
        IntegralMallActivity mall = open(points, IntegralMallActivity.class);
        waitForHttp();
        ViewPager pager = (ViewPager) mall.findViewById(R.id.integral_mall_viewPager);
        RecyclerView parks = (RecyclerView) pager.findViewById(R.id.park_collect_recyclerView);
        assertEquals(2, parks.getAdapter().getItemCount());

        // Opens the goods list of park 101 with IntentFlag 1, passing the park's id and name as
        // extras.
        Intent byPark = new Intent(RuntimeEnvironment.getApplication(), GoodsListActivity.class)
                .putExtra("IntentFlag", 1).putExtra("ParkId", "101").putExtra("ParkName", "东华门停车场");
        GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class, byPark).setup().get();
        waitForHttp();
        RecyclerView goods = (RecyclerView) list.findViewById(R.id.pop_car_port_RV);
        // The park has one good listed.
        assertEquals(1, goods.getAdapter().getItemCount());
        row(goods, 0).performClick();
        GoodsDetailActivity detail = open(list, GoodsDetailActivity.class);
        waitForHttp();
        Button redeem = (Button) detail.findViewById(R.id.good_detail_redeem);
        // The good costs 200 of the 500 points, so the redeem button is enabled.
        assertEquals("200积分", text(detail.getWindow().getDecorView(), R.id.good_detail_require_points));
        assertTrue(redeem.isEnabled());

        redeem.performClick();
        GoodsChangeActivity change = open(detail, GoodsChangeActivity.class);
        change.findViewById(R.id.good_change_button).performClick();
        waitForHttp();
        // Redeeming takes points and stock on the server: 500 - 200 = 300 points, and 40 - 1 = 39
        // units left.
        assertEquals(300, user().get("userIntegrationNumber").getAsInt());
        assertEquals(39, state().find("goods", "inteGoodsId", "301").get("inteGoodsNumLeft").getAsInt());
        // The change screen sets result code 102 and starts the result screen.
        assertEquals(102, shadowOf(change).getResultCode());
        GoodsChangeResultActivity result = open(change, GoodsChangeResultActivity.class);
        waitForHttp();
        // The voucher the server stored for this redemption; its random code must match the code
        // the result screen shows.
        String code = state().table("inteVoucherRecords").get(0).getAsJsonObject().get("inteVoucRandCode").getAsString();
        assertEquals("兑换码：" + code, text(result.getWindow().getDecorView(), R.id.good_change_result_change_code));
        Drawable qr = ((ImageView) result.findViewById(R.id.good_change_result_qr_code)).getDrawable();
        // The QR image of the code is a bitmap 120 pixels wide.
        assertEquals(120, ((BitmapDrawable) qr).getBitmap().getWidth());
        // From the result screen, the reserve button leads to the reservation details.
        result.findViewById(R.id.good_change_result_reserve_button).performClick();
        assertEquals(ReserveDetailsActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());

        // The mall stays open behind the screens above, so its record button can still be clicked.
        mall.findViewById(R.id.integral_mall_change_record).performClick();
        GoodsChangeRecordActivity records = open(mall, GoodsChangeRecordActivity.class);
        waitForHttp();
        RecyclerView recordList = (RecyclerView) records.findViewById(R.id.pop_car_port_RV);
        assertEquals("洗车券", text(row(recordList, 0), R.id.good_change_record_name));
        row(recordList, 0).performClick();
        GoodsChangeResultActivity fromRecord = open(records, GoodsChangeResultActivity.class);
        // Opening the record shows the same code as the screen shown right after redeeming.
        assertEquals("兑换码：" + code, text(fromRecord.getWindow().getDecorView(), R.id.good_change_result_change_code));
    }

    @Test
    public void redeemRefusedWithTooFewPointsOrNoStock() {
        // Goods 303 costs more than the 500 points kept on the phone, so its button is disabled
        // and shows the deficiency text.
        Intent dear = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("GoodsId", "303");
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, dear).setup().get();
        waitForHttp();
        Button redeem = (Button) detail.findViewById(R.id.good_detail_redeem);
        assertFalse(redeem.isEnabled());
        assertEquals(detail.getString(R.string.integral_deficiency), redeem.getText().toString());

        // The points kept on the phone are stale: the server still refuses.
        user().addProperty("userIntegrationNumber", 150);
        // Goods 301 needs 200 points, fewer than the 500 kept on the phone, so its button works
        // even though the server holds only 150.
        Intent cheap = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("GoodsId", "301");
        GoodsDetailActivity detail2 = Robolectric.buildActivity(GoodsDetailActivity.class, cheap).setup().get();
        waitForHttp();
        detail2.findViewById(R.id.good_detail_redeem).performClick();
        GoodsChangeActivity change = open(detail2, GoodsChangeActivity.class);
        change.findViewById(R.id.good_change_button).performClick();
        waitForHttp();
        // The server answers with its 积分不足 message, and the change screen starts nothing.
        assertEquals("积分不足", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(change).getNextStartedActivity());
        // Neither the balance of 150 nor the stock of 40 changed.
        assertEquals(150, user().get("userIntegrationNumber").getAsInt());
        assertEquals(40, state().find("goods", "inteGoodsId", "301").get("inteGoodsNumLeft").getAsInt());

        // Now the user has enough points but there is no stock; the same change screen is clicked
        // again.
        state().find("goods", "inteGoodsId", "301").addProperty("inteGoodsNumLeft", 0);
        user().addProperty("userIntegrationNumber", 500);
        change.findViewById(R.id.good_change_button).performClick();
        waitForHttp();
        assertEquals("商品已兑完", ShadowToast.getTextOfLatestToast());
        // Neither refusal stored a voucher.
        assertEquals(0, state().table("inteVoucherRecords").size());
    }

    @Test
    public void pointsHistoryShowsEachRowOnceAfterReturningToIt() {
        // The controller is kept so that the same activity can be driven through its lifecycle.
        ActivityController<IntegralDetailActivity> history = Robolectric.buildActivity(IntegralDetailActivity.class).setup();
        waitForHttp();
        RecyclerView list = (RecyclerView) history.get().findViewById(R.id.recharge_list);
        // The user's three seeded records, plus the extra item.
        assertEquals(3 + 1, list.getAdapter().getItemCount());

        // Leaving the screen and returning runs the load again; the count must stay at 3 + 1, so
        // the reload replaces the rows instead of adding to them.
        history.pause().stop().restart().start().resume();
        waitForHttp();
        assertEquals(3 + 1, list.getAdapter().getItemCount());
    }
}
