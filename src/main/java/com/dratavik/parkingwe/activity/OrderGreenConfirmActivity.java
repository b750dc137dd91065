/*
 * Shows a parking order for confirmation, lets the user apply coupons and pick a payment method,
 * then passes the final amount to PayFlow. fillOrderInfo reads the order from the launching Intent
 * and fills the views. It builds the coupon dialog, then asks the server for coupons, whose
 * response sets the default selection and the payable amount. Two sets of maps keyed by coupon
 * type share the coupon choice: the selected* maps hold the working choice while the dialog is
 * open, and the saved* maps hold the last confirmed one. Closing the dialog copies saved back into
 * selected, and confirming copies selected into saved and recomputes finalAmount. onResume reloads
 * the wallet balance and may reopen the password dialog or finish the screen.
 */
package com.dratavik.parkingwe.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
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
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.adapter.CouponAdapter2;
import com.dratavik.parkingwe.adapter.CouponListAdapter;
import com.dratavik.parkingwe.adapter.ViewPagerAdapter;
import com.dratavik.parkingwe.bean.UserCouponBean;
import com.dratavik.parkingwe.location.PayFlow;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.CommonDialog;
import com.dratavik.parkingwe.util.DialogHelper2;
import com.dratavik.parkingwe.util.NumberFormatUtils;
import com.dratavik.parkingwe.util.PaymentDialog;
import com.dratavik.parkingwe.util.PreciseMath;
import com.dratavik.parkingwe.util.SpanUtils;
import com.dratavik.parkingwe.util.ToastUtils;
import com.dratavik.parkingwe.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Money is kept as double and combined through PreciseMath add/subtract. It is formatted for
 * display with NumberFormatUtils.formatTwoDecimals, so every label shows two decimals.
 */
@SuppressLint("NonConstantResourceId")
public class OrderGreenConfirmActivity extends BaseActivity {

    @ViewInject(R.id.pay_layout)
    private RelativeLayout payLayout;         // 底部支付布局
    @ViewInject(R.id.pay_type)
    private TextView payTypeView;             // 支付方式
    @ViewInject(R.id.pay_value)
    private TextView payValueView;     // 支付方式后的值
    @ViewInject(R.id.pay_coupon)
    private TextView payCouponView;       // 抵用券金额

    @ViewInject(R.id.pay_immediately)
    private Button payButton;             // 立即支付按钮

    private String parkSeq;                     // 停车场id
    private String payTypes;                    // 当前停车场支持的支付方式
    /**
     * Compared as a string against "0", "2", "3", "4" and "17", where "17" is the balance payment.
     * initPayTypes overwrites this default with the first code from the payTypes extra.
     */
    private String selectedPayType = "0";             // 当前选中的支付方式
    private String isVipPay;                        // 是否是会员订单支付
    private double walletBalance;                    // 用户余额
    /**
     * Only the value "1" matters: the balance path then shows the reset-password dialog instead of
     * the password dialog.
     */
    private String resetPayPasswordFlag;            // 用户钱包是否处于重置状态
    /**
     * Prefix of the summary line in the coupon dialog. It moves from pendingCouponSummary on
     * confirm and is copied back into it on close.
     */
    private String couponSummary;                    // 已确定的抵用券摘要前缀
    /**
     * Becomes "您已选中抵用券" as soon as the user checks or unchecks a coupon. This lets the summary
     * line tell a user choice apart from the server's recommendation.
     */
    private String pendingCouponSummary;             // 未确定的抵用券摘要前缀
    private double totalFee;                        // 停车费
    private double reservePrice;                        // 预定车位费
    /**
     * Parking fee, plus the reservation fee for member orders. It is never reduced, so
     * originalAmount minus finalAmount is the discount shown.
     */
    private double originalAmount;                    // 初始计算的总金额
    /**
     * Starts equal to originalAmount and is recomputed after the coupon response and on each
     * confirm. Payment, the balance check and the balance label all read it.
     */
    private double finalAmount;                    // 优惠后的实际支付总金额
    private Dialog couponDialog;
    /**
     * Counts reported by the server, used for the tab labels and the empty-state choices rather
     * than the list sizes.
     */
    private int couponUseTotal;
    private int couponNotUseTotal;
    private RadioButton availableRadio;
    private RadioButton notAvailableRadio;
    private TextView couponCheckText;
    private LinearLayout availableEmptyLayout;
    private LinearLayout notAvailableEmptyLayout;
    private CouponListAdapter couponListAdapter;
    private CouponAdapter2 unusableCouponAdapter;
    @ViewInject(R.id.nested_scrollview)
    private NestedScrollView scrollView;
    private PaymentDialog paymentTypeDialog;        // 支付方式弹出的dialog

    @ViewInject(R.id.license_plate)
    private TextView licensePlateView;        // 车牌号
    @ViewInject(R.id.park_name)
    private TextView parkNameView;            // 停车场名字
    @ViewInject(R.id.entrance_time)
    private TextView entranceTimeView;        // 入场时间
    @ViewInject(R.id.exit_time)
    private TextView exitTimeView;            // 离场时间
    @ViewInject(R.id.park_time)
    private TextView parkTimeView;        // 停车时间

    @ViewInject(R.id.park_price)
    private TextView parkPriceView;           // 停车费

