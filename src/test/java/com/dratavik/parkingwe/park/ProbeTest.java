package com.dratavik.parkingwe.park;

import android.content.Intent;
import android.view.View;

import com.dratavik.parkingwe.AppTestBase;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

public class ProbeTest extends AppTestBase {
    @Test
    public void probe() {
        com.dratavik.parkingwe.application.PWApplication.appState = 0;
        com.dratavik.parkingwe.application.SdkInitializer.getInstance().init();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        waitForHttp();
        HomeActivity home = c.get();
        waitForHttp();
        View list = home.findViewById(R.id.park_list);
        System.out.println("list view: " + list);
        list.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        System.out.println("next: " + next);
        ParkListActivityProbe(next);
        System.out.println("loc " + java.util.Arrays.toString(com.dratavik.parkingwe.location.MapManager.getInstance().getCurrentLocation()) + " city " + com.dratavik.parkingwe.util.AppPrefs.getCurrentCity());
    }
    void ParkListActivityProbe(Intent i) {
        com.dratavik.parkingwe.activity.ParkListActivity a = Robolectric.buildActivity(com.dratavik.parkingwe.activity.ParkListActivity.class, i).setup().get();
        waitForHttp();
        System.out.println("list count " + ((android.widget.ListView) a.findViewById(R.id.pinned_header_listview)).getAdapter());
    }
}
