/*
 * Shows the confirmation screen after a parking reservation. It reads the order id and park
 * sequence from the launching Intent and fires two POST requests on start, one for recommended
 * goods and one for order details. Every response is posted as a Message to one main-thread
 * Handler, which parses the JSON and updates the views, keyed by msg.what (0 order details, 1
 * goods, 2 lock status, 3 lock update). The lock-status request is only sent from inside the
 * order-details branch, so lock handling always follows a parsed order. Clicks go to one shared
 * listener that routes by view id to dialing, lane seeking, unlocking, order details or route
 * navigation.
 */
package com.dratavik.parkingwe.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.adapter.GoodsListAdapter;
import com.dratavik.parkingwe.bean.InteGoods;
import com.dratavik.parkingwe.bean.OrderDetailsInfo;
import com.dratavik.parkingwe.bean.TUserParkingSpace;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.CommonDialog;
import com.dratavik.parkingwe.util.DateUtils2;
import com.dratavik.parkingwe.util.LoadingDialog;
import com.dratavik.parkingwe.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预定成功Activity
 */
public class ReserveSuccessActivity extends BaseActivity {

    @ViewInject(R.id.reserve_success_phone)
    private ImageView phoneImage;
    @ViewInject(R.id.reserve_success_place_layout)
    private LinearLayout placeLayout;
    @ViewInject(R.id.reserve_success_seeklane)
    private Button seekLaneButton;
    @ViewInject(R.id.reserve_success_lock)
    private Button lockButton;
    @ViewInject(R.id.reserve_success_placeNo)
    private TextView placeNoText;
    @ViewInject(R.id.reserve_success_tip)
    private TextView tipText;
    @ViewInject(R.id.reserve_success_titleTime)
    private TextView titleTimeText;
    @ViewInject(R.id.reserve_success_inTime)
    private TextView inTimeText;
    @ViewInject(R.id.reserve_success_endTime_layout)
    private LinearLayout endTimeLayout;
    @ViewInject(R.id.reserve_success_endTime)
    private TextView endTimeText;

    @ViewInject(R.id.reserve_success_lookOrder)
    private Button lookOrderButton;
    @ViewInject(R.id.reserve_success_navigation)
    private Button navigationButton;
    @ViewInject(R.id.reserve_success_recommend)
    private LinearLayout recommendLayout;
    @ViewInject(R.id.reserve_success_recyclerView)
    private RecyclerView recyclerView;

    /**
     * Stays null until the msg.what 0 branch parses a successful response, which is why the
     * navigation click checks it before use.
     */
    private OrderDetailsInfo orderDetails;
    /**
     * Park sequence from the "ParkSeq" extra, compared as a string against literal values to pick
     * text, screens and layouts.
     */
    private String parkSeq;
    /**
     * Stored preference string read in initView; the order-details click matches parkSeq against
     * it as a substring, not as a list.
     */
    private String greenTownParkId;
    /**
     * Backing list handed to goodsAdapter, so it is appended to in place rather than replaced, and
     * the adapter sees the same instance.
     */
    private List<InteGoods> goodsList = new ArrayList<>();
    private GoodsListAdapter goodsAdapter;
    /**
     * Filled with "floor" and "number" only when the order's park sequence is 129036, then passed
     * whole to SeekLaneActivity.
     */
    private Bundle laneBundle = new Bundle();

    private LoadingDialog loadingDialog;

