// Stand-in for the indoor map SDK's entry point (com.norbetor.android): keeps the application
// context and hands out the resource manager for the map widgets' pictures.
package com.norbetor.android;

import android.content.Context;

public final class FMMapSDK {

    private static Context context;
    private static final FMResourceManager resourceManager = new FMResourceManager();

    private FMMapSDK() {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static FMResourceManager getFMResourceManager() {
        return resourceManager;
    }
}
