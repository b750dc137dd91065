/*
 * Typed accessors over PrefsUtils for app-wide preference values: map center and device location
 * coordinates, selected and located city, reservation area id, login details, theme strings and
 * parking status flags. Each getter reads a fixed key with its own default, and each saver writes
 * that same key through PrefsUtils.putDefault, so a key name must match between a getter and its
 * saver. Coordinates are stored as one "lat,lng" string rather than two numbers, so readers have
 * to split on the comma.
 */
package com.dratavik.parkingwe.util;

import android.text.TextUtils;

import com.dratavik.parkingwe.location.PrefsUtils;

public class AppPrefs {
    public static String getAppGray() {
        return PrefsUtils.getString("app_gray", "");
    }

    public static String getAppStyles() {
        return PrefsUtils.getString("app_styles", "");
    }

    public static String getCurrentCenterLatLng() {
        return PrefsUtils.getString("current_center_latLng", "");
    }

    public static String getCurrentCity() {
        return PrefsUtils.getString("currentcity", "");
    }

    /**
     * Unlike the current city, this falls back to a fixed city name when nothing has been saved;
     * an empty string that was saved on purpose is still returned as empty.
     */
    public static String getLocationCity() {
        return PrefsUtils.getString("locationcity", "深圳市");
    }

    public static String getCurrentLocationLatLng() {
        return PrefsUtils.getString("current_location_latLng", "");
    }

    public static String getNewReserveListAreaId() {
        return PrefsUtils.getString("NewReserveListAreaId", "0");
    }

    /**
     * Defaults to a bare comma so the value keeps the "lat,lng" shape even before anything is
     * saved.
     */
    public static String getCurrentRecentLatLng() {
        return PrefsUtils.getString("current_recent_latLng", ",");
    }

    public static String getCurrentRecommendLatLng() {
        return PrefsUtils.getString("current_recommend_latLng", ",");
    }

    public static String getUserId() {
        return PrefsUtils.getString("userID", "");
    }

    public static boolean isLoggedIn() {
        return PrefsUtils.getBoolean("isLogin", false);
    }

    public static String getMobile() {
        return PrefsUtils.getString("mobile", "");
    }

    public static String getVipPrice() {
        return PrefsUtils.getString("vip_price", "");
    }

    /**
     * Latitude comes first: 22.5 and 114.05 are stored as "22.5,114.05".
     */
    public static void saveCurrentCenterLatLng(double latitude, double longitude) {
        PrefsUtils.putDefault("current_center_latLng", latitude + "," + longitude);
    }

    public static void saveCurrentCity(String currentCity) {
        // Null or empty input is stored as an empty string, which matches the getter's default.
        PrefsUtils.putDefault("currentcity", TextUtils.isEmpty(currentCity) ? "" : currentCity);
    }

    /**
     * Resets the parking-related flags to false and the stored ad code to empty in one pass.
     */
    public static void clearParkingStatus() {
        PrefsUtils.putDefault("isFree", false);
        PrefsUtils.putDefault("isCharging", false);
        PrefsUtils.putDefault("isReserve", false);
        PrefsUtils.putDefault("location_ad_code", "");
        PrefsUtils.putDefault("route_guide", false);
    }

    public static void saveLocationCity(String locationCity) {
        PrefsUtils.putDefault("locationcity", TextUtils.isEmpty(locationCity) ? "" : locationCity);
    }

    public static void saveCurrentLocationLatLng(double latitude, double longitude) {
        PrefsUtils.putDefault("current_location_latLng", latitude + "," + longitude);
    }

    public static void saveNewReserveListAreaId(String areaId) {
        PrefsUtils.putDefault("NewReserveListAreaId", areaId);
    }

    /**
     * The strings are joined as given, so a null lat or lng is stored as the text "null".
     */
    public static void saveCurrentRecentLatLng(String lat, String lng) {
        PrefsUtils.putDefault("current_recent_latLng", lat + "," + lng);
    }

    public static void saveCurrentRecommendLatLng(String lat, String lng) {
        PrefsUtils.putDefault("current_recommend_latLng", lat + "," + lng);
    }
}
