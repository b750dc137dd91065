/*
 * Initialises third-party SDKs from a lazily created singleton that holds the application context.
 * init runs in a fixed order: log switches from the debug flag, clearing the saved parking status,
 * opening the databases, then Umeng analytics and crash reporting. The map and speech SDKs start
 * separately through initMap and initSpeech. The constructor reads PWApplication's instance, so
 * the first getInstance call must come after PWApplication.onCreate.
 */
package com.dratavik.parkingwe.application;

import android.content.Context;

import com.norbetor.android.FMMapSDK;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechUtility;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.location.DbHelper;
import com.dratavik.parkingwe.util.AppPrefs;

/**
 * Initialize SDKs
 */
public final class SdkInitializer {

    private Context context;

    private static SdkInitializer instance;

    // init runs again on later splash resumes; the crash handler is wrapped only once.
    private boolean crashHandlerSet;

    private SdkInitializer() {
        context = PWApplication.getInstance().getApplicationContext();
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static SdkInitializer getInstance() {
        if (instance == null) {
            instance = new SdkInitializer();
        }

        return instance;
    }

    private void initStorage() {
        DbHelper.initDb(PWApplication.getInstance().getApplicationContext());
    }

    /**
     * A single flag turns all six LogUtils levels on or off together.
     */
    private void setLogAllowed(boolean debugMode) {
        LogUtils.allowD = debugMode;
        LogUtils.allowE = debugMode;
        LogUtils.allowI = debugMode;
        LogUtils.allowV = debugMode;
        LogUtils.allowW = debugMode;
        LogUtils.allowWtf = debugMode;
    }

    private void initUmeng() {
        UMConfigure.setLogEnabled(false);
        // Completes the preInit done in PWApplication.onCreate.
        UMConfigure.init(context, UMConfigure.DEVICE_TYPE_PHONE, null);
        // 捕捉全局异常
        MobclickAgent.setCatchUncaughtExceptions(true);
        // Umeng setup above repeats on every call; only the handler wrapping below is guarded.
        if (crashHandlerSet) {
            return;
        }
        crashHandlerSet = true;
        // Wraps any previously installed default handler. Uncaught exceptions are reported
        // to Umeng, then passed on to that handler.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                MobclickAgent.reportError(context, e);
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, e);
                }
            }
        });
    }

    private void initOptional() {

    }

    public void init() {
        setLogAllowed(AppConfig.debugMode);
        initFramework();

        initStorage();

        initUmeng();

        initOptional();
    }

    public void initMap() {
        FMMapSDK.init(context);
    }

    public void initFramework() {
        AppPrefs.clearParkingStatus();
    }

    public void initSpeech() {
        // Passes the iFlytek app key from resources to SpeechUtility as SpeechConstant.APPID
        // followed by "=" and the key.
        SpeechUtility.createUtility(context, SpeechConstant.APPID + "=" + context.getString(R.string.appkey_iflytek));
    }
}
