/*
 * Thin wrappers for registering a receiver for one action and for sending broadcasts by action
 * name, with or without extras.
 */
package com.dratavik.parkingwe.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public class BroadcastHelper {
    public void registerActionReceiver(Context context, String action, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        // Priority 1000 only orders delivery of ordered broadcasts; the sends in this class are
        // plain sendBroadcast calls.
        filter.setPriority(1000);
        // The caller owns this registration and has to unregister the receiver itself.
        context.registerReceiver(receiver, filter);
    }

    public void sendBroadcast(Context context, String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        context.sendBroadcast(intent);
    }

    public void sendBroadcastWithExtras(Context context, String action, Bundle extras) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtras(extras);
        context.sendBroadcast(intent);
    }
}
