/*
 * Shows one parking reservation order, looked up by the "OrderId" intent extra, and drives its
 * payment, renewal, cancellation, plate change and entry-time change. Most network answers are
 * posted to messageHandler, whose message codes (0 details, 1 unpaid pay info, 2 cancel check, 6
 * time change, 7 renewal quote) are handled one at a time on the main thread; the coupon, wallet
 * and order-cancel requests handle their answers in their own callbacks. The details answer steers
 * the rest: an unpaid order loads its price and pay types, a renewal waiting for payment applies
 * its renewal money directly, and both then load coupons, which recompute payableAmount from
 * price. Coupon choices are kept as a working set edited in the coupon dialog and a saved set
 * committed by its confirm button. The payment buttons hand PayFlow the current paymentCode or
 * renewPaymentCode, payableAmount and the selected coupon ids, and onResume reloads the wallet
 * balance and completes payment results flagged in PrefsUtils.
 */
package com.dratavik.parkingwe.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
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
import android.text.Html;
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
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.action.ParkNavigator;
import com.dratavik.parkingwe.adapter.CouponAdapter2;
import com.dratavik.parkingwe.adapter.CouponListAdapter;
import com.dratavik.parkingwe.adapter.RenewInfoAdapter;
import com.dratavik.parkingwe.adapter.ViewPagerAdapter;
import com.dratavik.parkingwe.application.SdkInitializer;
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
 * 订单详情（大兴）
 */
public class OrderDetailsDaxingActivity extends BaseActivity {
    @ViewInject(R.id.order_details_swipeRefresh)        // 下拉刷新
    private SwipeRefreshLayout swipeRefresh;
    @ViewInject(R.id.order_details_scrollview)          // 滚动视图
    private NestedScrollView scrollView;
    @ViewInject(R.id.order_details_status)              // 订单状态
    private TextView statusText;
    @ViewInject(R.id.order_details_status_hint)         // 订单状态提示文本
    private TextView statusHint;
    @ViewInject(R.id.order_details_status_button)       // 订单状态按钮 - 再次预定
    private Button statusButton;
    @ViewInject(R.id.order_details_status_back)
    private LinearLayout statusBack;                    // 订单状态背景
    @ViewInject(R.id.order_details_parking_name)        // 车场名称
    private TextView parkingName;
    @ViewInject(R.id.order_details_parking_address)     // 车场地址
    private TextView parkingAddress;
    @ViewInject(R.id.order_details_address_navigation)  // 地址导航按钮
    private Button addressNavigationButton;
    @ViewInject(R.id.order_details_license_plate)       // 车牌
    private TextView licensePlate;
    @ViewInject(R.id.order_details_modify_plate)        // 修改车牌按钮
    private Button modifyPlateButton;
    @ViewInject(R.id.order_details_place_number)        // 车位号
    private TextView placeNumber;
    @ViewInject(R.id.order_details_seeklane_navigation) // 寻道导航
    private TextView seekLaneNavigation;

    @ViewInject(R.id.order_details_place_layout)
    private LinearLayout placeLayout;                   // 车位号布局
    @ViewInject(R.id.order_details_reserve_info_title)
    private TextView reserveInfoTitle;                  // 预定信息标题
    @ViewInject(R.id.order_details_reserve_inTime_title)
    private TextView reserveInTimeTitle;                // 预定信息 - 入场时间标题
    @ViewInject(R.id.order_details_reserve_inTime)      // 预定信息 - 预定入场时间
    private TextView reserveInTime;
    @ViewInject(R.id.order_details_modify_inTime)       // 预定信息 - 修改入场时间按钮
    private Button modifyInTimeButton;
    @ViewInject(R.id.order_details_reserve_time_title)
    private TextView reserveTimeTitle;                  // 预定信息 - 停车时长标题
    @ViewInject(R.id.order_details_reserve_endTime)     // 预定信息 - 预约结束时间
    private TextView reserveEndTime;
    @ViewInject(R.id.order_details_reserve_time_fee)
    private TextView reserveTimeFee;                    // 预定信息 - 收费说明
    @ViewInject(R.id.order_details_reserve_free_time)   // 预定信息 - 免费停车时长
    private TextView reserveFreeTime;
    @ViewInject(R.id.order_details_reserve_service_fee) // 预定信息 - 服务费
    private TextView reserveServiceFee;
    @ViewInject(R.id.order_details_reserve_paymoney_layout)
    private LinearLayout reservePayMoneyLayout;
    @ViewInject(R.id.order_details_reserve_paymoney)    // 预定信息 - 实付金额
    private TextView reservePayMoney;
    @ViewInject(R.id.order_details_reserve_payment_type)// 预定信息 - 预定支付类型
    private TextView reservePaymentType;
    @ViewInject(R.id.order_details_reserve_voucher_layout)
    private LinearLayout reserveVoucherLayout;          // 预定信息 - 抵用券布局
    @ViewInject(R.id.order_details_reserve_payment_voucher)
    private TextView reservePaymentVoucher;             // 预定信息 - 抵用券
    @ViewInject(R.id.order_details_reserve_need_payment)
    private TextView reserveNeedPayment;                // 预定信息 - 应付
    /**
     * Not injected: showCouponDialog finds this and the next empty view in the inflated coupon
     * pages, so both stay null until that dialog has been built once, and each rebuild replaces
     * them.
     */
    private LinearLayout availableEmptyLayout;          // 可用抵用券 - 空视图
    private LinearLayout unavailableEmptyLayout;        // 不可用抵用券 - 空视图
    @ViewInject(R.id.order_detail_order_info)
    private LinearLayout orderInfoLayout;               // 订单信息布局
    @ViewInject(R.id.order_detail_order_number)
    private TextView orderNumber;                       // 订单信息 - 订单号
    @ViewInject(R.id.order_detail_establish_time)
    private TextView establishTime;                     // 订单信息 - 下单时间
    @ViewInject(R.id.order_detail_pay_time_layout)
    private LinearLayout orderPayTimeLayout;            // 订单信息 - 支付时间布局
    @ViewInject(R.id.order_detail_pay_time)
    private TextView orderPayTime;                      // 订单信息 - 支付时间
    @ViewInject(R.id.order_detail_cancel_hint)
    private TextView cancelHint;                        // 订单信息 - 取消时间限制提示
    @ViewInject(R.id.order_detail_refund_state)
    private TextView refundState;                       // 订单信息 - 是否退款

    @ViewInject(R.id.order_details_renew_layout)        // 免费停车展开布局
    private LinearLayout renewLayout;
    @ViewInject(R.id.order_detail_renew_now)            // 立即续费按钮
    private Button renewNowButton;

    @ViewInject(R.id.order_detail_cancel_reserve)       // 取消预定按钮
    private Button cancelReserveButton;
    @ViewInject(R.id.order_details_cancel_order)        // 取消订单按钮
    private Button cancelOrderButton;

    @ViewInject(R.id.order_details_payment_layout)      // 以下为待支付状态
    private LinearLayout paymentLayout;
    @ViewInject(R.id.order_details_settlement_layout)   // 待结算信息布局
    private LinearLayout settlementLayout;
    @ViewInject(R.id.order_details_settlement_paymoney_layout)
    private LinearLayout settlementPayMoneyLayout;
    @ViewInject(R.id.order_details_settlement_paymoney) // 待结算信息 - 实付金额
    private TextView settlementPayMoney;
    @ViewInject(R.id.order_details_reserve_price)       // 待结算信息 - 预定金额
    private TextView reservePrice;
    @ViewInject(R.id.order_details_settlement_reserve_pay)
    private LinearLayout settlementReservePay;          // 结算支付布局
    @ViewInject(R.id.order_details_reserve_pay_server)
    private LinearLayout reservePayServer;              // 结算支付服务
    @ViewInject(R.id.order_details_reserve_pay_type)    // 直接结账支付类型布局
    private LinearLayout reservePayTypeLayout;
    @ViewInject(R.id.order_details_reserve_pay_value)   // 支付 - 支付类型
    private TextView reservePayValue;
    @ViewInject(R.id.order_details_reserve_pay_price)   // 支付 - 支付金额
    private TextView reservePayPrice;
    @ViewInject(R.id.reserve_pay_time_layout)           // 待结算 - 支付时间布局
    private LinearLayout reservePayTimeLayout;
    @ViewInject(R.id.reserve_pay_time_value)            // 待结算 - 支付时间
    private TextView reservePayTime;
    @ViewInject(R.id.reserve_renew_info_layout)
    private LinearLayout renewInfoLayout;               // 续费订单信息布局
    @ViewInject(R.id.renew_info_list)                   // 续费列表
    private ListViewForScrollView renewInfoList;
    @ViewInject(R.id.renew_info_more_layout)
    private LinearLayout renewInfoMoreLayout;           // 查看更多布局
    @ViewInject(R.id.renew_info_more)                   // 查看更多
    private TextView renewInfoMore;
    @ViewInject(R.id.reserve_coupon_money_layout)       // 待支付 - 抵用券金额布局
    private LinearLayout couponMoneyLayout;
    @ViewInject(R.id.reserve_coupon_money_value)        // 待支付 - 抵用券金额
    private TextView couponMoneyValue;
    @ViewInject(R.id.reserve_pay_actual_layout)         // 待支付 - 实付金额布局
    private LinearLayout payActualLayout;
    @ViewInject(R.id.reserve_pay_actual_value)          // 待支付 - 实付金额
    private TextView payActualValue;

    /**
     * These four renewal views are not injected; showRenewDialog assigns them from its dialog
     * layout each time it builds that dialog, and refreshPayTypeDisplay and loadWalletInfo write
     * to them while freeParkingActive is true.
     */
    private TextView renewPaymentType;                  // 续费付款方式
    private LinearLayout renewVoucherLayout;            // 续费付款抵用券布局
    private TextView renewPaymentVoucher;               // 续费抵用券
    private TextView renewNeedPayment;                  // 续费应付
    @ViewInject(R.id.order_detail_renew_reserve_price)  // 续费预定 - 预定服务金额
    private TextView renewReservePrice;
    @ViewInject(R.id.order_detail_renew_reserve_info)
    private LinearLayout renewReserveInfoLayout;        // 续费订单预定服务信息
    @ViewInject(R.id.order_detail_renew_time_fee)
    private TextView renewTimeFee;                      // 续费订单预定服务信息 - 续费时段
    /**
     * Assigned by showCouponDialog from the usable-coupon page; updateCouponSummary and the coupon
     * list answer write the selection summary into it.
     */
    private TextView couponCheckText;                   // 抵用券选择结果文本
    @ViewInject(R.id.order_details_immediately_payment)
    private Button immediatePaymentButton;              // 立即支付按钮
    @ViewInject(R.id.order_details_payment)             // 订单信息 - 实付金额
    private TextView payment;
    @ViewInject(R.id.order_detail_total_fee)
    private TextView totalFee;
    @ViewInject(R.id.order_details_payment_type)        // 支付类型
    private TextView paymentType;
    @ViewInject(R.id.order_details_voucher_layout)      // 优惠券布局
    private LinearLayout voucherLayout;
    @ViewInject(R.id.order_details_voucher_price)       // 优惠券价格
    private TextView voucherPrice;

    /**
     * Filled from couponUseTotal and couponNotUseTotal of the coupon list answer; when the two add
     * up to 0 the voucher row is hidden, and the usable count also decides whether a zero coupon
     * total reads as 未使用，去选择.
     */
    private int couponUsedCount;                        // 可用抵用券数量
    private int couponUnusedCount;                      // 不可用抵用券数量
    /**
     * Amount the current payment is based on: set from the unpaid pay-info answer, by
     * applyPayTypes for a renewal, or replaced by the renewal money in setPayTypes. For the points
     * code "1" it is shown as ten points per unit, truncated, e.g. 12.5 gives 125积分.
     */
    private double price;                               // 预定停车费用
    /**
     * Always price minus the selected coupon money, floored at 0: price 20 with coupons of 5 and 3
     * gives 12, and a single coupon of 25 gives 0. It is reset to price before each coupon load
     * and is what PayFlow is asked to charge.
     */
    private double payableAmount;                       // 预定应付金额
    private double originalPrice;                       // 预定未优惠停车费用
    /**
     * Held as a string code. "0", "2", "3" and "4" select the string and icon resources mapped in
     * updatePayTypeView, "1" shows amounts as points, and "17" is handled as wallet balance. When
     * several codes arrive comma-joined, the first becomes the default, e.g. "2,0,17" gives "2".
     */
    private String paymentCode;                         // 预定支付类型
    private String renewPaymentCode;                    // 续费支付类型
    /**
     * Comma-joined code list handed to PaymentDialog; the payment-type row opens the chooser only
     * when this is non-empty, so taps before the pay types arrive do nothing.
     */
    private String payType;                             // 预定支付类型列表
    /**
     * The wallet answer's isResetPayPassword; the value "1" makes the balance code "17" show the
     * reset-password dialog instead of paying.
     */
    private String payPasswordReset;                    // 是否需要重置支付密码

