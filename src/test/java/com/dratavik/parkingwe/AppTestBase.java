package com.dratavik.parkingwe;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.dratavik.parkingwe.server.TestServer;
import com.lidroid.xutils.HttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's Robolectric tests: one test server per JVM (started by AppTestRunner), its state and the app's
 * process-wide state reset before each test, and waitForHttp() to let HTTP and image work finish and its callbacks run.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestBase {

    protected static final long HTTP_TIMEOUT_MS = 15000;

    protected static TestServer server() {
        return TestServer.shared();
    }

    @Before
    public void resetServer() {
        server().reset();
        FreshProcess.reset();
    }

    @After
    public void drainHttp() throws InterruptedException {
        HttpUtils.awaitIdle(HTTP_TIMEOUT_MS);
    }

    /** Lets RapidClickChecker's one-second window (wall clock) pass, so the next guarded click counts. */
    public static void waitOutClickGuard() {
        try {
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until no HTTP/image work is pending and the main looper has run everything due now. */
    protected void waitForHttp() {
        long end = System.currentTimeMillis() + HTTP_TIMEOUT_MS;
        while (true) {
            try {
                if (!HttpUtils.awaitIdle(Math.max(1, end - System.currentTimeMillis()))) {
                    fail("HTTP work still pending after " + HTTP_TIMEOUT_MS + " ms: " + HttpUtils.pendingCount());
                }
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
            if (HttpUtils.pendingCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("main looper still busy after " + HTTP_TIMEOUT_MS + " ms");
            }
        }
    }

    /** The test server's log lines (method, URL, parameters, status) of the requests that the step sends. */
    protected static String serverLogOf(Runnable step) {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            step.run();
        } finally {
            System.setOut(out);
        }
        return log.toString();
    }

    /** Clicks a view as a user can: it must be shown and have a size on the screen. */
    public static void tap(View view) {
        assertTrue("not shown: " + view, view.isShown());
        assertTrue("no size: " + view, view.getWidth() > 0 && view.getHeight() > 0);
        view.performClick();
    }

    /** Draws the activity, and the dialog over it dimmed, as a user sees them (needs @GraphicsMode(NATIVE)). */
    protected static void saveScreenshot(Activity activity, Dialog dialog, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View dialogRoot = dialog.getWindow().getDecorView();
            canvas.drawColor(Color.argb(128, 0, 0, 0));
            canvas.save();
            canvas.translate((bitmap.getWidth() - dialogRoot.getWidth()) / 2f,
                    (bitmap.getHeight() - dialogRoot.getHeight()) / 2f);
            dialogRoot.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
