/*
 * Robolectric tests of the indoor map screen. One test opens the map from an airport order's
 * details and checks the space marker, the floor, 2D/3D and zoom controls. It then feeds beacon
 * sightings through a ScanListener to the screen's locator and checks the route, location marker,
 * spoken prompts and the navigation stopping on arrival. The other tests open the map with an
 * unknown space id or with location denied. @Before sets PWApplication.appState to 0 and grants
 * fine location. The helpers open the screen, find widgets among the map view's children, and read
 * private fields by reflection.
 */
package com.dratavik.parkingwe.indoor;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dratavik.parkingwe.AppTestBase;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.FMMapActivity;
import com.dratavik.parkingwe.activity.OrderDetailsDaxingActivity;
import com.dratavik.parkingwe.application.PWApplication;
import com.dratavik.parkingwe.order.OrderTestSupport;
import com.iflytek.cloud.SpeechSynthesizer;
import com.norbetor.android.analysis.navi.FMNavigation;
import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.FMMapView;
import com.norbetor.android.map.FMViewMode;
import com.norbetor.android.map.marker.FMImageMarker;
import com.norbetor.android.map.marker.FMLocationMarker;
import com.norbetor.android.widget.FM3DControllerButton;
import com.norbetor.android.widget.FMFloorControllerComponent;
import com.norbetor.android.widget.FMZoomComponent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.sensor.DefaultSensorController;
import app.sensor.model.BeaconSighting;
import unnamed.ScanListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FMMapTest extends AppTestBase {

    /**
     * Target space position in map coordinates. The beacon fixes are checked as offsets from
     * END_X.
     */
    private static final double END_X = 12961120.5;
    private static final double END_Y = 4825610.0;

    private FMMapActivity screen;
    private FMMapView mapView;
    private FMMap map;

    @Before
    public void started() {
        PWApplication.appState = 0;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Opens the map as the Daxing order details do, with the order's space id. */
    private void open(String spaceId) {
        open(new Intent().putExtra("spaceId", spaceId));
    }

    /** Opens the map from the details of the seeded airport order. */
    private void openFromTheAirportOrder() {
        OrderTestSupport.logIn();
        OrderDetailsDaxingActivity order = Robolectric.buildActivity(OrderDetailsDaxingActivity.class, new Intent()
                .putExtra("OrderId", "D2024050100004").putExtra("OrderStatus", 2)).setup().get();
        waitForHttp();
        tap(order.findViewById(R.id.order_details_seeklane_navigation));
        Intent intent = shadowOf(order).getNextStartedActivity();
        assertEquals(FMMapActivity.class.getName(), intent.getComponent().getClassName());
        open(intent);
    }

    /**
     * Idles the main looper before waitForHttp so work posted during setup runs. mapView and map
     * are read only after both steps.
     */
    private void open(Intent intent) {
        screen = Robolectric.buildActivity(FMMapActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        waitForHttp();
        mapView = (FMMapView) screen.findViewById(R.id.fm_map_view);
        map = mapView.getFMMap();
    }

    /**
     * Only direct children of the map view are searched. A missing widget fails the test instead
     * of returning null.
     */
    private <T extends View> T component(Class<T> type) {
        for (int i = 0; i < mapView.getChildCount(); i++) {
            if (type.isInstance(mapView.getChildAt(i))) {
                return type.cast(mapView.getChildAt(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " on the map");
    }

    /**
     * Reads a private field of the open screen by name. Null means the screen never set it, which
     * the tests use to show that positioning or navigation did not start.
     */
    private Object field(String name) throws Exception {
        Field f = FMMapActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(screen);
    }

    /**
     * uuid and major are fixed and only minor and rssi vary, so the tests select beacons by minor.
     */
    private static BeaconSighting seen(int minor, int rssi) {
        BeaconSighting s = new BeaconSighting();
        s.uuid = "FDA50693-A4E2-4FB1-AFCF-C6EB07647825";
        s.major = 10;
        s.minor = minor;
        s.rssi = rssi;
        return s;
    }

    @Test
    public void mapShowsMySpaceAndNavigatesThereFromBeaconFixes() throws Exception {
        openFromTheAirportOrder();

        // The space is marked on its floor and centred; floor 4 is focused first.
        List<FMImageMarker> marked = map.getFMLayerProxy().getFMImageLayer(1).getMarkers();
        assertEquals(1, marked.size());
        assertEquals(END_X, marked.get(0).getPosition().x, 1e-6);
        assertEquals(END_Y, map.getMapCenter().y, 1e-6);
        assertEquals(4, map.getFocusGroupId());

        // Floor control, 2D/3D and zoom.
        FMFloorControllerComponent floors = component(FMFloorControllerComponent.class);
        // The floor rows sit inside the controller's second child. Row 3 focuses group 2, and the
        // controller's selected position must follow the click.
        ViewGroup rows = (ViewGroup) ((ViewGroup) floors.getChildAt(1)).getChildAt(0);
        rows.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, map.getFocusGroupId());
        assertEquals(3, floors.getSelectedPosition());
        FM3DControllerButton mode = component(FM3DControllerButton.class);
        assertEquals(FMViewMode.FMVIEW_MODE_2D, map.getCurrentFMViewMode());
        mode.performClick();
        assertEquals(FMViewMode.FMVIEW_MODE_3D, map.getCurrentFMViewMode());
        // Zoom is read before the click, so the first zoom button is checked to add exactly 1.
        float zoom = map.getZoomLevel();
        ((ViewGroup) component(FMZoomComponent.class)).getChildAt(0).performClick();
        assertEquals(zoom + 1, map.getZoomLevel(), 1e-6);

        // Beacons seen by the BLE scanner reach the tracker, which knows the park's anchors from
        // the app's assets; the first fix plans the route.
        DefaultSensorController locator = (DefaultSensorController) field("locator");
        assertNotNull("positioning did not start", locator);
        // The ScanListener wraps the screen's own locator, so the sightings below reach the screen
        // as scanner results.
        ScanListener scanner = new ScanListener(locator);
        scanner.onBeaconsFound(new ArrayList<>(Arrays.asList(seen(1, -60))));
        shadowOf(Looper.getMainLooper()).idle();

        // The first fix, minor 1, moves focus to group 1 and plans a two-point route starting 20
        // units short of END_X, where the location marker also sits. The spoken prompt gives the
        // same 20.
        assertEquals(1, map.getFocusGroupId());
        assertEquals(2, map.getRouteLine().size());
        assertEquals(END_X - 20, map.getRouteLine().get(0).getCoord().x, 1e-6);
        FMLocationMarker me = map.getFMLayerProxy().getFMLocationLayer().getMarkers().get(0);
        assertEquals(END_X - 20, me.getPosition().x, 1e-6);
        assertTrue(SpeechSynthesizer.getSpokenTexts().contains("沿当前路线直行约20米到达目的地"));
        FMNavigation navigation = (FMNavigation) field("navigation");
        assertTrue(navigation.isRunning());

        // A fix beside the space completes the walk.
        scanner.onBeaconsFound(new ArrayList<>(Arrays.asList(seen(2, -59))));
        shadowOf(Looper.getMainLooper()).idle();
        // Minor 2 puts the user 1 unit from the target, which must trigger the arrival prompt and
        // stop navigation.
        assertEquals(END_X - 1, me.getPosition().x, 1e-6);
        assertTrue(SpeechSynthesizer.getSpokenTexts().contains("即将到达目的地"));
        assertFalse(navigation.isRunning());
    }

    @Test
    public void unknownSpaceLeavesTheMapWithoutTargetOrRoute() throws Exception {
        open("1234");
        assertTrue(map.getFMLayerProxy().getFMImageLayer(1).getMarkers().isEmpty());
        DefaultSensorController locator = (DefaultSensorController) field("locator");
        // An empty sighting list still goes through the locator. With an unknown space, no route
        // is drawn and no navigation object is created.
        new ScanListener(locator).onBeaconsFound(new ArrayList<BeaconSighting>());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(map.getRouteLine());
        assertNull(field("navigation"));
    }

    @Test
    public void anInterruptedLocationRequestLeavesTheMapOpen() throws Exception {
        // Permission is denied before the map opens. The result is then delivered by hand with
        // request code 100 and empty arrays.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open("1234");
        // The system answers an interrupted request with no results.
        screen.onRequestPermissionsResult(100, new String[0], new int[0]);
        assertEquals("使用蓝牙定位，请开启定位权限", ShadowToast.getTextOfLatestToast());
        // After the toast, locator is still null, so positioning never started.
        assertNull(field("locator"));
    }
}
