package com.dratavik.parkingwe.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.AppTestBase;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.account.AccountTestSupport;
import com.dratavik.parkingwe.activity.IntegralRechargeActivity;
import com.dratavik.parkingwe.activity.WebActivity;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.wxapi.WXPayEntryActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.StandInWXAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import static com.dratavik.parkingwe.web.WebPagesTest.follow;
import static com.dratavik.parkingwe.web.WebPagesTest.loaded;
import static com.dratavik.parkingwe.web.WebPagesTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebPaymentTest extends AppTestBase {

    /**
     * The server's own users row, not a copy: the tests write points into it and later read back
     * what the server deducted.
     */
    private JsonObject user;
    /**
     * Added to the orders table as this same object, so the tests read the server's status changes
     * (1 unpaid, 2 paid) straight from it.
     */
    private JsonObject order;

    @Before
    public void unpaidOrder() {
        AccountTestSupport.logIn();
        user = server().state().find("users", "appuserInfoId", AccountTestSupport.USER_ID);
        order = new JsonObject();
        order.addProperty("orderId", "R9");
        order.addProperty("phone", AccountTestSupport.MOBILE);
        order.addProperty("placeInfoSeq", 101);
        order.addProperty("status", 1);
        order.addProperty("price", 10.0);
        order.addProperty("createTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        server().state().table("orders").add(order);
    }

    @After
    public void unpaidWeChat() {
        // Runs after every test, including one that failed midway, because the flag is static and
        // would otherwise stay set for later tests.
        StandInWXAPI.paid = false;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static PayReq lastPayRequest() {
        List<BaseReq> sent = StandInWXAPI.getSentRequests();
        return (PayReq) sent.get(sent.size() - 1);
    }

    /**
     * The ToOrderPayment link must be handled by the page. The dialog appears only after its HTTP
     * calls finish, so the latest dialog is read after waitForHttp.
     */
    private Dialog openPayment(WebActivity page) {
        assertTrue(follow(page, WebPagesTest.link(page, "ToOrderPayment")));
        waitForHttp();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void orderPaymentStaysUnpaidWithWeChatThenPaysWithPoints() {
        int points = user.get("userIntegrationNumber").getAsInt();
        WebActivity page = open(3, "mobile=" + AccountTestSupport.MOBILE);
        Dialog dialog = openPayment(page);
        // The price of 10.0 less a voucher of 2 leaves ¥8 to pay, which is also the totalFee
        // expected on the prepay below.
        assertEquals("-2", text(dialog, R.id.reserve_payment_voucher));
        assertEquals("¥8", text(dialog, R.id.reserve_payment_need));

        dialog.findViewById(R.id.reserve_payment_button).performClick();
        waitForHttp();
        JsonArray prepays = server().state().table("prepays");
        assertEquals(1, prepays.size());
        assertEquals("R9", prepays.get(0).getAsJsonObject().get("outTradeNo").getAsString());
        assertEquals(8.0, prepays.get(0).getAsJsonObject().get("totalFee").getAsDouble(), 0);
        assertEquals(prepays.get(0).getAsJsonObject().get("prepayid").getAsString(), lastPayRequest().prepayId);
        assertEquals(1, order.get("status").getAsInt());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(page).getNextStartedActivity());

        // Switching to points prices the same ¥8 as 80 points. Paying deducts exactly 80 and marks
        // the order paid.
        dialog.findViewById(R.id.reserve_payment_points).performClick();
        assertEquals("80积分", text(dialog, R.id.reserve_payment_need));
        dialog.findViewById(R.id.reserve_payment_button).performClick();
        waitForHttp();
        assertEquals(2, order.get("status").getAsInt());
        assertEquals(points - 80, user.get("userIntegrationNumber").getAsInt());
        // The success page opens with WebFlags 5 and the order and mobile in its params, and the
        // payment page finishes.
        Intent success = shadowOf(page).getNextStartedActivity();
        assertEquals(5, success.getIntExtra("WebFlags", 0));
        assertEquals("orderId=R9&mobile=13800000000&append=0", success.getStringExtra("WebParams"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void tooFewPointsLeadToRechargeAndAreRefusedUntilRecharged() {
        // Both the server row and the local integralSum pref are set to 50. With 80 needed, the
        // button turns into the recharge-and-reserve action.
        user.addProperty("userIntegrationNumber", 50);
        PrefsUtils.putDefault("integralSum", 50);
        WebActivity page = open(3, "mobile=" + AccountTestSupport.MOBILE);
        Dialog dialog = openPayment(page);
        dialog.findViewById(R.id.reserve_payment_points).performClick();
        Button pay = dialog.findViewById(R.id.reserve_payment_button);
        assertEquals("充值并预定", pay.getText().toString());
        pay.performClick();
        // The recharge screen is started for a result, with inFlag 1.
        Intent recharge = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(IntegralRechargeActivity.class.getName(), recharge.getComponent().getClassName());
        assertEquals(1, recharge.getIntExtra("inFlag", 0));

        // A result with code 101 and no data makes the page try the points payment again. The
        // server still holds 50, so the toast refuses the payment and neither the order nor the
        // points change.
        shadowOf(page).receiveResult(recharge, 101, null);
        waitForHttp();
        assertEquals("积分不足", ShadowToast.getTextOfLatestToast());
        assertEquals(1, order.get("status").getAsInt());
        assertEquals(50, user.get("userIntegrationNumber").getAsInt());

        // Once the server row holds 200, the same result pays: 200 - 80 leaves 120, and the order
        // becomes 2.
        user.addProperty("userIntegrationNumber", 200);
        shadowOf(page).receiveResult(recharge, 101, null);
        waitForHttp();
        assertEquals(2, order.get("status").getAsInt());
        assertEquals(120, user.get("userIntegrationNumber").getAsInt());
    }

    @Test
    public void trafficFineIsUnpaidUntilWeChatReportsPayment() {
        // Built through a controller so the test can pause and resume the page around the WeChat
        // round trip.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
        intent.putExtra("WebFlags", 2);
        intent.putExtra("WebParams", "mobile=13800000000&carSeq=501");
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
        WebActivity page = controller.get();
        String fine = WebPagesTest.link(page, "weixinPay");

        assertTrue(follow(page, fine));
        waitForHttp();
        JsonObject prepay = server().state().table("prepays").get(0).getAsJsonObject();
        assertEquals("F2024050100001", prepay.get("outTradeNo").getAsString());
        assertEquals(200.0, prepay.get("totalFee").getAsDouble(), 0);
        assertEquals("违章缴费", prepay.get("body").getAsString());
        assertEquals(prepay.get("prepayid").getAsString(), lastPayRequest().prepayId);
        // While unpaid, a pause and resume leaves the page on the car's fine detail.
        controller.pause().resume();
        assertEquals(AppConfig.baseUrl + "/peccancy/cwz_detail.html?mobile=13800000000&carSeq=501", loaded(page));

        StandInWXAPI.paid = true;
        follow(page, fine);
        waitForHttp();
        controller.pause();
        Intent wxResult = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class, wxResult).setup().get();
        assertTrue(entry.isFinishing());
        controller.resume();
        // On resume after payment, the page loads the order result for the fine, with the cxyId
        // C801, and shows the 200 yuan fine.
        assertEquals(AppConfig.baseUrl + "/peccancy/order_d.html?orderId=F2024050100001&cxyId=C801", loaded(page));
        assertTrue(WebPagesTest.page(loaded(page)).contains("罚款200元"));
        // The stored resp_errCode must not be 0. If the key is absent, the default of 1 also
        // passes.
        assertFalse(PrefsUtils.getInt("resp_errCode", 1) == 0);
    }
}
