/*
 * Shows one parking reservation order and lets the user act on it according to its status: pay
 * with a chosen pay type and coupons, change the planned entry time or plate, cancel, navigate,
 * rebook, or settle parking fees. Each request goes through xUtils HttpUtils. The details,
 * pay-info, cancel-check and entry-time replies are posted to messageHandler with codes 0, 1, 2
 * and 6 and rendered there, while the wallet, coupon and cancel-order replies are handled in their
 * own callbacks. The details reply decides which calls follow: a pending order fetches pay info,
 * which sets totalPrice and payTypes and then loads coupons into a dialog built beforehand. Coupon
 * picks are kept in pending maps while the dialog is open, then copied to confirmed maps on
 * confirm or restored from them on close. payableAmount is totalPrice minus the pending coupon
 * sum, floored at zero, and onResume reacts to flags left in preferences.
 */
package com.dratavik.parkingwe.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.action.ParkNavigator;
import com.dratavik.parkingwe.adapter.CouponAdapter2;
import com.dratavik.parkingwe.adapter.CouponListAdapter;
import com.dratavik.parkingwe.adapter.ParkPayInfoAdapter;
import com.dratavik.parkingwe.adapter.ViewPagerAdapter;
import com.dratavik.parkingwe.bean.OrderDetailsInfo;
import com.dratavik.parkingwe.bean.ParkOrderInfo;
import com.dratavik.parkingwe.bean.UserCouponBean;
import com.dratavik.parkingwe.location.PayFlow;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.BroadcastHelper;
import com.dratavik.parkingwe.util.CommonDialog;
import com.dratavik.parkingwe.util.CountDownHelper;
import com.dratavik.parkingwe.util.DateTimePickerDialog;
import com.dratavik.parkingwe.util.DateUtils2;
import com.dratavik.parkingwe.util.DialogHelper2;
import com.dratavik.parkingwe.util.NumberFormatUtils;
import com.dratavik.parkingwe.util.PaymentDialog;
import com.dratavik.parkingwe.util.PreciseMath;
import com.dratavik.parkingwe.util.RapidClickChecker;
import com.dratavik.parkingwe.util.SpanUtils;
import com.dratavik.parkingwe.util.ToastUtils;
import com.dratavik.parkingwe.view.ListViewForScrollView;
import com.dratavik.parkingwe.view.ModifyPlateDialog;
import com.dratavik.parkingwe.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 *
 * 1  待支付
 * 2  待入场
 * 3  停车中
 * 4  已完成
 * 5  已取消
 * 6  已取消，退款中
 * 7  已取消，退款成功
 * 8  超时未入场
 * 10 支付成功，待离场
 * 11 超时未离场，停车中
 * 12 已离场，待支付
 * 13 已超时未入场，待支付
 */
@SuppressLint("NonConstantResourceId")
public class OrderGreenTownActivity extends BaseActivity {

    /**
     * Comma-separated pay-type codes allowed for this order, for example "17,0,2", as stored by
     * applyPayTypes. The pay-type dialog offers only these codes, and tapping the pay-type row
     * does nothing while the list is empty.
     */
    private String payTypes;
    /**
     * Pay-type code currently chosen, kept as a string. "17" marks balance payment, per the inline
     * comments, and turns on the balance label updates. Pay-now parses it with Integer.parseInt,
     * and loadCouponList and refreshPayTypeView call equals on it, so it must be set before those
     * run.
     */
    private String payType;
    /**
     * Taken from the wallet info reply. When it equals "1", pay-now with the balance type opens
     * the reset-password dialog instead of starting a payment.
     */
    private String resetPasswordFlag;
    /**
     * While true, applyPayTypes replaces payType with the first code in the allowed list. A
     * pull-to-refresh clears it so that a code the user picked survives the reload. applyPayTypes
     * turns it back on only in its balance branch.
     */
    private boolean payTypeAutoSelect = true;
    /**
     * Wallet money from the wallet info reply. It is compared with payableAmount to label the
     * balance option as enough or not, and it is passed to the pay-type dialog and to the
     * settlement screen.
     */
    private double walletBalance;
    /**
     * Parking fee taken from parkOrderDetails.totalFee. onResume passes password-dialog type "2"
     * when it is above zero and "1" otherwise.
     */
    private double parkTotalFee;
    /**
     * Amount still to pay after coupons: totalPrice minus the summed coupon money, floored at
     * zero. For example, totalPrice 10 with coupons of 3 and 4 gives 3, and a single coupon of 12
     * gives 0. It is reset to totalPrice before each coupon load.
     */
    private double payableAmount;
    /**
     * Order price before coupons. It comes from the pay-info "price" for status 1, from
     * reservePrice for status 13, and from renewMoney when a status 3 order has a renewal.
     */
    private double totalPrice;
    /**
     * Carries parkSeq and spaceId from the latest details. It is handed to ParkNavigator when the
     * navigation button is tapped.
     */
    private Bundle mapParams = new Bundle();

    /**
     * Selection state keyed by coupon type that the available-coupon adapter works on while the
     * dialog is open. Closing the dialog overwrites it with confirmedCouponSelection, and
     * confirming copies it the other way.
     */
    private Map<String, Map<Integer, Integer>> pendingCouponSelection = new HashMap<>();
    private Map<String, Map<Integer, Integer>> confirmedCouponSelection = new HashMap<>();
    /**
     * Coupon money and ids that were last confirmed, keyed by coupon type. Keying by type means at
     * most one coupon per type counts, so a second coupon of the same type replaces the first. The
     * close button restores the pending maps from these.
     */
    private Map<String, Double> confirmedCouponMoney = new HashMap<>();
    private Map<String, Long> confirmedCouponIds = new HashMap<>();
    /**
     * Working copies of coupon money and ids that the adapter's check callback edits. Their sum
     * drives payableAmount and the summary line, and their ids are what buildPendingCouponIds
     * sends when paying.
     */
    private Map<String, Double> pendingCouponMoney = new HashMap<>();
    private Map<String, Long> pendingCouponIds = new HashMap<>();
    /**
     * Lists shared by reference with the two coupon adapters. loadCouponList only appends to them,
     * which is why reloadCoupons clears them first.
     */
    private List<UserCouponBean> selectedAvailableCoupons = new ArrayList<>();
    private List<UserCouponBean> unselectedAvailableCoupons = new ArrayList<>();
    private List<UserCouponBean> unselectedParkCoupons = new ArrayList<>();
    private List<UserCouponBean> unavailableCoupons = new ArrayList<>();
    /**
     * Last parsed order details. It stays null until the first details reply, so onResume checks
     * it before reading it. Most click handlers and helpers read it directly.
     */
    private OrderDetailsInfo orderDetails;
    private ParkPayInfoAdapter parkDetailAdapter;
    /**
     * Park sequence as text, rebuilt on each details render and passed to the pay-type dialog.
     */
    private String parkSeqString;
    /**
     * Counts of usable and unusable coupons from the coupon reply. They label the two dialog tabs,
     * and the voucher row is hidden when both are zero.
     */
    private int couponUseCount;
    private int couponNotUseCount;
    /**
     * Prefix of the coupon summary line. The current value is what is shown, and the default value
     * is what the close button restores, so an unconfirmed "您已选中抵用券" reverts to the prior prefix.
     */
    private String couponSummaryCurrent;
    private String couponSummaryDefault;

    private CommonDialog commonDialog;
    private PaymentDialog payTypeDialog;
    private Dialog couponDialog;
    private ModifyPlateDialog carPlateDialog;
    /**
     * Payment countdown for status 1. It is cancelled before each re-render and in onDestroy so
     * that only one timer at a time can fire a refresh.
     */
    private CountDownHelper countdownHelper;

    private RadioButton availableRadio;
    private RadioButton notAvailableRadio;
    private TextView couponCheckText;
    private LinearLayout availableEmptyLayout;
    private LinearLayout notAvailableEmptyLayout;
    private CouponListAdapter availableCouponAdapter;
    private CouponAdapter2 unavailableCouponAdapter;

    @ViewInject(R.id.order_details_swipeRefresh)
    private SwipeRefreshLayout swipeRefreshLayout;         // 下拉刷新控件

    @ViewInject(R.id.order_details_scrollview)
    private NestedScrollView scrollView;                   // 滚动视图

    @ViewInject(R.id.order_details_status_back)
    private LinearLayout statusBackLayout;                 // 状态背景布局

    @ViewInject(R.id.order_details_status)
    private TextView statusText;                           // 状态文本

    @ViewInject(R.id.order_details_status_hint)
    private TextView statusHintText;                       // 状态提示文本

    @ViewInject(R.id.order_details_status_button)
    private Button statusButton;                           // 状态按钮

    @ViewInject(R.id.order_details_parking_name)
    private TextView parkingNameText;                      // 停车场名称

    @ViewInject(R.id.order_details_parking_address)
    private TextView parkingAddressText;                   // 停车场地址

    @ViewInject(R.id.order_details_address_navigation)
    private Button addressNavigationButton;                // 车位导航按钮

    @ViewInject(R.id.order_details_license_plate)
    private TextView licensePlateText;                     // 车牌号

    @ViewInject(R.id.order_details_modify_plate)
    private Button modifyPlateButton;                      // 修改车牌按钮

    @ViewInject(R.id.order_details_place_layout)
    private LinearLayout placeLayout;                      // 车位编号布局

    @ViewInject(R.id.order_details_place_number)
    private TextView placeNumberText;                      // 车位编号

    @ViewInject(R.id.order_details_reserve_inTime)
    private TextView reserveInTimeText;                    // 预定入场时间

    @ViewInject(R.id.order_details_modify_inTime)
    private Button modifyInTimeButton;                     // 修改入场时间按钮

    @ViewInject(R.id.order_detail_order_info)
    private LinearLayout orderInfoLayout;                  // 订单信息布局

    @ViewInject(R.id.order_detail_order_number)
    private TextView orderNumberText;                      // 订单编号

    @ViewInject(R.id.order_details_establish_time_layout)
    private LinearLayout establishTimeLayout;              // 创建时间布局

    @ViewInject(R.id.order_detail_establish_time)
    private TextView establishTimeText;                    // 创建时间

    @ViewInject(R.id.order_detail_pay_time_layout)
    private LinearLayout payTimeLayout;                    // 支付时间布局

    @ViewInject(R.id.order_detail_pay_time)
    private TextView payTimeText;                          // 支付时间

    @ViewInject(R.id.parking_time_layout)
    private LinearLayout parkingTimeLayout;                // 停车时长布局

    @ViewInject(R.id.order_detail_cancel_hint)
    private TextView cancelHintText;                       // 取消提示

    @ViewInject(R.id.order_detail_cancel_reserve)
    private Button cancelReserveButton;                    // 取消预定

    @ViewInject(R.id.order_details_reserve_price)
    private TextView reservePriceText;                     // 预定价格

    @ViewInject(R.id.order_details_payment_type)
    private TextView paymentTypeText;                      // 支付方式文本

