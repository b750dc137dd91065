/*
 * Static helpers shared by the report tests. They write the prefs that mark the app as started and
 * a user as logged in. They also back the device image library with a content provider over one
 * static path list, and drive the image selector. A caller writes files with deviceImages, makes
 * the form start the selector, then calls openSelector, tapCells and finishSelection in that
 * order; the last call hands the selector's result back to the form. The provider and
 * openSelector's wait share the path list, so deviceImages must run before the selector opens.
 */
package com.dratavik.parkingwe.report;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.application.PWApplication;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.logic.imagespickers.ImageSelectorActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Login prefs, the device's image library and picking images through the app's selector. */
final class ReportTestSupport {

    private ReportTestSupport() {
    }

    /** What SplashActivity marks once the app has started, so screens open directly. */
    static void appStarted() {
        // 0 is the value the helper's comment describes as marking the app as started.
        PWApplication.appState = 0;
    }

    /** The prefs LoginActivity writes on success, for the demo user, and the city the location step saves. */
    static void logIn() {
        // userID is stored as the string "1001"; the report tests later expect it as userId 1001
        // and in the userId=1001 parameter.
        PrefsUtils.putDefault("userID", "1001");
        PrefsUtils.putDefault("mobile", "13800000000");
        PrefsUtils.putDefault("isLogin", true);
        PrefsUtils.putDefault("locationcity", "北京市");
    }

    /** The device's media store, holding the given image files newest first. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static and shared between tests: deviceImages fills it and every query returns it, so
         * its contents last until the next deviceImages call clears them.
         */
        static final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Ignores the projection, selection and sort order, and returns a single DATA column
            // with the paths in list order. The order in which deviceImages adds them therefore
            // decides the order the app sees.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : paths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Reports JPEG for every uri.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns null, and delete and update report zero
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Puts count image files into the device's media store. */
    static List<String> deviceImages(File dir, int count) throws IOException {
        // Cleared first, so each call replaces the previous set of images instead of adding to it.
        MediaProvider.paths.clear();
        for (int i = 1; i <= count; i++) {
            // Names run from IMG_1.jpg to IMG_<count>.jpg; for count 2 that gives IMG_1 and IMG_2,
            // each holding only the text "image 1" or "image 2".
            File file = new File(dir, "IMG_" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(("image " + i).getBytes(StandardCharsets.UTF_8));
            }
            MediaProvider.paths.add(file.getAbsolutePath());
        }
        // Registers the provider under the media authority, so the app's media store queries reach
        // it.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Returns a copy, so callers cannot change the provider's list.
        return new ArrayList<>(MediaProvider.paths);
    }

    /** Opens the selector the form started, waits for the device's images and returns its grid. */
    static ActivityController<ImageSelectorActivity> openSelector(Activity form, ShadowActivity.IntentForResult request) {
        // A null request means the form started nothing for a result.
        assertNotNull("the image selector was not started", request);
        assertEquals(ImageSelectorActivity.class.getName(), request.intent.getComponent().getClassName());
        ActivityController<ImageSelectorActivity> selector = Robolectric.buildActivity(ImageSelectorActivity.class,
                request.intent).setup();
        GridView grid = (GridView) selector.get().findViewById(R.id.image_selector_grid);
        long end = System.currentTimeMillis() + 10000;
        // Waits until the grid has more cells than paths, because cell 0 is the camera cell; for
        // example, 3 images need 4 cells. The wait fails after 10 seconds.
        while (grid.getAdapter().getCount() <= MediaProvider.paths.size()) {
            if (System.currentTimeMillis() > end) {
                fail("device images not loaded");
            }
            ShadowLooper.idleMainLooper();
            // Yields between passes so the background image load can make progress while the main
            // looper is drained.
            Thread.yield();
        }
        return selector;
    }

    /** Taps the grid cells (0 is the camera cell). */
    static void tapCells(ImageSelectorActivity selector, int... positions) {
        GridView grid = (GridView) selector.findViewById(R.id.image_selector_grid);
        for (int position : positions) {
            // Passes a null view and uses the position as the id.
            grid.performItemClick(null, position, position);
        }
        // Drains the main looper so the selection changes settle before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the selector's finish button and hands its result back to the form. */
    static void finishSelection(Activity form, ShadowActivity.IntentForResult request, ImageSelectorActivity selector) {
        // The selector must have set RESULT_OK. Its result intent is then delivered to the form
        // under the original request intent, as if the form had received it itself.
        selector.findViewById(R.id.title_right).performClick();
        ShadowActivity shadow = shadowOf(selector);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        shadowOf(form).receiveResult(request.intent, Activity.RESULT_OK, shadow.getResultIntent());
    }

    static Intent result(Activity activity) {
        // The result intent the activity set, or null if it set none.
        return shadowOf(activity).getResultIntent();
    }
}
