/*
 * Shows one reserved parking order, looked up by the OrderId intent extra, and lets the user pay,
 * cancel, open a ground lock, change the entry time or plate, and navigate to the park. onCreate
 * wires the views to one shared click listener and then calls refreshOrderDetails. Most requests
 * post their raw reply string to messageHandler, whose what code (0 to 6) picks the parser;
 * loadVoucherList and cancelBookOrder parse their replies inside their own callbacks. The order
 * reply drives everything else. Depending on the status, it starts a payment countdown and loads
 * pay info and then vouchers, or it loads gift goods and the ground lock state. Fields such as
 * orderDetails, totalPrice, payTypes, selectedPayType and selectedVoucherSeq are written by these
 * replies and read later by clicks and dialogs.
 */
package com.dratavik.parkingwe.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cmbapi.b;
import cmbapi.e;
import cmbapi.h;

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
import com.dratavik.parkingwe.ServerConfig;
import com.dratavik.parkingwe.bean.AppVoucherInfo;
import com.dratavik.parkingwe.bean.InteGoods;
import com.dratavik.parkingwe.bean.OrderDetailsInfo;
import com.dratavik.parkingwe.bean.TUserParkingSpace;
import com.dratavik.parkingwe.common.SessionHelper;
import com.dratavik.parkingwe.common.PayHelper;
import com.dratavik.parkingwe.common.SpHelper;
import com.dratavik.parkingwe.navigation.NavigationHelper;
import com.dratavik.parkingwe.util.LoadingDialog;
import com.dratavik.parkingwe.util.UserInfoUtils;
import com.dratavik.parkingwe.util.SpannableUtils;
import com.dratavik.parkingwe.util.FastClickUtils;
import com.dratavik.parkingwe.util.CountDownHelper;
import com.dratavik.parkingwe.util.ConfirmDialog;
import com.dratavik.parkingwe.util.TimePickerDialog;
import com.dratavik.parkingwe.util.DateUtils;
import com.dratavik.parkingwe.util.ToastUtils;
import com.dratavik.parkingwe.util.MoneyFormatter;
import com.dratavik.parkingwe.util.BroadcastUtils;
import com.dratavik.parkingwe.util.DimenUtils;
import com.dratavik.parkingwe.adapter.GoodsAdapter;
import com.dratavik.parkingwe.adapter.VoucherAdapter;
import com.dratavik.parkingwe.view.ModifyPlateDialog;
import com.dratavik.parkingwe.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预定订单详情
 */
public class ReserveOrderDetailsActivity extends BaseActivity {
    // 请求成功
    private final static int REQUEST_SUCCESS     = 0;

    // 未支付
    private final static int STATUS_UNPAID       = 1;

    // 待入场
    private final static int STATUS_TOENTER      = 2;

    // 使用中
    private final static int STATUS_ENTER        = 3;

    // 已取消，已退还
    private final static int STATUS_HASRETURN    = 5;

    // 退款成功
    private final static int STATUS_REFUNDED     = 7;

    // 订单详情信息
    private OrderDetailsInfo orderDetails;

    // 商品列表
    private List<InteGoods> goodsList = new ArrayList<>();

    // 停车券列表
    private List<AppVoucherInfo> voucherList = new ArrayList<>();

    // 停车券适配器
    private VoucherAdapter voucherAdapter;

    // 支付方式
    private String payTypes;

    // 选中的支付方式
    private String selectedPayType;

    // 选中的停车券流水号
    private String selectedVoucherSeq;

    // 商品列表适配器
    private GoodsAdapter goodsAdapter;

    // 停车券对话框
    private Dialog voucherDialog;

    // 确认对话框
    private ConfirmDialog confirmDialog;

    // 车牌修改对话框
    private ModifyPlateDialog plateDialog;

    // 加载动画对话框
    private LoadingDialog loadingDialog;

    // 倒计时自动刷新
    private CountDownHelper countdownTimer;

    // 寻车导航参数：楼层、车位名称
    private Bundle seekLaneExtras = new Bundle();

    // 支付金额
    private double totalPrice;

    // 下拉刷新
    @ViewInject(R.id.order_details_swipeRefresh) private SwipeRefreshLayout refreshLayout;

    // 主体滚动控件
    @ViewInject(R.id.order_details_scrollview) private NestedScrollView scrollView;

    // 帮助
    @ViewInject(R.id.order_details_help) private TextView helpText;

    // 状态信息布局
    @ViewInject(R.id.order_details_status_back) private LinearLayout statusLayout;

    // 订单状态：已完成/使用中/订单提示信息
    @ViewInject(R.id.order_details_status) private TextView statusText;
    /**
     * Written both by the payment countdown and by the status-specific hint in handleMessage. The
     * countdown is stopped with stopCountDown before every render, so an earlier countdown does
     * not keep writing over the hint of a later status.
     */
    @ViewInject(R.id.order_details_status_hint) private TextView statusHintText;

    // 状态按钮
    @ViewInject(R.id.order_details_status_button) private Button statusButton;

    // 寻车导航按钮
    @ViewInject(R.id.order_details_seeklane_navigation) private Button seekLaneButton;

    // 地锁按钮
    @ViewInject(R.id.order_details_ground_lock) private Button groundLockButton;

    // 停车场名称
    @ViewInject(R.id.order_details_parking_name) private TextView parkingNameText;

    // 停车场地址
    @ViewInject(R.id.order_details_parking_address) private TextView parkingAddressText;

    // 地址导航按钮
    @ViewInject(R.id.order_details_address_navigation) private Button addressNavigationButton;

    // 车牌号码
    @ViewInject(R.id.order_details_license_plate) private TextView licensePlateText;

    // 修改车牌
    @ViewInject(R.id.order_details_modify_plate) private Button modifyPlateButton;

    // 车位号码布局
    @ViewInject(R.id.order_details_place_layout) private LinearLayout placeLayout;

    // 车位号码
    @ViewInject(R.id.order_details_place_number) private TextView placeNumberText;

    // 预定时间
    @ViewInject(R.id.order_details_reserve_inTime) private TextView reserveStartTimeText;
    /**
     * Start and end times arrive as timestamp strings and are formatted by
     * DateUtils.formatTimestamp. An empty timestamp leaves the text empty instead of formatting
     * it.
     */
    @ViewInject(R.id.order_details_reserve_endTime) private TextView reserveEndTimeText;
    /**
     * Visible only for status 2 (waiting for entry). Its background reflects whether isModifyTime
     * is 0, and the click handler makes its decision from the same value.
     */
    @ViewInject(R.id.order_details_modify_inTime) private Button modifyInTimeButton;

    // 积分商品布局
    @ViewInject(R.id.order_details_goods_layout) private LinearLayout goodsLayout;

    // 积分商品“查看更多”
    @ViewInject(R.id.order_details_goods_more) private TextView goodsMoreText;

    // 商品列表
    @ViewInject(R.id.order_details_goods_recyclerView) private RecyclerView goodsRecycler;

    // 结算信息布局
    @ViewInject(R.id.order_details_settlement_layout) private LinearLayout settlementLayout;

    // 预定价
    @ViewInject(R.id.order_details_reserve_price) private TextView reservePriceText;

    // 支付方式
    @ViewInject(R.id.order_details_payment_type) private TextView paymentTypeText;

    // 停车券布局
    @ViewInject(R.id.order_details_voucher_layout) private LinearLayout voucherLayout;

    // 停车券金额
    @ViewInject(R.id.order_details_voucher_price) private TextView voucherPriceText;

    // 合计金额
    @ViewInject(R.id.order_detail_total_fee) private TextView totalFeeText;

    // 退款状态
    @ViewInject(R.id.order_detail_refund_state) private TextView refundStateText;

    // 订单编号
    @ViewInject(R.id.order_detail_order_number) private TextView orderNumberText;

    // 创建时间
    @ViewInject(R.id.order_detail_establish_time) private TextView establishTimeText;

    // 支付时间
    @ViewInject(R.id.order_detail_pay_time_layout) private LinearLayout payTimeLayout;
    /**
     * Its layout is hidden for unpaid orders and for status 5 orders that have no pay time.
     */
    @ViewInject(R.id.order_detail_pay_time) private TextView payTimeText;

    // 取消提示信息
    @ViewInject(R.id.order_detail_cancel_hint) private TextView cancelHintText;

    // 地锁提示
    @ViewInject(R.id.order_detail_lock_hint) private TextView lockHintText;

    // 取消预定
    @ViewInject(R.id.order_detail_cancel_reserve) private Button cancelReserveButton;

    // 底部支付信息布局
    @ViewInject(R.id.order_details_payment_layout) private LinearLayout paymentLayout;

    // 预定支付方式
    @ViewInject(R.id.order_details_reserve_payment_type) private TextView reservePaymentTypeText;

