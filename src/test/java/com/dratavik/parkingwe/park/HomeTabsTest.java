/*
 * Robolectric tests of the home screen's tabs, run against the server's tables: the home tab's
 * nearest park, news and banners, the park map's markers and card pager, the services tab, and a
 * position lookup that fails. Each test starts from ParkTestSupport.appStarted and opens
 * HomeActivity either through ParkTestSupport.openHome or through startHome, which grants the
 * fine-location permission first. After every step that sends a request, the test calls
 * waitForHttp before it reads the screen. Fragments are found in the activity's fragment manager
 * by their class, and their views are found by id or by the texts they show. Clicks that open
 * another screen are checked through the next started Intent, and waitOutClickGuard is called
 * before a later click of that kind.
 */
package com.dratavik.parkingwe.park;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.amap.api.maps.MapView;
import com.dratavik.parkingwe.AppTestBase;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.ACityListActivity;
import com.dratavik.parkingwe.activity.HomeActivity;
import com.dratavik.parkingwe.activity.IntegralMallActivity;
import com.dratavik.parkingwe.activity.LoginActivity;
import com.dratavik.parkingwe.activity.ParkDetailActivity;
import com.dratavik.parkingwe.activity.ReserveListActivity;
import com.dratavik.parkingwe.activity.WebFillingStation;
import com.dratavik.parkingwe.location.MapManager;
import com.dratavik.parkingwe.location.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTabsTest extends AppTestBase {

    @Before
    public void setUp() {
        ParkTestSupport.appStarted();
    }

    private static View find(View root, int id) {
        return root.findViewById(id);
    }

    /**
     * Returns the view of the first attached fragment that is an instance of type, and fails with
     * the type's simple name when there is none.
     */
    private View fragmentView(HomeActivity home, Class<?> type) {
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The home screen, started with the location permission granted. */
    private static ActivityController<HomeActivity> startHome() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class);
        // The permission is granted on the application before setup, so any check the activity
        // makes while it is being created already sees it as granted.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        // setup drives the activity through create, start, resume and visible in order, so its
        // fragments already exist when the controller is returned.
        return controller.setup();
    }

    @Test
    public void homeTabShowsNewsBannersAndTheNearestPark() {
        ActivityController<HomeActivity> controller = startHome();
        HomeActivity home = controller.get();
        waitForHttp();
        // The bottom home button shows the home tab after the first round of requests has
        // finished.
        home.findViewById(R.id.home).performClick();
        // Back on the screen after the first fix, the home tab asks for the park nearest to me.
        controller.pause().resume();
        // Waits for the nearest-park request that the resume above sends.
        waitForHttp();
        View tab = fragmentView(home, com.dratavik.parkingwe.fragment.HomeFragment.class);
        List<String> shown = ParkTestSupport.texts(tab);
        assertTrue(shown.toString(), shown.contains("南池子地下停车库"));
        // The same count of 4 appears as the marker count in the map tests below.
        assertEquals("附近有 4 家停车场", ((TextView) find(tab, R.id.tv_near_park)).getText().toString());
        assertTrue(((ViewFlipper) find(tab, R.id.news_viewflipper)).getChildCount() > 0);
        assertTrue(((ViewPager) find(tab, R.id.banner_viewpaper)).getAdapter().getCount() >= 2);
        // The nearest park's id is stored in the default prefs under GreenTownParkId, so an empty
        // result means it was never written.
        assertFalse(PrefsUtils.getString("GreenTownParkId", "").isEmpty());

        find(tab, R.id.news_viewflipper).performClick();
        // The announcement that the news flipper opens is read back as the latest dialog
        // Robolectric recorded.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) notice.findViewById(R.id.announcement_body)).getText().toString()
                .contains("东华门停车场B1层本周末维修，请绕行"));
        waitForHttp();
        tap(notice.findViewById(R.id.announcement_know));

        find(tab, R.id.ll_park_detail).performClick();
        // The wait comes before the started intent is read, so a screen that is started only when
        // a reply arrives is also caught.
        waitForHttp();
        // getNextStartedActivity removes the intent it returns, so each later check sees only the
        // screen started after it.
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(ParkDetailActivity.class.getName(), detail.getComponent().getClassName());
        waitOutClickGuard();
        find(tab, R.id.home_reserve).performClick();
        assertEquals(ReserveListActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The points goods grid, with its 更多 link to the mall.
        assertTrue(((RecyclerView) find(tab, R.id.integral_goods_recyclerView)).getAdapter().getItemCount() > 0);
        waitOutClickGuard();
        tap(find(tab, R.id.integral_goods_more));
        assertEquals(IntegralMallActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeTabWithoutGoodsShowsItsOneBusinessOfferOnce() {
        // Removing index 0 until the size reaches 0 empties the goods table whatever its length.
        com.google.gson.JsonArray goods = server().state().table("goods");
        while (goods.size() > 0) {
            goods.remove(0);
        }
        // With A202 gone, the business pager is expected to hold exactly one page, without the
        // extra copies that the banner pager adds for wrapping.
        server().state().table("activities").remove(server().state().find("activities", "activityId", "A202"));
        HomeActivity home = ParkTestSupport.openHome();
        waitForHttp();
        View tab = fragmentView(home, com.dratavik.parkingwe.fragment.HomeFragment.class);
        // When there are no goods, the whole goods block is GONE, not merely INVISIBLE, so it
        // takes up no space on the screen.
        assertEquals(View.GONE, find(tab, R.id.integral_goods_layout).getVisibility());
        assertEquals(1, ((ViewPager) find(tab, R.id.business_viewpager)).getAdapter().getCount());
    }

    @Test
    public void homeBannerShowsAnActivityWithoutDescription() {
        // A302 loses its activityDescribe field, and the banner must still give it a page.
        server().state().find("activities", "activityId", "A302").remove("activityDescribe");
        HomeActivity home = ParkTestSupport.openHome();
        waitForHttp();
        View tab = fragmentView(home, com.dratavik.parkingwe.fragment.HomeFragment.class);
        // 新用户停车券 and 会员日, with the two copies that let the banner wrap around.
        assertEquals(2 + 2, ((ViewPager) find(tab, R.id.banner_viewpaper)).getAdapter().getCount());
    }

    @Test
    public void mapTabMarksParksAndPilesNearMe() {
        HomeActivity home = ParkTestSupport.openHome();
        waitForHttp();
        View tab = fragmentView(home, com.dratavik.parkingwe.fragment.ParkMapFragment.class);
        MapView map = findMap(tab);
        // One marker for each of the four parks near the position.
        assertEquals(4, map.getMap().getMapScreenMarkers().size());
        ViewPager cards = (ViewPager) find(tab, R.id.park_viewPager);
        // One card per park, plus the two copies that let the pager wrap around.
        assertEquals(4 + 2, cards.getAdapter().getCount());
        assertTrue(ParkTestSupport.texts(cards).toString(), ParkTestSupport.texts(cards).contains("南池子地下停车库"));

        // Tapping the third park's marker turns the card pager to its card.
        tapMarker(map, map.getMap().getMapScreenMarkers().get(2));
        // Position 0 holds a wrap-around copy, so a card's pager item is its marker index plus
        // one; marker 2 lands on item 3.
        assertEquals(2 + 1, cards.getCurrentItem());
        // The card's text block opens the park's details.
        View card = (View) com.dratavik.parkingwe.car.CarTestSupport.findText(cards, "南池子地下停车库").getParent().getParent();
        // The tap goes to the grandparent of the view that shows the park name, which is the card
        // itself rather than the name text.
        tap(card);
        waitForHttp();
        assertEquals(ParkDetailActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // The charging-pile button switches the map to piles, which gives 2 markers, and a second
        // tap brings back the 4 parks.
        tap(find(tab, R.id.park_charging_pile));
        waitForHttp();
        assertEquals(2, map.getMap().getMapScreenMarkers().size());
        tap(find(tab, R.id.park_charging_pile));
        waitForHttp();
        assertEquals(4, map.getMap().getMapScreenMarkers().size());

        waitOutClickGuard();
        // The city button opens the city list screen.
        tap(find(tab, R.id.city_location));
        assertEquals(ACityListActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closedHomeScreenReleasesItsMap() {
        ActivityController<HomeActivity> controller = startHome();
        HomeActivity home = controller.get();
        waitForHttp();
        MapView map = findMap(fragmentView(home, com.dratavik.parkingwe.fragment.ParkMapFragment.class));
        assertEquals(4, map.getMap().getMapScreenMarkers().size());
        // pause, stop and destroy follow the lifecycle order that the controller expects, and the
        // map that was captured earlier is then read after the activity is gone.
        controller.pause().stop().destroy();
        assertEquals(0, map.getMap().getMapScreenMarkers().size());
    }

    @Test
    public void aRecreatedHomeScreenTurnsItsOwnParkCards() {
        ActivityController<HomeActivity> controller = startHome();
        waitForHttp();
        // recreate builds a new activity with new fragments, and the tab is then looked up in the
        // new activity, so the taps below reach the new fragment's pager.
        HomeActivity home = controller.recreate().get();
        waitForHttp();
        View tab = fragmentView(home, com.dratavik.parkingwe.fragment.ParkMapFragment.class);
        MapView map = findMap(tab);
        tapMarker(map, map.getMap().getMapScreenMarkers().get(2));
        assertEquals(2 + 1, ((ViewPager) find(tab, R.id.park_viewPager)).getCurrentItem());
    }

    /** A finger lifted on the marker's icon, where the map draws it. */
    private static void tapMarker(MapView map, com.amap.api.maps.model.Marker marker) {
        try {
            // Reflection with setAccessible calls the map view's own toScreen, which turns a
            // LatLng into screen pixels for the given camera position.
            java.lang.reflect.Method toScreen = MapView.class.getDeclaredMethod("toScreen",
                    com.amap.api.maps.model.LatLng.class, com.amap.api.maps.model.CameraPosition.class);
            toScreen.setAccessible(true);
            float[] xy = (float[]) toScreen.invoke(map, marker.getPosition(), map.getMap().getCameraPosition());
            // The touch is moved up by half of the icon's height: an anchor at y 500 with a 40 px
            // icon gives y 480, the middle of the icon when the icon sits above its point.
            float y = xy[1] - marker.getIcons().get(0).getBitmap().getHeight() / 2f;
            // The finger goes down at time 0 and up at 10 ms at the same point, which makes a
            // short tap with no movement; the final 0 is the meta state.
            map.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, xy[0], y, 0));
            map.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, xy[0], y, 0));
        } catch (ReflectiveOperationException e) {
            // If toScreen is renamed or its signature changes, the test fails at once.
            throw new AssertionError(e);
        }
    }

    private static MapView findMap(View root) {
        // Depth-first search that returns the first map view it meets, or null when the tree has
        // none.
        if (root instanceof MapView) {
            return (MapView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                MapView m = findMap(g.getChildAt(i));
                if (m != null) {
                    return m;
                }
            }
        }
        return null;
    }

    @Test
    public void servicesTabOffersTheFillingStationToLoggedInUsers() {
        HomeActivity home = ParkTestSupport.openHome();
        waitForHttp();
        // R.id.loan is the bottom button that shows the services tab.
        home.findViewById(R.id.loan).performClick();
        waitForHttp();
        View tab = fragmentView(home, com.dratavik.parkingwe.fragment.ServiceFragment.class);
        View station = find(tab, R.id.filling_station_layout);
        assertEquals(View.VISIBLE, station.getVisibility());
        assertTrue(ParkTestSupport.texts(tab).toString(), ParkTestSupport.texts(tab).contains("最高10万，最快3秒核发 已有1286人浏览"));

        waitOutClickGuard();
        // The station layout itself is the click target, and the check reads the next started
        // intent.
        station.performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedFixIsReportedAndNotTakenAsMyPosition() {
        // The property is set before the home screen opens and is cleared in finally, so it does
        // not carry over into later tests in the same JVM.
        System.setProperty("parkingwe.location", "no fix");
        try {
            ParkTestSupport.openHome();
            waitForHttp();
            assertTrue(ShadowToast.showedToast("定位失败"));
            // When no position comes back, the default pair is returned instead, compared to
            // within 1e-9.
            assertArrayEquals(new double[]{22.549297, 114.064392}, MapManager.getInstance().getLocationOrDefault(), 1e-9);
        } finally {
            System.clearProperty("parkingwe.location");
        }
    }
}
