package com.dratavik.parkingwe.manager;

/**
 * No native library ships with the app; the callers discard the value.
 */
public class NativeManager {

    public String fromJNI() {
        return "";
    }
}