    @ViewInject(R.id.order_details_voucher_layout)
    private LinearLayout voucherLayout;                    // 抵用券布局

    @ViewInject(R.id.order_details_voucher_price)
    private TextView voucherPriceText;                     // 抵用券价格

    @ViewInject(R.id.order_detail_total_fee)
    private TextView totalFeeText;                         // 订单实收

    @ViewInject(R.id.order_detail_refund_state)
    private TextView refundStateText;                      // 退款状态

    @ViewInject(R.id.order_details_settlement_layout)
    private LinearLayout settlementLayout;                 // 结算布局

    @ViewInject(R.id.order_details_reserve_pay_server)
    private LinearLayout reservePayServerLayout;           // 预定实付信息布局

    @ViewInject(R.id.order_details_reserve_pay_price)
    private TextView reservePayPriceText;                  // 预定实付价格

    @ViewInject(R.id.reserve_pay_actual_layout)
    private LinearLayout reservePayActualLayout;           // 预定实付布局

    @ViewInject(R.id.reserve_pay_actual_value)
    private TextView reservePayActualText;                 // 预定实付

    @ViewInject(R.id.create_time_layout)
    private LinearLayout createTimeLayout;                 // 下单时间布局

    @ViewInject(R.id.create_time_value)
    private TextView createTimeText;                       // 下单时间

    @ViewInject(R.id.reserve_pay_time_layout)
    private LinearLayout reservePayTimeLayout;             // 预定支付时间布局

    @ViewInject(R.id.reserve_pay_time_value)
    private TextView reservePayTimeText;                   // 预定支付时间

    @ViewInject(R.id.order_details_reserve_pay_type)
    private LinearLayout reservePayTypeLayout;             // 预定实付方式布局

    @ViewInject(R.id.order_details_reserve_pay_value)
    private TextView reservePayValue;                      // 预定实付方式

    @ViewInject(R.id.order_details_reserve_payment_type)
    private TextView reservePaymentTypeText;               // 预定实付方式文本

    @ViewInject(R.id.reserve_voucher_layout)
    private LinearLayout reserveCouponLayout;              // 预定抵用券布局

    @ViewInject(R.id.reserve_voucher_value)
    private TextView reserveCouponValue;                   // 预定抵用券金额

    @ViewInject(R.id.order_details_reserve_voucher_layout)
    private LinearLayout reserveVoucherLayout;             // 预定抵用券布局

    @ViewInject(R.id.order_details_reserve_payment_voucher)
    private TextView reserveVoucherText;                   // 抵用券选择

    @ViewInject(R.id.order_details_reserve_need_payment)
    private TextView needPaymentText;                      // 需支付金额

    /**
     * Shows the order price, or for pay type "1" that price times ten as a whole number of points.
     * It is set by refreshPayTypeView and applyPayTypes.
     */
    @ViewInject(R.id.order_details_reserve_service_fee)
    private TextView serviceFeeText;

    @ViewInject(R.id.order_details_cancel_order)
    private Button cancelOrderButton;                      // 取消订单

    @ViewInject(R.id.order_details_payment_layout)
    private LinearLayout paymentLayout;                    // 支付布局

    @ViewInject(R.id.order_details_immediately_payment)
    private Button payNowButton;                           // 立即支付

    @ViewInject(R.id.parking_time_top)
    private TextView parkingTimeTopText;                   // 停车时间（上）

    @ViewInject(R.id.parking_price_top)
    private TextView parkingPriceTopText;                  // 停车费用（上）

    @ViewInject(R.id.parking_info_layout)
    private LinearLayout parkingInfoLayout;                // 停车信息布局

    @ViewInject(R.id.parking_admission_time)
    private TextView admissionTimeText;                    // 实际入场

    @ViewInject(R.id.parking_leaving_time)
    private TextView leavingTimeText;                      // 实际离场

    @ViewInject(R.id.parking_time_title)
    private TextView parkingTimeTitleText;                 // 停车时长标题

    @ViewInject(R.id.parking_time_value)
    private TextView parkingTimeValueText;                 // 停车时长值

    @ViewInject(R.id.parking_price_layout)
    private LinearLayout parkingPriceLayout;               // 停车费用布局

    @ViewInject(R.id.parking_price_title)
    private TextView parkingPriceTitleText;                // 停车费用标题

    @ViewInject(R.id.parking_price_value)
    private TextView parkingPriceValueText;                // 停车费用值

    @ViewInject(R.id.parking_voucher_layout)
    private LinearLayout parkingVoucherLayout;             // 抵用券抵扣布局

    @ViewInject(R.id.parking_voucher_value)
    private TextView parkingVoucherValueText;              // 抵用券抵扣值

    @ViewInject(R.id.parking_actual_layout)
    private LinearLayout parkingActualLayout;              // 实付现金布局

    @ViewInject(R.id.parking_actual_title)
    private TextView parkingActualTitleText;               // 实付现金标题

    @ViewInject(R.id.parking_actual_value)
    private TextView parkingActualValueText;               // 实付现金值

    @ViewInject(R.id.parking_pay_type_layout)
    private LinearLayout parkingPayTypeLayout;             // 支付类型布局

    @ViewInject(R.id.parking_pay_type_value)
    private TextView parkingPayTypeValue;                  // 支付类型值

    @ViewInject(R.id.parking_pay_time_layout)
    private LinearLayout parkingPayTimeLayout;             // 支付时间布局

    @ViewInject(R.id.parking_pay_time_value)
    private TextView parkingPayTimeValue;                  // 支付时间值

    @ViewInject(R.id.parking_pay_detail_layout)
    private LinearLayout parkingPayDetailLayout;           // 停车缴费明细布局

    @ViewInject(R.id.parking_pay_detail_list)
    private ListViewForScrollView parkingPayDetailList;    // 停车缴费明细列表

    @ViewInject(R.id.parking_pay_more_layout)
    private LinearLayout parkingPayMoreLayout;             // 查看更多布局

    @ViewInject(R.id.parking_pay_more)
    private TextView parkingPayMoreText;                   // 查询更多文本

    @ViewInject(R.id.parking_settlement_layout)
    private LinearLayout parkingSettlementLayout;          // 结算布局

    /**
     * Shows the parking fee to settle, with the reserve price added when the order's pay type is
     * "15".
     */
    @ViewInject(R.id.parking_settlement_price)
    private TextView parkingSettlementPrice;

    @ViewInject(R.id.parking_settlement_button)
    private Button parkingSettlementButton;

    @ViewInject(R.id.parking_top_layout)
    private LinearLayout parkingTopLayout;


