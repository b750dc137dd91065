package com.dratavik.parkingwe.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dratavik.parkingwe.AppTestBase;
import com.dratavik.parkingwe.FreshProcess;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the start and home tests: each test begins as a new process and the screens it opened are closed at its
 * end, so nothing they started (banner threads, location receivers) outlives the test.
 */
public abstract class ScreenTestBase extends AppTestBase {

    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @Before
    public void newProcess() {
        FreshProcess.reset();
    }

    @After
    public void closeScreens() {
        waitForHttp();
        for (ActivityController<? extends Activity> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        idle();
    }

    /** Opens the screen as the system does (create, start, resume) and keeps it for closing. */
    protected <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller;
    }

    protected <T extends Activity> T launch(Class<T> screen) {
        return open(screen, null).get();
    }

    protected <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return open(screen, intent).get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
