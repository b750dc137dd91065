/*
 * Tests the two payment-password flows for a user logged in before each test: resetting the wallet
 * password through an image code, an SMS code and the new password entered twice, and setting the
 * points password through an SMS dialog and two equal entries. Each step screen is built from the
 * intent the previous step started, and its Flag or Flags extra chooses which step the same
 * activity shows. Digits go in through the on-screen keypad via type, and outcomes are checked on
 * the user record in the server state.
 */
package com.dratavik.parkingwe.wallet;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dratavik.parkingwe.AppTestBase;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.GraphicCodeActivity;
import com.dratavik.parkingwe.activity.ResetPasswordActivity;
import com.dratavik.parkingwe.activity.SetPasswordActivity;
import com.dratavik.parkingwe.activity.SetPaymentActivity;
import com.dratavik.parkingwe.order.OrderTestSupport;
import com.dratavik.parkingwe.server.WalletRoutes;
import com.dratavik.parkingwe.view.VerifyView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PaymentPasswordTest extends AppTestBase {

    @Before
    public void logIn() {
        OrderTestSupport.logIn();
    }

    /** Presses the keypad keys of the digits as shown on screen (cells 0-8 are 1-9, cell 10 is 0, cell 11 deletes). */
    static void type(Activity activity, String digits) {
        GridView keypad = activity.findViewById(R.id.set_password_gridview);
        ShadowLooper.idleMainLooper();
        for (char c : digits.toCharArray()) {
            // '1' to '9' map to cells 0 to 8, so '5' gives 5 - 1 = 4; '0' maps to cell 10 and 'x'
            // to the delete key in cell 11.
            int cell = c == 'x' ? 11 : c == '0' ? 10 : c - '1';
            View key = keypad.getChildAt(cell).findViewById(c == 'x' ? R.id.password_delete : R.id.password_textview);
            assertTrue("key " + c + " not on screen", key.isShown() && key.getWidth() > 0 && key.getHeight() > 0);
            keypad.performItemClick(key, cell, 0);
        }
    }

    /** The characters the image code view draws. */
    static String drawnCode(VerifyView view) throws Exception {
        // Reads VerifyView's private checkNum array by reflection and joins its entries, so the
        // test knows the code without reading the picture.
        Field f = VerifyView.class.getDeclaredField("checkNum");
        f.setAccessible(true);
        return String.join("", (String[]) f.get(view));
    }

    @Test
    public void aLockedWalletPasswordIsResetWithTheImageCodeTheSmsCodeAndTheNewPasswordTwice() throws Exception {
        JsonObject user = OrderTestSupport.user(server().state());
        // Setting isResetPayPassword to "1" puts the user in the reset state; the end of the test
        // expects it back at "0".
        user.addProperty("isResetPayPassword", "1");
        GraphicCodeActivity graphic = Robolectric.buildActivity(GraphicCodeActivity.class, new Intent()).setup().get();
        EditText input = graphic.findViewById(R.id.input_view);
        // Types a code different from the drawn one ("zzzz", or "aaaa" when "zzzz" is drawn), and
        // the button must stay disabled.
        input.setText("zzzz".equals(drawnCode(graphic.findViewById(R.id.verify_view))) ? "aaaa" : "zzzz");
        assertFalse(graphic.findViewById(R.id.button_code).isEnabled());
        input.setText(drawnCode(graphic.findViewById(R.id.verify_view)));
        tap(graphic.findViewById(R.id.button_code));
        OrderTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        waitForHttp();
        // The SMS code is taken from the server state under the key for the logged-in phone
        // number.
        String sms = server().state().code(WalletRoutes.passwordCodeKey("13800000000"));
        Intent step0 = shadowOf(graphic).getNextStartedActivity();
        assertEquals(0, step0.getIntExtra("Flag", -1));

        ResetPasswordActivity codeStep = Robolectric.buildActivity(ResetPasswordActivity.class, step0).setup().get();
        // A code made to differ from the real one must bring an error toast and no next step; the
        // screen is built again from step0 for the real code.
        type(codeStep, sms.equals("000000") ? "111111" : "000000");
        waitForHttp();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(codeStep).getNextStartedActivity());
        codeStep = Robolectric.buildActivity(ResetPasswordActivity.class, step0).setup().get();
        type(codeStep, sms);
        waitForHttp();
        Intent step1 = shadowOf(codeStep).getNextStartedActivity();
        assertEquals(1, step1.getIntExtra("Flag", -1));

        ResetPasswordActivity newStep = Robolectric.buildActivity(ResetPasswordActivity.class, step1).setup().get();
        assertEquals("请输入新交易密码", ((TextView) newStep.findViewById(R.id.set_title)).getText().toString());
        // Six digits alone move on to the confirmation screen, without any button press.
        type(newStep, "654321");
        Intent step2 = shadowOf(newStep).getNextStartedActivity();
        ResetPasswordActivity confirmStep = Robolectric.buildActivity(ResetPasswordActivity.class, step2).setup().get();
        type(confirmStep, "111111");
        assertEquals(View.VISIBLE, confirmStep.findViewById(R.id.set_errors).getVisibility());
        assertFalse(confirmStep.findViewById(R.id.set_button).isEnabled());
        // The six deletes clear the wrong entry before the right digits go in; only matching
        // entries enable the button.
        type(confirmStep, "xxxxxx654321");
        assertTrue(confirmStep.findViewById(R.id.set_button).isEnabled());
        // The server log captured while confirming must show no password query parameter in any
        // URL.
        String log = serverLogOf(() -> {
            tap(confirmStep.findViewById(R.id.set_button));
            waitForHttp();
        });
        assertFalse("password in the URL: " + log, log.matches("(?s).*[?&]password=.*"));

        assertEquals("654321", user.get("payPassword").getAsString());
        assertEquals("0", user.get("isResetPayPassword").getAsString());
        assertTrue(confirmStep.isFinishing());
    }

    @Test
    public void thePointsMoneyPasswordIsSetWithTheSmsCodeAndTwoEqualEntries() {
        SetPaymentActivity payment = Robolectric.buildActivity(SetPaymentActivity.class, new Intent()).setup().get();
        tap(payment.findViewById(R.id.get_code));
        waitForHttp();
        String sms = server().state().code(WalletRoutes.pointsCodeKey("13800000000"));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        EditText code = dialog.findViewById(R.id.dialog_verification_code);
        code.setText(sms);
        tap(dialog.findViewById(R.id.dialog_confirm_button));
        Intent first = shadowOf(payment).getNextStartedActivity();
        assertEquals(SetPasswordActivity.class.getName(), first.getComponent().getClassName());

        // Builds the second step by hand from the first intent with Flags 1, a password and a
        // wrong code; the server must refuse it and leave pointsPayPassword unset.
        Intent wrongCode = new Intent(first).putExtra("Flags", 1).putExtra("Password", "135790")
                .putExtra("Code", sms.equals("000000") ? "111111" : "000000");
        SetPasswordActivity refused = Robolectric.buildActivity(SetPasswordActivity.class, wrongCode).setup().get();
        type(refused, "135790");
        tap(refused.findViewById(R.id.set_password_button));
        waitForHttp();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertNull(OrderTestSupport.user(server().state()).get("pointsPayPassword"));

        SetPasswordActivity enter = Robolectric.buildActivity(SetPasswordActivity.class, first).setup().get();
        type(enter, "135790");
        SetPasswordActivity again = Robolectric.buildActivity(SetPasswordActivity.class, shadowOf(enter).getNextStartedActivity()).setup().get();
        // A differing second entry brings the mismatch toast; "x0" then deletes the last digit and
        // types 0, giving 135790.
        type(again, "135791");
        assertEquals("两次输入密码不一致，请重试", ShadowToast.getTextOfLatestToast());
        type(again, "x0");
        tap(again.findViewById(R.id.set_password_button));
        waitForHttp();
        assertEquals("135790", OrderTestSupport.user(server().state()).get("pointsPayPassword").getAsString());
        assertTrue(again.isFinishing());
    }
}
