/*
 * Robolectric tests of `HomeActivity`'s start-up work, plus the restart guard it shares with
 * `WebFillingStation`. Each test first resets `PWApplication.appState` to 0 and runs the SDK
 * initializer. `addVersion` puts a row in the fake server's `appVersions` table for the update
 * check that runs when home opens. The back-key exit is caught with `ExitTrap`, so `System.exit`
 * becomes a returned status. Location tests grant or deny through `onRequestPermissionsResult` and
 * read what was stored in `PrefsUtils`.
 */
package com.dratavik.parkingwe.start;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.HomeActivity;
import com.dratavik.parkingwe.activity.LoginActivity;
import com.dratavik.parkingwe.activity.SplashActivity;
import com.dratavik.parkingwe.activity.WebFillingStation;
import com.dratavik.parkingwe.application.PWApplication;
import com.dratavik.parkingwe.application.SdkInitializer;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.util.AppPrefs;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's own work: update check, restart guard, location permission and GPS switch, exit. */
public class HomeTest extends ScreenTestBase {

    @Before
    public void startedFromSplash() {
        // `appState` 0 is the normal-start value.
        // `aScreenOpenedAfterTheProcessRestartedGoesBackToTheSplash` sets -1 instead.
        PWApplication.appState = 0;
        PrefsUtils.putDefault("first_install", true);
        SdkInitializer.getInstance().init();
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialog() {
        // `updateType` 1 gives a dialog that can be cancelled. Each ';'-separated item of the
        // description is shown on its own line ending in '\n'.
        addVersion("9.1.0", "更快的地图;修复已知问题", 1);
        HomeActivity home = launch(HomeActivity.class);
        waitForHttp();
        Dialog update = ShadowDialog.getLatestDialog();
        assertNotNull(update);
        assertTrue(update.isShowing());
        assertEquals("9.1.0新版本更新", text(update.findViewById(R.id.upgrade_version)));
        assertEquals("更快的地图\n修复已知问题\n", text(update.findViewById(R.id.upgrade_body)));
        assertEquals(View.VISIBLE, update.findViewById(R.id.upgrade_cancel).getVisibility());
        update.findViewById(R.id.upgrade_cancel).performClick();
        assertFalse(update.isShowing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void aForcedUpdateCannotBeDismissedAndTheSameVersionShowsNothing() {
        HomeActivity current = launch(HomeActivity.class);
        waitForHttp();
        // With only the installed 1.0 on the server, no dialog is shown. The added "1.0.1" row
        // then triggers one on a fresh home screen.
        assertNull("1.0 is the installed version", ShadowDialog.getLatestDialog());

        addVersion("1.0.1", "必须更新", 2);
        open(HomeActivity.class, null);
        waitForHttp();
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        // `updateType` 2 hides cancel and makes the dialog non-cancelable, so back leaves it
        // showing and home stays open.
        assertEquals(View.GONE, update.findViewById(R.id.upgrade_cancel).getVisibility());
        assertFalse(shadowOf(update).isCancelable());
        update.onBackPressed();
        assertTrue(update.isShowing());
        assertFalse(current.isFinishing());
    }

    @Test
    public void aScreenOpenedAfterTheProcessRestartedGoesBackToTheSplash() {
        // `appState` -1 makes each of these screens finish at once. It restarts the splash with
        // both the new-task and clear-task flags.
        PWApplication.appState = -1;
        HomeActivity home = launch(HomeActivity.class);
        assertRestartedFromSplash(home);

        PWApplication.appState = -1;
        WebFillingStation page = launch(WebFillingStation.class);
        assertRestartedFromSplash(page);
    }

    @Test
    public void backTwiceExitsTheApp() {
        final HomeActivity home = launch(HomeActivity.class);
        waitForHttp();
        // The first back is consumed with a toast, and the activity keeps running.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());

        // The second back inside the window calls `System.exit(0)`. `ExitTrap` turns this into a
        // returned status, and the activity is also finishing.
        Integer status = ExitTrap.run(new Runnable() {
            @Override
            public void run() {
                home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
        });
        assertEquals(Integer.valueOf(0), status);
        assertTrue(home.isFinishing());
    }

    @Test
    public void aSecondBackAfterTwoSecondsOnlyWarnsAgain() throws InterruptedException {
        HomeActivity home = launch(HomeActivity.class);
        waitForHttp();
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Sleeping 2300 ms lets the two-second window pass, so the second back shows a second
        // toast and does not exit.
        Thread.sleep(2300);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(home.isFinishing());
    }

    @Test
    public void theMapAsksForLocationAndAllowingItFindsTheNearestPark() {
        HomeActivity home = launch(HomeActivity.class);
        waitForHttp();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertNotNull("the park map asks for location", asked);
        // The park map asks with request code 0, with fine location first. Until the answer comes,
        // the no-data view is shown.
        assertEquals(0, asked.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        assertEquals(View.VISIBLE, home.findViewById(R.id.no_msg).getVisibility());

        shadowOf(home.getApplication()).grantPermissions(asked.requestedPermissions);
        // Granting through the result callback fetches a location, saved as "39.9087,116.3975". It
        // also clears `PERMISSION_FIRST`.
        home.onRequestPermissionsResult(0, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitForHttp();
        assertEquals("39.9087,116.3975", AppPrefs.getCurrentLocationLatLng());
        assertFalse(PrefsUtils.getBoolean("PERMISSION_FIRST", true));

        ((RadioButton) home.findViewById(R.id.home)).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_near_park).getVisibility());
        assertEquals("南池子地下停车库", text(home.findViewById(R.id.tv_park_name)));
        assertEquals(View.GONE, home.findViewById(R.id.no_msg).getVisibility());
    }

    @Test
    public void aRefusedLocationIsAskedAgainOnlyAfterTwoDays() {
        HomeActivity home = launch(HomeActivity.class);
        waitForHttp();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        home.onRequestPermissionsResult(0, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // A refusal stores a time string under the permission's name.
        assertFalse(PrefsUtils.getString(Manifest.permission.ACCESS_FINE_LOCATION, "").isEmpty());

        HomeActivity later = launch(HomeActivity.class);
        waitForHttp();
        // A new home screen on the same day does not ask again.
        assertNull("refused today: not asked again", shadowOf(later).getLastRequestedPermission());

        // Backdating the stored time past two days makes `checkLocationRequest` ask again.
        PrefsUtils.putDefault(Manifest.permission.ACCESS_FINE_LOCATION, "2000-01-01 00:00:00");
        later.checkLocationRequest();
        assertNotNull(shadowOf(later).getLastRequestedPermission());
    }

    @Test
    public void theGpsSwitchIsFollowed() {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.LOCATION_SERVICE);
        // With location off, opening home stores `gps_switch_state` false. A
        // `PROVIDERS_CHANGED_ACTION` broadcast after turning it on updates the value to true once
        // `idle()` delivers it.
        shadowOf(locations).setLocationEnabled(false);
        open(HomeActivity.class, null);
        waitForHttp();
        assertFalse(PrefsUtils.getBoolean("gps_switch_state", true));

        shadowOf(locations).setLocationEnabled(true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        idle();
        assertTrue(PrefsUtils.getBoolean("gps_switch_state", false));
    }

    @Test
    public void theFillingStationOpensForALoggedInUser() throws InterruptedException {
        HomeActivity home = launch(HomeActivity.class);
        waitForHttp();
        ((RadioButton) home.findViewById(R.id.loan)).performClick();
        View station = home.findViewById(R.id.filling_station_layout);
        assertEquals(View.VISIBLE, station.getVisibility());
        station.performClick();
        // While logged out, the station entry opens login instead.
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        PrefsUtils.putDefault("isLogin", true);
        PrefsUtils.putDefault("userID", "1001");
        PrefsUtils.putDefault("mobile", "13800000000");
        ActivityController<HomeActivity> again = open(HomeActivity.class, null);
        waitForHttp();
        // Without this pause, the repeat click would fall inside the guard's window and be
        // dropped.
        Thread.sleep(1100); // the click guard counts wall-clock time
        ((RadioButton) again.get().findViewById(R.id.loan)).performClick();
        again.get().findViewById(R.id.filling_station_layout).performClick();
        Intent open = shadowOf(again.get()).getNextStartedActivity();
        assertEquals(WebFillingStation.class.getName(), open.getComponent().getClassName());

        WebFillingStation page = launch(WebFillingStation.class, open);
        // The page URL adds the user id and mobile from the prefs set above as query parameters.
        assertEquals(AppConfig.baseUrl + "/appHtml/html/fillingStation.html?userId=1001&mobile=13800000000",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.filling_station_webview)).getLastLoadedUrl());
    }

    @Test
    public void otherScreensCanSwitchTheTab() {
        ActivityController<HomeActivity> controller = open(HomeActivity.class, null);
        HomeActivity home = controller.get();
        waitForHttp();
        android.support.v4.view.ViewPager pages = home.findViewById(R.id.custom_viewpager);
        // `selectTab` moves the pager and checks the matching radio: 3 is user, 2 is loan, 0 is
        // home.
        home.selectTab(3);
        assertEquals(3, pages.getCurrentItem());
        assertTrue(((RadioButton) home.findViewById(R.id.user)).isChecked());
        home.selectTab(2);
        assertTrue(((RadioButton) home.findViewById(R.id.loan)).isChecked());
        home.selectTab(0);
        assertTrue(((RadioButton) home.findViewById(R.id.home)).isChecked());

        // When `park_fragment` is set, a pause and resume switch to page 1 (park) and clear the
        // flag.
        PrefsUtils.putDefault("park_fragment", true);
        controller.pause().resume();
        assertEquals(1, pages.getCurrentItem());
        assertTrue(((RadioButton) home.findViewById(R.id.park)).isChecked());
        assertFalse(PrefsUtils.getBoolean("park_fragment", true));
    }

    @Test
    public void theUpdatePackageIsSharedThroughTheFileProvider() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        java.io.File apk = new java.io.File(context.getExternalFilesDir("apk"), "parkingwe.apk");
        android.net.Uri uri = android.support.v4.content.FileProvider.getUriForFile(context,
                context.getPackageName() + ".fileprovider", apk);
        // The authority is the package name plus ".fileprovider", and the `apk` external-files dir
        // maps to the `apk` path segment.
        assertEquals("content://com.dratavik.parkingwe.fileprovider/apk/parkingwe.apk", uri.toString());
    }

    private void assertRestartedFromSplash(android.app.Activity screen) {
        assertTrue(screen.isFinishing());
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // Masking with the two flags checks that both are set while ignoring any other flags on
        // the intent.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /**
     * The update check compares `version` with the installed 1.0 and reads `description` and
     * `updateType` from this row. Every row added here shares `versionId` 2.
     */
    private static void addVersion(String version, String description, int updateType) {
        JsonObject row = new JsonObject();
        row.addProperty("versionId", 2);
        row.addProperty("platform", "android");
        row.addProperty("version", version);
        row.addProperty("file", "/files/parkingwe-" + version + ".apk");
        row.addProperty("description", description);
        row.addProperty("updateType", updateType);
        row.addProperty("status", "1");
        row.addProperty("publishTime", "2025-01-01 00:00:00");
        server().state().table("appVersions").add(row);
    }

}
