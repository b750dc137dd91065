/*
 * Builds the home screen. It shows a looping activity banner, a looping business pager, a flipping
 * announcement ticker, a nearest-parking card, a grid of up to four points goods, and shortcut
 * buttons for reserve, nearby, fast and share parking. onCreateView inflates and injects the views
 * once, initViews wires listeners and adapters, and loadHomeData then fires the network requests.
 * Each HTTP callback parses or forwards JSON and posts a numbered message to messageHandler, which
 * updates the views. Both pagers show padded lists whose first two entries are repeated at the
 * end, and a background thread advances the banner until onDestroy clears autoScrolling.
 */
package com.dratavik.parkingwe.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.GoodsDetailActivity;
import com.dratavik.parkingwe.activity.HomeActivity;
import com.dratavik.parkingwe.activity.IntegralMallActivity;
import com.dratavik.parkingwe.activity.LoginActivity;
import com.dratavik.parkingwe.activity.ReserveListActivity;
import com.dratavik.parkingwe.activity.ShareParkListActivity;
import com.dratavik.parkingwe.activity.WebActivity;
import com.dratavik.parkingwe.adapter.ActivityBannerAdapter;
import com.dratavik.parkingwe.adapter.ViewPagerAdapter;
import com.dratavik.parkingwe.adapter.GoodsAdapter;
import com.dratavik.parkingwe.bean.ActivityInfoBean;
import com.dratavik.parkingwe.bean.InformationInfo;
import com.dratavik.parkingwe.bean.InteGoods;
import com.dratavik.parkingwe.bean.ReservedParkingAreaInfo;
import com.dratavik.parkingwe.bean.UserInfoBean;
import com.dratavik.parkingwe.location.BitmapCache;
import com.dratavik.parkingwe.location.MapManager;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.action.ParkNavigator;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.DistanceFormatter;
import com.dratavik.parkingwe.util.RapidClickChecker;
import com.dratavik.parkingwe.util.SpanUtils;
import com.dratavik.parkingwe.util.DensityUtils;
import com.dratavik.parkingwe.util.NumberFormatUtils;
import com.dratavik.parkingwe.util.ToastUtils;
import com.dratavik.parkingwe.view.BannerViewPager;
import com.dratavik.parkingwe.view.BannerHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment {

    /**
     * Saved in onAttach. Message case 3 reads dimensions and colours through it.
     */
    private Context context;
    /**
     * Kept across onCreateView calls, so inflation, injection, initViews and loadHomeData run only
     * for the first call; later calls reuse this view.
     */
    private View rootView;
    /**
     * Container of the business pager. It is invalidated on every business scroll frame, hidden
     * once points goods are shown, and shown again when the goods request reports status 3.
     */
    @ViewInject(R.id.viewpager_layout)
    private LinearLayout viewPagerLayout;
    /**
     * Banner pager. It is filled in message case 2 from pageViews and advanced by the
     * startAutoScroll thread.
     */
    @ViewInject(R.id.banner_viewpaper)
    private BannerViewPager bannerViewPager;
    /** 停车业务 */
    @ViewInject(R.id.business_viewpager)
    private ViewPager businessViewPager;
    /** 停车服务 */
    @ViewInject(R.id.home_reserve)
    private TextView reserveButton;
    /**
     * The nearby, fast and share shortcuts below all route their clicks through homeClickListener.
     */
    @ViewInject(R.id.home_near)
    private TextView nearButton;
    @ViewInject(R.id.home_fast)
    private TextView fastButton;
    @ViewInject(R.id.home_share)
    private TextView shareButton;
    @ViewInject(R.id.news_viewflipper)
    private ViewFlipper newsViewFlipper;
    /**
     * Nearest-park card. Message case 3 makes it visible only when the response carries park data.
     */
    @ViewInject(R.id.ll_near_park)
    private LinearLayout nearParkLayout;
    /** 默认无信息图 */
    @ViewInject(R.id.no_msg)
    private LinearLayout noMsgLayout;
    /** 停车场信息布局 */
    @ViewInject(R.id.ll_park_detail)
    private LinearLayout parkDetailLayout;
    /**
     * Shows the count of nearby parks, with the number enlarged and coloured in message case 3.
     */
    @ViewInject(R.id.tv_near_park)
    private TextView nearParkText;
    @ViewInject(R.id.tv_park_name)
    private TextView parkNameText;
    @ViewInject(R.id.tv_park_addr)
    private TextView parkAddressText;
    @ViewInject(R.id.tv_park_cost)
    private TextView parkCostText;
    @ViewInject(R.id.tv_park_price)
    private TextView parkPriceText;
    @ViewInject(R.id.tv_park_reserve)
    private TextView parkReserveText;
    @ViewInject(R.id.tv_park_navigation)
    private TextView parkNavigationText;
    @ViewInject(R.id.tv_park_distance)
    private TextView parkDistanceText;
    /** 查看附近停车场 */
    @ViewInject(R.id.tv_check_near_park)
    private TextView checkNearParkText;
    /** 图片管理类 */
    private BitmapUtils bitmapUtils;
    /** viewpager适配器页面列表 */
    private List<View> pageViews;

    /** 活动列表（type 2），用于业务viewpager */
    private List<ActivityInfoBean> bannerActivityList;
    /** 活动列表（type 3），用于banner */
    private List<ActivityInfoBean> activityList = new ArrayList<>();
    /**
     * Time of the last banner page selection. The auto-scroll loop advances only when more than
     * 3000 ms have passed since it. Every selection resets it, including ones the loop makes
     * itself, so pages change roughly every three seconds.
     */
    private long lastBannerTouchTime = 0;
    /**
     * Read by the auto-scroll background thread and cleared on the main thread in onDestroy;
     * volatile makes that write visible to the loop.
     */
    private volatile boolean autoScrolling = true;
    /** 公告信息列表 */
    private List<InformationInfo> informationList;
    /**
     * Grows by one announcement title plus a newline per item in message case 1. It starts empty,
     * so the dialog is blank until announcements arrive.
     */
    private String announcementText = "";
    /**
     * Set by showLocationPrompt, so refreshNearPark knows to hide the prompt once a location is
     * available.
     */
    private boolean noLocationShown = false;

    /** 导航实现类 */
    private ParkNavigator parkNavigator;

    /** 积分商品 */
    @ViewInject(R.id.integral_goods_layout)
    private LinearLayout integralGoodsLayout;
    @ViewInject(R.id.integral_goods_more)
    private TextView integralGoodsMore;
    @ViewInject(R.id.integral_goods_recyclerView)
    private RecyclerView integralGoodsRecyclerView;
    /** 商品列表 */
    private List<InteGoods> integralGoodsList = new ArrayList<>();
    /**
     * Holds a reference to integralGoodsList; message case 4 edits that list in place and then
     * notifies this adapter.
     */
    private GoodsAdapter integralGoodsAdapter;


    /*---------------------------------------- 控件的点击事件 ----------------------------------------*/
    /**
     * 业务viewpager滑动切换事件,实现无限轮播的效果
     */
    OnPageChangeListener businessPageListener = new OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Redraws the enclosing layout on every scroll frame of the business pager.
            viewPagerLayout.invalidate();
        }

        //当切换页面时
        @Override
        public void onPageScrollStateChanged(int state) {
            // The jump waits for the idle state so it does not cut into a running swipe. With list
            // [A,B,C,A,B] (count 5), resting on index 0 jumps to 3 and resting on index 4 jumps to
            // 1, each landing on the same item without animation.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                int currentItem = businessViewPager.getCurrentItem();
                int count = businessViewPager.getAdapter().getCount();
                // An unpadded single-entry list has count 1 and must not wrap. A padded list
                // always has at least four entries.
                if (count >= 2) {
                    if (currentItem == 0) {
                        businessViewPager.setCurrentItem(count - 2, false);
                    } else if (count - 1 == currentItem) {
                        businessViewPager.setCurrentItem(1, false);
                    }
                }
            }
        }
    };


    /**
     * banner viewpager滑动切换事件,实现无限轮播的效果
     */
    OnPageChangeListener bannerPageListener = new OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Any selection, by swipe or by the auto-scroll loop, restarts the three-second wait
            // before the next automatic advance.
            lastBannerTouchTime = System.currentTimeMillis();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        //当切换页面时
        @Override
        public void onPageScrollStateChanged(int state) {
            // Same wrap rule as the business pager. For a padded banner of count 5, index 0 maps
            // to 3 and index 4 maps to 1, hiding the duplicated edge pages.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                int currentItem = bannerViewPager.getCurrentItem();
                int count = bannerViewPager.getAdapter().getCount();
                if (count >= 2) {
                    if (currentItem == 0) {
                        bannerViewPager.setCurrentItem(count - 2, false);
                    } else if (count - 1 == currentItem) {
                        bannerViewPager.setCurrentItem(1, false);
                    }
                }
            }
        }
    };

    /**
     * 首页点击事件
     */
    OnClickListener homeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches clicks by view id. Most cases are guarded by RapidClickChecker so a
            // double tap does not start two screens.
            switch (v.getId()) {
                // 预约停车
                case R.id.home_reserve:
                    //防止重复点击
                    if (!RapidClickChecker.isRapidClick()) {
                        //跳转到预约停车的界面
                        Intent reserve = new Intent(getActivity(), ReserveListActivity.class);
                        startActivity(reserve);
                    }
                    break;

                // 查找附近
                case R.id.home_near:
                    if (!RapidClickChecker.isRapidClick()) {
                        // Nearby search needs both a stored current location and the
                        // gps_switch_state preference set to true; otherwise it only shows a
                        // toast.
                        if (!TextUtils.isEmpty(AppPrefs.getCurrentLocationLatLng()) && PrefsUtils.getBoolean("gps_switch_state", false)) {
                            // The nearest park is stored as one "lat,lng" string, and a lone ","
                            // counts as no data. For example, "30.5,114.3" splits into "30.5" and
                            // "114.3", which are parsed as doubles and passed in that order to
                            // start a driving route.
                            if (!TextUtils.isEmpty(AppPrefs.getCurrentRecentLatLng()) && !AppPrefs.getCurrentRecentLatLng().equals(",")) { //获取最近停车场信息：经纬度
                                String latlng = AppPrefs.getCurrentRecentLatLng();
                                String[] s = latlng.split(",");
                                parkNavigator.openDriveRouteTo(Double.parseDouble(s[0]), Double.parseDouble(s[1]));
                            } else {
                                ToastUtils.showText("在您周边暂无最近停车场信息");
                            }
                        } else {
                            ToastUtils.showCentered("未开启定位，无法查找附近停车场", Toast.LENGTH_SHORT);
                            return;
                        }
                    }
                    break;

                // 快速停车
                case R.id.home_fast:
                    if (!RapidClickChecker.isRapidClick()) {
                        if (!TextUtils.isEmpty(AppPrefs.getCurrentLocationLatLng()) && PrefsUtils.getBoolean("gps_switch_state", false)) {
                            // Same flow as nearby search, but it reads the recommended-park
                            // coordinates instead of the nearest-park ones.
                            if (!TextUtils.isEmpty(AppPrefs.getCurrentRecommendLatLng()) && !AppPrefs.getCurrentRecommendLatLng().equals(",")) { //获取推荐停车场信息：经纬度
                                String latlng = AppPrefs.getCurrentRecommendLatLng();
                                String[] s = latlng.split(",");
                                parkNavigator.openDriveRouteTo(Double.parseDouble(s[0]), Double.parseDouble(s[1]));
                            } else {
                                ToastUtils.showText("在您周边暂无停车场信息");
                            }
                        } else {
                            ToastUtils.showCentered("未开启定位，无法快速停车", Toast.LENGTH_SHORT);
                        }
                    }
                    break;

                // 分享车位
                case R.id.home_share:
                    if (!RapidClickChecker.isRapidClick()) {
                        // The share list needs a logged-in user; otherwise the login screen opens
                        // instead.
                        if (AppPrefs.isLoggedIn()) {
                            // 已登录才能查看我的分享车位列表
                            Intent share = new Intent(getActivity(), ShareParkListActivity.class);
                            startActivity(share);
                        } else {
                            // 未登录则跳转到登录界面
                            Intent login = new Intent(getActivity(), LoginActivity.class);
                            startActivity(login);
                        }
                    }
                    break;

                // 缺省页按钮
                case R.id.no_button:
                    // Opens this app's system details settings page in a new task so the user can
                    // grant location. It then stores a true flag under
                    // ACTION_APPLICATION_DETAILS_SETTINGS to record that the page was opened.
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                    intent.setData(uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    PrefsUtils.putDefault("ACTION_APPLICATION_DETAILS_SETTINGS", true);
                    break;

                // 查看附近停车场
                case R.id.tv_check_near_park:
                    ((HomeActivity) getActivity()).selectTab(1);
                    break;

                // 更多积分商品
                case R.id.integral_goods_more:
                    // Opens the full points mall; the home grid shows at most four goods.
                    if (!RapidClickChecker.isRapidClick()) {
                        Intent integralMall = new Intent(getActivity(), IntegralMallActivity.class);
                        startActivity(integralMall);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /*---------------------------------------- 消息处理 ----------------------------------------*/
    private Handler messageHandler = new Handler(new Handler.Callback() {
        // Runs on the thread that created the fragment, so network callbacks hand their work here
        // before views are touched. Codes: 0 is the business list, 1 is announcements, 2 is the
        // banner, 3 is nearest-park JSON in obj, 4 is goods JSON in obj, and -1 is a network
        // failure.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // 0:业务活动列表
                case 0:
                    // The offscreen limit scales with the list size: above 4 gives 4, exactly 4
                    // gives 3, 2 or 3 gives 2, and 1 gives 1. For example, three fetched
                    // activities padded to five entries keep four neighbouring pages built.
                    if (bannerActivityList != null && bannerActivityList.size() > 0) {
                        //设置预加载页面数
                        businessViewPager.setOffscreenPageLimit(bannerActivityList.size() > 4 ? 4 : (bannerActivityList.size() > 3 ? 3 : (bannerActivityList.size() >= 2 ? 2 : 1)));
                        businessViewPager.addOnPageChangeListener(businessPageListener);
                        //初始化页位置
                        if (bannerActivityList.size() >= 2) {
                            businessViewPager.setCurrentItem(1, false);
                        } else {
                            businessViewPager.setCurrentItem(0, false);
                        }
                        //设置page间间距
                        businessViewPager.setPageMargin(48);
                    }
                    // 业务viewpager适配器
                    businessViewPager.setAdapter(new ActivityBannerAdapter(getActivity(), bannerActivityList));
                    break;

                // 1:滚动消息
                case 1:
                    // Each announcement becomes one flipper child. The child is a horizontal row
                    // holding a 27×15 dp orange-bordered label and a single-line title truncated
                    // with an ellipsis at the end.
                    if (informationList != null && informationList.size() > 0) {
                        //新闻资讯显示数据
                        for (int i = 0; i < informationList.size(); i++) {
                            LinearLayout viewFlipperLayout = new LinearLayout(getActivity());
                            viewFlipperLayout.setOrientation(LinearLayout.HORIZONTAL);
                            viewFlipperLayout.setGravity(Gravity.CENTER_VERTICAL);
                            TextView label = new TextView(getActivity());
                            label.setLayoutParams(new ViewGroup.LayoutParams(DensityUtils.dpToPx(27), DensityUtils.dpToPx(15)));
                            label.setGravity(Gravity.CENTER);
                            label.setTextSize(11);
                            label.setTextColor(getResources().getColor(R.color.orange_light));
                            label.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corners_stroke_orange));
                            label.setText(informationList.get(i).getInformationLabel());
                            TextView content = new TextView(getActivity());
                            content.setPadding(DensityUtils.dpToPx(6), 0, 0, 0);
                            content.setSingleLine();
                            content.setEllipsize(TextUtils.TruncateAt.END);
                            content.setTextColor(getResources().getColor(R.color.gray_dark));
                            content.setText(informationList.get(i).getInformationName());
                            viewFlipperLayout.addView(label);
                            viewFlipperLayout.addView(content);
                            //添加到ViewFlipper
                            newsViewFlipper.addView(viewFlipperLayout);
                            announcementText = announcementText + informationList.get(i).getInformationName() + "\n";
                        }
                    }
                    break;

                // 2:banner活动
                case 2:
                    // One activity yields a single page. Several yield one page per padded entry.
                    // None yields one page with the default banner image, which also happens after
                    // a failed banner request.
                    if (activityList != null && activityList.size() > 0) {
                        if (1 == activityList.size()) {
                            addBannerView(activityList.get(0));
                        } else {
                            for (int i = 0; i < activityList.size(); i++) {
                                addBannerView(activityList.get(i));
                            }
                        }
                    } else {
                        // 无活动时显示默认图
                        addBannerView(null);
                    }
                    bannerViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    bannerViewPager.setAdapter(new ViewPagerAdapter(pageViews));
                    bannerViewPager.addOnPageChangeListener(bannerPageListener);
                    // Auto-scrolling starts only for more than one page. Index 1 is the first real
                    // item, because index 0 holds the wrap-around copy.
                    if (pageViews.size() > 1) {
                        bannerViewPager.setCurrentItem(1);
                        startAutoScroll();
                    }
                    break;

                // 3:最近停车场信息
                case 3:
                    try {
                        // The card fills only when status is 0 and reservedParkingAreaInfo is
                        // present; otherwise the card keeps its previous state.
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        if (jsonObject.getInt("status") == 0) {
                            if (!jsonObject.isNull("reservedParkingAreaInfo")) {
                                nearParkLayout.setVisibility(View.VISIBLE);
                                // The span runs from index 3 to length minus 4, covering the count
                                // and the spaces around it. For 5 parks the text has 10 characters
                                // and the span is [3,6), which is " 5 ".
                                String s = "附近有 " + jsonObject.getInt("nearParkNum") + " 家停车场";
                                SpannableString spannableString = SpanUtils.sizeAndColorSpan(s, 3, s.length() - 4, context.getResources().getDimensionPixelSize(R.dimen.sp_24),
                                        context.getResources().getColor(R.color.orange_light));
                                nearParkText.setText(spannableString);
                                //park_name
                                Gson gson = new Gson();
                                final ReservedParkingAreaInfo parkInfo = gson.fromJson(jsonObject.optString("reservedParkingAreaInfo"), new TypeToken<ReservedParkingAreaInfo>() {
                                }.getType());
                                // Bound to the parsed park and captured by the three click
                                // listeners below. It is separate from the field of the same name.
                                final ParkNavigator parkNavigator = new ParkNavigator(getActivity(), parkInfo);
                                parkNameText.setText(parkInfo.getParkName());
                                //address
                                parkAddressText.setText(parkInfo.getParkAddress());
                                //reservePrice
                                String unit;
                                String reservePrice;
                                // Reduces the pay-type string to one code: anything containing "0"
                                // becomes "0", else anything containing "1" becomes "1", else "2".
                                // For example, "0,1" becomes "0" and "1,2" becomes "1". Only code
                                // "1" shows the reserve fee in points.
                                String payType = parkInfo.getPayType();
                                if (payType.contains("0")) {
                                    payType = "0";
                                } else {
                                    if (payType.contains("1")) {
                                        payType = "1";
                                    } else {
                                        payType = "2";
                                    }
                                }
                                // Reservable parks show a reserve fee: the reserve price times ten
                                // as points per use when the code is "1", or the formatted price
                                // in yuan per use otherwise. Other parks show vacancies, for
                                // example "空车位：12/50". The colour span runs from after the
                                // 4-character prefix up to the first "/", which colours "12" in
                                // that example.
                                if (1 == parkInfo.getIsReserve()) {
                                    reservePrice = "预定费：" + (payType.equals("1") ? (parkInfo.getReservePrice() * 10) + "积分/次" : (NumberFormatUtils.formatNoGrouping(parkInfo.getReservePrice()) + "元/次"));
                                } else {
                                    reservePrice = "空车位：" + parkInfo.getVacancyNum() + "/" + parkInfo.getTotalNum();
                                }
                                SpannableString stName = SpanUtils.colorSpan(reservePrice, 4, reservePrice.indexOf("/"), context.getResources().getColor(R.color.orange_light));
                                parkCostText.setText(stName);
                                //price
                                unit = parkInfo.getPriceType() == null ? "--" : ((1 == parkInfo.getPriceType()) ? "元/首小时" : ((2 == parkInfo.getPriceType()) ? "元/小时" : "元/次"));
                                reservePrice = "停车费：" + parkInfo.getPrice().intValue() + unit;
                                stName = SpanUtils.colorSpan(reservePrice, 4, reservePrice.length() - unit.length() + 1, context.getResources().getColor(R.color.orange_light));
                                parkPriceText.setText(stName);
                                //reserve
                                parkReserveText.setVisibility(1 == parkInfo.getIsReserve() ? View.VISIBLE : View.GONE);
                                parkReserveText.setEnabled(parkInfo.getIsReserveFull() != null && 1 == parkInfo.getIsReserveFull());
                                parkReserveText.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Reserving needs login; otherwise the login screen opens
                                        // and no reservation starts.
                                        if (!AppPrefs.isLoggedIn()) {
                                            Intent login = new Intent(getActivity(), LoginActivity.class);
                                            startActivity(login);
                                        } else {
                                            parkNavigator.openReserveParking();
                                        }
                                    }
                                });
                                //距离
                                String distance = DistanceFormatter.formatDistanceMeters(parkInfo.getDistance(), 0);
                                parkDistanceText.setText(distance);
                                parkNavigationText.setVisibility(1 == parkInfo.getIsReserve() ? View.GONE : View.VISIBLE);
                                parkNavigationText.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        parkNavigator.openDriveRouteToPark();
                                    }
                                });
                                // 停车场详情
                                parkDetailLayout.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        parkNavigator.fetchReservedDetails();
                                    }
                                });
                                //刷新
                                nearParkLayout.invalidate();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                // 4:积分商品
                case 4:
                    try {
                        JSONObject jsonInteGoods = new JSONObject((String) msg.obj);
                        // Status 1 shows the goods section and keeps at most the first four items,
                        // so six items show four. Any items hide the business pager layout. Status
                        // 3 hides goods, shows the business pager and fetches type "2" activities
                        // for it. Other statuses change nothing.
                        if (jsonInteGoods.getInt("status") == 1) {
                            integralGoodsLayout.setVisibility(View.VISIBLE);
                            if (!jsonInteGoods.isNull("inteGoods")) {
                                String inteGoods = jsonInteGoods.get("inteGoods").toString();
                                if (!"".equals(inteGoods)) {
                                    Gson gson = new Gson();
                                    List<InteGoods> inteGoodsInfoList = gson.fromJson(inteGoods, new TypeToken<List<InteGoods>>() {
                                    }.getType());
                                    integralGoodsList.clear();
                                    // The sublist is copied into integralGoodsList, which the
                                    // adapter already holds. The list is cleared first so repeated
                                    // responses replace the goods rather than add to them.
                                    integralGoodsList.addAll(inteGoodsInfoList.size() > 4 ? inteGoodsInfoList.subList(0, 4) : inteGoodsInfoList);
                                    if (integralGoodsList.size() > 0) {
                                        if (viewPagerLayout.getVisibility() == View.VISIBLE) {
                                            viewPagerLayout.setVisibility(View.GONE);
                                        }
                                        integralGoodsAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        } else if (jsonInteGoods.getInt("status") == 3) {
                            integralGoodsLayout.setVisibility(View.GONE);
                            viewPagerLayout.setVisibility(View.VISIBLE);
                            loadActivities("2");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                // -1:网络请求失败
                case -1:
                    // Posted by the announcement and nearest-park requests when they fail.
                    ToastUtils.showToast(R.string.no_network);
                    break;

                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run too.
            return false;
        }
    });

    /*---------------------------------------- 视图展示 ----------------------------------------*/

    /**
     * 增加banner
     *
     * @param info 活动信息，为空时显示默认图
     */
    private void addBannerView(final ActivityInfoBean info) {
        // Builds one full-width banner page. With an activity, the image loads from its URL and
        // falls back to the default banner image if loading fails. A click opens WebActivity with
        // flag 100 and the details URL unless that URL is "". A null activity shows the default
        // image and has no click. Pages are shown in the order they are appended, so callers
        // append in list order, padding included.
        ImageView iv = new ImageView(getActivity());
        iv.setScaleType(ScaleType.FIT_XY);
        iv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (info != null) {
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!"".equals(info.getActivityDetailsUrl())) {
                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("WebFlags", 100);
                        intent.putExtra("WebParams", info.getActivityDetailsUrl());
                        startActivity(intent);
                    }
                }
            });
        }
        if (info != null) {
            BitmapDisplayConfig config = new BitmapDisplayConfig();
            config.setLoadFailedDrawable(getActivity().getResources().getDrawable(R.mipmap.home_banner));
            bitmapUtils.display(iv, info.getActivityImageUrl(), config);
        } else {
            iv.setImageDrawable(getResources().getDrawable(R.mipmap.home_banner));
        }
        pageViews.add(iv);
    }

    /*---------------------------------------- 网络请求，数据获取 ----------------------------------------*/
    /**
     * 查询活动列表
     *
     * @param type 活动类型（2：业务viewpager，3：banner）
     */
    private void loadActivities(final String type) {
        // Type "2" feeds the business pager (message 0) and anything else feeds the banner
        // (message 2). A failure still posts that message so the pager gets an adapter or the
        // banner gets its default page. A success with a non-zero status or a null list posts
        // nothing.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type", type);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, AppConfig.firstPath + "/activity/getActivityList.do", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                messageHandler.sendEmptyMessage("2".equals(type) ? 0 : 2);
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.getInt("status") == 0) {
                        if (!jsonObject.isNull("activityInfoList")) {
                            String activityJson = jsonObject.get("activityInfoList").toString();
                            Gson gson = new Gson();
                            List<ActivityInfoBean> tempList = gson.fromJson(activityJson, new TypeToken<List<ActivityInfoBean>>() {
                            }.getType());
                            if ("2".equals(type)) {
                                bannerActivityList.clear();
                                bannerActivityList.addAll(tempList);
                                // Padding for endless scrolling: [A,B,C] becomes [A,B,C,A,B], so
                                // each edge has a copy to jump from. A single activity is left
                                // unpadded.
                                if (bannerActivityList.size() > 1) {
                                    bannerActivityList.add(tempList.get(0));
                                    bannerActivityList.add(tempList.get(1));
                                }
                            } else {//只保留状态为1的活动
                                for (int i = 0;i < tempList.size();i++){
                                    // Keeps for the banner only activities whose status is 1 and
                                    // whose describe differs from the one fixed excluded value.
                                    if (!"民生银行".equals(tempList.get(i).getActivityDescribe())) {
                                        if (tempList.get(i).getActivityStatus() == 1) {
                                            activityList.add(tempList.get(i));
                                        }
                                    }
                                }
                                // Padding is applied after filtering, so the two copies are the
                                // first two banner activities that passed the filter.
                                if (activityList.size() > 1) {
                                    activityList.add(activityList.get(0));
                                    activityList.add(activityList.get(1));
                                }
                            }
                            messageHandler.sendEmptyMessage("2".equals(type) ? 0 : 2);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 公告信息
     *
     * @param informationType 公告信息类型
     * @param pageSize        页面大小(一页的结果条数)
     * @param currentPage     当前页码
     */
    private void loadInformationList(final String informationType, String pageSize, String currentPage) {
        // On success with status 0, it replaces informationList and posts message 1 to build the
        // ticker; a failure posts -1 for the network toast. loadHomeData asks for type "1", page
        // 1, ten items.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("informationType", informationType);
        params.addQueryStringParameter("pageSize", pageSize);
        params.addQueryStringParameter("currentPage", currentPage);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, AppConfig.firstPath + "/information/getInformationList.do", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                messageHandler.sendEmptyMessage(-1);
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.getInt("status") == 0) {
                        if (!jsonObject.isNull("informationInfoList")) {
                            String inforList = jsonObject.getString("informationInfoList");
                            Gson gson = new Gson();
                            informationList = gson.fromJson(inforList, new TypeToken<List<InformationInfo>>() {
                            }.getType());
                            messageHandler.sendEmptyMessage(1);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 查询积分商品
     */
    private void loadIntegralGoods() {
        // Uses the current location or a default pair, read as index 0 for lat and 1 for lng. The
        // raw response goes to message 4 for parsing. A failure is only logged, so the goods
        // section keeps its layout state.
        double latLng[] = MapManager.getInstance().getLocationOrDefault();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("lat", latLng[0] + "");
        params.addQueryStringParameter("lng", latLng[1] + "");
        params.addQueryStringParameter("city", AppPrefs.getLocationCity());
        params.addQueryStringParameter("operateType", "2");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/integrationGood/getInteRcCityGoods", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                Message msg = messageHandler.obtainMessage();
                msg.what = 4;
                msg.obj = responseInfo.result;
                messageHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 获取绿镇停车场ID集合
     */
    private void loadGreenTownParkIds() {
        // Sends no parameters and only logs failures. On success it stores the returned IDs in
        // preferences.
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, AppConfig.secondPath + "/parkOrder/getSaiboParkInfo", new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.getInt("status") == 0) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            Gson gson = new Gson();
                            List<String> idList = gson.fromJson(jsonArray.toString(), new TypeToken<List<String>>() {
                            }.getType());
                            // IDs are stored comma-separated, e.g. ["12","34"] becomes "12,34".
                            // Missing or empty data leaves the stored value unchanged.
                            PrefsUtils.putDefault("GreenTownParkId", TextUtils.join(",", idList));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取用户信息
     *
     * @param userId 用户ID
     */
    private void loadUserInfo(String userId) {
        // Copies VIP and wallet fields from the profile into preferences for other screens. The
        // picture key is set to "" when the profile has no picture, so an earlier user's picture
        // does not linger. Failures are only logged.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", userId);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, AppConfig.secondPath + "/user/getUserPersonalInfo", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.getInt("status") == 0) {
                        if (jsonObject.opt("personalInfo") != null) {
                            String personalInfo = jsonObject.getString("personalInfo");
                            if (!"".equals(personalInfo)) {
                                Gson gson = new Gson();
                                UserInfoBean userInfoBean = gson.fromJson(personalInfo, new TypeToken<UserInfoBean>() {
                                }.getType());
                                PrefsUtils.putDefault("isVip", userInfoBean.getIsVip());
                                PrefsUtils.putDefault("vip_price", userInfoBean.getVipPrice());
                                PrefsUtils.putDefault("wallet_flag", userInfoBean.getWalletFlag());
                                PrefsUtils.putDefault("wallet_balance", userInfoBean.getWalletBalance());
                                if (userInfoBean.getAppuserInfoPicture() != null && !TextUtils.isEmpty(userInfoBean.getAppuserInfoPicture())) {
                                    PrefsUtils.putDefault("UserInfoPicture", userInfoBean.getAppuserInfoPicture());
                                } else {
                                    PrefsUtils.putDefault("UserInfoPicture", "");
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 首页数据
     */
    private void loadHomeData() {
        // 获取banner活动列表
        loadActivities("3");
        // 获取业务活动列表
        loadActivities("2");
        // 获取公告信息
        loadInformationList("1", "10", "1");
        // 获取积分商品
        loadIntegralGoods();
        // 绿镇停车场ID集合
        loadGreenTownParkIds();
    }

    /**
     * 显示定位提示
     */
    private void showLocationPrompt() {
        // Turns the shared no-message layout into a location prompt. Its button goes through
        // homeClickListener, whose no_button case opens the app settings page.
        noMsgLayout.setPadding(0, DensityUtils.dpToPx(22), 0, DensityUtils.dpToPx(22));
        noMsgLayout.setBackgroundResource(R.color.white);
        ((ImageView) noMsgLayout.findViewById(R.id.no_image)).setImageResource(R.mipmap.not_location_icon);
        ((TextView) noMsgLayout.findViewById(R.id.no_text)).setText("您还没开启定位，开启后才能\n查找附近停车场");
        Button button = (Button) noMsgLayout.findViewById(R.id.no_button);
        button.setText("立即开启");
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(homeClickListener);
        noMsgLayout.setVisibility(View.VISIBLE);
        noLocationShown = true;
    }

    /**
     * 刷新
     */
    private void refreshHomeData() {
        // 刷新最近停车场信息
        refreshNearPark();
        // 获取用户信息
        if (AppPrefs.isLoggedIn()) {
            // Profile data is fetched only for a logged-in user, on every resume.
            loadUserInfo(AppPrefs.getUserId());
        }
    }

    /**
     * Must run after injection and before loadHomeData. It creates pageViews and
     * bannerActivityList, which the request callbacks and message cases fill. App style "0"
     * recolours the four shortcuts and swaps their top icons.
     */
    @TargetApi(19)
    private void initViews() {
        //样式调整
        if (AppPrefs.getAppStyles().equals("0")) {
            reserveButton.setTextColor(getResources().getColor(R.color.home_color1));
            nearButton.setTextColor(getResources().getColor(R.color.home_color1));
            fastButton.setTextColor(getResources().getColor(R.color.home_color1));
            shareButton.setTextColor(getResources().getColor(R.color.home_color1));
            reserveButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.mipmap.home_reserve), null, null);
            nearButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.mipmap.home_near), null, null);
            fastButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.mipmap.home_fast), null, null);
            shareButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.mipmap.home_share), null, null);
        }
        checkNearParkText.setOnClickListener(homeClickListener);
        reserveButton.setOnClickListener(homeClickListener);
        nearButton.setOnClickListener(homeClickListener);
        fastButton.setOnClickListener(homeClickListener);
        shareButton.setOnClickListener(homeClickListener);
        //积分商品
        integralGoodsMore.setOnClickListener(homeClickListener);
        // banner
        bitmapUtils = BitmapCache.getInstance(getActivity()).getBitmapUtils();
        // Created here rather than at declaration, so the request callbacks and message cases rely
        // on initViews having run first.
        pageViews = new ArrayList<View>();
        bannerActivityList = new ArrayList<>();

        //    滚动消息
        newsViewFlipper.setInAnimation(getActivity(), R.anim.set_viewflipper_in);
        newsViewFlipper.setOutAnimation(getActivity(), R.anim.set_viewflipper_out);
        // Flipping starts before any children exist; message case 1 adds the announcement rows
        // later.
        newsViewFlipper.startFlipping();
        newsViewFlipper.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAnnouncementDialog();
            }
        });
        // banner viewpager设置
        BannerHelper helper = new BannerHelper(getActivity());
        helper.attachTo(bannerViewPager);

        // Coordinate-only navigator for the near and fast shortcuts.
        parkNavigator = new ParkNavigator(getActivity());

        // 判断定位权限
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Shown only when fine-location permission is missing; refreshNearPark hides it once a
            // location is stored.
            showLocationPrompt();
        }

        //积分好物
        integralGoodsRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // Two-column grid. A click passes the goods id as a string extra, made by prefixing "" to
        // it.
        integralGoodsAdapter = new GoodsAdapter(getActivity(), integralGoodsList, BitmapCache.getInstance(getActivity()).getBitmapUtils(), new GoodsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                intent.putExtra("GoodsId", "" + integralGoodsList.get(position).getInteGoodsId());
                startActivity(intent);
            }
        });
        integralGoodsRecyclerView.setAdapter(integralGoodsAdapter);
    }

    /**
     * 最近停车场请求
     *
     * @param lat  位置纬度
     * @param lng  位置经度
     * @param city 城市
     */
    private void requestNearestPark(String lat, String lng, String city) {
        // Sends the location, city and operateType "2". The raw body goes to message 3 for parsing
        // and display; a failure posts -1 for the network toast.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("lat", lat);
        params.addQueryStringParameter("lng", lng);
        params.addQueryStringParameter("city", city);
        // 操作标志
        params.addQueryStringParameter("operateType", "2");
        // 请求接口-附近最近停车场
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, AppConfig.firstPath + "/park/nearestParkInfo", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                messageHandler.sendEmptyMessage(-1);
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                Message msg = messageHandler.obtainMessage();
                msg.what = 3;
                msg.obj = responseInfo.result;
                messageHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 公告界面
     */
    private void showAnnouncementDialog() {
        // Shows the accumulated announcement text. The width is 80% of the display width, so a
        // 1080 px display gives 864 px.
        final Dialog dialog = new Dialog(getActivity(), R.style.FloatingDialog);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_announcement, null);
        TextView body = (TextView) view.findViewById(R.id.announcement_body);
        body.setText(announcementText);
        TextView know = (TextView) view.findViewById(R.id.announcement_know);
        know.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        // 获取屏幕尺寸
        Display currentDisplay = getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams dialogWindowAttrs = dialog.getWindow().getAttributes();
        dialogWindowAttrs.width = (int) (currentDisplay.getWidth() * 0.8);
        dialog.getWindow().setAttributes(dialogWindowAttrs);
        dialog.show();
    }

    /**
     * 开启自动轮播
     */
    private void startAutoScroll() {
        // The Handler is a field initializer of the anonymous Thread, so it is created on the
        // calling thread before start(). Called from messageHandler, it binds to the main looper,
        // and setCurrentItem therefore runs on the UI thread while only the timing loop runs in
        // the background.
        new Thread() {
            Handler handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    bannerViewPager.setCurrentItem(msg.what);
                    return false;
                }
            });

            @Override
            public void run() {
                while (autoScrolling) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Polls every 100 ms. Once more than 3000 ms have passed since the last
                    // selection, it posts the next index: with count 5 at index 3 it posts 4, and
                    // the idle wrap then moves the pager to 1. The modulo keeps the index in range
                    // if the pager is already on the last page.
                    if (System.currentTimeMillis() - lastBannerTouchTime > 3000) {
                        int count = bannerViewPager.getAdapter().getCount();
                        int currentItem = (bannerViewPager.getCurrentItem() + 1) % count;
                        handler.sendEmptyMessage(currentItem);
                    }
                }
            }

            ;
        }.start();
    }

    /*---------------------------------------- fragment生命周期 ----------------------------------------*/

    @Override
    public void onAttach(Context context) {
        // Keeps the context for resource lookups in message case 3.
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused root view may still be attached to the container from an earlier creation. A
        // view can have only one parent, so it is detached before being returned again.
        if (null != rootView) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeView(rootView);
            }
        } else {
            // Inflation, injection of the @ViewInject fields, initViews and then loadHomeData must
            // run in this order: the callbacks write to lists and views that the earlier steps
            // create.
            rootView = inflater.inflate(R.layout.fragment_home3, container, false);
            ViewUtils.inject(this, rootView);
            initViews();
            loadHomeData();
        }
        return rootView;
    }

    /**
     * 刷新最近停车场信息
     */
    public void refreshNearPark() {
        // Needs a stored "lat,lng" string; for example, "30.5,114.3" sends lat "30.5" and lng
        // "114.3" with the stored city. Without a location it does nothing.
        if (!TextUtils.isEmpty(AppPrefs.getCurrentLocationLatLng())) {
            String latlng = AppPrefs.getCurrentLocationLatLng();
            String[] s = latlng.split(",");
            requestNearestPark(s[0], s[1], AppPrefs.getLocationCity());
            if (noLocationShown) {
                noMsgLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        // 停止自动轮播线程
        autoScrolling = false;
        // Drops queued messages so late responses do not update views after destruction. The
        // cleared flag ends the auto-scroll loop within about one 100 ms sleep.
        if (null != messageHandler) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the nearest park and user info on every resume, while the one-time home data
        // loads only at first creation.
        refreshHomeData();
    }
}
