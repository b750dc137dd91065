/*
 * Robolectric tests of the settings screen for a logged-in demo user. The first test flips the
 * screen and voice switches into prefs, opens the about page, logs out through a confirm dialog,
 * and then checks that the home screen's user tab shows the login entry. The second test cancels
 * the account through its dialog and expects a dial intent. Each test calls
 * AccountTestSupport.logIn before building SettingActivity, because the logout and cancel paths
 * act on the stored login.
 */
package com.dratavik.parkingwe.account;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.dratavik.parkingwe.AppTestBase;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.HomeActivity;
import com.dratavik.parkingwe.activity.SettingActivity;
import com.dratavik.parkingwe.activity.WebActivity;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.util.AppPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    /**
     * Depth-first search for the first view, root included, whose text equals text exactly.
     * Children are tried in index order, and null means there is no match anywhere under view. It
     * is used on a dialog's decor view to find a button by its label.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void switchesPagesAndLogOut() {
        AccountTestSupport.logIn();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        Switch screen = settings.findViewById(R.id.screen_switch);
        Switch voice = settings.findViewById(R.id.voice_switch);
        // The screen switch starts checked, so one click turns it off. The getBoolean default of
        // true makes the asserts below fail if the click never wrote the key.
        assertTrue(screen.isChecked());
        screen.performClick();
        voice.performClick();
        assertFalse(PrefsUtils.getBoolean("isKeepScreenOn", true));
        assertFalse(PrefsUtils.getBoolean("isOpenSpeech", true));

        settings.findViewById(R.id.about_us).performClick();
        Intent about = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), about.getComponent().getClassName());
        // The about page is a WebActivity, and the test checks only its WebFlags extra. The
        // default of 0 makes a missing extra fail the check.
        assertEquals(11, about.getIntExtra("WebFlags", 0));

        settings.findViewById(R.id.login_out).performClick();
        // The latest dialog is read only after waitForHttp. Tapping its confirm button must clear
        // the login flag and user id and finish the settings screen.
        waitForHttp();
        Dialog confirm = ShadowDialog.getLatestDialog();
        tap(findText(confirm.getWindow().getDecorView(), "确定"));
        assertFalse(AppPrefs.isLoggedIn());
        assertEquals("", AppPrefs.getUserId());
        assertTrue(settings.isFinishing());

        // A fresh HomeActivity is built after logout. Its user tab must show the login entry and
        // hide the user name, which shows that the cleared prefs are read again.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((RadioButton) home.findViewById(R.id.user)).performClick();
        waitForHttp();
        assertEquals(View.VISIBLE, home.findViewById(R.id.user_login).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.user_name).getVisibility());
    }

    @Test
    public void cancelAccountClearsLoginAndDialsSupport() {
        AccountTestSupport.logIn();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The dialog title is checked before waitForHttp and the tap, so this is the dialog the
        // cancel click opened.
        settings.findViewById(R.id.cancel_account).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确认注销账号吗？", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        waitForHttp();
        tap(dialog.findViewById(R.id.dialog_setup));

        assertFalse(AppPrefs.isLoggedIn());
        // getNextStartedActivity returns null when nothing was started, hence the assertNotNull
        // before the data string is read.
        Intent dial = shadowOf(settings).getNextStartedActivity();
        assertNotNull(dial);
        assertEquals("tel:400-000-0000", dial.getDataString());
    }
}
