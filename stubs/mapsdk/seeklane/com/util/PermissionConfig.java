// Stand-in for the seeklane indoor map SDK (mapsdk.seeklane.com): the permissions the map needs for
// beacon positioning.
package mapsdk.seeklane.com.util;

public final class PermissionConfig {

    public static String[] permissions = {
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.BLUETOOTH_ADMIN"
    };

    private PermissionConfig() {
    }
}
