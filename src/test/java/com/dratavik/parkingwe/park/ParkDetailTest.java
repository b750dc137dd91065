/*
 * Robolectric tests of the park detail screen and the screens around it: the favourites list, the
 * favourites and records pages of ParkRecordActivity, the photo viewer, the drive route with its
 * trip record, and the paging of favourites and parking records. Every test starts logged in as
 * the demo user, and it reads or edits the server's parks, parkFavorites, parkRecords and users
 * tables directly, both to set up a case and to check what the app sent. Detail screens are built
 * from the intent that the favourites list starts, so they receive the park id the same way the
 * app passes it. Paged lists are checked by their item counts, in which the footer row adds 1.
 */
package com.dratavik.parkingwe.park;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dratavik.parkingwe.AppTestBase;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.DriveRouteActivity;
import com.dratavik.parkingwe.activity.LoginActivity;
import com.dratavik.parkingwe.activity.ParkCollectActivity;
import com.dratavik.parkingwe.activity.ParkDetailActivity;
import com.dratavik.parkingwe.activity.ParkRecordActivity;
import com.dratavik.parkingwe.activity.PhotoActivity;
import com.dratavik.parkingwe.activity.RouteGuideActivity;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.points.PointsTestSupport;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ParkDetailTest extends AppTestBase {

    @Before
    public void setUp() {
        ParkTestSupport.appStarted();
        ParkTestSupport.logIn();
    }

    private JsonArray favorites() {
        return server().state().table("parkFavorites");
    }

    /** The favourites page of the parking-records screen. */
    private static RecyclerView favouritesOf(ParkRecordActivity records) {
        // The pages of the records pager are told apart by the text of their no_text view; the
        // favourites page is the one with this empty message.
        return listOf(records, "亲，您还未收藏车场哦~");
    }

    /** The list of the parking-records screen's page that shows emptyText when it is empty. */
    private static RecyclerView listOf(ParkRecordActivity records, String emptyText) {
        ViewPager pager = (ViewPager) records.findViewById(R.id.vp_list_record);
        // Only pages that the pager has already created as children are searched, so a page that
        // has not been created yet makes the method fail.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (emptyText.equals(((TextView) page.findViewById(R.id.no_text)).getText().toString())) {
                return (RecyclerView) page.findViewById(R.id.park_collect_recyclerView);
            }
        }
        throw new AssertionError("no page " + emptyText);
    }

    /** Eleven more favourites, so that my favourites fill two pages (12 in all). */
    private void addFavourites() {
        // Park 103 is copied 11 times with ids 900 to 910, each with a favourite row with id 10 to
        // 20; together with the one seeded favourite that makes 12, a page of 10 and a page of 2.
        JsonObject seed = server().state().find("parks", "parkId", "103");
        for (int i = 0; i < 11; i++) {
            JsonObject park = seed.deepCopy();
            park.addProperty("parkId", 900 + i);
            park.addProperty("parkName", "收藏停车场" + i);
            server().state().table("parks").add(park);
            // The copy keeps every other field of the first favourite, its owner included, and
            // changes only the ids.
            JsonObject favourite = favorites().get(0).getAsJsonObject().deepCopy();
            favourite.addProperty("favoriteId", 10 + i);
            favourite.addProperty("parkId", 900 + i);
            favorites().add(favourite);
        }
    }

    /** Scrolls to the second page, then leaves and returns: both pages come back without holding the main thread. */
    private void reloadsBothPagesWithoutHoldingTheScreen(ActivityController<?> controller, RecyclerView list) {
        PointsTestSupport.scrollToEnd(list);
        waitForHttp();
        // 13 is the 12 favourites plus the footer row.
        assertEquals(13, list.getAdapter().getItemCount());

        // The uptime difference across resume and idling is the time the main thread was kept
        // busy: a reload that waited 500 ms there would fail with "main thread held 500 ms".
        long before = SystemClock.uptimeMillis();
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        long held = SystemClock.uptimeMillis() - before;
        assertTrue("main thread held " + held + " ms", held < 300);
        waitForHttp();
        // Advances the looper clock by 300 ms so that delayed tasks posted by the reload run, then
        // waits for the requests those tasks send.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        waitForHttp();
        // Both pages are back: 12 favourites and the footer row again.
        assertEquals(13, list.getAdapter().getItemCount());
    }

    /** My favourites, then the first one's details as ParkNavigator loads them. */
    private Intent detailsFromFavorites() {
        ParkCollectActivity collect = Robolectric.buildActivity(ParkCollectActivity.class).setup().get();
        waitForHttp();
        RecyclerView list = (RecyclerView) collect.findViewById(R.id.park_collect_recyclerView);
        assertTrue(ParkTestSupport.texts(list).contains("前门立体停车楼"));
        // The first child is the top row, the first favourite.
        list.getChildAt(0).performClick();
        // The detail screen is started after a request returns, so the wait has to come before the
        // intent is read.
        waitForHttp();
        Intent detail = shadowOf(collect).getNextStartedActivity();
        assertEquals(ParkDetailActivity.class.getName(), detail.getComponent().getClassName());
        return detail;
    }

    @Test
    public void detailsShowTheParkAndToggleTheFavourite() {
        ParkDetailActivity detail = Robolectric.buildActivity(ParkDetailActivity.class, detailsFromFavorites())
                .setup().get();
        waitForHttp();
        List<String> shown = ParkTestSupport.texts(detail);
        assertTrue(shown.containsAll(Arrays.asList("前门立体停车楼", "北京市东城区前门东大街5号", "免费停车", "预定",
                "咖啡兑换券")));
        assertTrue(shown.contains("2元"));
        CheckBox collect = (CheckBox) detail.findViewById(R.id.park_detail_collect);
        // Park 104 is already a favourite, so the box starts checked.
        assertTrue(collect.isChecked());

        // The first click deletes the only favourite row and the second click adds a new one; that
        // row's userId 1001 and parkId 104 show what the app sent.
        collect.performClick();
        waitForHttp();
        assertEquals(0, favorites().size());
        collect.performClick();
        waitForHttp();
        assertEquals(1, favorites().size());
        JsonObject row = favorites().get(0).getAsJsonObject();
        assertEquals(1001, row.get("userId").getAsInt());
        assertEquals(104, row.get("parkId").getAsInt());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.collect_success),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loggedOutFavouriteAsksToLogIn() {
        Intent intent = detailsFromFavorites();
        // The user is logged out after the intent is built but before the detail screen is
        // created, so the screen itself sees the logged-out state.
        PrefsUtils.putDefault("isLogin", false);
        ParkDetailActivity detail = Robolectric.buildActivity(ParkDetailActivity.class, intent).setup().get();
        waitForHttp();
        CheckBox collect = (CheckBox) detail.findViewById(R.id.park_detail_collect);
        collect.performClick();
        waitForHttp();
        // The box ends unchecked, login opens, and the server's single favourite row is left
        // untouched.
        assertFalse(collect.isChecked());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, favorites().size());
    }

    @Test
    public void bottomButtonReservesOrCorrectsByPark() {
        for (int parkId : new int[]{102, 103}) {
            JsonObject fav = new JsonObject();
            // The favoriteId is set to the park id, 102 or 103.
            fav.addProperty("favoriteId", parkId);
            fav.addProperty("userId", 1001);
            fav.addProperty("parkId", parkId);
            fav.addProperty("createTime", "2024-06-01 10:00:00");
            favorites().add(fav);
        }
        ParkCollectActivity collect = Robolectric.buildActivity(ParkCollectActivity.class).setup().get();
        waitForHttp();
        RecyclerView list = (RecyclerView) collect.findViewById(R.id.park_collect_recyclerView);
        // Newest first: 103 (not reservable) gets the correction page, 102 (seats free) the reservation.
        String[] expected = {"信息纠错", "预定"};
        String[] opens = {com.dratavik.parkingwe.activity.ParkCorrectionActivity.class.getName(),
                com.dratavik.parkingwe.activity.ReserveParkingActivity.class.getName()};
        for (int i = 0; i < 2; i++) {
            list.getChildAt(i).performClick();
            waitForHttp();
            // Each pass builds a new detail screen from the intent that the list started for row
            // i, and checks the label and the target against expected[i] and opens[i].
            ParkDetailActivity detail = Robolectric.buildActivity(ParkDetailActivity.class,
                    shadowOf(collect).getNextStartedActivity()).setup().get();
            waitForHttp();
            assertEquals(expected[i], ((TextView) detail.findViewById(R.id.park_detail_reserve_text)).getText().toString());
            waitOutClickGuard();
            tap(detail.findViewById(R.id.park_detail_reserve));
            assertEquals(opens[i], shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void parkPhotoOpensThePhotosThatPageThroughAndCloseOnTap() {
        // A second picture for park 104 makes the count read 2张 and gives the viewer a second
        // page.
        server().state().find("parks", "parkId", "104").addProperty("pictureTwo", "/files/park_104_gate.png");
        ParkDetailActivity detail = Robolectric.buildActivity(ParkDetailActivity.class, detailsFromFavorites())
                .setup().get();
        waitForHttp();
        assertTrue(ParkTestSupport.texts(detail).containsAll(Arrays.asList("住宅", "2张")));
        tap(detail.findViewById(R.id.park_detail_photo));
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), intent.getComponent().getClassName());
        // The first photo is the park's own picture, passed on as a path that ends in
        // /files/park_104.png.
        assertTrue(intent.getStringArrayListExtra("PhotoList").get(0).endsWith("/files/park_104.png"));
        PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
        TextView number = (TextView) photos.findViewById(R.id.image_number);
        // The counter shows the position plus one over the total, so item 1 gives "2/2".
        assertEquals("1/2", number.getText().toString());
        ((android.support.v4.view.ViewPager) photos.findViewById(R.id.image_viewpager)).setCurrentItem(1);
        assertEquals("2/2", number.getText().toString());
        photos.findViewById(R.id.image_relative).performClick();
        assertTrue(photos.isFinishing());
    }

    @Test
    public void routeToTheParkRecordsTheTripAndOpensGuidance() {
        // The permission is granted before the detail screen is created, unlike in the test that
        // follows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        ParkDetailActivity detail = Robolectric.buildActivity(ParkDetailActivity.class, detailsFromFavorites())
                .setup().get();
        waitForHttp();
        tap(detail.findViewById(R.id.park_detail_route));
        Intent routeIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(DriveRouteActivity.class.getName(), routeIntent.getComponent().getClassName());
        // The park id travels as the string "104".
        assertEquals("104", routeIntent.getStringExtra("parkId"));

        DriveRouteActivity route = Robolectric.buildActivity(DriveRouteActivity.class, routeIntent).setup().get();
        ParkTestSupport.settle();
        // The route from my position (the device fix) to the park is drawn: the map centres between them.
        com.baidu.mapapi.map.MapView map = (com.baidu.mapapi.map.MapView)
                ((android.view.ViewGroup) route.findViewById(R.id.route_frame)).getChildAt(0);
        com.baidu.mapapi.model.LatLng centre = map.getMap().getMapStatus().target;
        // The expected centre is the midpoint of the two points: (39.9087 + 39.9001) / 2 = 39.9044
        // and (116.3975 + 116.3990) / 2 = 116.39825, both within 1e-4.
        assertEquals((39.9087 + 39.9001) / 2, centre.latitude, 1e-4);
        assertEquals((116.3975 + 116.3990) / 2, centre.longitude, 1e-4);

        tap(route.findViewById(R.id.navigate_to));
        waitForHttp();
        Intent guide = shadowOf(route).getNextStartedActivity();
        assertEquals(RouteGuideActivity.class.getName(), guide.getComponent().getClassName());
        // The guidance ends at the park's point, 39.9001 and 116.3990.
        assertArrayEquals(new double[]{39.9001, 116.3990}, guide.getDoubleArrayExtra("end_latlng"), 1e-6);
        JsonArray records = server().state().table("parkRecords");
        // The one seeded record plus the new trip make 2, and the trip is appended last with park
        // 104.
        assertEquals(2, records.size());
        assertEquals(104, records.get(1).getAsJsonObject().get("parkId").getAsInt());

        RouteGuideActivity guidance = Robolectric.buildActivity(RouteGuideActivity.class, guide).setup().get();
        // Back on guidance finishes the screen.
        guidance.onBackPressed();
        assertTrue(guidance.isFinishing());

        // The trip heads the parking records.
        ParkRecordActivity history = Robolectric.buildActivity(ParkRecordActivity.class).setup().get();
        waitForHttp();
        List<String> shown = ParkTestSupport.texts(history);
        // The index order checks that the new trip's park comes before 南池子地下停车库.
        assertTrue(shown.toString(), shown.indexOf("前门立体停车楼") < shown.indexOf("南池子地下停车库"));
    }

    @Test
    public void routeWithoutLocationPermissionRecordsNothing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DriveRouteActivity.class);
        // Start and end points are passed directly, and no location permission is granted in this
        // test.
        intent.putExtra("start_latlng", new double[]{39.9087, 116.3975});
        intent.putExtra("end_latlng", new double[]{39.9118, 116.4015});
        intent.putExtra("parkId", "101");
        DriveRouteActivity route = Robolectric.buildActivity(DriveRouteActivity.class, intent).setup().get();
        ParkTestSupport.settle();
        tap(route.findViewById(R.id.navigate_to));
        waitForHttp();
        assertEquals("位置访问被拒绝，请开启停车百事通定位功能", ShadowToast.getTextOfLatestToast());
        // No guidance screen is started, and the record count stays at the single seeded row.
        assertNull(shadowOf(route).getNextStartedActivity());
        assertEquals(1, server().state().table("parkRecords").size());
    }

    @Test
    public void cancelledFavouriteLeavesTheListEmpty() {
        ParkCollectActivity collect = Robolectric.buildActivity(ParkCollectActivity.class).setup().get();
        waitForHttp();
        RecyclerView list = (RecyclerView) collect.findViewById(R.id.park_collect_recyclerView);
        // The long click opens a dialog, and the first child of its content view is the item that
        // is clicked.
        list.getChildAt(0).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((View) dialog.findViewById(android.R.id.content)).findViewById(android.R.id.content);
        ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        waitForHttp();
        assertEquals(0, favorites().size());
        // With no favourites left, the empty view is VISIBLE and shows its message.
        assertEquals(View.VISIBLE, collect.findViewById(R.id.no_msg).getVisibility());
        assertTrue(ParkTestSupport.texts(collect).contains("亲，您还未收藏车场哦~"));
    }

    @Test
    public void theLastFavouriteCancelledInTheRecordsScreenLeavesItsListEmpty() {
        ParkRecordActivity records = Robolectric.buildActivity(ParkRecordActivity.class).setup().get();
        waitForHttp();
        // Picks the favourites tab before the favourites list is looked up.
        tap(records.findViewById(R.id.rb_my_collect));
        RecyclerView list = favouritesOf(records);
        list.getChildAt(0).performLongClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0).performClick();
        waitForHttp();
        assertEquals(0, favorites().size());
        // A count of 1 is the footer alone, once the last favourite is gone.
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(ParkTestSupport.texts(list).contains("前门立体停车楼"));
    }

    @Test
    public void backOnTheRecordsScreenTwoFavouritePagesReloadWithoutHoldingTheScreen() {
        addFavourites();
        ActivityController<ParkRecordActivity> controller = Robolectric.buildActivity(ParkRecordActivity.class).setup();
        waitForHttp();
        tap(controller.get().findViewById(R.id.rb_my_collect));
        RecyclerView list = favouritesOf(controller.get());
        reloadsBothPagesWithoutHoldingTheScreen(controller, list);
    }

    @Test
    public void backOnMyFavouritesTwoPagesReloadWithoutHoldingTheScreen() {
        addFavourites();
        ActivityController<ParkCollectActivity> controller = Robolectric.buildActivity(ParkCollectActivity.class).setup();
        waitForHttp();
        RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.park_collect_recyclerView);
        reloadsBothPagesWithoutHoldingTheScreen(controller, list);
    }

    @Test
    public void aRefusedPageOfParkingRecordsIsAskedForAgainByTheNextScroll() {
        JsonArray table = server().state().table("parkRecords");
        // Eleven copies of the first record, with ids 10 to 20, make 12 records: a first page of
        // 10 and a second of 2.
        for (int i = 0; i < 11; i++) {
            JsonObject record = table.get(0).getAsJsonObject().deepCopy();
            record.addProperty("recordId", 10 + i);
            table.add(record);
        }
        ParkRecordActivity records = Robolectric.buildActivity(ParkRecordActivity.class).setup().get();
        waitForHttp();
        RecyclerView list = listOf(records, "亲，您还没有停车记录哦~");
        // The first page holds 10 records, plus the footer.
        assertEquals(10, list.getAdapter().getItemCount() - 1);

        // The server does not know the user for a moment and refuses the next page.
        JsonObject user = server().state().find("users", "appuserInfoId", ParkTestSupport.USER_ID);
        // Without the demo user the server refuses the second page; the user goes back straight
        // after, so only that one request fails.
        server().state().table("users").remove(user);
        PointsTestSupport.scrollToEnd(list);
        waitForHttp();
        server().state().table("users").add(user);
        // Scrolling to the top and then to the end again asks for the refused page a second time.
        list.scrollToPosition(0);
        PointsTestSupport.scrollToEnd(list);
        waitForHttp();
        // All 12 records are loaded after the retry.
        assertEquals(12, list.getAdapter().getItemCount() - 1);
    }

    @Test
    public void aRefusedPageOfFavouritesIsAskedForAgainByTheNextScroll() {
        addFavourites();
        ParkCollectActivity collect = Robolectric.buildActivity(ParkCollectActivity.class).setup().get();
        waitForHttp();
        RecyclerView list = (RecyclerView) collect.findViewById(R.id.park_collect_recyclerView);
        assertEquals(10, list.getAdapter().getItemCount() - 1);

        // The app does not know the user for a moment, and the server refuses the next page.
        PrefsUtils.putDefault("userID", "");
        PointsTestSupport.scrollToEnd(list);
        waitForHttp();
        // The id is restored right after that one scroll's request, so only that page is refused.
        PrefsUtils.putDefault("userID", ParkTestSupport.USER_ID);
        list.scrollToPosition(0);
        PointsTestSupport.scrollToEnd(list);
        waitForHttp();
        assertEquals(12, list.getAdapter().getItemCount() - 1);
    }
}