    @ViewInject(R.id.reserve_layout)
    private LinearLayout reserveLayout;             // 预定车位相关信息的布局
    @ViewInject(R.id.reserve_entrance_time)
    private TextView reserveEntranceTimeView;     // 预计入场时间
    @ViewInject(R.id.reserve_space_number)
    private TextView reserveSpaceNumberView;      // 预定车位号
    @ViewInject(R.id.reserve_service_fee)
    private TextView reserveServiceFeeView;        // 预定服务费

    @ViewInject(R.id.coupon_layout)
    private LinearLayout couponLayout;          // 抵用券布局
    @ViewInject(R.id.coupon_choose)
    private TextView couponChooseView;          // 抵用券选择
    @ViewInject(R.id.coupon_price)
    private TextView couponPriceView;           // 已优惠金额

    @ViewInject(R.id.pay_money)
    private TextView payMoneyView;              // 底部显示的实付金额总和

    // 用户选中的抵用券位置
    private Map<String, Map<Integer, Integer>> selectedCouponIndexes = new HashMap<>();
    /**
     * Keyed like selectedCouponIndexes. It is written on confirm and by the initial response, and
     * read back on close.
     */
    private Map<String, Map<Integer, Integer>> savedCouponIndexes = new HashMap<>();            // 上次确定时保存的抵用券位置
    /**
     * Confirmed coupon amounts per coupon type. The close button restores the working choice from
     * this map.
     */
    private Map<String, Double> savedCouponMoneys = new HashMap<>();
    /**
     * Confirmed coupon ids per coupon type. The close button restores the working choice from this
     * map.
     */
    private Map<String, Long> savedCouponIds = new HashMap<>();
    // 当前选中的抵用券金额和id
    private Map<String, Double> selectedCouponMoneys = new HashMap<>();
    /**
     * Keyed by coupon type, so at most one coupon of each type is selected. Putting a second
     * coupon of the same type replaces the first one's id.
     */
    private Map<String, Long> selectedCouponIds = new HashMap<>();
    /**
     * These four lists are filled in place after the adapters are built around them.
     * notifyDataSetChanged is then called to redraw.
     */
    private List<UserCouponBean> availableCoupons = new ArrayList<>();        // 默认选中的可用抵用券
    private List<UserCouponBean> unselectedCoupons = new ArrayList<>();        // 未选中的预定车位券
    private List<UserCouponBean> unselectedParkCoupons = new ArrayList<>();    // 未选中的停车抵用券
    private List<UserCouponBean> notAvailableCoupons = new ArrayList<>();    // 不可用抵用券

