package com.dratavik.parkingwe;

import com.dratavik.parkingwe.application.PWApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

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
    }
}
