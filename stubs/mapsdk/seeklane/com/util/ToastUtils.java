// Stand-in for the seeklane indoor map SDK (mapsdk.seeklane.com): short toasts.
package mapsdk.seeklane.com.util;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {

    private ToastUtils() {
    }

    public static void showToast(Context context, Object message) {
        Toast.makeText(context, String.valueOf(message), Toast.LENGTH_SHORT).show();
    }
}
