/*
 * Shows the details of one parking lot, passed in through the intent as a ParkDetailsInfo, and
 * offers actions on it: driving route, favorite toggle, goods list, and reserving or reporting a
 * correction. onCreate builds the views and listeners in initViews, then bindData fills the texts
 * from the details object, loads the first photo and starts the goods request and, for logged-in
 * users, the favorite-status request. The favorite query sets the checkbox in its own callback,
 * while the goods response is handed to messageHandler, which appends to goodsList, the same list
 * the adapter shows. Adding or cancelling a favorite flips the checkbox first and puts it back
 * when the server reports a non-zero status or the request fails.
 */
package com.dratavik.parkingwe.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.adapter.GoodsAdapter;
import com.dratavik.parkingwe.bean.InteGoods;
import com.dratavik.parkingwe.bean.ParkDetailsInfo;
import com.dratavik.parkingwe.bean.ReservedParkingAreaInfo;
import com.dratavik.parkingwe.location.MapManager;
import com.dratavik.parkingwe.location.BitmapCache;
import com.dratavik.parkingwe.action.ParkNavigator;
import com.dratavik.parkingwe.util.DoubleFormatter;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.DistanceFormatter;
import com.dratavik.parkingwe.util.NumberFormatUtils;
import com.dratavik.parkingwe.util.RapidClickChecker;
import com.dratavik.parkingwe.util.SpanUtils;
import com.dratavik.parkingwe.util.StatusBarHelper;
import com.dratavik.parkingwe.util.DensityUtils;
import com.dratavik.parkingwe.util.ToastUtils;
import com.dratavik.parkingwe.view.DividerItemDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 停车场详情
 */
public class ParkDetailActivity extends BaseActivity {

    /**
     * Visible while the first photo loads; hidden by both load callbacks and by the no-photo
     * branch in bindData.
     */
    @ViewInject(R.id.park_detail_progressbar)
    private ProgressBar progressBar ;
    @ViewInject(R.id.park_detail_photo)
    private ImageView photoView ;
    /**
     * Shown instead of the photo when there are no picture URLs or the photo fails to load.
     */
    @ViewInject(R.id.park_detail_no_photo)
    private ImageView noPhotoView ;

    @ViewInject(R.id.park_detail_back)
    private ImageView backButton ;
    @ViewInject(R.id.park_detail_share)
    private ImageView shareButton ;
    @ViewInject(R.id.park_detail_report)
    private ImageView reportButton ;
    @ViewInject(R.id.park_detail_collect)
    private CheckBox collectCheckBox ;
    @ViewInject(R.id.park_detail_photo_count)
    private TextView photoCountText ;

    @ViewInject(R.id.park_detail_name)
    private TextView nameText ;
    @ViewInject(R.id.park_detail_flag)
    private TextView flagText ;
    @ViewInject(R.id.park_detail_class)
    private TextView classText ;
    @ViewInject(R.id.park_detail_status)
    private TextView statusText ;
    @ViewInject(R.id.park_detail_entrance)
    private TextView entranceText ;
    @ViewInject(R.id.park_detail_charger)
    private TextView chargerText ;

    @ViewInject(R.id.park_detail_addr_layout)
    private LinearLayout addressLayout ;
    @ViewInject(R.id.park_detail_address)
    private TextView addressText ;
    @ViewInject(R.id.park_detail_distance)
    private TextView distanceText ;

    @ViewInject(R.id.park_detail_price)
    private TextView priceText ;
    @ViewInject(R.id.park_detail_remain)
    private TextView remainText ;
    @ViewInject(R.id.park_detail_price_unit)
    private TextView priceUnitText ;
    @ViewInject(R.id.park_detail_remain_unit)
    private TextView remainUnitText ;
    @ViewInject(R.id.park_detail_free_hour)
    private TextView freeHourText ;
    @ViewInject(R.id.park_detail_top_free)
    private TextView topFreeText ;
    @ViewInject(R.id.park_detail_describe)
    private TextView describeText ;

    @ViewInject(R.id.park_detail_goods_more)
    private TextView goodsMoreText ;
    @ViewInject(R.id.park_detail_goods_layout)
    private LinearLayout goodsLayout ;
    @ViewInject(R.id.park_detail_good_recyclerView)
    private RecyclerView goodsRecyclerView ;

