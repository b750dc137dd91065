/*
 * Drives the app's launch sequence in Robolectric against the test HTTP server: the splash with
 * its privacy consent, the three-page intro, the launch ad and the home tabs, plus refused
 * consent, store channels, an unresponsive server and leaving mid-sequence. Each test launches one
 * screen, reads the intent that screen started through its shadow, and launches the next screen
 * with that same intent, so the chain follows the app's own navigation. Timed steps are driven by
 * idling the main looper for set milliseconds, always after waitForHttp so server answers arrive
 * first. consented stores the first-install flag so the consent dialog is skipped, and
 * SilentServer replaces the base URL when requests must time out.
 */
package com.dratavik.parkingwe.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.AdverActivity;
import com.dratavik.parkingwe.activity.HomeActivity;
import com.dratavik.parkingwe.activity.IntroduceActivity;
import com.dratavik.parkingwe.activity.SplashActivity;
import com.dratavik.parkingwe.activity.WebActivity;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start of the app: privacy consent, intro, launch ad, home, and what happens when a step fails. */
public class StartTest extends ScreenTestBase {

    @Test
    public void firstStartConsentLeadsThroughIntroToHomeWithItsTabs() {
        // No consent is stored, because the base class resets the process before each test, so the
        // splash must show the privacy dialog once its startup request has returned.
        SplashActivity splash = launch(SplashActivity.class);
        waitForHttp();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        assertTrue(text(privacy.findViewById(R.id.user_privacy)).contains("隐私政策"));
        // Exactly one user call is made at start, and the three prefs show that values from its
        // answer were stored before the dialog appears.
        assertEquals(1, server().state().table("userCalls").size());
        assertEquals("1", PrefsUtils.getString("app_status", ""));
        assertEquals("1", PrefsUtils.getString("app_styles", ""));
        assertEquals("1", PrefsUtils.getString("app_gray", ""));

        // Agreeing must store first_install, finish the splash and start the intro; the rest of
        // the test reuses that very intent.
        tap(privacy.findViewById(R.id.agree_button));
        assertTrue(PrefsUtils.getDefaultPrefs().getBoolean("first_install", false));
        assertTrue(splash.isFinishing());
        Intent toIntro = shadowOf(splash).getNextStartedActivity();
        assertEquals(IntroduceActivity.class.getName(), toIntro.getComponent().getClassName());

        IntroduceActivity intro = launch(IntroduceActivity.class, toIntro);
        ViewPager pages = intro.findViewById(R.id.introduce_viewpager);
        assertEquals(3, pages.getAdapter().getCount());
        // Jump straight to the last of the three pages without animation, then idle so the pager
        // lays that page out.
        pages.setCurrentItem(2, false);
        idle();
        View startNow = null;
        // Pager children are not in page order, so the page with more than one child is taken to
        // be the last one and its last child to be the start button.
        for (int i = 0; i < pages.getChildCount(); i++) {
            ViewGroup page = (ViewGroup) pages.getChildAt(i);
            if (page.getChildCount() > 1) {
                startNow = page.getChildAt(page.getChildCount() - 1);
            }
        }
        // The button's first child holds its label, which must equal the experience_now string.
        assertEquals(intro.getString(R.string.experience_now), text(((ViewGroup) startNow).getChildAt(0)));
        startNow.performClick();
        assertTrue(intro.isFinishing());
        Intent toHome = shadowOf(intro).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());

        HomeActivity home = launch(HomeActivity.class, toHome);
        waitForHttp();
        ViewPager tabs = home.findViewById(R.id.custom_viewpager);
        assertEquals(4, tabs.getAdapter().getCount());
        // Home opens on tab 1, with the park button checked, not on tab 0.
        assertEquals(1, tabs.getCurrentItem());
        assertTrue(((RadioButton) home.findViewById(R.id.park)).isChecked());