    private ModifyPlateDialog plateDialog;              // 修改车牌对话框
    private CommonDialog commonDialog;                  // 公共对话框
    private Dialog couponDialog;                        // 抵用券对话框
    /**
     * The same four list objects are passed to the adapters built in showCouponDialog;
     * reloadCoupons clears them in place and loadCoupons refills them before notifying the
     * adapters.
     */
    private List<UserCouponBean> availableCoupons = new ArrayList<>();  // 已选中的抵用券
    private List<UserCouponBean> unselectedCoupons = new ArrayList<>(); // 未选中的抵用券
    private List<UserCouponBean> unselectedParkCoupons = new ArrayList<>(); // 未选中的车场抵用券
    private List<UserCouponBean> unavailableCoupons = new ArrayList<>(); // 不可用的抵用券
    // 当前已选中的抵用券类型与位置映射
    private Map<String, Map<Integer, Integer>> selectedCouponCounts = new HashMap<>();
    // 已保存的抵用券类型与位置映射
    private Map<String, Map<Integer, Integer>> savedCouponCounts = new HashMap<>();
    // 当前已选中的抵用券类型与面值映射
    private Map<String, Double> selectedCouponMoney = new HashMap<>();
    // 已保存的抵用券类型与面值映射
    private Map<String, Double> savedCouponMoney = new HashMap<>();
    // 当前已选中的抵用券类型与ID映射
    private Map<String, Long> selectedCouponIds = new HashMap<>();
    // 已保存的抵用券类型与ID映射
    private Map<String, Long> savedCouponIds = new HashMap<>();
    /**
     * Prefix of the coupon summary line; checking or unchecking a coupon sets it to 您已选中抵用券, and
     * closing the dialog without confirming restores it from couponSummary, which only the confirm
     * button and the coupon load update.
     */
    private String couponHint;                          // 抵用券提示文本
    private String couponSummary;                       // 已保存的抵用券提示文本
    private Dialog renewDialog;                         // 立即续费对话框
    private PaymentDialog paymentTypeDialog;            // 支付类型对话框
    private CouponAdapter2 unavailableCouponAdapter;    // 不可用抵用券适配器
    private CouponListAdapter availableCouponAdapter;   // 可用抵用券适配器
    private RenewInfoAdapter renewInfoAdapter;          // 续费信息适配器

    private RadioButton availableRadio;                 // 可用抵用券单选按钮
    private RadioButton notAvailableRadio;              // 不可用抵用券单选按钮

    /**
     * Refilled with parkSeq and spaceId on every details load and handed to ParkNavigator together
     * with the park's coordinates when the navigation button is tapped.
     */
    private Bundle navigationBundle = new Bundle();     // 导航参数
    private double walletBalance;                       // 账户余额
    private String parkSeq;                             // 车场ID
    private OrderDetailsInfo orderDetails;              // 订单详情
    /**
     * Drives the countdown text in statusHint, either for the payment deadline of an unpaid order
     * or for the remaining free parking time; each details load cancels the timer it finds before
     * its branch starts another, and onDestroy cancels it too.
     */
    private CountDownHelper countdown;                  // 计时帮助类
    /**
     * While true, setPayTypes resets paymentCode to the first offered type. A pull-to-refresh
     * clears it so the user's chosen code survives the reload, and setPayTypes sets it back to
     * true only when that chosen code is "17".
     */
    private boolean isInitialLoad = true;               // 是否按默认支付方式显示
    /**
     * Set on each details load to true when the order has no overtime text and a positive
     * parkSeconds; it starts the free-time countdown, shows the renew bar and makes the renew
     * dialog mirror the reservation's payment rows.
     */
    private boolean freeParkingActive;                  // 是否处于免费停车倒计时

    // 一网通支付结果回调
    private e cmbResponseHandler = new e() {
        // Callback given to the cmbapi call in onActivityResult. Only a response whose a is 0
        // leads anywhere; other values leave the screen as it is.
        @Override
        public void a(h response) {
            if (response.a == 0) {
                // A raw status 3 order with renew hours is a renewal, so it reloads in place;
                // every other order opens ReserveSuccessActivity with the park and order ids and
                // finishes this screen so back does not return to it.
                if (orderDetails.getStatus() == 3 && orderDetails.getRenewTime() > 0) {
                    refreshOrderDetails();
                    return;
                }
                Intent intent = new Intent(OrderDetailsDaxingActivity.this, ReserveSuccessActivity.class);
                intent.putExtra("ParkSeq", orderDetails.getParkSeq().toString());
                intent.putExtra("OrderId", OrderDetailsDaxingActivity.this.getIntent().getStringExtra("OrderId"));
                OrderDetailsDaxingActivity.this.startActivity(intent);
                OrderDetailsDaxingActivity.this.finish();
            }
        }
    };

    /**
     * 绑定点击监听器。
     */
    private void bindListeners() {
        // All buttons share clickListener, which dispatches by view id; the coupon and renew
        // dialogs wire their own listeners when they are built, and pull-to-refresh goes to
        // onRefreshListener.
        swipeRefresh.setOnRefreshListener(onRefreshListener);
        statusButton.setOnClickListener(clickListener);
        addressNavigationButton.setOnClickListener(clickListener);
        modifyPlateButton.setOnClickListener(clickListener);
        modifyInTimeButton.setOnClickListener(clickListener);
        cancelReserveButton.setOnClickListener(clickListener);
        cancelOrderButton.setOnClickListener(clickListener);
        immediatePaymentButton.setOnClickListener(clickListener);
        reservePaymentType.setOnClickListener(clickListener);
        reservePaymentVoucher.setOnClickListener(clickListener);
        seekLaneNavigation.setOnClickListener(clickListener);
        renewNowButton.setOnClickListener(clickListener);
    }