    /**
     * 请求可用抵用券列表
     *
     * @param parkId
     * @param orderId
     * @param couponType
     */
    private void requestCouponList(String parkId, String orderId, String couponType) {
        // The parameters are sent as query-string values even though the request method is POST.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("parkId", parkId);
        params.addQueryStringParameter("userId", AppPrefs.getUserId());
        params.addQueryStringParameter("orderId", orderId);
        params.addQueryStringParameter("couponType", couponType);

        HttpUtils httpUtils = new HttpUtils();
        // On failure only a log line is written. The amounts stay at originalAmount and the dialog
        // lists stay empty.
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.secondPath + "/coupon/couponList", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException exception, String msg) {
                LogUtils.e("request_failure=" + exception.getExceptionCode() + ";" + msg);
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // Only status 0 is handled; any other status leaves the screen unchanged. A
                    // JSONException stops processing part way, keeping whatever was already set.
                    int status = json.getInt("status");
                    if (status == 0) {
                        JSONObject jsonObject = json.getJSONObject("data");
                        couponUseTotal = jsonObject.getInt("couponUseTotal");
                        couponNotUseTotal = jsonObject.getInt("couponNotUseTotal");
                        // The tab labels carry the server counts, for example "可用抵用券(3）".
                        availableRadio.setText("可用抵用券(" + couponUseTotal + "）");
                        notAvailableRadio.setText("不可用抵用券(" + couponNotUseTotal + "）");
                        // The coupon row is hidden only when the server reports no coupons of
                        // either kind.
                        couponLayout.setVisibility(couponUseTotal + couponNotUseTotal != 0 ? View.VISIBLE : View.GONE);
                        // 可使用的预定车位抵用券
                        if (!jsonObject.isNull("couponUseList")) {
                            // Coupons the server marks with isChecked "1" become the default
                            // choice. They are written into both the selected and saved maps, so
                            // closing the dialog without changes keeps them. Other usable
                            // reservation coupons go to unselectedCoupons.
                            List<UserCouponBean> list1 = new Gson().fromJson(jsonObject.optString("couponUseList"), new TypeToken<List<UserCouponBean>>() {
                            }.getType());
                            if (list1 != null && list1.size() > 0) {
                                for (int i = 0; i < list1.size(); i++) {
                                    if (list1.get(i).getIsChecked() != null && list1.get(i).getIsChecked().equals("1")) {
                                        selectedCouponMoneys.put(list1.get(i).getCouponType(), list1.get(i).getCouponMoney());
                                        selectedCouponIds.put(list1.get(i).getCouponType(), list1.get(i).getCouponId());
                                        savedCouponMoneys.put(list1.get(i).getCouponType(), list1.get(i).getCouponMoney());
                                        savedCouponIds.put(list1.get(i).getCouponType(), list1.get(i).getCouponId());
                                        availableCoupons.add(list1.get(i));
                                    } else {
                                        unselectedCoupons.add(list1.get(i));
                                    }
                                }
                            }
                        }

                        // 可使用的停车抵用券
                        if (!jsonObject.isNull("couponUseParkList")) {
                            // Same split for parking coupons. Checked ones join availableCoupons
                            // and the selection maps, and the rest go to unselectedParkCoupons.
                            List<UserCouponBean> list2 = new Gson().fromJson(jsonObject.optString("couponUseParkList"), new TypeToken<List<UserCouponBean>>() {
                            }.getType());
                            if (list2 != null && list2.size() > 0) {
                                for (int i = 0; i < list2.size(); i++) {
                                    if (list2.get(i).getIsChecked() != null && list2.get(i).getIsChecked().equals("1")) {
                                        selectedCouponMoneys.put(list2.get(i).getCouponType(), list2.get(i).getCouponMoney());
                                        selectedCouponIds.put(list2.get(i).getCouponType(), list2.get(i).getCouponId());
                                        savedCouponMoneys.put(list2.get(i).getCouponType(), list2.get(i).getCouponMoney());
                                        savedCouponIds.put(list2.get(i).getCouponType(), list2.get(i).getCouponId());
                                        availableCoupons.add(list2.get(i));
                                    } else {
                                        unselectedParkCoupons.add(list2.get(i));
                                    }
                                }
                            }
                        }

                        // 不可使用抵用券
                        if (!jsonObject.isNull("couponNotUseList")) {
                            // Unusable coupons are only listed on the second page. They never
                            // enter the selection maps.
                            List<UserCouponBean> list3 = new Gson().fromJson(jsonObject.optString("couponNotUseList"), new TypeToken<List<UserCouponBean>>() {
                            }.getType());
                            if (list3 != null && list3.size() > 0) {
                                notAvailableCoupons.addAll(list3);
                                unusableCouponAdapter.notifyDataSetChanged();
                            }
                        }

                        // 默认勾选了几种抵用券的金额总和
                        double selectedCouponMoney = 0.00;
                        // Working copies keep reservePrice and totalFee intact, because the
                        // confirm handler recomputes from the same base values.
                        double realReservePrice = reservePrice;
                        double realTotalFee = totalFee;
                        StringBuilder stringBuilder = new StringBuilder();
                        for (String couponType : selectedCouponMoneys.keySet()) {
                            // This sum of face values feeds only the summary line; the discount
                            // labels show the real reduction, originalAmount minus finalAmount.
                            // In the example below the sum reads 28.00 and the labels 23.00.
                            selectedCouponMoney += selectedCouponMoneys.get(couponType);
                            // Type "1" reduces only the reservation fee, and every other type
                            // reduces only the parking fee. Each part is clamped so it cannot drop
                            // below zero. Example: reservePrice 5.00 and totalFee 30.00 give
                            // originalAmount 35.00. A type "1" coupon of 10.00 takes the
                            // reservation part to 0.00, and a parking coupon of 18.00 takes the
                            // parking part to 12.00. finalAmount is then 12.00, so the discount
                            // labels read 23.00.
                            if (couponType.equals("1")) {
                                realReservePrice = NumberFormatUtils.clampNonNegative(PreciseMath.subtract(realReservePrice, selectedCouponMoneys.get(couponType)));
                            } else {
                                realTotalFee = NumberFormatUtils.clampNonNegative(PreciseMath.subtract(realTotalFee, selectedCouponMoneys.get(couponType)));
                            }
                            // Each selected type adds one line, such as "停车券 -¥ 18.00".
                            stringBuilder.append(couponType.equals("1") ? "预定车位券 " : "停车券 ").append("-¥ ").append(NumberFormatUtils.formatTwoDecimals(selectedCouponMoneys.get(couponType))).append("\n");
                        }
                        // Cuts the trailing newline. When nothing is selected, the row invites the
                        // user to choose instead.
                        couponChooseView.setText(stringBuilder.length() > 0 ? stringBuilder.toString().substring(0, stringBuilder.length() - 1) : "未使用，去选择");

                        // The payable amount is the sum of the two reduced parts, never the
                        // original amount minus the coupon face values.
                        finalAmount = PreciseMath.add(realReservePrice, realTotalFee);
                        payMoneyView.setText(" ¥ " + NumberFormatUtils.formatTwoDecimals(finalAmount));
                        payValueView.setText(" ¥ " + NumberFormatUtils.formatTwoDecimals(finalAmount));

                        // Both prefixes get the same text, so closing the dialog before any change
                        // shows the recommended wording again.
                        couponSummary = pendingCouponSummary = "已选中推荐抵用券";
                        // 加载列表摘要信息
                        String summary = couponSummary + selectedCouponMoneys.size() + "张，共抵扣¥ " + NumberFormatUtils.formatTwoDecimals(selectedCouponMoney);
                        // The colour span starts at the "¥ " sign so that the amount stands out in
                        // the summary.
                        SpannableString spannableString = SpanUtils.colorSpan(summary, summary.indexOf("¥ "), 0,
                                getResources().getColor(R.color.orange_light));
                        couponCheckText.setText(spannableString);
                        couponPriceView.setText("已优惠¥ " + NumberFormatUtils.formatTwoDecimals(PreciseMath.subtract(originalAmount, finalAmount)));
                        payCouponView.setText("共优惠¥ " + NumberFormatUtils.formatTwoDecimals(PreciseMath.subtract(originalAmount, finalAmount)));
                        // With no usable coupons, the discount labels are blanked and the empty
                        // page is shown. If unusable coupons exist, the row reads "不可用" and their
                        // page keeps its list.
                        if (couponUseTotal == 0) {
                            availableEmptyLayout.setVisibility(View.VISIBLE);
                            couponPriceView.setText("");
                            payCouponView.setText("");
                            if (couponNotUseTotal > 0) {
                                notAvailableEmptyLayout.setVisibility(View.GONE);
                                couponChooseView.setText("不可用");
                            }
                        } else {
                            availableEmptyLayout.setVisibility(View.GONE);
                            if (couponNotUseTotal == 0) {
                                notAvailableEmptyLayout.setVisibility(View.VISIBLE);
                            }
                        }

                        // Records positions for up to two pre-selected coupons in both the
                        // selected and saved maps. The adapter's checked state and a later revert
                        // then start from the same choice.
                        Map<Integer, Integer> map1 = new HashMap<>();
                        if (availableCoupons.size() > 0) {
                            map1.put(0, 0);
                            selectedCouponIndexes.put(availableCoupons.get(0).getCouponType(), map1);
                            savedCouponIndexes.put(availableCoupons.get(0).getCouponType(), map1);
                        }
                        if (availableCoupons.size() > 1) {
                            map1.put(1, 0);
                            selectedCouponIndexes.put(availableCoupons.get(1).getCouponType(), map1);
                            savedCouponIndexes.put(availableCoupons.get(1).getCouponType(), map1);
                        }
                        couponListAdapter.setSelectedCoupons(selectedCouponIndexes);
                        // Reservation rows are capped at 4 only when unchosen parking coupons also
                        // exist, while parking rows are always capped at 4. Example: 6 reservation
                        // and 2 parking coupons give counts 4 and 2, and 6 reservation and 0
                        // parking give 6 and 0.
                        couponListAdapter.setReserveCount(unselectedParkCoupons.size() > 0 ? Math.min(unselectedCoupons.size(), 4) : unselectedCoupons.size());
                        couponListAdapter.setParkCount(Math.min(unselectedParkCoupons.size(), 4));
                        couponListAdapter.notifyDataSetChanged();
                        // finalAmount changed, so the balance label must compare against the new
                        // amount.
                        refreshBalancePayType();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Joins the ids of the working selection with commas for the payment calls. For example, two
     * entries 101 and 205 give "101,205", in HashMap iteration order. An empty map gives an empty
     * string.
     */
    private String getSelectedCouponIds() {
        StringBuilder ids = new StringBuilder();
        for (String couponType : selectedCouponIds.keySet()) {
            ids.append(selectedCouponIds.get(couponType)).append(",");
        }
        // Drops the trailing comma left by the loop.
        return ids.length() > 0 ? ids.toString().substring(0, ids.length() - 1) : ids.toString();
    }

    /**
     * 请求用户余额
     */
    private void requestWalletInfo() {
        // Called from every onResume, so the balance shown after a recharge screen returns is
        // current.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", AppPrefs.getUserId());

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.secondPath + "/walletBalance/getWalletInfo", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException exception, String msg) {
                ToastUtils.showToast(R.string.no_network);
                LogUtils.e("request_failure=" + exception.getExceptionCode() + ";" + msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    int status = json.getInt("status");
                    if (status == 0) {
                        JSONObject jsonObject = json.getJSONObject("data");
                        // The balance and the reset flag both come from this response. The balance
                        // overwrites the value taken from the Intent.
                        walletBalance = jsonObject.getDouble("money");
                        resetPayPasswordFlag = jsonObject.getString("isResetPayPassword");
                        // Only changes the text when balance payment is the current choice.
                        refreshBalancePayType();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void fillOrderInfo() {
        // Order details arrive as Intent extras. Missing string extras simply leave the views
        // empty.
        licensePlateView.setText(getIntent().getStringExtra("carNumber"));
        parkNameView.setText(getIntent().getStringExtra("parkName"));
        entranceTimeView.setText(getIntent().getStringExtra("orderStartTimeStr"));
        // An empty end time means the car has not left yet.
        exitTimeView.setText(TextUtils.isEmpty(getIntent().getStringExtra("orderEndTimeStr")) ? "未离场" : getIntent().getStringExtra("orderEndTimeStr"));
        parkTimeView.setText(getIntent().getStringExtra("parkTime"));

        isVipPay = getIntent().getStringExtra("isVipPay");
        // A missing fee reads as 0.00, which later makes the coupon request use type "1" and sets
        // the balance payFlag to "1".
        totalFee = getIntent().getDoubleExtra("totalFee", 0.00);
        parkPriceView.setText(NumberFormatUtils.formatTwoDecimals(totalFee) + "元");

        // Member orders ("1") add the reservation price, which arrives as a string and is parsed
        // here. Example: a fee of 20.00 and a reservation of 5.00 give originalAmount 25.00.
        originalAmount = totalFee;
        if (isVipPay.equals("1")) {
            reservePrice = Double.parseDouble(getIntent().getStringExtra("reservePrice"));
            originalAmount += reservePrice;
            // The reservation block makes the page longer, so the scroll view gets a bottom margin
            // equal to the pay bar's height.
            adjustBottomMargin();
        }
        // Until coupons load, the payable amount equals the original amount.
        finalAmount = originalAmount;
        payMoneyView.setText(" ¥ " + NumberFormatUtils.formatTwoDecimals(finalAmount));
        payValueView.setText(" ¥ " + NumberFormatUtils.formatTwoDecimals(finalAmount));

        reserveLayout.setVisibility(isVipPay.equals("1") ? View.VISIBLE : View.GONE);
        reserveEntranceTimeView.setText(getIntent().getStringExtra("planStartTimeStr"));
        reserveSpaceNumberView.setText(getIntent().getStringExtra("spaceDescribe"));
        reserveServiceFeeView.setText(NumberFormatUtils.formatTwoDecimals(Double.parseDouble(getIntent().getStringExtra("reservePrice"))) + "元");

        // The park id arrives as an int and is kept as a string for the coupon request and the
        // payment dialog.
        parkSeq = getIntent().getIntExtra("parkSeq", 0) + "";
        initPayTypes(getIntent().getStringExtra("payTypes"));
        // Must run before requestCouponList, because the response writes into the tab buttons,
        // empty layouts and adapters that this call creates.
        initCouponDialog();
        // 停车费为0时取"1"，否则会员订单取"0"、普通订单取"2"
        String couponType = "1";
        if (totalFee != 0) {
            // Example: a fee of 12.50 on a member order requests type "0", and on a normal order
            // type "2".
            couponType = isVipPay.equals("1") ? "0" : "2";
        }
        requestCouponList(parkSeq, getIntent().getStringExtra("OrderId"), couponType);
        // Starting value only; requestWalletInfo in onResume replaces it with the server balance.
        walletBalance = getIntent().getDoubleExtra("wallet", 0.00);

        payTypeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPaymentTypeDialog();
            }
        });
        couponChooseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard keeps a repeated tap from showing the dialog twice.
                if (!couponDialog.isShowing()) {
                    couponDialog.show();
                }
            }
        });

        payButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // For balance payment the checks run in order: no payment password yet, balance
                // too low, password in reset state, and only then the password prompt. Example: a
                // balance of 10.00 against finalAmount 12.30 opens the recharge screen.
                if ("17".equals(selectedPayType)) { // 余额支付
                    if ("0".equals(PrefsUtils.getString("wallet_flag", ""))) {
                        showSetPayPasswordDialog();
                    } else {
                        if (walletBalance - finalAmount < 0) {
                            startActivity(new Intent(OrderGreenConfirmActivity.this, BalanceRechargeActivity.class));
                        } else {
                            if (!TextUtils.isEmpty(resetPayPasswordFlag) && resetPayPasswordFlag.equals("1")) {
                                PayFlow payFlow = new PayFlow();
                                payFlow.showResetPasswordDialog(OrderGreenConfirmActivity.this, "交易密码已输错3次，为确保账户安全，请重置密码");
                            } else {
                                // payFlag is "2" when there is a parking fee, and "1" when only
                                // the reservation is being paid.
                                String payFlag = "1";
                                if (totalFee > 0) {
                                    payFlag = "2";
                                }
                                PayFlow payFlow = new PayFlow();
                                // The amounts are passed as text by plain double concatenation, so
                                // 12.3 is sent as "12.3", not "12.30".
                                payFlow.showPasswordDialog(OrderGreenConfirmActivity.this, getIntent().getStringExtra("OrderId"), finalAmount + "", originalAmount + "", payFlag, getSelectedCouponIds());
                            }
                        }
                    }
                } else {
                    PayFlow payFlow = new PayFlow();
                    // Every other method goes to setPayInfo with the pay code parsed as an int. It
                    // carries both the discounted and the original amount, plus the comma-joined
                    // coupon ids.
                    payFlow.setPayInfo(OrderGreenConfirmActivity.this, getIntent().getIntExtra("parkSeq", 0) + "", AppPrefs.getUserId(), finalAmount, originalAmount, 1, Integer.parseInt(selectedPayType), 0, getIntent().getStringExtra("OrderId"), getSelectedCouponIds());
                }
            }
        });
    }

    private void initCouponDialog() {
        // Builds the bottom coupon dialog once per activity. Its first page lists usable coupons
        // with the confirm button, and its second page lists unusable ones.
        couponDialog = new Dialog(OrderGreenConfirmActivity.this, R.style.FloatingDialog);
        couponDialog.setContentView(R.layout.dialog_coupon);
        // Outside touches do not dismiss the dialog. The close button and the Back key revert the
        // selection, and the confirm button commits it.
        couponDialog.setCanceledOnTouchOutside(false);
        // Anchors the dialog to the bottom edge at full width.
        couponDialog.getWindow().setGravity(Gravity.BOTTOM);
        couponDialog.getWindow().getAttributes().width = LinearLayout.LayoutParams.MATCH_PARENT;
        TextView instructionView = couponDialog.findViewById(R.id.coupon_instruction);
        instructionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper2 dialogHelper2 = new DialogHelper2();
                dialogHelper2.showCouponRules(OrderGreenConfirmActivity.this);
            }
        });

        ImageView closeButton = couponDialog.findViewById(R.id.coupon_close); // 关闭按钮
        // Discards the working choice by copying the saved maps back into the selected maps. It
        // then restores the confirmed prefix and redraws the summary line. finalAmount is not
        // touched, because it only changes on confirm.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 恢复到未操作状态
                selectedCouponIndexes.clear();
                selectedCouponIndexes.putAll(savedCouponIndexes);
                selectedCouponIds.clear();
                selectedCouponIds.putAll(savedCouponIds);
                selectedCouponMoneys.clear();
                selectedCouponMoneys.putAll(savedCouponMoneys);
                if (couponDialog.isShowing()) {
                    couponDialog.dismiss();
                }
                pendingCouponSummary = couponSummary;
                refreshCouponSummary();
            }
        });
        couponDialog.setOnCancelListener(dialog -> closeButton.performClick());

        // 可用抵用列表切换
        ViewPager viewPager = couponDialog.findViewById(R.id.coupon_viewpager);
        availableRadio = couponDialog.findViewById(R.id.available_radio);
        // Each tab button moves the pager and bolds its own label. The page listener below applies
        // the same styling after a swipe.
        availableRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
                availableRadio.setTypeface(null, Typeface.BOLD);
                availableRadio.invalidate();
                notAvailableRadio.setTypeface(null, Typeface.NORMAL);
                notAvailableRadio.invalidate();
            }
        });
        notAvailableRadio = couponDialog.findViewById(R.id.not_available_radio);
        notAvailableRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
                notAvailableRadio.setTypeface(null, Typeface.BOLD);
                notAvailableRadio.invalidate();
                availableRadio.setTypeface(null, Typeface.NORMAL);
                availableRadio.invalidate();
            }
        });

        // The two pages are inflated separately, and both reuse the same empty-state ids, so each
        // lookup goes through its own page view.
        List<View> views = new ArrayList<>();
        View view1 = getLayoutInflater().inflate(R.layout.available_coupon_list, null);
        View view2 = getLayoutInflater().inflate(R.layout.not_available_coupon_list, null);
        couponCheckText = view1.findViewById(R.id.coupon_check_text);
        availableEmptyLayout = view1.findViewById(R.id.no_msg);
        notAvailableEmptyLayout = view2.findViewById(R.id.no_msg);
        ImageView imageView1 = view1.findViewById(R.id.no_image);
        ImageView imageView2 = view2.findViewById(R.id.no_image);
        imageView1.setImageResource(R.mipmap.collect_novehicles_icon);
        imageView2.setImageResource(R.mipmap.collect_novehicles_icon);
        TextView textView1 = view1.findViewById(R.id.no_text);
        TextView textView2 = view2.findViewById(R.id.no_text);
        textView1.setText("没有可用抵用券哦~");
        textView2.setText("还没有哦~");

        Button determineButton = view1.findViewById(R.id.determine_button);    // 确定选择所有抵用券
        // Commits the working choice into the saved maps. It then recomputes the amounts exactly
        // as the coupon response does, so the row, the labels and the payable amount reflect the
        // confirmed coupons.
        determineButton.setOnClickListener(new OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                savedCouponIndexes.clear();
                savedCouponIndexes.putAll(selectedCouponIndexes);
                savedCouponMoneys.clear();
                savedCouponMoneys.putAll(selectedCouponMoneys);
                savedCouponIds.clear();
                savedCouponIds.putAll(selectedCouponIds);
                couponSummary = pendingCouponSummary;

                StringBuilder stringBuilder = new StringBuilder();
                double couponSummaryMoney = 0.00;
                double expectReservePrice = reservePrice;
                double expectTotalFee = totalFee;
                for (String couponType : selectedCouponMoneys.keySet()) {
                    couponSummaryMoney += selectedCouponMoneys.get(couponType);
                    if (couponType.equals("1")) {
                        expectReservePrice = NumberFormatUtils.clampNonNegative(PreciseMath.subtract(expectReservePrice, selectedCouponMoneys.get(couponType)));
                    } else {
                        expectTotalFee = NumberFormatUtils.clampNonNegative(PreciseMath.subtract(expectTotalFee, selectedCouponMoneys.get(couponType)));
                    }
                    stringBuilder.append(couponType.equals("1") ? "预定车位券 " : "停车券 ").append("-¥ ").append(NumberFormatUtils.formatTwoDecimals(selectedCouponMoneys.get(couponType))).append("\n");
                }
                couponChooseView.setText(stringBuilder.length() > 0 ? stringBuilder.toString().substring(0, stringBuilder.length() - 1) : "未使用，去选择");

                // A confirmed empty choice blanks the discount labels while usable coupons exist.
                // With no usable coupons the labels show the computed difference, which is 0.00.
                if (couponSummaryMoney == 0 && couponUseTotal > 0) {
                    couponPriceView.setText("");
                    payCouponView.setText("");
                } else {
                    couponPriceView.setText("已优惠¥ " + NumberFormatUtils.formatTwoDecimals(PreciseMath.subtract(originalAmount, PreciseMath.add(expectReservePrice, expectTotalFee))));
                    payCouponView.setText("共优惠¥ " + NumberFormatUtils.formatTwoDecimals(PreciseMath.subtract(originalAmount, PreciseMath.add(expectReservePrice, expectTotalFee))));
                }

                // Example: totalFee 20.00 with one parking coupon of 8.00 gives finalAmount 12.00
                // and "已优惠¥ 8.00".
                finalAmount = PreciseMath.add(expectReservePrice, expectTotalFee);
                payMoneyView.setText(" ¥ " + NumberFormatUtils.formatTwoDecimals(finalAmount));
                payValueView.setText(" ¥ " + NumberFormatUtils.formatTwoDecimals(finalAmount));
                if (couponDialog.isShowing()) {
                    couponDialog.dismiss();
                }
                // The balance label compares against the new finalAmount.
                refreshBalancePayType();
            }
        });

        // 可用抵用券列表
        PinnedHeaderListView pinnedHeaderListView = view1.findViewById(R.id.pinned_header_listview);
        RecyclerView recyclerView = view2.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(OrderGreenConfirmActivity.this));
        // Checking a coupon stores it under its type, replacing any other coupon of that type.
        // Unchecking removes the whole type entry. Only the working maps change here; nothing is
        // committed until confirm.
        couponListAdapter = new CouponListAdapter(OrderGreenConfirmActivity.this, availableCoupons, unselectedCoupons, unselectedParkCoupons, new CouponListAdapter.CouponSelectionListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onCouponChecked(UserCouponBean couponBean, boolean checked) {
                if (checked) {
                    selectedCouponIds.put(couponBean.getCouponType(), couponBean.getCouponId());
                    selectedCouponMoneys.put(couponBean.getCouponType(), couponBean.getCouponMoney());
                } else {
                    selectedCouponIds.remove(couponBean.getCouponType());
                    selectedCouponMoneys.remove(couponBean.getCouponType());
                }
                pendingCouponSummary = "您已选中抵用券";
                refreshCouponSummary(); // 选择或移出某张抵用券时实时更新下方提示的已选中抵用券张数和金额
            }
        });
        pinnedHeaderListView.setAdapter(couponListAdapter);
        // 不可使用抵用券列表
        unusableCouponAdapter = new CouponAdapter2(OrderGreenConfirmActivity.this, notAvailableCoupons);
        // The unusable page is a plain RecyclerView with a vertical LinearLayoutManager set above.
        recyclerView.setAdapter(unusableCouponAdapter);

        views.add(view1);
        views.add(view2);

        viewPager.setAdapter(new ViewPagerAdapter(views));
        viewPager.setCurrentItem(0);
        // Keeps the tab buttons checked and bolded to match a page reached by swiping.
        viewPager.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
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
        });
    }

    private void onPayTypeSelected(int type) {
        // Stores the code chosen in the payment dialog as a string, then redraws the pay-type row.
        selectedPayType = "" + type;
        refreshPayTypeView();
    }

    private void adjustBottomMargin() {
        // Measures the pay bar with unspecified specs to get its natural height before it has been
        // laid out. The scroll view's bottom margin then matches that height.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        if (isVipPay.equals("1")) {
            payLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            layoutParams.bottomMargin = payLayout.getMeasuredHeight();
        } else {
            layoutParams.bottomMargin = 0;
        }
        scrollView.setLayoutParams(layoutParams);
    }

    /**
     * 根据选定的支付方式更改文字和图标
     */
    @SuppressLint("SetTextI18n")
    private void refreshPayTypeView() {
        // Codes other than "0", "2", "3" and "4" fall through to the points text and icon. For
        // "17", the block below then replaces them.
        payTypeView.setText(selectedPayType.equals("0") ? R.string.wechat_payment :
                selectedPayType.equals("2") ? R.string.alipay_payment :
                        selectedPayType.equals("3") ? R.string.cmb_payment :
                                selectedPayType.equals("4") ? R.string.vip_payment : R.string.integral_payment);
        payTypeView.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(OrderGreenConfirmActivity.this, (selectedPayType.equals("0") ? R.mipmap.wechat_big :
                        selectedPayType.equals("2") ? R.mipmap.zhifubao_big :
                                selectedPayType.equals("3") ? R.mipmap.cmb_icon :
                                        selectedPayType.equals("4") ? R.mipmap.type_vip : R.mipmap.jifen_big)),
                null, ContextCompat.getDrawable(OrderGreenConfirmActivity.this, R.mipmap.select_t), null);
        if (selectedPayType.equals("17")) {
            // Example: a balance of 50.00 against finalAmount 12.00 shows "余额支付(剩余¥ 50.00)", and
            // against 60.00 shows "余额不足(剩余¥ 50.00)".
            payTypeView.setText((walletBalance >= finalAmount ? "余额支付" : "余额不足") + "(剩余¥ " + NumberFormatUtils.formatTwoDecimals(walletBalance) + ")");
            payTypeView.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(OrderGreenConfirmActivity.this, R.mipmap.balance_big),
                    null, ContextCompat.getDrawable(OrderGreenConfirmActivity.this, R.mipmap.select_t), null);
        }
    }

    private void refreshCouponSummary() {
        // 已选中抵用券的金额总和
        double couponSummaryMoney = 0.00;
        for (String couponType : selectedCouponMoneys.keySet()) {
            couponSummaryMoney += selectedCouponMoneys.get(couponType);
        }
        if (selectedCouponMoneys.size() > 0) {
            String summary = pendingCouponSummary + selectedCouponMoneys.size() + "张，共抵扣¥ " + NumberFormatUtils.formatTwoDecimals(couponSummaryMoney);
            SpannableString spannableString = SpanUtils.colorSpan(summary, summary.indexOf("¥ "), 0,
                    getResources().getColor(R.color.orange_light));
            couponCheckText.setText(spannableString);
        } else {
            couponCheckText.setText("请选择抵用券");
        }
    }

    /**
     * 设置支付密码dialog
     */
    private void showSetPayPasswordDialog() {
        // Only index 1 opens ResetPasswordActivity with Flag 1; any other index simply closes the
        // dialog.
        CommonDialog dialog = new CommonDialog(OrderGreenConfirmActivity.this, R.style.CommonDialog, new CommonDialog.ItemClickListener() {
            @Override
            public void onItemClick(int index) {
                if (index == 1) {
                    Intent intent = new Intent(OrderGreenConfirmActivity.this, ResetPasswordActivity.class);
                    intent.putExtra("Flag", 1);
                    startActivity(intent);
                }
            }
        });
        dialog.hideTitle();
        dialog.setBodyText("为了您的安全，请先设置6位数字支付密码后充值余额", 0);
        dialog.setBodyPadding(0, 30, 0, 30);
        dialog.addBottomButtons(new String[]{"取消", "确认"}, new int[]{R.color.gray_dark, R.color.orange_light});
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 初始化支付方式（永远取第一项为默认选择的支付方式）
     *
     * @param payTypes
     */
    @SuppressLint("SetTextI18n")
    private void initPayTypes(String payTypes) {
        // Keeps the full list for the payment dialog and selects its first code. Example: "2,0,17"
        // selects "2", and "17" with no comma selects "17".
        this.payTypes = payTypes;
        String defType = payTypes;
        if (payTypes.contains(",")) {
            defType = defType.substring(0, defType.indexOf(","));
        }
        selectedPayType = defType;
        // Same mapping as refreshPayTypeView, except there is no balance branch. A default of "17"
        // gets its balance text only once refreshBalancePayType runs.
        payTypeView.setText(selectedPayType.equals("0") ? R.string.wechat_payment :
                selectedPayType.equals("2") ? R.string.alipay_payment :
                        selectedPayType.equals("3") ? R.string.cmb_payment :
                                selectedPayType.equals("4") ? R.string.vip_payment : R.string.integral_payment);
        payTypeView.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(OrderGreenConfirmActivity.this, (selectedPayType.equals("0") ? R.mipmap.wechat_big :
                        selectedPayType.equals("2") ? R.mipmap.zhifubao_big :
                                selectedPayType.equals("3") ? R.mipmap.cmb_icon :
                                        selectedPayType.equals("4") ? R.mipmap.type_vip : R.mipmap.jifen_big)),
                null, ContextCompat.getDrawable(OrderGreenConfirmActivity.this, R.mipmap.select_t), null);
    }

    /**
     * 余额支付时刷新支付方式文字
     */
    @SuppressLint("SetTextI18n")
    private void refreshBalancePayType() {
        // Runs after the wallet or the amount changes. It only redraws when balance payment is
        // selected, so other methods keep their text.
        if (!TextUtils.isEmpty(selectedPayType)) {
            if (selectedPayType.equals("17")) {
                payTypeView.setText((walletBalance >= finalAmount ? "余额支付" : "余额不足") + "(剩余¥ " + NumberFormatUtils.formatTwoDecimals(walletBalance) + ")");
                payTypeView.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(OrderGreenConfirmActivity.this, R.mipmap.balance_big),
                        null, ContextCompat.getDrawable(OrderGreenConfirmActivity.this, R.mipmap.select_t), null);
            }
        }
    }

    /**
     * 支付方式选择dialog
     */
    private void showPaymentTypeDialog() {
        // A new dialog is built on each tap, so it always receives the latest balance, amount and
        // selection.
        paymentTypeDialog = new PaymentDialog(OrderGreenConfirmActivity.this, R.style.CommonDialog);
        paymentTypeDialog.setTitle(getString(R.string.choose_payment_type), R.color.black_light);
        paymentTypeDialog.hideTitleLine();
        paymentTypeDialog.hideBodyText();
        paymentTypeDialog.hideBottomLayout();
        // 添加所有支付方式
        paymentTypeDialog.addPaymentOptions(payTypes, selectedPayType, parkSeq, walletBalance, finalAmount, new PaymentDialog.OnPaymentSelectedListener() {
            @Override
            public void onSelected(int payType) {
                onPayTypeSelected(payType);
            }
        });
        paymentTypeDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // fillOrderInfo needs the layout, and the coupon dialog it builds needs the activity to
        // exist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_green_confirm);
        setTitle("确认订单");
        fillOrderInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the balance on every return, for example after the recharge or password
        // screens.
        requestWalletInfo();
        int errCode = PrefsUtils.getInt("resp_errCode", 1);
        // A stored resp_errCode of 0 closes this screen when it comes back to the front.
        if (errCode == 0) {
            finish();
        }
        // Resetting the flag to "0" first makes the password dialog reopen only once after a
        // password reset. The amounts and coupon ids come from the current state.
        if ("1".equals(PrefsUtils.getString("wallet_reset_flag", ""))) {
            PrefsUtils.putDefault("wallet_reset_flag", "0");
            String payFlag = "1";
            if (totalFee > 0) {
                payFlag = "2";
            }
            PayFlow payFlow = new PayFlow();
            payFlow.showPasswordDialog(this, getIntent().getStringExtra("OrderId"), finalAmount + "", originalAmount + "", payFlag, getSelectedCouponIds());
        }
    }
}
