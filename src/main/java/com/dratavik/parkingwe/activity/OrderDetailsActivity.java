/*
 * Shows one parking order, fetched by the OrderId intent extra, and lets the user pay for, cancel,
 * renew, unlock or edit it. Requests go through xUtils HttpUtils, and most callbacks post the raw
 * JSON reply to responseHandler with a what code: 0 details, 1 pay info, 2 cancel check, 3 goods,
 * 4 lock status, 5 unlock, 6 entry time change. The details reply drives the rest: its status
 * picks which sections show and which follow-up requests start, and status 1 builds the coupon
 * sheet, then loads pay types and price, then the coupon list. Coupon choices sit in pending maps
 * while the sheet is open and are copied to the confirmed maps on confirm, or back from them on
 * close. payablePrice is the order price minus the pending discounts, never below zero, and it
 * feeds the payment call.
 */
package com.dratavik.parkingwe.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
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
import com.dratavik.parkingwe.adapter.GoodsAdapter;
import com.dratavik.parkingwe.adapter.ViewPagerAdapter;
import com.dratavik.parkingwe.bean.InteGoods;
import com.dratavik.parkingwe.bean.OrderDetailsInfo;
import com.dratavik.parkingwe.bean.TUserParkingSpace;
import com.dratavik.parkingwe.bean.UserCouponBean;
import com.dratavik.parkingwe.location.BitmapCache;
import com.dratavik.parkingwe.location.PayFlow;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.BroadcastHelper;
import com.dratavik.parkingwe.util.CountDownHelper;
import com.dratavik.parkingwe.util.CommonDialog;
import com.dratavik.parkingwe.util.DateTimePickerDialog;
import com.dratavik.parkingwe.util.DateUtils2;
import com.dratavik.parkingwe.util.DensityUtils;
import com.dratavik.parkingwe.util.DialogHelper2;
import com.dratavik.parkingwe.util.LoadingDialog;
import com.dratavik.parkingwe.util.NumberFormatUtils;
import com.dratavik.parkingwe.util.PaymentDialog;
import com.dratavik.parkingwe.util.PreciseMath;
import com.dratavik.parkingwe.util.RapidClickChecker;
import com.dratavik.parkingwe.util.SpanUtils;
import com.dratavik.parkingwe.util.ToastUtils;
import com.dratavik.parkingwe.view.DividerItemDecoration;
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
 * State here is shared by many asynchronous callbacks: orderDetails is replaced on every details
 * reply, and the price, pay type, wallet and coupon fields are refilled by the pay info, coupon
 * and wallet replies, so any click handler sees whatever reply arrived last.
 */
public class OrderDetailsActivity extends BaseActivity {

    @ViewInject(R.id.order_details_swipeRefresh)
    private SwipeRefreshLayout refreshLayout;

    @ViewInject(R.id.order_details_scrollview)
    private NestedScrollView scrollView;

    @ViewInject(R.id.order_details_status_back)
    private LinearLayout statusLayout;

    @ViewInject(R.id.order_details_status_hint)
    private TextView statusHintText;

    @ViewInject(R.id.order_details_status)
    private TextView statusText;

    @ViewInject(R.id.order_details_status_button)
    private Button statusButton;

    @ViewInject(R.id.order_details_parking_name)
    private TextView parkingNameText;

    @ViewInject(R.id.order_details_parking_address)
    private TextView parkingAddressText;

    @ViewInject(R.id.order_details_address_navigation)
    private Button navigationButton;

    @ViewInject(R.id.order_details_license_plate)
    private TextView licensePlateText;

    @ViewInject(R.id.order_details_modify_plate)
    private Button modifyPlateButton;

    @ViewInject(R.id.order_details_place_layout)
    private LinearLayout placeLayout;

    @ViewInject(R.id.order_details_place_number)
    private TextView placeNumberText;

    @ViewInject(R.id.order_details_ground_lock)
    private Button groundLockButton;

    @ViewInject(R.id.order_details_reserve_inTime)
    private TextView reserveInTimeText;

    @ViewInject(R.id.order_details_reserve_endTime)
    private TextView reserveEndTimeText;

    @ViewInject(R.id.order_details_modify_inTime)
    private Button modifyInTimeButton;

    @ViewInject(R.id.order_details_goods_layout)
    private LinearLayout goodsLayout;

    @ViewInject(R.id.order_details_goods_more)
    private TextView goodsMoreText;

    @ViewInject(R.id.order_details_goods_recyclerView)
    private RecyclerView goodsRecyclerView;

    @ViewInject(R.id.order_details_settlement_layout)
    private LinearLayout settlementLayout;

    @ViewInject(R.id.order_details_reserve_price)
    private TextView reservePriceText;

    @ViewInject(R.id.order_details_payment_type)
    private TextView paymentTypeText;

    @ViewInject(R.id.order_details_voucher_layout)
    private LinearLayout voucherLayout;

    @ViewInject(R.id.order_details_voucher_price)
    private TextView voucherPriceText;

    @ViewInject(R.id.order_detail_total_fee)
    private TextView totalFeeText;

    @ViewInject(R.id.order_detail_refund_state)
    private TextView refundStateText;

    @ViewInject(R.id.order_detail_order_number)
    private TextView orderNumberText;

    @ViewInject(R.id.order_detail_establish_time)
    private TextView establishTimeText;

    @ViewInject(R.id.order_detail_pay_time_layout)
    private LinearLayout payTimeLayout;

    @ViewInject(R.id.order_detail_pay_time)
    private TextView payTimeText;

    @ViewInject(R.id.order_detail_cancel_hint)
    private TextView cancelHintText;

    @ViewInject(R.id.order_detail_lock_hint)
    private TextView lockHintText;

    @ViewInject(R.id.order_detail_cancel_reserve)
    private Button cancelReserveButton;

    @ViewInject(R.id.order_details_payment_layout)
    private LinearLayout paymentLayout;

    @ViewInject(R.id.order_details_reserve_payment_type)
    private TextView reservePaymentTypeText;

    @ViewInject(R.id.order_details_reserve_service_fee)
    private TextView reserveServiceFeeText;

    @ViewInject(R.id.order_details_reserve_voucher_layout)
    private LinearLayout reserveVoucherLayout;

    @ViewInject(R.id.order_details_reserve_payment_voucher)
    private TextView reservePaymentVoucherText;

    @ViewInject(R.id.order_details_reserve_need_payment)
    private TextView reserveNeedPaymentText;

    @ViewInject(R.id.order_details_cancel_order)
    private Button cancelOrderButton;

    @ViewInject(R.id.order_details_immediately_payment)
    private Button immediatePaymentButton;

    /**
     * Created in setupViews and shown only while an unlock request is in flight; both unlock
     * callbacks dismiss it.
     */
    private LoadingDialog loadingDialog;

    @ViewInject(R.id.order_details_seeklane_navigation)
    private Button seekLaneButton;

    @ViewInject(R.id.order_details_help)
    private TextView helpText;

    /**
     * Rebuilt from the order's user id, order id and current plate each time the plate button
     * passes the rapid-click check.
     */
    private ModifyPlateDialog plateEditDialog;

    /**
     * Backing list handed to goodsAdapter in setupViews; the goods reply clears and refills this
     * same list in place and then notifies the adapter.
     */
    private List<InteGoods> goodsList = new ArrayList<>();

    private GoodsAdapter goodsAdapter;

    /**
     * Holds whichever of the cancel-confirm or error dialog was built last, so each dialog's item
     * listener can dismiss itself through this field.
     */
    private CommonDialog confirmDialog;

    /**
     * Payment countdown for status 1 orders; every details reply cancels the previous one before a
     * new one may start, and onDestroy cancels it too.
     */
    private CountDownHelper countDownHelper;

    /**
     * Text form of the park id from the latest details reply, passed to the payment type dialog.
     */
    private String parkSeqText;

    /**
     * Comma-separated pay type codes, for example "2,0,17", from the pay info reply or, for a
     * renewal, from the order; while it is empty the pay type row does not open the dialog.
     */
    private String paymentTypes;

    /**
     * Current pay type code; by the labels chosen for each code, "0" is wechat_payment, "1"
     * integral_payment, "2" alipay_payment, "3" cmb_payment, "4" vip_payment and "17"
     * balance_payment. It stays null until showPaymentTypes first runs.
     */
    private String selectedPayType;

    /**
     * Pull-to-refresh clears this so a reload keeps the user's current pay type; showPaymentTypes
     * sets it back to true when the kept type is "17".
     */
    private boolean autoSelectPayType = true;//第一次进入订单详情，默认自动选择支付方式

    /**
     * Set from the pay info reply's price, or from the renewal money for a status 3 renewal.
     * Points are shown at ten per unit, so 8.5 reads 85积分.
     */
    private double orderPrice;//服务费

    /**
     * Each recompute takes PreciseMath.subtract(orderPrice, discount) and uses 0.00 when that is
     * not above zero, so 8.00 with 10.00 of coupons gives 0.00 due.
     */
    private double payablePrice;//优惠券需减去后，实际需支付的钱

    private PaymentDialog paymentTypeDialog;

    /**
     * Filled with floor and space number only for one fixed park id; it goes both to
     * SeekLaneActivity and to the drive-route navigation, and stays empty for other parks.
     */
    private Bundle seekLaneBundle = new Bundle();

    /**
     * Built by showCouponDialog each time a status 1 order arrives, replacing any earlier sheet;
     * the voucher row opens it.
     */
    private Dialog couponDialog;

    private RadioButton availableRadio;

    private RadioButton notAvailableRadio;

    private TextView couponCheckText;

    private LinearLayout availableNoMsgLayout;

