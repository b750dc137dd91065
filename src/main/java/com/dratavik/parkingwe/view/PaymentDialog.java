/*
 * Shows a bottom-anchored payment sheet for a parking reservation and sends the payment requests
 * behind it. The host constructs it and then calls setup, which stores price, order id, mobile and
 * mode and fetches the user's vouchers. A successful voucher reply calls refreshPrice, which
 * redraws the amounts and sets the pay button label. The button either calls pay or, when points
 * run short, opens the recharge screen. pay picks one of four server requests from payMode and
 * whether orderId is set, and the WeChat paths end by handing a prepay id to WeChatPay.
 */
package com.dratavik.parkingwe.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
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
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.activity.IntegralRechargeActivity;
import com.dratavik.parkingwe.activity.WebActivity;
import com.dratavik.parkingwe.bean.AppVoucherInfo;
import com.dratavik.parkingwe.wxpay.WeChatPay;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.DateUtils2;
import com.dratavik.parkingwe.util.ToastUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Amounts are whole ints, and points are counted at ten per unit of price, as refreshPrice
 * computes them.
 */
public class PaymentDialog extends Dialog {

    private int price; // 原价（单位：元）
    /**
     * Set only by refreshPrice, to price * 10, so it stays 0 until the first refresh.
     */
    private int integralPrice; // 积分价
    /**
     * Set by setup and by the radio group; it drives the texts in refreshPrice and the branch
     * taken in pay.
     */
    private int payMode; // 支付方式：0，微信；1，积分
    /**
     * Stays 0 unless loadVouchers finds at least one voucher, so the totals fall back to the full
     * price.
     */
    private int voucherValue = 0; // 停车券的可抵金额

    private TextView priceView;
    private TextView voucherView;
    private TextView needView;
    private CheckBox typeCheck;
    private RadioGroup payGroup;
    private Button payButton;
    private Context context;

    private OrderListener listener;

    private String inTime, outTime;
    /**
     * Sent as realprice and filled only by refreshPrice: the full price in WeChat mode, or the
     * points left after the voucher in points mode.
     */
    private String realPrice;
    private String parkSeq;
    /**
     * Sequence id of the first voucher returned by loadVouchers; it stays null when none is found.
     */
    private String couponId; // 停车券Id

    /**
     * When non-null, pay works on this existing order instead of booking a new one.
     */
    private String orderId;
    private String userId;
    private String mobile;
    private String carNumber;

    public PaymentDialog(Context context) {
        // Places the sheet at the bottom at full width, with dp_10 padding at the sides and
        // bottom. Touching outside does not dismiss it, so the close icon is the way out. Price
        // views keep their layout defaults until setup leads to a voucher reply.
        super(context, R.style.FloatingDialog);
        this.context = context;
        setContentView(R.layout.dialog_reserve);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().getDecorView().setPadding(context.getResources().getDimensionPixelSize(R.dimen.dp_10), 0, context.getResources().getDimensionPixelSize(R.dimen.dp_10), context.getResources().getDimensionPixelSize(R.dimen.dp_10));
        getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        setCanceledOnTouchOutside(false);
        bindViews();
    }