    @ViewInject(R.id.park_detail_bottom_layout)
    private LinearLayout bottomLayout ;
    @ViewInject(R.id.park_detail_route)
    private LinearLayout routeLayout ;
    @ViewInject(R.id.park_detail_panorama)
    private LinearLayout panoramaLayout ;
    @ViewInject(R.id.park_detail_reserve)
    private LinearLayout reserveLayout ;
    @ViewInject(R.id.park_detail_reserve_text)
    private TextView reserveText ;

    /**
     * Shared BitmapUtils from BitmapCache, set in initViews; bindData uses it, so initViews must
     * run first.
     */
    private BitmapUtils bitmapUtils ;

    /**
     * Read from the intent in bindData; most click cases dereference it, so they rely on bindData
     * having run.
     */
    private ParkDetailsInfo parkDetailsInfo ;

    private GoodsAdapter goodsAdapter ;

    /**
     * Non-null photo URLs in the order one to four; only index 0 is loaded on this screen, and the
     * whole list goes to PhotoActivity.
     */
    private ArrayList<String> pictureUrls = new ArrayList<>() ;
    /**
     * The same list instance is given to GoodsAdapter, so the handler fills it in place and then
     * notifies the adapter.
     */
    private List<InteGoods> goodsList = new ArrayList<>() ;

