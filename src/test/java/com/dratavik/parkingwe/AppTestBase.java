package com.dratavik.parkingwe;

import android.os.Looper;

import com.dratavik.parkingwe.server.TestServer;
import com.lidroid.xutils.HttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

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
}
