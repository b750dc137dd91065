/*
 * Tests the app's web screens: WebActivity opened with a flag and parameters, the check-in popup,
 * and the feedback page with its file chooser. Robolectric's WebView only records the URL it is
 * told to load. So the helpers read that URL, fetch the page's HTML from the test server over
 * HTTP, and pull link and form addresses out with a regular expression. They then hand a link to
 * the screen's WebViewClient as if the page had opened it. The tests check which screen each URL
 * action starts, which URL each flag loads, and that the server keeps what the feedback form
 * sends.
 */
package com.dratavik.parkingwe.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.AppTestBase;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.account.AccountTestSupport;
import com.dratavik.parkingwe.activity.DriveRouteActivity;
import com.dratavik.parkingwe.activity.GoodsDetailActivity;
import com.dratavik.parkingwe.activity.GoodsListActivity;
import com.dratavik.parkingwe.activity.IntegralDetailActivity;
import com.dratavik.parkingwe.activity.IntegralRechargeActivity;
import com.dratavik.parkingwe.activity.LoginActivity;
import com.dratavik.parkingwe.activity.OrderDetailsActivity;
import com.dratavik.parkingwe.activity.ShareParkListActivity;
import com.dratavik.parkingwe.activity.WebActivity;
import com.dratavik.parkingwe.activity.WebDialogActivity;
import com.dratavik.parkingwe.activity.WebFileChooserActivity;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.order.OrderTestSupport;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class WebPagesTest extends AppTestBase {

    @Before
    public void loggedIn() {
        AccountTestSupport.logIn();
    }

    static WebActivity open(int flags, String params) {
        // Builds and starts a WebActivity with the flag and parameters passed as WebFlags and
        // WebParams extras; params may be null.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
        intent.putExtra("WebFlags", flags);
        intent.putExtra("WebParams", params);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    static WebView webView(android.app.Activity activity) {
        return activity.findViewById(R.id.webview);
    }

    static String loaded(android.app.Activity activity) {
        // The URL the shadow last recorded as loaded; nothing is fetched.
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /** Lets the page's WebViewClient act on a link the page opens; true when the app took the URL over. */
    static boolean follow(android.app.Activity activity, String url) {
        // Calls the client's shouldOverrideUrlLoading directly, since Robolectric's WebView does
        // not follow links itself.
        WebViewClient client = shadowOf(webView(activity)).getWebViewClient();
        return client.shouldOverrideUrlLoading(webView(activity), url);
    }


    /** What the test server answers at the URL (GET), or at a form's action (POST of a multipart body). */
    static byte[] fetch(String url, String boundary, byte[] body) {
        // With a body, setDoOutput(true) makes the request a POST, sent as multipart with the
        // given boundary; without a body it stays a GET. Any status other than 200 fails with the
        // URL as its message. An IOException becomes an AssertionError, so it fails the test
        // without needing a throws clause.
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            assertEquals(url, 200, conn.getResponseCode());
            try (InputStream in = conn.getInputStream()) {
                return in.readAllBytes();
            }
        } catch (IOException e) {
            throw new AssertionError(url, e);
        }
    }

    static String page(String url) {
        return new String(fetch(url, null, null), StandardCharsets.UTF_8);
    }

    /** The values of one attribute in the page, resolved against the page's URL as a WebView resolves links. */
    static List<String> attributes(String pageUrl, String html, String attribute) {
        List<String> out = new ArrayList<>();
        // Only double-quoted values are found. Each &amp; is turned back into & before resolving,
        // so query strings match the link a WebView would open. For example, a.html found on
        // .../x/b.html resolves to .../x/a.html.
        Matcher m = Pattern.compile(attribute + "=\"([^\"]*)\"").matcher(html);
        while (m.find()) {
            out.add(URI.create(pageUrl).resolve(m.group(1).replace("&amp;", "&")).toString());
        }
        return out;
    }

    /** The first link of the page the activity loaded whose address contains part. */
    static String link(Activity activity, String part) {
        // The HTML comes from the test server at the loaded URL, since the WebView shadow holds no
        // page content.
        for (String link : attributes(loaded(activity), page(loaded(activity)), "href")) {
            if (link.contains(part)) {
                return link;
            }
        }
        // fail throws, so the return below only satisfies the compiler.
        fail("no link with " + part + " on " + loaded(activity));
        return null;
    }

    private static String title(WebActivity activity) {
        return ((TextView) activity.findViewById(R.id.title_text)).getText().toString();
    }

    @Test
    public void eachFlagOpensItsPageAndBackWalksTheHistory() {
        // Each flag is checked against the URL and title it loads. Flag 7 appends its params after
        // a question mark, flags 89 and 98 take none, and flag 100 loads the params as the whole
        // URL.
        WebActivity news = open(7, "userId=1001");
        assertEquals(AppConfig.baseUrl + "/appHtml/html/information.html?userId=1001", loaded(news));
        assertEquals("停车百事通", title(news));

        WebActivity agreement = open(89, null);
        assertEquals(AppConfig.baseUrl + "/wxOrder/balanceAgree.html", loaded(agreement));
        assertEquals("余额充值协议", title(agreement));

        WebActivity rules = open(98, null);
        assertEquals("file:///android_asset/reserverule.html", loaded(rules));
        assertEquals("临位预定详细规则", title(rules));

        WebActivity full = open(100, AppConfig.baseUrl + "/web/activity/A301");
        assertEquals(AppConfig.baseUrl + "/web/activity/A301", loaded(full));

        WebActivity about = open(11, null);
        assertEquals(AppConfig.baseUrl + "/appHtml/html/link.html?", loaded(about));
        // Two history entries are pushed so the back key has somewhere to go. With history, the
        // back key calls goBack once and the screen stays open, while the title bar's left button
        // finishes it.
        shadowOf(webView(about)).pushEntryToHistory(loaded(about));
        shadowOf(webView(about)).pushEntryToHistory(AppConfig.baseUrl + "/appHtml/html/contact.html");
        about.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(webView(about)).getGoBackInvocations());
        assertEquals(AppConfig.baseUrl + "/appHtml/html/link.html?", webView(about).getUrl());
        assertFalse(about.isFinishing());
        about.findViewById(R.id.base_title_left).performClick();
        assertTrue(about.isFinishing());
    }

    private Intent next(android.app.Activity activity, Class<?> expected) {
        // Fails unless the next started intent targets the expected class, and returns that intent
        // so its extras can be checked.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void urlActionsOpenTheirScreens() {
        WebActivity page = open(8, null);
        String base = AppConfig.baseUrl + "/appHtml/html/";

        // A true result means the app took the URL over. A tel: link becomes an ACTION_VIEW intent
        // with the same URI.
        assertTrue(follow(page, "tel:010-60000101"));
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:010-60000101", dial.getDataString());

        assertTrue(follow(page, base + "service.html?ToAppRecharge"));
        next(page, IntegralRechargeActivity.class);

        // The lat and lng values after ToAppNavigation reach the route screen as the end_latlng
        // pair, 39.9118 then 116.4015.
        assertTrue(follow(page, base + "service.html?ToAppNavigation?lat=39.9118&lng=116.4015"));
        assertArrayEquals(new double[]{39.9118, 116.4015},
                next(page, DriveRouteActivity.class).getDoubleArrayExtra("end_latlng"), 1e-9);

        assertTrue(follow(page, base + "creditApply.html?ToAppLogin=88"));
        assertEquals("applyLoan", next(page, LoginActivity.class).getAction());

        assertTrue(follow(page, base + "myGold.html?BSJRechargeDetail"));
        assertEquals(2, next(page, IntegralDetailActivity.class).getIntExtra("Flags", 0));

        assertTrue(follow(page, base + "goods.html?ToGoodDetail=301"));
        assertEquals("301", next(page, GoodsDetailActivity.class).getStringExtra("GoodsId"));

        // The percent-encoded parkName arrives decoded in the ParkName extra.
        assertTrue(follow(page, base + "goods.html?ToGoodList=101&parkName=%E4%B8%9C%E5%8D%8E%E9%97%A8"));
        Intent goods = next(page, GoodsListActivity.class);
        assertEquals("101", goods.getStringExtra("ParkId"));
        assertEquals("东华门", goods.getStringExtra("ParkName"));

        assertTrue(follow(page, base + "index.html?shareParking"));
        next(page, ShareParkListActivity.class);

        assertTrue(follow(page, base + "orderDetail.html?orderId=R2024050100001&mobile=13800000000"));
        assertEquals("R2024050100001", next(page, OrderDetailsActivity.class).getStringExtra("OrderId"));

        // An ordinary page URL is left to the WebView and the screen stays open. BackToPark sets
        // the park_fragment preference and finishes the screen, and a finish.html link does the
        // same on a fresh screen.
        assertFalse(follow(page, base + "service.html?page=2"));
        assertFalse(page.isFinishing());
        assertTrue(follow(page, base + "service.html?BackToPark"));
        assertTrue(PrefsUtils.getBoolean("park_fragment", false));
        assertTrue(page.isFinishing());

        WebActivity closing = open(8, null);
        assertTrue(follow(closing, base + "finish.html"));
        assertTrue(closing.isFinishing());
    }

    @Test
    public void loanApplyAfterLoginReloadsOnResume() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
        intent.putExtra("WebFlags", 13);
        intent.putExtra("WebParams", "userId=1001&from=app");
        // The controller is kept so the same activity can be paused and stopped while login runs,
        // then restarted and resumed afterwards.
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
        WebActivity loan = controller.get();
        // The 88 after ToAppLogin comes back as companyId=88 in the URL loaded on resume, next to
        // the userId from the params.
        follow(loan, AppConfig.baseUrl + "/appHtml/html/creditApply.html?ToAppLogin=88");
        controller.pause().stop();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(loan).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.sign_name)).setText(AccountTestSupport.MOBILE);
        // Login runs against the test server: a code is requested for the test mobile number, and
        // the code the server stored is typed in.
        login.findViewById(R.id.get_code).performClick();
        waitForHttp();
        ((EditText) login.findViewById(R.id.sign_code)).setText(server().state().code(AccountTestSupport.MOBILE));
        ((CheckBox) login.findViewById(R.id.agree_rules)).setChecked(true);
        login.findViewById(R.id.login_button).performClick();
        waitForHttp();
        assertTrue(login.isFinishing());

        controller.restart().start().resume();
        assertEquals(AppConfig.baseUrl + "/appHtml/html/productDetail.html?userId=1001&companyId=88", loaded(loan));
        // The preference is read with a default of true, so false shows that a false value was
        // stored for loan_apply.
        assertFalse(PrefsUtils.getBoolean("loan_apply", true));
    }

    @Test
    public void checkInPopupClosesOnFinish() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebDialogActivity.class);
        intent.putExtra("WebFlags", 10);
        intent.putExtra("WebParams", "userId=1001");
        WebDialogActivity popup = Robolectric.buildActivity(WebDialogActivity.class, intent).setup().get();
        assertEquals(AppConfig.baseUrl + "/PepsiGold/signIn.html?userId=1001", loaded(popup));
        // The rule page link is not taken over, so the popup stays open; the finish link from the
        // fetched page closes it.
        assertFalse(follow(popup, AppConfig.baseUrl + "/PepsiGold/rule.html"));
        assertFalse(popup.isFinishing());
        assertTrue(page(loaded(popup)).contains("当前积分：500"));
        assertTrue(follow(popup, link(popup, "finish")));
        assertTrue(popup.isFinishing());
    }

    @Test
    public void feedbackPageGetsThePickedFile() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebFileChooserActivity.class);
        intent.putExtra("WebFlags", 3);
        WebFileChooserActivity page = Robolectric.buildActivity(WebFileChooserActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.file_chooser_webview);
        // A one-element array holds the result because the anonymous callback can only write to
        // effectively final locals.
        final Uri[][] picked = new Uri[1][];
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                picked[0] = value;
            }
        };
        // Null chooser params are passed, and the client answers true and starts a chooser for
        // result. Feeding RESULT_OK with a content URI back through the activity hands the
        // callback a one-element array holding that URI.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null));
        Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, picked[0]);
    }

    @Test
    public void feedbackFormSendsItsPictureThatTheServerKeeps() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebFileChooserActivity.class);
        intent.putExtra("WebFlags", 3);
        WebFileChooserActivity screen = Robolectric.buildActivity(WebFileChooserActivity.class, intent).setup().get();
        WebView web = screen.findViewById(R.id.file_chooser_webview);
        String url = shadowOf(web).getLastLoadedUrl();
        String form = page(url);
        assertTrue(form.contains("type=\"file\" name=\"picture\""));

        // Submitted as a WebView does: the hidden fields the page holds, the text typed and the picked picture.
        String boundary = "pw-boundary";
        // A few arbitrary bytes; the test only checks that the server serves them back unchanged.
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Each hidden input of the form is sent as its own part, in page order, before the typed
        // text and the picture.
        Matcher hidden = Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(form);
        while (hidden.find()) {
            part(body, boundary, hidden.group(1), null, hidden.group(2).getBytes(StandardCharsets.UTF_8));
        }
        part(body, boundary, "content", null, "地图加载慢".getBytes(StandardCharsets.UTF_8));
        part(body, boundary, "picture", "shot.png", picture);
        // The closing boundary ends with two extra dashes, which marks the end of the multipart
        // body.
        body.writeBytes(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        // The form's action is resolved against the form's own URL, and the reply's image src is
        // resolved against the action.
        String action = attributes(url, form, "action").get(0);
        String reply = new String(fetch(action, boundary, body.toByteArray()), StandardCharsets.UTF_8);

        JsonObject feedback = server().state().table("feedbacks").get(0).getAsJsonObject();
        assertEquals("1001", feedback.get("userId").getAsString());
        assertEquals("地图加载慢", feedback.get("content").getAsString());
        List<String> shown = attributes(action, reply, "src");
        // The stored picture path is relative to baseUrl, and fetching the shown address must
        // return the uploaded bytes.
        assertEquals(AppConfig.baseUrl + feedback.get("picture").getAsString(), shown.get(0));
        assertArrayEquals(picture, fetch(shown.get(0), null, null));

        // The reply's first link is taken over and finishes the feedback screen.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, attributes(action, reply, "href").get(0)));
        assertTrue(screen.isFinishing());
    }

    private static void part(ByteArrayOutputStream body, String boundary, String name, String fileName, byte[] value) {
        // Writes one multipart part: the boundary line, then a Content-Disposition naming the
        // field. When fileName is set, it adds the file name and an image/png Content-Type. Then
        // come a blank line, the value and CRLF. For the field content with no file, the head is
        // --pw-boundary, CRLF, Content-Disposition: form-data; name="content", then two CRLFs.
        String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
                + (fileName == null ? "" : "; filename=\"" + fileName + "\"\r\nContent-Type: image/png") + "\r\n\r\n";
        body.writeBytes(head.getBytes(StandardCharsets.UTF_8));
        body.writeBytes(value);
        body.writeBytes("\r\n".getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void bannerPageOpensItsGoodsAndThePointsRecharge() {
        WebActivity banner = open(100, AppConfig.baseUrl + "/web/activity/A301");
        // The banner page is fetched to confirm that the server serves it before its goods and
        // recharge links are followed.
        assertTrue(page(loaded(banner)).contains("<title>新用户停车券</title>"));
        assertTrue(follow(banner, link(banner, "ToGoodDetail")));
        assertEquals("301", next(banner, GoodsDetailActivity.class).getStringExtra("GoodsId"));
        assertTrue(follow(banner, link(banner, "ToAppRecharge")));
        next(banner, IntegralRechargeActivity.class);
    }

    @Test
    public void ordersPageOpensDetailsRouteAndPayment() {
        // An unpaid order R9 of 10.0 is added first, so the orders page links to it and the
        // payment dialog shows the amount as ¥10.
        OrderTestSupport.addUnpaidOrder(server().state(), "R9", 10.0);
        WebActivity orders = open(3, "mobile=13800000000");
        assertTrue(follow(orders, link(orders, "orderId=R9")));
        assertEquals("R9", next(orders, OrderDetailsActivity.class).getStringExtra("OrderId"));

        assertTrue(follow(orders, link(orders, "ToAppNavigation")));
        assertArrayEquals(new double[]{39.9118, 116.4015},
                next(orders, DriveRouteActivity.class).getDoubleArrayExtra("end_latlng"), 1e-9);

        assertTrue(follow(orders, link(orders, "ToOrderPayment")));
        waitForHttp();
        Dialog pay = ShadowDialog.getLatestDialog();
        assertTrue(pay.isShowing());
        assertEquals("¥10", ((TextView) pay.findViewById(R.id.reserve_payment_cost)).getText().toString());
    }
}
