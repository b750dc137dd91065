/*
 * Shows one parking reservation order and lets the user act on it: pay it, pick a voucher and a
 * payment type, cancel, change the plate or the entry time, navigate, and renew. Every request
 * sends the OrderId extra of the launching intent, and most success callbacks post the raw reply
 * to messageHandler under a code (0 details, 1 pay info, 2 cancel check, 6 time change, 7 renew
 * quote). The handler then updates the views on the main thread. The details reply comes first and
 * sets orderDetails, which every later step reads. For an unpaid order it also starts the pay-info
 * request, which may in turn load vouchers. Payment results return through onActivityResult,
 * onResume and paymentCallback, which either reload the details or open the success screen.
 */
package com.dratavik.parkingwe.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.dratavik.parkingwe.adapter.ParkOrderAdapter;
import com.dratavik.parkingwe.adapter.VoucherAdapter;
import com.dratavik.parkingwe.bean.AppVoucherInfo;
import com.dratavik.parkingwe.bean.OrderDetailsInfo;
import com.dratavik.parkingwe.bean.ParkOrderInfo;
import com.dratavik.parkingwe.common.PaymentHelper;
import com.dratavik.parkingwe.common.SpHelper;
import com.dratavik.parkingwe.navigation.NavigationHelper;
import com.dratavik.parkingwe.util.AdmissionTimePicker;
import com.dratavik.parkingwe.util.BroadcastUtils;
import com.dratavik.parkingwe.util.ConfirmDialog;
import com.dratavik.parkingwe.util.CountDownHelper;
import com.dratavik.parkingwe.util.FastClickUtils;
import com.dratavik.parkingwe.util.MoneyFormatter;
import com.dratavik.parkingwe.util.SpanHelper;
import com.dratavik.parkingwe.util.TimeFormatHelper;
import com.dratavik.parkingwe.util.ToastHelper;
import com.dratavik.parkingwe.util.UserInfoUtils;
import com.dratavik.parkingwe.view.DividerItemDecoration;
import com.dratavik.parkingwe.view.ListViewForScrollView;
import com.dratavik.parkingwe.view.ModifyPlateDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The order id is never stored in a field. Each request, and each screen it starts, reads it again
 * from the OrderId extra of the launching intent, so the whole page always follows that one extra.
 */
public class ReserveOrderDetailsDaxingActivity extends BaseActivity {

    /**
     * Pull-to-refresh container for the whole page. adjustBottomMargin sets its bottom margin to
     * the measured height of the visible bottom bar, or to 0 when no bar applies.
     */
    @ViewInject(R.id.order_details_swipeRefresh)
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Scrolled back to the top at the end of every successful details load, so a reload always
     * starts at the status header.
     */
    @ViewInject(R.id.order_details_scrollview)
    private NestedScrollView scrollView;

    /**
     * Its background drawable is picked from the computed status on each load. Statuses 1 and 10,
     * 2, and 3 and 9 each have their own shape, and every other status gets the taller gray one.
     */
    @ViewInject(R.id.order_details_status_back)
    private LinearLayout statusBackLayout;

    @ViewInject(R.id.order_details_status)
    private TextView statusText;

    /**
     * Shows either fixed status text or a running countdown. Both CountDownHelper instances are
     * built on this view, so whichever was started last writes into it.
     */
    @ViewInject(R.id.order_details_status_hint)
    private TextView statusHint;

    /**
     * Shows the one-tap screen action when screenSwitch is 1 and the book-again action otherwise.
     * The click handler tests screenSwitch the same way, so the label and the action always agree.
     */
    @ViewInject(R.id.order_details_status_button)
    private Button statusButton;

    @ViewInject(R.id.order_details_parking_name)
    private TextView parkingName;

    @ViewInject(R.id.order_details_parking_address)
    private TextView parkingAddress;

    /**
     * Starts map navigation using the order's coordinates and mapBundle.
     */
    @ViewInject(R.id.order_details_address_navigation)
    private Button navigationButton;

    /**
     * Visible only in status 2. Its darker background is used only while isModifyTime is 0, the
     * one value for which a tap opens the time picker.
     */
    @ViewInject(R.id.order_details_modify_inTime)
    private Button modifyInTimeButton;

    /**
     * Visible only in status 2, the waiting-for-entry state; a tap opens ModifyPlateDialog.
     */
    @ViewInject(R.id.order_details_modify_plate)
    private Button modifyPlateButton;

    /**
     * Hidden when the raw server status is 1 or when the space description is empty.
     */
    @ViewInject(R.id.order_details_place_layout)
    private LinearLayout placeLayout;

    @ViewInject(R.id.order_details_place_number)
    private TextView placeNumber;

    /**
     * Opens FMMapActivity with the order's spaceId when tapped.
     */
    @ViewInject(R.id.order_details_seeklane_navigation)
    private TextView seekLaneNavigation;

    @ViewInject(R.id.order_details_license_plate)
    private TextView licensePlate;

    @ViewInject(R.id.order_details_reserve_info_title)
    private TextView reserveInfoTitle;

    @ViewInject(R.id.order_details_reserve_inTime_title)
    private TextView inTimeTitle;

    @ViewInject(R.id.order_details_reserve_inTime)
    private TextView inTime;

    @ViewInject(R.id.order_details_reserve_endTime)
    private TextView endTime;

    @ViewInject(R.id.order_details_reserve_price)
    private TextView reservePrice;

    @ViewInject(R.id.order_details_reserve_free_time)
    private TextView freeTime;

    @ViewInject(R.id.order_detail_order_number)
    private TextView orderNumber;

    @ViewInject(R.id.order_detail_establish_time)
    private TextView establishTime;

    /**
     * Hidden for status 1, and for a cancelled order (status 5) that has no pay time.
     */
    @ViewInject(R.id.order_detail_pay_time_layout)
    private LinearLayout payTimeLayout;

    @ViewInject(R.id.order_detail_pay_time)
    private TextView payTime;

    /**
     * Filled with the server's cancellableRemark and visible only in status 2, together with
     * cancelReserveButton.
     */
    @ViewInject(R.id.order_detail_cancel_hint)
    private TextView cancelHint;

    /**
     * Starts the cancel-reservation check. The confirm dialog appears only after the server
     * answers with status 0.
     */
    @ViewInject(R.id.order_detail_cancel_reserve)
    private Button cancelReserveButton;

    /**
     * Shown only when price differs from originalPrice. It holds the amount actually due while
     * serviceFee shows the struck-through original.
     */
    @ViewInject(R.id.order_details_reserve_paymoney_layout)
    private LinearLayout reservePayMoneyLayout;

    @ViewInject(R.id.order_details_reserve_paymoney)
    private TextView reservePayMoney;

    @ViewInject(R.id.order_details_reserve_time_title)
    private TextView reserveTimeTitle;

    /**
     * Shows the free-parking text built from freeTime in the pay-info and renew paths. The settled
     * view uses freeTime for the same text.
     */
    @ViewInject(R.id.order_details_reserve_time_fee)
    private TextView reserveTimeFee;

    /**
     * Shows the amount due either in currency or in points. Points are (int)(price * 10), so a
     * price of 2.5 reads 25积分.
     */
    @ViewInject(R.id.order_details_reserve_service_fee)
    private TextView serviceFee;

    /**
     * Acts as a label and as a button. A tap opens showPaymentTypeDialog, and every change of
     * payType rewrites its text and icon.
     */
    @ViewInject(R.id.order_details_reserve_payment_type)
    private TextView reservePaymentType;

    /**
     * Pays either the initial reservation or the pending renewal. See the click handler for the
     * branch choice.
     */
    @ViewInject(R.id.order_details_immediately_payment)
    private Button payNowButton;

    /**
     * Holds the voucher picker row. It is hidden when paying with points (payType "1") or when the
     * voucher list is empty.
     */
    @ViewInject(R.id.order_details_reserve_voucher_layout)
    private LinearLayout reserveVoucherLayout;

    @ViewInject(R.id.order_details_reserve_payment_voucher)
    private TextView paymentVoucher;

    /**
     * Amount left to pay after the chosen voucher: price minus its value, or the full price with
     * none chosen.
     */
    @ViewInject(R.id.order_details_reserve_need_payment)
    private TextView needPayment;

    @ViewInject(R.id.order_details_cancel_order)
    private Button cancelOrderButton;

    /**
     * Settled-payment block. It is hidden while payment is pending, in status 10, when the pay
     * type is empty, and whenever the server returns park order entries.
     */
    @ViewInject(R.id.order_details_settlement_layout)
    private LinearLayout settlementLayout;

    @ViewInject(R.id.order_details_settlement_paymoney)
    private TextView settlementPayMoney;

    @ViewInject(R.id.order_details_settlement_paymoney_layout)
    private LinearLayout settlementPayMoneyLayout;

    @ViewInject(R.id.order_details_payment)
    private TextView paymentText;

    @ViewInject(R.id.order_details_payment_type)
    private TextView paymentType;

    @ViewInject(R.id.order_details_payment_layout)
    private LinearLayout paymentLayout;

    @ViewInject(R.id.order_details_voucher_layout)
    private LinearLayout voucherLayout;

    @ViewInject(R.id.order_details_voucher_price)
    private TextView voucherPrice;

    @ViewInject(R.id.order_detail_total_fee)
    private TextView totalFee;

    /**
     * Visible for a paid, cancelled order not paid only by voucher (status 5), and for status 7.
     * The text reads 已退还 or 退款成功 accordingly.
     */
    @ViewInject(R.id.order_detail_refund_state)
    private TextView refundState;

    /**
     * Shown in status 10, and also whenever parkOrderInfos holds at least one entry.
     */
    @ViewInject(R.id.order_details_reserve_pay_server)
    private LinearLayout payServerLayout;

    @ViewInject(R.id.order_details_reserve_pay_price)
    private TextView payPrice;

    @ViewInject(R.id.order_details_reserve_pay_type)
    private LinearLayout payTypeLayout;

    @ViewInject(R.id.order_details_reserve_pay_value)
    private TextView payValue;

    @ViewInject(R.id.reserve_pay_actual_layout)
    private LinearLayout actualPayLayout;

    @ViewInject(R.id.reserve_pay_actual_value)
    private TextView actualPayValue;