    private LinearLayout notAvailableNoMsgLayout;

    /**
     * Counts from the coupon list reply. When both are zero the voucher row is hidden, and a
     * confirmed zero discount with usable coupons present reads 未使用，去选择.
     */
    private int couponUseTotal;

    private int couponNotUseTotal;

    private String couponSummaryText;//优惠券框中文本显示

    /**
     * Copied from couponSummaryText on confirm and copied back into it when the sheet is closed
     * without confirming, so an abandoned edit does not change the summary prefix.
     */
    private String couponSummaryBackup;//优惠券摘要显示备份

    private CouponListAdapter couponListAdapter;

    private CouponAdapter2 unavailableCouponAdapter;

    /**
     * Per coupon type, the selection positions handed to couponListAdapter while the sheet is
     * open; the close handler restores it from confirmedCouponSelection.
     */
    private Map<String, Map<Integer, Integer>> pendingCouponSelection = new HashMap<>();

    /**
     * Seeded from server-checked coupons and replaced by the pending map whenever the confirm
     * button is pressed; close and Back copy it back into the pending map.
     */
    private Map<String, Map<Integer, Integer>> confirmedCouponSelection = new HashMap<>();

    private Map<String, Double> confirmedCouponMoney = new HashMap<>();//确定选中的优惠券金额

    private Map<String, Long> confirmedCouponIds = new HashMap<>();//确定选中的优惠券id

    /**
     * Keyed by coupon type, so the pending maps hold at most one coupon per type; checking a
     * second coupon of the same type replaces the first one's money and id.
     */
    private Map<String, Double> pendingCouponMoney = new HashMap<>();//优惠券框中显示被选择的优惠券

    private Map<String, Long> pendingCouponIds = new HashMap<>();//优惠券框中显示被选择的优惠券id

    /**
     * Refreshed by requestWalletInfo on every resume and compared with payablePrice to label the
     * balance option 余额支付 or 余额不足.
     */
    private double walletBalance;

    /**
     * isResetPayPassword from the wallet reply; "1" makes a balance payment open the
     * reset-password dialog instead of paying.
     */
    private String resetPasswordFlag;

    private double renewPrice; //续费价格

    /**
     * Coupons the server marked isChecked "1", from both the general and the park list; the first
     * two get entries in the selection maps.
     */
    private List<UserCouponBean> usableCoupons = new ArrayList<>();

    /**
     * Unchecked entries of couponUseList, shown by couponListAdapter alongside the checked ones.
     */
    private List<UserCouponBean> otherUsableCoupons = new ArrayList<>();

    /**
     * Unchecked entries of couponUseParkList; when any exist, the adapter's count of other usable
     * coupons is capped at four.
     */
    private List<UserCouponBean> otherParkCoupons = new ArrayList<>();

    /**
     * couponNotUseList from the reply, shown read-only on the second page of the sheet by
     * unavailableCouponAdapter.
     */
    private List<UserCouponBean> unavailableCoupons = new ArrayList<>();

    //招行支付成功后返回监听器
    private e payResultListener = new e() {
        @Override
        public void a(h cmbResponse) {
            // When the response's a field is 0, opens ReserveSuccessActivity with the park and
            // order ids and closes this screen; any other value leaves the screen as it is.
            if (cmbResponse.a == 0) {
                Intent intent = new Intent(OrderDetailsActivity.this, ReserveSuccessActivity.class);
                intent.putExtra("ParkSeq", orderDetails.getParkSeq().toString());
                intent.putExtra("OrderId", getIntent().getStringExtra("OrderId"));
                startActivity(intent);
                finish();
            }
        }
    };

    //订单详情信息
    private OrderDetailsInfo orderDetails;

