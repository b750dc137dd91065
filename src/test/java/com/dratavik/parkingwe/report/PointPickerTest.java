/*
 * Opens the map point picker with a fixed device location given through the parkingwe.location
 * system property, which setup sets and teardown clears so it does not reach other tests. With the
 * gps_switch_state pref on, the picker is expected to do four things. It geocodes the location
 * into the tip text, zooms out by one level on the button, and keeps the centre while zooming. On
 * confirm it returns the point, city and district in its result intent. With the pref unset, a
 * toast is shown and the returned centre is zero.
 */
package com.dratavik.parkingwe.report;

import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.dratavik.parkingwe.AppTestBase;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.AMapPositionActivity;
import com.dratavik.parkingwe.location.PrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

public class PointPickerTest extends AppTestBase {

    @Before
    public void started() {
        ReportTestSupport.appStarted();
        // The first two fields come back as CEN_LAT and CEN_LNG, and the third as TIP_CITY.
        System.setProperty("parkingwe.location", "39.9001,116.3990,北京市,110101");
    }

    @After
    public void deviceBack() {
        System.clearProperty("parkingwe.location");
    }

    private AMapPositionActivity open() {
        AMapPositionActivity picker = Robolectric.buildActivity(AMapPositionActivity.class).setup().get();
        // Drains the main looper so the posted location and geocoding work finishes before the tip
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    private static String tip(AMapPositionActivity picker) {
        return ((TextView) picker.findViewById(R.id.tip_text)).getText().toString();
    }

    @Test
    public void mapCentreIsGeocodedAndReturned() {
        PrefsUtils.putDefault("gps_switch_state", true);
        AMapPositionActivity picker = open();
        String address = tip(picker);
        assertFalse(address.isEmpty());

        // The map view is taken as child 0 of the frame layout, not looked up by id.
        MapView map = (MapView) ((FrameLayout) picker.findViewById(R.id.frame)).getChildAt(0);
        float zoom = map.getMap().getCameraPosition().zoom;
        tap(picker.findViewById(R.id.zoom_out));
        shadowOf(Looper.getMainLooper()).idle();
        // Zooming out lowers the camera zoom by exactly one level, within 1e-6; the centre does
        // not change, as the returned coordinates show.
        assertEquals(zoom - 1, map.getMap().getCameraPosition().zoom, 1e-6);

        tap(picker.findViewById(R.id.sure_text));
        // The picker returns result code 1, not RESULT_OK.
        assertEquals(1, shadowOf(picker).getResultCode());
        Intent point = shadowOf(picker).getResultIntent();
        assertEquals(39.9001, point.getDoubleExtra("CEN_LAT", 0), 1e-9);
        assertEquals(116.3990, point.getDoubleExtra("CEN_LNG", 0), 1e-9);
        // LOC_LAT also equals the device latitude, because the map was zoomed but never moved.
        assertEquals(39.9001, point.getDoubleExtra("LOC_LAT", 0), 1e-9);
        assertEquals(address, point.getStringExtra("TIP_TEXT"));
        assertEquals("北京市", point.getStringExtra("TIP_CITY"));
        assertNotEquals(null, point.getStringExtra("TIP_DISTRICT"));
    }

    @Test
    public void withLocationOffTheMapIsNotMoved() {
        AMapPositionActivity picker = open();
        // Without the pref, the picker shows a toast and leaves the tip empty. Confirming still
        // sets a result, whose CEN_LAT is 0 rather than the -1 default, so the extra is present.
        assertEquals("未开启定位服务，无法查找附近停车场", ShadowToast.getTextOfLatestToast());
        assertEquals("", tip(picker));
        tap(picker.findViewById(R.id.sure_text));
        assertEquals(0, shadowOf(picker).getResultIntent().getDoubleExtra("CEN_LAT", -1), 1e-9);
    }
}
