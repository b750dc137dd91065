package com.dratavik.parkingwe.park;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dratavik.parkingwe.activity.HomeActivity;
import com.dratavik.parkingwe.application.PWApplication;
import com.dratavik.parkingwe.application.SdkInitializer;
import com.dratavik.parkingwe.location.PrefsUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The app as the splash leaves it, the demo user logged in, the home map located, and the texts a screen shows. */
final class ParkTestSupport {

    static final String USER_ID = "1001";

    private ParkTestSupport() {
    }

    /** A fresh process: no map singletons left from an earlier test's screens, then what the splash does. */
    static void appStarted() {
        for (Class<?> holder : new Class<?>[]{com.dratavik.parkingwe.location.MapController.class,
                com.dratavik.parkingwe.location.MapManager.class}) {
            try {
                java.lang.reflect.Field instance = holder.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        PWApplication.appState = 0;
        SdkInitializer.getInstance().init();
    }

    static void logIn() {
        PrefsUtils.putDefault("userID", USER_ID);
        PrefsUtils.putDefault("mobile", "13800000000");
        PrefsUtils.putDefault("isLogin", true);
    }

    /** Home on its map tab with location allowed; the caller waits for HTTP. */
    static HomeActivity openHome() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Lets background tasks (AsyncTask, map and search stand-ins) finish and the main looper run what they post. */
    static void settle() {
        for (int i = 0; i < 20; i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    /** The row view at position of the adapter view, as its adapter makes it. */
    static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Every visible text under the view, depth first; adapter views contribute the texts of all their rows. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String t = ((TextView) view).getText().toString();
            if (!t.isEmpty()) {
                out.add(t);
            }
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            Adapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                collect(adapter.getView(i, null, list), out);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
