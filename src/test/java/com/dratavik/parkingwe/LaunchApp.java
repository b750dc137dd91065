/*
 * Drives one Robolectric test through two cold starts of the app, chaining activities by reading
 * each one's next started intent and building it with start, which records every controller in
 * started. After each user step the paused main looper is run by idle, idleFor or settle, and
 * answers are awaited with waitForHttp, before show prints the visible texts, any open dialog and
 * any new toast and writes a numbered screenshot. Between the two starts every live activity is
 * destroyed and FreshProcess.reset restores the process-wide statics, so the second splash behaves
 * as in a new process.
 */
package com.dratavik.parkingwe;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way a user does: the manifest's launcher against the test server, the privacy dialog accepted,
 * the intro pages, then Home with its four tabs; a second start shows the launch ad. Prints what each screen shows
 * and saves PNGs under target/screenshots/. Run with {@code mvn -q test -Dtest=LaunchApp}.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class LaunchApp extends AppTestBase {

    /**
     * Relative path, so screenshots land under the working directory the test runs from.
     */
    private static final File SHOTS = new File("target/screenshots");
    /**
     * Counts screenshots taken; show increments it before use, so file names start at 01 and sort
     * in capture order.
     */
    private int shot;
    /**
     * Toast count at the previous show, so a toast already printed is not printed again under a
     * later screen.
     */
    private int toasts;
    /**
     * Every controller that start built, in order; the teardown before the second start walks this
     * list.
     */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    /**
     * Lets the test run as a plain program: exit status 0 when every test passed, 1 otherwise.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(LaunchApp.class);
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        // Clears statics left by any earlier test in this JVM, so the first start sees a fresh
        // process.
        FreshProcess.reset();
        Context context = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + context.getClass().getName());
        System.out.println("Server: " + AppConfig.baseUrl);

        // First start: the launcher from the manifest.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("no launcher activity in the manifest", launcher);
        Activity splash = start(launcher);
        // The privacy dialog is looked up only after the splash's requests have been answered.
        waitForHttp();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertNotNull("privacy dialog", privacy);
        show("Splash + privacy dialog", splash, privacy);
        // Accepting consent lets the splash move on; idle runs the work it posted, so next(splash)
        // finds the intro intent.
        privacy.findViewById(R.id.agree_button).performClick();
        idle();

        // Intro pages.
        Activity intro = start(next(splash));
        ViewPager pager = intro.findViewById(R.id.introduce_viewpager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Passing false jumps without a scroll animation, so one idle is enough before the
            // page is captured.
            pager.setCurrentItem(i, false);
            idle();
            show("Intro page " + (i + 1), intro, null);
        }
        // The intro's last page holds the button that leads to Home.
        clickPage(pager);
        Activity home = start(next(intro));
        showHome(home);

        // The user leaves the app; a second start (a new process) finds the consent stored, so the launch ad is
        // asked for and shown.
        for (ActivityController<? extends Activity> controller : started) {
            // Activities already destroyed are skipped, so each controller is destroyed at most
            // once.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        idle();
        FreshProcess.reset();
        Activity splash2 = start(launcher);
        waitForHttp();
        show("Splash (second start)", splash2, null);
        // Advances the looper clock two seconds, so the splash's delayed step runs and starts its
        // next screen.
        idleFor(2);
        Intent adIntent = next(splash2);
        Activity advert = start(adIntent);
        waitForHttp();
        show(advert.getClass().getSimpleName() + " (second start)", advert, null);
        // Only the ad screen is given three seconds and expected to open Home; any other screen
        // started by the splash ends the run here.
        if (adIntent.getComponent().getClassName().endsWith("AdverActivity")) {
            idleFor(3);
            Activity home2 = start(next(advert));
            waitForHttp();
            show("Home after the ad", home2, null);
        }
        System.out.println("Screenshots: " + SHOTS.getAbsolutePath());
    }

    private void showHome(Activity home) throws IOException {
        waitForHttp();
        show("Home: park map tab (opened first)", home, null);
        // The map asks for the location permission; the user allows it.
        String asked = shadowOf(home).getLastRequestedPermission() == null ? null
                : shadowOf(home).getLastRequestedPermission().requestCode + "";
        System.out.println("   location permission asked: " + (asked != null));
        // The request code is kept as text only to test whether a request was made; it is parsed
        // back to an int when the result is delivered.
        if (asked != null) {
            String[] permissions = shadowOf(home).getLastRequestedPermission().requestedPermissions;
            shadowOf(home.getApplication()).grantPermissions(permissions);
            // A new int array holds zeros and PERMISSION_GRANTED is 0, so every permission reads
            // as granted; two permissions give {0, 0}.
            int[] granted = new int[permissions.length];
            home.onRequestPermissionsResult(Integer.parseInt(asked), permissions, granted);
            waitForHttp();
            show("Home: park map tab, location allowed", home, null);
        }
        // Each row pairs a tab's radio button with the pager page it must select, and names[i]
        // labels row i; park comes last, so Home ends back on its map tab at page 1.
        int[][] tabs = {{R.id.home, 0}, {R.id.loan, 2}, {R.id.user, 3}, {R.id.park, 1}};
        String[] names = {"home", "service", "user", "park map"};
        for (int i = 0; i < tabs.length; i++) {
            RadioButton tab = home.findViewById(tabs[i][0]);
            tab.performClick();
            waitForHttp();
            // Frames are drawn until the pager's move finishes, so getCurrentItem and the
            // screenshot both show the chosen tab.
            settle(home);
            ViewPager pager = home.findViewById(R.id.custom_viewpager);
            assertEquals(tabs[i][1], pager.getCurrentItem());
            show("Home: " + names[i] + " tab", home, null);
        }
    }

    private void clickPage(ViewPager pager) {
        // The "start now" button is the last child of the last page.
        View page = pager.getChildAt(pager.getChildCount() - 1);
        // Starts from the pager's last child, then keeps the last child that has more than one
        // child of its own; with children 0 to 2 where only 0 and 2 qualify, page ends as child 2.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 1) {
                page = child;
            }
        }
        lastChild((ViewGroup) page).performClick();
        idle();
    }

    /**
     * getChildAt returns null for an empty group, so a page with no children fails at the click.
     */
    private static View lastChild(ViewGroup group) {
        return group.getChildAt(group.getChildCount() - 1);
    }

    /**
     * The intent must name an explicit component; its class is loaded by name and built with
     * setup, which takes the activity through create, start and resume before the looper is idled.
     */
    private Activity start(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    private static Intent next(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each started screen is read
        // once; if nothing was started the assertion names the source activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
        System.out.println("  -> " + intent.getComponent().getShortClassName());
        return intent;
    }

    /** Runs about a second of frames, drawing each, so scrolls and page changes finish as on a device. */
    private static void settle(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero size, so a root not yet laid out gets a 1 by 1
        // scratch bitmap.
        Bitmap scratch = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scratch);
        // 60 steps of 16 ms advance the clock 960 ms, drawing the whole window after each step.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    private static void idle() {
        // Runs the tasks already due on the paused main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(int seconds) {
        // Moves the looper clock forward, running delayed tasks that fall due on the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void show(String title, Activity activity, Dialog dialog) throws IOException {
        System.out.println();
        System.out.println("== " + title + " [" + activity.getClass().getSimpleName() + "]");
        System.out.println("   " + texts(activity.getWindow().getDecorView()));
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   dialog: " + texts(dialog.getWindow().getDecorView()));
        }
        // Only a toast shown since the previous show is printed.
        if (ShadowToast.shownToastCount() > toasts) {
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        toasts = ShadowToast.shownToastCount();
        // Each run of other characters becomes one underscore: the third shot titled "Intro page
        // 1" is saved as 03-intro_page_1.png, and "Splash + privacy dialog" gives
        // splash_privacy_dialog.
        String file = String.format("%02d-%s.png", ++shot, title.replaceAll("[^A-Za-z0-9]+", "_").toLowerCase());
        saveScreenshot(activity, dialog, new File(SHOTS, file));
        System.out.println("   screenshot: target/screenshots/" + file);
    }

    /**
     * A LinkedHashSet keeps texts in the order the views are walked and drops repeats.
     */
    private static List<String> texts(View root) {
        Set<String> out = new LinkedHashSet<>();
        collect(root, out);
        return new ArrayList<>(out);
    }

    private static void collect(View view, Set<String> out) {
        // A hidden or off-screen view ends the walk for its whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                // Trimmed, with line breaks turned into spaces, so each text prints on one line.
                out.add(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