    /**
     * Asks the server for a WeChat prepay id for outTradeNo orderId and passes it straight to the
     * WeChatPay singleton; totalFee is sent as given, in the same unit as price. A reply without
     * prepayid falls into the JSONException branch and shows a failure toast, and a network
     * failure shows the no-network toast.
     */
    private void requestPrepay(String body, final String orderId, String totalFee, String attach) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("body", body);
        params.addQueryStringParameter("outTradeNo", orderId);
        params.addQueryStringParameter("totalFee", totalFee);
        params.addQueryStringParameter("attach", attach);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/order/getPrePayId.do", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String arg1) {
                ToastUtils.showToast(R.string.no_network);
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + arg1);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    WeChatPay.getInstance().pay(json.getString("prepayid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showText("下单失败，请稍后重试");
                }
            }

        });
    }

    /**
     * Recomputes points and texts from price, voucherValue and payMode. Example with price 5 and
     * voucherValue 2: integralPrice is 50 and voucherIntegral 20. In WeChat mode the cost shows
     * ¥5, the amount due shows ¥3 and realPrice is "5". In points mode the cost shows 50 points,
     * and both the amount due and realPrice are 30.
     */
    @SuppressLint("SetTextI18n") private void refreshPrice() {
        integralPrice = price * 10;
        int voucherIntegral = voucherValue * 10;

        priceView.setText(payMode == 0 ? "¥" + price : integralPrice + "积分");
        realPrice = (payMode == 0 ? "" + price : "" + (integralPrice - voucherIntegral));
        needView.setText(payMode == 0 ? "¥" + (price - voucherValue) : (integralPrice - voucherIntegral) + "积分");

        // The balance is read from the prefs key integralSum and defaults to 0, so an unset
        // balance counts as short for any positive cost.
        int userIntegral = PrefsUtils.getInt("integralSum", 0);
        int pay = integralPrice - voucherIntegral;
        int remain = userIntegral - pay;
        // The balance test runs in both modes, but in WeChat mode both branches write the same
        // labels. In points mode a short balance switches the button to the recharge label.
        if (remain >= 0) {
            typeCheck.setText(payMode == 0 ? "微信支付" : "积分支付\n(剩余" + userIntegral + "积分)");
            payButton.setText("立即支付");
        } else {
            typeCheck.setText(payMode == 0 ? "微信支付" : "积分支付\n(积分不足，剩余" + userIntegral + "积分)");
            payButton.setText(payMode == 0 ? "立即支付" : "充值并预定");
        }

        // Selects the first radio child for WeChat and the second for points. RadioGroup.check
        // does nothing when that child is already checked, so this does not re-enter the group
        // listener in a loop.
        payGroup.check(payMode == 0 ? payGroup.getChildAt(0).getId() : payGroup.getChildAt(1).getId());
    }

    /**
     * Binds the dialog_reserve views. The CheckBox works as a toggle that shows or hides the
     * payment-method radio group.
     */
    private void bindViews() {
        ImageView close = (ImageView) findViewById(R.id.reserve_payment_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        priceView = (TextView) findViewById(R.id.reserve_payment_cost);
        voucherView = (TextView) findViewById(R.id.reserve_payment_voucher);
        needView = (TextView) findViewById(R.id.reserve_payment_need);

        typeCheck = (CheckBox) findViewById(R.id.reserve_payment_type);
        // payGroup is only assigned further down, which works because this listener runs on later
        // user taps.
        typeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                payGroup.setVisibility(b ? View.VISIBLE : View.GONE);
            }
        });
        if (1 == payMode) {
            typeCheck.setEnabled(false);
            typeCheck.setCompoundDrawables(null, null, null, null);
        }

        payGroup = (RadioGroup) findViewById(R.id.reserve_payment_radiogroup);
        payGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Maps the checked child's position to payMode: the first child is WeChat and any
                // other is points. It then refreshes the prices and collapses the chooser.
                int position = radioGroup.indexOfChild(radioGroup.findViewById(i));
                if (0 == position) {
                    payMode = 0;
                } else {
                    payMode = 1;
                }
                refreshPrice();
                // setChecked(false) fires the CheckBox listener only if the box was checked, so
                // the explicit GONE below keeps the group hidden in either case.
                typeCheck.setChecked(false);
                payGroup.setVisibility(View.GONE);
            }
        });

        payButton = (Button) findViewById(R.id.reserve_payment_button);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The branch depends on the exact label refreshPrice last wrote, so a change to
                // either string must be made in both places.
                if ("立即支付".equals(payButton.getText().toString())) {
                    pay();
                } else { // 充值并预定
                    // The recharge path opens the points recharge screen with request code 100.
                    // The cast needs the dialog's context to be an Activity, and the result
                    // arrives in that Activity's onActivityResult.
                    Intent intent = new Intent(context, IntegralRechargeActivity.class);
                    intent.putExtra("inFlag", 1);
                    intent.putExtra("inParkSeq", parkSeq);
                    ((Activity)context).startActivityForResult(intent, 100);
                }
            }
        });
    }

    /**
     * Fetches vouchers for the stored mobile and applies only the first entry. Only reply code 100
     * updates the views and calls refreshPrice; other codes, network failures and parse errors are
     * only logged, with no toast.
     */
    private void loadVouchers() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("phone", AppPrefs.getMobile());
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/scan/parkingVoucherList", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String arg1) {
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + arg1);
            }

            @SuppressLint("SetTextI18n") @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    int status = json.getInt("code");
                    if (100 == status) {
                        JSONObject data = json.getJSONObject("data");
                        if (!data.isNull("userVoucherList")) {
                            List<AppVoucherInfo> mlist = new Gson().fromJson(data.optString("userVoucherList"), new TypeToken<List<AppVoucherInfo>>() {
                            }.getType());
                            if (mlist != null && mlist.size() > 0) {
                                // intValue truncates any fractional voucher value toward zero.
                                voucherValue = mlist.get(0).getAppuserVoucherValues().intValue();
                                couponId = mlist.get(0).getAppuserVoucherSeq();
                                // The deduction text shows voucherValue itself in both modes;
                                // points mode only adds a points suffix.
                                voucherView.setText(payMode == 0 ? "-" + voucherValue : "-" + voucherValue + "积分");
                                voucherView.setTextColor(context.getResources().getColor(R.color.gray_dark));
                            } else {
                                voucherView.setText("无停车券");
                            }
                        } else {
                            voucherView.setText("无停车券");
                        }
                        refreshPrice();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Creates a WeChat-mode booking with reserveType 2 from the stored park, time, car and user
     * fields plus realPrice. On status 0 it passes the new order id to the listener and at once
     * requests a prepay for price minus voucherValue; the dialog's own orderId field is not
     * changed. The server message is shown for every reply that parses, whatever its status.
     */
    private void postBookOrder() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("parkSeq", parkSeq);
        params.addQueryStringParameter("intime", inTime);
        params.addQueryStringParameter("realprice", realPrice);
        params.addQueryStringParameter("mobile", mobile);
        params.addQueryStringParameter("userId", userId);
        params.addQueryStringParameter("carNumber", carNumber);
        params.addQueryStringParameter("reserveType", "2");
        params.addQueryStringParameter("outTime", outTime);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/order/postBookParkOrder.do", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String arg1) {
                ToastUtils.showToast(R.string.no_network);
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + arg1);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    int status = json.getInt("status");
                    if (status == 0) {
                        String orderId = json.getString("orderId");
                        if (listener != null) {
                            listener.onOrderCreated(orderId);
                        }
                        String time = DateUtils2.formatNow("yyyy-MM-dd HH:mm:ss");
                        // attach is a brace-wrapped string of key=value pairs joined by &,
                        // carrying the order id, creation time and coupon id.
                        String attach = "{type=reservePay&orderId=" + orderId + "&creatime=" + time + "&couponid=" + couponId + "&n=" + DateUtils2.formatNow("yyyy-MM-dd HH:mm:ss")
                                + "&payType=normal}";
                        requestPrepay("预定缴费", orderId, "" + (price - voucherValue), attach);
                    }
                    ToastUtils.showText(json.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Books and pays with points in one request when no order exists yet. realprice carries the
     * points left after the voucher, while totalFee carries the full integralPrice. On status 0 it
     * opens the order page in WebActivity with flag 5, finishes the host Activity and dismisses;
     * otherwise it shows the server message. Network failures are only logged.
     */
    private void postIntegralPayOrder() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("parkSeq", parkSeq);
        params.addQueryStringParameter("outTime", outTime);
        params.addQueryStringParameter("intime", inTime);
        params.addQueryStringParameter("realprice", realPrice);
        params.addQueryStringParameter("mobile", mobile);
        params.addQueryStringParameter("userId", userId);
        params.addQueryStringParameter("carNumber", carNumber);
        params.addQueryStringParameter("reserveType", "2");
        params.addQueryStringParameter("couponid", couponId);
        params.addQueryStringParameter("totalFee", "" + integralPrice);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/order/postIntegraAppBookPayOrder", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String arg1) {
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + arg1);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    int status = json.getInt("status");
                    if (status == 0) {
                        Intent intent = new Intent(context, WebActivity.class);
                        intent.putExtra("WebFlags", 5);
                        intent.putExtra("WebParams", "orderId=" + json.getString("orderId") + "&mobile=" + mobile + "&append=0");
                        context.startActivity(intent);
                        ((Activity) context).finish();
                        dismiss();
                    } else {
                        ToastUtils.showText(json.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Pays the existing orderId with points and sends couponid as an empty string rather than the
     * loaded voucher id, while realprice still carries the voucher-reduced figure. The reply is
     * handled as in postIntegralPayOrder.
     */
    private void postPayOrder() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("orderId", orderId);
        params.addQueryStringParameter("realprice", realPrice);
        params.addQueryStringParameter("mobile", mobile);
        params.addQueryStringParameter("couponid", "");
        params.addQueryStringParameter("totalFee", "" + integralPrice);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/order/postIntegraAppPayOrder", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String arg1) {
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + arg1);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    int status = json.getInt("status");
                    if (status == 0) {
                        Intent intent = new Intent(context, WebActivity.class);
                        intent.putExtra("WebFlags", 5);
                        intent.putExtra("WebParams", "orderId=" + json.getString("orderId") + "&mobile=" + mobile + "&append=0");
                        context.startActivity(intent);
                        ((Activity) context).finish();
                        dismiss();
                    } else {
                        ToastUtils.showText(json.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Chooses among four requests. WeChat with an order goes straight to prepay, and points with
     * an order pays that order. WeChat without an order books first and then prepays in the
     * booking callback, while points without an order books and pays together. For example,
     * setup(5, null, m, 1) followed by pay leads to postIntegralPayOrder.
     */
    public void pay() {
        if (payMode == 0 && orderId != null) {
            // 进入支付
            String time = DateUtils2.formatNow("yyyy-MM-dd HH:mm:ss");
            String attach = "{type=reservePay&orderId=" + orderId + "&creatime=" + time + "&couponid=" + couponId + "&n=" + DateUtils2.formatNow("yyyy-MM-dd HH:mm:ss") + "&payType=normal}";
            requestPrepay("预定缴费", orderId, "" + (price - voucherValue), attach);
        } else if (1 == payMode && orderId != null) { // 提交支付订单
            postPayOrder();
        } else if (payMode == 0) { // 提交预定订单
            postBookOrder();
        } else { // 积分预定，提交预定订单
            postIntegralPayOrder();
        }
    }

    /**
     * pay relies on the price and mode stored here. The voucher load started at the end fills the
     * price views only when its reply succeeds. payMode 0 means WeChat and 1 means points.
     */
    public void setup(int price, String orderId, String mobile, int payMode) {
        this.price = price;
        this.orderId = orderId;
        this.mobile = mobile;
        this.payMode = payMode;
        loadVouchers();
    }

    /**
     * Receives the id of an order created by postBookOrder, just before the prepay request for it
     * is sent.
     */
    public interface OrderListener {

        public void onOrderCreated(String orderId);

    }
}
