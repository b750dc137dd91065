/*
 * Drives the map screen for finding parking: it hosts a map view, a row of filter check boxes, a
 * paging detail card and a draggable bottom list, and receives MapListener callbacks from
 * MapManager. When MapManager reports a result count, setMapType builds the pager and fills the
 * list from ReservedMarkers or ChargingMarkers, and the "isCharging" preference picks between
 * them. Page changes and marker taps move the highlighted marker, and a camera move hides the card
 * and shows the collapsed list. City and search activities return with result code 200; that
 * intent is posted to a handler, which updates the title and recentres the map. onCreateView
 * inflates and wires the views once per instance, and the map's lifecycle calls are forwarded from
 * the fragment's own.
 */
package com.dratavik.parkingwe.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.iflytek.cloud.SpeechError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.ACityListActivity;
import com.dratavik.parkingwe.activity.HomeActivity;
import com.dratavik.parkingwe.activity.LoginActivity;
import com.dratavik.parkingwe.activity.ParkListActivity;
import com.dratavik.parkingwe.activity.ReportActivity;
import com.dratavik.parkingwe.activity.SearchActivity;
import com.dratavik.parkingwe.activity.WebFillingStation;
import com.dratavik.parkingwe.adapter.ChargingPileListAdapter;
import com.dratavik.parkingwe.adapter.ParkListAdapter2;
import com.dratavik.parkingwe.adapter.ParkPagerAdapter;
import com.dratavik.parkingwe.application.SdkInitializer;
import com.dratavik.parkingwe.bean.ReservedParkingAreaInfo;
import com.dratavik.parkingwe.bean.UserChangingPileInfo;
import com.dratavik.parkingwe.action.ChargingMarkers;
import com.dratavik.parkingwe.action.ReservedMarkers;
import com.dratavik.parkingwe.callback.MapListener;
import com.dratavik.parkingwe.location.MapController;
import com.dratavik.parkingwe.location.MapManager;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.location.VoiceInput;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.DensityUtils;
import com.dratavik.parkingwe.util.NetworkStatusUtils;
import com.dratavik.parkingwe.util.RapidClickChecker;
import com.dratavik.parkingwe.util.ScreenUtils;
import com.dratavik.parkingwe.util.StatusBarHelper;
import com.dratavik.parkingwe.util.ToastUtils;
import com.dratavik.parkingwe.view.CustomViewPager;
import com.dratavik.parkingwe.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图找车
 */

public class ParkMapFragment extends BaseFragment implements MapListener {

