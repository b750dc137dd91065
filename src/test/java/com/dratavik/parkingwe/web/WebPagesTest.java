package com.dratavik.parkingwe.web;

import android.app.Activity;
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

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebPagesTest extends AppTestBase {

    @Before
    public void loggedIn() {
        AccountTestSupport.logIn();
    }

    static WebActivity open(int flags, String params) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
        intent.putExtra("WebFlags", flags);
        intent.putExtra("WebParams", params);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    static WebView webView(android.app.Activity activity) {
        return activity.findViewById(R.id.webview);
    }

    static String loaded(android.app.Activity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /** Lets the page's WebViewClient act on a link the page opens; true when the app took the URL over. */
    static boolean follow(android.app.Activity activity, String url) {
        WebViewClient client = shadowOf(webView(activity)).getWebViewClient();
        return client.shouldOverrideUrlLoading(webView(activity), url);
    }

    private static String title(WebActivity activity) {
        return ((TextView) activity.findViewById(R.id.title_text)).getText().toString();
    }

    @Test
    public void eachFlagOpensItsPageAndBackWalksTheHistory() {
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
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void urlActionsOpenTheirScreens() {
        WebActivity page = open(8, null);
        String base = AppConfig.baseUrl + "/appHtml/html/";

        assertTrue(follow(page, "tel:010-60000101"));
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:010-60000101", dial.getDataString());

        assertTrue(follow(page, base + "service.html?ToAppRecharge"));
        next(page, IntegralRechargeActivity.class);

        assertTrue(follow(page, base + "service.html?ToAppNavigation?lat=39.9118&lng=116.4015"));
        assertArrayEquals(new double[]{39.9118, 116.4015},
                next(page, DriveRouteActivity.class).getDoubleArrayExtra("end_latlng"), 1e-9);

        assertTrue(follow(page, base + "creditApply.html?ToAppLogin=88"));
        assertEquals("applyLoan", next(page, LoginActivity.class).getAction());

        assertTrue(follow(page, base + "myGold.html?BSJRechargeDetail"));
        assertEquals(2, next(page, IntegralDetailActivity.class).getIntExtra("Flags", 0));

        assertTrue(follow(page, base + "goods.html?ToGoodDetail=301"));
        assertEquals("301", next(page, GoodsDetailActivity.class).getStringExtra("GoodsId"));

        assertTrue(follow(page, base + "goods.html?ToGoodList=101&parkName=%E4%B8%9C%E5%8D%8E%E9%97%A8"));
        Intent goods = next(page, GoodsListActivity.class);
        assertEquals("101", goods.getStringExtra("ParkId"));
        assertEquals("东华门", goods.getStringExtra("ParkName"));

        assertTrue(follow(page, base + "index.html?shareParking"));
        next(page, ShareParkListActivity.class);

        assertTrue(follow(page, base + "orderDetail.html?orderId=R2024050100001&mobile=13800000000"));
        assertEquals("R2024050100001", next(page, OrderDetailsActivity.class).getStringExtra("OrderId"));

        assertFalse(follow(page, base + "service.html?page=2"));
        assertFalse(page.isFinishing());
        assertTrue(follow(page, base + "service.html?BackToPark"));
        assertTrue(PrefsUtils.getBoolean2("park_fragment", false));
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
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
        WebActivity loan = controller.get();
        follow(loan, AppConfig.baseUrl + "/appHtml/html/creditApply.html?ToAppLogin=88");
        controller.pause().stop();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(loan).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.sign_name)).setText(AccountTestSupport.MOBILE);
        login.findViewById(R.id.get_code).performClick();
        waitForHttp();
        ((EditText) login.findViewById(R.id.sign_code)).setText(server().state().code(AccountTestSupport.MOBILE));
        ((CheckBox) login.findViewById(R.id.agree_rules)).setChecked(true);
        login.findViewById(R.id.login_button).performClick();
        waitForHttp();
        assertTrue(login.isFinishing());

        controller.restart().start().resume();
        assertEquals(AppConfig.baseUrl + "/appHtml/html/productDetail.html?userId=1001&companyId=88", loaded(loan));
        assertFalse(PrefsUtils.getBoolean2("loan_apply", true));
    }

    @Test
    public void checkInPopupClosesOnFinish() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebDialogActivity.class);
        intent.putExtra("WebFlags", 10);
        intent.putExtra("WebParams", "userId=1001");
        WebDialogActivity popup = Robolectric.buildActivity(WebDialogActivity.class, intent).setup().get();
        assertEquals(AppConfig.baseUrl + "/PepsiGold/signIn.html?userId=1001", loaded(popup));
        assertFalse(follow(popup, AppConfig.baseUrl + "/PepsiGold/rule.html"));
        assertFalse(popup.isFinishing());
        assertTrue(follow(popup, AppConfig.baseUrl + "/PepsiGold/signIn.html?action=finish"));
        assertTrue(popup.isFinishing());
    }

    @Test
    public void feedbackPageGetsThePickedFile() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebFileChooserActivity.class);
        intent.putExtra("WebFlags", 3);
        WebFileChooserActivity page = Robolectric.buildActivity(WebFileChooserActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.file_chooser_webview);
        final Uri[][] picked = new Uri[1][];
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                picked[0] = value;
            }
        };
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null));
        Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, picked[0]);
    }
}
