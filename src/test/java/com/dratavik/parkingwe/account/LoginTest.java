/*
 * Drives LoginActivity against the test server: requestCode types a phone, asks for a code and
 * reads it back from the server's state, and the tests then type it, tick the agreement and log
 * in, checking the stored session, the server's user rows, the refusals and the agreement links.
 */
package com.dratavik.parkingwe.account;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dratavik.parkingwe.AppTestBase;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.LoginActivity;
import com.dratavik.parkingwe.activity.WebActivity;
import com.dratavik.parkingwe.util.AppPrefs;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    private LoginActivity activity;
    private EditText phone;
    private EditText code;
    private Button getCode;
    private Button login;
    private CheckBox agree;

    @Before
    public void open() {
        // Set before the activity is built, so it opens as in an already started app.
        AccountTestSupport.appStarted();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        phone = activity.findViewById(R.id.sign_name);
        code = activity.findViewById(R.id.sign_code);
        getCode = activity.findViewById(R.id.get_code);
        login = activity.findViewById(R.id.login_button);
        agree = activity.findViewById(R.id.agree_rules);
    }

    private String requestCode(String mobile) {
        phone.setText(mobile);
        getCode.performClick();
        waitForHttp();
        // The code the server recorded for this number, or null if none was sent.
        return server().state().code(mobile);
    }

    @Test
    public void logsInWithSmsCode() {
        // With the phone field still empty, the code button starts disabled.
        assertFalse(getCode.isEnabled());
        String sms = requestCode(AccountTestSupport.MOBILE);
        assertNotNull(sms);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        // Once a code is sent, the number can no longer be edited.
        assertFalse(phone.isFocusable());

        code.setText(sms);
        assertTrue(login.isEnabled());
        agree.setChecked(true);
        login.performClick();
        waitForHttp();

        assertTrue(AppPrefs.isLoggedIn());
        assertEquals("1001", AppPrefs.getUserId());
        assertEquals(AccountTestSupport.MOBILE, AppPrefs.getMobile());
        assertTrue(activity.isFinishing());
        // The known number logs into its existing row, so no user row is added.
        assertEquals(1, server().state().table("users").size());
    }

    @Test
    public void newPhoneRegistersAndGetCodeNeedsElevenDigits() {
        // Ten digits leave the button disabled; the eleven-digit number below is accepted.
        phone.setText("1390000000");
        assertFalse(getCode.isEnabled());
        String sms = requestCode("13900000001");
        code.setText(sms);
        agree.setChecked(true);
        login.performClick();
        waitForHttp();

        // The unknown number gets a new user row, and the app stores that row's id.
        JsonObject user = server().state().find("users", "appuserInfoPhone", "13900000001");
        assertNotNull(user);
        assertEquals(user.get("appuserInfoId").getAsString(), AppPrefs.getUserId());
        assertTrue(AppPrefs.isLoggedIn());
    }

    @Test
    public void uncheckedAgreementAndWrongCodeAreRefused() {
        String sms = requestCode(AccountTestSupport.MOBILE);
        code.setText(sms);
        // The agreement box is still unticked, so the login is refused and no session is stored.
        login.performClick();
        waitForHttp();
        assertEquals("请先阅读并同意相关协议与政策", ShadowToast.getTextOfLatestToast());
        assertFalse(AppPrefs.isLoggedIn());

        // Picks a code that must differ from the sent one: 000000, or 111111 if 000000 was the
        // code sent.
        code.setText(sms.equals("000000") ? "111111" : "000000");
        agree.setChecked(true);
        login.performClick();
        waitForHttp();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(AppPrefs.isLoggedIn());
        // A refused login leaves the screen open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void agreementLinksOpenTheirPages() {
        TextView rules = activity.findViewById(R.id.user_rules);
        // The rules text must carry exactly two clickable links.
        ClickableSpan[] links = ((Spanned) rules.getText()).getSpans(0, rules.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        waitOutClickGuard();
        links[0].onClick(rules);
        Intent agreement = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals(95, agreement.getIntExtra("WebFlags", 0));
        // The link starts only that one screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
