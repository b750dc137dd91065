/*
 * Drives the H5 reserve page by calling its WebViewClient with the links the page would open, then
 * works the native payment, password and voucher dialogs that result. Each test starts from an
 * unpaid copy of a fixture order and opens the payment dialog through openPayment. Afterwards it
 * checks points, order status and voucher state in server state. dialog() returns the latest shown
 * dialog, so the order of taps decides which dialog the helpers reach, and type maps password
 * digits onto keypad positions.
 */
package com.dratavik.parkingwe.reserve;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.AppTestBase;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.DriveRouteActivity;
import com.dratavik.parkingwe.activity.IntegralRechargeActivity;
import com.dratavik.parkingwe.activity.SetPaymentActivity;
import com.dratavik.parkingwe.activity.VoucherActivity;
import com.dratavik.parkingwe.activity.WebActivity;
import com.dratavik.parkingwe.activity.WebReserveActivity;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.points.PointsTestSupport;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dratavik.parkingwe.points.PointsTestSupport.row;
import static com.dratavik.parkingwe.points.PointsTestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The H5 reserve page's payment with Baishijin points and a voucher, and exchanging a voucher code. */
public class WebReserveTest extends AppTestBase {

    /**
     * Id of the unpaid copy each test pays; PAGES is the prefix of every H5 page URL checked here.
     */
    private static final String ORDER = "R2030060100009";
    private static final String PAGES = AppConfig.baseUrl + "/appHtml/html/";

    /**
     * Kept after being added to the orders table; the tests read its status later and expect the
     * server's changes to show on it.
     */
    private JsonObject order;

    @Before
    public void unpaidOrder() {
        PointsTestSupport.logIn();
        // Deep-copies a fixture order so the original stays intact, then gives the copy the ORDER
        // id and status 1 to make it unpaid.
        order = server().state().find("orders", "orderId", "R2024050100001").deepCopy();
        order.addProperty("orderId", ORDER);
        order.addProperty("status", 1);
        server().state().table("orders").add(order);
    }

