/*
 * Adjusts an activity's status and navigation bars for full-screen layouts. It infers whether a
 * bar is present by comparing the display's real metrics with the app-visible metrics minus the
 * status bar height, and setTranslucentStatusBar and setDarkStatusBarIfNoNav branch on that
 * result. Dark status-bar icons use the platform light-status-bar flag on API 23 and later.
 * Otherwise they try vendor window flags reached by reflection, and on success make the bar
 * transparent through setStatusBarColor.
 */
package com.dratavik.parkingwe.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 状态栏辅助类
 */
public class StatusBarHelper {

    private static StatusBarHelper instance;

    /**
     * Created lazily without locking; the class has no other fields, so any instance behaves the
     * same.
     */
    public static StatusBarHelper getInstance() {
        if (instance == null) {
            instance = new StatusBarHelper();
        }
        return instance;
    }

    /**
     * set the status bar color
     */
    private void setStatusBarColor(Activity activity, int statusColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The translucent flag is cleared because the window ignores setStatusBarColor while
            // it is set. On KitKat no colour can be set, so the bar is made translucent and
            // statusColor is ignored.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // set status color
            window.setStatusBarColor(statusColor);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * get virtual button bar height
     */
    public int getNavigationBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource does not exist, which yields height 0.
        if (resourceId > 0) {
            int height = resources.getDimensionPixelSize(resourceId);
            return height;
        }
        return 0;
    }

    public int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = context.getResources().getDimensionPixelSize(resourceId);
        return height;
    }

    /**
     * Determine if the device has a virtual navigation bar
     */
    @TargetApi(17)
    public boolean hasNavigationBar(Activity activity) {
        WindowManager windowManager = activity.getWindowManager();
        Display d = windowManager.getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);
        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;
        // Real metrics include system decor; the plain metrics exclude it. Example: real height
        // 2340, display height 2214 and a 72 px status bar leave 54, which exceeds 50, so a bar is
        // reported; any width difference also counts.
        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight - getStatusBarHeight(activity)) > 50;
    }

    /**
     * 判断是否是SmartBar设置
     */
    public boolean hasSmartBar(Activity activity) {
        // 判断是否存在SmartBar
        WindowManager windowManager = activity.getWindowManager();
        Display d = windowManager.getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);
        int realHeight = realDisplayMetrics.heightPixels;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        if (realHeight != displayHeight) {
            int temp = realHeight - displayHeight - getStatusBarHeight(activity);
            // Only a leftover strictly between 25 and 50 px counts: real 1920, display 1800 and a
            // 75 px status bar leave 45, which returns true.
            if (temp > 25 && temp < 50) {
                return true;
            }
        }
        return false;
    }

    // 允许窗口布局超出屏幕范围
    public void setLayoutStable(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * 根据是否是SmartBar或VirtualBar占用的空间再决定是否显示
     */
    public void setTranslucentStatusBar(Activity activity) {
        // Without a navigation bar, the layout just extends past the screen edges; with one, both
        // bars are hidden in sticky immersive mode.
        if (!hasNavigationBar(activity)) {
            setLayoutStable(activity);
        } else {
            setFullScreenTransparent(activity);
        }
    }

    /**
     * 无SmartBar占用的情况再设置深色显示
     */
    public void setDarkStatusBarIfNoNav(Activity activity){
        if( !hasNavigationBar(activity) ){
            setDarkStatusBar(activity);
        }
    }

    public void setFullScreenTransparent(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Sticky immersive hides both bars and lets them reappear briefly on a swipe, while
            // the LAYOUT flags keep content sized as if they were hidden. Below KitKat,
            // FLAG_FULLSCREEN hides only the status bar.
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

    }

    /*
     * 该代码完成对小米与魅族等手机statusbar字体颜色为深色的兼容
     * 返回 0：版本过低 1：系统接口 2：小米 3：魅族 4：均不支持
     */
    private int setDarkStatusBar(Activity activity) {
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            result = 1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // setSystemUiVisibility replaces the whole flag set, so flags applied earlier,
                // such as those from setFullScreenTransparent, are dropped here.
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else if (setMiuiDarkIcon(activity.getWindow(), true)) {
                result = 2;
            } else if (setMeizuDarkIcon(activity.getWindow(), true)) {
                result = 3;
            } else {
                // 4 is returned before the colour is touched; every other KitKat-and-later path
                // ends by passing a fully transparent colour to setStatusBarColor.
                return 4;
            }
            setStatusBarColor(activity, 0x00000000);
        }
        return result;
    }

    private boolean setMiuiDarkIcon(Window window, boolean darkIcon) {
        if (window != null) {
            Class<? extends Window> clazz = window.getClass();
            try {
                // setExtraFlags takes a value and a mask: passing the flag as both sets it, and
                // passing 0 with the flag as mask clears it. Any missing class, field or method
                // lands in the catch and returns false.
                int darkModeFlag = 0;
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (darkIcon) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);  //黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag); //清除黑色字体
                }
                return true;
            } catch (Exception e) {

            }
        }
        return false;
    }

    private boolean setMeizuDarkIcon(Window window, boolean darkIcon) {
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The bit comes from a static field, hence getInt(null), and is merged into the
                // window's attribute object; setAttributes writes it back so the window applies
                // the change.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (darkIcon) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }
}