        ((RadioButton) home.findViewById(R.id.home)).performClick();
        // Each radio button selects its own pager index (home 0, loan 2, user 3), and checking
        // home unchecks park.
        assertEquals(0, tabs.getCurrentItem());
        assertFalse(((RadioButton) home.findViewById(R.id.park)).isChecked());
        // shownTexts gathers every TextView inside the flipper, so the check passes whichever news
        // item is showing at the moment.
        assertTrue(shownTexts(home.findViewById(R.id.news_viewflipper)).contains("新用户预约停车立减5元"));
        ((RadioButton) home.findViewById(R.id.loan)).performClick();
        assertEquals(2, tabs.getCurrentItem());
        assertEquals(View.VISIBLE, home.findViewById(R.id.filling_station_layout).getVisibility());
        ((RadioButton) home.findViewById(R.id.user)).performClick();
        assertEquals(3, tabs.getCurrentItem());
        assertEquals(View.VISIBLE, home.findViewById(R.id.user_login).getVisibility());
    }

    @Test
    public void laterStartShowsTheActiveAdThenGoesHome() {
        // With consent stored, the splash shows no dialog and waits 2000 ms before it moves on.
        consented();
        SplashActivity splash = launch(SplashActivity.class);
        waitForHttp();
        assertNull("no privacy dialog once consent is stored", ShadowDialog.getLatestDialog());
        assertNull(shadowOf(splash).getNextStartedActivity());
        idleFor(2000);
        Intent toAd = shadowOf(splash).getNextStartedActivity();
        assertEquals(AdverActivity.class.getName(), toAd.getComponent().getClassName());
        // The image URL is AppConfig.baseUrl plus the active ad's file path, so it follows
        // whatever base URL the test server uses.
        assertEquals(AppConfig.baseUrl + "/files/ad_launch.png", toAd.getStringExtra("ImageUrl"));
        assertTrue(splash.isFinishing());

        AdverActivity ad = launch(AdverActivity.class, toAd);
        waitForHttp();
        // waitForHttp first lets the image download finish before the drawable is checked.
        assertNotNull("the ad picture is shown", ((ImageView) ad.findViewById(R.id.ad_image)).getDrawable());
        // 2900 ms and then 200 more bracket the three-second countdown: nothing has started at 2.9
        // s, and home has started at 3.1 s.
        idleFor(2900);
        assertNull("the ad stays three seconds", shadowOf(ad).getNextStartedActivity());
        idleFor(200);
        assertEquals(HomeActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ad.isFinishing());
    }

    @Test
    public void theAdCanBeSkippedOrOpened() {
        consented();
        // adIntent runs a full splash so the ad screen gets the real intent, including its
        // DetailsUrl.
        Intent toAd = adIntent();

        // open instead of launch keeps the controller, which is needed for the lifecycle calls
        // below.
        ActivityController<AdverActivity> skipped = open(AdverActivity.class, toAd);
        waitForHttp();
        skipped.get().findViewById(R.id.ad_skip).performClick();
        assertTrue(skipped.get().isFinishing());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(skipped.get()).getNextStartedActivity().getComponent().getClassName());
        // Destroying the skipped screen here stops its countdown from starting home later in the
        // test; closeScreens leaves screens that are already destroyed alone.
        skipped.pause().stop().destroy();

        ActivityController<AdverActivity> opened = open(AdverActivity.class, toAd);
        waitForHttp();
        opened.get().findViewById(R.id.ad_image).performClick();
        Intent web = shadowOf(opened.get()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The web screen is started with WebFlags 100 and with the ad's DetailsUrl passed as
        // WebParams.
        assertEquals(100, web.getIntExtra("WebFlags", -1));
        assertEquals(toAd.getStringExtra("DetailsUrl"), web.getStringExtra("WebParams"));
        // Pause as the web page would, then idle 5000 ms, well past the 3 s countdown; nothing
        // started shows the countdown is held while the web page is on top.
        opened.pause();
        idleFor(5000);
        assertNull("the countdown does not jump home under the web page", shadowOf(opened.get()).getNextStartedActivity());
        // Coming back from the web page with RESULT_CANCELED is what sends the ad screen home.
        shadowOf(opened.get()).receiveResult(web, Activity.RESULT_CANCELED, null);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(opened.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterStartWithoutAnActiveAdGoesHomeAfterTwoSeconds() {
        consented();
        // Setting activityStatus to 0 on every activity whose activityType is 1 leaves the server
        // with no active launch ad.
        for (JsonElement e : server().state().table("activities")) {
            JsonObject activity = e.getAsJsonObject();
            if (activity.get("activityType").getAsInt() == 1) {
                activity.addProperty("activityStatus", 0);
            }
        }
        SplashActivity splash = launch(SplashActivity.class);
        waitForHttp();
        // 1900 ms and then 100 more bracket the 2000 ms splash delay.
        idleFor(1900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idleFor(100);
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storeChannelsGoStraightHome() {
        // The process is not reset between passes, so each pass stores consent again and writes a
        // different channel into the manifest metadata before launching; every channel must go
        // home rather than to the ad.
        for (String channel : new String[]{"BAIDU", "oppo", "xiaomi"}) {
            consented();
            setChannel(channel);
            SplashActivity splash = launch(SplashActivity.class);
            waitForHttp();
            idleFor(2000);
            assertEquals(channel, HomeActivity.class.getName(),
                    shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        }
        // One user call is made per pass, so the third (index 2) belongs to the last pass and must
        // carry its channel, which shows the channel is read afresh at each start.
        JsonElement lastCall = server().state().table("userCalls").get(2);
        assertEquals("xiaomi", lastCall.getAsJsonObject().get("channel").getAsString());
    }

    @Test
    public void refusedConsentEndsTheApp() {
        SplashActivity splash = launch(SplashActivity.class);
        waitForHttp();
        final Dialog privacy = ShadowDialog.getLatestDialog();
        // Refusing is expected to end the process; the tap runs inside ExitTrap.run, and the
        // status it returns must be 0.
        Integer status = ExitTrap.run(new Runnable() {
            @Override
            public void run() {
                tap(privacy.findViewById(R.id.disagree_button));
            }
        });
        assertEquals(Integer.valueOf(0), status);
        // After a refusal no consent is stored and no screen is started.
        assertFalse(PrefsUtils.getDefaultPrefs().getBoolean("first_install", false));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aServerThatDoesNotAnswerLeadsHome() throws Exception {
        consented();
        // AppConfig.baseUrl is static and shared by later tests, so it is restored in finally even
        // when an assertion fails.
        String host = AppConfig.baseUrl;
        try (SilentServer silent = new SilentServer()) {
            // The app's requests now reach SilentServer, which reads them and never answers.
            AppConfig.baseUrl = "http://localhost:" + silent.port();
            long started = System.currentTimeMillis();
            SplashActivity splash = launch(SplashActivity.class);
            // Waits up to 10 s until the client drops the ad-list request; at least 1900 ms
            // elapsed, the 2 s read timeout less some slack, shows the client gave up through its
            // timeout.
            silent.awaitGivenUp("/activity/getActivityList.do", 10000);
            assertTrue("the ad request waits for the 2 s read timeout",
                    System.currentTimeMillis() - started >= 1900);
            // idle delivers the failure callback; closing the server next makes any remaining
            // request fail at once, so waitForHttp cannot hang.
            idle();
            silent.close();
            waitForHttp();
            // Even with the ad request failed, the splash goes home after its 2000 ms.
            idleFor(2000);
            assertEquals(HomeActivity.class.getName(),
                    shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        } finally {
            AppConfig.baseUrl = host;
        }
    }

    /**
     * Launches a splash, waits the 2000 ms and returns the intent it started; callers must store
     * consent first, or the privacy dialog stops the flow and null comes back.
     */
    private Intent adIntent() {
        SplashActivity splash = launch(SplashActivity.class);
        waitForHttp();
        idleFor(2000);
        return shadowOf(splash).getNextStartedActivity();
    }

    private static void consented() {
        PrefsUtils.putDefault("first_install", true);
    }

    /**
     * Edits the package info held by Robolectric's package manager, so later metadata reads see
     * the channel; metaData is null when the manifest has none, so a bundle is created.
     */
    private static void setChannel(String channel) {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(pkg);
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        info.applicationInfo.metaData.putString("UMENG_CHANNEL", channel);
    }

    /**
     * Collects texts depth first; views that are neither TextView nor ViewGroup add nothing.
     */
    private static List<String> shownTexts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(text(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** Accepts connections, reads the request and never answers, until closed. */
    private static final class SilentServer implements AutoCloseable {
        /**
         * Port 0 lets the system pick a free port; this initializer can throw, which is why the
         * constructor declares IOException.
         */
        private final ServerSocket socket = new ServerSocket(0);
        /**
         * Every accepted client is kept so close can cut it; the list is locked because the
         * acceptor thread adds to it.
         */
        private final List<Socket> clients = new ArrayList<>();
        /**
         * Holds the request line of each finished connection and is also the monitor awaitGivenUp
         * waits on.
         */
        private final List<String> givenUp = new ArrayList<>();

        SilentServer() throws IOException {
            Thread acceptor = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The loop ends only when close shuts the server socket and accept throws.
                        while (true) {
                            final Socket client = socket.accept();
                            synchronized (clients) {
                                clients.add(client);
                            }
                            Thread reader = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    readUntilClosed(client);
                                }
                            });
                            // Daemon threads cannot keep the JVM running after the tests end.
                            reader.setDaemon(true);
                            reader.start();
                        }
                    } catch (IOException closed) {
                        // the test is over
                    }
                }
            });
            acceptor.setDaemon(true);
            acceptor.start();
        }

        int port() {
            return socket.getLocalPort();
        }

        /** Reads the request line, then waits until the client hangs up and records its path. */
        private void readUntilClosed(Socket client) {
            StringBuilder line = new StringBuilder();
            try {
                InputStream in = client.getInputStream();
                int c;
                // Reads byte by byte up to the first newline, e.g. "GET
                // /activity/getActivityList.do HTTP/1.1\r"; the trailing carriage return stays in
                // the line, and the substring match ignores it.
                while ((c = in.read()) != -1 && c != '\n') {
                    line.append((char) c);
                }
                // Then drains until end of stream or an error, so an entry is recorded only once
                // that connection is over.
                while (in.read() != -1) {
                    // keep reading until the client gives up
                }
            } catch (IOException e) {
                // closed by either side
            }
            // Recorded even after an exception, so a connection closed by either side still
            // counts, and waiters are woken.
            synchronized (givenUp) {
                givenUp.add(line.toString());
                givenUp.notifyAll();
            }
        }

        /**
         * Matches the path as a substring of any recorded request line, rechecks after every
         * wakeup, waits only the time still left, and on the deadline throws an AssertionError
         * listing what was recorded.
         */
        void awaitGivenUp(String path, long timeoutMillis) throws InterruptedException {
            long end = System.currentTimeMillis() + timeoutMillis;
            synchronized (givenUp) {
                while (true) {
                    for (String request : givenUp) {
                        if (request.contains(path)) {
                            return;
                        }
                    }
                    long left = end - System.currentTimeMillis();
                    if (left <= 0) {
                        throw new AssertionError("the client did not give up on " + path + ": " + givenUp);
                    }
                    givenUp.wait(left);
                }
            }
        }

        @Override
        public void close() throws IOException {
            // Closing the server socket stops the acceptor, and closing each client unblocks its
            // reader; the second close from try-with-resources does nothing more on already closed
            // sockets.
            socket.close();
            synchronized (clients) {
                for (Socket client : clients) {
                    client.close();
                }
            }
        }
    }

    @Test
    public void leavingDuringTheSplashOrTheAdAndComingBackGoesOnOnce() {
        consented();
        ActivityController<SplashActivity> splash = open(SplashActivity.class, null);
        waitForHttp();
        // Pause and stop while the splash is waiting; 3000 ms away is longer than its 2 s delay,
        // yet nothing may start.
        splash.pause().stop();
        idleFor(3000);
        assertNull("nothing opens while the splash is away", shadowOf(splash.get()).getNextStartedActivity());
        // After returning, the full 2000 ms must pass again before the ad starts, and the second
        // null check shows it started only once.
        splash.restart().resume();
        waitForHttp();
        idleFor(2000);
        Intent toAd = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(AdverActivity.class.getName(), toAd.getComponent().getClassName());
        assertNull("the ad opens once", shadowOf(splash.get()).getNextStartedActivity());

        ActivityController<AdverActivity> ad = open(AdverActivity.class, toAd);
        waitForHttp();
        // The same holds for the ad: 5000 ms away starts nothing, and after resuming, 3000 ms
        // finishes the countdown and goes home.
        ad.pause().stop();
        idleFor(5000);
        assertNull(shadowOf(ad.get()).getNextStartedActivity());
        ad.restart().resume();
        idleFor(3000);
        assertEquals(HomeActivity.class.getName(), shadowOf(ad.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