    @ViewInject(R.id.reserve_pay_time_layout)
    private LinearLayout actualPayTimeLayout;

    @ViewInject(R.id.reserve_pay_time_value)
    private TextView actualPayTime;

    @ViewInject(R.id.order_detail_order_info)
    private LinearLayout orderInfoLayout;

    @ViewInject(R.id.order_detail_renew_reserve_info)
    private LinearLayout renewReserveInfoLayout;

    @ViewInject(R.id.order_detail_renew_reserve_price)
    private TextView renewReservePrice;

    @ViewInject(R.id.order_detail_renew_time_fee)
    private TextView renewTimeFee;

    @ViewInject(R.id.order_details_settlement_reserve_pay)
    private LinearLayout settlementReservePayLayout;

    /**
     * Appears only when parkOrderInfos has entries. It lists them through renewInfoAdapter.
     */
    @ViewInject(R.id.reserve_renew_info_layout)
    private LinearLayout renewInfoLayout;

    @ViewInject(R.id.renew_info_list)
    private ListViewForScrollView renewInfoList;

    /**
     * Shown only when there is more than one entry. Its label toggles the adapter's display mode.
     */
    @ViewInject(R.id.renew_info_more_layout)
    private LinearLayout renewInfoMoreLayout;

    @ViewInject(R.id.renew_info_more)
    private TextView renewInfoMore;

    @ViewInject(R.id.order_detail_renew_now)
    private Button renewNowButton;

    /**
     * Bottom bar with the renew-now button. It is shown only while the free-parking countdown is
     * started and hidden again on a reload that does not start it.
     */
    @ViewInject(R.id.order_details_renew_layout)
    private LinearLayout renewLayout;

    /**
     * Rebuilt on every details reply that carries park order entries, and read by the expand
     * toggle.
     */
    private ParkOrderAdapter renewInfoAdapter;

    /**
     * Latest details from the server, replaced whole on each successful load. It is null until the
     * first reply arrives; only the seek-lane click and onResume test it for null.
     */
    private OrderDetailsInfo orderDetails;

    /**
     * Assigned on each non-fast tap of the plate button. Nothing else in this class reads it.
     */
    private ModifyPlateDialog plateDialog;

    /**
     * The voucher adapter holds this same list. It is cleared and refilled on each voucher load,
     * with the synthetic no-voucher entry last.
     */
    private List<AppVoucherInfo> voucherList = new ArrayList<>();

    private VoucherAdapter voucherAdapter;

    /**
     * Built by showVoucherDialog during status 1 and status 10 loads. It is shown only from a tap
     * on the voucher label, never automatically.
     */
    private Dialog voucherDialog;

    /**
     * Shared by the cancel-confirm and cancel-failed dialogs. Their buttons dismiss through this
     * field, so it must hold the dialog built most recently.
     */
    private ConfirmDialog confirmDialog;

    /**
     * The countdown ticking into statusHint. It is cancelled before the unpaid-order countdown is
     * replaced, on any non-unpaid load, and in onDestroy.
     */
    private CountDownHelper countdown;

    /**
     * Carries parkSeq and spaceId, filled on each details load and handed to NavigationHelper
     * along with the coordinates.
     */
    private Bundle mapBundle = new Bundle();

    /**
     * payType holds a single code, "0", "2", "3" or "1", and every label and icon in this class
     * maps it in that order. payTypes lists the allowed codes and is only tested with contains, so
     * "0,2" and "02" both allow codes 0 and 2.
     */
    private String payType;
    private String payTypes;

    /**
     * Amount due for the current payment. It comes from the pay-info reply for an unpaid order and
     * from renewMoney in the renewal-pending view. It also sets the points cost and caps which
     * vouchers can be picked.
     */
    private double price;

    /**
     * Copied from the details on each load. Whenever price or reservePrice differs from it bit for
     * bit, this value is shown struck through as the list price.
     */
    private double originalPrice;

    /**
     * This stays null until a voucher is preselected or tapped. It holds "" when the no-voucher
     * row is picked. voucherValue is the chosen voucher's value, 0 without one.
     */
    private String voucherSeq;
    private double voucherValue;

    /**
     * Only a response whose a is 0 acts here. A raw status 3 with renewTime > 0 reloads this page.
     * Any other order opens ReserveSuccessDaxingActivity with ParkSeq and OrderId and then
     * finishes this activity, the same route onResume takes for status 1.
     */
    private e paymentCallback = new e() {
        @Override
        public void a(h response) {
            if (response.a == 0) {
                if (3 == orderDetails.getStatus() && orderDetails.getRenewTime() > 0) {
                    refreshOrderDetails();
                } else {
                    Intent intent = new Intent(ReserveOrderDetailsDaxingActivity.this, ReserveSuccessDaxingActivity.class);
                    intent.putExtra("ParkSeq", orderDetails.getParkSeq().toString());
                    intent.putExtra("OrderId", getIntent().getStringExtra("OrderId"));
                    startActivity(intent);
                    finish();
                }
            }
        }
    };

    private Dialog renewDialog;

    /**
     * Label inside the renew dialog, reassigned each time showRenewDialog runs. Its text is read
     * back to recover the payment code, so the string resources must contain the substrings tested
     * there.
     */
    private TextView renewPaymentType;

