/*
 * Checks the report hub: the reward amounts it shows once its request answers, and the screen each
 * entry starts. When logged in, the entries carry extras built from the login prefs, such as
 * IntentFlag, WebFlags and WebParams. The feedback entry is followed into its web page to check
 * the exact URL it loads. When logged out, every entry except the questions page starts the login
 * screen instead.
 */
package com.dratavik.parkingwe.report;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dratavik.parkingwe.AppTestBase;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.LoginActivity;
import com.dratavik.parkingwe.activity.NewAddParkActivity;
import com.dratavik.parkingwe.activity.ParkCorrectionListActivity;
import com.dratavik.parkingwe.activity.ReportActivity;
import com.dratavik.parkingwe.activity.WebActivity;
import com.dratavik.parkingwe.activity.WebFileChooserActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReportHubTest extends AppTestBase {

    @Before
    public void started() {
        ReportTestSupport.appStarted();
    }

    private static String text(ReportActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Intent click(ReportActivity a, int id) {
        // Clicks the view and returns the intent it started, consuming it so each click is matched
        // to its own intent; the result is null if nothing was started.
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void hubShowsRewardsAndOpensEachReport() {
        ReportTestSupport.logIn();
        ReportActivity hub = Robolectric.buildActivity(ReportActivity.class).setup().get();
        waitForHttp();

        // Only the rules in force count: the expired 50-point report rule is not served.
        assertEquals("奖励20积分", text(hub, R.id.tv_new_add_integral));
        assertEquals("奖励20积分", text(hub, R.id.tv_report_error_integral));
        assertEquals("奖励10积分", text(hub, R.id.tv_tickling_integral));
        // The tip about checking reports repeats the same 20-point amount as the report rules
        // above.
        assertTrue(text(hub, R.id.tv_check_report_tips).contains("将得20积分"));

        Intent add = click(hub, R.id.tv_new_add);
        assertEquals(NewAddParkActivity.class.getName(), add.getComponent().getClassName());
        // The hub passes IntentFlag 1 to the new-park screen; the correction list's add button
        // passes none.
        assertEquals(1, add.getIntExtra("IntentFlag", 0));
        assertEquals(ParkCorrectionListActivity.class.getName(),
                click(hub, R.id.tv_report_error).getComponent().getClassName());
        Intent mine = click(hub, R.id.tv_check_report);
        // WebFlags is 15 for the user's reports and 14 for the questions page, and WebParams
        // carries the userID pref 1001.
        assertEquals(15, mine.getIntExtra("WebFlags", 0));
        assertEquals("userId=1001", mine.getStringExtra("WebParams"));

        // Feedback is a web page that may attach pictures.
        Intent feedback = click(hub, R.id.tv_tickling);
        assertEquals(WebFileChooserActivity.class.getName(), feedback.getComponent().getClassName());
        // Built from the hub's intent so the page reads the same extras the hub set.
        WebFileChooserActivity page = Robolectric.buildActivity(WebFileChooserActivity.class, feedback).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.file_chooser_webview)).getLastLoadedUrl();
        // The URL combines the server's port with the userID and mobile prefs written by logIn.
        assertEquals("http://localhost:" + server().port() + "/appHtml/html/feedback.html?userId=1001&mobile=13800000000", url);
    }

    @Test
    public void loggedOutUserIsSentToLoginExceptForTheQuestions() {
        ReportActivity hub = Robolectric.buildActivity(ReportActivity.class).setup().get();
        waitForHttp();
        // None of these four entries opens its own screen while logged out; each starts the login
        // activity.
        for (int id : new int[]{R.id.tv_new_add, R.id.tv_report_error, R.id.tv_tickling, R.id.tv_check_report}) {
            assertEquals(LoginActivity.class.getName(), click(hub, id).getComponent().getClassName());
        }
        Intent questions = click(hub, R.id.tv_questions);
        assertEquals(WebActivity.class.getName(), questions.getComponent().getClassName());
        assertEquals(14, questions.getIntExtra("WebFlags", 0));
        // The reward text stays visible even when logged out.
        assertEquals(View.VISIBLE, hub.findViewById(R.id.tv_new_add_integral).getVisibility());
    }
}