    /**
     * 请求支付信息
     */
    public void requestPayInfo() {
        // Asks for the unpaid order's price, allowed pay types and point count. The reply is
        // posted as message 1 so that handleMessage parses it on the handler's thread after the
        // current message finishes. A failure is only logged, which leaves price and pay types
        // unset.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("orderId", getIntent().getStringExtra("OrderId"));
        params.addQueryStringParameter("userId", AppPrefs.getUserId());
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.firstPath +
                "/order/getPayInfoByUnpaidOrder", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String message) {
                LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + message);
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                LogUtils.i(info.result);
                // obtainMessage takes a Message from the handler's pool. The raw JSON string
                // travels in obj and is parsed in case 1.
                Message msg = messageHandler.obtainMessage();
                msg.what = 1;
                msg.obj = info.result;
                messageHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 请求钱包信息
     */
    private void requestWalletInfo() {
        // Reloads the wallet on every onResume, so a top-up done elsewhere is seen on return. A
        // failure shows a no-network toast and leaves the previous balance in place.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", AppPrefs.getUserId());
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.secondPath + "/walletBalance/getWalletInfo", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String message) {
                ToastUtils.showToast(R.string.no_network);
                LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + message);
            }

            @Override
            @SuppressLint("SetTextI18n")
            public void onSuccess(ResponseInfo<String> info) {
                LogUtils.i(info.result);
                try {
                    JSONObject object = new JSONObject(info.result);
                    // Only a status 0 reply updates the balance and the reset flag. The label is
                    // rewritten only when balance payment is the current choice. For example, a
                    // balance of 5 against a payable amount of 8 reads "余额不足(剩余¥ 5.00)".
                    if (object.getInt("status") == 0) {
                        JSONObject jsonObject = object.getJSONObject("data");
                        walletBalance = jsonObject.getDouble("money");
                        resetPasswordFlag = jsonObject.getString("isResetPayPassword");
                        if (!TextUtils.isEmpty(payType) && payType.equals("17"))
                            reservePaymentTypeText.setText((walletBalance >= payableAmount ? "余额支付" : "余额不足") + "(剩余¥ " +
                                    NumberFormatUtils.formatTwoDecimals(walletBalance) + ")");//余额支付
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reloads using the order id from the launching intent. It runs on create, on pull-to-refresh,
     * when the countdown ends, after a cancel, on result 200, and after a stored resp_errCode of
     * 0.
     */
    public void refreshOrderDetails() {
        requestOrderDetails(getIntent().getStringExtra("OrderId"));
    }

    /**
     * 请求订单详情
     */
    private void requestOrderDetails(String orderId) {
        // The details call always sends detailType "0". The reply becomes message 0 for rendering.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("orderId", orderId);
        params.addQueryStringParameter("detailType", "0");
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.secondPath + "/parkOrder/getParkOrderDetails", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String message) {
                LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + message);
                // Both a failure and the first loading progress stop the pull-to-refresh spinner,
                // so the spinner does not wait for the JSON to be parsed and rendered.
                if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                LogUtils.i(info.result);
                Message msg = messageHandler.obtainMessage();
                msg.what = 0;
                msg.obj = info.result;
                messageHandler.sendMessage(msg);
            }
        });
    }

    private void bindClickListeners() {
        // Runs from onCreate after setContentView and uses the injected view fields, so they must
        // be set by then. The settlement button's binding here is replaced later by a dedicated
        // listener in the details render, and clickListener has no case for that id.
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        statusButton.setOnClickListener(clickListener);
        addressNavigationButton.setOnClickListener(clickListener);
        modifyPlateButton.setOnClickListener(clickListener);
        modifyInTimeButton.setOnClickListener(clickListener);
        cancelReserveButton.setOnClickListener(clickListener);
        cancelOrderButton.setOnClickListener(clickListener);
        payNowButton.setOnClickListener(clickListener);
        reservePaymentTypeText.setOnClickListener(clickListener);
        reserveVoucherText.setOnClickListener(clickListener);
        parkingSettlementButton.setOnClickListener(clickListener);
    }

    /**
     * 抵用券选择对话框
     */
    private void initCouponDialog() {
        // Builds a fresh coupon dialog and reassigns the tab, summary and adapter fields each time
        // it runs. It is called for status 1 and 13 before coupons load, because loadCouponList
        // writes to availableRadio, couponCheckText, the empty layouts and both adapters.
        couponDialog = new Dialog(this, R.style.FloatingDialog);
        couponDialog.setContentView(R.layout.dialog_coupon);
        couponDialog.setCanceledOnTouchOutside(false);
        couponDialog.getWindow().setGravity(Gravity.BOTTOM);
        couponDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        ((TextView) couponDialog.findViewById(R.id.coupon_instruction)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogHelper2().showCouponRules(OrderGreenTownActivity.this);
            }
        });
        ((ImageView) couponDialog.findViewById(R.id.coupon_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing discards picks made since the last confirm: the pending maps are
                // refilled from the confirmed ones, the summary prefix is restored, and the
                // summary line is redrawn from the restored sums.
                pendingCouponSelection.clear();
                pendingCouponSelection.putAll(confirmedCouponSelection);
                pendingCouponIds.clear();
                pendingCouponIds.putAll(confirmedCouponIds);
                pendingCouponMoney.clear();
                pendingCouponMoney.putAll(confirmedCouponMoney);
                if (couponDialog.isShowing()) couponDialog.dismiss();
                couponSummaryCurrent = couponSummaryDefault;
                refreshCouponSummary();
            }
        });
        // A cancel, such as the back key, is routed through the close button so it also reverts
        // unconfirmed picks.
        couponDialog.setOnCancelListener(dialog -> couponDialog.findViewById(R.id.coupon_close).performClick());

        final ViewPager couponPager = couponDialog.findViewById(R.id.coupon_viewpager);
        availableRadio = couponDialog.findViewById(R.id.available_radio);
        availableRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tab click moves the pager and bolds its own label. onPageSelected below does
                // the same when the user swipes, so both paths keep the labels in step.
                couponPager.setCurrentItem(0);
                availableRadio.setTypeface(null, Typeface.BOLD);
                availableRadio.invalidate();
                notAvailableRadio.setTypeface(null, Typeface.NORMAL);
                notAvailableRadio.invalidate();
            }
        });
        notAvailableRadio = couponDialog.findViewById(R.id.not_available_radio);
        notAvailableRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                couponPager.setCurrentItem(1);
                notAvailableRadio.setTypeface(null, Typeface.BOLD);
                notAvailableRadio.invalidate();
                availableRadio.setTypeface(null, Typeface.NORMAL);
                availableRadio.invalidate();
            }
        });
        List<View> pages = new ArrayList<>();
        // The available page is added first and the unavailable page second, which matches the
        // indices 0 and 1 used by the tabs and by onPageSelected.
        View availableView = getLayoutInflater().inflate(R.layout.available_coupon_list, null);
        View notAvailableView = getLayoutInflater().inflate(R.layout.not_available_coupon_list, null);
        couponCheckText = availableView.findViewById(R.id.coupon_check_text);
        availableEmptyLayout = availableView.findViewById(R.id.no_msg);
        notAvailableEmptyLayout = notAvailableView.findViewById(R.id.no_msg);
        ((ImageView) availableView.findViewById(R.id.no_image)).setImageResource(R.mipmap.collect_novehicles_icon);
        ((ImageView) notAvailableView.findViewById(R.id.no_image)).setImageResource(R.mipmap.collect_novehicles_icon);
        ((TextView) availableView.findViewById(R.id.no_text)).setText("没有可用抵用券哦~");
        ((TextView) notAvailableView.findViewById(R.id.no_text)).setText("还没有哦~");
        ((Button) availableView.findViewById(R.id.determine_button)).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                // Confirm commits pending into confirmed and recomputes the voucher text and
                // payableAmount. For example, coupons of 3 and 4 of different types against
                // totalPrice 10 give "-¥ 7.00" and need-payment "¥ 3.00". With nothing picked and
                // usable coupons present, the row reads "未使用，去选择".
                confirmedCouponSelection.clear();
                confirmedCouponSelection.putAll(pendingCouponSelection);
                confirmedCouponMoney.clear();
                confirmedCouponMoney.putAll(pendingCouponMoney);
                confirmedCouponIds.clear();
                confirmedCouponIds.putAll(pendingCouponIds);
                couponSummaryDefault = couponSummaryCurrent;
                double total = 0;
                for (String key : pendingCouponMoney.keySet()) {
                    total += pendingCouponMoney.get(key);
                }
                if (total == 0 && couponUseCount > 0) {
                    reserveVoucherText.setText("未使用，去选择");
                } else {
                    reserveVoucherText.setText("-¥ " + NumberFormatUtils.formatTwoDecimals(total));
                }
                // The difference is clamped at zero, so coupons worth more than the price leave a
                // payable amount of 0, not a negative one.
                payableAmount = PreciseMath.subtract(totalPrice, total) > 0 ? PreciseMath.subtract(totalPrice, total) : 0;
                needPaymentText.setText("¥ " + NumberFormatUtils.formatTwoDecimals(payableAmount));
                if (couponDialog.isShowing()) couponDialog.dismiss();
                // The balance label depends on payableAmount, so it is refreshed after the new
                // amount is known.
                refreshBalancePayText();
            }
        });

        PinnedHeaderListView availableList = availableView.findViewById(R.id.pinned_header_listview);
        RecyclerView unavailableList = notAvailableView.findViewById(R.id.recyclerView);
        unavailableList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the three coupon lists by reference. loadCouponList fills them later
        // and then calls notifyDataSetChanged.
        availableCouponAdapter = new CouponListAdapter(this, selectedAvailableCoupons,
                unselectedAvailableCoupons, unselectedParkCoupons, new CouponListAdapter.CouponSelectionListener() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onCouponChecked(UserCouponBean coupon, boolean isChecked) {
                // Checking a coupon stores it under its type and replaces any earlier pick of that
                // type. Unchecking removes the type. Only the pending maps change, and the summary
                // switches to the "您已选中抵用券" prefix.
                if (isChecked) {
                    pendingCouponIds.put(coupon.getCouponType(), coupon.getCouponId());
                    pendingCouponMoney.put(coupon.getCouponType(), coupon.getCouponMoney());
                } else {
                    pendingCouponIds.remove(coupon.getCouponType());
                    pendingCouponMoney.remove(coupon.getCouponType());
                }
                couponSummaryCurrent = "您已选中抵用券";
                refreshCouponSummary();
            }
        });
        availableList.setAdapter(availableCouponAdapter);
        unavailableCouponAdapter = new CouponAdapter2(this, unavailableCoupons);
        unavailableList.setAdapter(unavailableCouponAdapter);
        pages.add(availableView);
        pages.add(notAvailableView);
        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(pages);
        couponPager.setAdapter(pagerAdapter);
        couponPager.setCurrentItem(0);
        couponPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the radio check and bold label in step with swipes. Pages other than 0 and
                // 1 do not exist, so the default branch does nothing.
                switch (position) {
                    case 0:
                        availableRadio.setChecked(true);
                        availableRadio.setTypeface(null, Typeface.BOLD);
                        availableRadio.invalidate();
                        notAvailableRadio.setTypeface(null, Typeface.NORMAL);
                        notAvailableRadio.invalidate();
                        break;
                    case 1:
                        notAvailableRadio.setChecked(true);
                        notAvailableRadio.setTypeface(null, Typeface.BOLD);
                        notAvailableRadio.invalidate();
                        availableRadio.setTypeface(null, Typeface.NORMAL);
                        availableRadio.invalidate();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 请求停车场抵用券列表
     */
    private void loadCouponList(String parkId) {
        // Loads usable, park-specific and unusable coupons for the park, with couponType fixed at
        // "1", and handles the reply in its callback. It needs initCouponDialog to have run and
        // payType and totalPrice to be set, which both the status 1 and status 13 paths do
        // beforehand.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("parkId", parkId);
        params.addQueryStringParameter("userId", AppPrefs.getUserId());
        params.addQueryStringParameter("couponType", "1");
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.secondPath + "/coupon/couponList", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String message) {
                LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + message);
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                LogUtils.i(info.result);
                try {
                    JSONObject object = new JSONObject(info.result);
                    if (object.getInt("status") == 0) {
                        JSONObject jsonObject = object.getJSONObject("data");
                        couponUseCount = jsonObject.getInt("couponUseTotal");
                        couponNotUseCount = jsonObject.getInt("couponNotUseTotal");
                        availableRadio.setText("可用抵用券(" + couponUseCount + "）");
                        notAvailableRadio.setText("不可用抵用券(" + couponNotUseCount + "）");
                        // The voucher row is hidden for pay types "1" and "4", or when the user
                        // has no coupons of either kind. refreshPayTypeView repeats the same rule
                        // when the pay type changes.
                        reserveVoucherLayout.setVisibility(payType.equals("1")
                                || payType.equals("4") || couponUseCount + couponNotUseCount == 0 ? View.GONE : View.VISIBLE);
                        // No usable coupons shows the available empty view. If unusable ones
                        // exist, the row reads "不可用", the full price is shown as due, and the
                        // unusable empty view is hidden. Usable coupons with no unusable ones show
                        // the unusable empty view instead.
                        if (couponUseCount == 0) {
                            availableEmptyLayout.setVisibility(View.VISIBLE);
                            if (couponNotUseCount > 0) {
                                reserveVoucherText.setText("不可用");
                                needPaymentText.setText("¥ " + NumberFormatUtils.formatTwoDecimals(totalPrice));
                                notAvailableEmptyLayout.setVisibility(View.GONE);
                            }
                        } else {
                            availableEmptyLayout.setVisibility(View.GONE);
                            if (couponNotUseCount == 0) {
                                notAvailableEmptyLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        // Usable coupons flagged isChecked "1" are preselected in both the pending
                        // and the confirmed maps and move to the selected list. The rest go to the
                        // unselected list. The per-coupon payable shown here is replaced by the
                        // summed result further down.
                        if (!jsonObject.isNull("couponUseList")) {
                            String couponList = jsonObject.optString("couponUseList");
                            Gson gson = new Gson();
                            List<UserCouponBean> userCouponList = gson.fromJson(couponList,
                                    new TypeToken<List<UserCouponBean>>() {
                                    }.getType());
                            if (userCouponList != null && userCouponList.size() > 0) {
                                for (int i = 0; i < userCouponList.size(); i++) {
                                    if (userCouponList.get(i).getIsChecked() != null &&
                                            userCouponList.get(i).getIsChecked().equals("1")) {
                                        pendingCouponMoney.put(userCouponList.get(i).getCouponType(),
                                                userCouponList.get(i).getCouponMoney());
                                        pendingCouponIds.put(userCouponList.get(i).getCouponType(),
                                                userCouponList.get(i).getCouponId());
                                        confirmedCouponMoney.put(userCouponList.get(i).getCouponType(),
                                                userCouponList.get(i).getCouponMoney());
                                        confirmedCouponIds.put(userCouponList.get(i).getCouponType(),
                                                userCouponList.get(i).getCouponId());
                                        selectedAvailableCoupons.add(userCouponList.get(i));
                                        reserveVoucherText.setText("-¥ " + NumberFormatUtils.formatTwoDecimals(
                                                userCouponList.get(i).getCouponMoney()));
                                        payableAmount = PreciseMath.subtract(totalPrice, userCouponList.get(i).getCouponMoney()) > 0 ?
                                                PreciseMath.subtract(totalPrice, userCouponList.get(i).getCouponMoney()) : 0;
                                        needPaymentText.setText("¥ " + NumberFormatUtils.formatTwoDecimals(payableAmount));
                                    } else {
                                        unselectedAvailableCoupons.add(userCouponList.get(i));
                                    }
                                }
                            }
                        }
                        // Park coupons go through the same preselection. Unchecked ones fill
                        // unselectedParkCoupons, and no text is updated inside this loop.
                        if (!jsonObject.isNull("couponUseParkList")) {
                            String couponList = jsonObject.optString("couponUseParkList");
                            Gson gson = new Gson();
                            List<UserCouponBean> userCouponList = gson.fromJson(couponList,
                                    new TypeToken<List<UserCouponBean>>() {
                                    }.getType());
                            if (userCouponList != null && userCouponList.size() > 0) {
                                for (int i = 0; i < userCouponList.size(); i++) {
                                    if (userCouponList.get(i).getIsChecked() != null &&
                                            userCouponList.get(i).getIsChecked().equals("1")) {
                                        pendingCouponMoney.put(userCouponList.get(i).getCouponType(),
                                                userCouponList.get(i).getCouponMoney());
                                        pendingCouponIds.put(userCouponList.get(i).getCouponType(),
                                                userCouponList.get(i).getCouponId());
                                        confirmedCouponMoney.put(userCouponList.get(i).getCouponType(),
                                                userCouponList.get(i).getCouponMoney());
                                        confirmedCouponIds.put(userCouponList.get(i).getCouponType(),
                                                userCouponList.get(i).getCouponId());
                                        selectedAvailableCoupons.add(userCouponList.get(i));
                                    } else {
                                        unselectedParkCoupons.add(userCouponList.get(i));
                                    }
                                }
                            }
                        }
                        // Unusable coupons are only appended for display, and their adapter is
                        // told the data changed.
                        if (!jsonObject.isNull("couponNotUseList")) {
                            String couponList = jsonObject.optString("couponNotUseList");
                            Gson gson = new Gson();
                            List<UserCouponBean> userCouponList = gson.fromJson(couponList,
                                    new TypeToken<List<UserCouponBean>>() {
                                    }.getType());
                            if (userCouponList != null && userCouponList.size() > 0) {
                                unavailableCoupons.addAll(userCouponList);
                                unavailableCouponAdapter.notifyDataSetChanged();
                            }
                        }
                        // Sums every preselected coupon and overwrites the voucher text and
                        // payableAmount. For example, preselected coupons of 2 and 1.5 against
                        // totalPrice 3 give "-¥ 3.50" and a payable amount of 0.
                        double total = 0;
                        for (String key : pendingCouponMoney.keySet()) {
                            total += pendingCouponMoney.get(key);
                        }
                        if (pendingCouponMoney.size() > 0) {
                            reserveVoucherText.setText("-¥ " + NumberFormatUtils.formatTwoDecimals(total));
                            payableAmount = PreciseMath.subtract(totalPrice, total) > 0 ? PreciseMath.subtract(totalPrice, total) : 0;
                            needPaymentText.setText("¥ " + NumberFormatUtils.formatTwoDecimals(payableAmount));
                        }
                        // Both prefixes are reset to the recommended wording. The line reads, for
                        // example, "已选中推荐抵用券2张，共抵扣¥ 3.50", with the colour span placed from the "¥
                        // " index.
                        couponSummaryDefault = couponSummaryCurrent = "已选中推荐抵用券";
                        String summary = couponSummaryDefault + pendingCouponMoney.size() +
                                "张，共抵扣¥ " + NumberFormatUtils.formatTwoDecimals(total);
                        SpannableString checkText = SpanUtils.colorSpan(summary, summary.indexOf("¥ "),
                                0, getResources().getColor(R.color.orange_light));
                        couponCheckText.setText(checkText);
                        // One inner map is filled with (0,0) for the first selected coupon and
                        // with (1,0) for the second. The same map instance is stored under each
                        // selected type in both selection maps, so with two selections both types
                        // hold {0=0, 1=0}.
                        Map<Integer, Integer> maps = new HashMap<>();
                        if (selectedAvailableCoupons.size() > 0) {
                            maps.put(0, 0);
                            pendingCouponSelection.put(selectedAvailableCoupons.get(0).getCouponType(), maps);
                            confirmedCouponSelection.put(selectedAvailableCoupons.get(0).getCouponType(), maps);
                        }
                        if (selectedAvailableCoupons.size() > 1) {
                            maps.put(1, 0);
                            pendingCouponSelection.put(selectedAvailableCoupons.get(1).getCouponType(), maps);
                            confirmedCouponSelection.put(selectedAvailableCoupons.get(1).getCouponType(), maps);
                        }
                        availableCouponAdapter.setSelectedCoupons(pendingCouponSelection);
                        // The reserve count is capped at 4 only when park coupons also exist, and
                        // the park count is always capped at 4. For example, 6 unselected usable
                        // coupons and 2 park coupons give 4 and 2, while 6 usable and no park
                        // coupons give 6 and 0.
                        availableCouponAdapter.setReserveCount(unselectedParkCoupons.size() > 0 ?
                                Math.min(unselectedAvailableCoupons.size(), 4) : unselectedAvailableCoupons.size());
                        availableCouponAdapter.setParkCount(Math.min(unselectedParkCoupons.size(), 4));
                        availableCouponAdapter.notifyDataSetChanged();
                        // The voucher row and payableAmount may have changed, so the balance label
                        // and the bottom margin are recomputed last.
                        refreshBalancePayText();
                        updateBottomMargin();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private String buildPendingCouponIds() {
        // Joins the pending coupon ids with commas and drops the trailing comma. {A=12, B=34}
        // gives "12,34" or "34,12", depending on HashMap iteration order, and an empty map gives
        // "". Pay-now and the onResume password dialog send this pending selection.
        StringBuilder sb = new StringBuilder();
        for (String type : pendingCouponIds.keySet()) {
            Long id = pendingCouponIds.get(type);
            sb.append(id).append(",");
        }
        return sb.length() > 0 ? sb.toString().substring(0, sb.length() - 1) : sb.toString();
    }

    private void reloadCoupons() {
        // The four lists are cleared because loadCouponList only appends. The pending and
        // confirmed maps are kept, and preselected coupons in the reply overwrite entries of the
        // same type. orderDetails must already be parsed.
        selectedAvailableCoupons.clear();
        unselectedAvailableCoupons.clear();
        unselectedParkCoupons.clear();
        unavailableCoupons.clear();
        loadCouponList(orderDetails.getParkSeq().toString());
    }

    /**
     * 取消订单
     */
    private void cancelOrder(String orderId) {
        // Cancels the order immediately, with no confirmation step. If ToastUtils.showRefusal
        // returns true, nothing else happens. Otherwise a success toast is shown, this screen
        // reloads, and an "order_list_refresh" broadcast is sent.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("orderId", orderId);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.firstPath + "/order/cancleBookOrder.do", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String message) {
                LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + message);
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                LogUtils.i(info.result);
                if (ToastUtils.showRefusal(info.result)) {
                    return;
                }
                ToastUtils.showText("订单取消成功");
                refreshOrderDetails();
                new BroadcastHelper().sendBroadcast(OrderGreenTownActivity.this, "order_list_refresh");
            }
        });

    }

    public void updatePlanStartTime(String orderId, String planStartTime) {
        // Sends the new planned entry time as "yyyy-MM-dd HH:mm" text. The reply becomes message
        // 6, which refreshes the screen on success or shows the server's message.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("orderId", orderId);
        params.addQueryStringParameter("planStartTime", planStartTime);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.firstPath + "/order/updateOrderInfo", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String message) {
                LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + message);
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                LogUtils.i(info.result);
                Message msg = messageHandler.obtainMessage();
                msg.what = 6;
                msg.obj = info.result;
                messageHandler.sendMessage(msg);
            }
        });
    }

    private void onPayTypeSelected(int type) {
        // The dialog returns the chosen code as an int, which is stored as its string form before
        // the row is redrawn.
        payType = "" + type;
        refreshPayTypeView();
    }

    @SuppressLint("SetTextI18n")
    private void refreshPayTypeView() {
        // Codes "0", "2", "3" and "4" get their own label and icon. Every other code, "1"
        // included, falls through to the integral resources. For "17" both are overwritten just
        // below with the balance text and icon.
        reservePaymentTypeText.setText(payType.equals("0") ? R.string.wechat_payment :
                payType.equals("2") ? R.string.alipay_payment :
                        payType.equals("3") ? R.string.cmb_payment :
                                payType.equals("4") ? R.string.vip_payment : R.string.integral_payment);
        reservePaymentTypeText.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(this, payType.equals("0") ? R.mipmap.wechat_big :
                        payType.equals("2") ? R.mipmap.zhifubao_big :
                                payType.equals("3") ? R.mipmap.cmb_icon :
                                        payType.equals("4") ? R.mipmap.type_vip : R.mipmap.jifen_big), null,
                ContextCompat.getDrawable(this, R.mipmap.select_t), null);
        if (payType.equals("17")) {//余额支付
            reservePaymentTypeText.setText((walletBalance >= payableAmount ? "余额支付" : "余额不足") + "(剩余¥ " +
                    NumberFormatUtils.formatTwoDecimals(walletBalance) + ")");
            reservePaymentTypeText.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(this, R.mipmap.balance_big), null,
                    ContextCompat.getDrawable(this, R.mipmap.select_t), null);
        }
        // For pay type "1" the fee is shown as totalPrice times ten, truncated: 2.55 gives 25.5,
        // shown as "25积分". Other types show "¥ " plus the raw double, for example "¥ 2.5", without
        // two-decimal formatting.
        serviceFeeText.setText(payType.equals("1") ?
                (int) (totalPrice * 10) + "积分" :
                "¥ " + totalPrice);
        reserveVoucherLayout.setVisibility(payType.equals("1") ||
                payType.equals("4") || couponUseCount + couponNotUseCount == 0 ? View.GONE : View.VISIBLE);
    }

    private void refreshCouponSummary() {
        // Sums the pending coupon money for the summary line. For example, coupons of 3 and 4 with
        // the current prefix read "您已选中抵用券2张，共抵扣¥ 7.00". With no pending coupons the line reads
        // "请选择抵用券".
        double total = 0;
        for (String key : pendingCouponMoney.keySet()) {
            total += pendingCouponMoney.get(key);
        }
        if (pendingCouponMoney.size() > 0) {
            String summary = couponSummaryCurrent + pendingCouponMoney.size() +
                    "张，共抵扣¥ " + NumberFormatUtils.formatTwoDecimals(total);
            SpannableString checkText = SpanUtils.colorSpan(summary, summary.indexOf("¥ "),
                    0, getResources().getColor(R.color.orange_light));
            couponCheckText.setText(checkText);
        } else {
            couponCheckText.setText("请选择抵用券");
        }
    }

    @SuppressLint("SetTextI18n")
    private void applyPayTypes(String payTypes) {
        // For a status 3 order with a renewal, the argument is replaced by the order's own
        // payTypes, and price and payable are taken from renewMoney. The caller's price is ignored
        // in that case.
        this.payTypes = payTypes;
        if (orderDetails.getStatus() == 3 && orderDetails.getRenewTime() > 0) {
            totalPrice = orderDetails.getRenewMoney();
            payableAmount = orderDetails.getRenewMoney();
            this.payTypes = orderDetails.getPayTypes();
        }
        if (payTypeAutoSelect) {
            // Takes the first code of the list. "17,0,2" gives "17", "2" gives "2", and an empty
            // list gives an empty payType, an empty label and no left icon.
            payType = this.payTypes.contains(",") ?
                    this.payTypes.substring(0, this.payTypes.indexOf(",")) : this.payTypes;
            // Unlike refreshPayTypeView, this chain names "1" and "17" explicitly and shows the
            // empty string resource for unknown codes, while unknown codes in the icon chain fall
            // to the balance icon.
            reservePaymentTypeText.setText(payType.equals("0") ? R.string.wechat_payment :
                    payType.equals("1") ? R.string.integral_payment :
                            payType.equals("2") ? R.string.alipay_payment :
                                    payType.equals("3") ? R.string.cmb_payment :
                                            payType.equals("4") ? R.string.vip_payment :
                                                    payType.equals("17") ? R.string.balance_payment : R.string.empty);
            reservePaymentTypeText.setCompoundDrawablesWithIntrinsicBounds(TextUtils.isEmpty(payType) ?
                    null : ContextCompat.getDrawable(OrderGreenTownActivity.this,
                    payType.equals("0") ? R.mipmap.wechat_big :
                            payType.equals("1") ? R.mipmap.jifen_big :
                                    payType.equals("2") ? R.mipmap.zhifubao_big :
                                            payType.equals("3") ? R.mipmap.cmb_big :
                                                    payType.equals("4") ? R.mipmap.type_vip : R.mipmap.balance_big),
                    null, ContextCompat.getDrawable(this, R.mipmap.select_t), null);
        } else if (payType.equals("17")) {//余额支付
            // With auto-select off, the user's code is kept. Only the balance type turns
            // auto-select back on and refreshes its label against the current payable amount.
            payTypeAutoSelect = true;
            reservePaymentTypeText.setText((walletBalance >= payableAmount ? "余额支付" : "余额不足") + "(剩余¥ " +
                    NumberFormatUtils.formatTwoDecimals(walletBalance) + ")");
        }
        // Same points rule as refreshPayTypeView, but money is formatted to two decimals here, for
        // example "¥ 2.50".
        serviceFeeText.setText(payType.equals("1") ?
                (int) (totalPrice * 10) + "积分" : "¥ " +
                NumberFormatUtils.formatTwoDecimals(totalPrice));
    }

    @SuppressLint("SetTextI18n")
    private void refreshBalancePayText() {
        // Does nothing unless balance payment is chosen. It is called whenever payableAmount
        // changes, so the enough or not-enough wording stays correct.
        if (!TextUtils.isEmpty(payType) && payType.equals("17")) {
            reservePaymentTypeText.setText((walletBalance >= payableAmount ? "余额支付" : "余额不足") + "(剩余¥ " +
                    NumberFormatUtils.formatTwoDecimals(walletBalance) + ")");
            reservePaymentTypeText.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(this, R.mipmap.balance_big), null,
                    ContextCompat.getDrawable(this, R.mipmap.select_t), null);
        }
    }

    private void showCancelConfirmDialog() {
        // Shown after the server's cancel check passes. "确定取消" opens ReserveCancelActivity with
        // request code 100, whose result 200 triggers a reload in onActivityResult. "我点错了" only
        // dismisses the dialog.
        commonDialog = new CommonDialog(this, R.style.CommonDialog, new CommonDialog.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                switch (position) {
                    case 0:
                        // 确定取消
                        Intent intent = new Intent(OrderGreenTownActivity.this, ReserveCancelActivity.class);
                        intent.putExtra("OrderId", getIntent().getStringExtra("OrderId"));
                        startActivityForResult(intent, 100);
                        break;
                    case 1:
                        // 我点错了
                        commonDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        commonDialog.hideTitle();
        commonDialog.hideTitleLine();
        commonDialog.setBodyText("您确定取消订单吗？", 0);
        commonDialog.addBottomButtons(new String[]{"确定取消", "我点错了"},
                new int[]{R.color.gray_light, R.color.orange_light});
        commonDialog.setCancelOnTouchOutside(false);
        commonDialog.show();
    }

    private void showCancelFailDialog(int type) {
        // Type 0 explains the 15-minute cancel rule. Any other type explains that the ground lock
        // is already open. Only type 0 is passed in this file, and any button dismisses the
        // dialog.
        commonDialog = new CommonDialog(this, R.style.CommonDialog, new CommonDialog.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                commonDialog.dismiss();
            }
        });
        commonDialog.setTitleTextWithIcon("订单取消失败", 0, 0);
        commonDialog.hideTitleLine();
        commonDialog.setBodyText(type == 0 ? "您当前取消预定时间离预定入场时间不足15分钟!\n" +
                "(取消预定必须在预定入场时间前15分钟取消)" : "您已打开地锁，订单不可取消", R.color.color_808080);
        commonDialog.addBottomButtons(new String[]{"确定"},
                new int[]{R.color.orange_light});
        commonDialog.setBodyTextSize(13);
        commonDialog.setCancelOnTouchOutside(false);
        commonDialog.show();
    }

    private void showPayTypeDialog() {
        // Passes the allowed codes, the current code, the park, the balance and the payable amount
        // so the dialog can show the choices. The picked index comes back through
        // onPayTypeSelected.
        payTypeDialog = new PaymentDialog(this, R.style.CommonDialog);
        payTypeDialog.setTitle(getString(R.string.choose_payment_type), R.color.black_light);
        payTypeDialog.hideTitleLine();
        payTypeDialog.hideBodyText();
        payTypeDialog.hideBottomLayout();
        payTypeDialog.addPaymentOptions(payTypes, payType, parkSeqString, walletBalance, payableAmount,
                index -> onPayTypeSelected(index));
        payTypeDialog.show();
    }

    private void showPlanStartTimePicker(String defaultValue) {
        // The share time is split on "~" into start and end bounds for the picker. When it is
        // empty, nothing opens. The chosen time, cut to minutes, is compared with the current time
        // in the same format. An earlier time is rejected with a toast, and any other time is sent
        // to the server.
        String shareTime = orderDetails.getShareTime();
        if (!TextUtils.isEmpty(shareTime)) {
            String[] range = shareTime.split("~");
            DateTimePickerDialog dateTimePicker = new DateTimePickerDialog(this);
            dateTimePicker.showPicker(range[0], range[1], defaultValue);
            dateTimePicker.setListener(new DateTimePickerDialog.OnDateSelectedListener() {
                @Override
                public void onDateSelected(Date date) {
                    String selected = DateUtils2.formatDate(date, "yyyy-MM-dd HH:mm");
                    boolean before = DateUtils2.isBefore("yyyy-MM-dd HH:mm", selected, DateUtils2.formatMillis("" + System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
                    if (before) {
                        ToastUtils.showText("入场时间必须大于当前时间");
                        return;
                    }
                    updatePlanStartTime(orderDetails.getOrderId(), selected);
                }
            });
        }
    }

    private void updateBottomMargin() {
        // Measuring with UNSPECIFIED gives the bar's natural height even before layout, and that
        // height becomes the list's bottom margin so the content ends above the bar. Statuses 1
        // and 13, and status 3 with a renewal but no renewOrderTime, reserve room for the payment
        // bar. Otherwise the settlement bar's height is used if it is visible, or zero.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) swipeRefreshLayout.getLayoutParams();
        if (orderDetails.getStatus() == 1 || orderDetails.getStatus() == 13 || (orderDetails.getStatus() == 3 &&
                orderDetails.getRenewTime() > 0 && orderDetails.getRenewOrderTime() == null)) {
            paymentLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int height = paymentLayout.getMeasuredHeight();
            params.bottomMargin = height;
        } else {
            if (parkingSettlementLayout.getVisibility() == View.VISIBLE) {
                parkingSettlementLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int height = parkingSettlementLayout.getMeasuredHeight();
                params.bottomMargin = height;
            } else {
                params.bottomMargin = 0;
            }
        }
        swipeRefreshLayout.setLayoutParams(params);
    }


    /**
     * Clears auto-select before reloading so the pay type chosen in the dialog is not replaced by
     * the first allowed code. Case 6 also calls it directly after the entry time changes.
     */
    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            payTypeAutoSelect = false;
            refreshOrderDetails();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.order_details_status_button: // 状态按钮
                    // With screenSwitch 1 the button opens a web page with WebFlags 92 and a query
                    // of order id, park, plate and space name. Otherwise it opens the reservation
                    // screen for the same park, with an empty reserveBean, and closes this one.
                    if (orderDetails.getScreenSwitch() == 1) {
                        Intent intent = new Intent(OrderGreenTownActivity.this, WebActivity.class);
                        intent.putExtra("WebFlags", 92);
                        intent.putExtra("WebParams", "orderId=" + orderDetails.getOrderId() +
                                "&parkId=" + orderDetails.getParkSeq().toString() + "&carNum=" +
                                orderDetails.getCarNumber() + "&spaceName=" + orderDetails.getSpaceNum());
                        startActivity(intent);
                    } else {
                        // 再次预定
                        Intent intent = new Intent(OrderGreenTownActivity.this, ReserveParkingActivity.class);
                        intent.putExtra("parkId", "" + orderDetails.getParkSeq());
                        intent.putExtra("address", orderDetails.getAddress());
                        intent.putExtra("parkName", orderDetails.getParkName());
                        intent.putExtra("reserveBean", "");
                        startActivity(intent);
                        finish();
                    }
                    break;
                case R.id.order_details_address_navigation: // 车位导航按钮
                    new ParkNavigator(OrderGreenTownActivity.this).openDriveRouteWithBundle(orderDetails.getLat(), orderDetails.getLng(), mapParams);
                    break;
                case R.id.order_details_modify_plate: // 修改车牌按钮
                    // RapidClickChecker drops a second tap that comes too soon. The plate dialog
                    // is built with the order's user id, order id and current plate.
                    if (!RapidClickChecker.isRapidClick()) {
                        carPlateDialog = new ModifyPlateDialog(OrderGreenTownActivity.this, String.valueOf(orderDetails.getUserId()),
                                orderDetails.getOrderId(), orderDetails.getCarNumber());
                    }
                    break;
                case R.id.order_details_modify_inTime: // 修改入场时间按钮
                    // isModifyTime 0 opens the picker preset to the current planned time. Values 1
                    // and 2 explain by toast why the time cannot change, and any other value does
                    // nothing.
                    if (orderDetails.getIsModifyTime() == 0) {
                        // 可以修改
                        showPlanStartTimePicker(orderDetails.getPlanStartTimeStr());
                    } else if (orderDetails.getIsModifyTime() == 1) {
                        // 只能修改一次，您已修改了1次
                        ToastUtils.showCentered("只能修改一次，您已修改了1次", Toast.LENGTH_SHORT);
                    } else if (orderDetails.getIsModifyTime() == 2) {
                        // 不可修改，距离预定入场时间不足2小时
                        ToastUtils.showCentered("不可修改，距离预定入场时间不足2小时", Toast.LENGTH_SHORT);
                    }
                    break;
                case R.id.order_detail_cancel_reserve: // 取消预定
                    // Asks the server whether cancelling is allowed. Its reply, message 2, decides
                    // between the confirm dialog and the 15-minute failure dialog.
                    cancelParkingReservation(getIntent().getStringExtra("OrderId"));
                    break;
                case R.id.order_details_reserve_payment_type: // 选择支付方式
                    if (!TextUtils.isEmpty(payTypes))
                        showPayTypeDialog();
                    break;
                case R.id.order_details_reserve_payment_voucher: // 选择抵用券
                    // couponDialog exists only after initCouponDialog has run, which the status 1
                    // and status 13 renders do.
                    if (!couponDialog.isShowing()) couponDialog.show();
                    break;
                case R.id.order_details_cancel_order: // 取消订单
                    cancelOrder(getIntent().getStringExtra("OrderId"));
                    break;
                case R.id.order_details_immediately_payment: // 立即支付
                    if (!RapidClickChecker.isRapidClick()) {
                        // Balance checks run in order before any payment. A balance of 0 with
                        // wallet_flag "0" shows the password-setup hint. A balance of 5 against 8
                        // payable shows the insufficient dialog. A reset flag of "1" shows the
                        // reset dialog. Other pay types skip straight to payment.
                        if ("17".equals(payType) && walletBalance == 0 && "0".equals(PrefsUtils.getString("wallet_flag", ""))) {//余额支付
                            new DialogHelper2().showPasswordSetupHint(OrderGreenTownActivity.this);
                        } else if ("17".equals(payType) && walletBalance - payableAmount < 0) {//余额支付
                            new DialogHelper2().showInsufficientBalance(OrderGreenTownActivity.this, walletBalance);
                        } else if ("17".equals(payType) && !TextUtils.isEmpty(resetPasswordFlag) && resetPasswordFlag.equals("1")) {//余额支付
                            new PayFlow().showResetPasswordDialog(OrderGreenTownActivity.this, "交易密码已输错3次，为确保账户安全，请重置密码");
                        } else if (!TextUtils.isEmpty(payType)) {
                            PayFlow payFlow = new PayFlow();
                            // An empty payType (pay types not loaded yet, or none) starts no
                            // payment. Coupon ids are sent as the comma list built from the
                            // pending selection.
                            payFlow.setPayInfo(OrderGreenTownActivity.this, orderDetails.getParkSeq().toString(), AppPrefs.getUserId(), payableAmount,
                                    totalPrice, 0, Integer.parseInt(payType), 0,
                                    getIntent().getStringExtra("OrderId"), buildPendingCouponIds());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The handler is created with the activity and runs every parsing and rendering step for
     * messages 0, 1, 2 and 6 on the thread that created it.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @SuppressLint("SetTextI18n")
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        // Case 0 renders the order details. A non-zero status or a missing or
                        // empty orderDetails leaves the previous render and orderDetails as they
                        // were.
                        JSONObject object = new JSONObject((String) msg.obj);

                        if (object.getInt("status") == 0) {
                            if (object.opt("orderDetails") != null) {
                                String data = object.getString("orderDetails");
                                if (!"".equals(data)) {
                                    Gson gson = new Gson();
                                    orderDetails = gson.fromJson(data, new TypeToken<OrderDetailsInfo>() {
                                    }.getType());
                                    // These values feed the pay-type dialog and the navigation
                                    // button, so they are refreshed on every render.
                                    parkSeqString = orderDetails.getParkSeq() + "";
                                    mapParams.putInt("parkSeq", orderDetails.getParkSeq());
                                    mapParams.putString("spaceId", orderDetails.getSpaceId() + "");
                                    setTitle("订单详情");
                                    int status = orderDetails.getStatus();
                                    // Statuses 3, 4, 10, 11 and 12 are the ones where, by the
                                    // status list above, the car has entered. They show the
                                    // parking info and the reservation-payment summary in place of
                                    // the pre-entry layout.
                                    boolean isOpenDoor = (3 == status || 4 == status || 10 == status || 11 == status || 12 == status);
                                    parkingInfoLayout.setVisibility(isOpenDoor ? View.VISIBLE : View.GONE);
                                    parkingTopLayout.setVisibility((3 == status || 11 == status) ? View.VISIBLE : View.GONE);
                                    admissionTimeText.setText(TextUtils.isEmpty(orderDetails.getOrderStartTimeStr()) ? "" : orderDetails.getOrderStartTimeStr());
                                    leavingTimeText.setText(TextUtils.isEmpty(orderDetails.getOrderEndTimeStr()) ? "未离场" : orderDetails.getOrderEndTimeStr());
                                    reservePayServerLayout.setVisibility(isOpenDoor ? View.VISIBLE : View.GONE);
                                    // The pay type in the details is a display label such as
                                    // "积分支付", not a code like payType. It is kept as an empty
                                    // string when null so the label comparisons below cannot hit
                                    // null.
                                    String paymentType = orderDetails.getPayType() == null ? "" : orderDetails.getPayType();
                                    reservePayPriceText.setText(orderDetails.getTotalMoney() == null ? "" :
                                            NumberFormatUtils.formatTwoDecimals(orderDetails.getTotalMoney()) + "元");
                                    // Pay type "15" hides the actual-paid row here, and it also
                                    // hides the pay-type row and the status 2 settlement block
                                    // below.
                                    reservePayActualLayout.setVisibility(isOpenDoor && !"15".equals(orderDetails.getPayType()) ? View.VISIBLE : View.GONE);
                                    reservePayActualText.setText(orderDetails.getReservePrice() == null ? "" :
                                            NumberFormatUtils.formatTwoDecimals(Double.parseDouble(orderDetails.getReservePrice())) + "元");
                                    reserveCouponLayout.setVisibility(!isOpenDoor || orderDetails.getCouponMoney() == null ||
                                            TextUtils.isEmpty(orderDetails.getCouponMoney()) ? View.GONE : View.VISIBLE);
                                    reserveCouponValue.setText(orderDetails.getCouponMoney() == null ? "" :
                                            orderDetails.getCouponMoney() + "元");
                                    reservePayTypeLayout.setVisibility((3 == status || 4 == status || 10 == status || 11 == status)
                                            && !"15".equals(orderDetails.getPayType()) ? View.VISIBLE : View.GONE);
                                    if (orderDetails.getPayType() != null) {
                                        reservePayValue.setText(orderDetails.getPayType());
                                        reservePayValue.setCompoundDrawablesWithIntrinsicBounds(
                                                orderDetails.getPayType().equals("抵用券支付") ? null :
                                                        ContextCompat.getDrawable(OrderGreenTownActivity.this, orderDetails.getPayType().equals("微信支付") ?
                                                                R.mipmap.wechat_big : orderDetails.getPayType().equals("支付宝支付") ?
                                                                R.mipmap.zhifubao_big : orderDetails.getPayType().equals("一网通支付") ?
                                                                R.mipmap.cmb_icon : R.mipmap.jifen_big), null, null, null);
                                        reservePayValue.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                                    }
                                    createTimeLayout.setVisibility(isOpenDoor ? View.VISIBLE : View.GONE);
                                    createTimeText.setText(orderDetails.getCreateTime());
                                    // The pay-time row copies the pay-type row's visibility, so it
                                    // must be set after that row.
                                    reservePayTimeLayout.setVisibility(reservePayTypeLayout.getVisibility());
                                    reservePayTimeText.setText(orderDetails.getPayTime() == null ? "" : orderDetails.getPayTime());
                                    // && binds tighter than ||, so this reads as (status 2 and pay
                                    // type not "15") or status 6, 7 or 8.
                                    settlementLayout.setVisibility(2 == status && !"15".equals(orderDetails.getPayType()) ||
                                            6 == status || 7 == status || 8 == status ? View.VISIBLE : View.GONE);

                                    // The creation-time row is hidden for entered statuses and for
                                    // status 13, and shown for all others.
                                    establishTimeLayout.setVisibility(isOpenDoor || 13 == status ? View.GONE : View.VISIBLE);
                                    parkingTimeLayout.setVisibility((4 == status || 10 == status || 11 == status || 12 == status) ? View.VISIBLE : View.GONE);

                                    // The old timer is stopped before a new render so a previous
                                    // countdown cannot fire an extra refresh.
                                    if (countdownHelper != null) countdownHelper.cancel();
                                    // A pending order fetches pay info and starts a countdown from
                                    // the server's seconds, with a reload when it reaches zero.
                                    // The coupon dialog is built now, before the pay-info reply
                                    // arrives as a later message, so its views exist when coupons
                                    // load.
                                    if (1 == status) {
                                        requestPayInfo();
                                        countdownHelper = new CountDownHelper(statusHintText, "支付剩余时间 ",
                                                Integer.parseInt(orderDetails.getSeconds()), 1);
                                        countdownHelper.start();
                                        countdownHelper.setFinishListener(new CountDownHelper.OnFinishListener() {
                                            @Override
                                            public void finish() {
                                                refreshOrderDetails();
                                            }
                                        });
                                        initCouponDialog();
                                    } else {
                                        // Status 2 shows the admission window with the time
                                        // highlighted in orange. Every other status maps to a
                                        // fixed hint, and statuses without a case get an empty
                                        // one.
                                        if (2 == status) {
                                            SpannableString span = SpanUtils.colorSpan("请在 " +
                                                            orderDetails.getAdmissionTime() + "  时间内入场停车\n并停入预定车位专区",
                                                    2, orderDetails.getAdmissionTime().length() + 3,
                                                    getResources().getColor(R.color.orange_light));
                                            statusHintText.setText(span);
                                        } else {
                                            statusHintText.setText(4 == status ? "感谢您对停车百事通的支持，期待再次预定" :
                                                    5 == status || 7 == status ? "您已取消订单，期待再次预定" :
                                                            6 == status ? "退款将在24小时内退回原账户" :
                                                                    8 == status ? "预定后超时未入场，需要重新预定" :
                                                                            10 == status ? "请您在15分钟内离场，避免产生其他费用" :
                                                                                    11 == status ? "您未在规定时间内离场，故而产生新的停车费用" :
                                                                                            12 == status ? "您已离场，请结算订单" :
                                                                                                    13 == status ? "您已成功预定车位，超时未入场且未取消\n订单，但仍需支付预定费" : "");
                                        }
                                        // Price, pay type and voucher rows for non-pending
                                        // statuses. The voucher row is hidden for points payment
                                        // or when there is no coupon money.
                                        reservePriceText.setText("¥ " + NumberFormatUtils.formatTwoDecimals(orderDetails.getTotalMoney()));
                                        paymentTypeText.setText(paymentType);
                                        paymentTypeText.setCompoundDrawablesWithIntrinsicBounds(
                                                paymentType.equals("抵用券支付") ? null :
                                                        ContextCompat.getDrawable(OrderGreenTownActivity.this, paymentType.equals("余额支付") ?
                                                                R.mipmap.balance_big : paymentType.equals("微信支付") ?
                                                                R.mipmap.wechat_big : paymentType.equals("支付宝支付") ?
                                                                R.mipmap.zhifubao_big : paymentType.equals("一网通支付") ?
                                                                R.mipmap.cmb_icon : R.mipmap.jifen_big), null, null, null);
                                        voucherLayout.setVisibility(paymentType.equals("积分支付") || TextUtils.isEmpty(orderDetails.getCouponMoney()) ? View.GONE : View.VISIBLE);
                                        voucherPriceText.setText(paymentType.equals("积分支付") || TextUtils.isEmpty(orderDetails.getCouponMoney()) ?
                                                "" : "-¥ " + NumberFormatUtils.formatTwoDecimals(Double.parseDouble(orderDetails.getCouponMoney())));
                                        // A null pay price shows a bare "¥ " and blanks the total.
                                        // Points are truncated, so "12.0" gives "12积分". Money is
                                        // formatted as "¥ 12.00". The size-span offsets depend on
                                        // whether the text ends in the two-character points suffix
                                        // or starts with the currency sign.
                                        String price = orderDetails.getPayPrice() == null ? "¥ " :
                                                (paymentType.equals("积分支付") ?
                                                        (int) Double.parseDouble(orderDetails.getPayPrice()) + "积分" :
                                                        "¥ " +
                                                                NumberFormatUtils.formatTwoDecimals(Double.parseDouble(orderDetails.getPayPrice())));
                                        CharSequence span = SpanUtils.sizeSpan(price,
                                                paymentType.equals("积分支付") ? price.length() - 2 : 0,
                                                paymentType.equals("积分支付") ? 0 : 1,
                                                getResources().getDimensionPixelSize(R.dimen.sp_13));
                                        totalFeeText.setText(orderDetails.getPayPrice() == null ? "" : span);
                                        // Status 5 shows "已退还" only when it was paid with
                                        // something other than a coupon. Status 7 always shows
                                        // "退款成功".
                                        refundStateText.setVisibility((5 == status && orderDetails.getPayTime() != null &&
                                                !paymentType.equals("抵用券支付")) || 7 == status ? View.VISIBLE : View.GONE);
                                        refundStateText.setText(5 == status ? "已退还" : 7 == status ? "退款成功" : "");
                                    }
                                    // Each render returns the scroll to the top.
                                    scrollView.scrollTo(0, 0);
                                    // Background, icon, title and colour are chosen by status.
                                    // Statuses not named, such as 4 to 8 or 13 where listed, fall
                                    // to the gray background, the cancelled icon or the orange
                                    // colour.
                                    statusBackLayout.setBackgroundResource(1 == status || 12 == status ? R.drawable.shape_corners10_height100_gray :
                                            2 == status ? R.drawable.shape_corners10_height100_orange :
                                                    3 == status ? R.drawable.shape_corners10_height100_green :
                                                            10 == status ? R.drawable.shape_corners10_e5f1ff :
                                                                    11 == status ? R.drawable.shape_corners10_e5faff :
                                                                            R.drawable.shape_corners10_height150_gray);
                                    statusText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(OrderGreenTownActivity.this,
                                            1 == status || 12 == status || 13 == status ? R.mipmap.payment_icon :
                                                    2 == status ? R.mipmap.orderdetail_admission_icon :
                                                            3 == status ? R.mipmap.parking_icon :
                                                                    4 == status ? R.mipmap.completed_icon :
                                                                            10 == status ? R.mipmap.orderstatus10_icon :
                                                                                    11 == status ? R.mipmap.orderstatus11_icon : R.mipmap.canceled_icon),
                                            null, null, null);
                                    statusText.setText(
                                            1 == status ? "待支付" :
                                                    2 == status ? "待入场" :
                                                            3 == status ? "停车中" :
                                                                    4 == status ? "已完成" :
                                                                            5 == status ? (TextUtils.isEmpty(orderDetails.getPayType()) &&
                                                                                    TextUtils.isEmpty(orderDetails.getPayTime()) ? "交易关闭" :
                                                                                    orderDetails.getPayType() != null &&
                                                                                            orderDetails.getPayType().equals("积分支付") ? "已取消，积分已退还" : "已取消") :
                                                                                    6 == status ? "已取消，退款中" :
                                                                                            7 == status ? "已取消，退款成功" :
                                                                                                    8 == status ? "超时未入场" :
                                                                                                            10 == status ? "支付成功，待离场" :
                                                                                                                    11 == status ? "超时未离场，停车中" :
                                                                                                                            12 == status ? "已离场，待支付" :
                                                                                                                                    13 == status ? "已超时未入场，待支付" : ""
                                    );
                                    statusText.setTextColor(3 == status ? getResources().getColor(R.color.color_00c279) :
                                            10 == status ? Color.parseColor("#5DADFF") :
                                                    11 == status ? Color.parseColor("#04C8E5") :
                                                            getResources().getColor(R.color.orange_light));
                                    // screenSwitch 1 shows the screen button whatever the status.
                                    // Otherwise the rebook button is shown for statuses 4 to 8,
                                    // reading "重新预定" for status 8.
                                    if (orderDetails.getScreenSwitch() == 1) {
                                        statusButton.setVisibility(View.VISIBLE);
                                        statusButton.setText("一键升屏");
                                        statusButton.setBackgroundResource(R.drawable.shape_corners6px_4ec064);
                                    } else {
                                        statusButton.setVisibility(4 == status ||
                                                5 == status || 6 == status || 7 == status ||
                                                8 == status ? View.VISIBLE : View.GONE);
                                        statusButton.setText(8 == status ? "重新预定" : "再次预定");
                                        statusButton.setBackgroundResource(R.drawable.shape_corners6px_ffa726);
                                        statusButton.setEnabled(true);
                                    }
                                    parkingNameText.setText(orderDetails.getParkName());
                                    parkingAddressText.setText(orderDetails.getAddress());
                                    licensePlateText.setText(orderDetails.getCarNumber());
                                    placeNumberText.setText(orderDetails.getSpaceDescribe());
                                    placeNumberText.setTextColor(2 == status || 3 == status || 4 == status || 5 == status ||
                                            10 == status || 11 == status || 12 == status ? getResources().getColor(R.color.orange_light) :
                                            getResources().getColor(R.color.dark_gray));
                                    // The space row is hidden while the order awaits payment or
                                    // when there is no space description.
                                    placeLayout.setVisibility(orderDetails.getStatus() == 1 ||
                                            TextUtils.isEmpty(orderDetails.getSpaceDescribe()) ? View.GONE : View.VISIBLE);
                                    reserveInTimeText.setText(!TextUtils.isEmpty(orderDetails.getPlanStartTimeStr()) ?
                                            orderDetails.getPlanStartTimeStr() : "");
                                    modifyPlateButton.setVisibility(2 == status ? View.VISIBLE : View.GONE);
                                    modifyInTimeButton.setVisibility(2 == status ? View.VISIBLE : View.GONE);
                                    // The entry-time button uses the lighter background whenever
                                    // isModifyTime is not 0, matching the toasts that refuse the
                                    // change.
                                    modifyInTimeButton.setBackgroundResource(orderDetails.getIsModifyTime() == 0 ?
                                            R.drawable.shape_corners3_solid_ffa726 : R.drawable.shape_corners3_solid_fcd6a5);
                                    orderInfoLayout.setVisibility(3 == status || 12 == status ? View.GONE : View.VISIBLE);
                                    orderNumberText.setText(orderDetails.getOrderId());
                                    establishTimeText.setText(orderDetails.getCreateTime());
                                    // && binds tighter than ||, so status 5 hides the pay time
                                    // only when it is empty. Statuses 1, 4, 10 and 11 and pay type
                                    // "15" always hide it.
                                    payTimeLayout.setVisibility(1 == status || 5 == status && TextUtils.isEmpty(orderDetails.getPayTime()) ||
                                            4 == status || 10 == status || 11 == status || "15".equals(orderDetails.getPayType()) ? View.GONE : View.VISIBLE);
                                    payTimeText.setText(orderDetails.getPayTime());
                                    cancelHintText.setVisibility(2 == status ? View.VISIBLE : View.GONE);
                                    cancelHintText.setText(orderDetails.getCancellableRemark());
                                    cancelReserveButton.setVisibility(2 == status ? View.VISIBLE : View.GONE);
                                    paymentLayout.setVisibility(1 == status || 13 == status ? View.VISIBLE : View.GONE);
                                    // Status 13 must pay the reserve fee and cannot be cancelled
                                    // here. applyPayTypes runs before initCouponDialog and
                                    // reloadCoupons because loadCouponList reads payType and the
                                    // dialog's views. Coupons load only for a price above zero.
                                    if (13 == status) {
                                        cancelOrderButton.setVisibility(View.GONE);
                                        totalPrice = Double.parseDouble(orderDetails.getReservePrice());
                                        payableAmount = totalPrice;
                                        applyPayTypes(orderDetails.getPayTypes());
                                        initCouponDialog();
                                        if (totalPrice > 0) {
                                            reloadCoupons();
                                        }
                                    }
                                }
                            }
                            // The parking-fee section reads orderDetails, so it relies on the
                            // order details having been parsed from this reply or an earlier one.
                            if (null != object.opt("parkOrderDetails")) {
                                JSONObject orderObj = (JSONObject) object.get("parkOrderDetails");
                                String totalParkTime = orderObj.getString("parkTime");
                                parkTotalFee = orderObj.getDouble("totalFee");
                                double countMoney = orderObj.getDouble("countMoney");
                                double countPayMoney = orderObj.getDouble("countPayMoney");
                                String countParkTime = orderObj.getString("totalParkTime");

                                parkingTimeTopText.setText(totalParkTime);
                                parkingPriceTopText.setText(NumberFormatUtils.formatTwoDecimals(parkTotalFee) + "元");

                                // For pay type "15" the reserve price is added to the fee. For
                                // example, a fee of 8 and a reserve price of 5 give 13. The
                                // settlement bar appears only for statuses 3, 11 and 12 when that
                                // sum is above zero.
                                double money = "15".equals(orderDetails.getPayType()) ? parkTotalFee +
                                        Double.parseDouble(orderDetails.getReservePrice()) : parkTotalFee;
                                parkingSettlementLayout.setVisibility((orderDetails.getStatus() == 11 ||
                                        orderDetails.getStatus() == 12 || orderDetails.getStatus() == 3)
                                        && money > 0 ? View.VISIBLE : View.GONE);
                                parkingSettlementPrice.setText(" ¥ " + NumberFormatUtils.formatTwoDecimals(money));
                                // Replaces the listener bound in bindClickListeners. It hands the
                                // settlement screen the details, the parking time and fee, and the
                                // wallet balance as known at render time.
                                parkingSettlementButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // 确认停车费用
                                        Intent intent = new Intent(OrderGreenTownActivity.this, OrderGreenConfirmActivity.class);
                                        intent.putExtra("OrderId", orderDetails.getOrderId());
                                        intent.putExtra("carNumber", orderDetails.getCarNumber());
                                        intent.putExtra("parkName", orderDetails.getParkName());
                                        intent.putExtra("parkSeq", orderDetails.getParkSeq());
                                        intent.putExtra("orderStartTimeStr", orderDetails.getOrderStartTimeStr());
                                        intent.putExtra("orderEndTimeStr", orderDetails.getOrderEndTimeStr());
                                        intent.putExtra("spaceDescribe", orderDetails.getSpaceDescribe());
                                        intent.putExtra("planStartTimeStr", orderDetails.getPlanStartTimeStr());
                                        intent.putExtra("totalMoney", orderDetails.getTotalMoney());
                                        intent.putExtra("reservePrice", orderDetails.getReservePrice());
                                        intent.putExtra("isVipPay", orderDetails.getIsVipPay());
                                        intent.putExtra("payTypes", orderDetails.getPayTypes());
                                        intent.putExtra("parkTime", totalParkTime);
                                        intent.putExtra("totalFee", parkTotalFee);
                                        intent.putExtra("wallet", walletBalance);
                                        startActivity(intent);
                                    }
                                });

                                // Status 12 shows the summary time and fee first. A non-empty
                                // record list below can overwrite the title and value.
                                if (orderDetails.getStatus() == 12) {
                                    parkingTimeTitleText.setText("停车时长：");
                                    parkingTimeValueText.setText(totalParkTime);
                                    parkingPriceLayout.setVisibility(View.VISIBLE);
                                    parkingPriceValueText.setText(NumberFormatUtils.formatTwoDecimals(parkTotalFee) + "元");
                                }

                                // A single record fills the per-record rows. Its pay-type codes
                                // map differently from payType above: "2" is coupon payment and
                                // "17" is balance, and unknown codes leave the label empty.
                                String list = orderObj.getString("parkOrderInfos");
                                if (!"".equals(list)) {
                                    Gson gson = new Gson();
                                    List<ParkOrderInfo> infoList = gson.fromJson(list, new TypeToken<List<ParkOrderInfo>>() {
                                    }.getType());
                                    if (infoList != null && infoList.size() > 0) {
                                        parkingTimeTitleText.setText(infoList.size() == 1 ? "停车时长：" : "总停车时长：");
                                        parkingTimeValueText.setText(infoList.size() == 1 ? infoList.get(0).getParkingTime() : countParkTime);
                                        if (infoList.size() == 1) {
                                            parkingPriceLayout.setVisibility(View.VISIBLE);
                                            parkingPriceValueText.setText(NumberFormatUtils.formatTwoDecimals(infoList.get(0).getMoney()) + "元");
                                            parkingVoucherLayout.setVisibility(infoList.get(0).getCouponMoney() == null ||
                                                    TextUtils.isEmpty(infoList.get(0).getCouponMoney()) ? View.GONE : View.VISIBLE);
                                            parkingVoucherValueText.setText(infoList.get(0).getCouponMoney() + "元");
                                            parkingActualLayout.setVisibility(View.VISIBLE);
                                            parkingActualValueText.setText(NumberFormatUtils.formatTwoDecimals(infoList.get(0).getPayMoney()) + "元");
                                            parkingPayTypeLayout.setVisibility(View.VISIBLE);
                                            parkingPayTypeValue.setText(infoList.get(0).getPayType().equals("2") ? "抵用券支付" : infoList.get(0).getPayType().equals("3") ? "支付宝支付" :
                                                    infoList.get(0).getPayType().equals("4") ? "微信支付" : infoList.get(0).getPayType().equals("17") ? "余额支付" : "");
                                            parkingPayTimeLayout.setVisibility(View.VISIBLE);
                                            parkingPayTimeValue.setText(infoList.get(0).getPayTimeStr());
                                        } else {
                                            // With several records, a completed order shows
                                            // totals, while other statuses hide the per-record
                                            // rows. The full list sits behind a "查看更多" toggle.
                                            if (orderDetails.getStatus() == 4) {
                                                parkingPriceLayout.setVisibility(View.VISIBLE);
                                                parkingPriceTitleText.setText("总停车费用：");
                                                parkingPriceValueText.setText(NumberFormatUtils.formatTwoDecimals(countMoney) + "元");
                                                parkingActualLayout.setVisibility(View.VISIBLE);
                                                parkingActualTitleText.setText("总实付：");
                                                parkingActualValueText.setText(countPayMoney + "元");
                                            } else {
                                                parkingPriceLayout.setVisibility(View.GONE);
                                                parkingVoucherLayout.setVisibility(View.GONE);
                                                parkingActualLayout.setVisibility(View.GONE);
                                                parkingPayTypeLayout.setVisibility(View.GONE);
                                                parkingPayTimeLayout.setVisibility(View.GONE);
                                            }
                                            parkDetailAdapter = new ParkPayInfoAdapter(OrderGreenTownActivity.this, infoList);
                                            parkingPayDetailList.setAdapter(parkDetailAdapter);
                                            parkingPayMoreLayout.setVisibility(infoList.size() > 1 ? View.VISIBLE : View.GONE);
                                            parkingPayMoreText.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // The toggle uses its own label as state. A label
                                                    // containing "查看更多" reveals the list and switches to
                                                    // "收起" with an up arrow, and the next tap hides the
                                                    // list again.
                                                    final String s = parkingPayMoreText.getText().toString();
                                                    parkingPayDetailLayout.setVisibility(s.contains("查看更多") ?
                                                            View.VISIBLE : View.GONE);
                                                    parkingPayMoreText.setText(s.contains("查看更多") ? "收起" : "查看更多");
                                                    parkingPayMoreText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                                            ContextCompat.getDrawable(OrderGreenTownActivity.this,
                                                                    s.contains("查看更多") ? R.mipmap.up_arrow :
                                                                            R.mipmap.down_arrow), null);
                                                    parkDetailAdapter.notifyDataSetChanged();
                                                }
                                            });
                                        }
                                    } else if (orderDetails.getStatus() == 4) {
                                        parkingTimeValueText.setText(countParkTime);
                                        parkingPriceLayout.setVisibility(View.VISIBLE);
                                        parkingPriceValueText.setText(NumberFormatUtils.formatTwoDecimals(countPayMoney) + "元");
                                    }
                                }
                            }
                            // The bottom margin is recomputed after both sections, since the
                            // payment and settlement bars may have just changed visibility.
                            updateBottomMargin();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Case 1 handles pay info. It stores the point count in preferences, resets price
                // and payable, and calls applyPayTypes before reloadCoupons because the coupon
                // reply reads payType. A zero price skips loading coupons.
                case 1:
                    try {
                        JSONObject object = new JSONObject((String) msg.obj);
                        if (object.getInt("status") == 0) {
                            PrefsUtils.putDefault("integralSum", object.getInt("userIntegrationNumber"));
                            totalPrice = object.getDouble("price");
                            payableAmount = totalPrice;
                            applyPayTypes(object.getString("payTypes"));
                            if (totalPrice > 0) reloadCoupons();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Case 2 handles the cancel check. Reply status 0 opens the confirm dialog, and
                // any other status opens the failure dialog of type 0.
                case 2:
                    try {
                        JSONObject object = new JSONObject((String) msg.obj);
                        if (object.getInt("status") == 0) {
                            showCancelConfirmDialog();
                        } else {
                            showCancelFailDialog(0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Case 6 handles the entry-time update. On success it shows the spinner and
                // refreshes through the listener, which also keeps the chosen pay type. Otherwise
                // it shows the server's message.
                case 6:
                    try {
                        JSONObject object = new JSONObject((String) msg.obj);
                        if (object.getInt("status") == 0) {
                            swipeRefreshLayout.setRefreshing(true);
                            onRefreshListener.onRefresh();
                        } else {
                            ToastUtils.showText(object.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * 预定取消接口
     */
    public void cancelParkingReservation(String orderId) {
        // Only checks whether cancelling is allowed. The cancellation itself happens through
        // ReserveCancelActivity after the user confirms.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("orderId", orderId);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.firstPath + "/order/cancleBookParking.do", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String message) {
                LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + message);
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                LogUtils.i(info.result);
                Message msg = messageHandler.obtainMessage();
                msg.what = 2;
                msg.obj = info.result;
                messageHandler.sendMessage(msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, so any child screen that returns 200 triggers a reload.
        super.onActivityResult(requestCode, resultCode, data);
        if (200 == resultCode) {
            refreshOrderDetails();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before bindClickListeners touches the views, and the first details
        // request follows. Each render later changes the title to "订单详情".
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_greentown);
        setTitle(getString(R.string.order_detail));
        bindClickListeners();
        refreshOrderDetails();
    }

    @Override
    protected void onDestroy() {
        // Pending messages are dropped and the timer is stopped so that neither renders nor
        // refreshes after the screen is gone.
        if (messageHandler != null) messageHandler.removeCallbacksAndMessages(null);
        if (countdownHelper != null) countdownHelper.cancel();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestWalletInfo();

        // A stored resp_errCode of 0 (the default is 1) is consumed by writing 2, so its handling
        // runs only once for each value stored.
        int status = PrefsUtils.getInt("resp_errCode", 1);
        if (status == 0) {
            PrefsUtils.putDefault("resp_errCode", 2);
            // A loaded order with status 1 moves to the success screen and closes this one;
            // otherwise the details are reloaded.
            if (orderDetails != null && orderDetails.getStatus() == 1) {
                Intent intent = new Intent(this, ReserveSuccessActivity.class);
                intent.putExtra("ParkSeq", orderDetails.getParkSeq().toString());
                intent.putExtra("OrderId", getIntent().getStringExtra("OrderId"));
                startActivity(intent);
                finish();
            } else {
                refreshOrderDetails();
            }
        }
        // A wallet_reset_flag of "1" is used up by writing "0", then the password dialog opens
        // with the current payable amount and total; it waits for a resume that has the order's
        // details. Type "2" is passed when a parking fee exists, otherwise "1".
        String flag = PrefsUtils.getString("wallet_reset_flag", "");
        if ("1".equals(flag) && orderDetails != null) {//余额
            PrefsUtils.putDefault("wallet_reset_flag", "0");
            String type = parkTotalFee > 0 ? "2" : "1";
            PayFlow payFlow = new PayFlow();
            // The amounts are passed as raw double text, so a payable amount of 3.0 is sent as
            // "3.0". The coupon ids come from the pending selection.
            payFlow.showPasswordDialog(this, getIntent().getStringExtra("OrderId"), payableAmount + "", totalPrice + "", type, buildPendingCouponIds());
        }
    }
}
