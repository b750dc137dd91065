/*
 * Hosts the app's four main pages (home, parking map, service, user) in a pager that cannot be
 * swiped and is driven by a bottom radio group, starting on the parking map. It also manages
 * location. A LocationMonitor mirrors the system location switch into the gps_switch_state
 * preference and starts MapManager locating when the switch turns on. checkLocationRequest asks
 * for location permissions at most once per activity instance, and after a denial it waits until
 * the day count since the stored denial time reaches 2. A first-time tip popup, a double-back exit
 * guard and an optional grayscale window are handled here as well.
 */
package com.dratavik.parkingwe.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Toast;

import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.application.PWApplication;
import com.dratavik.parkingwe.adapter.FragmentPageAdapter;
import com.dratavik.parkingwe.location.MapManager;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.location.UpdateChecker;
import com.dratavik.parkingwe.fragment.HomeFragment;
import com.dratavik.parkingwe.fragment.ParkMapFragment;
import com.dratavik.parkingwe.fragment.ServiceFragment;
import com.dratavik.parkingwe.fragment.UserFragment;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.DateUtils;
import com.dratavik.parkingwe.util.DateUtils2;
import com.dratavik.parkingwe.util.DialogHelper;
import com.dratavik.parkingwe.util.GrayscalePaintFactory;
import com.dratavik.parkingwe.util.LocationMonitor;
import com.dratavik.parkingwe.util.StatusBarHelper;
import com.dratavik.parkingwe.util.ToastUtils;
import com.dratavik.parkingwe.view.CustomRadioGroup;
import com.dratavik.parkingwe.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends BaseFragmentActivity {
    /**
     * Index of the checked radio child, which is not always the pager index; selectTab maps one to
     * the other.
     */
    private int currentTab = 1;
    private CustomViewPager viewPager;
    private CustomRadioGroup tabRadioGroup;
    /**
     * Set on the first permission request, so later calls in this activity instance ask for
     * nothing.
     */
    private boolean permissionRequested;
    /**
     * Written by the Timer thread in handleExitPress and read on the UI thread, hence volatile.
     */
    private volatile boolean exitPending = false;
    private LocationMonitor gpsMonitor;
    /**
     * Last location-switch state seen by the monitor callback. It starts false, so the first
     * enabled callback starts locating.
     */
    private boolean gpsEnabled = false;
    private List<String> permissionList;
    private PopupWindow permissionTipPopup;
    private HomeFragment homeFragment;
    private ParkMapFragment parkFragment;


    /**
     * Delegates to the home page. homeFragment is set only once initTabs has run, so a call made
     * earlier hits a null reference.
     */
    public void refreshHome(){
        homeFragment.refreshNearPark();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A one-shot preference flag asking for the map page. It is cleared before switching, so a
        // later resume does not switch again.
        if (PrefsUtils.getBoolean("park_fragment", false)) {
            PrefsUtils.putDefault("park_fragment", Boolean.FALSE);
            selectTab(1);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never finishes the activity directly; the event is consumed and routed through the
        // double-press check.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            handleExitPress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The first press arms exitPending for 2000 ms and shows a hint, and a second press inside
     * that window finishes the activity and asks the application to clear its data and exit. The
     * Timer runs its task on its own thread and is cancelled there, so that thread ends after one
     * use.
     */
    private void handleExitPress() {
        if (exitPending) {
            finish();
            PWApplication.getInstance().clearDataAndExit();
        } else {
            exitPending = true;
            ToastUtils.showText("再按一次退出程序");
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    exitPending = false;
                    timer.cancel();
                }
            }, 2000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check skips unregistering if the monitor was never created.
        if (null != gpsMonitor) {
            gpsMonitor.unregisterReceiver();
        }
    }

    /**
     * 布局
     */
    @Override
    protected void initLayout() {
        // A stable layout is applied only on devices without a navigation bar, before the base
        // layout and content view are set.
        if (!StatusBarHelper.getInstance().hasNavigationBar(this)) {
            StatusBarHelper.getInstance().setLayoutStable(this);
        }
        super.initLayout();
        setContentView(R.layout.activity_home);
        hideTitleBar();
        initTabs();
        initPermissionTip();

        // An update check starts every time the layout is initialised.
        new UpdateChecker().checkUpdate(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the gray flag is "0", the whole window is drawn through a hardware layer that uses
        // the paint from GrayscalePaintFactory, which affects every view on screen.
        if (AppPrefs.getAppGray().equals("0")){
            getWindow().getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE, GrayscalePaintFactory.createGrayscalePaint());
        }
        // 是否开启GPS
        gpsMonitor = new LocationMonitor(this, new LocationMonitor.LocationStateListener() {
            @Override
            public void onLocationStateChanged(boolean enabled) {
                // The preference is updated on every change, before the edge check below.
                PrefsUtils.putDefault("gps_switch_state", enabled);
                if(!enabled){
                    gpsEnabled = false;
                }else{
                    // Locating starts only on a change from false to true, so repeated enabled
                    // callbacks do not restart it. Turning the switch off resets the state, so the
                    // next turn-on starts locating again.
                    if(!gpsEnabled){
                        gpsEnabled = true;
                        MapManager.getInstance().startLocation();
                    }
                }
            }
        });
        // Seeds the preference with the current switch state, so the park-tab check has a value
        // before any callback arrives.
        PrefsUtils.putDefault("gps_switch_state", gpsMonitor.isLocationEnabled(this));
    }


    /**
     * 底部tab
     */
    private void initTabs() {
        viewPager = (CustomViewPager) findViewById(R.id.custom_viewpager);
        tabRadioGroup = (CustomRadioGroup) findViewById(R.id.custom_radiogroup);
        // Devices reported as having a smart bar get bottom padding equal to the navigation bar
        // height, which lifts the tabs above it.
        if(StatusBarHelper.getInstance().hasSmartBar(this)) {
            tabRadioGroup.setPadding(0, 0, 0, StatusBarHelper.getInstance().getNavigationBarHeight(this));
        }
        // App style "0" switches all four tabs to the alternate text colour selector and icon
        // selectors.
        if (AppPrefs.getAppStyles().equals("0")) {
            RadioButton tab_home = (RadioButton) findViewById(R.id.home);
            RadioButton tab_park = (RadioButton) findViewById(R.id.park);
            RadioButton tab_loan = (RadioButton) findViewById(R.id.loan);
            RadioButton tab_user = (RadioButton) findViewById(R.id.user);
            tab_home.setTextColor(getResources().getColorStateList(R.color.selector_tab_text1));
            tab_park.setTextColor(getResources().getColorStateList(R.color.selector_tab_text1));
            tab_loan.setTextColor(getResources().getColorStateList(R.color.selector_tab_text1));
            tab_user.setTextColor(getResources().getColorStateList(R.color.selector_tab_text1));
            tab_home.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.selector_tab_homepage1), null, null);
            tab_park.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.selector_tab_map1), null, null);
            tab_loan.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.selector_tab_serve1), null, null);
            tab_user.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.selector_tab_userinfo1), null, null);
        }
        // The order of this list sets the pager indexes 0 to 3 that the tab listener and selectTab
        // use.
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        homeFragment = new HomeFragment();
        parkFragment = new ParkMapFragment();
        fragmentList.add(homeFragment);
        fragmentList.add(parkFragment);
        fragmentList.add(new ServiceFragment());
        fragmentList.add(new UserFragment());
        FragmentPageAdapter fragmentAdapter = new FragmentPageAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(fragmentAdapter);
        // Swiping is off, so pages change only through the tabs or selectTab.
        viewPager.setCanScroll(false);
        // Opens on the map page, which matches the initial currentTab of 1.
        viewPager.setCurrentItem(1);
        // A limit of 3 on a four-page pager keeps every page alive whichever one is shown, so
        // switching tabs does not recreate fragments.
        viewPager.setOffscreenPageLimit(3);
        tabRadioGroup.setOnCheckedChangeListener(new CustomRadioGroup.CheckedIdListener() {
            @Override
            public void onCheckedIdChanged(CustomRadioGroup group, int checkId) {
                switch (checkId) {
                    case R.id.home:
                        // 点击首页
                        viewPager.setCurrentItem(0);
                        currentTab = 0;
                        break;
                    case R.id.park:
                        // 点击停车场
                        viewPager.setCurrentItem(1);
                        currentTab = 1;
                        // The warning shows when no saved position exists or the last recorded
                        // switch state is off.
                        if (TextUtils.isEmpty(AppPrefs.getCurrentLocationLatLng()) || !PrefsUtils.getBoolean("gps_switch_state", false)) {
                            ToastUtils.showCentered("未开启定位，无法查找附近停车场", Toast.LENGTH_LONG);
                        }
                        break;
                    case R.id.loan:
                        viewPager.setCurrentItem(2);
                        currentTab = 2;
                        break;
                    case R.id.user:
                        // 点击用户
                        viewPager.setCurrentItem(3);
                        currentTab = 3;
                        break;
                }
            }
        });
    }

    /**
     * 切换tab
     */
    public void selectTab(int currentItem) {
        // The radio child index skips 2 for pages above 1. Pages 0 and 1 map to children 0 and 1,
        // page 2 maps to child 3, and page 3 maps to child 4.
        currentTab = currentItem > 1 ? currentItem + 1 : currentItem;
        viewPager.setCurrentItem(currentItem);
        tabRadioGroup.check(tabRadioGroup.getChildAt(currentTab).getId());
        // Unlike the tab listener, this warns on every call, whatever page was selected.
        if (TextUtils.isEmpty(AppPrefs.getCurrentLocationLatLng()) || !PrefsUtils.getBoolean("gps_switch_state", false)) {
            ToastUtils.showCentered("未开启定位，无法查找附近停车场", Toast.LENGTH_LONG);
        }
    }

    /**
     * 检查定位权申请
     */
    public void checkLocationRequest() {
        // Defaulting to 2 means a user with no stored denial time is asked straight away.
        long dateLong = 2;
        String dateLast = PrefsUtils.getString(Manifest.permission.ACCESS_FINE_LOCATION, "");
        if (!dateLast.equals("")) {
            // The stored value is the time of the last denial, written in
            // onRequestPermissionsResult. A count below 2 leaves the user unasked.
            dateLong = DateUtils.getDaysBetween(DateUtils2.formatNow("yyyy-MM-dd HH:mm:ss"), dateLast);
        }
        if (dateLong >= 2) {
            requestLocationPermission();
        }
    }

    /**
     * 定位权限申请
     */
    private void requestLocationPermission() {
        // Runtime permission requests exist only from API 23 (M); on lower versions nothing is
        // requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M&&!permissionRequested) {
            permissionRequested = true;
            permissionList = new ArrayList<>();
            String permission[] = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            for (String p : permission) {
                if (checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(p);
                }
            }
            // Nothing is asked when both permissions are already granted, and permissionRequested
            // stays true either way.
            if (!permissionList.isEmpty()) {
                // The tip popup appears only until the first result has been handled, because
                // onRequestPermissionsResult clears PERMISSION_FIRST.
                if (PrefsUtils.getBoolean("PERMISSION_FIRST", true)) {
                    permissionTipPopup.showAtLocation(viewPager, Gravity.TOP, 0, 0);
                }
                // Request code 0 is the code that onRequestPermissionsResult treats as the
                // throttled path that records the denial time.
                requestPermissions(permissionList.toArray(new String[permissionList.size()]), 0);
            }
        }
    }

    /**
     * 权限申请提示
     */
    private void initPermissionTip() {
        // Built once in initLayout. requestLocationPermission and onRequestPermissionsResult use
        // this popup, so initLayout must have run before either of them.
        View view = getLayoutInflater().inflate(R.layout.popup_location_tip, null);
        permissionTipPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup receives input while it is shown.
        permissionTipPopup.setFocusable(true);
        permissionTipPopup.setAnimationStyle(R.style.CarPortPopupAnim);
    }

    /**
     * 定位权申请回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The tip is dismissed whatever the outcome.
        if (permissionTipPopup.isShowing()) {
            permissionTipPopup.dismiss();
        }
        // Only the first returned permission and its result are examined.
        if (grantResults.length > 0 && (permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION) || permissions[0].equals(Manifest.permission.ACCESS_COARSE_LOCATION))) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                MapManager.getInstance().startLocation();
            } else {
                // Code 0 records the denial time that checkLocationRequest uses for throttling;
                // any other code shows an explanatory dialog instead.
                if (requestCode==0){
                    PrefsUtils.putDefault(Manifest.permission.ACCESS_FINE_LOCATION, DateUtils2.formatNow("yyyy-MM-dd HH:mm:ss"));
                }else{
                    new DialogHelper().showMessageDialog(this, "定位权限未开启", "您未开启定位权限，无法查找附近停车场，\n请到设置-定位服务中开启停车百事通位置信息权限。");
                }
            }
        }
        // Cleared after any result, so the tip popup appears for one request only.
        PrefsUtils.putDefault("PERMISSION_FIRST", Boolean.FALSE);
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Starts locating once fine location is granted while the details-settings flag is set,
        // then clears the flag so this happens only once.
        if (PrefsUtils.getBoolean("ACTION_APPLICATION_DETAILS_SETTINGS", false) && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            PrefsUtils.putDefault("ACTION_APPLICATION_DETAILS_SETTINGS", Boolean.FALSE);
            MapManager.getInstance().startLocation();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