    /** The order detail page (WebFlags 4) asking the app to pay 5 yuan; the payment dialog it shows. */
    private WebReserveActivity openPayment() {
        // WebFlags 4 loads orderDetail.html with WebParams appended as the query; the app must
        // then take over a ToOrderPayment=5.0 link, which opens the payment dialog.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebReserveActivity.class)
                .putExtra("WebFlags", 4).putExtra("WebParams", "orderId=" + ORDER + "&mobile=13800000000");
        WebReserveActivity page = Robolectric.buildActivity(WebReserveActivity.class, intent).setup().get();
        waitForHttp();
        assertEquals(PAGES + "orderDetail.html?orderId=" + ORDER + "&mobile=13800000000", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(follow(page, PAGES + "orderDetail.html?ToOrderPayment=5.0"));
        return page;
    }

    /** Lets the page's WebViewClient act on a link the page opens; true when the app took the URL over. */
    private static boolean follow(Activity page, String url) {
        WebView webView = page.findViewById(R.id.webview);
        // Calls the client directly, as the WebView would when the page navigates to that URL.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Chooses points in the payment dialog and pays; the password dialog that opens. */
    private Dialog payWithPoints() {
        waitForHttp();
        // Each tap re-reads the latest dialog because the payment-type tap can open a newer one,
        // and a wait follows the taps that send requests.
        tap(dialog().findViewById(R.id.reserve_payment_type));
        waitForHttp();
        tap(dialog().findViewById(R.id.reserve_payment_bsj));
        tap(dialog().findViewById(R.id.reserve_payment_button));
        waitForHttp();
        return dialog();
    }

    private void type(Dialog passwordDialog, String password) {
        GridView keypad = passwordDialog.findViewById(R.id.grid_view);
        for (char c : password.toCharArray()) {
            // Maps digits to keypad positions: '1' to '9' go to 0 to 8 and '0' to 10, so position
            // 9 is never pressed; "123456" presses positions 0 to 5.
            keypad.performItemClick(null, c == '0' ? 10 : c - '1', 0);
        }
        waitForHttp();
    }

    private static void clickButton(Dialog dialog, String label) {
        // Searches only the direct children of bottom_layout and taps the first TextView whose
        // text equals the label; no match fails the test.
        ViewGroup buttons = dialog.findViewById(R.id.bottom_layout);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View b = buttons.getChildAt(i);
            if (b instanceof TextView && label.equals(((TextView) b).getText().toString())) {
                tap(b);
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    private JsonObject user() {
        return server().state().find("users", "appuserInfoId", "1001");
    }

    private VoucherActivity openVouchers(WebReserveActivity page) {
        dialog().findViewById(R.id.reserve_payment_voucher).performClick();
        // Takes the intent the payment dialog passed to startActivityForResult and builds the
        // voucher screen from it, so its extras match.
        Intent request = shadowOf(page).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(VoucherActivity.class, request).setup().get();
    }

    @Test
    public void paysOrderWithVoucherAndPoints() {
        WebReserveActivity page = openPayment();
        // The payment dialog counts one usable voucher, and the voucher list has one more item
        // than vouchers, hence the - 1.
        assertEquals("1张可用", text(dialog().getWindow().getDecorView(), R.id.reserve_payment_voucher));

        VoucherActivity vouchers = openVouchers(page);
        RecyclerView list = vouchers.findViewById(R.id.voucher_recyclerView);
        assertEquals(1, list.getAdapter().getItemCount() - 1);
        row(list, 0).performClick();
        Intent chosen = shadowOf(vouchers).getResultIntent();
        assertEquals("V601", chosen.getStringExtra("VoucherSeq"));
        // Returns the chosen voucher V601 with RESULT_OK as the voucher screen would; selecting
        // points after that shows 30 needed.
        shadowOf(page).receiveResult(new Intent(page, VoucherActivity.class), Activity.RESULT_OK, chosen);

        dialog().findViewById(R.id.reserve_payment_bsj).performClick();
        assertEquals("30金", text(dialog().getWindow().getDecorView(), R.id.reserve_payment_need));
        Dialog password = payWithPoints();
        // Records the server requests made while the password is typed and fails if passWord
        // appears as a URL query parameter.
        String log = serverLogOf(() -> type(password, "123456"));
        assertFalse("password in the URL: " + log, log.matches("(?s).*[?&]passWord=.*"));
        // Success opens the result page with WebFlags 5 and finishes this one. Points fall from
        // 500 to 470, the order reaches status 2 and voucher V601 has status 1.
        Intent done = shadowOf(page).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(5, done.getIntExtra("WebFlags", 0));
        assertTrue(page.isFinishing());
        assertEquals(470, user().get("userIntegrationNumber").getAsInt());
        assertEquals(2, order.get("status").getAsInt());
        assertEquals("1", server().state().find("vouchers", "appuserVoucherSeq", "V601").get("appuserVoucherStatus").getAsString());
    }

    @Test
    public void wrongPasswordAndTooFewPointsAreRefused() {
        WebReserveActivity page = openPayment();
        Dialog password = payWithPoints();
        // A wrong password leaves the error dialog up, and after retry the points stay at 500. The
        // same password dialog is then reused with 20 points, which gives the insufficient toast,
        // changes neither points nor order, and starts nothing.
        type(password, "654321");
        assertEquals("支付密码不正确，请重新输入", text(dialog().getWindow().getDecorView(), R.id.body_text));
        clickButton(dialog(), "重新输入");
        assertEquals(500, user().get("userIntegrationNumber").getAsInt());

        user().addProperty("userIntegrationNumber", 20);
        type(password, "123456");
        assertEquals("百事金不足", ShadowToast.getTextOfLatestToast());
        assertEquals(20, user().get("userIntegrationNumber").getAsInt());
        assertEquals(1, order.get("status").getAsInt());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void noPasswordLeadsToSetPaymentAndFewPointsToRecharge() {
        // Without a pay password, paying with points shows a toast and opens the set-payment
        // screen.
        user().remove("payPassword");
        WebReserveActivity page = openPayment();
        payWithPoints();
        assertEquals("请先去设置支付密码", ShadowToast.getTextOfLatestToast());
        assertEquals(SetPaymentActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // Only the local integralSum preference is lowered here. Reopening the payment link then
        // labels the button as recharge, and tapping it opens the recharge screen with the order
        // still at status 1.
        PrefsUtils.putDefault("integralSum", 10);
        assertTrue(follow(page, PAGES + "orderDetail.html?ToOrderPayment=5.0"));
        TextView button = dialog().findViewById(R.id.reserve_payment_button);
        assertEquals(page.getString(R.string.insufficient_recharge), button.getText().toString());
        button.performClick();
        assertEquals(IntegralRechargeActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, order.get("status").getAsInt());
    }

    private String exchange(VoucherActivity vouchers, String code) {
        // Opens the exchange dialog from the title's right text, enters the code, confirms, and
        // returns the last toast text.
        vouchers.findViewById(R.id.title_right_text).performClick();
        Dialog convert = ShadowDialog.getLatestDialog();
        ((EditText) convert.findViewById(R.id.dialog_convert_code)).setText(code);
        waitForHttp();
        clickButton(convert, "确定");
        waitForHttp();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void exchangesVoucherCodeOnce() {
        VoucherActivity vouchers = openVouchers(openPayment());
        RecyclerView list = vouchers.findViewById(R.id.voucher_recyclerView);
        // Empty and unknown codes are refused without adding to the list. A valid code adds a
        // second voucher at row 1 worth 10.0, a second use of it is refused, and the code then
        // belongs to user 1001.
        assertEquals("请输入兑换码", exchange(vouchers, ""));
        assertEquals("兑换码不存在", exchange(vouchers, "PW00000000"));
        assertEquals(1, list.getAdapter().getItemCount() - 1);

        assertEquals("兑换成功", exchange(vouchers, "PW20240601"));
        assertEquals(2, list.getAdapter().getItemCount() - 1);
        assertEquals("10.0", text(row(list, 1), R.id.voucher_price));
        assertEquals("兑换码已被使用", exchange(vouchers, "PW20240601"));
        assertEquals("1001", server().state().find("vouchers", "appuserVoucherCode", "PW20240601").get("appuserInfoId").getAsString());
    }

    @Test
    public void navigationLinkRoutesToThePagesLatitudeAndLongitude() {
        // The page is not waited on here; the test expects the lat and lng after the
        // ToAppNavigation marker to become end_latlng in that order.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebReserveActivity.class)
                .putExtra("WebFlags", 4).putExtra("WebParams", "orderId=" + ORDER + "&mobile=13800000000");
        WebReserveActivity page = Robolectric.buildActivity(WebReserveActivity.class, intent).setup().get();
        assertTrue(follow(page, PAGES + "orderDetail.html?ToAppNavigation?lat=39.9118&lng=116.4015"));
        Intent route = shadowOf(page).getNextStartedActivity();
        assertEquals(DriveRouteActivity.class.getName(), route.getComponent().getClassName());
        assertArrayEquals(new double[]{39.9118, 116.4015}, route.getDoubleArrayExtra("end_latlng"), 1e-9);
    }
}