    //下拉刷新监听器
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A pull-to-refresh keeps the current pay type instead of picking the first listed one
            // again.
            autoSelectPayType = false;
            loadOrderDetails();
        }
    };

    /**
     * One listener for every clickable view wired in setupViews, dispatched by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.order_details_seeklane_navigation://寻车道导航
                    Intent intent = new Intent(OrderDetailsActivity.this, SeekLaneActivity.class);
                    intent.putExtras(seekLaneBundle);
                    startActivity(intent);
                    break;
                case R.id.order_details_ground_lock://开锁
                    // Disabled before sending so a second tap cannot fire another unlock; the
                    // failure callback and a reply whose status is not 1 enable it again, and a
                    // successful reply sets it from the reported lock status.
                    groundLockButton.setEnabled(false);
                    sendGroundLockRequest(getIntent().getStringExtra("OrderId"), "1");
                    break;
                case R.id.order_details_status_button://一键升屏或再次预定
                    // screenSwitch 1 turns the status button into the screen-raise action, which
                    // opens WebActivity with flag 92 and the order, park, plate and space values
                    // appended as they are; otherwise the button rebooks the same park.
                    if (orderDetails.getScreenSwitch() == 1) {
                        Intent webIntent = new Intent(OrderDetailsActivity.this, WebActivity.class);
                        webIntent.putExtra("WebFlags", 92);
                        webIntent.putExtra("WebParams", "orderId=" + orderDetails.getOrderId()
                                + "&parkId=" + orderDetails.getParkSeq().toString()
                                + "&carNum=" + orderDetails.getCarNumber()
                                + "&spaceName=" + orderDetails.getSpaceNum());
                        startActivity(webIntent);
                    } else {
                        Intent reserveIntent = new Intent(OrderDetailsActivity.this, ReserveParkingActivity.class);
                        reserveIntent.putExtra("parkId", "" + orderDetails.getParkSeq());
                        reserveIntent.putExtra("address", orderDetails.getAddress());
                        reserveIntent.putExtra("parkName", orderDetails.getParkName());
                        reserveIntent.putExtra("reserveBean", "");
                        startActivity(reserveIntent);
                        // Rebooking replaces this screen, so finish follows the start of the
                        // reservation page.
                        finish();
                    }
                    break;
                case R.id.order_details_help://遇到问题
                    Intent helpIntent = new Intent(OrderDetailsActivity.this, ParkHelpActivity.class);
                    helpIntent.putExtra("orderId", orderDetails.getOrderId());
                    helpIntent.putExtra("ParkId", orderDetails.getParkSeq().toString());
                    helpIntent.putExtra("carNum", orderDetails.getCarNumber());
                    helpIntent.putExtra("spaceName", orderDetails.getSpaceNum());
                    startActivity(helpIntent);
                    break;
                case R.id.order_details_address_navigation://导航
                    // Navigation passes the order's coordinates together with seekLaneBundle,
                    // which is empty unless the order is at the one park that fills it.
                    new ParkNavigator(OrderDetailsActivity.this).openDriveRouteWithBundle(orderDetails.getLat(), orderDetails.getLng(), seekLaneBundle);
                    break;
                case R.id.order_details_modify_plate://修改车牌号
                    // RapidClickChecker drops repeated taps, so a quick burst of taps builds only
                    // one plate dialog.
                    if (!RapidClickChecker.isRapidClick()) {
                        plateEditDialog = new ModifyPlateDialog(OrderDetailsActivity.this, orderDetails.getUserId() + "", orderDetails.getOrderId(), orderDetails.getCarNumber());
                    }
                    break;
                case R.id.order_details_modify_inTime://修改入场时间
                    // isModifyTime 0 allows a change; going by the toasts, 1 means the single
                    // allowed change is used and 2 means entry is under two hours away. Any other
                    // value does nothing.
                    if (orderDetails.getIsModifyTime() == 0) {
                        showModifyTimeDialog(orderDetails.getPlanStartTimeStr());
                    } else if (orderDetails.getIsModifyTime() == 1) {
                        ToastUtils.showCentered("只能修改一次，您已修改了1次", Toast.LENGTH_SHORT);
                    } else if (orderDetails.getIsModifyTime() == 2) {
                        ToastUtils.showCentered("不可修改，距离预定入场时间不足2小时", Toast.LENGTH_SHORT);
                    }
                    break;
                case R.id.order_details_goods_more://查看更多物品
                    Intent goodsIntent = new Intent(OrderDetailsActivity.this, GoodsListActivity.class);
                    goodsIntent.putExtra("IntentFlag", 1);
                    goodsIntent.putExtra("ParkId", orderDetails.getParkSeq().toString());
                    goodsIntent.putExtra("ParkName", orderDetails.getParkName());
                    startActivity(goodsIntent);
                    break;
                case R.id.order_detail_cancel_reserve://取消预定
                    // A visible but disabled lock button, disabled after an unlock tap or whenever
                    // the lock status is not "0", refuses cancellation with an error dialog.
                    // Otherwise cancelBookParking asks the server first and its reply, as what 2,
                    // leads to the confirm dialog.
                    if (groundLockButton.getVisibility() == View.VISIBLE) {
                        if (!groundLockButton.isEnabled()) {
                            showErrorDialog("您已打开地锁，订单不可取消");
                        } else {
                            cancelBookParking(getIntent().getStringExtra("OrderId"));
                        }
                    } else {
                        cancelBookParking(getIntent().getStringExtra("OrderId"));
                    }
                    break;
                case R.id.order_details_cancel_order://取消订单
                    // Cancels an unpaid order directly through cancelOrder, without the server
                    // check used for booked orders.
                    cancelOrder(getIntent().getStringExtra("OrderId"));
                    break;
                case R.id.order_details_immediately_payment://立即支付
                    if (!RapidClickChecker.isRapidClick()) {
                        // The balance checks run in this order: zero balance with wallet_flag "0"
                        // shows the password setup hint; a balance below payablePrice, such as
                        // 5.00 against 8.00, shows the insufficient-balance dialog; a reset flag
                        // of "1" forces a password reset.
                        if ("17".equals(selectedPayType) && walletBalance == 0.00 && "0".equals(PrefsUtils.getString("wallet_flag", ""))) {
                            new DialogHelper2().showPasswordSetupHint(OrderDetailsActivity.this);
                        } else if ("17".equals(selectedPayType) && walletBalance - payablePrice < 0.00) {
                            new DialogHelper2().showInsufficientBalance(OrderDetailsActivity.this, walletBalance);
                        } else if ("17".equals(selectedPayType) && !TextUtils.isEmpty(resetPasswordFlag) && resetPasswordFlag.equals("1")) {
                            new PayFlow().showResetPasswordDialog(OrderDetailsActivity.this,
                                    "交易密码已输错3次，为确保账户安全，请重置密码");
                        } else if (!TextUtils.isEmpty(selectedPayType)) {
                            // An empty selectedPayType (pay types not loaded yet, or none)
                            // starts no payment. Coupon ids are taken from the pending map.
                            new PayFlow().setPayInfo(OrderDetailsActivity.this,
                                    orderDetails.getParkSeq().toString(), AppPrefs.getUserId(), payablePrice, orderPrice, 0, Integer.parseInt(selectedPayType), 0, getIntent().getStringExtra("OrderId"), getSelectedCouponIds());
                        }
                    }
                    break;
                case R.id.order_details_reserve_payment_type://预定页面点击支付方式
                    // paymentTypes is empty until the pay info reply arrives, so taps before then
                    // do nothing.
                    if (!TextUtils.isEmpty(paymentTypes)) {
                        showPaymentTypeDialog();
                    }
                    break;
                case R.id.order_details_reserve_payment_voucher://预定页面点击抵用券
                    // The voucher row only reopens a sheet that is not already showing, so
                    // repeated taps do not stack show calls.
                    if (!couponDialog.isShowing()) {
                        couponDialog.show();
                    }
                    break;
            }
        }
    };

    /**
     * Status 1, or a status 3 order with renewTime above 0 and no renewOrderTime, keeps a bottom
     * margin equal to the payment bar's measured height so the refresh area stops above the bar;
     * every other order gets 0. Measuring with UNSPECIFIED specs yields the bar's natural height
     * even before it has been laid out.
     */
    private void adjustBottomMargin() {
        final RelativeLayout.LayoutParams paramsR
                = (RelativeLayout.LayoutParams) refreshLayout.getLayoutParams();
        if (orderDetails.getStatus() == 1 || (
                orderDetails.getStatus() == 3 && orderDetails.getRenewTime() > 0
                        && orderDetails.getRenewOrderTime() == null)) {
            paymentLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            paramsR.bottomMargin = paymentLayout.getMeasuredHeight();
        } else {
            paramsR.bottomMargin = 0;
        }
        refreshLayout.setLayoutParams(paramsR);
    }

    /**
     * Redraws the pay type row after a dialog choice. Codes 0, 2, 3 and 4 get their own label and
     * icon and every other code falls to the integral label and icon; "17" then overwrites both
     * with balance text and icon. The fee reads points for "1" and yuan otherwise, and the voucher
     * row hides for "1", "4" or when the server reported no coupons at all.
     */
    @SuppressLint("SetTextI18n")
    private void refreshPaymentTypeView() {
        reservePaymentTypeText.setText(selectedPayType.equals("0") ? R.string.wechat_payment
                : selectedPayType.equals("2") ? R.string.alipay_payment
                : selectedPayType.equals("3") ? R.string.cmb_payment
                : selectedPayType.equals("4") ? R.string.vip_payment
                : R.string.integral_payment);
        reservePaymentTypeText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(OrderDetailsActivity.this, selectedPayType.equals("0") ? R.mipmap.wechat_big
                : selectedPayType.equals("2") ? R.mipmap.zhifubao_big
                : selectedPayType.equals("3") ? R.mipmap.cmb_big
                : selectedPayType.equals("4") ? R.mipmap.type_vip
                : R.mipmap.jifen_big), null, ContextCompat.getDrawable(OrderDetailsActivity.this, R.mipmap.select_t), null);
        if (selectedPayType.equals("17")) {
            reservePaymentTypeText.setText((walletBalance >= payablePrice ? "余额支付" : "余额不足") + "(剩余¥ " + NumberFormatUtils.formatTwoDecimals(walletBalance) + ")");
            reservePaymentTypeText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(OrderDetailsActivity.this, R.mipmap.balance_big), null, ContextCompat.getDrawable(OrderDetailsActivity.this, R.mipmap.select_t), null);
        }
        reserveServiceFeeText.setText(selectedPayType.equals("1") ? ((int) (orderPrice * 10)) + "积分" : "¥ " + orderPrice);
        reserveVoucherLayout.setVisibility(selectedPayType.equals("1") || selectedPayType.equals("4") || (couponUseTotal + couponNotUseTotal) == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Sums the pending discounts and writes, for example, 您已选中抵用券2张，共抵扣¥ 10.00 with a colour span
     * starting at "¥ ", using whichever prefix couponSummaryText holds; with nothing pending it
     * asks the user to choose.
     */
    private void refreshCouponSummary() {
        double totalDiscount = 0d;//被选中的优惠券折扣总额
        for (String key : pendingCouponMoney.keySet()) {
            totalDiscount += pendingCouponMoney.get(key);
        }
        if (pendingCouponMoney.size() > 0) {
            String checkText = couponSummaryText + pendingCouponMoney.size() + "张，" + "共抵扣¥ " + NumberFormatUtils.formatTwoDecimals(totalDiscount);
            SpannableString spannable = SpanUtils.colorSpan(checkText, checkText.indexOf("¥ "), 0, getResources().getColor(R.color.orange_light));
            couponCheckText.setText(spannable);
        } else {
            couponCheckText.setText("请选择抵用券");
        }
    }

    /**
     * Called with the pay info reply's payTypes. For a status 3 order with renewTime above 0, both
     * prices come from the renewal money and the types from the order itself; otherwise the
     * argument is used. With autoSelectPayType set, the code before the first comma is taken, so
     * "2,0,17" gives "2" and "17" alone gives "17". An unknown code gets the empty label with the
     * balance icon, and an empty list gets no left icon.
     */
    @SuppressLint("SetTextI18n")
    private void showPaymentTypes(String types) {
        if (orderDetails.getStatus() == 3 && orderDetails.getRenewTime() > 0) {
            payablePrice = orderPrice = orderDetails.getRenewMoney();
            paymentTypes = orderDetails.getPayTypes();
        } else {
            paymentTypes = types;
        }
        if (autoSelectPayType) {
            selectedPayType = paymentTypes.contains(",") ? paymentTypes.substring(0, paymentTypes.indexOf(",")) : paymentTypes;
            reservePaymentTypeText.setText(selectedPayType.equals("0") ? R.string.wechat_payment
                    : selectedPayType.equals("1") ? R.string.integral_payment
                    : selectedPayType.equals("2") ? R.string.alipay_payment
                    : selectedPayType.equals("3") ? R.string.cmb_payment
                    : selectedPayType.equals("4") ? R.string.vip_payment
                    : selectedPayType.equals("17") ? R.string.balance_payment
                    : R.string.empty);
            reservePaymentTypeText.setCompoundDrawablesWithIntrinsicBounds(TextUtils.isEmpty(selectedPayType) ? null
                    : ContextCompat.getDrawable(OrderDetailsActivity.this, selectedPayType.equals("0") ? R.mipmap.wechat_big
                    : selectedPayType.equals("1") ? R.mipmap.jifen_big
                    : selectedPayType.equals("2") ? R.mipmap.zhifubao_big
                    : selectedPayType.equals("3") ? R.mipmap.cmb_big
                    : selectedPayType.equals("4") ? R.mipmap.type_vip
                    : R.mipmap.balance_big), null, ContextCompat.getDrawable(OrderDetailsActivity.this, R.mipmap.select_t), null);
        } else if (selectedPayType.equals("17")) {
            // A kept balance selection re-arms auto selection and redraws its sufficient or
            // insufficient text against the current payablePrice.
            autoSelectPayType = true;
            reservePaymentTypeText.setText((walletBalance >= payablePrice ? "余额支付" : "余额不足") + "(剩余¥ " + NumberFormatUtils.formatTwoDecimals(walletBalance) + ")");
        }
        // Points orders show orderPrice times ten cut to a whole number, 8.5 giving 85积分; others
        // show yuan with two decimals.
        reserveServiceFeeText.setText(selectedPayType.equals("1") ? ((int) (orderPrice * 10)) + "积分" : "¥ " + NumberFormatUtils.formatTwoDecimals(orderPrice));
    }

    /**
     * Redraws only the balance option, so after payablePrice changes, from a coupon confirm or a
     * coupon reply, the 余额支付 or 余额不足 label matches; other pay types are left untouched.
     */
    @SuppressLint("SetTextI18n")
    private void refreshBalancePayment() {
        if (!TextUtils.isEmpty(selectedPayType) && selectedPayType.equals("17")) {
            reservePaymentTypeText.setText((walletBalance >= payablePrice ? "余额支付" : "余额不足") + "(剩余¥ " + NumberFormatUtils.formatTwoDecimals(walletBalance) + ")");
            reservePaymentTypeText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(OrderDetailsActivity.this, R.mipmap.balance_big), null, ContextCompat.getDrawable(OrderDetailsActivity.this, R.mipmap.select_t), null);
        }
    }

    /**
     * Shown after the server allows cancellation, what 2 with status 0. Confirming opens
     * ReserveCancelActivity with request code 100, and onActivityResult reloads when it returns
     * result code 200; the second button only dismisses. Outside taps do not close it.
     */
    private void showCancelConfirmDialog() {
        confirmDialog = new CommonDialog(this, R.style.CommonDialog, new CommonDialog.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                switch (position) {
                    case 0://跳转至取消订单界面
                        Intent intent = new Intent(OrderDetailsActivity.this, ReserveCancelActivity.class);
                        intent.putExtra("OrderId", getIntent().getStringExtra("OrderId"));
                        startActivityForResult(intent, 100);
                        break;
                    case 1://取消对话框
                        confirmDialog.dismiss();
                        break;
                }
            }
        });
        confirmDialog.hideTitle();
        confirmDialog.hideTitleLine();
        confirmDialog.setBodyText("您确定取消订单吗？", 0);
        confirmDialog.addBottomButtons(new String[]{"确定取消", "我点错了"}, new int[]{R.color.gray_light, R.color.orange_light});
        confirmDialog.setCancelOnTouchOutside(false);
        confirmDialog.show();
    }

    /**
     * Titled as a failed cancellation, showing the given message in grey at 13 with one button
     * that dismisses it; used for the opened-lock refusal and for a refused cancel check.
     */
    private void showErrorDialog(String msg) {
        confirmDialog = new CommonDialog(this, R.style.CommonDialog, new CommonDialog.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setTitleTextWithIcon("订单取消失败", 0, 0);
        confirmDialog.hideTitleLine();
        confirmDialog.setBodyText(msg, R.color.color_808080);
        confirmDialog.addBottomButtons(new String[]{"确定"}, new int[]{R.color.orange_light});
        confirmDialog.setBodyTextSize(13);
        confirmDialog.setCancelOnTouchOutside(false);
        confirmDialog.show();
    }

    /**
     * Builds a fresh dialog on every tap, listing paymentTypes with the current choice, the park
     * id, the balance and payablePrice; picking an option calls onPaymentTypeChosen.
     */
    private void showPaymentTypeDialog() {
        paymentTypeDialog = new PaymentDialog(this, R.style.CommonDialog);
        paymentTypeDialog.setTitle(getString(R.string.choose_payment_type), R.color.black_light);
        paymentTypeDialog.hideTitleLine();
        paymentTypeDialog.hideBodyText();
        paymentTypeDialog.hideBottomLayout();
        paymentTypeDialog.addPaymentOptions(paymentTypes, selectedPayType, parkSeqText, walletBalance, payablePrice, this::onPaymentTypeChosen);
        paymentTypeDialog.show();
    }

    /**
     * Opens only when the order has a shareTime; it must hold a "~" so that both halves exist, and
     * they bound the picker while the current planned start is its initial value. An empty
     * shareTime makes the button do nothing.
     */
    private void showModifyTimeDialog(String time) {
        String openTime = orderDetails.getShareTime();
        if (!TextUtils.isEmpty(openTime)) {
            String[] times = openTime.split("~");
            DateTimePickerDialog dialog = new DateTimePickerDialog(this);
            dialog.showPicker(times[0], times[1], time);
            dialog.setListener(new DateTimePickerDialog.OnDateSelectedListener() {
                @Override
                public void onDateSelected(Date date) {
                    // Both the pick and the current time are formatted to the minute before
                    // comparing; a pick before now is refused with a toast, and any other goes to
                    // updateOrderTime, whose reply comes back as what 6.
                    String startTime = DateUtils2.formatDate(date, "yyyy-MM-dd HH:mm");
                    boolean isBefore = DateUtils2.isBefore("yyyy-MM-dd HH:mm", startTime, DateUtils2.formatMillis("" + System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
                    if (isBefore) {
                        ToastUtils.showText("入场时间必须大于当前时间");
                    } else {
                        updateOrderTime(orderDetails.getOrderId(), startTime);
                    }
                }
            });
        }
    }

    /**
     * Posts orderId and lockStatus behind the loading dialog. Success hands the body to what 5;
     * failure re-enables the lock button, toasts the error text and dismisses the dialog.
     */
    private void sendGroundLockRequest(String orderId, String lockStatus) {
        loadingDialog.showWithText("开锁中...");
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("orderId", orderId);
        params.addQueryStringParameter("lockStatus", lockStatus);
        new HttpUtils().send(HttpRequest.HttpMethod.POST,
                AppConfig.firstPath + "/groundlock/updateGroundlockStatus",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String s) {
                        groundLockButton.setEnabled(true);
                        ToastUtils.showText(s);
                        LogUtils.e("request_failure=" + exception.getExceptionCode() + ";" + s);
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        loadingDialog.dismiss();
                        Message message = responseHandler.obtainMessage();
                        message.what = 5;
                        message.obj = responseInfo.result;
                        responseHandler.sendMessage(message);
                    }
                }

        );
    }

    /**
     * Network failures are only logged, with nothing shown to the user; a refused reply stops
     * after showRefusal.
     */
    private void cancelOrder(String orderId) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("orderId", orderId);
        new HttpUtils().send(HttpRequest.HttpMethod.POST,
                AppConfig.firstPath + "/order/cancleBookOrder.do",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String s) {
                        LogUtils.e("request_failure=" + exception.getExceptionCode() + ";" + s);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        if (ToastUtils.showRefusal(responseInfo.result)) {
                            return;
                        }
                        // The toast, reload and broadcast follow a status 0 reply. The broadcast
                        // lets the order list refresh.
                        ToastUtils.showText("订单取消成功");
                        loadOrderDetails();
                        new BroadcastHelper().sendBroadcast(OrderDetailsActivity.this, "order_list_refresh");
                    }
                }

        );
    }

    /**
     * Loads coupon type 1 for this park and user. The callback writes straight into the coupon
     * sheet's views, so showCouponDialog must have built them; in the details handling it runs
     * before requestPayInfo's reply, which is what leads here.
     */
    private void requestCouponList(String parkId) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("parkId", parkId);
        params.addQueryStringParameter("userId", AppPrefs.getUserId()); // 用户id
        params.addQueryStringParameter("couponType", "1");
        new HttpUtils().send(HttpRequest.HttpMethod.POST,
                AppConfig.secondPath + "/coupon/couponList",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String s) {
                        LogUtils.e("request_failure=" + exception.getExceptionCode() + ";" + s);
                    }

                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        try {
                            JSONObject root = new JSONObject(responseInfo.result);
                            if (root.getInt("status") == 0) {
                                JSONObject data = root.getJSONObject("data");
                                // Both counts go into the radio labels, for example 可用抵用券(3） and
                                // 不可用抵用券(1）.
                                couponUseTotal = data.getInt("couponUseTotal");
                                couponNotUseTotal = data.getInt("couponNotUseTotal");
                                availableRadio.setText("可用抵用券(" + couponUseTotal + "）");
                                notAvailableRadio.setText("不可用抵用券(" + couponNotUseTotal + "）");
                                // Same rule as refreshPaymentTypeView: points, VIP, or no coupons
                                // of either kind hides the voucher row.
                                reserveVoucherLayout.setVisibility(selectedPayType.equals("1") || selectedPayType.equals("4") || (couponUseTotal + couponNotUseTotal) == 0 ? View.GONE : View.VISIBLE);
                                // No usable coupons shows the empty view on the first page; if
                                // unusable ones exist, the voucher reads 不可用 and the full
                                // orderPrice is due, and the second page's empty view is hidden.
                                if (couponUseTotal == 0) {
                                    availableNoMsgLayout.setVisibility(View.VISIBLE);
                                    if (couponNotUseTotal > 0) {
                                        reservePaymentVoucherText.setText("不可用");
                                        reserveNeedPaymentText.setText("¥ " + NumberFormatUtils.formatTwoDecimals(orderPrice));
                                        notAvailableNoMsgLayout.setVisibility(View.GONE);
                                    }
                                } else {
                                    availableNoMsgLayout.setVisibility(View.GONE);
                                    if (couponNotUseTotal == 0) {
                                        notAvailableNoMsgLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                                if (!data.isNull("couponUseList")) {
                                    List<UserCouponBean> couponUseList = new Gson().fromJson(data.optString("couponUseList"), new TypeToken<List<UserCouponBean>>() {
                                    }.getType());
                                    if (couponUseList != null && couponUseList.size() > 0) {
                                        for (int i = 0; i < couponUseList.size(); i++) {
                                            // A coupon marked isChecked "1" is preselected in both
                                            // the pending and confirmed maps, keyed by type. The
                                            // voucher and due texts here follow each single
                                            // coupon, and the total below overwrites them.
                                            if (couponUseList.get(i).getIsChecked() != null && couponUseList.get(i).getIsChecked().equals("1")) {
                                                pendingCouponMoney.put(couponUseList.get(i).getCouponType(), couponUseList.get(i).getCouponMoney());
                                                pendingCouponIds.put(couponUseList.get(i).getCouponType(), couponUseList.get(i).getCouponId());
                                                confirmedCouponMoney.put(couponUseList.get(i).getCouponType(), couponUseList.get(i).getCouponMoney());
                                                confirmedCouponIds.put(couponUseList.get(i).getCouponType(), couponUseList.get(i).getCouponId());
                                                usableCoupons.add(couponUseList.get(i));

                                                reservePaymentVoucherText.setText("-¥ " + NumberFormatUtils.formatTwoDecimals(couponUseList.get(i).getCouponMoney()));

                                                payablePrice = PreciseMath.subtract(orderPrice, couponUseList.get(i).getCouponMoney()) > 0.00 ?
                                                        PreciseMath.subtract(orderPrice, couponUseList.get(i).getCouponMoney()) : 0.00;
                                                reserveNeedPaymentText.setText("¥ " + NumberFormatUtils.formatTwoDecimals(payablePrice));
                                            } else {
                                                otherUsableCoupons.add(couponUseList.get(i));
                                            }
                                        }
                                    }
                                }
                                // Park coupons follow the same preselection rule but update no
                                // price text here; the total below covers them.
                                if (!data.isNull("couponUseParkList")) {
                                    List<UserCouponBean> couponUseParkList = new Gson().fromJson(data.optString("couponUseParkList"), new TypeToken<List<UserCouponBean>>() {
                                    }.getType());
                                    if (couponUseParkList != null && couponUseParkList.size() > 0) {
                                        for (int i = 0; i < couponUseParkList.size(); i++) {
                                            if (couponUseParkList.get(i).getIsChecked() != null && couponUseParkList.get(i).getIsChecked().equals("1")) {
                                                pendingCouponMoney.put(couponUseParkList.get(i).getCouponType(), couponUseParkList.get(i).getCouponMoney());
                                                pendingCouponIds.put(couponUseParkList.get(i).getCouponType(), couponUseParkList.get(i).getCouponId());
                                                confirmedCouponMoney.put(couponUseParkList.get(i).getCouponType(), couponUseParkList.get(i).getCouponMoney());
                                                confirmedCouponIds.put(couponUseParkList.get(i).getCouponType(), couponUseParkList.get(i).getCouponId());
                                                usableCoupons.add(couponUseParkList.get(i));
                                            } else {
                                                otherParkCoupons.add(couponUseParkList.get(i));
                                            }
                                        }
                                    }
                                }
                                if (!data.isNull("couponNotUseList")) {
                                    List<UserCouponBean> couponNotUseList = new Gson().fromJson(data.optString("couponNotUseList"), new TypeToken<List<UserCouponBean>>() {
                                    }.getType());
                                    if (couponNotUseList != null && couponNotUseList.size() > 0) {
                                        // Unusable coupons are appended to the list the second
                                        // page's adapter wraps, then the adapter is notified.
                                        unavailableCoupons.addAll(couponNotUseList);
                                        unavailableCouponAdapter.notifyDataSetChanged();
                                    }
                                }
                                // Recomputed over every pending coupon, for example orderPrice
                                // 8.00 with 3.00 and 2.00 preselected shows -¥ 5.00 and ¥ 3.00
                                // due.
                                double totalDiscount = 0d;//被选中的优惠券折扣总额
                                for (String key : pendingCouponMoney.keySet()) {
                                    totalDiscount += pendingCouponMoney.get(key);
                                }
                                if (pendingCouponMoney.size() > 0) {
                                    reservePaymentVoucherText.setText("-¥ " + NumberFormatUtils.formatTwoDecimals(totalDiscount));
                                    payablePrice = PreciseMath.subtract(orderPrice, totalDiscount) > 0.00 ?
                                            PreciseMath.subtract(orderPrice, totalDiscount) : 0.00;
                                    reserveNeedPaymentText.setText("¥ " + NumberFormatUtils.formatTwoDecimals(payablePrice));
                                }
                                // The recommended prefix stays until the user changes a selection,
                                // and the backup keeps it for the close handler; with nothing
                                // preselected the summary still reads 0张 and ¥ 0.00.
                                couponSummaryText = "已选中推荐抵用券";
                                couponSummaryBackup = couponSummaryText;
                                String checkText = couponSummaryBackup + pendingCouponMoney.size() + "张，" + "共抵扣¥ " + NumberFormatUtils.formatTwoDecimals(totalDiscount);
                                SpannableString spannable = SpanUtils.colorSpan(checkText, checkText.indexOf("¥ "), 0, getResources().getColor(R.color.orange_light));
                                couponCheckText.setText(spannable);
                                // Marks positions 0 and 1 for the first two usable coupons, keyed
                                // by each coupon's type; a third preselected coupon gets no entry
                                // here.
                                Map<Integer, Integer> subMap = new HashMap<>();
                                if (usableCoupons.size() > 0) {
                                    subMap.put(0, 0);
                                    pendingCouponSelection.put(usableCoupons.get(0).getCouponType(), subMap);
                                    confirmedCouponSelection.put(usableCoupons.get(0).getCouponType(), subMap);
                                }
                                if (usableCoupons.size() > 1) {
                                    subMap.put(1, 0);
                                    pendingCouponSelection.put(usableCoupons.get(1).getCouponType(), subMap);
                                    confirmedCouponSelection.put(usableCoupons.get(1).getCouponType(), subMap);
                                }
                                couponListAdapter.setSelectedCoupons(pendingCouponSelection);
                                // Other usable coupons are capped at four only when park coupons
                                // also exist, and park coupons are always capped at four: 6 and 2
                                // give counts 4 and 2, while 6 and 0 give 6 and 0.
                                couponListAdapter.setReserveCount(otherParkCoupons.size() > 0 ? Math.min(otherUsableCoupons.size(), 4) : otherUsableCoupons.size());
                                couponListAdapter.setParkCount(Math.min(otherParkCoupons.size(), 4));
                                couponListAdapter.notifyDataSetChanged();
                                // payablePrice may have changed above, so the balance label and
                                // the bottom margin are redrawn last.
                                refreshBalancePayment();
                                adjustBottomMargin();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

        );
    }

    /**
     * Joins the pending ids with commas and drops the trailing one, so ids 101 and 202 give
     * "101,202" in HashMap iteration order; no coupons give an empty string.
     */
    private String getSelectedCouponIds() {
        StringBuilder sb = new StringBuilder();
        for (String key : pendingCouponIds.keySet()) {
            sb.append(pendingCouponIds.get(key)).append(",");
        }
        if (sb.length() > 0)
            return sb.toString().substring(0, sb.length() - 1);
        else
            return sb.toString();
    }

    /**
     * Empties the four coupon lists before a new request so the reply does not append to old
     * entries; the selection maps are not cleared here.
     */
    private void reloadCoupons() {
        usableCoupons.clear();
        otherUsableCoupons.clear();
        otherParkCoupons.clear();
        unavailableCoupons.clear();
        this.requestCouponList(orderDetails.getParkSeq().toString());
    }

    /**
     * Asks for the lock on this space and park; the reply, handled as what 4, decides whether the
     * lock row shows and whether unlocking is allowed.
     */
    private void requestGroundLockStatus(String spaceName, String parkSeq) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("spaceName", spaceName);//车位编号
        params.addQueryStringParameter("parkSeq", parkSeq);//车场id
        new HttpUtils().send(HttpRequest.HttpMethod.POST,
                AppConfig.firstPath + "/groundlock/getGroundLockStatus",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String s) {
                        LogUtils.e("request_failure=" + exception.getExceptionCode() + ";" + s);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        Message message = responseHandler.obtainMessage();
                        message.what = 4;
                        message.obj = responseInfo.result;
                        responseHandler.sendMessage(message);
                    }
                }

        );
    }

    /**
     * Fetches points goods for this park; the reply is handled as what 3 and shows the goods row
     * only when it returns items.
     */
    private void requestIntegrationGoods(String parkId) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("parkId", parkId);//车场id
        new HttpUtils().send(HttpRequest.HttpMethod.POST,
                AppConfig.firstPath + "/integrationGood/getIntegrationGoodsByIsBook",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String s) {
                        LogUtils.e("request_failure=" + exception.getExceptionCode() + ";" + s);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        Message message = responseHandler.obtainMessage();
                        message.what = 3;
                        message.obj = responseInfo.result;
                        responseHandler.sendMessage(message);
                    }
                }

        );
    }

    /**
     * Every message carries the raw reply string in obj. The handler is created with the activity,
     * so replies are parsed and applied on the main thread; returning false lets the Handler's own
     * handleMessage run afterwards.
     */
    private Handler responseHandler = new Handler(new Handler.Callback() {
        @SuppressLint("SetTextI18n")
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        JSONObject orderData = new JSONObject((String) msg.obj);
                        // Details need status 0 and a non-empty orderDetails string; any other
                        // reply leaves the screen unchanged.
                        if (orderData.getInt("status") == 0 && orderData.opt("orderDetails") != null) {
                            String data = orderData.getString("orderDetails");
                            if (!"".equals(data)) {
                                Gson gson = new Gson();
                                orderDetails = gson.fromJson(data, new TypeToken<OrderDetailsInfo>() {
                                }.getType());
                                parkSeqText = orderDetails.getParkSeq() + "";//车场id文本
                                // Seek-lane navigation is offered for one fixed park id only, and
                                // only then does the bundle get its floor and space number.
                                if (orderDetails.getParkSeq() == 129036) {
                                    seekLaneButton.setVisibility(View.VISIBLE);
                                    seekLaneBundle.putString("floor", orderDetails.getSpaceDescribe());
                                    seekLaneBundle.putString("number", orderDetails.getSpaceNum());
                                }
                                // Any running countdown is cancelled first so at most one timer
                                // writes statusHintText.
                                if (countDownHelper != null) {
                                    countDownHelper.cancel();//取消支付时间倒计时
                                }
                                int status = orderDetails.getStatus();
                                // Status 1 chain: requestPayInfo, then what 1 sets prices and pay
                                // types and calls reloadCoupons, then requestCouponList.
                                // showCouponDialog runs now, before those replies come back, so
                                // the sheet's views exist when the coupon reply fills them. When
                                // the countdown ends the details reload.
                                if (1 == status) {//待支付
                                    requestPayInfo();//请求支付信息
                                    countDownHelper = new CountDownHelper(statusHintText, "支付剩余时间 ", Integer.parseInt(orderDetails.getSeconds()), 1);
                                    countDownHelper.start();
                                    countDownHelper.setFinishListener(new CountDownHelper.OnFinishListener() {
                                        @Override
                                        public void finish() {
                                            loadOrderDetails();
                                        }
                                    });
                                    settlementLayout.setVisibility(View.GONE);//支付详情
                                    showCouponDialog();
                                } else {
                                    // Goods are refetched for statuses 2 and 3; any other non-1
                                    // status hides the goods row.
                                    if (2 == status || 3 == status) {//待入场，停车中刷新积分商品
                                        requestIntegrationGoods(orderDetails.getParkSeq() + "");
                                    } else {
                                        goodsLayout.setVisibility(View.GONE);
                                    }
                                    if (2 == status) {//待入场
                                        // lockType 1 triggers a lock status request, whose reply
                                        // decides whether the unlock button appears.
                                        if (1 == orderDetails.getLockType()) {//地锁罩类型
                                            requestGroundLockStatus(orderDetails.getSpaceNum(), orderDetails.getParkSeq().toString());
                                        }
                                        // The span from index 2 to length plus 3 covers the space
                                        // after 请在 and the admission time; for "30分钟" that is 2 to
                                        // 7.
                                        SpannableString spannable = SpanUtils.colorSpan("请在 " + orderDetails.getAdmissionTime() + " 时间内入场停车", 2,
                                                orderDetails.getAdmissionTime().length() + 3, getResources().
                                                        getColor(R.color.orange_light));
                                        statusHintText.setText(spannable);
                                    } else {
                                        // Statuses after 2 hide the lock button so an order no
                                        // longer waiting for entry cannot be unlocked from here.
                                        if (groundLockButton.getVisibility() == View.VISIBLE) {
                                            groundLockButton.setVisibility(View.GONE);
                                        }
                                        // Hint text per status, blank for any status this chain
                                        // does not list.
                                        statusHintText.setText(3 == status ? "正在停车中，有问题请联系客服"
                                                : 4 == status ? "感谢您对停车百事通的支持，期待再次预定"
                                                : 5 == status || 7 == status || 9 == status ? "您已取消订单，期待再次预定"
                                                : 6 == status ? "退款将在24小时内退回原账户"
                                                : 8 == status ? "预定后超时未入场，需要重新预定"
                                                : "");
                                    }
                                    /* 显示修改车牌号和修改入场时间按钮 */
                                    modifyPlateButton.setVisibility(2 == status ? View.VISIBLE : View.GONE);
                                    modifyInTimeButton.setVisibility(2 == status ? View.VISIBLE : View.GONE);
                                    //已经修改过入场时间
                                    modifyInTimeButton.setBackgroundResource(orderDetails.getIsModifyTime() == 0 ? R.drawable.shape_corners3_solid_ffa726 : R.drawable.shape_corners3_solid_fcd6a5);
                                    // A missing payType hides the settlement block. The icon is
                                    // picked from the payType label text: none for coupon-only
                                    // payment, the points icon for any label not matched.
                                    String payType = orderDetails.getPayType() == null ? "" : orderDetails.getPayType();
                                    settlementLayout.setVisibility(payType.equals("") ? View.GONE : View.VISIBLE);
                                    reservePriceText.setText("￥" + NumberFormatUtils.formatTwoDecimals(orderDetails.getTotalMoney()));
                                    paymentTypeText.setText(payType);
                                    paymentTypeText.setCompoundDrawablesWithIntrinsicBounds(payType.equals("抵用券支付") ? null : ContextCompat.getDrawable(OrderDetailsActivity.this, payType.equals("微信支付") ? R.mipmap.wechat_big
                                            : payType.equals("支付宝支付") ? R.mipmap.zhifubao_big
                                            : payType.equals("一网通支付") ? R.mipmap.cmb_big
                                            : payType.equals("余额支付") ? R.mipmap.balance_big
                                            : R.mipmap.jifen_big), null, null, null);
                                    // Points payments and an empty couponMoney hide the voucher
                                    // line; couponMoney must otherwise parse as a number.
                                    voucherLayout.setVisibility(payType.equals("积分支付") || TextUtils.isEmpty(orderDetails.getCouponMoney()) ? View.GONE : View.VISIBLE);
                                    voucherPriceText.setText(payType.equals("积分支付") || TextUtils.isEmpty(orderDetails.getCouponMoney()) ? "" : "-￥" + NumberFormatUtils.formatTwoDecimals(Double.parseDouble(orderDetails.getCouponMoney())));
                                    // Points totals are cut to whole points, so "12.0" shows 12积分.
                                    // getPayPrice must be null or a numeric string here.
                                    String totalText = orderDetails.getPayPrice() == null ? "" : payType.equals("积分支付") ? (int) Double.parseDouble(orderDetails.getPayPrice()) + "积分"
                                            : "￥" + NumberFormatUtils.formatTwoDecimals(Double.parseDouble(orderDetails.getPayPrice()));
                                    CharSequence moneyMsg = orderDetails.getPayPrice() == null ? "" : SpanUtils.sizeSpan(totalText, payType.equals("积分支付") ? totalText.length() - 2 : 0,
                                            payType.equals("积分支付") ? 0 : 1, getResources().getDimensionPixelSize(R.dimen.sp_13));
                                    totalFeeText.setText(orderDetails.getPayPrice() == null ? "" : moneyMsg);
                                    // Refund state shows for status 5 when it was paid and not by
                                    // coupon alone, or for status 7.
                                    refundStateText.setVisibility(5 == status && orderDetails.getPayTime() != null && !payType.equals("抵用券支付") || 7 == status ? View.VISIBLE : View.GONE);
                                    refundStateText.setText(5 == status ? "已退还" : 7 == status ? "退款成功" : "");
                                }
                                // Each reload scrolls back to the top so the status header is
                                // visible.
                                scrollView.scrollTo(0, 0);
                                // Statuses 1 to 3 use the short coloured header; every other
                                // status uses the tall grey one.
                                statusLayout.setBackgroundResource(1 == status ? R.drawable.shape_corners10_height100_gray
                                        : 2 == status ? R.drawable.shape_corners10_height100_orange
                                        : 3 == status ? R.drawable.shape_corners10_height100_green
                                        : R.drawable.shape_corners10_height150_gray);
                                statusText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(OrderDetailsActivity.this, 1 == status ? R.mipmap.payment_icon
                                        : 2 == status ? R.mipmap.orderdetail_admission_icon
                                        : 3 == status ? R.mipmap.parking_icon
                                        : 4 == status ? R.mipmap.completed_icon
                                        : R.mipmap.canceled_icon), null, null, null);
                                // Status 5 reads 交易关闭 when there is neither payType nor payTime, a
                                // points-refund text for points payments, and 已取消 otherwise.
                                statusText.setText(1 == status ? "待支付"
                                        : 2 == status ? "待入场"
                                        : 3 == status ? "停车中"
                                        : 4 == status ? "已完成"
                                        : 5 == status ? (orderDetails.getPayType() == null && orderDetails.getPayTime() == null ? "交易关闭"
                                        : orderDetails.getPayType() != null && orderDetails.getPayType().equals("积分支付") ? "已取消，积分已退还"
                                        : "已取消")
                                        : 6 == status ? "已取消，退款中"
                                        : 7 == status ? "已取消，退款成功"
                                        : 8 == status ? "已超时"
                                        : "");
                                statusText.setTextColor(3 == status ? getResources().getColor(R.color.color_00c279) : getResources().getColor(R.color.orange_light));
                                // screenSwitch 1 always shows the green screen-raise button,
                                // whatever the status.
                                if (orderDetails.getScreenSwitch() == 1) {
                                    statusButton.setVisibility(View.VISIBLE);
                                    statusButton.setText("一键升屏");
                                    statusButton.setBackgroundResource(R.drawable.shape_corners6px_4ec064);
                                } else {
                                    // Without screenSwitch, the rebook button shows for every
                                    // status except 1, 2 and 3, labelled 重新预定 for status 8.
                                    statusButton.setVisibility(1 != status && 2 != status && 3 != status ? View.VISIBLE : View.GONE);
                                    statusButton.setText(8 == status ? "重新预定" : "再次预定");
                                    statusButton.setBackgroundResource(R.drawable.shape_corners6px_ffa726);
                                    statusButton.setEnabled(true);
                                }
                                parkingNameText.setText(orderDetails.getParkName());
                                parkingAddressText.setText(orderDetails.getAddress());
                                licensePlateText.setText(orderDetails.getCarNumber());
                                placeNumberText.setText(orderDetails.getSpaceDescribe());
                                // The place row hides when the order has no space description.
                                placeLayout.setVisibility(TextUtils.isEmpty(orderDetails.getSpaceDescribe()) ? View.GONE : View.VISIBLE);
                                reserveInTimeText.setText(!TextUtils.isEmpty(orderDetails.getPlanStartTimeStr()) ? orderDetails.getPlanStartTimeStr() : "");
                                reserveEndTimeText.setText(!TextUtils.isEmpty(orderDetails.getPlanEndTimeStr()) ? orderDetails.getPlanEndTimeStr() : "");
                                orderNumberText.setText(orderDetails.getOrderId());
                                establishTimeText.setText(orderDetails.getCreateTime());
                                // The pay time row hides for unpaid orders and for status 5 orders
                                // that were never paid.
                                payTimeLayout.setVisibility(1 == status || (5 == status &&
                                        orderDetails.getPayTime() == null) ? View.GONE : View.VISIBLE);
                                payTimeText.setText(orderDetails.getPayTime());
                                cancelHintText.setVisibility(2 == status ? View.VISIBLE : View.GONE);
                                cancelHintText.setText(orderDetails.getCancellableRemark());
                                cancelReserveButton.setVisibility(2 == status ? View.VISIBLE : View.GONE);
                                // The payment bar shows only for status 1, so the margin is
                                // recomputed after its visibility changes.
                                paymentLayout.setVisibility(1 == status ? View.VISIBLE : View.GONE);
                                adjustBottomMargin();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Stores the points balance, sets both prices to price so payablePrice starts with
                // no discount, then draws the pay types. Coupons are fetched only for a positive
                // price, so a free order never loads the coupon sheet's lists.
                case 1://待支付支付信息
                    try {
                        JSONObject root = new JSONObject((String) msg.obj);
                        if (root.getInt("status") == 0) {
                            PrefsUtils.putDefault("integralSum", root.getInt("userIntegrationNumber"));
                            orderPrice = root.getDouble("price");
                            payablePrice = orderPrice;
                            showPaymentTypes(root.getString("payTypes"));
                            if (orderPrice > 0)
                                reloadCoupons();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Reply to cancelBookParking: status 0 opens the confirm dialog, anything else
                // shows the server's message in the error dialog.
                case 2:
                    try {
                        JSONObject root = new JSONObject((String) msg.obj);
                        if (root.getInt("status") == 0) {
                            showCancelConfirmDialog();
                        } else {
                            showErrorDialog(root.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3://积分商品刷新
                    try {
                        JSONObject goodsData = new JSONObject((String) msg.obj);
                        // The goods endpoint reports success as status 1. Items replace those in
                        // goodsList, and the row becomes visible only once the list has entries.
                        if (goodsData.getInt("status") == 1 && !goodsData.isNull("inteGoods")) {
                            String goods = goodsData.get("inteGoods").toString();
                            if (!"".equals(goods)) {
                                List<InteGoods> data = new Gson().fromJson(goods, new TypeToken<List<InteGoods>>() {
                                }.getType());
                                goodsList.clear();
                                goodsList.addAll(data);
                                goodsAdapter.notifyDataSetChanged();
                                if (goodsList.size() > 0) {
                                    goodsAdapter.notifyDataSetChanged();
                                    goodsLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // The lock endpoint reports success as status 1. The lock row and button show only
                // when groundLockId is present, and unlocking is enabled only for lock status "0".
                case 4:
                    try {
                        JSONObject root = new JSONObject((String) msg.obj);
                        if (root.getInt("status") == 1 && root.opt("tUserParkingSpace") != null) {
                            String turnoutEntrancesData = root.getString("tUserParkingSpace");
                            if (!"".equals(turnoutEntrancesData)) {
                                TUserParkingSpace tUserParkingSpace = new Gson().fromJson(turnoutEntrancesData,
                                        new TypeToken<TUserParkingSpace>() {
                                        }.getType());
                                lockHintText.setVisibility(tUserParkingSpace.getGroundLockId() == null ? View.GONE : View.VISIBLE);
                                groundLockButton.setVisibility(tUserParkingSpace.getGroundLockId() == null ? View.GONE : View.VISIBLE);
                                groundLockButton.setEnabled(tUserParkingSpace.getGroundLockStatus().equals("0"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Status 1 with lock data sets the button from the new lock status and reloads the
                // details; any other status re-enables the button for a retry. The server's
                // message is toasted in both cases.
                case 5://开锁请求
                    try {
                        JSONObject root = new JSONObject((String) msg.obj);
                        String errorMessage;
                        if (root.getInt("status") == 1) {
                            if (root.opt("tUserParkingSpace") != null) {
                                String turnoutEntrancesData = root.getString("tUserParkingSpace");
                                if (!"".equals(turnoutEntrancesData)) {
                                    TUserParkingSpace tUserParkingSpace = new Gson().fromJson(turnoutEntrancesData,
                                            new TypeToken<TUserParkingSpace>() {
                                            }.getType());
                                    groundLockButton.setEnabled(tUserParkingSpace.getGroundLockStatus().equals("0"));
                                    loadOrderDetails();
                                }
                            }
                        } else {
                            groundLockButton.setEnabled(true);
                        }
                        errorMessage = root.getString("message");
                        ToastUtils.showText(errorMessage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // A successful time change turns on the spinner and runs the refresh listener,
                // which keeps the pay type and reloads; a refusal toasts the server's message.
                case 6:
                    try {
                        JSONObject root = new JSONObject((String) msg.obj);
                        String errorMessage;
                        if (root.getInt("status") == 0) {
                            refreshLayout.setRefreshing(true);
                            refreshListener.onRefresh();
                        } else {
                            errorMessage = root.getString("message");
                            ToastUtils.showText(errorMessage);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Posts the new planned start, formatted yyyy-MM-dd HH:mm by the picker handler; the reply is
     * handled as what 6.
     */
    public void updateOrderTime(String orderId, String time) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("orderId", orderId);
        params.addQueryStringParameter("planStartTime", time);//预计入场时间
        new HttpUtils().send(HttpRequest.HttpMethod.POST,
                AppConfig.firstPath + "/order/updateOrderInfo",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String s) {
                        LogUtils.e("request_failure=" + exception.getExceptionCode() + ";" + s);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        Message message = responseHandler.obtainMessage();
                        message.what = 6;
                        message.obj = responseInfo.result;
                        responseHandler.sendMessage(message);
                    }
                }

        );
    }

    /**
     * Only asks the server whether the booked order may be cancelled; the reply, as what 2, opens
     * the confirm or error dialog.
     */
    public void cancelBookParking(String orderId) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("orderId", orderId);
        new HttpUtils().send(HttpRequest.HttpMethod.POST,
                AppConfig.firstPath + "/order/cancleBookParking.do",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String s) {
                        LogUtils.e("request_failure=" + exception.getExceptionCode() + ";" + s);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        Message message = responseHandler.obtainMessage();
                        message.what = 2;
                        message.obj = responseInfo.result;
                        responseHandler.sendMessage(message);
                    }
                }

        );
    }

    /**
     * Every result, whatever its request code, is handed with payResultListener to the calls on b
     * before the result code is checked; a result code of 200 reloads the details.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        b.a(this, "YOUR_CMB_APP_ID").c(data, payResultListener);
        if (200 == resultCode) {
            loadOrderDetails();
        }
    }

    /**
     * setupViews must run before loadOrderDetails, since the replies use goodsAdapter and
     * loadingDialog created there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        setTitle(getString(R.string.order_detail));
        setupViews();
        loadOrderDetails();
    }

    /**
     * Dropping queued messages keeps late replies from reaching views after destroy, and
     * cancelling the countdown keeps its finish listener from reloading.
     */
    @Override
    protected void onDestroy() {
        if (responseHandler != null) {
            responseHandler.removeCallbacksAndMessages(null);
        }
        if (countDownHelper != null) {
            countDownHelper.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The balance is refetched on every resume so the balance label and payment checks use a
        // current figure.
        requestWalletInfo();
        // A stored resp_errCode of 0 opens the success page once, for an order whose details have
        // arrived. It is overwritten with 2 first, so the next resume does not repeat it.
        if (PrefsUtils.getInt("resp_errCode", 1) == 0) {
            PrefsUtils.putDefault("resp_errCode", 2);
            if (orderDetails != null) {
                Intent intent = new Intent(OrderDetailsActivity.this, ReserveSuccessActivity.class);
                intent.putExtra("ParkSeq", orderDetails.getParkSeq().toString());
                intent.putExtra("OrderId", getIntent().getStringExtra("OrderId"));
                startActivity(intent);
                finish();
            }
        }
        // Reopens the password dialog once after the wallet reset flag has been raised, clearing
        // the flag before showing it; it waits for a resume that has the order's details.
        // businessType is "2" when renewPrice is above 0, otherwise "1".
        if ("1".equals(PrefsUtils.getString("wallet_reset_flag", "")) && orderDetails != null) {
            PrefsUtils.putDefault("wallet_reset_flag", "0");
            String businessType = renewPrice > 0.00 ? "2" : "1";
            new PayFlow().showPasswordDialog(OrderDetailsActivity.this, getIntent().getStringExtra("OrderId"), payablePrice + "", orderPrice + "", businessType, getSelectedCouponIds());
        }
    }

    /**
     * The dialog reports an int code, which is stored as text before the pay type row is redrawn.
     */
    private void onPaymentTypeChosen(int payType) {
        selectedPayType = payType + "";
        refreshPaymentTypeView();
    }

    /**
     * Fetches price, pay types and points balance for this unpaid order; the reply is handled as
     * what 1.
     */
    public void requestPayInfo() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("orderId", getIntent().getStringExtra("OrderId"));
        params.addQueryStringParameter("userId", AppPrefs.getUserId()); // 用户id
        new HttpUtils().send(HttpRequest.HttpMethod.POST,
                AppConfig.firstPath + "/order/getPayInfoByUnpaidOrder",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String s) {
                        LogUtils.e("request_failure=" + exception.getExceptionCode() + ";" + s);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        Message message = responseHandler.obtainMessage();
                        message.what = 1;
                        message.obj = responseInfo.result;
                        responseHandler.sendMessage(message);
                    }
                }

        );
    }

    /**
     * 查询用户钱包信息
     */
    private void requestWalletInfo() {
        // A failure toasts no_network. Status 0 stores money and the reset flag, and redraws the
        // balance label only when balance is the chosen pay type.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", AppPrefs.getUserId());
        new HttpUtils().send(
                HttpRequest.HttpMethod.POST, AppConfig.secondPath + "/walletBalance/getWalletInfo", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        ToastUtils.showToast(R.string.no_network);
                        LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
                    }

                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        LogUtils.i(info.result);
                        try {
                            JSONObject root = new JSONObject(info.result);
                            if (root.getInt("status") == 0) {
                                JSONObject data = root.getJSONObject("data");
                                walletBalance = data.getDouble("money");
                                resetPasswordFlag = data.getString("isResetPayPassword");
                                if (!TextUtils.isEmpty(selectedPayType) && selectedPayType.equals("17")) {
                                    reservePaymentTypeText.setText((walletBalance >= payablePrice ? "余额支付" : "余额不足") + "(剩余¥ " + NumberFormatUtils.formatTwoDecimals(walletBalance) + ")");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    /**
     * Every reload goes through here: onCreate, pull-to-refresh, countdown end, order cancel,
     * unlock success, a time change and result code 200.
     */
    public void loadOrderDetails() {
        requestOrderDetails(getIntent().getStringExtra("OrderId"));
    }

    /**
     * The spinner stops on failure or as soon as loading progress is reported; the body is handled
     * as what 0.
     */
    private void requestOrderDetails(String orderId) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("orderId", orderId);
        new HttpUtils().send(HttpRequest.HttpMethod.POST,
                AppConfig.secondPath + "/parkOrder/getParkOrderDetails",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String s) {
                        LogUtils.e("request_failure=" + exception.getExceptionCode() + ";" + s);
                        if (refreshLayout != null && refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                    }

                    // Progress means the request is under way, so the pull-to-refresh spinner is
                    // hidden before the body is parsed.
                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        if (refreshLayout != null && refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        Message message = responseHandler.obtainMessage();
                        message.what = 0;
                        message.obj = responseInfo.result;
                        responseHandler.sendMessage(message);
                    }
                }

        );
    }

    /**
     * Wires every clickable view to clickListener and sets up the horizontal goods list, whose
     * item taps open GoodsDetailActivity with that item's goods id.
     */
    private void setupViews() {
        loadingDialog = new LoadingDialog(this);
        refreshLayout.setOnRefreshListener(refreshListener);
        seekLaneButton.setOnClickListener(clickListener);
        groundLockButton.setOnClickListener(clickListener);
        statusButton.setOnClickListener(clickListener);
        helpText.setOnClickListener(clickListener);
        navigationButton.setOnClickListener(clickListener);
        modifyPlateButton.setOnClickListener(clickListener);
        modifyInTimeButton.setOnClickListener(clickListener);
        goodsMoreText.setOnClickListener(clickListener);
        cancelReserveButton.setOnClickListener(clickListener);
        cancelOrderButton.setOnClickListener(clickListener);
        immediatePaymentButton.setOnClickListener(clickListener);
        reservePaymentTypeText.setOnClickListener(clickListener);
        reservePaymentVoucherText.setOnClickListener(clickListener);
        //物品列表
        goodsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // 10dp gaps between goods cards.
        goodsRecyclerView.addItemDecoration(new DividerItemDecoration(DensityUtils.dpToPx(10.0F)));
        goodsAdapter = new GoodsAdapter(this, goodsList, BitmapCache.getInstance(this).getBitmapUtils(), new GoodsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(OrderDetailsActivity.this, GoodsDetailActivity.class);
                intent.putExtra("GoodsId", goodsList.get(position).getInteGoodsId() + "");
                startActivity(intent);
            }
        });
        goodsRecyclerView.setAdapter(goodsAdapter);
    }

    /**
     * 优惠券选择框设置
     */
    private void showCouponDialog() {
        // Builds the bottom sheet: two pages, usable and unusable, in a ViewPager kept in step
        // with two radio buttons. Both adapters wrap the activity's coupon lists, so
        // requestCouponList only refills those lists and notifies. Each status 1 details reply
        // builds a new sheet and new adapters.
        couponDialog = new Dialog(OrderDetailsActivity.this, R.style.FloatingDialog);
        couponDialog.setContentView(R.layout.dialog_coupon);
        // Outside taps do not dismiss the sheet. The close icon and the Back key restore the
        // confirmed selection.
        couponDialog.setCanceledOnTouchOutside(false);
        couponDialog.getWindow().setGravity(Gravity.BOTTOM);
        // -1 is LayoutParams.MATCH_PARENT, so the sheet spans the full screen width.
        couponDialog.getWindow().getAttributes().width = -1;
        TextView ruleText = (TextView) couponDialog.findViewById(R.id.coupon_instruction);//规则
        ruleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper2 helper2 = new DialogHelper2();
                helper2.showCouponRules(OrderDetailsActivity.this);
            }
        });
        ImageView closeButton = (ImageView) couponDialog.findViewById(R.id.coupon_close);//收起
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing without confirming restores every pending map and the summary prefix
                // from the confirmed state, so unconfirmed picks are dropped.
                pendingCouponSelection.clear();
                pendingCouponSelection.putAll(confirmedCouponSelection);
                pendingCouponIds.clear();
                pendingCouponIds.putAll(confirmedCouponIds);
                pendingCouponMoney.clear();
                pendingCouponMoney.putAll(confirmedCouponMoney);
                if (couponDialog.isShowing()) {
                    couponDialog.dismiss();
                }
                couponSummaryText = couponSummaryBackup;
                refreshCouponSummary();
            }
        });
        couponDialog.setOnCancelListener(dialog -> closeButton.performClick());
        ViewPager viewPager = (ViewPager) couponDialog.findViewById(R.id.coupon_viewpager);

        availableRadio = (RadioButton) couponDialog.findViewById(R.id.available_radio);
        availableRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a radio moves the pager and bolds the chosen label; swipes keep the
                // radios in step through onPageSelected.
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

        List<View> viewList = new ArrayList<>();
        View available = getLayoutInflater().inflate(R.layout.available_coupon_list, null);
        View notAvailable = getLayoutInflater().inflate(R.layout.not_available_coupon_list, null);


        // The summary text lives on the usable page, which is also where refreshCouponSummary and
        // the coupon reply write.
        couponCheckText = (TextView) available.findViewById(R.id.coupon_check_text);
        availableNoMsgLayout = (LinearLayout) available.findViewById(R.id.no_msg);
        notAvailableNoMsgLayout = (LinearLayout) notAvailable.findViewById(R.id.no_msg);
        ImageView noImage1 = (ImageView) available.findViewById(R.id.no_image);
        ImageView noImage2 = (ImageView) notAvailable.findViewById(R.id.no_image);
        noImage1.setImageResource(R.mipmap.collect_novehicles_icon);
        noImage2.setImageResource(R.mipmap.collect_novehicles_icon);
        TextView noText1 = (TextView) available.findViewById(R.id.no_text);
        TextView noText2 = (TextView) notAvailable.findViewById(R.id.no_text);
        noText1.setText("没有可用抵用券哦~");
        noText2.setText("还没有哦~");

        Button determine = (Button) available.findViewById(R.id.determine_button);//确定按钮
        determine.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                // Copies pending into confirmed and keeps the current summary prefix as the new
                // backup, then recomputes payablePrice; for example orderPrice 6.00 with 10.00 of
                // coupons shows -¥ 10.00 and ¥ 0.00 due.
                confirmedCouponSelection.clear();
                confirmedCouponSelection.putAll(pendingCouponSelection);
                confirmedCouponMoney.clear();
                confirmedCouponMoney.putAll(pendingCouponMoney);
                confirmedCouponIds.clear();
                confirmedCouponIds.putAll(pendingCouponIds);
                couponSummaryBackup = couponSummaryText;
                double totalDiscount = 0d;//被选中的优惠券折扣总额
                for (String key : pendingCouponMoney.keySet()) {
                    totalDiscount += pendingCouponMoney.get(key);
                }
                // A zero discount while usable coupons exist invites the user to choose; with none
                // usable it shows -¥ 0.00.
                if (totalDiscount == 0 && couponUseTotal > 0) {
                    reservePaymentVoucherText.setText("未使用，去选择");
                } else {
                    reservePaymentVoucherText.setText("-¥ " + NumberFormatUtils.formatTwoDecimals(totalDiscount));
                }
                payablePrice = PreciseMath.subtract(orderPrice, totalDiscount) > 0.00 ?
                        PreciseMath.subtract(orderPrice, totalDiscount) : 0.00;
                reserveNeedPaymentText.setText("¥ " + NumberFormatUtils.formatTwoDecimals(payablePrice));
                if (couponDialog.isShowing()) {
                    couponDialog.dismiss();
                }
                refreshBalancePayment();
            }
        });

        PinnedHeaderListView listView = (PinnedHeaderListView) available.findViewById(R.id.pinned_header_listview);//可用抵用券列表
        RecyclerView recyclerView = (RecyclerView) notAvailable.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(OrderDetailsActivity.this));
        // Keyed by coupon type: checking a second coupon of the same type replaces the first in
        // both pending maps, and unchecking removes that type. Any change switches the summary
        // prefix to 您已选中抵用券.
        couponListAdapter = new CouponListAdapter(OrderDetailsActivity.this, usableCoupons, otherUsableCoupons, otherParkCoupons, new CouponListAdapter.CouponSelectionListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onCouponChecked(UserCouponBean item, boolean isChecked) {
                if (isChecked) {
                    pendingCouponIds.put(item.getCouponType(), item.getCouponId());
                    pendingCouponMoney.put(item.getCouponType(), item.getCouponMoney());
                } else {
                    pendingCouponIds.remove(item.getCouponType());
                    pendingCouponMoney.remove(item.getCouponType());
                }
                couponSummaryText = "您已选中抵用券";
                refreshCouponSummary();
            }
        });
        listView.setAdapter(couponListAdapter);
        unavailableCouponAdapter = new CouponAdapter2(OrderDetailsActivity.this, unavailableCoupons);
        recyclerView.setAdapter(unavailableCouponAdapter);
        viewList.add(available);
        viewList.add(notAvailable);

        viewPager.setAdapter(new ViewPagerAdapter(viewList));
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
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
}