    /**
     * 创建抵用券对话框
     */
    private void showCouponDialog() {
        // Builds a fresh bottom dialog, fresh adapters and fresh references to its radios, summary
        // text and empty views on every call. It must run before the coupon list answer arrives,
        // because loadCoupons writes to all of these; the status 1, status 10 and renewal paths
        // all call it before the request that leads to loadCoupons.
        couponDialog = new Dialog(this, R.style.FloatingDialog);
        couponDialog.setContentView(R.layout.dialog_coupon);
        // Outside touches do not close it; the back key cancels it, and the cancel listener below
        // then runs the close button's rollback.
        couponDialog.setCanceledOnTouchOutside(false);
        couponDialog.getWindow().setGravity(Gravity.BOTTOM);
        couponDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        TextView couponInstruction = (TextView) couponDialog.findViewById(R.id.coupon_instruction);
        couponInstruction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogHelper2().showCouponRules(OrderDetailsDaxingActivity.this);
            }
        });
        ImageView couponClose = (ImageView) couponDialog.findViewById(R.id.coupon_close);
        couponClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Discards unconfirmed changes by copying the saved maps over the working ones, so
                // reopening shows the last confirmed selection; e.g. confirming two coupons,
                // checking a third and closing leaves only the two.
                selectedCouponCounts.clear();
                selectedCouponCounts.putAll(savedCouponCounts);
                selectedCouponIds.clear();
                selectedCouponIds.putAll(savedCouponIds);
                selectedCouponMoney.clear();
                selectedCouponMoney.putAll(savedCouponMoney);
                if (couponDialog.isShowing()) {
                    couponDialog.dismiss();
                }
                // The summary prefix also returns to the confirmed one before updateCouponSummary
                // rebuilds the line from the restored money map.
                couponHint = couponSummary;
                updateCouponSummary();
            }
        });
        // Cancelling with the back key goes through the same rollback as the close icon, so both
        // exits leave the saved selection untouched.
        couponDialog.setOnCancelListener(dialog -> couponClose.performClick());
        final ViewPager viewPager = (ViewPager) couponDialog.findViewById(R.id.coupon_viewpager);
        availableRadio = (RadioButton) couponDialog.findViewById(R.id.available_radio);
        availableRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a radio moves the pager; the bold and normal typefaces are set by hand
                // because the radio checked state alone does not change the font.
                viewPager.setCurrentItem(0);
                availableRadio.setTypeface(null, Typeface.BOLD);
                availableRadio.invalidate();
                notAvailableRadio.setTypeface(null, Typeface.NORMAL);
                notAvailableRadio.invalidate();
            }
        });
        notAvailableRadio = (RadioButton) couponDialog.findViewById(R.id.not_available_radio);
        notAvailableRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
                notAvailableRadio.setTypeface(null, Typeface.BOLD);
                notAvailableRadio.invalidate();
                availableRadio.setTypeface(null, Typeface.NORMAL);
                availableRadio.invalidate();
            }
        });

        // Page 0 holds the usable coupons, the summary line and the confirm button; page 1 holds
        // the unusable coupons. Each page has its own empty view and message.
        List<View> views = new ArrayList<>();
        View availableView = getLayoutInflater().inflate(R.layout.available_coupon_list, null); // 可用的抵用券列表视图
        View notAvailableView = getLayoutInflater().inflate(R.layout.not_available_coupon_list, null); // 不可用的抵用券列表视图
        couponCheckText = (TextView) availableView.findViewById(R.id.coupon_check_text);
        availableEmptyLayout = (LinearLayout) availableView.findViewById(R.id.no_msg);
        unavailableEmptyLayout = (LinearLayout) notAvailableView.findViewById(R.id.no_msg);
        ((ImageView) availableView.findViewById(R.id.no_image)).setImageResource(R.mipmap.collect_novehicles_icon);
        ((ImageView) notAvailableView.findViewById(R.id.no_image)).setImageResource(R.mipmap.collect_novehicles_icon);
        ((TextView) availableView.findViewById(R.id.no_text)).setText("没有可用抵用券哦~");
        ((TextView) notAvailableView.findViewById(R.id.no_text)).setText("还没有哦~");
        Button determineButton = (Button) availableView.findViewById(R.id.determine_button);
        determineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onClick(View view) {
                // Confirming copies the working selection into the saved maps and the summary
                // prefix into couponSummary, then applies the total to the reservation rows.
                savedCouponCounts.clear();
                savedCouponCounts.putAll(selectedCouponCounts);
                savedCouponMoney.clear();
                savedCouponMoney.putAll(selectedCouponMoney);
                savedCouponIds.clear();
                savedCouponIds.putAll(selectedCouponIds);
                couponSummary = couponHint;
                double couponMoney = 0;
                for (String key : selectedCouponMoney.keySet()) {
                    couponMoney += selectedCouponMoney.get(key);
                }
                // A zero total reads as 未使用，去选择 only when usable coupons exist; with none usable
                // the row shows the zero total with a minus sign.
                if (couponMoney == 0 && couponUsedCount > 0) {
                    reservePaymentVoucher.setText("未使用，去选择");
                } else {
                    reservePaymentVoucher.setText("-¥ " + NumberFormatUtils.formatTwoDecimals(couponMoney));
                }
                // The subtraction goes through PreciseMath and is floored at 0: price 20 with
                // coupons totalling 8 gives 12, while coupons totalling 25 give 0.
                payableAmount = PreciseMath.subtract(price, couponMoney) > 0 ?
                        PreciseMath.subtract(price, couponMoney) : 0;
                reserveNeedPayment.setText("¥ " + NumberFormatUtils.formatTwoDecimals(payableAmount));
                if (couponDialog.isShowing()) {
                    couponDialog.dismiss();
                }
                // Relabels the balance option against the new payable amount and, while free
                // parking runs, copies the updated rows into the renew dialog.
                refreshPayTypeDisplay();
            }
        });

        PinnedHeaderListView listView = (PinnedHeaderListView) availableView.findViewById(R.id.pinned_header_listview);
        RecyclerView recyclerView = (RecyclerView) notAvailableView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives the preselected list plus the two unselected lists. Its callback
        // keeps at most one coupon per coupon type, since checking a coupon overwrites the entry
        // for its type and unchecking removes it.
        availableCouponAdapter = new CouponListAdapter(this, availableCoupons, unselectedCoupons, unselectedParkCoupons, new CouponListAdapter.CouponSelectionListener() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onCouponChecked(UserCouponBean coupon, boolean isChecked) {
                if (isChecked) {
                    selectedCouponIds.put(coupon.getCouponType(), coupon.getCouponId());
                    selectedCouponMoney.put(coupon.getCouponType(), coupon.getCouponMoney());
                } else {
                    selectedCouponIds.remove(coupon.getCouponType());
                    selectedCouponMoney.remove(coupon.getCouponType());
                }
                // Any change by the user switches the prefix from the recommended text set by
                // loadCoupons to the user-selected one.
                couponHint = "您已选中抵用券";
                // 更新抵用券文本
                updateCouponSummary();
            }
        });
        listView.setAdapter(availableCouponAdapter);
        unavailableCouponAdapter = new CouponAdapter2(this, unavailableCoupons);
        recyclerView.setAdapter(unavailableCouponAdapter);

        views.add(availableView);
        views.add(notAvailableView);
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(views);
        // Page 0 is shown first, matching the usable radio that the page listener and the coupon
        // answer label.
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping to a page checks the matching radio and bolds it; a tap on a radio
                // reaches the same state through setCurrentItem.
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
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void refreshPayTypeDisplay() {
        // Only code "17" needs relabeling after a coupon change, because its text compares the
        // balance with payableAmount: a balance of 10 against 12 reads 余额不足, against 8 reads 余额支付,
        // followed by the formatted balance.
        if (!TextUtils.isEmpty(paymentCode) && paymentCode.equals("17")) {
            reservePaymentType.setText((walletBalance >= payableAmount ? "余额支付" : "余额不足") +
                    "(剩余¥ " + NumberFormatUtils.formatTwoDecimals(walletBalance) + ")");
            reservePaymentType.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.balance_big), null,
                    ContextCompat.getDrawable(this, R.mipmap.select_t), null);
        }
        // While the free-time countdown runs, the renew dialog copies the reservation voucher
        // row's visibility and text and the payable text, which were set from the same coupon
        // maps.
        if (freeParkingActive) {
            renewVoucherLayout.setVisibility(reserveVoucherLayout.getVisibility());
            renewPaymentVoucher.setText(reservePaymentVoucher.getText());
            renewNeedPayment.setText(reserveNeedPayment.getText());
            if (!TextUtils.isEmpty(renewPaymentCode) && renewPaymentCode.equals("17")) {
                renewPaymentType.setText(reservePaymentType.getText());
                renewPaymentType.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.balance_big), null,
                        ContextCompat.getDrawable(this, R.mipmap.select_t), null);
            }
        }
    }

    private void onRenewPayTypeSelected(int index) {
        // The value PaymentDialog reports is stored as the code string itself, e.g. 17 becomes
        // "17", so it has to match the codes compared in the label mappings.
        renewPaymentCode = "" + index;
        updateRenewPayTypeView();
    }

    private void onPayTypeSelected(int index) {
        // Same as the renewal case: the reported value becomes paymentCode as text, then the
        // reservation row, fee texts and voucher row are redrawn for it.
        paymentCode = "" + index;
        updatePayTypeView();
    }

    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Clearing the flag keeps the current paymentCode through this reload, because
            // setPayTypes resets it to the first offered type only while the flag is true.
            isInitialLoad = false;
            refreshOrderDetails();
        }
    };

    /**
     * 更新抵用券汇总信息
     */
    private void updateCouponSummary() {
        // One coupon counts per type key, and their money is summed: types holding 5 and 3 give
        // 您已选中抵用券2张，共抵扣¥ followed by 8 formatted, and the color span is given the index of "¥ " as
        // its start.
        double couponMoney = 0;
        for (String key : selectedCouponMoney.keySet()) {
            couponMoney += selectedCouponMoney.get(key);
        }

        String couponHintText;
        if (selectedCouponMoney.size() > 0) {
            couponHintText = couponHint + selectedCouponMoney.size() + "张，共抵扣¥ " + NumberFormatUtils.formatTwoDecimals(couponMoney);
            SpannableString hintSpan = SpanUtils.colorSpan(couponHintText, couponHintText.indexOf("¥ "), 0, getResources().getColor(R.color.orange_light));
            couponCheckText.setText(hintSpan);
        } else {
            // An empty money map, after unchecking everything or rolling back to an empty saved
            // set, falls back to the plain prompt.
            couponCheckText.setText("请选择抵用券");
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Views are told apart by id, so every button registered in bindListeners must have a
            // case here or it falls into the empty default.
            switch (v.getId()) {
                case R.id.order_details_status_button:      // 订单状态按钮 - 再次预定
                    // With screenSwitch 1 the button reads 一键升屏 and opens the web page; otherwise
                    // it rebooks at the same park.
                    if (orderDetails.getScreenSwitch() == 1) {
                        Intent intent = new Intent(OrderDetailsDaxingActivity.this, WebActivity.class);
                        intent.putExtra("WebFlags", 92);
                        // The web page receives the order id, park id, plate and space number
                        // joined as one query string under the WebFlags value 92.
                        intent.putExtra("WebParams", "orderId=" + orderDetails.getOrderId() + "&parkId=" + orderDetails.getParkSeq().toString() + "&carNum=" + orderDetails.getCarNumber() + "&spaceName=" + orderDetails.getSpaceNum());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(OrderDetailsDaxingActivity.this, ReserveParkingActivity.class);
                        intent.putExtra("parkId", "" + orderDetails.getParkSeq());
                        intent.putExtra("address", orderDetails.getAddress());
                        intent.putExtra("parkName", orderDetails.getParkName());
                        intent.putExtra("reserveBean", "");
                        startActivity(intent);
                        // Only the rebooking path finishes this screen; the web path leaves it in
                        // place underneath.
                        OrderDetailsDaxingActivity.this.finish();
                    }
                    break;
                case R.id.order_details_address_navigation: // 地址导航
                    ParkNavigator navigation = new ParkNavigator(OrderDetailsDaxingActivity.this);
                    // Drives to the park's latitude and longitude, passing the bundle that holds
                    // parkSeq and spaceId.
                    navigation.openDriveRouteWithBundle(orderDetails.getLat(), orderDetails.getLng(), navigationBundle);
                    break;
                case R.id.order_details_modify_plate:
                    // RapidClickChecker drops a second tap that comes too soon after the first, so
                    // only one plate dialog is built per quick burst of taps.
                    if (!RapidClickChecker.isRapidClick()) {
                        plateDialog = new ModifyPlateDialog(OrderDetailsDaxingActivity.this, String.valueOf(orderDetails.getUserId()), orderDetails.getOrderId(), orderDetails.getCarNumber());
                    }
                    break;
                case R.id.order_details_modify_inTime:
                    // isModifyTime 0 opens the picker at the current planned start; 1 and 2 only
                    // explain, via toasts, why the time cannot change; any other value does
                    // nothing.
                    if (orderDetails.getIsModifyTime() == 0) {
                        showModifyTimeDialog(orderDetails.getPlanStartTimeStr());
                    } else if (orderDetails.getIsModifyTime() == 1) {
                        ToastUtils.showCentered("只能修改一次，您已修改了1次", Toast.LENGTH_SHORT);
                    } else if (orderDetails.getIsModifyTime() == 2) {
                        ToastUtils.showCentered("不可修改，距离预定入场时间不足2小时", Toast.LENGTH_SHORT);
                    }
                    break;
                case R.id.order_detail_cancel_reserve:
                    // Asks the server first (message 2); only a status 0 answer leads to the
                    // confirmation dialog and then to ReserveCancelActivity, and any other status
                    // shows the 15-minute failure dialog.
                    cancelParkingBooking(getIntent().getStringExtra("OrderId"));
                    break;
                case R.id.order_details_cancel_order:       // 取消订单
                    // Cancels directly; the answer is handled in cancelBookedOrder's own callback,
                    // not through messageHandler.
                    cancelBookedOrder(getIntent().getStringExtra("OrderId"));
                    break;
                case R.id.order_details_immediately_payment:
                    // Without a payment code (pay types not loaded yet) no payment starts.
                    if (!RapidClickChecker.isRapidClick() && !TextUtils.isEmpty(paymentCode)) {
                        // For code "17" the checks run in order: no balance with wallet_flag "0"
                        // prompts password setup, a balance below payableAmount shows the
                        // shortfall, and a required reset blocks payment; e.g. balance 10 against
                        // 12 stops at the second. Past them, a raw status 1 order pays price with
                        // 0 in the two arguments where any other status passes 4 and the renew
                        // hours with the renewal money.
                        if ("17".equals(paymentCode) && walletBalance == 0 && "0".equals(PrefsUtils.getString("wallet_flag", ""))) {
                            new DialogHelper2().showPasswordSetupHint(OrderDetailsDaxingActivity.this);
                        } else if ("17".equals(paymentCode) && (walletBalance - payableAmount) < 0) {
                            new DialogHelper2().showInsufficientBalance(OrderDetailsDaxingActivity.this, walletBalance);
                        } else if ("17".equals(paymentCode) && !TextUtils.isEmpty(payPasswordReset) && payPasswordReset.equals("1")) {
                            new PayFlow().showResetPasswordDialog(OrderDetailsDaxingActivity.this, "交易密码已输错3次，为确保账户安全，请重置密码");
                        } else if (1 == orderDetails.getStatus()) {
                            //未付款
                            new PayFlow().setPayInfo(OrderDetailsDaxingActivity.this, orderDetails.getParkSeq().toString(), AppPrefs.getUserId(), payableAmount, price, 0, Integer.parseInt(paymentCode), 0, getIntent().getStringExtra("OrderId"), joinSelectedCouponIds());
                        } else {
                            //续费
                            new PayFlow().setPayInfo(OrderDetailsDaxingActivity.this, orderDetails.getParkSeq().toString(), AppPrefs.getUserId(), payableAmount, orderDetails.getRenewMoney(), 4, Integer.parseInt(paymentCode), orderDetails.getRenewTime(), getIntent().getStringExtra("OrderId"), joinSelectedCouponIds());
                        }
                    }
                    break;
                case R.id.order_details_reserve_payment_type:
                    // The chooser needs the offered code list, which only arrives with the unpaid
                    // pay-info answer, so taps before that are ignored.
                    if (!TextUtils.isEmpty(payType)) {
                        showPayTypeDialog();
                    }
                    break;
                case R.id.order_details_reserve_payment_voucher:
                    // Opens the dialog built by showCouponDialog; repeated taps while it shows do
                    // nothing.
                    if (!couponDialog.isShowing()) {
                        couponDialog.show();
                    }
                    break;
                case R.id.order_details_seeklane_navigation:
                    if (orderDetails != null) {
                        // The map SDK is initialized right before the map screen opens, which
                        // receives only the space id.
                        SdkInitializer.getInstance().initMap();
                        Intent intent = new Intent(OrderDetailsDaxingActivity.this, FMMapActivity.class);
                        intent.putExtra("spaceId", "" + orderDetails.getSpaceId());
                        startActivity(intent);
                    }
                    break;
                case R.id.order_detail_renew_now:
                    // Queries the renewal quote (message 7); its answer rebuilds the coupon
                    // dialog, applies the renewal price and opens the renew dialog.
                    if (!RapidClickChecker.isRapidClick()) {
                        renewOrder(getIntent().getStringExtra("OrderId"));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reserves bottom space equal to the bottom panel in use: the payment bar for a raw unpaid
     * order or a renewal not yet paid (raw status 3, renew hours, no renew order time), otherwise
     * the renew bar when visible, otherwise none. Measuring with UNSPECIFIED specs gives the
     * panel's natural height even before it has been laid out.
     */
    private void adjustRefreshMargin() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) swipeRefresh.getLayoutParams();
        if (1 == orderDetails.getStatus() || (orderDetails.getStatus() == 3 && orderDetails.getRenewTime() > 0 && orderDetails.getRenewOrderTime() == null)) {
            paymentLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    , View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            layoutParams.bottomMargin = paymentLayout.getMeasuredHeight();
        } else if (renewLayout.getVisibility() == View.VISIBLE) {
            renewLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    , View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            layoutParams.bottomMargin = renewLayout.getMeasuredHeight();
        } else {
            layoutParams.bottomMargin = 0;
        }
        swipeRefresh.setLayoutParams(layoutParams);
    }

    /**
     * 显示续费支付类型对话框
     *
     * @param payTypes 支付类型列表
     */
    private void showRenewPayTypeDialog(String payTypes) {
        // A new chooser is built on every tap, preselecting renewPaymentCode; it also receives
        // parkSeq, walletBalance and payableAmount, and the chosen value comes back through
        // onRenewPayTypeSelected.
        paymentTypeDialog = new PaymentDialog(this, R.style.CommonDialog);
        paymentTypeDialog.setTitle(getString(R.string.choose_payment_type), R.color.black_light);
        paymentTypeDialog.hideTitleLine();
        paymentTypeDialog.hideBodyText();
        paymentTypeDialog.hideBottomLayout();
        paymentTypeDialog.addPaymentOptions(payTypes, renewPaymentCode, parkSeq, walletBalance, payableAmount, position -> onRenewPayTypeSelected(position));
        paymentTypeDialog.show();
    }

    @SuppressLint("SetTextI18n")
    private void updateRenewPayTypeView() {
        // Same mapping as updatePayTypeView, including the "4" branch for VIP.
        renewPaymentType.setText(
                renewPaymentCode.equals("0") ? R.string.wechat_payment :
                        renewPaymentCode.equals("2") ? R.string.alipay_payment :
                                renewPaymentCode.equals("3") ? R.string.cmb_payment :
                                        renewPaymentCode.equals("4") ? R.string.vip_payment :
                                                R.string.integral_payment
        );
        renewPaymentType.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this,
                renewPaymentCode.equals("0") ? R.mipmap.wechat_big :
                        renewPaymentCode.equals("2") ? R.mipmap.zhifubao_big :
                                renewPaymentCode.equals("3") ? R.mipmap.cmb_big :
                                        renewPaymentCode.equals("4") ? R.mipmap.type_vip :
                                                R.mipmap.jifen_big
        ), null,
                ContextCompat.getDrawable(this, R.mipmap.select_t), null);
        // Code "17" then replaces the fallback text and icon with the balance label, judged
        // against payableAmount, the same amount the reservation rows use.
        if (renewPaymentCode.equals("17")) {
            renewPaymentType.setText((walletBalance >= payableAmount ? "余额支付" : "余额不足") +
                    "(剩余¥ " + NumberFormatUtils.formatTwoDecimals(walletBalance) + ")");
            renewPaymentType.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.balance_big), null,
                    ContextCompat.getDrawable(this, R.mipmap.select_t), null);
        }
    }

    /**
     * 显示支付类型对话框
     */
    private void showPayTypeDialog() {
        // Same chooser as for renewal but preselecting paymentCode from the payType list; the
        // chosen value comes back through onPayTypeSelected.
        paymentTypeDialog = new PaymentDialog(this, R.style.CommonDialog);
        paymentTypeDialog.setTitle(getString(R.string.choose_payment_type), R.color.black_light);
        paymentTypeDialog.hideTitleLine();
        paymentTypeDialog.hideBodyText();
        paymentTypeDialog.hideBottomLayout();
        paymentTypeDialog.addPaymentOptions(payType, paymentCode, parkSeq, walletBalance, payableAmount, position -> onPayTypeSelected(position));
        paymentTypeDialog.show();
    }

    /**
     * 更新支付类型视图
     */
    @SuppressLint("SetTextI18n")
    private void updatePayTypeView() {
        // Codes other than 0, 2, 3 and 4 fall through to the points text and icon, and "17"
        // replaces them just below.
        reservePaymentType.setText(
                paymentCode.equals("0") ? R.string.wechat_payment :
                        paymentCode.equals("2") ? R.string.alipay_payment :
                                paymentCode.equals("3") ? R.string.cmb_payment :
                                        paymentCode.equals("4") ? R.string.vip_payment :
                                                R.string.integral_payment
        );
        reservePaymentType.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this,
                paymentCode.equals("0") ? R.mipmap.wechat_big :
                        paymentCode.equals("2") ? R.mipmap.zhifubao_big :
                                paymentCode.equals("3") ? R.mipmap.cmb_big :
                                        paymentCode.equals("4") ? R.mipmap.type_vip :
                                                R.mipmap.jifen_big
        ), null,
                ContextCompat.getDrawable(this, R.mipmap.select_t), null);
        if (paymentCode.equals("17")) {
            reservePaymentType.setText((walletBalance >= payableAmount ? "余额支付" : "余额不足") +
                    "(剩余¥ " + NumberFormatUtils.formatTwoDecimals(walletBalance) + ")");
            reservePaymentType.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.balance_big), null,
                    ContextCompat.getDrawable(this, R.mipmap.select_t), null);
        }
        // Points are ten per unit and truncated by the int cast: price 12.34 gives 123积分; any
        // other code shows the raw price without two-decimal formatting.
        reserveServiceFee.setText(paymentCode.equals("1") ? ((int) (price * 10)) + "积分" : "¥ " + price);
        // The doubles are compared bit for bit; any difference, e.g. price 20 against original 25,
        // shows 25 as the fee and 20 as the amount paid, both in the chosen unit.
        if (Double.doubleToLongBits(price) != Double.doubleToLongBits(originalPrice)) {
            reserveServiceFee.setText(paymentCode.equals("1") ? ((int) (originalPrice * 10)) + "积分" : "¥ " + NumberFormatUtils.formatTwoDecimals(originalPrice));
            reservePayMoney.setText(paymentCode.equals("1") ? ((int) (price * 10)) + "积分" : "¥ " + NumberFormatUtils.formatTwoDecimals(price));
        }

        // Points ("1") and code "4" never show the voucher row, and neither does an account with
        // no coupons at all.
        reserveVoucherLayout.setVisibility(!paymentCode.equals("1") && !paymentCode.equals("4") &&
                couponUsedCount + couponUnusedCount != 0 ? View.VISIBLE : View.GONE);

    }

    /**
     * Cancels the booked order outright; on success it reloads this screen and broadcasts
     * order_list_refresh so other lists reload as well.
     */
    private void cancelBookedOrder(String orderId) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("orderId", orderId);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.firstPath + "/order/cancleBookOrder.do",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        LogUtils.i(arg0.result);
                        // When showRefusal returns true for the answer, nothing else happens: no
                        // success toast, no reload and no broadcast.
                        if (ToastUtils.showRefusal(arg0.result)) {
                            return;
                        }
                        ToastUtils.showText("订单取消成功");
                        refreshOrderDetails();
                        BroadcastHelper helper = new BroadcastHelper();
                        helper.sendBroadcast(OrderDetailsDaxingActivity.this, "order_list_refresh");
                    }
                });
    }


    /**
     * Builds and shows the renewal sheet for the quoted hours, date, list price and discounted
     * price. The sheet's payment row keeps its own code in renewPaymentCode, while coupons and
     * payableAmount are shared with the reservation rows.
     */
    private void showRenewDialog(final int renewTime, String renewDate, double price, final double discountPrice, final String payTypes) {
        renewDialog = new Dialog(this, R.style.CommonDialog);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_renew, null);
        renewDialog.setContentView(dialogView);
        renewDialog.getWindow().setGravity(Gravity.BOTTOM);
        renewDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The content view is already set, so the views can be looked up after show; they are
        // bound only after the sheet is visible.
        renewDialog.show();

        ImageView renewClose = (ImageView) renewDialog.findViewById(R.id.renew_now_close);
        TextView renewTimes = (TextView) renewDialog.findViewById(R.id.renew_now_time);
        TextView renewDates = (TextView) renewDialog.findViewById(R.id.renew_now_date);
        TextView renewServiceFee = (TextView) renewDialog.findViewById(R.id.renew_now_reserve_service_fee);
        LinearLayout renewPayMoneyLayout = (LinearLayout) renewDialog.findViewById(R.id.renew_now_reserve_paymoney_layout);
        TextView renewPayMoney = (TextView) renewDialog.findViewById(R.id.renew_now_reserve_pay_money);
        // These fields are replaced on every build, so refreshPayTypeDisplay and loadWalletInfo
        // always write to the newest sheet.
        renewVoucherLayout = (LinearLayout) renewDialog.findViewById(R.id.renew_now_reserve_voucher_layout);
        renewPaymentVoucher = (TextView) renewDialog.findViewById(R.id.renew_now_reserve_payment_voucher);
        renewNeedPayment = (TextView) renewDialog.findViewById(R.id.renew_now_reserve_need_payment);
        renewPaymentType = (TextView) renewDialog.findViewById(R.id.renew_now_reserve_payment_type);
        renewPaymentVoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!couponDialog.isShowing()) {
                    couponDialog.show();
                }
            }
        });
        Button renewNow = (Button) renewDialog.findViewById(R.id.renew_now_immediately_payment);
        renewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renewDialog.dismiss();
            }
        });

        renewTimes.setText(renewTime + "小时");
        renewDates.setText(renewDate);
        renewServiceFee.setText("¥ " + price);
        // Any difference between the two prices strikes through the list price and shows the
        // discounted one; e.g. 30 against 24 shows both, while equal prices leave the paid row
        // hidden.
        if (Double.doubleToLongBits(discountPrice) != Double.doubleToLongBits(price)) {
            renewServiceFee.setTextColor(getResources().getColor(R.color.gray_light));
            renewServiceFee.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            renewPayMoneyLayout.setVisibility(View.VISIBLE);
            renewPayMoney.setText("¥ " + discountPrice);
        }
        // The first offered code becomes the default, e.g. "3,0" gives "3"; a single code is used
        // as is.
        renewPaymentCode = payTypes.contains(",") ? payTypes.substring(0, payTypes.indexOf(",")) : payTypes;
        renewPaymentType.setText(renewPaymentCode.equals("0") ? R.string.wechat_payment :
                renewPaymentCode.equals("2") ? R.string.alipay_payment :
                        renewPaymentCode.equals("3") ? R.string.cmb_payment :
                                renewPaymentCode.equals("4") ? R.string.vip_payment :
                                        R.string.integral_payment);
        renewPaymentType.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this,
                renewPaymentCode.equals("0") ? R.mipmap.wechat_big :
                        renewPaymentCode.equals("2") ? R.mipmap.zhifubao_big :
                                renewPaymentCode.equals("3") ? R.mipmap.cmb_big :
                                        renewPaymentCode.equals("4") ? R.mipmap.type_vip :
                                                R.mipmap.jifen_big
        ), null,
                ContextCompat.getDrawable(this, R.mipmap.select_t), null);
        renewPaymentType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(payTypes)) {
                    showRenewPayTypeDialog(payTypes);
                }
            }
        });
        renewNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same three balance checks as the main pay button, in the same order, but keyed
                // on renewPaymentCode; the shortfall still compares with the shared payableAmount.
                if ("17".equals(renewPaymentCode) && walletBalance == 0 && "0".equals(PrefsUtils.getString("wallet_flag", ""))) {
                    new DialogHelper2().showPasswordSetupHint(OrderDetailsDaxingActivity.this);
                } else if ("17".equals(renewPaymentCode) && (walletBalance - payableAmount) < 0) {
                    new DialogHelper2().showInsufficientBalance(OrderDetailsDaxingActivity.this, walletBalance);
                } else if ("17".equals(renewPaymentCode) && !TextUtils.isEmpty(payPasswordReset) && payPasswordReset.equals("1")) {
                    new PayFlow().showResetPasswordDialog(OrderDetailsDaxingActivity.this, "交易密码已输错3次，为确保账户安全，请重置密码");
                } else {
                    PayFlow payFlow = new PayFlow();
                    // Pays the discounted price with 4 and the quoted renew hours; the sheet
                    // closes only on this path, so a failed balance check leaves it open.
                    payFlow.setPayInfo(OrderDetailsDaxingActivity.this, orderDetails.getParkSeq().toString(), AppPrefs.getUserId(), payableAmount, discountPrice, 4, Integer.parseInt(renewPaymentCode), renewTime, getIntent().getStringExtra("OrderId"), joinSelectedCouponIds());
                    renewDialog.dismiss();
                }
            }
        });
    }

    /**
     * Joins the working coupon ids in the map's iteration order, e.g. two selected types with ids
     * 101 and 202 give "101,202" in either order; no selection gives an empty string.
     */
    private String joinSelectedCouponIds() {
        StringBuilder stringBuilder = new StringBuilder();
        for (String key : selectedCouponIds.keySet()) {
            stringBuilder.append(selectedCouponIds.get(key));
            stringBuilder.append(",");
        }
        // Drops the trailing comma left by the loop; the length check keeps an empty builder from
        // being cut.
        return stringBuilder.length() > 0 ? stringBuilder.toString().substring(0, stringBuilder.length() - 1) : stringBuilder.toString();
    }

    /**
     * Empties the four lists in place so the adapters never show last load's coupons mixed with
     * the new ones; the selection maps are left to loadCoupons.
     */
    private void reloadCoupons() {
        availableCoupons.clear();
        unselectedCoupons.clear();
        unselectedParkCoupons.clear();
        unavailableCoupons.clear();
        loadCoupons(orderDetails.getParkSeq().toString());
    }

    /**
     * 加载抵用券列表
     */
    private void loadCoupons(String parkId) {
        // Asks for coupons of this park and user with couponType "1"; the answer fills the lists,
        // marks the recommended coupons as selected and saved, and recomputes payableAmount.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("parkId", parkId);
        params.addQueryStringParameter("userId", AppPrefs.getUserId());
        params.addQueryStringParameter("couponType", "1");
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.secondPath + "/coupon/couponList",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
                    }

                    @Override
                    @SuppressLint("SetTextI18n")
                    public void onSuccess(ResponseInfo<String> arg0) {
                        LogUtils.i(arg0.result);
                        try {
                            JSONObject jsonObject = new JSONObject(arg0.result);
                            // Only a status 0 answer changes anything; other answers and JSON
                            // errors leave the earlier coupon state and labels on screen.
                            if (jsonObject.getInt("status") == 0) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                couponUsedCount = data.getInt("couponUseTotal");
                                couponUnusedCount = data.getInt("couponNotUseTotal");

                                availableRadio.setText("可用抵用券(" + couponUsedCount + "）");
                                notAvailableRadio.setText("不可用抵用券(" + couponUnusedCount + "）");
                                // paymentCode must already be set here; the pay-info and renewal
                                // paths both set it before calling reloadCoupons.
                                if (paymentCode.equals("1") || paymentCode.equals("4") || couponUsedCount + couponUnusedCount == 0) {
                                    reserveVoucherLayout.setVisibility(View.GONE);
                                } else {
                                    reserveVoucherLayout.setVisibility(View.VISIBLE);
                                }

                                // With no usable coupons but some unusable ones, the row reads 不可用
                                // and the payable stays the full price; each page shows its empty
                                // view only when its own count is 0.
                                if (couponUsedCount == 0) {
                                    availableEmptyLayout.setVisibility(View.VISIBLE);
                                    if (couponUnusedCount > 0) {
                                        reservePaymentVoucher.setText("不可用");
                                        reserveNeedPayment.setText("¥ " + NumberFormatUtils.formatTwoDecimals(price));
                                        unavailableEmptyLayout.setVisibility(View.GONE);
                                    }
                                } else {
                                    availableEmptyLayout.setVisibility(View.GONE);
                                    if (couponUnusedCount == 0) {
                                        unavailableEmptyLayout.setVisibility(View.VISIBLE);
                                    }
                                }

                                // Coupons with isChecked "1" are recommended: they enter both the
                                // working and the saved maps and the selected list, and the rest
                                // go to the unselected list.
                                if (!data.isNull("couponUseList")) {
                                    Gson gson = new Gson();
                                    List<UserCouponBean> couponList = gson.fromJson(data.optString("couponUseList")
                                            , new TypeToken<List<UserCouponBean>>() {
                                            }.getType());
                                    if (couponList != null && couponList.size() > 0) {
                                        for (int i = 0; i < couponList.size(); i++) {
                                            if (couponList.get(i).getIsChecked() != null && couponList.get(i).getIsChecked().equals("1")) {
                                                selectedCouponMoney.put(couponList.get(i).getCouponType(), couponList.get(i).getCouponMoney());
                                                selectedCouponIds.put(couponList.get(i).getCouponType(), couponList.get(i).getCouponId());
                                                savedCouponMoney.put(couponList.get(i).getCouponType(), couponList.get(i).getCouponMoney());
                                                savedCouponIds.put(couponList.get(i).getCouponType(), couponList.get(i).getCouponId());
                                                availableCoupons.add(couponList.get(i));
                                                // This per-coupon text and payable are interim; the
                                                // total block below overwrites them from the whole
                                                // money map.
                                                reservePaymentVoucher.setText("-¥ " + NumberFormatUtils.formatTwoDecimals(couponList.get(i).getCouponMoney().doubleValue()));
                                                payableAmount = PreciseMath.subtract(price, couponList.get(i).getCouponMoney().doubleValue()) > 0 ?
                                                        PreciseMath.subtract(price, couponList.get(i).getCouponMoney().doubleValue()) : 0;
                                                reserveNeedPayment.setText("¥ " + NumberFormatUtils.formatTwoDecimals(payableAmount));
                                            } else {
                                                unselectedCoupons.add(couponList.get(i));
                                            }
                                        }
                                    }
                                }
                                // Park coupons follow the same split, into the selected list or
                                // the unselected park list, without touching the labels here.
                                if (!data.isNull("couponUseParkList")) {
                                    Gson gson = new Gson();
                                    List<UserCouponBean> unselectedParkList = gson.fromJson(data.optString("couponUseParkList")
                                            , new TypeToken<List<UserCouponBean>>() {
                                            }.getType());
                                    if (unselectedParkList != null && unselectedParkList.size() > 0) {
                                        for (int i = 0; i < unselectedParkList.size(); i++) {
                                            if (unselectedParkList.get(i).getIsChecked() != null && unselectedParkList.get(i).getIsChecked().equals("1")) {
                                                selectedCouponMoney.put(unselectedParkList.get(i).getCouponType(), unselectedParkList.get(i).getCouponMoney());
                                                selectedCouponIds.put(unselectedParkList.get(i).getCouponType(), unselectedParkList.get(i).getCouponId());
                                                savedCouponMoney.put(unselectedParkList.get(i).getCouponType(), unselectedParkList.get(i).getCouponMoney());
                                                savedCouponIds.put(unselectedParkList.get(i).getCouponType(), unselectedParkList.get(i).getCouponId());
                                                availableCoupons.add(unselectedParkList.get(i));
                                            } else {
                                                unselectedParkCoupons.add(unselectedParkList.get(i));
                                            }
                                        }
                                    }
                                }

                                // Unusable coupons are only listed; they never enter the selection
                                // maps.
                                if (!data.isNull("couponNotUseList")) {
                                    Gson gson = new Gson();
                                    List<UserCouponBean> unavailableCouponList = gson.fromJson(data.optString("couponNotUseList")
                                            , new TypeToken<List<UserCouponBean>>() {
                                            }.getType());
                                    if (unavailableCouponList != null && unavailableCouponList.size() > 0) {
                                        unavailableCoupons.addAll(unavailableCouponList);
                                        unavailableCouponAdapter.notifyDataSetChanged();
                                    }
                                }
                                // Recomputes the total over every type in the money map, e.g.
                                // recommended 5 and 3 give 8, and only a non-empty map rewrites
                                // the voucher and payable rows.
                                double couponMoney = 0.00;
                                for (String key : selectedCouponMoney.keySet()) {
                                    couponMoney += selectedCouponMoney.get(key);
                                }
                                if (selectedCouponMoney.size() > 0) {
                                    reservePaymentVoucher.setText("-¥ " + NumberFormatUtils.formatTwoDecimals(couponMoney));
                                    payableAmount = PreciseMath.subtract(price, couponMoney) > 0 ?
                                            PreciseMath.subtract(price, couponMoney) : 0;
                                    reserveNeedPayment.setText("¥ " + NumberFormatUtils.formatTwoDecimals(payableAmount));
                                }
                                // Both prefixes are set to the recommended text, so closing the
                                // dialog without changes keeps this summary.
                                couponHint = "已选中推荐抵用券";
                                couponSummary = "已选中推荐抵用券";
                                String couponHintText = couponSummary + selectedCouponMoney.size() + "张，共抵扣¥ " + NumberFormatUtils.formatTwoDecimals(couponMoney);
                                SpannableString hintSpan = SpanUtils.colorSpan(couponHintText, couponHintText.indexOf("¥ "), 0,
                                        getResources().getColor(R.color.orange_light));
                                couponCheckText.setText(hintSpan);

                                // 两种类型共用同一个位置映射
                                Map<Integer, Integer> couponPositions = new HashMap<>();
                                // Positions 0 and 1 go into one map registered under the first and
                                // second selected coupon's type; with one selected coupon only
                                // position 0 is set.
                                if (availableCoupons.size() > 0) {
                                    couponPositions.put(0, 0);
                                    selectedCouponCounts.put(availableCoupons.get(0).getCouponType(), couponPositions);
                                    savedCouponCounts.put(availableCoupons.get(0).getCouponType(), couponPositions);
                                }
                                if (availableCoupons.size() > 1) {
                                    couponPositions.put(1, 0);
                                    selectedCouponCounts.put(availableCoupons.get(1).getCouponType(), couponPositions);
                                    savedCouponCounts.put(availableCoupons.get(1).getCouponType(), couponPositions);
                                }
                                availableCouponAdapter.setSelectedCoupons(selectedCouponCounts);
                                // The usable page shows at most 4 unselected park coupons, and
                                // also caps the other unselected coupons at 4 when any park coupon
                                // exists; otherwise all of them are shown.
                                availableCouponAdapter.setReserveCount(unselectedParkCoupons.size() > 0 ? Math.min(unselectedCoupons.size(), 4) : unselectedCoupons.size());
                                availableCouponAdapter.setParkCount(Math.min(unselectedParkCoupons.size(), 4));
                                availableCouponAdapter.notifyDataSetChanged();

                                // Runs only after a successful load, so the balance label and
                                // bottom margin reflect the new payable amount and panel sizes.
                                refreshPayTypeDisplay();
                                adjustRefreshMargin();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 取消预定
     */
    public void cancelParkingBooking(String orderId) {
        // Posts the answer as message 2; the handler shows the confirmation only for status 0.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("orderId", orderId);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.firstPath + "/order/cancleBookParking.do",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        LogUtils.i(arg0.result);
                        Message message = messageHandler.obtainMessage();
                        message.what = 2;
                        message.obj = arg0.result;
                        messageHandler.sendMessage(message);
                    }
                });
    }

    /**
     * The confirm button (position 0) opens ReserveCancelActivity with request code 100 and leaves
     * this dialog open; 我点错了 just closes it. Outside touches do not close it.
     */
    private void showCancelConfirm() {
        commonDialog = new CommonDialog(this, R.style.CommonDialog, new CommonDialog.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                switch (position) {
                    case 0:
                        Intent intent = new Intent(OrderDetailsDaxingActivity.this, ReserveCancelActivity.class);
                        intent.putExtra("OrderId", getIntent().getStringExtra("OrderId"));
                        // A result code of 200 from any started screen reloads the details in
                        // onActivityResult.
                        startActivityForResult(intent, 100);
                        break;
                    case 1:
                        commonDialog.dismiss();
                        break;
                }
            }
        });
        commonDialog.setTitleText("您确定取消订单吗？", 0);
        commonDialog.setBodyText(Html.fromHtml("<font color=\"#ffa726\">"
                + "取消预定后，将不享受免费停车服务，" + "</font>停车所产生的费用将按机场收费标准计算，由机场收取。"
        ), 0);
        commonDialog.setBodyPadding(50, 50, 50, 50);
        commonDialog.addBottomButtons(new String[]{"确定取消", "我点错了"}, new int[]{R.color.gray_light, R.color.orange_light});
        commonDialog.setCancelOnTouchOutside(false);
        commonDialog.show();
    }

    /**
     * type 0 explains the 15-minute limit and any other value the opened ground lock; the shown
     * code only passes 0.
     */
    private void showCancelFailed(int type) {
        commonDialog = new CommonDialog(this, R.style.CommonDialog, new CommonDialog.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                commonDialog.dismiss();
            }
        });
        commonDialog.setTitleTextWithIcon("订单取消失败", 0, 0);
        commonDialog.hideTitleLine();
        commonDialog.setBodyText(type == 0 ? "您当前取消预定时间离预定入场时间不足15分钟!\n(取消预定必须在预定入场时间前15分钟取消)" : "您已打开地锁，订单不可取消"
                , R.color.color_808080);
        commonDialog.addBottomButtons(new String[]{"确定"}, new int[]{R.color.orange_light});
        commonDialog.setBodyTextSize(13);
        commonDialog.setCancelOnTouchOutside(false);
        commonDialog.show();
    }

    /**
     * detailType "0" asks for the details view; the answer goes to message 0, which redraws the
     * whole screen.
     */
    private void loadOrderDetails(String orderId) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("orderId", orderId);
        params.addQueryStringParameter("detailType", "0");
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.secondPath + "/parkOrder/getParkOrderDetails",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
                        if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                            swipeRefresh.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        // The refresh spinner stops as soon as loading progress is reported, and
                        // on failure, so a failed request never leaves it spinning.
                        if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                            swipeRefresh.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        LogUtils.i(arg0.result);
                        Message message = messageHandler.obtainMessage();
                        message.what = 0;
                        message.obj = arg0.result;
                        messageHandler.sendMessage(message);
                    }
                });
    }

    /**
     * Fetched on every resume so the balance label and checks use a current amount; a failed
     * request shows the no-network toast and keeps the old values.
     */
    private void loadWalletInfo() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", AppPrefs.getUserId());
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.secondPath + "/walletBalance/getWalletInfo",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ToastUtils.showToast(R.string.no_network);
                        LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
                    }

                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        LogUtils.i(arg0.result);
                        try {
                            JSONObject jsonObject = new JSONObject(arg0.result);
                            if (jsonObject.getInt("status") == 0) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                walletBalance = data.getDouble("money");
                                payPasswordReset = data.getString("isResetPayPassword");
                                // Relabels the balance options only when they are selected, since
                                // the text depends on balance against payableAmount.
                                if (!TextUtils.isEmpty(paymentCode) && paymentCode.equals("17")) {
                                    reservePaymentType.setText((walletBalance >= payableAmount ? "余额支付" : "余额不足") +
                                            "(剩余¥ " + NumberFormatUtils.formatTwoDecimals(walletBalance) + ")");
                                }
                                if (freeParkingActive && !TextUtils.isEmpty(renewPaymentCode) && renewPaymentCode.equals("17")) {
                                    renewPaymentType.setText((walletBalance >= payableAmount ? "余额支付" : "余额不足") +
                                            "(剩余¥ " + NumberFormatUtils.formatTwoDecimals(walletBalance) + ")");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Created at field initialization without a looper argument, so it handles messages on the
     * main thread one at a time; onDestroy removes pending messages.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @SuppressLint("SetTextI18n")
        @Override
        public boolean handleMessage(Message message) {
            // Stays empty; it is the fallback for the actual-paid value when the order has no pay
            // price.
            String fee = "";
            switch (message.what) {
                case 0:
                    try {
                        JSONObject jsonObject = new JSONObject((String) message.obj);
                        if (jsonObject.getInt("status") == 0) {
                            // An absent or empty orderDetails skips the redraw, but the renew list
                            // and settlement rows below still use the orderDetails from the
                            // previous load.
                            Object orderDetailsObj = jsonObject.opt("orderDetails");
                            if (orderDetailsObj != null) {
                                String orderDetailsStr = jsonObject.getString("orderDetails");
                                if (!"".equals(orderDetailsStr)) {
                                    Gson gson = new Gson();
                                    orderDetails = gson.fromJson(orderDetailsStr, new TypeToken<OrderDetailsInfo>() {
                                    }.getType());
                                    // parkSeq feeds the payment choosers and originalPrice the
                                    // strike-through comparisons in every later price display.
                                    parkSeq = "" + orderDetails.getParkSeq();
                                    originalPrice = orderDetails.getOriginalPrice();
                                    navigationBundle.putInt("parkSeq", orderDetails.getParkSeq());
                                    navigationBundle.putString("spaceId", "" + orderDetails.getSpaceId());
                                    setTitle("订单详情");

                                    // The server status is remapped into a local value for
                                    // renewals: status 3 with renew hours becomes 9 when a renew
                                    // order time exists and 10 when it does not, and status 4 with
                                    // renew hours becomes 11. orderDetails keeps the raw value,
                                    // which other methods read.
                                    int status = orderDetails.getStatus();
                                    int renewTime = orderDetails.getRenewTime();
                                    if (status == 3 && renewTime > 0 && orderDetails.getRenewOrderTime() != null) {
                                        status = 9; // 续费后停车中
                                    }

                                    if (status == 3 && renewTime > 0 && orderDetails.getRenewOrderTime() == null) {
                                        status = 10;    // 续费待支付
                                    }
                                    if (status == 4 && renewTime > 0) {
                                        status = 11;// 续费后已完成
                                    }
                                    // An unpaid order starts its payment countdown from the
                                    // server's seconds, and the finish listener reloads the screen
                                    // when the time runs out.
                                    if (1 == status) {
                                        loadUnpaidPayInfo();
                                        if (countdown != null) {
                                            countdown.cancel();
                                        }
                                        countdown = new CountDownHelper(statusHint, "支付剩余时间 ", Integer.parseInt(orderDetails.getSeconds()), 1);
                                        countdown.start();
                                        countdown.setFinishListener(new CountDownHelper.OnFinishListener() {
                                            @Override
                                            public void finish() {
                                                refreshOrderDetails();
                                            }
                                        });
                                        settlementLayout.setVisibility(View.GONE);
                                        // Built here, before the pay-info answer (message 1) can
                                        // be handled, because that answer reaches loadCoupons,
                                        // which writes into this dialog.
                                        showCouponDialog();
                                    } else {
                                        if (countdown != null) {
                                            countdown.cancel();
                                        }

                                        // The entry window text is colored from index 2 to just
                                        // past the admission time, which starts after the three
                                        // characters of 请在 and the space.
                                        if (2 == status) {//待入场
                                            SpannableString enterHint = SpanUtils.colorSpan("请在 " + orderDetails.getAdmissionTime() + " 时间内入场停车", 2,
                                                    orderDetails.getAdmissionTime().length() + 3, getResources().getColor(R.color.orange_light));
                                            statusHint.setText(enterHint);
                                        } else if (9 == status) {
                                            statusHint.setText("正在停车中，有问题请联系客服");
                                            String payTypes = orderDetails.getPayType() == null ? "" : orderDetails.getPayType();
                                            // Points payments show the pay price truncated to
                                            // whole points, e.g. 120.0 gives 120积分; others show
                                            // the raw pay price after ¥.
                                            payment.setText((payTypes.equals("积分支付") ? ((int) Double.parseDouble(orderDetails.getPayPrice())) + "积分" : "¥ " + orderDetails.getPayPrice()));
                                        } else if (10 == status) {
                                            // A renewal waiting for payment renames the screen,
                                            // shows the overtime and renewal price, rebuilds the
                                            // coupon dialog and applies the renewal money as the
                                            // new price.
                                            setTitle("预定服务续费");
                                            SpannableString payHint = SpanUtils.colorSpan("您已超出预定时段：" + orderDetails.getOverTimeStr(),
                                                    9, 0, getResources().getColor(R.color.orange_light));
                                            statusHint.setText(payHint);
                                            renewReservePrice.setText("¥ " + orderDetails.getRenewMoney());
                                            renewTimeFee.setText(orderDetails.getRenewDate() == null ? "" : orderDetails.getRenewDate());
                                            reserveTimeTitle.setText("预定服务续费");
                                            showCouponDialog();
                                            // applyPayTypes reads the free time from orderDetails
                                            // and reloads coupons when the renewal money is
                                            // positive.
                                            applyPayTypes(orderDetails.getRenewMoney(), orderDetails.getPayTypes());
                                        } else if (11 == status) {
                                            statusHint.setText("感谢您对停车百事通的支持，期待再次预定");
                                            String payTypes = orderDetails.getPayType() == null ? "" : orderDetails.getPayType();
                                            payment.setText((payTypes.equals("积分支付") ? ((int) Double.parseDouble(orderDetails.getPayPrice())) + "积分" : "¥ " + orderDetails.getPayPrice()));
                                        } else {
                                            // Statuses without their own branch take a fixed hint,
                                            // and any status not listed gets an empty hint.
                                            statusHint.setText(3 == status ? "正在停车中，有问题请联系客服" :
                                                    4 == status ? "感谢您对停车百事通的支持，期待再次预定" :
                                                            5 == status || 7 == status || 9 == status ? "您已取消订单，期待再次预定" :
                                                                    6 == status ? "退款将在24小时内退回原账户" :
                                                                            8 == status ? "预定后超时未入场，需要重新预定" : "");
                                        }

                                        // Plate and entry-time changes are offered only while
                                        // waiting to enter; the time button's background also
                                        // tells whether a change is still allowed.
                                        modifyPlateButton.setVisibility(2 == status ? View.VISIBLE : View.GONE);
                                        modifyInTimeButton.setVisibility(2 == status ? View.VISIBLE : View.GONE);
                                        modifyInTimeButton.setBackgroundResource(orderDetails.getIsModifyTime() == 0 ?
                                                R.drawable.shape_corners3_solid_ffa726 : R.drawable.shape_corners3_solid_fcd6a5);
                                        String payType = orderDetails.getPayType() == null ? "" : orderDetails.getPayType();

                                        // The settlement block needs a pay type and is never shown
                                        // for a renewal waiting for payment.
                                        settlementLayout.setVisibility(10 != status && !payType.equals("") ? View.VISIBLE : View.GONE);
                                        double totalMoney = orderDetails.getTotalMoney();
                                        reservePrice.setText("¥ " + NumberFormatUtils.formatTwoDecimals(totalMoney));

                                        // A total that differs from originalPrice strikes through
                                        // the original and shows the total as the amount paid,
                                        // e.g. 25 struck through above 20.
                                        if (Double.doubleToLongBits(totalMoney) != Double.doubleToLongBits(originalPrice)) {
                                            reservePrice.setText("¥ " + NumberFormatUtils.formatTwoDecimals(originalPrice));
                                            reservePrice.setTextColor(getResources().getColor(R.color.gray_light));
                                            reservePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                            settlementPayMoneyLayout.setVisibility(View.VISIBLE);
                                            settlementPayMoney.setText("¥ " + NumberFormatUtils.formatTwoDecimals(totalMoney));
                                        }
                                        if (orderDetails.getFreeTime() != null) {
                                            // Whole free hours print without a decimal point: 2.0
                                            // gives 1次免2小时, while 1.5 prints as 1.5.
                                            if (orderDetails.getFreeTime().intValue() - orderDetails.getFreeTime().doubleValue() == 0) {
                                                reserveFreeTime.setText("按次收费，1次免" + orderDetails.getFreeTime().intValue() + "小时停车费");
                                            } else {
                                                reserveFreeTime.setText("按次收费，1次免" + orderDetails.getFreeTime() + "小时停车费");
                                            }
                                        }
                                        paymentType.setText(payType);
                                        // Coupon-only payments get no icon; the other pay type
                                        // names map to their icons, and any unlisted name falls
                                        // back to the points icon.
                                        paymentType.setCompoundDrawablesWithIntrinsicBounds(payType.equals("抵用券支付") ? null :
                                                ContextCompat.getDrawable(OrderDetailsDaxingActivity.this, payType.equals("微信支付") ?
                                                        R.mipmap.wechat_big : payType.equals("支付宝支付") ? R.mipmap.zhifubao_big :
                                                        payType.equals("一网通支付") ? R.mipmap.cmb_big :
                                                                payType.equals("余额支付") ? R.mipmap.balance_big : R.mipmap.jifen_big)
                                                , null, null, null);
                                        // The coupon row shows only for non-points payments with a
                                        // coupon amount, as a negative two-decimal amount.
                                        voucherLayout.setVisibility(!payType.equals("积分支付") && !TextUtils.isEmpty(orderDetails.getCouponMoney()) ? View.VISIBLE : View.GONE);
                                        voucherPrice.setText(!payType.equals("积分支付") && !TextUtils.isEmpty(orderDetails.getCouponMoney()) ? "- ¥ " + NumberFormatUtils.formatTwoDecimals(Double.parseDouble(orderDetails.getCouponMoney())) : "");
                                        // No pay price gives just ¥; points payments print whole
                                        // points, e.g. 88.0 gives 88积分; others print the price
                                        // with two decimals.
                                        String payPrice = orderDetails.getPayPrice() == null ? "¥ " : payType.equals("积分支付") ? ((int) Double.parseDouble(orderDetails.getPayPrice())) + "积分" : "¥ " + NumberFormatUtils.formatTwoDecimals(Double.parseDouble(orderDetails.getPayPrice()));
                                        // Renewed orders (9 and 11) show the order total instead
                                        // of the single pay price.
                                        if (11 == status || 9 == status) {
                                            payPrice = "¥ " + NumberFormatUtils.formatTwoDecimals(orderDetails.getTotalMoney());
                                        }
                                        // The size span is given the index where 积分 starts for
                                        // points, or 0 and 1 around the ¥ sign otherwise, so only
                                        // the unit is resized.
                                        CharSequence charSequence = SpanUtils.sizeSpan(payPrice, payType.equals("积分支付") ? payPrice.length() - 2 : 0,
                                                payType.equals("积分支付") ? 0 : 1, getResources().getDimensionPixelSize(R.dimen.sp_13));
                                        totalFee.setText(orderDetails.getPayPrice() == null ? "" : charSequence);
                                        // Refund text shows for a cancelled order that was paid
                                        // other than fully by coupon, or for a completed refund.
                                        refundState.setVisibility((5 == status && null != orderDetails.getPayTime() && !payType.equals("抵用券支付")) || 7 == status ? View.VISIBLE : View.GONE);
                                        refundState.setText(5 == status ? "已退还" : 7 == status ? "退款成功" : "");
                                    }

                                    // Each load scrolls back to the top so the status card is
                                    // visible after a refresh.
                                    scrollView.scrollTo(0, 0);
                                    statusBack.setBackgroundResource(1 == status || 10 == status ? R.drawable.shape_corners10_height100_gray :
                                            2 == status ? R.drawable.shape_corners10_height100_orange :
                                                    3 == status || 9 == status ? R.drawable.shape_corners10_height100_green :
                                                            R.drawable.shape_corners10_height150_gray);
                                    statusText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(OrderDetailsDaxingActivity.this,
                                            1 == status || 10 == status ? R.mipmap.payment_icon :
                                                    2 == status ? R.mipmap.orderdetail_admission_icon :
                                                            3 == status || 9 == status ? R.mipmap.parking_icon :
                                                                    4 == status || 11 == status ? R.mipmap.completed_icon :
                                                                            R.mipmap.canceled_icon
                                    ), null, null, null);

                                    // Status 5 splits three ways: no pay type and no pay time
                                    // reads 交易关闭, a points payment says the points were returned,
                                    // and anything else reads 已取消.
                                    statusText.setText(1 == status || 10 == status ? "待支付" : 2 == status ? "待入场" :
                                            3 == status || 9 == status ? "停车中" : 4 == status || 11 == status ? "已完成" :
                                                    5 == status ? TextUtils.isEmpty(orderDetails.getPayType()) && TextUtils.isEmpty(orderDetails.getPayTime()) ? "交易关闭"
                                                            : (orderDetails.getPayType() != null && orderDetails.getPayType().equals("积分支付") ? "已取消，积分已退还" : "已取消")
                                                            : (6 == status ? "已取消，退款中" : (7 == status ? "已取消，退款成功" : (8 == status ? "超时未入场" : "")))
                                    );
                                    statusText.setTextColor(3 == status || 9 == status ? getResources().getColor(R.color.color_00c279) : getResources().getColor(R.color.orange_light));

                                    // screenSwitch overrides the status rules: the button is
                                    // always shown as 一键升屏 and leads to the web page in
                                    // clickListener.
                                    if (orderDetails.getScreenSwitch() == 1) {
                                        // 一键升屏
                                        statusButton.setVisibility(View.VISIBLE);
                                        statusButton.setText("一键升屏");
                                        statusButton.setBackgroundResource(R.drawable.shape_corners6px_4ec064);
                                    } else {
                                        // Rebooking is offered only after the order is finished or
                                        // cancelled; statuses still in progress hide the button.
                                        statusButton.setVisibility(1 == status || 2 == status || 3 == status || 9 == status || 10 == status ? View.GONE : View.VISIBLE);
                                        statusButton.setText(8 == status ? "重新预定" : "再次预定");
                                        statusButton.setBackgroundResource(R.drawable.shape_corners6px_ffa726);
                                        statusButton.setEnabled(true);
                                    }

                                    parkingName.setText(orderDetails.getParkName());
                                    parkingAddress.setText(orderDetails.getAddress());
                                    licensePlate.setText(orderDetails.getCarNumber());
                                    placeNumber.setText(orderDetails.getSpaceDescribe());
                                    // Orange space text marks statuses where a space is held or
                                    // was used; the rest show it in gray.
                                    placeNumber.setTextColor((2 == status || 3 == status || 4 == status || 5 == status || 9 == status || 10 == status || 11 == status) ?
                                            getResources().getColor(R.color.orange_light) : getResources().getColor(R.color.dark_gray));
                                    // Uses the raw status, so a renewal (local 9 or 10) still
                                    // shows its space while an unpaid order never does.
                                    placeLayout.setVisibility(orderDetails.getStatus() == 1 || TextUtils.isEmpty(orderDetails.getSpaceDescribe())
                                            ? View.GONE : View.VISIBLE);
                                    reserveInTimeTitle.setText(1 == status || 2 == status ? "预定入场时间：" : "入场时间：");
                                    // The actual entry time wins over the planned one once the
                                    // order has one.
                                    reserveInTime.setText(TextUtils.isEmpty(orderDetails.getOrderStartTime()) ? orderDetails.getPlanStartTimeStr() : orderDetails.getOrderStartTimeStr());
                                    // The end shows only its time part, reformatted from the full
                                    // date-time pattern, after the planned start; no planned end
                                    // leaves the line empty.
                                    reserveEndTime.setText(TextUtils.isEmpty(orderDetails.getPlanEndTime()) ? "" : orderDetails.getPlanStartTimeStr() + "-" +
                                            DateUtils2.reformat(orderDetails.getPlanEndTimeStr(), "yyyy-MM-dd HH:mm:ss", "HH:mm:ss"));
                                    orderNumber.setText(orderDetails.getOrderId());
                                    establishTime.setText(orderDetails.getCreateTime());
                                    // Pay time is hidden for unpaid orders and for cancelled
                                    // orders that were never paid.
                                    orderPayTimeLayout.setVisibility(1 == status || (5 == status && TextUtils.isEmpty(orderDetails.getPayTime())) ? View.GONE : View.VISIBLE);
                                    orderPayTime.setText(orderDetails.getPayTime());
                                    cancelHint.setVisibility(2 == status ? View.VISIBLE : View.GONE);
                                    cancelHint.setText(orderDetails.getCancellableRemark());

                                    cancelReserveButton.setVisibility(2 == status ? View.VISIBLE : View.GONE);
                                    paymentLayout.setVisibility(1 == status || 10 == status ? View.VISIBLE : View.GONE);
                                    reserveInfoTitle.setText(10 == status ? "已支付预定信息" : "预定信息");
                                    reservePayServer.setVisibility(10 == status ? View.VISIBLE : View.GONE);
                                    reservePayTypeLayout.setVisibility(10 == status ? View.VISIBLE : View.GONE);
                                    orderInfoLayout.setVisibility(10 == status ? View.GONE : View.VISIBLE);
                                    cancelOrderButton.setVisibility(10 == status ? View.GONE : View.VISIBLE);
                                    renewReserveInfoLayout.setVisibility(10 == status ? View.VISIBLE : View.GONE);
                                    settlementReservePay.setVisibility(9 == status || 11 == status ? View.VISIBLE : View.GONE);
                                    // Free parking is running when there is no overtime text and
                                    // parkSeconds is positive; its countdown then takes over
                                    // statusHint, replacing the hint set above.
                                    freeParkingActive = TextUtils.isEmpty(orderDetails.getOverTimeStr()) && orderDetails.getParkSeconds() != null && orderDetails.getParkSeconds().intValue() > 0;

                                    if (freeParkingActive) {
                                        // When the free time ends the screen reloads and an open
                                        // renew sheet closes, because its quote no longer applies.
                                        countdown = new CountDownHelper(statusHint, "您免费停车时长仅剩 ", orderDetails.getParkSeconds().intValue(), 1);
                                        countdown.start();
                                        countdown.setFinishListener(new CountDownHelper.OnFinishListener() {
                                            @Override
                                            public void finish() {
                                                refreshOrderDetails();
                                                if (renewDialog != null && renewDialog.isShowing()) {
                                                    renewDialog.dismiss();
                                                }
                                            }
                                        });
                                        renewLayout.setVisibility(View.VISIBLE);
                                    } else if (renewLayout.getVisibility() == View.VISIBLE) {
                                        renewLayout.setVisibility(View.GONE);
                                    }
                                }
                            }
                            // A non-empty renewal history switches the bottom area to the
                            // paid-service rows and the renewal list, and hides the settlement
                            // block.
                            if (jsonObject.opt("parkOrderDetails") != null) {
                                JSONObject jsonObject1 = (JSONObject) jsonObject.get("parkOrderDetails");
                                String parkOrderInfos = jsonObject1.getString("parkOrderInfos");
                                if (!"".equals(parkOrderInfos)) {
                                    Gson gson = new Gson();
                                    List<ParkOrderInfo> lists = gson.fromJson(parkOrderInfos, new TypeToken<List<ParkOrderInfo>>() {
                                    }.getType());
                                    if (lists != null && lists.size() > 0) {
                                        reservePayServer.setVisibility(View.VISIBLE);
                                        reservePayTypeLayout.setVisibility(View.VISIBLE);
                                        reservePayValue.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                                        reservePayTimeLayout.setVisibility(View.VISIBLE);
                                        reservePayTime.setText(orderDetails.getPayTime() != null ? orderDetails.getPayTime() : "");
                                        settlementLayout.setVisibility(View.GONE);
                                        renewInfoLayout.setVisibility(View.VISIBLE);
                                        renewInfoAdapter = new RenewInfoAdapter(OrderDetailsDaxingActivity.this, lists);
                                        renewInfoList.setAdapter(renewInfoAdapter);
                                        renewInfoMoreLayout.setVisibility(lists.size() > 1 ? View.VISIBLE : View.GONE);
                                        renewInfoMore.setText("查看更多");
                                        renewInfoMore.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(OrderDetailsDaxingActivity.this, R.mipmap.down_arrow), null);
                                        renewInfoMore.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                String text = renewInfoMore.getText().toString();
                                                // The text is read before it changes: tapping 查看更多
                                                // switches to 收起 with an up arrow and passes 0 to
                                                // setCount, and tapping 收起 switches back and passes
                                                // 1.
                                                renewInfoMore.setText(text.contains("查看更多") ? "收起" : "查看更多");
                                                renewInfoMore.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(OrderDetailsDaxingActivity.this, text.contains("查看更多") ? R.mipmap.up_arrow : R.mipmap.down_arrow), null);
                                                renewInfoAdapter.setCount(!text.contains("查看更多") ? 1 : 0);
                                                renewInfoAdapter.notifyDataSetChanged();
                                            }
                                        });
                                    }
                                }
                            }
                            // These rows rely on settlementLayout's visibility as set above, so
                            // they must follow both the status branch and the renewal list.
                            String payType = orderDetails.getPayType() == null ? "" : orderDetails.getPayType();
                            reservePayPrice.setText(payType.equals("积分支付") ? (orderDetails.getTotalMoney().intValue() + "积分") : "¥ " + orderDetails.getTotalMoney());
                            couponMoneyLayout.setVisibility(settlementLayout.getVisibility() == View.GONE && !payType.equals("积分支付") &&
                                    !TextUtils.isEmpty(orderDetails.getCouponMoney()) ? View.VISIBLE : View.GONE);
                            couponMoneyValue.setText(!payType.equals("积分支付") && !TextUtils.isEmpty(orderDetails.getCouponMoney()) ?
                                    "¥ " + NumberFormatUtils.formatTwoDecimals(Double.parseDouble(orderDetails.getCouponMoney())) : "");
                            payActualLayout.setVisibility(settlementLayout.getVisibility() == View.GONE && !payType.equals("积分支付") &&
                                    !TextUtils.isEmpty(orderDetails.getCouponMoney()) ? View.VISIBLE : View.GONE);
                            // Falls back to the empty fee text when the order has no pay price.
                            payActualValue.setText(orderDetails.getPayPrice() != null ? "¥ " + orderDetails.getPayPrice() : fee);

                            if (orderDetails.getPayType() != null) {
                                reservePayValue.setText(orderDetails.getPayType());
                                reservePayValue.setCompoundDrawablesWithIntrinsicBounds(orderDetails.getPayType().equals("抵用券支付") ? null :
                                        ContextCompat.getDrawable(OrderDetailsDaxingActivity.this, orderDetails.getPayType().equals("微信支付") ?
                                                R.mipmap.wechat_big : orderDetails.getPayType().equals("支付宝支付") ? R.mipmap.zhifubao_big :
                                                orderDetails.getPayType().equals("一网通支付") ? R.mipmap.cmb_big : R.mipmap.jifen_big)
                                        , null, null, null);
                            }
                            // Runs last, after every visibility change, so the margin matches the
                            // bottom panel that ended up shown.
                            adjustRefreshMargin();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    try {
                        JSONObject jsonObject = new JSONObject((String) message.obj);
                        // The answer stores the user's points, sets price and payableAmount,
                        // chooses the pay types and then reloads coupons.
                        if (jsonObject.getInt("status") == 0) {

                            //记录用户积分
                            PrefsUtils.putDefault("integralSum", jsonObject.getInt("userIntegrationNumber"));

                            // 预定停车费用
                            price = jsonObject.getDouble("price");
                            // payableAmount starts at the full price; loadCoupons subtracts the
                            // recommended coupons afterwards.
                            payableAmount = price;

                            // 支付方式
                            setPayTypes(jsonObject.getString("payTypes"));

                            // 预定免费时长
                            if (orderDetails.getFreeTime() != null) {
                                if (orderDetails.getFreeTime().intValue() - orderDetails.getFreeTime().doubleValue() == 0) {
                                    reserveTimeFee.setText("按次收费，1次免" + orderDetails.getFreeTime().intValue() + "小时停车费");
                                } else {
                                    reserveTimeFee.setText("按次收费，1次免" + orderDetails.getFreeTime() + "小时停车费");
                                }
                            }

                            // 服务费优惠显示
                            if (Double.doubleToLongBits(price) != Double.doubleToLongBits(originalPrice)) {
                                // A discounted price strikes through the original and shows the
                                // price paid; e.g. original 25 and price 20 under code "1" show
                                // 250积分 struck through and 200积分.
                                reserveServiceFee.setText(paymentCode.equals("1") ? ((int) (originalPrice * 10)) + "积分" : "¥ " + NumberFormatUtils.formatTwoDecimals(originalPrice));
                                reserveServiceFee.setTextColor(getResources().getColor(R.color.gray_light));
                                reserveServiceFee.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                reservePayMoneyLayout.setVisibility(View.VISIBLE);
                                reservePayMoney.setText(paymentCode.equals("1") ? ((int) (price * 10)) + "积分" : "¥ " + NumberFormatUtils.formatTwoDecimals(price));
                            }

                            // A free order (price 0) skips coupons entirely, leaving the voucher
                            // rows as they were.
                            if (price > 0) {
                                reloadCoupons();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:// 取消预定
                    try {
                        JSONObject jsonObject = new JSONObject((String) message.obj);
                        // Status 0 means the booking may still be cancelled, so the confirmation
                        // shows; anything else shows the 15-minute failure dialog.
                        if (jsonObject.getInt("status") == 0) {
                            showCancelConfirm();
                        } else {
                            showCancelFailed(0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 6:
                    try {
                        JSONObject jsonObject = new JSONObject((String) message.obj);
                        if (jsonObject.getInt("status") == 0) {
                            // A changed entry time reloads through the refresh listener, which
                            // also clears isInitialLoad so the chosen payment code is kept.
                            swipeRefresh.setRefreshing(true);
                            onRefreshListener.onRefresh();
                        } else {
                            ToastUtils.showText(jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 7:
                    try {
                        JSONObject jsonObject = new JSONObject((String) message.obj);
                        if (jsonObject.getInt("status") == 0) {
                            // The renewal quote rebuilds the coupon dialog first, so the coupon
                            // load started by applyPayTypes and the sheet's voucher row both use
                            // the new dialog.
                            showCouponDialog();
                            applyPayTypes(jsonObject.getDouble("discountPrice"), jsonObject.getString("payType"));
                            showRenewDialog(jsonObject.getInt("renewTime"), jsonObject.getString("renewDate"),
                                    jsonObject.getDouble("price"), jsonObject.getDouble("discountPrice"), jsonObject.getString("payType"));
                        } else {
                            ToastUtils.showText(jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run afterwards, which does
            // nothing for this plain Handler.
            return false;
        }
    });

    /**
     * 查询待支付订单的支付信息
     */
    public void loadUnpaidPayInfo() {
        // Posts the answer as message 1, which sets price and pay types for the unpaid order and
        // reloads coupons.
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("orderId", getIntent().getStringExtra("OrderId"));
        requestParams.addQueryStringParameter("userId", AppPrefs.getUserId());
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.firstPath + "/order/getPayInfoByUnpaidOrder", requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                LogUtils.e("request_failure=" + exception.getExceptionCode() + ";" + msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                LogUtils.i(arg0.result);
                Message message = messageHandler.obtainMessage();
                message.what = 1;
                message.obj = arg0.result;
                messageHandler.sendMessage(message);
            }
        });
    }

    public void refreshOrderDetails() {
        // Every reload uses the OrderId extra this screen was started with.
        loadOrderDetails(getIntent().getStringExtra("OrderId"));
    }

    /**
     * 查询续费支付信息
     */
    public void renewOrder(String orderId) {
        // Posts the quote as message 7, which applies the discounted price and opens the renew
        // sheet.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("orderId", orderId);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.secondPath + "/parkOrder/queryDaxRenewPayment",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        LogUtils.i(arg0.result);
                        Message message = messageHandler.obtainMessage();
                        message.what = 7;
                        message.obj = arg0.result;
                        messageHandler.sendMessage(message);
                    }
                });
    }

    @SuppressLint("SetTextI18n")
    private void applyPayTypes(double price, String payTypes) {
        // Both amounts are reset to the given price before coupons are applied; the first offered
        // code becomes paymentCode, e.g. "0,2" gives "0".
        this.payableAmount = this.price = price;
        paymentCode = payTypes.contains(",") ? payTypes.substring(0, payTypes.indexOf(",")) : payTypes;
        reservePaymentType.setText(paymentCode.equals("0") ? R.string.wechat_payment :
                paymentCode.equals("2") ? R.string.alipay_payment :
                        paymentCode.equals("3") ? R.string.cmb_payment :
                                paymentCode.equals("4") ? R.string.vip_payment :
                                        R.string.integral_payment);
        reservePaymentType.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this,
                paymentCode.equals("0") ? R.mipmap.wechat_big :
                        paymentCode.equals("2") ? R.mipmap.zhifubao_big :
                                paymentCode.equals("3") ? R.mipmap.cmb_big :
                                        paymentCode.equals("4") ? R.mipmap.type_vip :
                                                R.mipmap.jifen_big
        ), null, ContextCompat.getDrawable(this, R.mipmap.select_t), null);
        // Code "1" shows ten points per unit, truncated; code "17" gets its balance label later
        // from refreshPayTypeDisplay when the coupon list loads.
        reserveServiceFee.setText(paymentCode.equals("1") ? ((int) (this.price * 10)) + "积分" : "¥ " + NumberFormatUtils.formatTwoDecimals(this.price));
        // Like the other free-time blocks, this one is skipped when getFreeTime() is null.
        if (orderDetails.getFreeTime() != null) {
            if (orderDetails.getFreeTime().intValue() - orderDetails.getFreeTime().doubleValue() == 0) {
                reserveTimeFee.setText("按次收费，1次免" + orderDetails.getFreeTime().intValue() + "小时停车费");
            } else {
                reserveTimeFee.setText("按次收费，1次免" + orderDetails.getFreeTime() + "小时停车费");
            }
        }
        // Bit comparison with originalPrice, as in the other price displays; any difference shows
        // the original struck through and the new price as paid.
        if (Double.doubleToLongBits(this.price) != Double.doubleToLongBits(originalPrice)) {
            reserveServiceFee.setText(paymentCode.equals("1") ? ((int) (originalPrice * 10)) + "积分" : "¥ " + NumberFormatUtils.formatTwoDecimals(originalPrice));
            reserveServiceFee.setTextColor(getResources().getColor(R.color.gray_light));
            reserveServiceFee.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            reservePayMoneyLayout.setVisibility(View.VISIBLE);
            reservePayMoney.setText(paymentCode.equals("1") ? ((int) (this.price * 10)) + "积分" : "¥ " + NumberFormatUtils.formatTwoDecimals(this.price));
        }
        // Only a positive price reloads coupons, so a free renewal keeps the previous coupon rows.
        if (this.price > 0) {
            reloadCoupons();
        }
    }

    @SuppressLint("SetTextI18n")
    private void setPayTypes(String payTypes) {
        // The list from the pay-info answer is used unless the raw order is a renewal (status 3
        // with renew hours), whose renewal money and its own pay types replace both price and
        // list.
        payType = payTypes;
        if (orderDetails.getStatus() == 3 && orderDetails.getRenewTime() > 0) {
            payableAmount = price = orderDetails.getRenewMoney();
            payType = orderDetails.getPayTypes();
        }
        // The full mapping here includes "1" and "17"; an empty code gets the empty string and no
        // left icon.
        if (isInitialLoad) {
            paymentCode = payType.contains(",") ? payType.substring(0, payType.indexOf(",")) : payType;
            reservePaymentType.setText(paymentCode.equals("0") ? R.string.wechat_payment :
                    paymentCode.equals("1") ? R.string.integral_payment :
                            paymentCode.equals("2") ? R.string.alipay_payment :
                                    paymentCode.equals("3") ? R.string.cmb_payment :
                                            paymentCode.equals("4") ? R.string.vip_payment :
                                                    paymentCode.equals("17") ? R.string.balance_payment :
                                                            R.string.empty);
            reservePaymentType.setCompoundDrawablesWithIntrinsicBounds(TextUtils.isEmpty(paymentCode) ? null :
                    ContextCompat.getDrawable(this,
                            paymentCode.equals("0") ? R.mipmap.wechat_big :
                                    paymentCode.equals("1") ? R.mipmap.jifen_big :
                                            paymentCode.equals("2") ? R.mipmap.zhifubao_big :
                                                    paymentCode.equals("3") ? R.mipmap.cmb_big :
                                                            paymentCode.equals("4") ? R.mipmap.type_vip :
                                                                    R.mipmap.balance_big
                    ), null, ContextCompat.getDrawable(this, R.mipmap.select_t), null);
        } else {
            // A kept "17" code only needs its balance text updated; setting the flag back to true
            // makes the next load pick the first offered code again.
            if (paymentCode.equals("17")) {
                isInitialLoad = true;
                reservePaymentType.setText((walletBalance >= payableAmount ? "余额支付" : "余额不足") +
                        "(剩余¥ " + NumberFormatUtils.formatTwoDecimals(walletBalance) + ")");
            }
        }
        // The fee row always follows the current code, in points for "1" and otherwise in
        // two-decimal ¥.
        reserveServiceFee.setText(paymentCode.equals("1") ? ((int) (this.price * 10)) + "积分" : "¥ " + NumberFormatUtils.formatTwoDecimals(this.price));
    }

    private void showModifyTimeDialog(String planStartTime) {
        // shareTime holds the allowed range as two values joined by "~"; the picker uses the first
        // as start and the second as end, and an empty value opens nothing.
        String shareTime = orderDetails.getShareTime();
        if (!TextUtils.isEmpty(shareTime)) {
            String[] times = shareTime.split("~");
            DateTimePickerDialog picker = new DateTimePickerDialog(this);
            picker.showPicker(times[0], times[1], planStartTime);
            picker.setListener(new DateTimePickerDialog.OnDateSelectedListener() {
                @Override
                public void onDateSelected(Date date) {
                    String time = DateUtils2.formatDate(date, "yyyy-MM-dd HH:mm");
                    // Times are compared at minute precision, so a pick earlier than the current
                    // minute is rejected with a toast and nothing is sent.
                    if (DateUtils2.isBefore("yyyy-MM-dd HH:mm", time, DateUtils2.formatMillis("" + System.currentTimeMillis(), "yyyy-MM-dd HH:mm"))) {
                        ToastUtils.showText("入场时间必须大于当前时间");
                        return;
                    }
                    updateOrderStartTime(orderDetails.getOrderId(), time);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result, whatever its request code, is also passed to the cmbapi call with
        // cmbResponseHandler before the result code is checked.
        b.a(this, "YOUR_CMB_APP_ID").c(data, cmbResponseHandler);
        // A result code of 200 reloads the details; other codes leave the screen as it is.
        if (200 == resultCode) {
            refreshOrderDetails();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details_daxing);
        // The title is chosen from the intent extras before any details arrive; a loaded renewal
        // waiting for payment sets it again.
        if (getIntent().getIntExtra("OrderStatus", 0) == 3 && getIntent().getIntExtra("RenewTime", 0) > 0) {
            setTitle("预定服务续费");
        } else {
            setTitle(getString(R.string.order_detail));
        }
        bindListeners();
        // Listeners are bound before the first load, so taps are handled as soon as the views
        // show.
        refreshOrderDetails();
    }

    @Override
    protected void onDestroy() {
        // Pending messages are removed so a late network answer does not redraw views of a
        // destroyed screen.
        Handler handler = this.messageHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (countdown != null) {
            countdown.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so the balance checks use a fresh amount
        // after returning from a payment screen.
        loadWalletInfo();
        // A stored value of 0 is consumed by writing 2, so one payment result is acted on only
        // once.
        if (PrefsUtils.getInt("resp_errCode", 1) == 0) {
            PrefsUtils.putDefault("resp_errCode", 2);
            // An unpaid order that has just been paid goes to ReserveSuccessActivity. Any other
            // order, or one whose details have not arrived yet, reloads in place.
            if (orderDetails != null && 1 == orderDetails.getStatus()) {
                Intent intent = new Intent(this, ReserveSuccessActivity.class);
                intent.putExtra("ParkSeq", orderDetails.getParkSeq().toString());
                intent.putExtra("OrderId", getIntent().getStringExtra("OrderId"));
                startActivity(intent);
                finish();
            } else {
                refreshOrderDetails();
            }
        }
        String walletResetFlag = PrefsUtils.getString("wallet_reset_flag", "");
        // The flag is reset to "0" before paying so the balance payment runs only once per set
        // flag, and it waits for a resume that has the order's details. Order type is "1" for a
        // raw unpaid order and "4" otherwise.
        if ("1".equals(walletResetFlag) && orderDetails != null) {
            PrefsUtils.putDefault("wallet_reset_flag", "0");
            String orderType = 1 != orderDetails.getStatus() ? "4" : "1";
            PayFlow payFlow = new PayFlow();
            payFlow.setHour(orderDetails.getRenewTime());
            // Renew hours, payableAmount, price and the joined coupon ids go to the password
            // dialog, so the balance payment uses the same amounts the screen shows.
            payFlow.showPasswordDialog(this, getIntent().getStringExtra("OrderId"), "" + payableAmount, "" + price, orderType, joinSelectedCouponIds());
        }
    }

    /**
     * Sends the new planned start for the order; the answer goes to message 6, which reloads on
     * status 0 and otherwise shows the server's message.
     */
    public void updateOrderStartTime(String orderId, String planTime) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("orderId", orderId);
        params.addQueryStringParameter("planStartTime", planTime);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.firstPath + "/order/updateOrderInfo",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        LogUtils.i(arg0.result);
                        Message message = messageHandler.obtainMessage();
                        message.what = 6;
                        message.obj = arg0.result;
                        messageHandler.sendMessage(message);
                    }
                });
    }
}