    /**
     * Gets a top padding of the status bar height in initViews, but only when the device has no
     * navigation bar.
     */
    @ViewInject(R.id.map_linearlayout)
    private LinearLayout mapLayout;                 //地图页主体部分
    /**
     * Host activity saved in onAttach; startLocate and clearMarkers cast it to HomeActivity, so
     * the fragment must be attached to that activity.
     */
    private Context context;
    @ViewInject(R.id.city_location)
    private TextView cityText;                      //标题城市
    @ViewInject(R.id.park_list)
    private ImageView parkListButton;               //标题列表按钮
    @ViewInject(R.id.micro_phone)
    private ImageView micButton;                    //标题麦克风按钮
    @ViewInject(R.id.search_text)
    private TextView searchText;                    //标题搜索文本
    @ViewInject(R.id.vehicle_price_check)
    private CheckBox priceCheck;                    //车辆价格开关
    @ViewInject(R.id.traffic_status_check)
    private CheckBox trafficCheck;                  //实时路况开关
    @ViewInject(R.id.park_model_free)
    private CheckBox freeCheck;                     //自由泊位开关
    @ViewInject(R.id.park_model_change)
    private CheckBox changeCheck;                   //预约泊位
    @ViewInject(R.id.park_charging_pile)
    private CheckBox chargingCheck;                 //充电桩
    @ViewInject(R.id.park_filling_station)
    private CheckBox fillingCheck;                  //加油站按钮
    @ViewInject(R.id.park_map_location)
    private ImageView locationButton;               //回到定位按钮
    @ViewInject(R.id.park_info_report)
    private ImageView reportButton;                 //上报按钮
    @ViewInject(R.id.park_map_zoomin)
    private ImageView zoomInButton;                 //地图放大按钮
    @ViewInject(R.id.park_map_zoomout)
    private ImageView zoomOutButton;                //地图缩小按钮
    @ViewInject(R.id.map_framelayout)
    private FrameLayout mapFrame;                   //地图FrameLayout布局
    /**
     * Created by MapController in initViews and added into mapFrame; onResume, onPause and
     * onDestroy are passed on to it.
     */
    private MapView mapView;                        //地图
    @ViewInject(R.id.park_viewPager)
    private CustomViewPager pager;                  //停车场详情ViewPager
    @ViewInject(R.id.viewpager_layout)
    private RelativeLayout pagerLayout;             //停车场详情RelativeLayout布局用于隐藏为0数据时pagerLayout界面
    /**
     * Replaced with a new adapter each time setMapType gets a count of at least 1; setZoom reads
     * its page count.
     */
    private ParkPagerAdapter pagerAdapter;          //停车场详情适配器
    /**
     * Zero-based index of the highlighted marker, not a pager position; reset to 0 on new results
     * and on any mode switch.
     */
    private int currentIndex;                       //当前索引
    @ViewInject(R.id.map_bottomlayout)
    private LinearLayout bottomLayout;              //停车场列表父布局
    @ViewInject(R.id.map_parklayout)
    private LinearLayout parkLayout;                //停车场列表子布局
    @ViewInject(R.id.park_list_rv)
    private RecyclerView listView;                  //停车场列表
    @ViewInject(R.id.bottom_text)
    private TextView bottomText;                    //无停车场时的提示文本
    private int screenHeight;                       //屏幕高度
    /**
     * 45 dp converted to pixels; the list panel snaps to this height or to half the screen height.
     */
    private int collapsedHeight;                    //收起时停车列表高度
    /**
     * Y positions of the current touch on parkLayout, relative to that view.
     */
    private float downY, moveY, upY;                //停车列表按下、移动、抬起时高度
    /**
     * Kept after the first onCreateView so later calls return the same inflated and wired view.
     */
    private View rootView;                          //当前布局
    /**
     * Filled from ReservedMarkers.items in setMapType and given to the list adapter.
     */
    private List<ReservedParkingAreaInfo> reservedAreas;//停车场列表
    private ParkListAdapter2 reservedAdapter;         //停车场列表适配器
    /**
     * Filled from ChargingMarkers.items in setMapType when "isCharging" is set.
     */
    private List<UserChangingPileInfo> chargingPiles;   //充电桩列表
    private ChargingPileListAdapter chargingAdapter;    //充电桩列表适配器

    //地图ViewPager翻页监听器
    CustomViewPager.PageChangeListener pageListener = new CustomViewPager.PageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            pagerLayout.invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            // Pages are mapped to marker indices with one extra page at each end; with 5 pages,
            // page 0 maps to index 2, page 4 to index 0 and page 2 to index 1.
            int count = pager.getAdapter().getCount();
            if (0 == position) {
                position = count - 3;
            } else if (count - 1 == position) {
                position = 0;
            } else {
                position = position - 1;
            }