    /**
     * Also called directly from handler case 6, after that case turns the spinner on itself.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // 刷新详情
            refreshOrderDetails();
        }
    };

    /**
     * One listener for every button registered in setListeners, dispatching on the view id. Most
     * branches read orderDetails and the OrderId extra without checks of their own.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;

            switch (v.getId()) {
                case R.id.order_details_status_button:
                    // When screenSwitch is 1, opens WebActivity with flag 92 and a query string
                    // built from the order id, park, plate and space. This page stays open under
                    // it. Otherwise it starts a new booking for the same park and finishes this
                    // page, so Back does not return here.
                    if (1 == orderDetails.getScreenSwitch()) {
                        // 一键升屏
                        intent = new Intent(ReserveOrderDetailsDaxingActivity.this, WebActivity.class);
                        intent.putExtra("WebFlags", 92);
                        intent.putExtra("WebParams", "orderId=" + orderDetails.getOrderId() + "&parkId=" + orderDetails.getParkSeq().toString() + "&carNum=" + orderDetails.getCarNumber() + "&spaceName=" + orderDetails.getSpaceNum());
                        ReserveOrderDetailsDaxingActivity.this.startActivity(intent);
                    } else {
                        // 再次预定
                        intent = new Intent(ReserveOrderDetailsDaxingActivity.this, ReserveDetailsDaxingActivity.class);
                        intent.putExtra("parkId", orderDetails.getParkSeq() + "");
                        intent.putExtra("address", orderDetails.getAddress());
                        intent.putExtra("parkName", orderDetails.getParkName());
                        intent.putExtra("reserveBean", "");
                        ReserveOrderDetailsDaxingActivity.this.startActivity(intent);
                        finish();
                    }
                    break;
                case R.id.order_details_address_navigation:
                    // Uses the coordinates from the latest details plus mapBundle, which holds
                    // parkSeq and spaceId.
                    new NavigationHelper(ReserveOrderDetailsDaxingActivity.this).navigate(orderDetails.getLat(), orderDetails.getLng(), mapBundle);
                    break;
                case R.id.order_details_cancel_order:
                    // 取消预定订单
                    cancelOrder(getIntent().getStringExtra("OrderId"));
                    break;
                case R.id.order_details_modify_plate:
                    // 修改车牌
                    if (!FastClickUtils.isFastClick()) {
                        plateDialog = new ModifyPlateDialog(ReserveOrderDetailsDaxingActivity.this, String.valueOf(orderDetails.getUserId()), orderDetails.getOrderId(), orderDetails.getCarNumber());
                    }
                    break;
                case R.id.order_details_modify_inTime:
                    // 0 opens the picker, seeded with the planned start. 1 and 2 show their
                    // refusal toasts, and any other value does nothing.
                    if (orderDetails.getIsModifyTime() == 0) {
                        // 修改入场时间
                        chooseAdmissionTime(orderDetails.getPlanStartTimeStr());
                    } else if (orderDetails.getIsModifyTime() == 1) {
                        ToastHelper.showWithDuration("只能修改一次，您已修改了1次", Toast.LENGTH_SHORT);
                    } else if (orderDetails.getIsModifyTime() == 2) {
                        ToastHelper.showWithDuration("不可修改，距离预定入场时间不足2小时", Toast.LENGTH_SHORT);
                    }
                    break;
                case R.id.order_detail_cancel_reserve:
                    // 取消预定
                    cancelReserve(getIntent().getStringExtra("OrderId"));
                    break;
                case R.id.order_details_immediately_payment:
                    //立即支付
                    if (!FastClickUtils.isFastClick()) {
                        if (1 == orderDetails.getStatus()) {
                            // Status 1 pays the initial reservation at price. Any other status
                            // reaching this button is the renew-pending case, since the payment
                            // bar is visible only for 1 and 10. That case pays the renew amount
                            // with code 4 and the renew hours. Both pay the amount less the chosen
                            // voucher and pass its sequence. payType must already be set,
                            // because parseInt fails on null.
                            new PaymentHelper().pay(ReserveOrderDetailsDaxingActivity.this, price - voucherValue, price, 0, Integer.parseInt(payType), 0, getIntent().getStringExtra("OrderId"), voucherSeq);
                        } else {
                            new PaymentHelper().pay(ReserveOrderDetailsDaxingActivity.this, orderDetails.getRenewMoney() - voucherValue, orderDetails.getRenewMoney(), 4, Integer.parseInt(payType), orderDetails.getRenewTime(), getIntent().getStringExtra("OrderId"), voucherSeq);
                        }
                    }
                    break;
                case R.id.order_details_reserve_payment_voucher:
                    // Relies on voucherDialog having been built by an earlier status 1 or 10 load;
                    // the button that leads here sits in the payment bar shown only in those
                    // states.
                    if (!voucherDialog.isShowing()) {
                        voucherDialog.show();
                    }
                    break;
                case R.id.order_details_reserve_payment_type:
                    showPaymentTypeDialog();
                    break;
                case R.id.order_details_seeklane_navigation:
                    // The only click branch that tests orderDetails for null before using it.
                    if (orderDetails != null) {
                        intent = new Intent(ReserveOrderDetailsDaxingActivity.this, FMMapActivity.class);
                        intent.putExtra("spaceId", orderDetails.getSpaceId() + "");
                        startActivity(intent);
                    }
                    break;
                case R.id.order_detail_renew_now:
                    // Fast taps are ignored. The quote reply comes back as handler code 7 and
                    // opens the renew dialog.
                    if (!FastClickUtils.isFastClick()) {
                        // 现在 续费
                        queryRenewPayment(getIntent().getStringExtra("OrderId"));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Built with the Callback constructor and no Looper, so it uses the Looper of the thread that
     * builds the activity, and every reply is handled on the main thread. Each case parses msg.obj
     * as JSON and acts only on status 0. A JSONException is printed and the message dropped.
     * Returning false lets Handler.handleMessage run as well; its default does nothing.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @SuppressLint("SetTextI18n")
        @Override
        public boolean handleMessage(Message msg) {
            JSONObject jsonObject;

            switch (msg.what) {
                // Details reply from loadOrderDetails. It rebuilds almost every view from
                // orderDetails and then, separately, the renewal entry list from parkOrderDetails.
                case 0:
                    try {
                        jsonObject = new JSONObject((String) msg.obj);

                        if (jsonObject.getInt("status") == 0) {
                            // opt returns null only when the key is absent. An empty string is
                            // skipped below, so orderDetails keeps its previous value for either
                            // case.
                            if (null != jsonObject.opt("orderDetails")) {
                                String orderJson = jsonObject.getString("orderDetails");

                                if (!"".equals(orderJson)) {
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<OrderDetailsInfo>() {
                                    }.getType();

                                    // The object is replaced whole. originalPrice and mapBundle
                                    // are refreshed from it right away, before any view reads
                                    // them.
                                    orderDetails = gson.fromJson(orderJson, type);
                                    originalPrice = orderDetails.getOriginalPrice();

                                    mapBundle.putInt("parkSeq", orderDetails.getParkSeq());
                                    mapBundle.putString("spaceId", orderDetails.getSpaceId() + "");

                                    setPageTitle("订单详情");

                                    // Renewal orders are shown under local codes. A raw 3 with
                                    // renewTime > 0 becomes 9 when renewOrderTime is set and 10
                                    // when it is null, and a raw 4 with renewTime > 0 becomes 11.
                                    // For example, raw 3 with renewTime 2 and no renewOrderTime
                                    // gives 10. orderDetails.getStatus() still returns the raw
                                    // code, which the pay button, placeLayout, adjustBottomMargin
                                    // and paymentCallback read.
                                    int status = orderDetails.getStatus();
                                    int renewTime = orderDetails.getRenewTime();

                                    if (status == 3 && renewTime > 0 && orderDetails.getRenewOrderTime() != null) {        // 续费 停车中
                                        status = 9;
                                    }
                                    if (status == 3 && renewTime > 0 && orderDetails.getRenewOrderTime() == null) {        // 续费 待支付
                                        status = 10;
                                    }
                                    if (status == 4 && renewTime > 0) {             // 续费 已完成
                                        status = 11;
                                    }

                                    // loadPayInfo only queues a request. Its reply is posted later
                                    // as code 1, so it is handled after this pass, in which
                                    // showVoucherDialog builds voucherAdapter for loadVouchers to
                                    // use.
                                    if (1 == status) {
                                        loadPayInfo();
                                        // 待支付 倒计时
                                        if (countdown != null) {
                                            countdown.cancel();
                                        }
                                        countdown = new CountDownHelper(statusHint, "支付剩余时间 ", Integer.parseInt(orderDetails.getSeconds()), 1);
                                        countdown.start();
                                        countdown.setOnFinishListener(new CountDownHelper.OnFinishListener() {
                                            @Override
                                            public void finish() {
                                                // 倒计时完成，刷新详情
                                                refreshOrderDetails();
                                            }
                                        });
                                        // 待支付 隐藏结算信息
                                        settlementLayout.setVisibility(View.GONE);
                                        showVoucherDialog();
                                    } else {
                                        // Any other status stops the unpaid-order countdown, so a
                                        // stale timer cannot trigger reloads after the order is
                                        // paid.
                                        if (countdown != null) {
                                            countdown.cancel();
                                        }
                                        if (2 == status) {
                                            // 待入场
                                            SpannableString spannableString = SpanHelper.colorSpan("请在 " + orderDetails.getAdmissionTime() + " 时间内入场停车", 2, orderDetails.getAdmissionTime().length() + 3, getResources().getColor(R.color.orange_light));
                                            statusHint.setText(spannableString);
                                        } else if (9 == status) {
                                            // 停车中（续费）
                                            statusHint.setText("正在停车中，有问题请联系客服");
                                            // A null pay type is read as "", so the equals tests
                                            // cannot fail. Points show as a whole number: a
                                            // payPrice of "25.0" becomes 25积分.
                                            String payTypeStr = orderDetails.getPayType() == null ? "" : orderDetails.getPayType();
                                            paymentText.setText(payTypeStr.equals("积分支付") ? (int) Double.parseDouble(orderDetails.getPayPrice()) + "积分" : "¥ " + orderDetails.getPayPrice());
                                        } else if (10 == status) {      // 待支付（续费）
                                            setPageTitle("预定服务续费");
                                            SpannableString spannableString = SpanHelper.colorSpan("您已超出预定时段：" + orderDetails.getOverTimeStr(), 9, 0, getResources().getColor(R.color.orange_light));
                                            statusHint.setText(spannableString);
                                            // 续费信息
                                            renewReservePrice.setText("¥ " + orderDetails.getRenewMoney());
                                            renewTimeFee.setText(orderDetails.getRenewDate() == null ? "" : orderDetails.getRenewDate());
                                            reserveTimeTitle.setText("预定服务续费");
                                            bindRenewDetails();
                                            showVoucherDialog();
                                        } else if (11 == status) {
                                            // 已完成（续费）
                                            statusHint.setText("感谢您对泊易行的支持，期待再次预定");
                                            String payTypeStr = orderDetails.getPayType() == null ? "" : orderDetails.getPayType();
                                            paymentText.setText(payTypeStr.equals("积分支付") ? (int) Double.parseDouble(orderDetails.getPayPrice()) + "积分" : "¥ " + orderDetails.getPayPrice());
                                        } else {
                                            // Maps the remaining codes to fixed hints, and any
                                            // code not listed leaves the hint empty.
                                            statusHint.setText(3 == status ? "正在停车中，有问题请联系客服" : 4 == status ? "感谢您对泊易行的支持，期待再次预定" :
                                                    (5 == status || 7 == status || 9 == status) ? "您已取消订单，期待再次预定" :
                                                            6 == status ? "退款将在24小时内退回原账户" :
                                                                    8 == status ? "预定后超时未入场，需要重新预定" : "");
                                        }
                                        // Both modify buttons exist only for status 2. The time
                                        // button's background still tracks isModifyTime so that a
                                        // disabled edit looks lighter.
                                        modifyPlateButton.setVisibility(2 == status ? View.VISIBLE : View.GONE);
                                        modifyInTimeButton.setVisibility(2 == status ? View.VISIBLE : View.GONE);
                                        modifyInTimeButton.setBackgroundResource(orderDetails.getIsModifyTime() == 0 ? R.drawable.shape_corners3_solid_ffa726 : R.drawable.shape_corners3_solid_fcd6a5);
                                        String payTypeStr = orderDetails.getPayType() == null ? "" : orderDetails.getPayType();
                                        // Hidden in status 10 and when no pay type is recorded,
                                        // which covers orders closed before any payment.
                                        settlementLayout.setVisibility(10 == status || payTypeStr.equals("") ? View.GONE : View.VISIBLE);

                                        // The server sends reservePrice as a string. When it
                                        // differs from originalPrice bit for bit, the original is
                                        // shown gray and struck through and the paid amount goes
                                        // to the settlement line. For example, reserve 8 and
                                        // original 10 show 10 struck and 8 as paid.
                                        double reservePriceValue = Double.parseDouble(orderDetails.getReservePrice());

                                        reservePrice.setText("¥ " + MoneyFormatter.format(reservePriceValue));

                                        if (Double.doubleToLongBits(reservePriceValue) != Double.doubleToLongBits(originalPrice)) {
                                            reservePrice.setText("¥ " + MoneyFormatter.format(originalPrice));
                                            reservePrice.setTextColor(getResources().getColor(R.color.gray_light));
                                            reservePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                                            settlementPayMoneyLayout.setVisibility(View.VISIBLE);
                                            settlementPayMoney.setText("¥ " + MoneyFormatter.format(reservePriceValue));
                                        }

                                        if (orderDetails.getFreeTime() != null) {
                                            // Whole-number test: 2.0 gives 2 - 2.0 = 0 and prints
                                            // 2, while 1.5 gives 1 - 1.5 = -0.5 and prints the
                                            // full 1.5.
                                            if (orderDetails.getFreeTime().intValue() - orderDetails.getFreeTime().doubleValue() == 0.0) {
                                                freeTime.setText("按次收费，1次免" + orderDetails.getFreeTime().intValue() + "小时停车费");
                                            } else {
                                                freeTime.setText("按次收费，1次免" + orderDetails.getFreeTime() + "小时停车费");
                                            }
                                        }
                                        // A voucher-only payment gets no icon. Three named methods
                                        // get their own icons, and any other name, points
                                        // included, gets the points icon.
                                        paymentType.setText(payTypeStr);
                                        paymentType.setCompoundDrawablesWithIntrinsicBounds(payTypeStr.equals("抵用券支付") ? null : ContextCompat.getDrawable(ReserveOrderDetailsDaxingActivity.this,
                                                payTypeStr.equals("微信支付") ? R.mipmap.wechat_480 : payTypeStr.equals("支付宝支付") ? R.mipmap.alipay_480
                                                        : payTypeStr.equals("一网通支付") ? R.mipmap.cmb_icon : R.mipmap.integral_480), null, null, null);
                                        // The voucher discount line appears only for non-points
                                        // payments that record a voucherPrice, and its text is
                                        // built under the same test.
                                        voucherLayout.setVisibility(!payTypeStr.equals("积分支付") && orderDetails.getVoucherPrice() != null ? View.VISIBLE : View.GONE);
                                        voucherPrice.setText(!payTypeStr.equals("积分支付") && orderDetails.getVoucherPrice() != null ? "- ¥ " + MoneyFormatter.format(Double.parseDouble(orderDetails.getVoucherPrice())) : "");

                                        // A null payPrice leaves just "¥ ". Points give a whole
                                        // count, and currency is formatted.
                                        String payPriceValue = orderDetails.getPayPrice() == null ? "¥ " : (payTypeStr.equals("积分支付") ? (int) Double.parseDouble(orderDetails.getPayPrice()) + "积分" : "¥ " + MoneyFormatter.format(Double.parseDouble(orderDetails.getPayPrice())));
                                        // Renewed orders (9 and 11) show the total money rather
                                        // than the single payment.
                                        if (11 == status || 9 == status) {
                                            payPriceValue = "¥ " + MoneyFormatter.format(orderDetails.getTotalMoney());
                                        }
                                        // For points the offset is length - 2, where the
                                        // two-character 积分 suffix starts, so "25积分" gives 2. For
                                        // currency the values are 0 and 1, the span of the leading
                                        // ¥.
                                        CharSequence ssPayPrice = SpanHelper.sizeSpan(payPriceValue, payTypeStr.equals("积分支付") ? payPriceValue.length() - 2 : 0, payTypeStr.equals("积分支付") ? 0 : 1, getResources().getDimensionPixelSize(R.dimen.sp_13));
                                        totalFee.setText(orderDetails.getPayPrice() == null ? "" : ssPayPrice);
                                        // && binds tighter than ||, so this reads as (status 5
                                        // with a pay time and not voucher-only) or status 7.
                                        refundState.setVisibility(5 == status && orderDetails.getPayTime() != null && !payTypeStr.equals("抵用券支付") || 7 == status ? View.VISIBLE : View.GONE);
                                        refundState.setText(5 == status ? "已退还" : 7 == status ? "退款成功" : "");
                                    }

                                    scrollView.scrollTo(0, 0);
                                    /* 1待支付,2待入停车场,3正在停车中,4已完成,5已取消,9预定后续费，停车中   10预定后续费，续费待支付     11预定后续费，已完成 */
                                    statusBackLayout.setBackgroundResource(1 == status || 10 == status ? R.drawable.shape_corners10_height100_gray :
                                            2 == status ? R.drawable.shape_corners10_height100_orange :
                                                    (3 == status || 9 == status) ? R.drawable.shape_corners10_height100_green : R.drawable.shape_corners10_height150_gray);
                                    // The icon follows the same grouping as the text below: 1 and
                                    // 10 pending, 2 waiting, 3 and 9 parking, 4 and 11 done,
                                    // everything else cancelled.
                                    statusText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(ReserveOrderDetailsDaxingActivity.this, 1 == status || 10 == status ? R.mipmap.payment_icon : 2 == status ? R.mipmap.orderdetail_admission_icon :
                                            (3 == status || 9 == status) ? R.mipmap.parking_icon : (4 == status || 11 == status) ? R.mipmap.completed_icon : R.mipmap.canceled_icon), null, null, null);
                                    // Status 5 has three texts. With no pay type and no pay time
                                    // it shows 交易关闭; with a points payment it adds that points
                                    // were returned; otherwise it shows plain 已取消.
                                    statusText.setText(1 == status || 10 == status ? "待支付" : 2 == status ? "待入场" : 3 == status || 9 == status ? "停车中" : 4 == status || 11 == status ? "已完成" :
                                            5 == status ? orderDetails.getPayType() == null && orderDetails.getPayTime() == null ? "交易关闭" : orderDetails.getPayType() != null && orderDetails.getPayType().equals("积分支付") ? "已取消，积分已退还" : "已取消" :
                                                    6 == status ? "已取消，退款中" : 7 == status ? "已取消，退款成功" : 8 == status ? "超时未入场" : "");
                                    // Green only while parking (3 or 9), orange for every other
                                    // state.
                                    statusText.setTextColor(3 == status || 9 == status ? getResources().getColor(R.color.color_00c279) : getResources().getColor(R.color.orange_light));
                                    if (orderDetails.getScreenSwitch() == 1) {
                                        // 一键升屏
                                        statusButton.setVisibility(View.VISIBLE);
                                        statusButton.setText("一键升屏");
                                        statusButton.setBackgroundResource(R.drawable.shape_corners6px_4ec064);
                                    } else {
                                        // 再次预定
                                        statusButton.setVisibility((1 == status) || (2 == status) || (3 == status) || 9 == status || 10 == status ? View.GONE : View.VISIBLE);
                                        statusButton.setText(8 == status ? "重新预定" : "再次预定");
                                        statusButton.setBackgroundResource(R.drawable.shape_corners6px_ffa726);
                                        statusButton.setEnabled(true);
                                    }
                                    parkingName.setText(orderDetails.getParkName());
                                    parkingAddress.setText(orderDetails.getAddress());
                                    licensePlate.setText(orderDetails.getCarNumber());
                                    placeNumber.setText(orderDetails.getSpaceDescribe());
                                    placeNumber.setTextColor((2 == status) || (3 == status) || (4 == status) || (5 == status) || 9 == status || 10 == status || 11 == status ?
                                            getResources().getColor(R.color.orange_light) : getResources().getColor(R.color.dark_gray));
                                    // Tests the raw server status, unlike the views around it, and
                                    // also hides the row when there is no space description.
                                    placeLayout.setVisibility(orderDetails.getStatus() == 1 || TextUtils.isEmpty(orderDetails.getSpaceDescribe()) ? View.GONE : View.VISIBLE);

                                    inTimeTitle.setText(1 == status || 2 == status ? "预定入场时间：" : "入场时间：");
                                    // Uses the actual start time once the server has one and falls
                                    // back to the planned start. The title above switches between
                                    // planned and actual wording for the same split.
                                    inTime.setText(TextUtils.isEmpty(orderDetails.getOrderStartTime()) ? orderDetails.getPlanStartTimeStr() : orderDetails.getOrderStartTimeStr());
                                    // Built as the planned start, "-", then only the time of day
                                    // of the planned end, converted from yyyy-MM-dd HH:mm:ss to
                                    // HH:mm:ss. The row is empty when there is no planned end.
                                    endTime.setText(TextUtils.isEmpty(orderDetails.getPlanEndTime()) ? "" : (orderDetails.getPlanStartTimeStr() + "-" + TimeFormatHelper.convert(orderDetails.getPlanEndTimeStr(), "yyyy-MM-dd HH:mm:ss", "HH:mm:ss")));
                                    orderNumber.setText(orderDetails.getOrderId());
                                    establishTime.setText(orderDetails.getCreateTime());

                                    payTimeLayout.setVisibility(1 == status || (5 == status && orderDetails.getPayTime() == null) ? View.GONE : View.VISIBLE);
                                    payTime.setText(orderDetails.getPayTime());

                                    cancelHint.setVisibility(2 == status ? View.VISIBLE : View.GONE);
                                    cancelHint.setText(orderDetails.getCancellableRemark());

                                    cancelReserveButton.setVisibility(2 == status ? View.VISIBLE : View.GONE);

                                    // The payment bar shows only for 1 and 10. That is why the pay
                                    // button treats every status other than 1 as a renewal.
                                    paymentLayout.setVisibility(1 != status && 10 != status ? View.GONE : View.VISIBLE);
                                    reserveInfoTitle.setText(10 == status ? "已支付预定信息" : "预定信息");
                                    payServerLayout.setVisibility(10 == status ? View.VISIBLE : View.GONE);

                                    String payTypeStr = orderDetails.getPayType() == null ? "" : orderDetails.getPayType();
                                    // Shown in the paid-reservation block used for status 10.
                                    // Points use the same whole-number format as the settlement
                                    // lines.
                                    payPrice.setText(payTypeStr.equals("积分支付") ? (int) Double.parseDouble(orderDetails.getPayPrice()) + "积分" : "¥ " + orderDetails.getPayPrice());
                                    payTypeLayout.setVisibility(10 == status ? View.VISIBLE : View.GONE);
                                    // Pays through the same name-to-icon mapping as paymentType.
                                    // Without a pay type the previous text and icon stay.
                                    if (orderDetails.getPayType() != null) {
                                        payValue.setText(orderDetails.getPayType());
                                        payValue.setCompoundDrawablesWithIntrinsicBounds(orderDetails.getPayType()
                                                .equals("抵用券支付") ? null : ContextCompat.getDrawable(ReserveOrderDetailsDaxingActivity.this, orderDetails.getPayType().equals("微信支付") ? R.mipmap.wechat_480 :
                                                orderDetails.getPayType().equals("支付宝支付") ? R.mipmap.alipay_480 : orderDetails.getPayType().equals("一网通支付") ?
                                                        R.mipmap.cmb_icon : R.mipmap.integral_480), null, null, null);
                                    }
                                    // Status 10 swaps the order info, the cancel button and the
                                    // settled-reservation block for the renewal info. 9 and 11
                                    // show the settled reservation payment block.
                                    orderInfoLayout.setVisibility(10 == status ? View.GONE : View.VISIBLE);
                                    cancelOrderButton.setVisibility(10 == status ? View.GONE : View.VISIBLE);
                                    renewReserveInfoLayout.setVisibility(10 == status ? View.VISIBLE : View.GONE);
                                    settlementReservePayLayout.setVisibility(9 == status || 11 == status ? View.VISIBLE : View.GONE);
                                    // The free-parking countdown runs only when the order is not
                                    // already overtime and the server reports remaining parking
                                    // seconds. It also reveals the renew bar, which is hidden
                                    // again on any load where this test fails.
                                    if (TextUtils.isEmpty(orderDetails.getOverTimeStr()) && orderDetails.getParkSeconds() != null && orderDetails.getParkSeconds().intValue() > 0) {
                                        // 免费停车剩余时间倒计时
                                        countdown = new CountDownHelper(statusHint, "您免费停车时长仅剩 ", orderDetails.getParkSeconds().intValue(), 1);
                                        countdown.start();
                                        countdown.setOnFinishListener(new CountDownHelper.OnFinishListener() {
                                            @Override
                                            public void finish() {
                                                refreshOrderDetails();
                                            }
                                        });
                                        renewLayout.setVisibility(View.VISIBLE);
                                    } else if (renewLayout.getVisibility() == View.VISIBLE) {
                                        renewLayout.setVisibility(View.GONE);
                                    }
                                }
                            }

                            // isNull is true when the key is absent or JSON null. The block runs
                            // whether or not orderDetails was updated above, and it reuses
                            // jsonObject for the nested object.
                            if (!jsonObject.isNull("parkOrderDetails")) {
                                jsonObject = (JSONObject) jsonObject.get("parkOrderDetails");
                                String orderJson = jsonObject.getString("parkOrderInfos");

                                if (!"".equals(orderJson)) {
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<List<ParkOrderInfo>>() {
                                    }.getType();

                                    List<ParkOrderInfo> list = gson.fromJson(orderJson, type);

                                    // With at least one entry, the actual payment rows are shown,
                                    // the settlement block is hidden and the entry list is rebuilt
                                    // from scratch.
                                    if (list != null && list.size() > 0) {
                                        payServerLayout.setVisibility(View.VISIBLE);
                                        actualPayLayout.setVisibility(View.VISIBLE);
                                        actualPayValue.setText(orderDetails.getPayPrice() == null ? "" : "¥ " + orderDetails.getPayPrice());

                                        payTypeLayout.setVisibility(View.VISIBLE);
                                        // Clears the icon that the payValue code above may have
                                        // set, leaving only the text.
                                        payValue.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                                        actualPayTimeLayout.setVisibility(View.VISIBLE);
                                        actualPayTime.setText(orderDetails.getPayTime() == null ? "" : orderDetails.getPayTime());

                                        settlementLayout.setVisibility(View.GONE);

                                        renewInfoLayout.setVisibility(View.VISIBLE);
                                        renewInfoAdapter = new ParkOrderAdapter(ReserveOrderDetailsDaxingActivity.this, list);
                                        renewInfoList.setAdapter(renewInfoAdapter);
                                        // The toggle is reset to its collapsed label and down
                                        // arrow on every rebuild.
                                        renewInfoMoreLayout.setVisibility(list.size() > 1 ? View.VISIBLE : View.GONE);
                                        renewInfoMore.setText("查看更多");
                                        renewInfoMore.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(ReserveOrderDetailsDaxingActivity.this, R.mipmap.down_arrow), null);
                                        renewInfoMore.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // State is kept only in the label text. A tap while
                                                // it reads 查看更多 switches to 收起 with an up arrow and
                                                // sets mode 0, and a tap while it reads 收起 switches
                                                // back and sets mode 1.
                                                String value = renewInfoMore.getText().toString();

                                                renewInfoMore.setText(value.contains("查看更多") ? "收起" : "查看更多");
                                                renewInfoMore.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(ReserveOrderDetailsDaxingActivity.this, value.contains("查看更多") ? R.mipmap.up_arrow : R.mipmap.down_arrow), null);

                                                renewInfoAdapter.setDisplayMode(!value.contains("查看更多") ? 1 : 0);
                                                renewInfoAdapter.notifyDataSetChanged();
                                            }
                                        });
                                    }
                                }
                            }

                            // Runs after all visibility changes in this pass, so the bar it
                            // measures is in its final state. It is skipped when status is not 0.
                            adjustBottomMargin();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Pay-info reply for an unpaid order. It stores the point balance for the
                // payment-type dialog and sets price and payTypes for the pay button.
                case 1:
                    try {
                        jsonObject = new JSONObject((String) msg.obj);

                        if (jsonObject.getInt("status") == 0) {
                            SpHelper.putInt("integralSum", jsonObject.getInt("userIntegrationNumber"));

                            price = jsonObject.getDouble("price");
                            payTypes = jsonObject.getString("payTypes");

                            if (orderDetails.getStatus() == 3 && orderDetails.getRenewTime() > 0) {
                                price = orderDetails.getRenewMoney();
                                payTypes = orderDetails.getPayTypes();
                            }

                            // Default code by priority 0, then 2, then 3, else 1. For example,
                            // "1,3" gives "3", and "" gives "1".
                            payType = payTypes.contains("0") ? "0" : (payTypes.contains("2") ? "2" : (payTypes.contains("3") ? "3" : "1"));

                            reservePaymentType.setText(payType.equals("0") ? R.string.wechat_payment : payType.equals("2") ? R.string.alipay_payment : payType.equals("3") ? R.string.cmb_payment : R.string.integral_payment);
                            reservePaymentType.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(ReserveOrderDetailsDaxingActivity.this,
                                    payType.equals("0") ? R.mipmap.wechat_480 : payType.equals("2") ? R.mipmap.alipay_480 : payType.equals("3") ? R.mipmap.cmb_icon : R.mipmap.integral_480), null,
                                    ContextCompat.getDrawable(ReserveOrderDetailsDaxingActivity.this, R.mipmap.select_t), null);

                            // Points are (int)(price * 10), so 2.5 becomes 25. Any fraction below
                            // one point is dropped.
                            serviceFee.setText(payType.equals("1") ? ((int) (price * 10) + "积分") : ("¥ " + MoneyFormatter.format(price)));

                            if (orderDetails.getFreeTime() != null) {
                                if (orderDetails.getFreeTime().intValue() - orderDetails.getFreeTime().doubleValue() == 0.0) {
                                    reserveTimeFee.setText("按次收费，1次免" + orderDetails.getFreeTime().intValue() + "小时停车费");
                                } else {
                                    reserveTimeFee.setText("按次收费，1次免" + orderDetails.getFreeTime() + "小时停车费");
                                }
                            }

                            // When the price differs from the original, the original goes to
                            // serviceFee, gray and struck through, and the actual due goes to
                            // reservePayMoney, both in the chosen unit.
                            if (Double.doubleToLongBits(price) != Double.doubleToLongBits(originalPrice)) {
                                serviceFee.setText(payType.equals("1") ? ((int) (originalPrice * 10) + "积分") : ("¥ " + MoneyFormatter.format(originalPrice)));

                                serviceFee.setTextColor(getResources().getColor(R.color.gray_light));
                                serviceFee.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                                reservePayMoneyLayout.setVisibility(View.VISIBLE);
                                reservePayMoney.setText(payType.equals("1") ? ((int) (price * 10) + "积分") : ("¥ " + MoneyFormatter.format(price)));
                            }

                            // Vouchers are fetched only while none has been chosen, so later
                            // reloads keep the user's pick. A free order never loads them.
                            if (price > 0 && null == voucherSeq) {
                                loadVouchers();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Cancel check for a reservation. Status 0 leads to the confirm dialog, and any
                // other status shows the failure dialog with the 15-minute text.
                case 2:
                    try {
                        jsonObject = new JSONObject((String) msg.obj);

                        if (jsonObject.getInt("status") == 0) {
                            showCancelConfirm();
                        } else {
                            showCancelFailed(0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Entry-time change reply. On success it turns the spinner on and reloads through
                // refreshListener; on failure it shows the server message.
                case 6:
                    try {
                        jsonObject = new JSONObject((String) msg.obj);
                        if (jsonObject.getInt("status") == 0) {
                            swipeRefresh.setRefreshing(true);
                            refreshListener.onRefresh();
                        } else {
                            ToastHelper.show(jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Renew quote: hours, date text, list price, discounted price and the allowed
                // payment codes, all handed to showRenewDialog.
                case 7:
                    try {
                        jsonObject = new JSONObject((String) msg.obj);
                        if (jsonObject.getInt("status") == 0) {
                            showRenewDialog(jsonObject.getInt("renewTime"), jsonObject.getString("renewDate"), jsonObject.getDouble("price"), jsonObject.getDouble("discountPrice"), jsonObject.getString("payType"));
                        } else {
                            ToastHelper.show(jsonObject.getString("message"));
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
     * Cancels an unpaid order. A network failure is only logged. A non-zero status or an
     * unparsable body returns before the success toast, reload and broadcast.
     */
    private void cancelOrder(String orderId) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("orderId", orderId);

        new HttpUtils().send(
                HttpRequest.HttpMethod.POST,
                ServerConfig.APP_SERVER_URL + "/order/cancleBookOrder.do",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            if (jsonObject.getInt("status") != 0) {
                                ToastHelper.show(jsonObject.optString("message"));
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                        ToastHelper.show("订单取消成功");
                        // A non-zero status shows the server message instead. The reload that
                        // follows shows the server's real state, and the broadcast lets the order
                        // list update itself.
                        refreshOrderDetails();
                        new BroadcastUtils().send(ReserveOrderDetailsDaxingActivity.this, "order_list_refresh");
                    }
                });
    }

    /**
     * Fetches the details with detailType 0 and forwards the raw body to the handler as code 0. On
     * failure it stops the spinner and asks the user to pull again.
     */
    private void loadOrderDetails(String orderId) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("orderId", orderId);
        params.addQueryStringParameter("detailType", "0");

        new HttpUtils().send(
                HttpRequest.HttpMethod.POST,
                ServerConfig.PARK_SERVER_URL + "/parkOrder/getParkOrderDetails",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
                        if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                            swipeRefresh.setRefreshing(false);
                        }
                        ToastHelper.show("加载失败，请下拉重试");
                    }

                    // Stops the spinner as soon as progress is reported, before the body is
                    // handled.
                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                            swipeRefresh.setRefreshing(false);
                        }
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

    /**
     * Renewal version of the pay-info handling, fed from the details instead of a reply. price
     * becomes renewMoney, and a null payTypes becomes "0", so payType starts as "0".
     */
    private void bindRenewDetails() {
        price = orderDetails.getRenewMoney();
        payTypes = orderDetails.getPayTypes() == null ? "0" : orderDetails.getPayTypes();
        payType = payTypes.contains("0") ? "0" : (payTypes.contains("2") ? "2" : (payTypes.contains("3") ? "3" : "1"));

        reservePaymentType.setText(payType.equals("0") ? R.string.wechat_payment : payType.equals("2") ? R.string.alipay_payment : payType.equals("3") ? R.string.cmb_payment : R.string.integral_payment);
        reservePaymentType.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(ReserveOrderDetailsDaxingActivity.this,
                payType.equals("0") ? R.mipmap.wechat_480 : payType.equals("2") ? R.mipmap.alipay_480 : payType.equals("3") ? R.mipmap.cmb_icon : R.mipmap.integral_480), null,
                ContextCompat.getDrawable(ReserveOrderDetailsDaxingActivity.this, R.mipmap.select_t), null);

        // Same points rule as elsewhere: renewMoney 1.5 shows 15积分.
        serviceFee.setText(payType.equals("1") ? ((int) (price * 10) + "积分") : ("¥ " + MoneyFormatter.format(price)));

        if (orderDetails.getFreeTime() != null) {
            if (orderDetails.getFreeTime().intValue() - orderDetails.getFreeTime().doubleValue() == 0.0) {
                reserveTimeFee.setText("按次收费，1次免" + orderDetails.getFreeTime().intValue() + "小时停车费");
            } else {
                reserveTimeFee.setText("按次收费，1次免" + orderDetails.getFreeTime() + "小时停车费");
            }
        }

        if (Double.doubleToLongBits(price) != Double.doubleToLongBits(originalPrice)) {
            serviceFee.setText(payType.equals("1") ? ((int) (originalPrice * 10) + "积分") : ("¥ " + MoneyFormatter.format(originalPrice)));

            serviceFee.setTextColor(getResources().getColor(R.color.gray_light));
            serviceFee.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            reservePayMoneyLayout.setVisibility(View.VISIBLE);
            reservePayMoney.setText(payType.equals("1") ? ((int) (price * 10) + "积分") : ("¥ " + MoneyFormatter.format(price)));
        }

        // Same guard as the pay-info path: vouchers load once, and only for a non-zero amount.
        if (price > 0 && null == voucherSeq) {
            loadVouchers();
        }
    }

    /**
     * Must run before the first load. The renew list toggle and the voucher dialog items get their
     * listeners later, where those views are built.
     */
    private void setListeners() {
        swipeRefresh.setOnRefreshListener(refreshListener);
        statusButton.setOnClickListener(clickListener);
        navigationButton.setOnClickListener(clickListener);
        modifyPlateButton.setOnClickListener(clickListener);
        modifyInTimeButton.setOnClickListener(clickListener);
        cancelReserveButton.setOnClickListener(clickListener);
        cancelOrderButton.setOnClickListener(clickListener);
        payNowButton.setOnClickListener(clickListener);
        reservePaymentType.setOnClickListener(clickListener);
        paymentVoucher.setOnClickListener(clickListener);
        seekLaneNavigation.setOnClickListener(clickListener);
        renewNowButton.setOnClickListener(clickListener);
    }

    /**
     * Builds but does not show the voucher sheet: bottom-aligned, full width, not closed by
     * outside taps. The adapter wraps the shared voucherList, and each call replaces both dialog
     * and adapter.
     */
    private void showVoucherDialog() {
        voucherDialog = new Dialog(this, R.style.FloatingDialog);
        voucherDialog.setContentView(R.layout.dialog_reserve_voucher);
        voucherDialog.setCanceledOnTouchOutside(false);
        voucherDialog.getWindow().setGravity(Gravity.BOTTOM);
        voucherDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;

        // 初始化RecyclerView
        RecyclerView recyclerView = (RecyclerView) voucherDialog.findViewById(R.id.park_voucher_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));

        voucherAdapter = new VoucherAdapter(this, voucherList);
        voucherAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row is accepted only when price >= its value, so with price 10 a voucher of 12
                // is ignored. The last row is the synthetic no-voucher entry: it sets voucherSeq
                // to "" and voucherValue to 0.
                if (Double.valueOf(price).compareTo(voucherList.get(position).getAppuserVoucherValues()) >= 0) {
                    voucherSeq = (position == voucherList.size() - 1) ? "" : voucherList.get(position).getAppuserVoucherSeq();
                    voucherValue = voucherList.get(position).getAppuserVoucherValues();
                    voucherAdapter.setSelectedPosition(position);
                    voucherAdapter.notifyDataSetChanged();
                    // With price 10 and a voucher of 3, the label shows minus 3 and the amount due
                    // shows 7. The no-voucher row shows the full 10.
                    paymentVoucher.setText(position == voucherList.size() - 1 ? "不使用抵扣礼券" : ("- ¥ " + MoneyFormatter.format(voucherList.get(position).getAppuserVoucherValues())));
                    needPayment.setText(position == voucherList.size() - 1 ? ("¥ " + MoneyFormatter.format(price)) : ("¥ " + MoneyFormatter.format(price - voucherList.get(position).getAppuserVoucherValues())));
                }
            }
        });
        recyclerView.setAdapter(voucherAdapter);

        // Only closes the sheet; the choice has already been applied on each row tap.
        Button button = (Button) voucherDialog.findViewById(R.id.park_voucher_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (voucherDialog.isShowing()) {
                    voucherDialog.dismiss();
                }
            }
        });
    }

    /**
     * The raw-status test matches computed statuses 1 and 10, the two that show the payment bar.
     * Measuring with UNSPECIFIED gives the bar's natural height even before layout. The renew bar
     * counts only when it is visible.
     */
    private void adjustBottomMargin() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) swipeRefresh.getLayoutParams();

        if (1 == orderDetails.getStatus() || (orderDetails.getStatus() == 3 && orderDetails.getRenewTime() > 0 && orderDetails.getRenewOrderTime() == null)) {
            paymentLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            params.bottomMargin = paymentLayout.getMeasuredHeight();
        } else {
            if (renewLayout.getVisibility() == View.VISIBLE) {
                renewLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                params.bottomMargin = renewLayout.getMeasuredHeight();
            } else {
                params.bottomMargin = 0;
            }
        }
        swipeRefresh.setLayoutParams(params);
    }

    /**
     * Fetches the user's vouchers by phone. Code 100 is success, and any other code leaves the
     * voucher views untouched.
     */
    private void loadVouchers() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("phone", UserInfoUtils.getPhone());

        new HttpUtils().send(
                HttpRequest.HttpMethod.POST,
                ServerConfig.APP_SERVER_URL + "/scan/parkingVoucherList",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
                    }

                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        try {
                            JSONObject object = new JSONObject(responseInfo.result);
                            if (100 == object.getInt("code")) {
                                object = object.getJSONObject("data");
                                if (!object.isNull("userVoucherList")) {
                                    Gson gson = new Gson();
                                    List<AppVoucherInfo> voucherList = gson.fromJson(object.optString("userVoucherList"),
                                            new TypeToken<List<AppVoucherInfo>>() {
                                            }.getType());
                                    if (voucherList != null && voucherList.size() > 0) {
                                        // The first voucher whose value does not exceed price is
                                        // preselected and the loop stops. Each earlier one sets
                                        // the no-voucher selection. With price 5 and values [8,
                                        // 3], index 0 selects no voucher and index 1 is then
                                        // chosen with 2 due. If none fits, voucherSeq stays null
                                        // and the next pay-info reply fetches again.
                                        for (int i = 0; i < voucherList.size(); i++) {
                                            if (Double.valueOf(price).compareTo(voucherList.get(i).getAppuserVoucherValues()) >= 0) {
                                                voucherSeq = voucherList.get(i).getAppuserVoucherSeq();
                                                voucherValue = voucherList.get(i).getAppuserVoucherValues();
                                                voucherAdapter.setPayPrice(price);
                                                voucherAdapter.setSelectedPosition(i);
                                                paymentVoucher.setText("—¥ " + MoneyFormatter.format(voucherList.get(i).getAppuserVoucherValues()));
                                                needPayment.setText("¥ " + MoneyFormatter.format(price - voucherList.get(i).getAppuserVoucherValues()));
                                                break;
                                            } else {
                                                voucherAdapter.setSelectedPosition(voucherList.size());
                                                paymentVoucher.setText("不使用抵扣礼券");
                                                needPayment.setText("¥ " + MoneyFormatter.format(price));
                                            }
                                        }
                                        // The field list is refilled with the server list, and then
                                        // a synthetic "不使用抵扣礼券" entry with value 0.00 is added
                                        // last. With 3 vouchers from the server, that entry ends
                                        // up at index 3. The loop above relies on this when it
                                        // selects index voucherList.size().
                                        ReserveOrderDetailsDaxingActivity.this.voucherList.clear();
                                        ReserveOrderDetailsDaxingActivity.this.voucherList.addAll(voucherList);
                                        AppVoucherInfo voucherInfo = new AppVoucherInfo();
                                        voucherInfo.setAppuserVoucherValues(0.00);
                                        voucherInfo.setAppuserVoucherName("不使用抵扣礼券");
                                        ReserveOrderDetailsDaxingActivity.this.voucherList.add(voucherInfo);
                                        voucherAdapter.notifyDataSetChanged();
                                        // With vouchers present, the row still stays hidden for
                                        // points payments.
                                        reserveVoucherLayout.setVisibility(payType.equals("1") ? View.GONE : View.VISIBLE);
                                    } else {
                                        reserveVoucherLayout.setVisibility(View.GONE);
                                    }
                                } else {
                                    reserveVoucherLayout.setVisibility(View.GONE);
                                }
                                // Re-run because the voucher row's visibility has just changed.
                                adjustBottomMargin();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Builds a new dialog on each tap. Only the allowed codes are shown, and the current payType
     * carries the check mark.
     */
    @SuppressLint("SetTextI18n")
    private void showPaymentTypeDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_payment_type, null);
        final Dialog typeDialog = new Dialog(this, R.style.MarginDialog);
        typeDialog.setContentView(view);
        typeDialog.show();

        ImageView imageView = (ImageView) typeDialog.findViewById(R.id.payment_type_close);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeDialog.dismiss();
            }
        });

        RadioGroup radioGroup = (RadioGroup) typeDialog.findViewById(R.id.payment_type_radiogroup);
        RadioButton radioButton1 = (RadioButton) typeDialog.findViewById(R.id.payment_type_radio1);
        RadioButton radioButton2 = (RadioButton) typeDialog.findViewById(R.id.payment_type_radio2);
        RadioButton radioButton3 = (RadioButton) typeDialog.findViewById(R.id.payment_type_radio3);
        RadioButton radioButton4 = (RadioButton) typeDialog.findViewById(R.id.payment_type_radio4);

        final View view1 = typeDialog.findViewById(R.id.payment_type_view1);
        final View view2 = typeDialog.findViewById(R.id.payment_type_view2);
        final View view3 = typeDialog.findViewById(R.id.payment_type_view3);

        radioButton1.setVisibility(payTypes.contains("0") ? View.VISIBLE : View.GONE);
        radioButton2.setVisibility(payTypes.contains("2") ? View.VISIBLE : View.GONE);
        radioButton3.setVisibility(payTypes.contains("3") ? View.VISIBLE : View.GONE);
        radioButton4.setVisibility(payTypes.contains("1") ? View.VISIBLE : View.GONE);
        view1.setVisibility(payTypes.contains("0") ? View.VISIBLE : View.GONE);
        view2.setVisibility(payTypes.contains("2") ? View.VISIBLE : View.GONE);
        view3.setVisibility(payTypes.contains("3") ? View.VISIBLE : View.GONE);

        radioButton1.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.wechat_480), null,
                payType.equals("0") ? ContextCompat.getDrawable(this, R.mipmap.select) : null, null);
        radioButton2.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.alipay_480), null,
                payType.equals("2") ? ContextCompat.getDrawable(this, R.mipmap.select) : null, null);
        radioButton3.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.cmb_icon), null,
                payType.equals("3") ? ContextCompat.getDrawable(this, R.mipmap.select) : null, null);
        radioButton4.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.integral_480), null,
                payType.equals("1") ? ContextCompat.getDrawable(this, R.mipmap.select) : null, null);

        // Point balance stored by the last pay-info reply, 0 if none was stored. With 20 points
        // and price 2.5 the cost is 25, so the option turns into the gray top-up prompt.
        final int integralSum = SpHelper.getInt("integralSum", 0);

        if (integralSum - (int) (price * 10) >= 0) {
            radioButton4.setText("积分支付(剩余" + integralSum + "积分)");
        } else {
            String content = "积分不足(剩余" + integralSum + "积分) 充值并支付";
            // Colouring starts at the first space, which separates the balance text from the
            // top-up call to action.
            SpannableString integralSS = SpanHelper.colorSpan(content, content.indexOf(" "), 0,
                    getResources().getColor(R.color.orange_light));
            radioButton4.setTextColor(getResources().getColor(R.color.gray_light));
            radioButton4.setText(integralSS);
        }

        // Radios 1 to 3 set payType directly. The points radio sets "1" only if the balance covers
        // the cost. Otherwise it opens the top-up screen for result 100 and leaves payType
        // unchanged, and the labels below are redrawn from whatever payType holds.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (R.id.payment_type_radio1 == checkedId) {
                    payType = "0";
                } else if (R.id.payment_type_radio2 == checkedId) {
                    payType = "2";
                } else if (R.id.payment_type_radio3 == checkedId) {
                    payType = "3";
                } else {
                    if (integralSum - (int) (price * 10) >= 0) {
                        payType = "1";
                    } else {
                        Intent intent = new Intent(ReserveOrderDetailsDaxingActivity.this, IntegralRechargeActivity.class);
                        intent.putExtra("inFlag", 1);
                        intent.putExtra("inParkSeq", orderDetails.getParkSeq() + "");
                        startActivityForResult(intent, 100);
                    }
                }
                reservePaymentType.setText(payType.equals("0") ? R.string.wechat_payment : payType.equals("2") ? R.string.alipay_payment : payType.equals("3") ? R.string.cmb_payment : R.string.integral_payment);
                reservePaymentType.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(ReserveOrderDetailsDaxingActivity.this,
                        payType.equals("0") ? R.mipmap.wechat_480 : payType.equals("2") ? R.mipmap.alipay_480 : payType.equals("3") ? R.mipmap.cmb_icon : R.mipmap.integral_480), null,
                        ContextCompat.getDrawable(ReserveOrderDetailsDaxingActivity.this, R.mipmap.select_t), null);
                serviceFee.setText(payType.equals("1") ? ((int) (price * 10) + "积分") : ("¥ " + MoneyFormatter.format(price)));

                // Redraws the struck original and the amount due in the new unit when a discount
                // applies.
                if (Double.doubleToLongBits(price) != Double.doubleToLongBits(originalPrice)) {
                    serviceFee.setText(payType.equals("1") ? ((int) (originalPrice * 10) + "积分") : ("¥ " + MoneyFormatter.format(originalPrice)));
                    reservePayMoney.setText(payType.equals("1") ? ((int) (price * 10) + "积分") : ("¥ " + MoneyFormatter.format(price)));
                }

                // The voucher row hides for points and while the list is empty. After a load the
                // list always holds the synthetic entry as well.
                reserveVoucherLayout.setVisibility(payType.equals("1") || voucherList == null || voucherList.size() == 0 ? View.GONE : View.VISIBLE);

                typeDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
                typeDialog.getWindow().getDecorView().setPadding(getResources().getDimensionPixelSize(R.dimen.dp_27),
                        0, getResources().getDimensionPixelSize(R.dimen.dp_27), 0);

                typeDialog.dismiss();
            }
        });
    }

    /**
     * Payment picker for the renew dialog. payTypeStr lists the allowed codes and payTypeStr2 is
     * the current one. It writes only the dialog's label, never payType. The one-element array
     * lets the listener change the choice.
     */
    @SuppressLint("SetTextI18n")
    private void showRenewPaymentDialog(String payTypeStr, String payTypeStr2) {
        View view = getLayoutInflater().inflate(R.layout.dialog_payment_type, null);
        final Dialog typeDialog = new Dialog(this, R.style.MarginDialog);
        typeDialog.setContentView(view);
        typeDialog.show();

        ImageView imageView = (ImageView) typeDialog.findViewById(R.id.payment_type_close);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeDialog.dismiss();
            }
        });

        RadioGroup radioGroup = (RadioGroup) typeDialog.findViewById(R.id.payment_type_radiogroup);
        RadioButton radioButton1 = (RadioButton) typeDialog.findViewById(R.id.payment_type_radio1);
        RadioButton radioButton2 = (RadioButton) typeDialog.findViewById(R.id.payment_type_radio2);
        RadioButton radioButton3 = (RadioButton) typeDialog.findViewById(R.id.payment_type_radio3);
        RadioButton radioButton4 = (RadioButton) typeDialog.findViewById(R.id.payment_type_radio4);

        final View view1 = typeDialog.findViewById(R.id.payment_type_view1);
        final View view2 = typeDialog.findViewById(R.id.payment_type_view2);
        final View view3 = typeDialog.findViewById(R.id.payment_type_view3);

        radioButton1.setVisibility(payTypeStr.contains("0") ? View.VISIBLE : View.GONE);
        radioButton2.setVisibility(payTypeStr.contains("2") ? View.VISIBLE : View.GONE);
        radioButton3.setVisibility(payTypeStr.contains("3") ? View.VISIBLE : View.GONE);
        radioButton4.setVisibility(payTypeStr.contains("1") ? View.VISIBLE : View.GONE);
        view1.setVisibility(payTypeStr.contains("0") ? View.VISIBLE : View.GONE);
        view2.setVisibility(payTypeStr.contains("2") ? View.VISIBLE : View.GONE);
        view3.setVisibility(payTypeStr.contains("3") ? View.VISIBLE : View.GONE);

        radioButton1.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.wechat_480), null,
                payTypeStr2.equals("0") ? ContextCompat.getDrawable(this, R.mipmap.select) : null, null);
        radioButton2.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.alipay_480), null,
                payTypeStr2.equals("2") ? ContextCompat.getDrawable(this, R.mipmap.select) : null, null);
        radioButton3.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.cmb_icon), null,
                payTypeStr2.equals("3") ? ContextCompat.getDrawable(this, R.mipmap.select) : null, null);
        radioButton4.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.integral_480), null,
                payTypeStr2.equals("1") ? ContextCompat.getDrawable(this, R.mipmap.select) : null, null);

        final String[] finalPayType = {payTypeStr2};
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (R.id.payment_type_radio1 == checkedId) {
                    finalPayType[0] = "0";
                } else if (R.id.payment_type_radio2 == checkedId) {
                    finalPayType[0] = "2";
                } else if (R.id.payment_type_radio3 == checkedId) {
                    finalPayType[0] = "3";
                }
                renewPaymentType.setText(finalPayType[0].equals("0") ? R.string.wechat_payment : finalPayType[0].equals("2") ? R.string.alipay_payment : finalPayType[0].equals("3") ? R.string.cmb_payment : R.string.integral_payment);
                renewPaymentType.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(ReserveOrderDetailsDaxingActivity.this,
                        finalPayType[0].equals("0") ? R.mipmap.wechat_480 : finalPayType[0].equals("2") ? R.mipmap.alipay_480 : finalPayType[0].equals("3") ? R.mipmap.cmb_icon : R.mipmap.integral_480), null,
                        ContextCompat.getDrawable(ReserveOrderDetailsDaxingActivity.this, R.mipmap.select_t), null);
                typeDialog.dismiss();
            }
        });
    }

    /**
     * Confirming (button 0) opens ReserveCancelActivity for result 100, and a return with 200
     * reloads through onActivityResult. Button 1 dismisses. Outside taps do not close it.
     */
    private void showCancelConfirm() {
        confirmDialog = new ConfirmDialog(this, R.style.CommonDialog, new ConfirmDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(int position) {
                switch (position) {
                    case 0:
                        Intent intent = new Intent(ReserveOrderDetailsDaxingActivity.this, ReserveCancelActivity.class);
                        intent.putExtra("OrderId", getIntent().getStringExtra("OrderId"));
                        startActivityForResult(intent, 100);
                        break;
                    case 1:
                        confirmDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        confirmDialog.setTitleText("您确定取消订单吗？", 0);
        confirmDialog.setMessage(Html.fromHtml("<font color=\"#ffa726\">" + "取消预定后，" + "将不享受免费停车服务，" + "</font>停车所产生的费用将按机场收费标准计算，由机场收取。"), 0);
        confirmDialog.setButtons(new String[]{"确定取消", "我点错了"}, new int[]{R.color.gray_light, R.color.orange_light});
        confirmDialog.setOutsideCancelable(false);
        confirmDialog.show();
    }

    /**
     * errorType 0 shows the 15-minute text and any other value the lock text; the one call here
     * passes 0.
     */
    private void showCancelFailed(int errorType) {
        confirmDialog = new ConfirmDialog(this, R.style.CommonDialog, new ConfirmDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(int position) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setTitleWithStyle("订单取消失败", 0, 0);
        confirmDialog.useErrorStyle();
        confirmDialog.setMessage(errorType == 0 ?
                        "您当前取消预定时间离预定入场时间不足15分钟!\n(取消预定必须在预定入场时间前15分钟取消)" : "您已打开地锁，订单不可取消",
                R.color.color_808080);
        confirmDialog.setButtons(new String[]{"确定"}, new int[]{R.color.orange_light});
        confirmDialog.setMessageTextSize(13);
        confirmDialog.setOutsideCancelable(false);
        confirmDialog.show();
    }

    /**
     * Bottom, full-width renew sheet. The list price is struck through in gray and the discounted
     * price is what gets charged.
     */
    private void showRenewDialog(final int renewTime, String renewDate, final double price, final double discountPrice, final String payTypeStr) {
        renewDialog = new Dialog(this, R.style.CommonDialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_renew, null);

        renewDialog.setContentView(view);
        renewDialog.getWindow().setGravity(Gravity.BOTTOM);
        renewDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        renewDialog.show();

        ImageView renewClose = (ImageView) renewDialog.findViewById(R.id.renew_now_close);
        TextView renewTimeText = (TextView) renewDialog.findViewById(R.id.renew_now_time);
        TextView renewDateText = (TextView) renewDialog.findViewById(R.id.renew_now_date);
        TextView renewServiceFeeText = (TextView) renewDialog.findViewById(R.id.renew_now_reserve_service_fee);
        TextView renewPayMoneyText = (TextView) renewDialog.findViewById(R.id.renew_now_reserve_pay_money);
        renewPaymentType = (TextView) renewDialog.findViewById(R.id.renew_now_reserve_payment_type);
        Button renewNowPaymentButton = (Button) renewDialog.findViewById(R.id.renew_now_immediately_payment);

        renewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                renewDialog.dismiss();
            }
        });

        renewTimeText.setText(renewTime + "小时");
        renewDateText.setText(renewDate);
        // Plain concatenation prints Java's default double form, so 12.0 shows as "¥ 12.0", unlike
        // the MoneyFormatter output elsewhere.
        renewServiceFeeText.setText("¥ " + price);
        renewServiceFeeText.setTextColor(getResources().getColor(R.color.gray_light));
        renewServiceFeeText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        renewPayMoneyText.setText("¥ " + discountPrice);

        // Default code uses the same priority as payType: 0, then 2, then 3, else 1.
        String payTypeStr2 = payTypeStr.contains("0") ? "0" : (payTypeStr.contains("2") ? "2" : (payTypeStr.contains("3") ? "3" : "1"));
        renewPaymentType.setText(payTypeStr2.equals("0") ? R.string.wechat_payment : payTypeStr2.equals("2") ? R.string.alipay_payment : payTypeStr2.equals("3") ? R.string.cmb_payment : R.string.integral_payment);
        renewPaymentType.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(ReserveOrderDetailsDaxingActivity.this,
                payTypeStr2.equals("0") ? R.mipmap.wechat_480 : payTypeStr2.equals("2") ? R.mipmap.alipay_480 : payTypeStr2.equals("3") ? R.mipmap.cmb_icon : R.mipmap.integral_480), null,
                ContextCompat.getDrawable(ReserveOrderDetailsDaxingActivity.this, R.mipmap.select_t), null);

        renewPaymentType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The code is recovered from the label text. A label matching none of the three
                // substrings counts as points ("1").
                String renewPayType = renewPaymentType.getText().toString();
                String payTypeStr2 = renewPayType.contains("微信") ? "0" : (renewPayType.contains("支付宝") ? "2" : (renewPayType.contains("一网通") ? "3" : "1"));
                showRenewPaymentDialog(payTypeStr, payTypeStr2);
            }
        });
        renewNowPaymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String renewPayType = renewPaymentType.getText().toString();
                String payTypeStr2 = renewPayType.contains("微信") ? "0" : (renewPayType.contains("支付宝") ? "2" : (renewPayType.contains("一网通") ? "3" : "1"));
                // Charges discountPrice against the list price with code 4 and the quoted hours.
                // No voucher is passed. The sheet closes right after the call.
                new PaymentHelper().pay(ReserveOrderDetailsDaxingActivity.this, discountPrice, price, 4, Integer.parseInt(payTypeStr2), renewTime, getIntent().getStringExtra("OrderId"));
                renewDialog.dismiss();
            }
        });
    }

    /**
     * shareTime is expected as "start~end", e.g. "08:00~22:00" gives "08:00" and "22:00". An empty
     * value shows no picker. A pick earlier than the current minute is refused with a toast;
     * otherwise the new time goes to updateOrderTime.
     */
    private void chooseAdmissionTime(String currentAdmissionTime) {
        String shareTime = orderDetails.getShareTime();

        if (!TextUtils.isEmpty(shareTime)) {
            String times[] = shareTime.split("~");

            AdmissionTimePicker p = new AdmissionTimePicker(ReserveOrderDetailsDaxingActivity.this);
            p.setTimeRange(times[0], times[1], currentAdmissionTime);
            p.setOnTimeSelectedListener(new AdmissionTimePicker.OnTimeSelectedListener() {
                @Override
                public void onTimeSelected(Date date) {
                    String str = TimeFormatHelper.format(date, "yyyy-MM-dd HH:mm");

                    if (TimeFormatHelper.isEarlier("yyyy-MM-dd HH:mm", str, TimeFormatHelper.formatMillis(System.currentTimeMillis() + "", "yyyy-MM-dd HH:mm"))) {
                        ToastHelper.show("入场时间必须大于当前时间");
                        return;
                    }
                    updateOrderTime(orderDetails.getOrderId(), str);
                }
            });
        }
    }

    /**
     * Sends the new planned start, to the minute, and hands the reply to the handler as code 6.
     */
    public void updateOrderTime(String orderId, String planStartTime) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("orderId", orderId);
        params.addQueryStringParameter("planStartTime", planStartTime);

        new HttpUtils().send(
                HttpRequest.HttpMethod.POST,
                ServerConfig.APP_SERVER_URL + "/order/updateOrderInfo",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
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
     * Asks the server whether the reservation may be cancelled. The reply arrives as code 2 and
     * decides between confirm and failure dialogs.
     */
    public void cancelReserve(String orderId) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("orderId", orderId);

        new HttpUtils().send(
                HttpRequest.HttpMethod.POST,
                ServerConfig.APP_SERVER_URL + "/order/cancleBookParking.do",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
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
     * Requests the pay info for an unpaid order by order and user id. The reply becomes handler
     * code 1.
     */
    public void loadPayInfo() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("orderId", getIntent().getStringExtra("OrderId"));
        params.addQueryStringParameter("userId", UserInfoUtils.getUserId());

        new HttpUtils().send(
                HttpRequest.HttpMethod.POST,
                ServerConfig.APP_SERVER_URL + "/order/getPayInfoByUnpaidOrder",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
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
     * Single entry point for reloads, used by pull-to-refresh, both countdowns, the payment paths,
     * cancellations and results.
     */
    public void refreshOrderDetails() {
        loadOrderDetails(getIntent().getStringExtra("OrderId"));
    }

    /**
     * Every result, whatever its request code, first goes through the b.a(...).c call with
     * paymentCallback. Then result code 200 from any child screen reloads the details; both starts
     * here use request code 100.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        b.a(this, "YOUR_CMB_APP_ID").c(data, paymentCallback);

        if (200 == resultCode) {
            refreshOrderDetails();
        }
    }

    /**
     * The title is chosen from the OrderStatus and RenewTime extras before any details exist; the
     * details reply may reset it. Listeners are attached before the first load is queued.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve_order_details_daxing);
        if (getIntent().getIntExtra("OrderStatus", 0) == 3 && getIntent().getIntExtra("RenewTime", 0) > 0) {
            setPageTitle("预定服务续费");
        } else {
            setPageTitle(getString(R.string.order_detail));
        }
        setListeners();
        refreshOrderDetails();
    }

    /**
     * Dropping queued messages keeps late replies from touching views after destruction. The
     * countdown is stopped so its finish cannot trigger a reload.
     */
    @Override
    protected void onDestroy() {
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        if (countdown != null) {
            countdown.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on every return to the page, including the first start, so the stored flag may be read
     * before any details have arrived.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // A stored 0 is consumed once by overwriting it with 2. The default of 1 means there is
        // nothing to handle. Status 1 opens the success screen; any other status, or details that
        // have not arrived yet, reloads in place.
        if (SpHelper.getInt("resp_errCode", 1) == 0) {
            SpHelper.putInt("resp_errCode", 2);
            if (orderDetails != null && 1 == orderDetails.getStatus()) {
                Intent intent;
                intent = new Intent(ReserveOrderDetailsDaxingActivity.this, ReserveSuccessDaxingActivity.class);
                intent.putExtra("ParkSeq", orderDetails.getParkSeq().toString());
                intent.putExtra("OrderId", getIntent().getStringExtra("OrderId"));
                startActivity(intent);
                finish();
            } else {
                refreshOrderDetails();
            }
        }
    }

    /**
     * Gets the renewal quote for the order. The reply becomes handler code 7, which opens the
     * renew dialog or shows the server message.
     */
    public void queryRenewPayment(String orderId) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("orderId", orderId);

        new HttpUtils().send(
                HttpRequest.HttpMethod.POST,
                ServerConfig.PARK_SERVER_URL + "/parkOrder/queryDaxRenewPayment",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        Message msg = messageHandler.obtainMessage();
                        msg.what = 7;
                        msg.obj = responseInfo.result;
                        messageHandler.sendMessage(msg);
                    }
                });
    }
}