    // 预定服务费
    @ViewInject(R.id.order_details_reserve_service_fee) private TextView reserveServiceFeeText;

    // 取消订单
    @ViewInject(R.id.order_details_cancel_order) private Button cancelOrderButton;

    // 立即支付
    @ViewInject(R.id.order_details_immediately_payment) private Button immediatePaymentButton;

    // 停车券布局
    @ViewInject(R.id.order_details_reserve_voucher_layout) private LinearLayout reserveVoucherLayout;

    // 选择停车券
    @ViewInject(R.id.order_details_reserve_payment_voucher) private TextView reservePaymentVoucherText;

    // 实际支付
    @ViewInject(R.id.order_details_reserve_need_payment) private TextView reserveNeedPaymentText;

    // 刷新
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A pull simply reloads the order. The spinner is turned off by loadOrderDetails when
            // the request fails or reports loading progress.
            refreshOrderDetails();
        }
    };

    /**
     * One listener serves every clickable view registered in initViews and dispatches on the view
     * id. Most branches read orderDetails, so they rely on an order reply having been parsed. The
     * payment branches also rely on the pay-info reply having set payTypes and selectedPayType,
     * and on showVoucherDialog having built voucherDialog, which happens only when an unpaid order
     * is rendered.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 寻车导航
                case R.id.order_details_seeklane_navigation:
                    Intent seekLaneIntent = new Intent(ReserveOrderDetailsActivity.this, SeekLaneActivity.class);
                    // seekLaneExtras holds the floor and space number only after an order with
                    // park sequence 129036 has been parsed, because that is the only case that
                    // makes this button visible.
                    seekLaneIntent.putExtras(seekLaneExtras);
                    startActivity(seekLaneIntent);
                    break;

                // 地面锁
                case R.id.order_details_ground_lock:
                    // The button is disabled before the request so repeated taps do nothing while
                    // it runs. The disabled state also tells the cancel-reservation branch that
                    // the lock was opened. It is enabled again on network failure, on a reply
                    // whose status is not 1, or according to the lock status the server returns.
                    // The second argument "1" asks for unlocking.
                    groundLockButton.setEnabled(false);

                    // 解锁
                    updateGroundLockStatus( getIntent().getStringExtra("OrderId"), "1");
                    break;

                // 一键升屏/再次预定
                case R.id.order_details_status_button:
                    // 升屏开关 == 1：打开升屏页面
                    if (orderDetails.getScreenSwitch() == 1) {
                        // With screenSwitch 1 the status button acts as the screen action: it
                        // opens WebActivity with flag 92 and a query-style string carrying the
                        // order id, park sequence, plate and space number.
                        Intent intent = new Intent(ReserveOrderDetailsActivity.this, WebActivity.class);
                        intent.putExtra("WebFlags", 92);
                        intent.putExtra("WebParams", "orderId=" + orderDetails.getOrderId() + "&parkId=" + orderDetails.getParkSeq().toString() + "&carNum=" + orderDetails.getCarNumber() + "&spaceName=" + orderDetails.getSpaceNum());
                        startActivity(intent);
                    }

                    // 打开预定页面
                    else {
                        // Otherwise the button is the book-again action. It opens
                        // ReserveDetailsActivity for the same park with an empty reserveBean, then
                        // finishes this screen so Back does not return to the old order.
                        Intent intent = new Intent(ReserveOrderDetailsActivity.this, ReserveDetailsActivity.class);
                        intent.putExtra("parkId", "" + orderDetails.getParkSeq());
                        intent.putExtra("address", orderDetails.getAddress());
                        intent.putExtra("parkName", orderDetails.getParkName());
                        intent.putExtra("reserveBean", "");
                        startActivity(intent);
                        finish();
                    }
                    break;
                // 停车场地址导航
                case R.id.order_details_address_navigation:
                    // 导航
                    NavigationHelper navigation = new NavigationHelper(ReserveOrderDetailsActivity.this);
                    // Passes the park coordinates plus seekLaneExtras, which is empty unless the
                    // order belongs to the park that shows the seek-lane button.
                    navigation.navigate(orderDetails.getLat(), orderDetails.getLng(), seekLaneExtras);
                    break;
                // 修改车牌信息
                case R.id.order_details_modify_plate:
                    // Ignored when isFastClick reports a rapid repeat tap. The dialog receives the
                    // user id as a string, the order id and the current plate.
                    if (!FastClickUtils.isFastClick()) {
                        // 车牌信息对话框
                        plateDialog = new ModifyPlateDialog(ReserveOrderDetailsActivity.this, String.valueOf(orderDetails.getUserId()), orderDetails.getOrderId(), orderDetails.getCarNumber());
                    }
                    break;
                // 修改入场时间
                case R.id.order_details_modify_inTime:
                    // 0次：允许修改
                    if (orderDetails.getIsModifyTime() == 0) {
                        // 弹出时间选择器
                        showTimePicker(DateUtils.formatTimestamp(orderDetails.getPlanStartTime(), "yyyy-MM-dd HH:mm"));
                    } else if (orderDetails.getIsModifyTime() == 1) {
                        // A value of 0 opens the picker preset to the current planned start,
                        // formatted to minutes. Values 1 and 2 only show a toast explaining the
                        // refusal (already changed once, or less than two hours to entry). Any
                        // other value does nothing.
                        ToastUtils.showWithDuration("只能修改一次，您已修改了1次", 0);
                    } else if (orderDetails.getIsModifyTime() == 2) {
                        ToastUtils.showWithDuration("不可修改，距离预定入场时间不足2小时", 0);
                    }

                    break;
                // 查看更多商品
                case R.id.order_details_goods_more:
                    // 商品列表
                    Intent goodsMoreIntent = new Intent(ReserveOrderDetailsActivity.this, GoodsListActivity.class);
                    // IntentFlag 1 plus the park id and name tell GoodsListActivity which park's
                    // goods to list.
                    goodsMoreIntent.putExtra("IntentFlag", 1);
                    goodsMoreIntent.putExtra("ParkId", orderDetails.getParkSeq().toString());
                    goodsMoreIntent.putExtra("ParkName", orderDetails.getParkName());
                    startActivity(goodsMoreIntent);
                    break;

                // 取消预定
                case R.id.order_detail_cancel_reserve:
                    // 如果已开地面锁，则提示不可取消
                    if (groundLockButton.getVisibility() == View.VISIBLE && !groundLockButton.isEnabled()) {
                        // A visible but disabled lock button means the lock was opened or an
                        // unlock request is still running. In that case cancellation is refused
                        // locally without contacting the server. Otherwise cancelBookParking asks
                        // the server, and its reply comes back as message 2.
                        showCancelFailedDialog("您已打开地锁，订单不可取消");
                    } else {
                        cancelBookParking(getIntent().getStringExtra("OrderId"));
                    }

                    break;
                // 取消订单
                case R.id.order_details_cancel_order:
                    // No confirmation is asked here. The cancel request goes out immediately, and
                    // its reply is handled inside cancelBookOrder.
                    cancelBookOrder(getIntent().getStringExtra("OrderId"));
                    break;
                // 立即支付
                case R.id.order_details_immediately_payment:
                    // Uses totalPrice and selectedPayType from the pay-info reply; parseInt needs
                    // selectedPayType to hold one of the digit codes, which message 1 guarantees
                    // once handled. totalPrice is the undiscounted price. selectedVoucherSeq is
                    // null before vouchers load, an empty string for the no-voucher entry, or the
                    // chosen voucher's sequence.
                    if (FastClickUtils.isFastClick()) return;

                    PayHelper payHelper = new PayHelper();

                    payHelper.pay(ReserveOrderDetailsActivity.this, totalPrice, "" + orderDetails.getParkSeq(), UserInfoUtils.getPhone(), UserInfoUtils.getUserId(), Integer.parseInt(selectedPayType), getIntent().getStringExtra("OrderId"), selectedVoucherSeq);
                    break;
                // 支付方式
                case R.id.order_details_reserve_payment_type:
                    showPaymentTypeDialog();
                    break;
                // 选择停车券
                case R.id.order_details_reserve_payment_voucher:
                    // voucherDialog is created by showVoucherDialog during an unpaid render. The
                    // isShowing check keeps a second tap from calling show again.
                    if (!voucherDialog.isShowing()) voucherDialog.show();
                    break;
                // 帮助
                case R.id.order_details_help:
                    // The help screen receives the order id, park sequence, plate and space
                    // number.
                    Intent intent = new Intent(ReserveOrderDetailsActivity.this, ParkHelpActivity.class);
                    intent.putExtra("orderId", orderDetails.getOrderId());
                    intent.putExtra("ParkId", orderDetails.getParkSeq().toString());
                    intent.putExtra("carNum", orderDetails.getCarNumber());
                    intent.putExtra("spaceName", orderDetails.getSpaceNum());
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Created on the thread that constructs the activity, so handleMessage runs there and can
     * update views. The what codes are: 0 order details, 1 pay info, 2 cancel-reservation check, 3
     * gift goods, 4 lock status query, 5 lock operation, 6 entry-time update. Each branch parses
     * msg.obj as a JSON string; a JSONException is only printed and leaves the screen unchanged.
     * Replies with codes 0, 1, 2 and 6 succeed on status 0, while goods and lock replies succeed
     * on status 1.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @SuppressLint("SetTextI18n")
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_SUCCESS:// 订单详情
                    try {
                        JSONObject result = new JSONObject((String) msg.obj);

                        // REQUEST_SUCCESS is both the message code and the success status value,
                        // 0.
                        if (result.getInt("status") == REQUEST_SUCCESS) {
                            if (result.opt("orderDetails") != null) {
                                String tempOrderDetails = result.getString("orderDetails");

                                // A missing orderDetails key or an empty string leaves every view
                                // as it was.
                                if (!"".equals(tempOrderDetails)) {
                                    // 创建一个GSON对象
                                    Gson orderDetailsGson = new Gson();

                                    // orderDetails is replaced on every successful reply. Click
                                    // handlers, dialogs, updateBottomMargin, onResume and the
                                    // payment callback all read this field.
                                    orderDetails = orderDetailsGson.fromJson(tempOrderDetails, new TypeToken<OrderDetailsInfo>(){}.getType());

                                    // 是否显示寻车导航
                                    if (orderDetails.getParkSeq() == 129036) {
                                        // 显示按钮
                                        seekLaneButton.setVisibility(View.VISIBLE);
                                        // 楼层
                                        seekLaneExtras.putString("floor", orderDetails.getSpaceDescribe());
                                        // 车位名称
                                        seekLaneExtras.putString("number", orderDetails.getSpaceNum());
                                    }

                                    // Stopping the earlier countdown before deciding the new
                                    // status keeps a refresh from leaving two countdowns that both
                                    // write the hint and trigger reloads.
                                    if (countdownTimer != null) {
                                        countdownTimer.stopCountDown();
                                    }

                                    int orderStatus = orderDetails.getStatus();

                                    // 待支付
                                    if (STATUS_UNPAID == orderStatus) {
                                        // 加载支付信息
                                        loadPayInfo();

                                        // 实例化倒计时
                                        countdownTimer = new CountDownHelper(statusHintText, "支付剩余时间 ", Integer.parseInt(orderDetails.getSeconds()), 1);
                                        // seconds is parsed with Integer.parseInt and counted down
                                        // into statusHintText. When the countdown finishes, the
                                        // order is reloaded so the screen follows whatever status
                                        // the server then reports. loadPayInfo was called first,
                                        // but its reply is handled as a later message, after
                                        // showVoucherDialog below has created voucherAdapter,
                                        // which loadVoucherList uses.
                                        countdownTimer.startCountDown();
                                        countdownTimer.setOnFinishListener(new CountDownHelper.CountDownListener() {
                                            @Override
                                            public void finish() {
                                                // 刷新订单信息
                                                refreshOrderDetails();
                                            }
                                        });

                                        // 设置结算详情
                                        settlementLayout.setVisibility(View.GONE);

                                        // 初始化停车券对话框
                                        showVoucherDialog();
                                    } else {
                                        // Gift goods are queried only for statuses 2 and 3. Every
                                        // other non-unpaid status hides the goods section.
                                        if (STATUS_TOENTER == orderStatus || STATUS_ENTER == orderStatus) {
                                            // 查询商品信息
                                            loadIntegrationGoods(orderDetails.getParkSeq() + "");
                                        } else {
                                            // 商品布局不可见
                                            goodsLayout.setVisibility(View.GONE);
                                        }

                                        // 待入场
                                        if (STATUS_TOENTER == orderStatus) {
                                            // 是否显示解锁按钮
                                            if (1 == orderDetails.getLockType()) {
                                                // 查询地面锁状态
                                                queryGroundLockStatus(orderDetails.getSpaceNum(), orderDetails.getParkSeq().toString());
                                            }
                                            // The prefix "请在 " is three characters long, so the
                                            // admission time starts at index 3 and ends at index
                                            // length + 3; for example, a 5-character time ends at
                                            // index 8. Changing the prefix means changing both
                                            // indices.
                                            SpannableString spanText = SpannableUtils.colorSpan("请在 " + orderDetails.getAdmissionTime() + " 时间内入场停车", 2, orderDetails.getAdmissionTime().length() + 3, getResources().getColor(R.color.orange_light));
                                            statusHintText.setText(spanText);
                                        } else {
                                            // 非待入场状态隐藏地锁按钮
                                            if (groundLockButton.getVisibility() == View.VISIBLE) groundLockButton.setVisibility(View.GONE);

                                            // Hint by status: 3 is in use; 4 is completed; 5, 7
                                            // and 9 are cancelled; 6 means the refund arrives
                                            // within 24 hours; 8 means the entry time passed
                                            // unused. Any other status clears the hint. Status 1
                                            // never reaches this line, and status 2 is handled
                                            // above.
                                            statusHintText.setText(STATUS_ENTER == orderStatus ? "正在停车中，有问题请联系客服" : 4 == orderStatus ? "感谢您对示例应用的支持，期待再次预定" : (STATUS_HASRETURN == orderStatus || STATUS_REFUNDED == orderStatus || 9 == orderStatus) ? "您已取消订单，期待再次预定" : 6 == orderStatus ? "退款将在24小时内退回原账户" : 8 == orderStatus ? "预定后超时未入场，需要重新预定" : "");
                                        }

                                        // 是否显示修改车牌、修改时间按钮（待入场状态）
                                        modifyPlateButton.setVisibility(STATUS_TOENTER == orderStatus ? View.VISIBLE : View.GONE);
                                        // The plate and entry-time buttons are offered only while
                                        // the order waits for entry (status 2).
                                        modifyInTimeButton.setVisibility(STATUS_TOENTER == orderStatus ? View.VISIBLE : View.GONE);
                                        // One background marks the time as still changeable
                                        // (isModifyTime 0); the other marks it as not changeable.
                                        modifyInTimeButton.setBackgroundResource(orderDetails.getIsModifyTime() == 0 ? R.drawable.shape_corners3_solid_ffa726 : R.drawable.shape_corners3_solid_fcd6a5);

                                        String payType = "";

                                        // A null payType becomes an empty string so the equals
                                        // checks below never see null. An empty payType also hides
                                        // the whole settlement section.
                                        if (null == orderDetails.getPayType()) {
                                            payType = "";
                                        } else {
                                            payType = orderDetails.getPayType();
                                        }

                                        settlementLayout.setVisibility("".equals(payType) ? View.GONE : View.VISIBLE);

                                        // 预定价
                                        reservePriceText.setText("￥" + MoneyFormatter.format(Double.parseDouble(orderDetails.getReservePrice())));

                                        // 支付方式
                                        paymentTypeText.setText(payType);
                                        // A voucher-only payment gets no icon. The three other
                                        // named methods get their own icons. Any other string,
                                        // including the empty one and the points method, falls
                                        // back to the points icon.
                                        paymentTypeText.setCompoundDrawablesWithIntrinsicBounds(payType.equals("抵用券支付") ? null : ContextCompat.getDrawable(ReserveOrderDetailsActivity.this, payType.equals("微信支付") ? R.mipmap.wechat_480 : payType.equals("支付宝支付") ? R.mipmap.alipay_480 : payType.equals("一网通支付") ? R.mipmap.cmb_icon : R.mipmap.integral_480), null, null, null);

                                        // 抵用券
                                        voucherLayout.setVisibility(payType.equals("积分支付") || orderDetails.getVoucherPrice() == null ? View.GONE : View.VISIBLE);
                                        // For points payments, or when voucherPrice is null, the
                                        // voucher row is hidden and its amount blanked. Otherwise
                                        // the voucher amount is shown as a negative formatted
                                        // value.
                                        voucherPriceText.setText(payType.equals("积分支付") || orderDetails.getVoucherPrice() == null ? "" : "-￥" + MoneyFormatter.format(Double.parseDouble(orderDetails.getVoucherPrice())));

                                        // 结算
                                        String settlement = orderDetails.getPayPrice() == null ? "" : payType.equals("积分支付") ? (int) Double.parseDouble(orderDetails.getPayPrice()) + "积分" : "￥" + MoneyFormatter.format(Double.parseDouble(orderDetails.getPayPrice()));
                                        // For points payments the price is truncated to an int and
                                        // followed by the two-character 积分, so the span starts at
                                        // length minus 2 ("150积分" has length 5 and starts at 3).
                                        // Other payments begin with the one-character ￥ sign,
                                        // hence arguments 0 and 1. A null payPrice leaves the
                                        // total empty.
                                        CharSequence spanText = orderDetails.getPayPrice() == null ? "" : SpannableUtils.sizeSpan(settlement, payType.equals("积分支付") ? settlement.length() - 2 : 0, payType.equals("积分支付") ? 0 : 1, getResources().getDimensionPixelSize(R.dimen.sp_13));
                                        // The same null check repeats here because spanText is an
                                        // empty string in that case, not a span.
                                        totalFeeText.setText(orderDetails.getPayPrice() == null ? "" : spanText);

                                        // 退款状态
                                        refundStateText.setVisibility((STATUS_HASRETURN == orderStatus && orderDetails.getPayTime() != null && !payType.equals("抵用券支付")) || STATUS_REFUNDED == orderStatus ? View.VISIBLE : View.GONE);
                                        // The label is visible for status 7, or for status 5 when
                                        // a pay time exists and the payment was not voucher-only.
                                        // Its text depends on the status alone.
                                        refundStateText.setText(STATUS_HASRETURN == orderStatus ? "已退还" : STATUS_REFUNDED == orderStatus ? "退款成功" : "");
                                    }

                                    // 滚动到顶部
                                    scrollView.scrollTo(0, 0);

                                    // 背景状态
                                    statusLayout.setBackgroundResource(STATUS_UNPAID == orderStatus ? R.drawable.shape_corners10_height100_gray : STATUS_TOENTER == orderStatus ? R.drawable.shape_corners10_height100_orange : STATUS_ENTER == orderStatus ? R.drawable.shape_corners10_height100_green : R.drawable.shape_corners10_height150_gray);

                                    // 状态图标
                                    statusText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(ReserveOrderDetailsActivity.this, STATUS_UNPAID == orderStatus ? R.mipmap.payment_icon : STATUS_TOENTER == orderStatus ? R.mipmap.orderdetail_admission_icon : STATUS_ENTER == orderStatus ? R.mipmap.parking_icon : (orderStatus == 4) ? R.mipmap.completed_icon : R.mipmap.canceled_icon), null, null, null);

                                    // 订单状态：待支付，待入场，使用中，已完成，已取消
                                    statusText.setText(STATUS_UNPAID == orderStatus ? "待支付" : STATUS_TOENTER == orderStatus ? "待入场" : STATUS_ENTER == orderStatus ? "停车中" : orderStatus == 4 ? "已完成" : orderStatus == 5 ? orderDetails.getPayType() == null && orderDetails.getPayTime() == null ? "交易关闭" : (orderDetails.getPayType() != null && orderDetails.getPayType().equals("积分支付")) ? "已取消，积分已退还" : "已取消" : orderStatus == 6 ? "已取消，退款中" : orderStatus == 7 ? "已取消，退款成功" : orderStatus == 8 ? "已超时" : "");

                                    // The status text above splits status 5 three ways: no payType
                                    // and no payTime gives 交易关闭; points payment says the points
                                    // were returned; anything else is plain cancelled. Only status
                                    // 3 uses the green text color; every other status uses light
                                    // orange.
                                    statusText.setTextColor((STATUS_ENTER == orderStatus) ? getResources().getColor(R.color.color_00c279) : getResources().getColor(R.color.orange_light));

                                    // 状态按钮
                                    if (orderDetails.getScreenSwitch() == 1) {
                                        // When screenSwitch is 1 the screen action button is shown
                                        // whatever the status. Otherwise the button is hidden for
                                        // statuses 1, 2 and 3 and offers booking again, labelled
                                        // 重新预定 for the timed-out status 8 and 再次预定 for the rest.
                                        statusButton.setVisibility(View.VISIBLE);
                                        statusButton.setText("一键升屏");
                                        statusButton.setBackgroundResource(R.drawable.shape_corners6px_4ec064);
                                    } else {
                                        statusButton.setVisibility(STATUS_UNPAID == orderStatus || STATUS_TOENTER == orderStatus || STATUS_ENTER == orderStatus ? View.GONE : View.VISIBLE);
                                        statusButton.setText(orderStatus == 8 ? "重新预定" : "再次预定");
                                        statusButton.setBackgroundResource(R.drawable.shape_corners6px_ffa726);
                                        statusButton.setEnabled(true);
                                    }

                                    // 停车场名称
                                    parkingNameText.setText(orderDetails.getParkName());

                                    // 停车场地址
                                    parkingAddressText.setText(orderDetails.getAddress());

                                    // 车牌号
                                    licensePlateText.setText(orderDetails.getCarNumber());

                                    // 车位名称
                                    placeNumberText.setText(orderDetails.getSpaceDescribe());

                                    // 是否显示车位名称
                                    placeLayout.setVisibility(TextUtils.isEmpty(orderDetails.getSpaceDescribe()) ? View.GONE : View.VISIBLE);

                                    // 预定时间
                                    reserveStartTimeText.setText(TextUtils.isEmpty(orderDetails.getPlanStartTime()) ? "" : DateUtils.formatTimestamp(orderDetails.getPlanStartTime(), "yyyy-MM-dd HH:mm:ss"));
                                    // An empty end timestamp leaves the field blank, the same as
                                    // the start.
                                    reserveEndTimeText.setText(TextUtils.isEmpty(orderDetails.getPlanEndTime()) ? "" : DateUtils.formatTimestamp(orderDetails.getPlanEndTime(), "yyyy-MM-dd HH:mm:ss"));

                                    // 订单编号
                                    orderNumberText.setText(orderDetails.getOrderId());

                                    // 建立时间
                                    establishTimeText.setText(orderDetails.getCreateTime());

                                    // 支付时间
                                    payTimeLayout.setVisibility(STATUS_UNPAID == orderStatus || (orderStatus == 5 && orderDetails.getPayTime() == null) ? View.GONE : View.VISIBLE);

                                    // Set even when the layout is hidden, so a null pay time
                                    // clears any earlier text.
                                    payTimeText.setText(orderDetails.getPayTime());

                                    // 取消提示信息
                                    cancelHintText.setVisibility(STATUS_TOENTER == orderStatus ? View.VISIBLE : View.GONE);
                                    // The server-supplied cancellation remark appears only while
                                    // the order is waiting for entry.
                                    cancelHintText.setText(orderDetails.getCancellableRemark());

                                    // 取消预定按钮
                                    cancelReserveButton.setVisibility(STATUS_TOENTER == orderStatus ? View.VISIBLE : View.GONE);

                                    // 底部支付布局
                                    paymentLayout.setVisibility(STATUS_UNPAID == orderStatus ? View.VISIBLE : View.GONE);

                                    // 修改下拉刷新布局底部margin
                                    updateBottomMargin();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only logged, so the previous render stays on
                        // screen.
                        e.printStackTrace();
                    }
                    break;
                // Pay info arrives only for unpaid orders, because loadPayInfo is called from the
                // status 1 branch above.
                case 1:// 支付信息

                    try {
                        JSONObject result = new JSONObject((String) msg.obj);

                        // The user's point total is stored in SpHelper for showPaymentTypeDialog.
                        // Vouchers are loaded only when the price is above 0 and
                        // selectedVoucherSeq is still null, so once the user has chosen a voucher
                        // or the no-voucher entry, a later pay-info reply keeps that choice.
                        if (result.getInt("status") == REQUEST_SUCCESS) {
                            // 用户积分总数
                            SpHelper.putInt("integralSum", result.getInt("userIntegrationNumber"));
                            // 支付金额
                            totalPrice = result.getDouble("price");
                            // 支付方式：0：微信 1：积分 2：支付宝 3：一网通
                            payTypes = result.getString("payTypes");
                            // 支付方式
                            selectedPayType = payTypes.contains("0") ? "0" : payTypes.contains("2") ? "2" : payTypes.contains("3") ? "3" : "1";
                            // 预定费
                            reservePaymentTypeText.setText(selectedPayType.equals("0") ? R.string.wechat_payment : selectedPayType.equals("2") ? R.string.alipay_payment : selectedPayType.equals("3") ? R.string.cmb_payment : R.string.integral_payment);
                            // selectedPayType takes the first of 0, 2 or 3 that occurs anywhere in
                            // payTypes and otherwise falls back to 1. For example, a payTypes
                            // string whose only digits are 1 and 2 selects 2. The label, left icon
                            // and right select_t arrow follow that code. The fee shows points as
                            // the price times 10 truncated to an int (12.34 gives 123), otherwise
                            // the formatted amount.
                            reservePaymentTypeText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(ReserveOrderDetailsActivity.this, selectedPayType.equals("0") ? R.mipmap.wechat_480 : selectedPayType.equals("2") ? R.mipmap.alipay_480 : selectedPayType.equals("3") ? R.mipmap.cmb_icon : R.mipmap.integral_480), null, ContextCompat.getDrawable(ReserveOrderDetailsActivity.this, R.mipmap.select_t), null);
                            // 预定服务费
                            reserveServiceFeeText.setText(selectedPayType.equals("1") ? (int) (totalPrice * 10) + "积分" : "￥" + MoneyFormatter.format(totalPrice));

                            // 设置合计金额
                            if (totalPrice > 0 && selectedVoucherSeq == null) {
                                // 加载停车券
                                loadVoucherList();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                // This reply only decides which dialog to show. Status 0 leads to the confirmation
                // dialog, which starts the actual cancellation. Any other status shows the
                // server's message in the failure dialog.
                case 2:// 取消预定结果

                    try {
                        JSONObject result = new JSONObject((String) msg.obj);

                        if (result.getInt("status") == REQUEST_SUCCESS) {
                            // 成功
                            showCancelConfirmDialog();
                        } else {
                            showCancelFailedDialog(result.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case 3:// 查询停车场赠送的商品

                    try {
                        JSONObject orderGoods = new JSONObject((String) msg.obj);

                        // Goods replies succeed on status 1, not 0. inteGoods is read with
                        // get().toString() so that an array value becomes JSON text for Gson.
                        if (orderGoods.getInt("status") == 1) {

                            if (orderGoods.opt("inteGoods") != null) {
                                String tempGoodsDetails = orderGoods.get("inteGoods").toString();

                                if (!"".equals(tempGoodsDetails)) {
                                    // 创建一个GSON对象
                                    Gson goodsGson = new Gson();
                                    // 结果集合
                                    List<InteGoods> resultGoods = goodsGson.fromJson(tempGoodsDetails, new TypeToken<List<InteGoods>>() {}.getType());

                                    // goodsList is the list object passed to GoodsAdapter in
                                    // initViews, so it is refilled in place rather than replaced.
                                    goodsList.clear();
                                    goodsList.addAll(resultGoods);

                                    // An empty result leaves the section's visibility exactly as
                                    // the order render set it.
                                    if (goodsList.size() > 0) {
                                        goodsAdapter.notifyDataSetChanged();
                                        // 可见
                                        goodsLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case 4:// 查询地面锁状态

                    try {
                        JSONObject groundLockStatus = new JSONObject((String) msg.obj);

                        // The lock query also succeeds on status 1.
                        if (groundLockStatus.getInt("status") == 1) {
                            if (groundLockStatus.opt("tUserParkingSpace") != null) {
                                String tempGroundLockStatus = groundLockStatus.getString("tUserParkingSpace");

                                if (!"".equals(tempGroundLockStatus)) {
                                    // 创建一个GSON对象
                                    Gson groundLockGson = new Gson();
                                    TUserParkingSpace userParkingSpace = groundLockGson.fromJson(tempGroundLockStatus, new TypeToken<TUserParkingSpace>() {}.getType());

                                    // A null groundLockId means the space has no lock, which hides
                                    // both the hint and the button.
                                    lockHintText.setVisibility(userParkingSpace.getGroundLockId() == null ? View.GONE : View.VISIBLE);

                                    // The button is enabled only when groundLockStatus is "0". Any
                                    // other value shows it disabled, and the cancel-reservation
                                    // branch reads that as an opened lock.
                                    groundLockButton.setVisibility(userParkingSpace.getGroundLockId() == null ? View.GONE : View.VISIBLE);

                                    // 是否可以解锁
                                    groundLockButton.setEnabled(userParkingSpace.getGroundLockStatus().equals("0"));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case 5:// 地面锁操作

                    try {
                        JSONObject result = new JSONObject((String) msg.obj);

                        // On status 1 with space data, the button follows the returned lock status
                        // and the order is reloaded. Any other status enables the button again so
                        // the user can retry. The server message is shown as a toast in both
                        // cases, provided the reply parsed.
                        if (result.getInt("status") == 1) {
                            if (result.opt("tUserParkingSpace") != null) {
                                String tempSpaceDetails = result.getString("tUserParkingSpace");

                                if (!"".equals(tempSpaceDetails)) {
                                    // 创建一个GSON对象
                                    Gson spaceDetailsGson = new Gson();
                                    TUserParkingSpace spaceDetails = spaceDetailsGson.fromJson(tempSpaceDetails, new TypeToken<TUserParkingSpace>() {}.getType());

                                    // 是否可以解锁
                                    groundLockButton.setEnabled(spaceDetails.getGroundLockStatus().equals("0"));

                                    // 刷新订单信息
                                    refreshOrderDetails();
                                }
                            }
                        } else {
                            groundLockButton.setEnabled(true);
                        }

                        // 通知用户解锁结果
                        ToastUtils.show(result.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case 6:// 订单信息修改返回结果

                    try {
                        JSONObject updateOrder = new JSONObject((String) msg.obj);

                        // setRefreshing(true) alone does not call the refresh listener, so
                        // onRefresh is invoked directly. This shows the spinner and reloads the
                        // order with the new entry time.
                        if (updateOrder.getInt("status") == 0) {
                            refreshLayout.setRefreshing(true);
                            refreshListener.onRefresh();
                        } else {
                            ToastUtils.show(updateOrder.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well, and this Handler
            // does not override it.
            return false;
        }
    });

    /**
     * Handed over with the returned data in onActivityResult. When the delivered result's field a
     * is 0, it opens ReserveSuccessActivity for this park and order and closes this screen. Any
     * other value leaves the screen as it is.
     */
    private e payResultCallback = new e(){
        @Override
        public void a(h result) {
            // 支付成功 关闭当前页面
            if (result.a == 0) {
                // 跳转到预定成功界面
                Intent intent = new Intent(ReserveOrderDetailsActivity.this, ReserveSuccessActivity.class);
                intent.putExtra("ParkSeq", orderDetails.getParkSeq().toString());
                intent.putExtra("OrderId", getIntent().getStringExtra("OrderId"));
                startActivity(intent);
                finish();
            }
        }
    };

    /**
     * 初始化控件
     */
    private void initViews() {
        // The loading dialog is used only while an unlock request is running.
        loadingDialog = new LoadingDialog(this);

        // 下拉刷新
        refreshLayout.setOnRefreshListener(refreshListener);

        // 寻车导航
        seekLaneButton.setOnClickListener(clickListener);

        // 地面锁
        groundLockButton.setOnClickListener(clickListener);

        // 状态按钮
        statusButton.setOnClickListener(clickListener);

        // 帮助
        helpText.setOnClickListener(clickListener);

        // 停车场地址导航
        addressNavigationButton.setOnClickListener(clickListener);

        // 修改车牌
        modifyPlateButton.setOnClickListener(clickListener);

        // 修改入场时间
        modifyInTimeButton.setOnClickListener(clickListener);

        // 查看更多商品
        goodsMoreText.setOnClickListener(clickListener);

        // 取消预定
        cancelReserveButton.setOnClickListener(clickListener);

        // 取消订单
        cancelOrderButton.setOnClickListener(clickListener);

        // 立即支付
        immediatePaymentButton.setOnClickListener(clickListener);

        // 选择支付方式
        reservePaymentTypeText.setOnClickListener(clickListener);

        // 使用停车券
        reservePaymentVoucherText.setOnClickListener(clickListener);

        // 适配器
        goodsRecycler.setLayoutManager(new LinearLayoutManager(ReserveOrderDetailsActivity.this, LinearLayoutManager.HORIZONTAL, false));
        // 设置RecyclerView间距
        goodsRecycler.addItemDecoration(new DividerItemDecoration(DimenUtils.dp2px(10.0F)));
        // 设置适配器
        goodsAdapter = new GoodsAdapter(ReserveOrderDetailsActivity.this, goodsList, SessionHelper.getInstance(this).getImageLoader(), new GoodsAdapter.OnGoodsItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // 商品详情
                Intent intent = new Intent(ReserveOrderDetailsActivity.this, GoodsDetailActivity.class);
                // The goods id comes from the tapped position in goodsList, the same list the
                // adapter displays.
                intent.putExtra("GoodsId", "" + goodsList.get(position).getInteGoodsId());

                startActivity(intent);
            }
        });

        // The horizontal layout manager and the 10 dp spacing decoration above must be set before
        // the adapter so the first bind uses them.
        goodsRecycler.setAdapter(goodsAdapter);
    }

    /**
     * 初始化停车券选择对话框
     */
    private void showVoucherDialog() {
        // 停车券对话框
        voucherDialog = new Dialog(ReserveOrderDetailsActivity.this, R.style.FloatingDialog);
        // A new dialog and voucherAdapter are built on every unpaid render, replacing the previous
        // ones. The adapter is always given the shared voucherList, which loadVoucherList refills.
        voucherDialog.setContentView(R.layout.dialog_reserve_voucher);
        // Touches outside do not close the sheet; it is closed only by its button.
        voucherDialog.setCanceledOnTouchOutside(false);
        voucherDialog.getWindow().setGravity(Gravity.BOTTOM);
        // Bottom gravity plus full width makes the dialog a sheet across the bottom of the screen.
        voucherDialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;

        // 停车券列表
        RecyclerView vocuherRecycler = (RecyclerView) voucherDialog.findViewById(R.id.park_voucher_recycler);
        vocuherRecycler.setLayoutManager(new LinearLayoutManager(ReserveOrderDetailsActivity.this));
        vocuherRecycler.addItemDecoration(new DividerItemDecoration(this, 1));
        voucherAdapter = new VoucherAdapter(ReserveOrderDetailsActivity.this, voucherList);
        voucherAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 如果停车券大于订单总价，则不做处理
                if (Double.valueOf(totalPrice).compareTo(voucherList.get(position).getAppuserVoucherValues()) >= 0) {
                    // Taps on a voucher worth more than totalPrice are ignored. The last entry is
                    // the no-voucher item with value 0.0, appended by loadVoucherList; it always
                    // passes this check and stores an empty selectedVoucherSeq. Example: a total
                    // of 20 and a voucher worth 8 store that voucher's sequence, show minus 8, and
                    // show 12 to pay.
                    selectedVoucherSeq = position == voucherList.size() - 1 ? "" : voucherList.get(position).getAppuserVoucherSeq();
                    voucherAdapter.setSelectedPosition(position);
                    voucherAdapter.notifyDataSetChanged();
                    reservePaymentVoucherText.setText(position == voucherList.size() - 1 ? "不使用停车券" : "—￥" + MoneyFormatter.format(voucherList.get(position).getAppuserVoucherValues()));
                    // 实际支付
                    reserveNeedPaymentText.setText(position == voucherList.size() - 1 ? "￥" + MoneyFormatter.format(totalPrice) : "￥" + MoneyFormatter.format(totalPrice - voucherList.get(position).getAppuserVoucherValues()));
                }
            }
        });
        vocuherRecycler.setAdapter(voucherAdapter);

        // 关闭
        Button vocuherButton = (Button) voucherDialog.findViewById(R.id.park_voucher_button);
        vocuherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button only dismisses a dialog that is actually showing.
                if (!voucherDialog.isShowing()) return;

                voucherDialog.dismiss();
            }
        });
    }

    /**
     * 修改下拉刷新布局底部margin
     */
    private void updateBottomMargin() {
        // The cast assumes refreshLayout sits in a RelativeLayout. The margin keeps the bottom
        // payment bar from covering the end of the scrollable content.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) refreshLayout.getLayoutParams();

        // 底部支付布局显示时留出其高度
        if (STATUS_UNPAID == orderDetails.getStatus() || (orderDetails.getStatus() == STATUS_ENTER && orderDetails.getRenewTime() > 0 && orderDetails.getRenewOrderTime() == null)) {
            // 测量实时高度
            paymentLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                  View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            // Unpaid orders, and in-use orders with renewTime above 0 and no renewOrderTime,
            // reserve the bar's height. Measuring with UNSPECIFIED specs gives its natural height
            // even before layout has run. All other cases reset the margin to 0.
            params.bottomMargin = paymentLayout.getMeasuredHeight();
        } else {
            params.bottomMargin = 0;
        }

        refreshLayout.setLayoutParams(params);

    }

    /**
     * 加载停车券信息
     */
    private void loadVoucherList() {
        // Vouchers are looked up by the user's phone number. The reply is parsed right here in the
        // callback, and only code 100 counts as success.
        RequestParams params = new RequestParams();

        params.addQueryStringParameter("phone", UserInfoUtils.getPhone());

        HttpUtils httpUtils = new HttpUtils();

        httpUtils.send(HttpRequest.HttpMethod.POST, ServerConfig.BASE_URL + "/scan/parkingVoucherList", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                try {
                    JSONObject result = new JSONObject(responseInfo.result);

                    if (100 == result.getInt("code")) {
                        JSONObject data = result.getJSONObject("data");
                        // 是否包含值
                        if (!data.isNull("userVoucherList")) {
                            // 创建一个GSON对象
                            Gson voucherGson = new Gson();
                            // 停车券集合
                            List<AppVoucherInfo> voucherResult = voucherGson.fromJson(data.optString("userVoucherList"), new TypeToken<List<AppVoucherInfo>>(){}.getType());

                            // The loop walks the vouchers in server order. Each one worth more
                            // than totalPrice resets the display to the no-voucher state; the
                            // first one that fits is selected and ends the loop. Example: total 20
                            // with values 30, 10, 5 selects the second voucher, showing minus 10
                            // and 10 to pay. If every voucher is too large, the no-voucher state
                            // stays and selectedVoucherSeq remains null.
                            if (voucherResult != null && voucherResult.size() > 0) {
                                // 循环判断停车券是否可用
                                for (int i = 0; i < voucherResult.size(); i++) {
                                    // 停车券金额大于支付金额时不可用
                                    if (Double.valueOf(totalPrice).compareTo(voucherResult.get(i).getAppuserVoucherValues()) < 0) {
                                        // 不使用停车券
                                        voucherAdapter.setSelectedPosition(voucherResult.size());
                                        // 选择停车券
                                        reservePaymentVoucherText.setText("不使用停车券");
                                        // 实际支付
                                        reserveNeedPaymentText.setText("￥" + MoneyFormatter.format(totalPrice));
                                    } else {
                                        // 停车券流水号
                                        selectedVoucherSeq = voucherResult.get(i).getAppuserVoucherSeq();
                                        // 设置支付金额
                                        voucherAdapter.setTotalPrice(totalPrice);
                                        // The adapter receives totalPrice only on this path, when
                                        // a usable voucher is found.
                                        voucherAdapter.setSelectedPosition(i);
                                        // 选择停车券
                                        reservePaymentVoucherText.setText("—￥" + MoneyFormatter.format(voucherResult.get(i).getAppuserVoucherValues()));
                                        // 实际支付
                                        reserveNeedPaymentText.setText("￥" + MoneyFormatter.format(totalPrice - voucherResult.get(i).getAppuserVoucherValues()));
                                        break;
                                    }
                                }
                                // The list is refilled in place because voucherAdapter was built
                                // on this object. The no-voucher entry is appended last, at index
                                // voucherResult.size(), which is the position the loop selects
                                // when no voucher fits.
                                voucherList.clear();
                                voucherList.addAll(voucherResult);

                                AppVoucherInfo voucher = new AppVoucherInfo();
                                voucher.setAppuserVoucherValues(0.0);
                                voucher.setAppuserVoucherName("不使用停车券");
                                voucherList.add(voucher);
                                voucherAdapter.notifyDataSetChanged();

                                // 停车券是否可见（积分支付时隐藏）
                                reserveVoucherLayout.setVisibility(selectedPayType.equals("1") ? View.GONE : View.VISIBLE);
                            } else {
                                // An empty or missing voucher list hides the voucher row.
                                reserveVoucherLayout.setVisibility(View.GONE);
                            }
                        } else {
                            reserveVoucherLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 选择支付方式
     */
    @SuppressLint("SetTextI18n")
    private void showPaymentTypeDialog() {
        // A fresh dialog is inflated on every tap, so its radio states and labels always reflect
        // the current payTypes, selectedPayType and point total.
        View inflate = getLayoutInflater().inflate(R.layout.dialog_payment_type, null);
        final Dialog paymentTypeDialog = new Dialog(ReserveOrderDetailsActivity.this, R.style.MarginDialog);
        paymentTypeDialog.setContentView(inflate);
        paymentTypeDialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        paymentTypeDialog.getWindow().getDecorView().setPadding(getResources().getDimensionPixelSize(R.dimen.dp_27), 0, getResources().getDimensionPixelSize(R.dimen.dp_27), 0);
        paymentTypeDialog.show();
        // 关闭
        ImageView close = (ImageView) paymentTypeDialog.findViewById(R.id.payment_type_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentTypeDialog.dismiss();
            }
        });

        RadioGroup radioGroup = (RadioGroup) paymentTypeDialog.findViewById(R.id.payment_type_radiogroup);
        // 微信支付
        RadioButton wechatRadio = (RadioButton) paymentTypeDialog.findViewById(R.id.payment_type_radio1);
        // 支付宝支付
        RadioButton alipayRadio = (RadioButton) paymentTypeDialog.findViewById(R.id.payment_type_radio2);
        // 一网通支付
        RadioButton cmbRadio = (RadioButton) paymentTypeDialog.findViewById(R.id.payment_type_radio3);
        // 积分支付
        RadioButton integralRadio = (RadioButton) paymentTypeDialog.findViewById(R.id.payment_type_radio4);

        // 分割线
        View wechatView = paymentTypeDialog.findViewById(R.id.payment_type_view1);
        View alipayView = paymentTypeDialog.findViewById(R.id.payment_type_view2);
        View cmbView = paymentTypeDialog.findViewById(R.id.payment_type_view3);

        // 是否显示各项支付方式(0：微信 1：积分 2：支付宝 3：一网通)
        wechatRadio.setVisibility(payTypes.contains("0") ? View.VISIBLE : View.GONE);
        alipayRadio.setVisibility(payTypes.contains("2") ? View.VISIBLE : View.GONE);
        cmbRadio.setVisibility(payTypes.contains("3") ? View.VISIBLE : View.GONE);
        integralRadio.setVisibility(payTypes.contains("1") ? View.VISIBLE : View.GONE);
        // 分割线
        wechatView.setVisibility(payTypes.contains("0") ? View.VISIBLE : View.GONE);
        alipayView.setVisibility(payTypes.contains("2") ? View.VISIBLE : View.GONE);
        cmbView.setVisibility(payTypes.contains("3") ? View.VISIBLE : View.GONE);
        // 图标
        wechatRadio.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(ReserveOrderDetailsActivity.this, R.mipmap.wechat_480), null, selectedPayType.equals("0") ? ContextCompat.getDrawable(ReserveOrderDetailsActivity.this, R.mipmap.select) : null, null);
        alipayRadio.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(ReserveOrderDetailsActivity.this, R.mipmap.alipay_480), null, selectedPayType.equals("2") ? ContextCompat.getDrawable(ReserveOrderDetailsActivity.this, R.mipmap.select) : null, null);
        cmbRadio.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(ReserveOrderDetailsActivity.this, R.mipmap.cmb_icon), null, selectedPayType.equals("3") ? ContextCompat.getDrawable(ReserveOrderDetailsActivity.this, R.mipmap.select) : null, null);
        integralRadio.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(ReserveOrderDetailsActivity.this, R.mipmap.integral_480), null, selectedPayType.equals("1") ? ContextCompat.getDrawable(ReserveOrderDetailsActivity.this, R.mipmap.select) : null, null);
        // 是否能使用积分支付
        int integralSum = SpHelper.getInt("integralSum", 0);
        // Points needed are the price times 10 truncated to an int. Example: 100 points against a
        // price of 12.5 needs 125, so the entry switches to the insufficient-points text. A price
        // of 9.9 needs 99, which 100 covers.
        if ((integralSum - (int) (totalPrice * 10)) >= 0) {
            // 积分支付
            integralRadio.setText("积分支付(剩余" + integralSum + "积分)");
        } else {
            String tempIntegralHint = "积分不足(剩余" + integralSum + "积分) 充值并支付";
            // The colour span starts at the first space, which comes just before the recharge
            // prompt.
            SpannableString spanText = SpannableUtils.colorSpan(tempIntegralHint, tempIntegralHint.indexOf(" "), 0, getResources().getColor(R.color.orange_light));
            integralRadio.setTextColor(getResources().getColor(R.color.gray_light));
            integralRadio.setText(spanText);
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkId) {
                if (R.id.payment_type_radio1 == checkId) {
                    selectedPayType = "0";
                } else if (R.id.payment_type_radio2 == checkId) {
                    selectedPayType = "2";
                } else if (R.id.payment_type_radio3 == checkId) {
                    selectedPayType = "3";
                } else {
                    // 积分是否充足
                    if (integralSum - (int) (totalPrice * 10) >= 0) {
                        selectedPayType = "1";
                    } else {
                        // With too few points, the recharge screen opens for result 100 and
                        // selectedPayType keeps its earlier value, so the labels below are redrawn
                        // for the previous method. A resultCode of 200 in onActivityResult reloads
                        // the order.
                        Intent integralIntent = new Intent(ReserveOrderDetailsActivity.this, IntegralRechargeActivity.class);
                        integralIntent.putExtra("inFlag", 1);
                        integralIntent.putExtra("inParkSeq", orderDetails.getParkSeq() + "");
                        startActivityForResult(integralIntent, 100);
                    }
                }
                // 选中的支付方式
                reservePaymentTypeText.setText(selectedPayType.equals("0") ? R.string.wechat_payment : selectedPayType.equals("2") ? R.string.alipay_payment : selectedPayType.equals("3") ? R.string.cmb_payment : R.string.integral_payment);
                // After any choice the bottom bar's label, icons, fee and voucher-row visibility
                // are refreshed and the dialog is dismissed.
                reservePaymentTypeText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(ReserveOrderDetailsActivity.this, selectedPayType.equals("0") ? R.mipmap.wechat_480 : selectedPayType.equals("2") ? R.mipmap.alipay_480 : selectedPayType.equals("3") ? R.mipmap.cmb_icon : R.mipmap.integral_480), null, ContextCompat.getDrawable(ReserveOrderDetailsActivity.this, R.mipmap.select_t), null);
                // 预定服务费
                reserveServiceFeeText.setText(selectedPayType.equals("1") ? (int) (totalPrice * 10) + "积分" : totalPrice + "元");
                // 停车券是否可见
                reserveVoucherLayout.setVisibility(selectedPayType.equals("1") || voucherList == null || voucherList.size() == 0 ? View.GONE : View.VISIBLE);

                paymentTypeDialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
                paymentTypeDialog.getWindow().getDecorView().setPadding(getResources().getDimensionPixelSize(R.dimen.dp_27), 0, getResources().getDimensionPixelSize(R.dimen.dp_27), 0);

                paymentTypeDialog.dismiss();
            }
        });
    }

    /**
     * 显示订单取消提示
     */
    private void showCancelConfirmDialog() {
        // Button index 0 ("我点错了") only dismisses. Index 1 opens ReserveCancelActivity for result
        // 100 with the order id. The order is reloaded on return when that screen returns code
        // 200.
        confirmDialog = new ConfirmDialog(ReserveOrderDetailsActivity.this, R.style.CommonDialog, new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onButtonClick(int witch) {
                if (0 == witch) {
                    confirmDialog.dismiss();
                } else if (1 == witch) {
                    // 再次确认
                    Intent intent = new Intent(ReserveOrderDetailsActivity.this, ReserveCancelActivity.class);
                    intent.putExtra("OrderId", getIntent().getStringExtra("OrderId"));
                    startActivityForResult(intent, 100);
                }
            }
        });
        confirmDialog.hideTitle();
        confirmDialog.showContent();
        confirmDialog.setMessage("您确定取消订单吗？", 0);
        // Labels and colours are paired by position, so index 0 is the dismiss button and index 1
        // is the confirm button.
        confirmDialog.setButtons(new String[]{"我点错了","确定取消"},new int[]{R.color.orange_light, R.color.gray_light});
        confirmDialog.setTouchOutsideCancelable(false);
        confirmDialog.show();

    }

    /**
     * Used both for the server's cancellation refusal and for the local opened-lock refusal. Its
     * single button only dismisses.
     */
    private void showCancelFailedDialog(String message) {
        confirmDialog = new ConfirmDialog(ReserveOrderDetailsActivity.this, R.style.CommonDialog, new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onButtonClick(int witch) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setTitleText("订单取消失败", 0, 0);
        confirmDialog.showContent();
        confirmDialog.setMessage(message, R.color.color_808080);
        confirmDialog.setButtons(new String[]{"确定"},new int[]{R.color.orange_light});
        confirmDialog.setMessageTextSize(13);
        confirmDialog.setTouchOutsideCancelable(false);
        confirmDialog.show();
    }

    /**
     * 弹出时间选择器
     *
     * @param time 默认时间
     */
    private void showTimePicker(String time) {
        // shareTime is split on "~", and its first two parts become the picker's earliest and
        // latest times. An empty shareTime means no picker is shown at all.
        final String availableTime = orderDetails.getShareTime();

        // 配置时间
        if (!TextUtils.isEmpty(availableTime)) {
            // 可用时间段
            String[] avaTime = availableTime.split("~");

            TimePickerDialog pickerDialog = new TimePickerDialog(ReserveOrderDetailsActivity.this);

            pickerDialog.setTimeRange(avaTime[0], avaTime[1], time);
            // 选择回调
            pickerDialog.setOnTimeSelectedListener(new TimePickerDialog.OnTimeSelectedListener() {
                @Override
                public void onTimeSelected(Date date) {
                    // 选择时间
                    String selectTime = DateUtils.formatDate(date, "yyyy-MM-dd HH:mm");
                    // 选择时间是否小于当前时间
                    boolean lateThan = DateUtils.isBefore("yyyy-MM-dd HH:mm", selectTime, DateUtils.formatTimestamp(System.currentTimeMillis() + "", "yyyy-MM-dd HH:mm"));

                    // When isBefore puts the chosen time before the current minute, the change is
                    // refused with a toast. Otherwise updatePlanStartTime sends it in yyyy-MM-dd
                    // HH:mm form, and its reply arrives as message 6.
                    if (lateThan) {
                        ToastUtils.show("入场时间必须大于当前时间");
                    } else {
                        // 修改预定入场时间
                        updatePlanStartTime(orderDetails.getOrderId(), selectTime);
                    }
                }
            });
        }
    }

    /**
     * 查询地锁状态
     *
     * @param spaceName 车位名称
     * @param parkSeq   停车场流水号
     */
    private void queryGroundLockStatus(String spaceName, String parkSeq) {
        // The lock is looked up by space name and park sequence. The reply is handled as message
        // 4.
        RequestParams params = new RequestParams();

        params.addQueryStringParameter("spaceName", spaceName);
        params.addQueryStringParameter("parkSeq", parkSeq);

        HttpUtils httpUtils = new HttpUtils();

        httpUtils.send(HttpRequest.HttpMethod.POST, ServerConfig.BASE_URL + "/groundlock/getGroundLockStatus", params, new RequestCallBack<String>() {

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
     * 查询停车场赠送的商品
     *
     * @param parkId 停车场流水号
     */
    private void loadIntegrationGoods(String parkId) {
        // Goods are looked up by park id. The reply is handled as message 3.
        RequestParams params = new RequestParams();

        params.addQueryStringParameter("parkId", parkId);

        HttpUtils httpUtils = new HttpUtils();

        httpUtils.send(HttpRequest.HttpMethod.POST, ServerConfig.BASE_URL + "/integrationGood/getIntegrationGoodsByIsBook", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String s) {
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
     * 修改地锁状态
     *
     * @param orderId 订单编号
     * @param status  地锁状态，"1" 为开锁
     */
    private void updateGroundLockStatus(String orderId, String status) {
        // The loading dialog is dismissed in both callbacks before anything else happens to the
        // reply.
        loadingDialog.showLoading("开锁中...");

        RequestParams params = new RequestParams();

        params.addQueryStringParameter("orderId", orderId);
        params.addQueryStringParameter("lockStatus", status);

        HttpUtils httpUtils = new HttpUtils();

        httpUtils.send(HttpRequest.HttpMethod.POST, ServerConfig.BASE_URL + "/groundlock/updateGroundlockStatus", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String s) {
                // On network failure the button is enabled again so the user can retry, and the
                // failure text is shown as a toast.
                groundLockButton.setEnabled(true);
                // 通知用户解锁结果
                ToastUtils.show(s);

                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);

                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);

                loadingDialog.dismiss();

                Message msg = messageHandler.obtainMessage();
                msg.what = 5;
                msg.obj = responseInfo.result;
                messageHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 取消预定订单
     *
     * @param orderId 订单编号
     */
    public void cancelBookParking(String orderId) {
        // Its reply is handled as message 2. Only a success there leads on to the confirmation
        // dialog and the cancel screen.
        RequestParams params = new RequestParams();

        params.addQueryStringParameter("orderId", orderId);

        HttpUtils httpUtils = new HttpUtils();

        httpUtils.send(HttpRequest.HttpMethod.POST, ServerConfig.BASE_URL + "/order/cancleBookParking.do", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);

                Message msg = messageHandler.obtainMessage();
                msg.what = 2;
                msg.obj = responseInfo.result;
                messageHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 取消订单
     */
    private void cancelBookOrder(String orderId) {
        // Its reply is parsed here rather than posted to messageHandler. A non-zero status or an
        // unparsable reply shows the message or stops without reloading anything.
        RequestParams orderDetailsParams = new RequestParams();

        orderDetailsParams.addQueryStringParameter("orderId", orderId);

        HttpUtils orderDetailsHttpUtils = new HttpUtils();

        orderDetailsHttpUtils.send(HttpRequest.HttpMethod.POST, ServerConfig.BASE_URL + "/order/cancleBookOrder.do", orderDetailsParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);

                try {
                    JSONObject result = new JSONObject(responseInfo.result);
                    if (result.getInt("status") != REQUEST_SUCCESS) {
                        ToastUtils.show(result.getString("message"));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                // After success the order is reloaded to show its new status, and the
                // order_list_refresh broadcast is sent.
                ToastUtils.show("订单取消成功");

                // 刷新订单信息
                refreshOrderDetails();

                // 通知订单列表刷新
                new BroadcastUtils().send(ReserveOrderDetailsActivity.this, "order_list_refresh");
            }
        });
    }

    /**
     * 加载支付信息
     */
    public void loadPayInfo() {
        // Pay info is requested by order id and user id. The reply is handled as message 1.
        RequestParams params = new RequestParams();

        params.addQueryStringParameter("orderId", getIntent().getStringExtra("OrderId"));
        params.addQueryStringParameter("userId", UserInfoUtils.getUserId());

        HttpUtils httpUtils = new HttpUtils();

        httpUtils.send(HttpRequest.HttpMethod.POST, ServerConfig.BASE_URL + "/order/getPayInfoByUnpaidOrder", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);

                Message msg = messageHandler.obtainMessage();
                msg.what = 1;
                msg.obj = responseInfo.result;
                messageHandler.sendMessage(msg);

            }
        });

    }

    /**
     * 刷新订单信息
     */
    public void refreshOrderDetails() {
        // The order id is read from the launching intent on every call, so all reloads refer to
        // the same order.
        loadOrderDetails(getIntent().getStringExtra("OrderId"));
    }

    /**
     * 修改预定开始时间
     *
     * @param orderId       订单编号
     * @param planStartTime 开始时间
     */
    public void updatePlanStartTime(String orderId, String planStartTime) {
        // Its reply is handled as message 6. That handler reloads the order on status 0 and
        // otherwise toasts the server message.
        RequestParams params = new RequestParams();

        params.addQueryStringParameter("orderId", orderId);
        params.addQueryStringParameter("planStartTime", planStartTime);

        HttpUtils httpUtils = new HttpUtils();

        httpUtils.send(HttpRequest.HttpMethod.POST, ServerConfig.BASE_URL + "/order/updateOrderInfo", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);

                Message msg = messageHandler.obtainMessage();
                msg.what = 6;
                msg.obj = responseInfo.result;
                messageHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 加载订单详情
     *
     * @param orderId 订单编号
     */
    private void loadOrderDetails(String orderId) {
        // Its reply is handled as message 0, which renders the whole screen.
        RequestParams params = new RequestParams();

        params.addQueryStringParameter("orderId", orderId);

        HttpUtils httpUtils = new HttpUtils();

        httpUtils.send(HttpRequest.HttpMethod.POST, ServerConfig.BASE_URL + "/order/getOrderDetailsNew", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String s) {
                // The spinner is stopped on failure so a failed pull does not spin forever.
                if (refreshLayout != null && refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // The spinner is also stopped as soon as loading progress is reported, before the
                // reply is rendered.
                if (refreshLayout != null && refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);

                Message msg = messageHandler.obtainMessage();
                msg.what = 0;
                msg.obj = responseInfo.result;
                messageHandler.sendMessage(msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 回传支付结果并检查支付结果
        b.a(ReserveOrderDetailsActivity.this, "CMB_APP_ID_PLACEHOLDER").c(data, payResultCallback);

        // Every returned result is first handed to the payment check along with payResultCallback.
        // The request code is not checked, so any started screen returning code 200 triggers a
        // reload.
        if (200 == resultCode) {
            // 刷新订单
            refreshOrderDetails();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews runs after setContentView and before the first load, because the order reply
        // uses goodsAdapter and the listeners that initViews sets up.
        setContentView(R.layout.activity_reserve_order_details);

        // 初始化标题栏
        initTitle(getString(R.string.order_detail));

        // 初始化控件
        initViews();

        // 刷新订单信息
        refreshOrderDetails();
    }

    @Override
    protected void onDestroy() {
        // Pending replies are dropped so handleMessage does not run after destruction. The
        // countdown is stopped so its finish callback cannot start another reload.
        if (messageHandler != null) messageHandler.removeCallbacksAndMessages(null);
        if (countdownTimer != null) countdownTimer.stopCountDown();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A stored resp_errCode of 0 is treated as a completed payment. It is overwritten with 2
        // first, so the redirect happens only once per stored result.
        if (SpHelper.getInt("resp_errCode", 1) == 0) {
            SpHelper.putInt("resp_errCode", 2);

            Intent intent = new Intent(ReserveOrderDetailsActivity.this, ReserveSuccessActivity.class);
            // orderDetails must already be loaded here, because its park sequence is passed to the
            // success screen.
            intent.putExtra("ParkSeq", orderDetails.getParkSeq().toString());
            intent.putExtra("OrderId", getIntent().getStringExtra("OrderId"));
            startActivity(intent);
            finish();
        }
    }
}
