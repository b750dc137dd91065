/*
 * Each constant names a private SharedPreferences file (mode 0) after its enum name, opened
 * through the application instance; getEditor returns a new editor on each call.
 */
package com.dratavik.parkingwe.enums;

import android.content.SharedPreferences;

import com.dratavik.parkingwe.application.PWApplication;

public enum SPEnum {
    INIT;

    public SharedPreferences.Editor getEditor() {
        return getPrefs().edit();
    }

    public SharedPreferences getPrefs() {
        return PWApplication.getInstance().getSharedPreferences(name(), 0);
    }
}
