/*
 * Reads the channel name from the application's meta-data. It falls back to the name of
 * ProductChannelEnum.soargift when the entry is missing or the package lookup fails.
 */
package com.dratavik.parkingwe.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dratavik.parkingwe.enums.ProductChannelEnum;
import com.lidroid.xutils.util.LogUtils;

/**
 * The release channel, from the manifest meta-data "UMENG_CHANNEL".
 */
public class ChannelUtil {

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Android parses numeric meta-data values as numbers rather than strings, so
            // String.valueOf converts whatever type the value has.
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(e.getMessage());
        }
        return ProductChannelEnum.soargift.name();
    }
}