            // The marker at the old currentIndex is updated with false before the new one is
            // updated with true, so it must run before currentIndex is overwritten below.
            if (PrefsUtils.getBoolean("isCharging", false)) { //过滤充电桩
                ChargingMarkers.getInstance().updateMarkers(false, false, currentIndex);
                ChargingMarkers.getInstance().updateMarkers(false, true, position);
            } else {
                ReservedMarkers.getInstance().updateMarkers(false, false, currentIndex);
                ReservedMarkers.getInstance().updateMarkers(false, true, position);
            }
            // Stored so the next page change or moveCamera can address the marker that is
            // highlighted now.
            currentIndex = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // State 0 means the scroll has settled; only then is an edge page swapped for its
            // twin.
            if (0 == state) {
                int currentItem = pager.getCurrentItem();
                int count = pager.getAdapter().getCount();
                if (2 > count) {
                    return;
                }

                if (0 == currentItem) {
                    // Jumps without animation to the page that maps to the same index; with 5
                    // pages, page 0 jumps to 3 (both index 2) and page 4 jumps to 1 (both index
                    // 0).
                    pager.setCurrentItem(count - 2, false);
                } else if (count - 1 == currentItem) {
                    pager.setCurrentItem(1, false);
                }
            }
        }
    };
    //开关切换监听器
    CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        // The free, reserved and charging boxes are kept mutually exclusive. Checking one while
        // another is on unchecks the other, which calls this listener again with false; that
        // nested call clears overlays and sets the zoom. For example, checking free while charging
        // is on writes "isFree" true, unchecks charging, and the charging branch then sees
        // freeCheck checked and zooms to 15.
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {

            switch (button.getId()) {

                case R.id.park_model_free:
                    currentIndex = 0;
                    // The preference is written before any box is unchecked, so the nested call
                    // already reads the new mode.
                    PrefsUtils.putDefault("isFree", isChecked);
                    if (isChecked && chargingCheck.isChecked()) {

                        chargingCheck.setChecked(false);
                    } else if (isChecked && changeCheck.isChecked()) {

                        changeCheck.setChecked(false);
                    } else if (null != MapManager.getInstance().getCurrentLocation()) {

                        MapManager.getInstance().clearOverlays();
                        MapManager.getInstance().
                                setZoom((isChecked || changeCheck.isChecked() || chargingCheck.isChecked()) ? 15.0F : 17.0F);
                    }
                    break;
                case R.id.park_charging_pile:
                    currentIndex = 0;
                    PrefsUtils.putDefault("isCharging", isChecked);
                    if (isChecked && freeCheck.isChecked()) {
                        freeCheck.setChecked(false);
                    } else if (isChecked && changeCheck.isChecked()) {

                        changeCheck.setChecked(false);
                    } else if (null != MapManager.getInstance().getCurrentLocation()) {
                        MapManager.getInstance().clearOverlays();
                        LogUtils.e("=========" + (isChecked || freeCheck.isChecked() || changeCheck.isChecked()));
                        MapManager.getInstance().
                                setZoom((isChecked || freeCheck.isChecked() || changeCheck.isChecked()) ? 15.0F : 17.0F);
                    }
                    break;
                case R.id.park_model_change:
                    currentIndex = 0;
                    PrefsUtils.putDefault("isReserve", isChecked);

                    if (isChecked && freeCheck.isChecked()) {

                        freeCheck.setChecked(false);
                    } else if (isChecked && chargingCheck.isChecked()) {

                        chargingCheck.setChecked(false);
                    } else if (null != MapManager.getInstance().getCurrentLocation()) {

                        MapManager.getInstance().clearOverlays();
                        MapManager.getInstance().
                                setZoom((isChecked || freeCheck.isChecked() || chargingCheck.isChecked()) ? 15.0F : 17.0F);
                    }
                    break;
                case R.id.vehicle_price_check:
                    PrefsUtils.putDefault("isShowNum", isChecked);
                    // Redraws the reserved-parking markers with the new "isShowNum" value, keeping
                    // the current highlight index.
                    ReservedMarkers.getInstance().updateMarkers(true, true, currentIndex);
                    break;
                case R.id.traffic_status_check:
                    MapManager.getInstance().setTrafficEnabled(isChecked);
                    ToastUtils.showText(isChecked ? "开启实时路况" : "关闭实时路况");
                    break;
                case R.id.park_filling_station:
                    // Behaves as a button: only the change to checked acts, and onResume unchecks
                    // it again, which does nothing here.
                    if (isChecked && !RapidClickChecker.isRapidClick()) {

                        if (AppPrefs.isLoggedIn()) {
                            startActivity(new Intent(getActivity(), WebFillingStation.class));
                        } else {
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        }
                    }
                    break;
            }
        }
    };

    //地图点击监听器
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.city_location:    //城市
                    if (!RapidClickChecker.isRapidClick()) {

                        // Request code 100 is shared with both search launches; onActivityResult
                        // only checks for result code 200.
                        startActivityForResult(new Intent(getActivity(), ACityListActivity.class), 100);
                    }
                    break;

                case R.id.park_list:        //停车场列表
                    if (!RapidClickChecker.isRapidClick()) {

                        // The list screen opens only once a current location exists; before that a
                        // "locating" toast is shown.
                        if (null != MapManager.getInstance().getCurrentLocation()) {
                            startActivity(new Intent(getActivity(), ParkListActivity.class));
                        } else {
                            ToastUtils.showText("正在定位中，请稍后");
                        }
                    }
                    break;

                case R.id.micro_phone:      //语音搜索
                    // Checks network first, then the record-audio permission; if it is missing,
                    // request code 2 is used and onRequestPermissionsResult repeats the voice
                    // start below.
                    if (!NetworkStatusUtils.getInstance().isNetworkAvailable(getActivity())) {

                        ToastUtils.showToast(R.string.no_network);
                    } else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)
                            != PackageManager.PERMISSION_GRANTED) {

                        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.READ_CONTACTS, Manifest.permission.LOCATION_HARDWARE}, 2);
                    } else {

                        SdkInitializer.getInstance().initSpeech();
                        VoiceInput.getInstance().init(getActivity());

                        VoiceInput.getInstance().startListening(new VoiceInput.RecognizerCallback() {

                            @Override
                            public void onResult(String value, boolean last) {

                                // The last flag is not read, so every result callback starts a
                                // SearchActivity with the recognised text.
                                Intent intent = new Intent(getActivity(), SearchActivity.class);
                                intent.putExtra("search_type", true);
                                intent.putExtra("value", value);
                                startActivityForResult(intent, 100);
                            }

                            @Override
                            public void onError(SpeechError error) {

                                LogUtils.e(error.getErrorDescription());
                            }
                        });
                    }
                    break;

                case R.id.search_text:      //搜索
                    if (!RapidClickChecker.isRapidClick()) {
                        startActivityForResult(new Intent(getActivity(), SearchActivity.class), 100);
                    }
                    break;

                case R.id.park_map_zoomin: //地图拉近
                    MapManager.getInstance().zoomInOut(true);
                    break;

                case R.id.park_map_zoomout: //地图拉远
                    MapManager.getInstance().zoomInOut(false);
                    break;

                case R.id.park_map_location: //地图回到定位

                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {

                        // Requested with code 1; when granted already, MapManager starts locating
                        // instead.
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                    } else { //地图定位

                        MapManager.getInstance().startLocation();
                    }
                    break;

                case R.id.park_info_report: //上报信息
                    if (!RapidClickChecker.isRapidClick()) {
                        startActivity(new Intent(getActivity(), ReportActivity.class));
                    }
                    break;

                default:
                    break;
            }
        }
    };

    //搜索消息处理器
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // what 1 is only posted by onActivityResult, and obj is the returned intent.
            if (message.what == 1) {

                Intent intent = (Intent) message.obj;
                String city = intent.getStringExtra("city");
                String searchName = intent.getStringExtra("search_text");

                // Keeps the text after "省" and drops the final character; for example "浙江省杭州市" has
                // "省" at index 2, so substring(3, 5) gives "杭州", and "深圳市" gives "深圳".
                city = city.indexOf("省") > 0 ?
                        city.substring(city.indexOf("省") + 1, city.length() - 1) : city.substring(0, city.length() - 1);
                cityText.setText(city);
                // An empty search name falls back to the hint text.
                searchText.setText("".equals(searchName) ? getString(R.string.search_hint) : searchName);
                // Index 0 is taken as latitude and index 1 as longitude.
                double[] doubles = intent.getDoubleArrayExtra("search_point");
                MapManager.getInstance().moveCamera(new LatLng(doubles[0], doubles[1]));
            }
            // Returning false also lets the Handler's own handleMessage run.
            return false;
        }
    });

    /**
     * 初始化停车场列表面板
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initListPanel() {
        screenHeight = ScreenUtils.getInstance().getScreenHeight(getActivity());
        collapsedHeight = DensityUtils.dpToPx(45.0F);
        // Runs last in initViews and creates the two lists that setMapType later fills, so it must
        // run before any MapListener result arrives.
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        reservedAreas = new ArrayList<>();
        chargingPiles = new ArrayList<>();
        parkLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = event.getY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        moveY = event.getY();
                        // Moves of 10 px or less from the press point are ignored, so small jitter
                        // during a tap does not resize the panel.
                        if (Math.abs(downY - moveY) > 10) {
                            // moveY is relative to parkLayout, so dragging above its top gives a
                            // negative value that grows the panel; for example height 200 with the
                            // finger at y = -50 gives 250.
                            int aa = bottomLayout.getHeight() - Float.valueOf(moveY).intValue();
                            setBottomHeight(aa);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        upY = event.getY();
                        //增加拖动不滑动时的点击事件
                        if (Math.abs(downY - upY) == 0 || Math.abs(downY - moveY) <= 10) {
                            setBottomHeight(bottomLayout.getHeight() == collapsedHeight ?
                                    screenHeight / 2 : collapsedHeight);
                        } else {

                            // After a drag the panel snaps: taller than the screen or no taller
                            // than a quarter of it collapses, anything else becomes half; with a
                            // screen of 1920 px, 400 collapses and 700 becomes 960.
                            int bb = bottomLayout.getHeight() > screenHeight ||
                                    bottomLayout.getHeight() - screenHeight / 4 <= 0 ?
                                    collapsedHeight : screenHeight / 2;
                            setBottomHeight(bb);
                            SystemClock.sleep(50);
                        }
                        break;
                }
                // Every event is consumed so the gesture stays with this panel.
                return true;
            }
        });
    }

    /**
     * 初始化布局界面
     *
     * @param savedInstanceState
     */

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void initViews(Bundle savedInstanceState) {
        // Without a navigation bar the map layout is pushed below the status bar.
        if (!StatusBarHelper.getInstance().hasNavigationBar(getActivity())) {

            mapLayout.setPadding(0, StatusBarHelper.getInstance().getStatusBarHeight(getActivity()), 0, 0);
        }

        // The view is created, added to the frame and given onCreate before MapManager gets this
        // fragment as its callback.
        mapView = (MapView) MapController.getInstance(this).createView(getActivity());
        mapFrame.addView(mapView);
        MapController.getInstance(this).onCreate(savedInstanceState);
        MapManager.getInstance().setCallback(this);

        pager.setOnPageChangeListener(pageListener);
        pager.setCanScroll(false);
        cityText.setOnClickListener(clickListener);
        searchText.setOnClickListener(clickListener);
        micButton.setOnClickListener(clickListener);
        parkListButton.setOnClickListener(clickListener);
        locationButton.setOnClickListener(clickListener);
        zoomInButton.setOnClickListener(clickListener);
        zoomOutButton.setOnClickListener(clickListener);
        reportButton.setOnClickListener(clickListener);

        priceCheck.setOnCheckedChangeListener(checkListener);
        // The listener is attached first so restoring a saved true value also fires it and
        // refreshes the markers.
        priceCheck.setChecked(PrefsUtils.getBoolean("isShowNum", false));
        trafficCheck.setOnCheckedChangeListener(checkListener);
        freeCheck.setOnCheckedChangeListener(checkListener);
        changeCheck.setOnCheckedChangeListener(checkListener);
        chargingCheck.setOnCheckedChangeListener(checkListener);
        fillingCheck.setOnCheckedChangeListener(checkListener);
        initListPanel();
    }

    /**
     * 设置列表面板高度
     */

    private void setBottomHeight(int viewHeight) {

        // Sets the panel height in pixels; setLayoutParams asks for a new layout.
        ViewGroup.LayoutParams params = bottomLayout.getLayoutParams();
        params.height = viewHeight;
        bottomLayout.setLayoutParams(params);
    }

    /**
     * 根据停车场数量显示详情界面或无数据提示
     *
     * @param count 停车场数量，小于 1 时显示无数据提示
     */

    @Override
    public void setMapType(int count) {
        if (1 <= count) {

            currentIndex = 0;
            // Keeps up to 4 neighbouring pages alive: 5 or more parks give 4, 4 parks give 3, 2 or
            // 3 give 2, and 1 gives 1.
            pager.setOffscreenPageLimit(count > 4 ? 4 : (count > 3 ? 3 : (count > 1 ? 2 : 1)));
            pagerAdapter = new ParkPagerAdapter(getActivity(), count);
            pager.setAdapter(pagerAdapter);
            // With 2 or more parks the pager starts on page 1, the first page after the leading
            // extra page, which maps to index 0.
            pager.setCurrentItem(2 > count ? 0 : 1, false);

            if (bottomText.getVisibility() == View.VISIBLE) {
                bottomText.setVisibility(View.GONE);
            }

            if (bottomLayout.getVisibility() == View.VISIBLE) {
                bottomLayout.setVisibility(View.GONE);
            }

            pagerLayout.setVisibility(View.VISIBLE);
            // A new list adapter is built from whichever marker set the "isCharging" preference
            // selects.
            if (PrefsUtils.getBoolean("isCharging", false)) { //过滤充电桩
                chargingPiles.clear();
                chargingPiles.addAll(ChargingMarkers.getInstance().items);
                chargingAdapter = new ChargingPileListAdapter(getActivity(), chargingPiles);
                listView.setAdapter(chargingAdapter);
            } else {
                reservedAreas.clear();
                reservedAreas.addAll(ReservedMarkers.getInstance().items);
                reservedAdapter = new ParkListAdapter2(getActivity(), reservedAreas);
                listView.setAdapter(reservedAdapter);
            }

        } else {

            // No parks: both stored positions are cleared to empty strings and only the no-data
            // text stays visible.
            PrefsUtils.putDefault("current_recommend_latLng", "");
            PrefsUtils.putDefault("current_recent_latLng", "");
            pagerLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            bottomText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 选中指定停车场并显示其详情页
     *
     * @param zoom 停车场索引
     */

    @Override
    public void setZoom(int zoom) {
        // Only when the tapped index equals currentIndex is the marker highlighted here; for other
        // indices the page change below goes through onPageSelected, which clears the old marker
        // and highlights the new one.
        if (currentIndex == zoom) {

            if (PrefsUtils.getBoolean("isCharging", false)) {
                ChargingMarkers.getInstance().updateMarkers(false, true, zoom);
            } else {
                ReservedMarkers.getInstance().updateMarkers(false, true, zoom);
            }
        }
        bottomLayout.setVisibility(View.GONE);
        pagerLayout.setVisibility(View.VISIBLE);
        // With more than one page, index 0 maps to page 1 because of the leading extra page.
        pager.setCurrentItem(1 < pagerAdapter.getCount() ? zoom + 1 : zoom, false);
    }

    /**
     * 摄像头移动
     *
     * @param position 地图位置
     */

    @Override
    public void moveCamera(LatLng position) {

        if (PrefsUtils.getBoolean("isCharging", false)) { //过滤充电桩

            // With no markers nothing changes, so the card and panel stay as they are.
            if (0 >= ChargingMarkers.getInstance().items.size()) {
                return;
            }
            ChargingMarkers.getInstance().updateMarkers(false, false, currentIndex);
        } else {

            if (0 >= ReservedMarkers.getInstance().items.size()) {
                return;
            }
            ReservedMarkers.getInstance().updateMarkers(false, false, currentIndex);
        }

        // Hides the detail card and shows the list panel collapsed to its 45 dp handle.
        pagerLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
        setBottomHeight(collapsedHeight);

    }

    @Override
    public void startLocate() {
        ((HomeActivity) context).checkLocationRequest();
    }

    @Override
    public void stopLocate() {
        // getString needs an attached fragment, so the loading toast is skipped when the fragment
        // is not added.
        if (isAdded()) {
            setSubtitle(getString(R.string.locate_loading));
        }
    }

    @Override
    public void clearMarkers() {
        // Cancels any toast, restores the search hint and asks HomeActivity to refresh its home
        // screen.
        ToastUtils.cancelToast();
        searchText.setText(R.string.search_hint);
        ((HomeActivity) context).refreshHome();
    }

    @Override
    public void setTitle(String title) {
        // Drops the final character, so "杭州市" shows as "杭州"; an empty title shows the default city
        // string.
        cityText.setText(title.length() > 0 ? title.substring(0, title.length() - 1) : getString(R.string.city));
        // The reserved-parking box is shown only when the full title is "杭州市" or "深圳市".
        changeCheck.setVisibility(title.equals("杭州市") || "深圳市".equals(title) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSubtitle(String subtitle) {
        ToastUtils.showText(subtitle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 200 comes back from the city and search screens; the intent is handed to the
        // handler so it is handled on a later pass of the message loop.
        if (200 == resultCode) {

            Message message = handler.obtainMessage();
            message.what = 1;
            message.obj = data;
            handler.sendMessage(message);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused view must leave its old parent first, because a view can be added to only one
        // parent.
        if (null != rootView) {

            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeView(rootView);
            }
        } else {
            // Inflating, injecting and initViews run once per instance, so listeners and the map
            // view are never set up twice.
            rootView = inflater.inflate(R.layout.fragment_park2, container, false);
            ViewUtils.inject(this, rootView);
            initViews(savedInstanceState);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (null != handler) {
            // Drops a queued search result so it does not update views after the fragment is
            // destroyed.
            this.handler.removeCallbacksAndMessages(null);
        }
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2) {
            // Only the first result, for RECORD_AUDIO, decides whether voice input starts.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                SdkInitializer.getInstance().initSpeech();
                VoiceInput.getInstance().init(getActivity());
                VoiceInput.getInstance().startListening(new VoiceInput.RecognizerCallback() {

                    @Override
                    public void onResult(String value, boolean last) {

                        Intent intent = new Intent(getActivity(), SearchActivity.class);
                        intent.putExtra("search_type", true);
                        intent.putExtra("value", value);
                        startActivityForResult(intent, 100);
                    }

                    @Override
                    public void onError(SpeechError error) {

                        LogUtils.e(error.getErrorDescription());
                    }
                });

            } else {

                ToastUtils.showText("未开启录音权限,请开启权限");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // Resets the filling-station box when returning from the screen it opened, so it can be
        // tapped again.
        if (fillingCheck.isChecked()) {
            fillingCheck.setChecked(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets MapController save the map state into the same bundle that initViews later passes
        // to its onCreate.
        MapController.getInstance(this).onSaveInstanceState(outState);
    }
}
