/*
 * Asks the app-ops service, by reflecting on its checkOp(int, int, String) method, which mode
 * applies to the given op code for the calling uid and this package. If reflection fails on API 23
 * or later, it falls back to AppOpsManagerCompat.noteOp with the op name and the app's own uid.
 * Otherwise, and below API 19, it returns -1.
 */
package com.dratavik.parkingwe.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.support.v4.app.AppOpsManagerCompat;

import java.lang.reflect.Method;

public class PermissionUtils {

    @SuppressLint("WrongConstant")
    public static int checkAppOp(Context context, int appOpsMode, String permissionNames) {
        if (Build.VERSION.SDK_INT >= 19) {
            Object appOps = context.getSystemService(Context.APP_OPS_SERVICE);
            Class<?> c = appOps.getClass();
            try {
                Method m = c.getDeclaredMethod("checkOp", new Class[]{int.class, int.class, String.class});
                return (Integer) m.invoke(appOps, appOpsMode, Binder.getCallingUid(), context.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
                // if error and sdk int >= m
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return AppOpsManagerCompat.noteOp(context, permissionNames, context.getApplicationInfo().uid, context.getPackageName());
                }
                // invalid
                return -1;
            }
        }

        return -1;
    }
}
