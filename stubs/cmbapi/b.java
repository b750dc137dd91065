// Stand-in for the CMB pay SDK, names as the app calls them: makes the API object for an activity and app id.
package cmbapi;

import android.app.Activity;

public class b {
    public static a a(Activity activity, String appId) {
        return new a();
    }
}