    /**
     * One listener is shared by all five clickable views and branches on view id; ids with no case
     * fall through and do nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.reserve_success_phone: //客服电话
                    // 拨号:
                    CommonDialog dialog = new CommonDialog(ReserveSuccessActivity.this, R.style.CommonDialog,
                            new CommonDialog.ItemClickListener() {
                                @Override
                                public void onItemClick(int value) {
                                    // The dialog reports 1 for the second bottom button ("呼叫",
                                    // call); any other value, such as cancel, just closes without
                                    // dialing.
                                    if (value == 1) {
                                        // ACTION_VIEW with a tel: URI opens the dialer with the
                                        // number filled in rather than placing the call directly.
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:400-555-0100"));
                                        startActivity(intent);
                                    }
                                }
                            }
                    );
                    dialog.setTitleLayoutGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                    dialog.setTitleTextWithIcon("客服热线", 0, 0);
                    dialog.setTitleBold(false);
                    dialog.hideTitleLine();
                    dialog.setBodyText("400-555-0100", 0);
                    dialog.setBodyTextSize(16);
                    dialog.addBottomButtons(new String[]{"取消", "呼叫"}, new int[]{R.color.gray_medium, R.color.orange_light});
                    dialog.setCancelOnTouchOutside(true);
                    dialog.show();
                    break;
                case R.id.reserve_success_seeklane: //寻车导航
                    // Park sequence "178378" gets a web page (WebFlags 90) instead of the native
                    // lane-seeking screen; every other value passes laneBundle as extras.
                    if (parkSeq.equals("178378")) {
                        Intent intent = new Intent(ReserveSuccessActivity.this, WebActivity.class);
                        intent.putExtra("WebFlags", 90);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(ReserveSuccessActivity.this, SeekLaneActivity.class);
                        intent.putExtras(laneBundle);
                        startActivity(intent);
                    }
                    break;
                case R.id.reserve_success_lock: //解锁
                    // Disabled before the request so repeated taps cannot send several unlock
                    // calls; it is re-enabled on failure or a non-1 status, or set from the
                    // returned lock state.
                    lockButton.setEnabled(false);
                    updateLockStatus(getIntent().getStringExtra("OrderId"), "1");
                    break;
                case R.id.reserve_success_lookOrder: //查看订单详情
                    // The green-town check runs first, so a sequence found in that preference
                    // string wins over the "178378" case. Example: with a stored "100,178378" and
                    // parkSeq "178378", contains is true and OrderGreenTownActivity opens.
                    Intent intent1 = new Intent(ReserveSuccessActivity.this,
                            greenTownParkId.contains(parkSeq) ? OrderGreenTownActivity.class :
                                    "178378".equals(parkSeq) ? OrderDetailsDaxingActivity.class :
                                            OrderDetailsActivity.class);
                    intent1.putExtra("OrderId", getIntent().getStringExtra("OrderId"));
                    startActivity(intent1);
                    // Finishing here removes this confirmation screen, so pressing back from the
                    // order details does not return to it.
                    finish();
                    break;
                case R.id.reserve_success_navigation: //导航至目的地
                    if (orderDetails == null) {
                        break;
                    }
                    // The saved location is a "lat,lng" string; "30.25,120.16" splits into lat
                    // 30.25 and lng 120.16 at indexes 0 and 1.
                    String[] location = AppPrefs.getCurrentLocationLatLng().split(",");
                    double lat = Double.parseDouble(location[0]);
                    double lng = Double.parseDouble(location[1]);

                    Bundle bundle = new Bundle();
                    // The route screen reads start and end as two-element double arrays in
                    // latitude, longitude order.
                    bundle.putDoubleArray("start_latlng", new double[]{lat, lng});
                    bundle.putDoubleArray("end_latlng", new double[]{orderDetails.getLat(), orderDetails.getLng()});

                    Intent intent = new Intent(ReserveSuccessActivity.this, DriveRouteActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve_success);
        setTitle(getString(R.string.reserve_success));
        // The title's left control is hidden, which matches the lookOrder path finishing this
        // screen instead of relying on back navigation.
        hideTitleLeft();
        initView();
    }

    @Override
    protected void onDestroy() {
        // Dropping every pending message stops the branches below from touching views after the
        // activity is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Created during field initialization with no Looper argument, so it binds to the thread
     * building the activity, the main thread, and every view update below runs there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        JSONObject obj = new JSONObject((String) msg.obj);
                        int status = obj.getInt("status");
                        // Order details treat status 0 as success, unlike the goods and lock
                        // responses below, which expect status 1.
                        if (status == 0) { // 0-成功
                            // opt returns null for a missing key, so a success response without
                            // "orderDetails" leaves every view unchanged.
                            if (obj.opt("orderDetails") != null) {
                                String json = obj.getString("orderDetails");
                                if (!"".equals(json)) {
                                    Gson gson = new Gson();
                                    orderDetails = gson.fromJson(json, new TypeToken<OrderDetailsInfo>() {}.getType());
                                    // Only this park sequence reveals the lane button and stores
                                    // the floor text and space number that SeekLaneActivity
                                    // receives.
                                    if (orderDetails.getParkSeq() == 129036) {
                                        seekLaneButton.setVisibility(View.VISIBLE);
                                        laneBundle.putString("floor", orderDetails.getSpaceDescribe()); //楼层
                                        laneBundle.putString("number", orderDetails.getSpaceNum()); //车位号
                                    }
                                    // An empty space description hides the whole place row, and
                                    // the lock-status request is skipped with it, so no lock
                                    // button appears for that order.
                                    if (TextUtils.isEmpty(orderDetails.getSpaceDescribe())) {
                                        placeLayout.setVisibility(View.GONE);
                                    } else {
                                        placeNoText.setText(orderDetails.getSpaceDescribe());
                                        // Lock type 1 triggers the chained lock query; its reply
                                        // comes back as msg.what 2.
                                        if (1 == orderDetails.getLockType()) {
                                            requestGroundLockStatus(orderDetails.getSpaceNum(), orderDetails.getParkSeq().toString());
                                        }
                                    }
                                    // For this park the in-time row shows a range: start text, a
                                    // dash, then only the time of day of the end. An end ending in
                                    // "18:30:00" yields "start-18:30:00"; an empty end leaves the
                                    // whole row blank even when a start exists.
                                    if (orderDetails.getParkSeq() == 178378) {
                                        String inTime = "";
                                        if (!TextUtils.isEmpty(orderDetails.getPlanEndTime())) {
                                            inTime = orderDetails.getPlanStartTime() + "-"
                                                    + DateUtils2.reformat(orderDetails.getPlanEndTime(), "yyyy-MM-dd HH:mm:ss", "HH:mm:ss");
                                        }
                                        inTimeText.setText(inTime);
                                    } else {
                                        // Other parks show start and end in separate rows, each
                                        // blank when its raw time is empty, using the model's
                                        // formatted "Str" getters.
                                        inTimeText.setText(TextUtils.isEmpty(orderDetails.getPlanStartTime())
                                                ? "" : orderDetails.getPlanStartTimeStr());
                                        String endTime = "";
                                        if (!TextUtils.isEmpty(orderDetails.getPlanEndTime())) {
                                            endTime = orderDetails.getPlanEndTimeStr();
                                        }
                                        endTimeText.setText(endTime);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1: //搜索推荐商品
                    try {
                        JSONObject obj = new JSONObject((String) msg.obj);
                        int status = obj.getInt("status");
                        // Any status other than 1 hides the whole recommendation block, while
                        // status 1 with a null or empty list leaves it visible but empty.
                        if (status == 1) {
                            if (!obj.isNull("inteGoods")) {
                                String json = obj.get("inteGoods").toString();
                                if (!"".equals(json)) {
                                    // TypeToken 其本质是获取对应类型的 Type，对于泛型如 List<T>，Type 尤为重要
                                    Gson gson = new Gson();
                                    List<InteGoods> newGoodsList = gson.fromJson(json, new TypeToken<List<InteGoods>>() {}.getType());
                                    // Results are appended to the shared list; this request is
                                    // sent once from initView, so the list starts empty when they
                                    // arrive.
                                    goodsList.addAll(newGoodsList);
                                    // The adapter is refreshed only when there is at least one
                                    // item, so an empty result needs no redraw.
                                    if (goodsList.size() > 0) goodsAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            recommendLayout.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2: //请求地锁状态
                    try {
                        JSONObject obj = new JSONObject((String) msg.obj);
                        int status = obj.getInt("status");
                        if (status == 1) {
                            if (obj.opt("tUserParkingSpace") != null) {
                                String json = obj.getString("tUserParkingSpace");
                                if (!"".equals(json)) {
                                    Gson gson = new Gson();
                                    TUserParkingSpace space = gson.fromJson(json, new TypeToken<TUserParkingSpace>() {}.getType());
                                    // The button shows only when the space has a ground lock id,
                                    // and is enabled only while the lock status is "0".
                                    lockButton.setVisibility(space.getGroundLockId() != null ? View.VISIBLE : View.GONE);
                                    // Any status value other than "0" leaves the button visible
                                    // but disabled.
                                    lockButton.setEnabled(space.getGroundLockStatus().equals("0"));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3: //更新地锁状态
                    try {
                        JSONObject obj = new JSONObject((String) msg.obj);
                        String message = "";
                        int status = obj.getInt("status");
                        // On success the returned space decides the enabled state; on any other
                        // status the button is re-enabled so the user can try unlocking again.
                        if (status == 1) {
                            if (obj.opt("tUserParkingSpace") != null) {
                                String json = obj.getString("tUserParkingSpace");
                                if (!"".equals(json)) {
                                    Gson gson = new Gson();
                                    TUserParkingSpace space = gson.fromJson(json, new TypeToken<TUserParkingSpace>() {}.getType());
                                    lockButton.setEnabled(space.getGroundLockStatus().equals("0"));
                                }
                            }
                        } else {
                            lockButton.setEnabled(true);
                        }
                        // The server message is shown whatever the status; if the key is missing,
                        // getString throws, the catch below runs and no toast appears, but the
                        // button state already set stays.
                        message = obj.getString("message");
                        ToastUtils.showText(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well; here nothing else
            // overrides it, so every case above is the full handling.
            return false;
        }
    });

    /**
     * The click listener and adapter must be wired before the requests are sent, since the
     * responses update the adapter and views this method sets up.
     */
    private void initView() {
        loadingDialog = new LoadingDialog(this);
        phoneImage.setOnClickListener(clickListener);
        seekLaneButton.setOnClickListener(clickListener);
        lockButton.setOnClickListener(clickListener);
        lookOrderButton.setOnClickListener(clickListener);
        navigationButton.setOnClickListener(clickListener);
        //设置 RecyclerView 类型
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The third argument 1 selects an adapter mode; clicks map the row position back into
        // goodsList to find the goods id.
        goodsAdapter = new GoodsListAdapter(this, goodsList, 1, new GoodsListAdapter.OnGoodsClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(ReserveSuccessActivity.this, GoodsDetailActivity.class);
                // Concatenating with "" turns the numeric id into the string extra
                // GoodsDetailActivity reads.
                intent.putExtra("GoodsId", "" + goodsList.get(position).getInteGoodsId());
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(goodsAdapter);

        greenTownParkId = PrefsUtils.getString("GreenTownParkId", "");
        parkSeq = getIntent().getStringExtra("ParkSeq");
        // For park sequence "178378" the tip and the time title switch to the free-parking wording
        // and the end-time row is hidden, matching the range format set in msg.what 0.
        if (parkSeq.equals("178378")) {
            tipText.setText("请在预定时间取车，超时未驶离预定车位\n需要补缴预定服务费。");
            titleTimeText.setText("免费停车时长：");
            endTimeLayout.setVisibility(View.GONE);
        }
        // Both requests start here without waiting on each other; their replies may arrive in
        // either order, and each carries its own msg.what.
        requestRecommendGoods(getIntent().getStringExtra("ParkSeq"));
        requestOrderDetails(getIntent().getStringExtra("OrderId"));
    }

    /**
     * 搜索推荐商品
     */
    private void requestRecommendGoods(String parkId) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("parkId", parkId);
        HttpUtils httpUtils = new HttpUtils();
        // A failure is only logged, so the recommendation area keeps whatever it had, initially an
        // empty list.
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/integrationGood/getIntegrationGoodsByIsBook", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                // The raw response string is handed to the handler as msg.obj; parsing happens
                // there, in the what 1 branch.
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.obj = responseInfo.result;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 订单详情
     */
    private void requestOrderDetails(String orderId) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("orderId", orderId);
        HttpUtils httpUtils = new HttpUtils();
        // This endpoint uses AppConfig.secondPath while the other three requests use
        // AppConfig.baseUrl.
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.secondPath + "/parkOrder/getParkOrderDetails", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A failed order request only logs, so orderDetails stays null and
                        // navigation clicks do nothing.
                        LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        Message msg = handler.obtainMessage();
                        msg.what = 0;
                        msg.obj = responseInfo.result;
                        handler.sendMessage(msg);
                    }
                }
        );
    }

    /**
     * 地锁状态查询
     */
    private void requestGroundLockStatus(String spaceNum, String parkSeq) {
        RequestParams params = new RequestParams();
        // The parameter name is "spaceName" while the value passed is the order's space number.
        params.addQueryStringParameter("spaceName", spaceNum);
        params.addQueryStringParameter("parkSeq", parkSeq);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/groundlock/getGroundLockStatus", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                // On failure the lock button keeps its layout state, since nothing here changes
                // its visibility.
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                Message msg = handler.obtainMessage();
                msg.what = 2;
                msg.obj = responseInfo.result;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 升降锁开关控制/groundlock/updateGroundlockStatus
     */
    private void updateLockStatus(String orderId, String status) {
        // The loading dialog opens before the call and is dismissed in both callbacks, so it never
        // stays up after a reply or failure.
        loadingDialog.showWithText("开锁中...");
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("orderId", orderId);
        // The click passes "1" as the requested lock state for unlocking.
        params.addQueryStringParameter("lockStatus", status);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/groundlock/updateGroundlockStatus", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
                loadingDialog.dismiss();
                // The failure text from the HTTP library is shown to the user as is.
                ToastUtils.showText(s);
                // Re-enabling undoes the disable done on click so the user can retry after a
                // network failure.
                lockButton.setEnabled(true);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                // The dialog closes before the message is handled; the button state and the
                // server's toast are settled in the what 3 branch.
                loadingDialog.dismiss();
                Message msg = handler.obtainMessage();
                msg.what = 3;
                msg.obj = responseInfo.result;
                handler.sendMessage(msg);
            }
        });
    }
}