    /**
     * One listener for every clickable view registered in initViews, dispatching on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                // Tapping the address row and tapping the route button both open the driving
                // route.
                case R.id.park_detail_addr_layout:
                case R.id.park_detail_route:
                    Intent intent2Route = new Intent(ParkDetailActivity.this, DriveRouteActivity.class) ;
                    Bundle bundle = new Bundle() ;
                    // The end array is built as {lat, lng}, the same order bindData assumes for
                    // this location array (index 0 latitude, index 1 longitude).
                    double[] start = MapManager.getInstance().getLocationOrDefault() ;
                    bundle.putDoubleArray("start_latlng" , start) ;
                    double[] end = new double[]{parkDetailsInfo.getLat() , parkDetailsInfo.getLng()} ;
                    bundle.putDoubleArray("end_latlng" , end) ;
                    bundle.putString("parkId" , parkDetailsInfo.getParkSeq().toString()) ;
                    intent2Route.putExtras(bundle) ;
                    startActivity(intent2Route);
                    break ;
                case R.id.park_detail_back:
                    finish();
                    break ;
                case R.id.park_detail_collect:           //添加收藏或取消收藏
                    if(AppPrefs.isLoggedIn()){
                        // A CheckBox has already toggled when onClick fires, so checked means the
                        // user just asked to add the favorite; the request callbacks revert the
                        // box if the server refuses.
                        if(collectCheckBox.isChecked()){    //添加收藏
                            addFavorite(AppPrefs.getUserId() , parkDetailsInfo.getParkSeq().toString()) ;
                        }else{                              //取消收藏
                            cancelFavorite(AppPrefs.getUserId() , parkDetailsInfo.getParkSeq().toString()) ;
                        }
                    }else {
                        // Undo the toggle for guests before sending them to log in.
                        collectCheckBox.setChecked(false);
                        Intent intent2Login = new Intent(ParkDetailActivity.this , LoginActivity.class) ;
                        startActivity(intent2Login);
                    }
                    break ;
                case R.id.park_detail_goods_more:        //积分商品
                    Intent intent2Goods = new Intent(ParkDetailActivity.this , GoodsListActivity.class) ;
                    intent2Goods.putExtra("ParkName" , parkDetailsInfo.getParkName()) ;
                    // goodsList is an ArrayList, so the cast to Serializable holds; it carries
                    // whatever goods have arrived so far, possibly none.
                    intent2Goods.putExtra("GoodsList" , (Serializable)goodsList) ;
                    startActivity(intent2Goods);
                    break ;
                case R.id.park_detail_reserve:           //预定or纠错
                    if(AppPrefs.isLoggedIn()){
                        // Reservable lots (isReserve 1) open reservation; any other value opens
                        // the correction screen with the same details object.
                        if(1 == parkDetailsInfo.getIsReserve()){
                            // Reservation opens only when isReserveFull is not 2 and
                            // RapidClickChecker does not report a rapid click, so a quick double
                            // tap does not open it twice.
                            if(2 != parkDetailsInfo.getIsReserveFull() && !RapidClickChecker.isRapidClick()){
                                new ParkNavigator(ParkDetailActivity.this).openReserveFromDetail(parkDetailsInfo);
                            }
                        }else{
                            Intent intent2Report = new Intent(ParkDetailActivity.this , ParkCorrectionActivity.class) ;
                            intent2Report.putExtra("ParkDetailsInfo" , parkDetailsInfo) ;
                            startActivity(intent2Report);
                        }
                    }else {
                        Intent intent2Login = new Intent(ParkDetailActivity.this , LoginActivity.class) ;
                        startActivity(intent2Login);
                    }
                    break ;
                default:
                    break ;
            }
        }
    } ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stable layout is requested only on devices without a navigation bar.
        if(!StatusBarHelper.getInstance().hasNavigationBar(this)){
            StatusBarHelper.getInstance().setLayoutStable(this);
        }
        setContentView(R.layout.activity_park_detail);

        // initViews must come first: bindData uses bitmapUtils, and its goods response goes to
        // goodsAdapter, both created there.
        initViews() ;

        bindData() ;
    }

    /**
     * Created on the main thread while the activity is constructed, so its callback runs there and
     * may touch views. Only what 0 is handled; it carries the raw goods JSON posted by loadGoods.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == 0){
                try {
                    JSONObject jo = new JSONObject((String)msg.obj) ;
                    int status = jo.getInt("status") ;
                    // Goods are taken only when status is 1 and inteGoods is present and not JSON
                    // null; other responses and parse errors leave the list as it was.
                    if(status == 1 && !jo.isNull("inteGoods")){
                        // get(...).toString() turns the JSON array back into text for Gson; e.g.
                        // an array of two objects becomes a list of two InteGoods.
                        String goodJsons = jo.get("inteGoods").toString() ;
                        if(!"".equals(goodJsons)){
                            List<InteGoods> list = new Gson().fromJson(goodJsons , new TypeToken<List<InteGoods>>(){}.getType()) ;
                            // Appended to the shared list; the goods row stays hidden unless at
                            // least one item has arrived.
                            goodsList.addAll(list) ;
                            if(goodsList.size() > 0){
                                goodsLayout.setVisibility(View.VISIBLE);
                                goodsAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Returning false lets the Handler's own handleMessage run as well; this Handler does
            // not override it, so nothing more happens.
            return false;
        }
    }) ;

    @Override
    protected void onDestroy() {
        if(null != messageHandler){
            // Drops any queued goods message so the callback does not run against the views of a
            // destroyed activity.
            messageHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @SuppressLint("SetTextI18n")
    private void bindData() {
        ReservedParkingAreaInfo reservedAreaInfo = (ReservedParkingAreaInfo)getIntent().getSerializableExtra("ReservedParkingAreaInfo") ;
        // The code below dereferences this without a null check, so callers must always pass a
        // ParkDetailsInfo extra.
        parkDetailsInfo = (ParkDetailsInfo)getIntent().getSerializableExtra("ParkDetailsInfo") ;

        nameText.setText(parkDetailsInfo.getParkName());

        flagText.setVisibility(1 == parkDetailsInfo.getIsReserve() ? View.VISIBLE : View.GONE);

        // The class label is hidden for null or empty; otherwise it keeps its layout visibility
        // and shows the text.
        if(null == parkDetailsInfo.getParkClass() || "".equals(parkDetailsInfo.getParkClass())){
            classText.setVisibility(View.GONE);
        }else {
            classText.setText(parkDetailsInfo.getParkClass());
        }

        statusText.setVisibility(1 == parkDetailsInfo.getParkStatus() ? View.VISIBLE : View.GONE);

        // Comparing from the literal side means a null entrance mode simply hides the label; the
        // charger check below works the same way with "1".
        entranceText.setVisibility("视频入场".equals(parkDetailsInfo.getEntranceMode()) ? View.VISIBLE : View.GONE);

        chargerText.setVisibility("1".equals(parkDetailsInfo.getHasCharger()) ? View.VISIBLE : View.GONE);

        addressText.setText(parkDetailsInfo.getParkAddress());
        double[] latlng = MapManager.getInstance().getLocationOrDefault() ;      //获取用户位置
        // Distance is left blank only when longitude is null. The user location array is latitude
        // first, so indices 1 and 0 pass it as longitude, latitude to match the park's argument
        // order.
        distanceText.setText(parkDetailsInfo.getLng() == null ? "" : DistanceFormatter.formatDistanceBetween(parkDetailsInfo.getLng() , parkDetailsInfo.getLat() , latlng[1] , latlng[0] , 0));

        // A null price shows "--"; otherwise the formatted value followed by 元.
        priceText.setText(null == parkDetailsInfo.getPrice() ? "--" : DoubleFormatter.formatDouble(parkDetailsInfo.getPrice()) + "元");

        String payType = parkDetailsInfo.getPayType();
        // Reduces the pay-type string to one code by priority: any 0 wins, then any 1, else 2;
        // e.g. "1,2" gives "1" and "0,1" gives "0".
        payType = payType.contains("0") ? "0" : payType.contains("1") ? "1" : "2" ;

        // Builds "vacancy/total", e.g. "12/50", and passes the vacancy's character count (2 here)
        // with the gray-light color to SpanUtils.
        SpannableString vacancySpan = SpanUtils.colorSpan(parkDetailsInfo.getVacancyNum() + "/" + parkDetailsInfo.getTotalNum() , parkDetailsInfo.getVacancyNum().toString().length() , 0 , getResources().getColor(R.color.gray_light)) ;
        // Reservable lots show the reservation fee instead of vacancies: "--" when unset, points
        // when payType is "1" (fee times 10.0, e.g. 3 becomes "30.0积分"), otherwise yuan formatted
        // without grouping. Other lots show the vacancy span.
        remainText.setText(1 == parkDetailsInfo.getIsReserve() ? (null == parkDetailsInfo.getReservePrice() ? "--" : payType.equals("1") ? parkDetailsInfo.getReservePrice() * 10.0 + "积分" : NumberFormatUtils.formatNoGrouping(parkDetailsInfo.getReservePrice()) + "元") : vacancySpan);

        // priceType 1 means first hour, 2 per hour, any other value per time, and null gives
        // "-/-"; e.g. 2 yields the label 停车费(小时).
        String payUnit = null == parkDetailsInfo.getPriceType() ? "-/-" : 1 == parkDetailsInfo.getPriceType() ? "首小时" : 2 == parkDetailsInfo.getPriceType() ? "小时" : "次" ;
        priceUnitText.setText("停车费(" + payUnit + ")");

        // Follows the same isReserve test as remainText, so the label always matches the value
        // shown.
        remainUnitText.setText(1 == parkDetailsInfo.getIsReserve() ? "预定费(次)" : "剩余车位");

        // -1 marks an unknown free time; otherwise the minutes are truncated to an int, e.g. 30.0
        // becomes 30分钟.
        freeHourText.setText(-1 == parkDetailsInfo.getFreeMinute() ? "未知" :  (0 == parkDetailsInfo.getFreeMinute() ? "0分钟" : parkDetailsInfo.getFreeMinute().intValue() + "分钟"));

        // Same -1 convention for the top-free amount, but the value is appended as it is, without
        // conversion.
        topFreeText.setText(-1 == parkDetailsInfo.getTopFree() ? "未知" : (0 == parkDetailsInfo.getTopFree() ? "0元" : parkDetailsInfo.getTopFree() + "元"));

        describeText.setText(parkDetailsInfo.getChargeDescription());

        // Text here and the icon below both follow isReserve, matching the branch the reserve
        // click takes.
        reserveText.setText(1 == parkDetailsInfo.getIsReserve() ? "预定" : "信息纠错");
        reserveText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this , 1 == parkDetailsInfo.getIsReserve() ? R.mipmap.detail_reserve_icon : R.mipmap.jiuc) , null , null , null);

        // Only null URLs are skipped, so the list holds between zero and four entries in a fixed
        // order.
        if(null != parkDetailsInfo.getPictureOne()){
            pictureUrls.add(parkDetailsInfo.getPictureOne()) ;
        }
        if(null != parkDetailsInfo.getPictureTwo()){
            pictureUrls.add(parkDetailsInfo.getPictureTwo()) ;
        }
        if(null != parkDetailsInfo.getPictureThree()){
            pictureUrls.add(parkDetailsInfo.getPictureThree()) ;
        }
        if(null != parkDetailsInfo.getPictureFour()){
            pictureUrls.add(parkDetailsInfo.getPictureFour()) ;
        }
        // With at least one URL the count is shown and the first one is loaded; photoView itself
        // appears only once loading succeeds.
        if(pictureUrls.size() > 0){
            photoCountText.setVisibility(View.VISIBLE);
            photoCountText.setText(pictureUrls.size() + "张");
            BitmapDisplayConfig config = new BitmapDisplayConfig() ;
            // RGB_565 stores two bytes per pixel instead of four and drops alpha, halving the
            // memory the photo needs.
            config.setBitmapConfig(Bitmap.Config.RGB_565);
            // Decoding is capped at the screen size, so large photos are scaled down before
            // display.
            config.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(getApplicationContext()));
            // The placeholder doubles as the failure image.
            Drawable drawable = getApplicationContext().getResources().getDrawable(R.mipmap.default_img) ;
            config.setLoadingDrawable(drawable);
            config.setLoadFailedDrawable(drawable);
            DefaultBitmapLoadCallBack<ImageView> callBack = new DefaultBitmapLoadCallBack<ImageView>(){
                @Override
                public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    super.onLoadCompleted(container, uri, bitmap, config, from);
                    progressBar.setVisibility(View.GONE);
                    photoView.setVisibility(View.VISIBLE);
                    // The full-screen viewer is wired only after a successful load, so a photo
                    // that failed is not clickable.
                    photoView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent2Photo = new Intent(ParkDetailActivity.this , PhotoActivity.class) ;
                            intent2Photo.putStringArrayListExtra("PhotoList" , pictureUrls) ;
                            startActivity(intent2Photo);
                        }
                    });
                }
                @Override
                public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                    super.onLoadFailed(container, uri, drawable);
                    progressBar.setVisibility(View.GONE);
                    // On failure the no-photo image is shown and photoView stays hidden.
                    noPhotoView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadStarted(ImageView container, String uri, BitmapDisplayConfig config) {
                    super.onLoadStarted(container, uri, config);
                }
            } ;
            bitmapUtils.display(photoView , pictureUrls.get(0), config , callBack);
        }else{
            // No URLs ends in the same state as a failed load.
            progressBar.setVisibility(View.GONE);
            noPhotoView.setVisibility(View.VISIBLE);
        }
        //查询收藏状态
        if(AppPrefs.isLoggedIn()){
            // Favorite state is queried only for logged-in users; guests keep the unchecked box.
            queryFavoriteStatus(AppPrefs.getUserId() , parkDetailsInfo.getParkSeq().toString()) ;
        }
        //查询积分商品列表
        loadGoods(parkDetailsInfo.getParkSeq() + "");
    }
    /**
     * 查询积分商品列表
     * @param parkId
     */
    private void loadGoods(String parkId){
        RequestParams params = new RequestParams() ;
        params.addQueryStringParameter("parkId" , parkId);
        HttpUtils httpUtils = new HttpUtils() ;
        // Parsing is handed to messageHandler rather than done here; a failure is only logged, so
        // the goods row stays hidden.
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/integrationGood/getIntegrationGoodsByParkId", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                // obtainMessage takes a pooled Message already targeted at this handler.
                Message message = messageHandler.obtainMessage() ;
                message.what = 0 ;
                message.obj = responseInfo.result ;
                messageHandler.sendMessage(message);
            }
        });
    }

    /**
     * 查询收藏状态
     * @param userId
     * @param parkId
     */
    private void queryFavoriteStatus(String userId , String parkId){
        RequestParams params = new RequestParams() ;
        params.addQueryStringParameter("userId" , userId);
        params.addQueryStringParameter("parkId" , parkId);
        HttpUtils httpUtils = new HttpUtils() ;
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/parkFavorite/queryParkFavoriteStatus.do", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                try {
                    JSONObject jo = new JSONObject(responseInfo.result) ;
                    int status = jo.getInt("status") ;
                    // These favorite calls treat status 0 as success, while the goods call expects
                    // 1.
                    if(status == 0){        //接口正常响应
                        // favoriteStatus 1 checks the box; any other value clears it.
                        collectCheckBox.setChecked(1 == jo.getInt("favoriteStatus"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 收藏停车场
     * @param userId
     * @param parkId
     */
    private void addFavorite(String userId , String parkId){
        RequestParams params = new RequestParams() ;
        params.addQueryStringParameter("userId" , userId);
        params.addQueryStringParameter("parkId" , parkId);
        HttpUtils httpUtils = new HttpUtils() ;
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/parkFavorite/addParkFavorite.do", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
                // The click checked the box before the request; a network failure unchecks it
                // again.
                collectCheckBox.setChecked(false);
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                try {
                    JSONObject jo = new JSONObject(responseInfo.result);
                    int status = jo.getInt("status") ;
                    // Only status 0 counts as added and shows a toast; any other status unchecks
                    // the box.
                    if(status == 0){        //接口正常响应
                        ToastUtils.showToast(R.string.collect_success);
                    }else{
                        collectCheckBox.setChecked(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * 取消收藏停车场
     * @param userId
     * @param parkId
     */
    private void cancelFavorite(String userId , String parkId){
        RequestParams params = new RequestParams() ;
        params.addQueryStringParameter("userId" , userId);
        params.addQueryStringParameter("parkId" , parkId);
        HttpUtils httpUtils = new HttpUtils() ;
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/parkFavorite/cancelParkFavorite.do", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
                // Mirror of addFavorite: the click cleared the box, so a failure or non-zero
                // status re-checks it.
                collectCheckBox.setChecked(true);
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                try {
                    JSONObject jo = new JSONObject(responseInfo.result) ;
                    int status = jo.getInt("status") ;
                    if(status == 0){        //接口正常响应
                        ToastUtils.showToast(R.string.cancel_collect);
                    }else{
                        collectCheckBox.setChecked(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initViews() {
        // On devices with a Smart Bar the bottom layout is padded by the navigation bar height so
        // its buttons are not covered.
        if(StatusBarHelper.getInstance().hasSmartBar(this)){
            bottomLayout.setPadding(0, 0, 0 , StatusBarHelper.getInstance().getNavigationBarHeight(this));
        }

        // This screen has its own back button in the layout, so the inherited title bar is hidden.
        this.titleBar.setVisibility(View.GONE);

        bitmapUtils = BitmapCache.getInstance(this).getBitmapUtils();
        this.backButton.setOnClickListener(clickListener);
        this.shareButton.setOnClickListener(clickListener);
        this.reportButton.setOnClickListener(clickListener);
        this.collectCheckBox.setOnClickListener(clickListener);
        this.addressLayout.setOnClickListener(clickListener);
        this.goodsMoreText.setOnClickListener(clickListener);
        this.routeLayout.setOnClickListener(clickListener);
        this.panoramaLayout.setOnClickListener(clickListener);
        this.reserveLayout.setOnClickListener(clickListener);

        //初始化积分商品
        goodsRecyclerView.setLayoutManager(new LinearLayoutManager(this , LinearLayoutManager.HORIZONTAL , false));
        // 10 dp converted to pixels sets the spacing the divider decoration adds between goods.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(DensityUtils.dpToPx(10.0F)) ;
        goodsRecyclerView.addItemDecoration(itemDecoration);
        // The adapter receives goodsList itself, so later addAll calls show up once
        // notifyDataSetChanged is called.
        goodsAdapter = new GoodsAdapter(this, goodsList, BitmapCache.getInstance(this).getBitmapUtils(), new GoodsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent2Detail = new Intent(ParkDetailActivity.this , GoodsDetailActivity.class) ;
                // position indexes the shared goodsList; the goods id is sent as a string extra.
                intent2Detail.putExtra("GoodsId" , goodsList.get(position).getInteGoodsId() + "") ;
                startActivity(intent2Detail);
            }
        }) ;
        goodsRecyclerView.setAdapter(goodsAdapter);
    }

}
