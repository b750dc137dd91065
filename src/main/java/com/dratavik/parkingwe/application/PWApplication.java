/*
 * Sets up the process-wide application object. onCreate stores the instance for static access,
 * registers lifecycle callbacks that count started activities to notice when the app leaves the
 * foreground, and pre-initialises Umeng with the app key and channel. clearDataAndExit releases
 * the map and closes the databases before ending the process.
 */
package com.dratavik.parkingwe.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.widget.Toast;

import com.umeng.commonsdk.UMConfigure;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.location.DbHelper;
import com.dratavik.parkingwe.location.MapManager;
import com.dratavik.parkingwe.util.ChannelUtil;

/**
 * Application initialization.
 */
public class PWApplication extends MultiDexApplication {

    public static int appState = -1;

    /**
     * Changed only by the lifecycle callbacks below, which run on the main thread.
     */
    private int activityCount = 0;

    private static PWApplication instance;

    /**
     * Returns null until onCreate has run.
     */
    public static PWApplication getInstance() {
        return instance;
    }

    /**
     * 清理数据并退出程序
     */
    public void clearDataAndExit() {
        // The map and databases are released first, because nothing runs once the process is
        // killed.
        MapManager.getInstance().destroyMap();
        DbHelper.closeAllDb();
        killApp();
    }

    /**
     * 退出程序
     */
    public void killApp() {
        // killProcess ends the process, so System.exit normally never runs after it.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(lifecycleCallbacks);

        // Only pre-initialises Umeng here; the full init happens later in
        // SdkInitializer.initUmeng.
        UMConfigure.preInit(this, getString(R.string.appkey_umeng), ChannelUtil.getChannel(this));
    }

    Application.ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityStopped(Activity arg0) {
            // Counts started-but-not-stopped activities. When it drops to zero outside a
            // configuration change, no activity is visible and the background toast is shown.
            activityCount--;
            if (activityCount <= 0 && !arg0.isChangingConfigurations()) {
                Toast.makeText(PWApplication.instance, "停车百事通App已进入后台运行", Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        public void onActivityStarted(Activity arg0) {
            // Incremented on start and decremented on stop, so the count equals the activities
            // currently started.
            activityCount++;
        }
        @Override
        public void onActivitySaveInstanceState(Activity arg0, Bundle arg1) {
        }
        @Override
        public void onActivityResumed(Activity arg0) {

        }
        @Override
        public void onActivityPaused(Activity arg0) {

        }
        @Override
        public void onActivityDestroyed(Activity arg0) {

        }
        @Override
        public void onActivityCreated(Activity arg0, Bundle arg1) {

        }
    };
}
