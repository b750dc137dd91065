package com.dratavik.parkingwe;

import android.support.v4.content.FileProvider;

import com.dratavik.parkingwe.application.PWApplication;
import com.dratavik.parkingwe.util.RapidClickChecker;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Puts the app's process-wide state back to what a new process has: the singletons that keep a screen or a map
 * from an earlier start are dropped and the application is back in its "just started" state. Robolectric gives
 * each test a new Application, but the app's static fields live as long as the JVM.
 */
public final class FreshProcess {

    private static final String[] SINGLETONS = {
            "com.dratavik.parkingwe.location.MapController",
            "com.dratavik.parkingwe.location.MapManager",
            "com.dratavik.parkingwe.action.ReservedMarkers",
            "com.dratavik.parkingwe.action.ChargingMarkers",
            "com.dratavik.parkingwe.location.BitmapCache",
            "com.dratavik.parkingwe.location.VoiceInput",
            "com.dratavik.parkingwe.application.SdkInitializer",
    };

    private FreshProcess() {
    }

    public static void reset() {
        for (String name : SINGLETONS) {
            try {
                Class<?> cls = Class.forName(name);
                for (Field field : cls.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == cls) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot reset " + name, e);
            }
        }
        PWApplication.appState = -1;
        try {
            // the click guard's last click, and FileProvider's roots cached for another test's files dir
            Field lastClick = RapidClickChecker.class.getDeclaredField("lastClickTime");
            lastClick.setAccessible(true);
            lastClick.setLong(null, 0);
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
