/*
 * Runs one payment for a parking order. setPayInfo stores the order details in fields and at once
 * dispatches on payType to a WeChat, Alipay, CMB, VIP or wallet path. The WeChat and Alipay paths
 * POST to the server for a payment payload and hand it to the matching SDK wrapper, and the Alipay
 * result comes back through the handler. The wallet path first fetches wallet info, then shows a
 * bottom PIN dialog whose confirm button posts the password. Successful paths end in onPayDone,
 * which broadcasts an order-list refresh and calls back into the host activity, except VIP, which
 * opens the success screen itself.
 */
package com.dratavik.parkingwe.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.GraphicCodeActivity;
import com.dratavik.parkingwe.activity.OrderDetailsActivity;
import com.dratavik.parkingwe.activity.OrderDetailsDaxingActivity;
import com.dratavik.parkingwe.activity.OrderGreenConfirmActivity;
import com.dratavik.parkingwe.activity.OrderGreenTownActivity;
import com.dratavik.parkingwe.activity.ReserveDetailsActivity;
import com.dratavik.parkingwe.activity.ReserveParkingActivity;
import com.dratavik.parkingwe.activity.ReserveSuccessActivity;
import com.dratavik.parkingwe.adapter.PasswordKeypadAdapter;
import com.dratavik.parkingwe.module.alipay.AlipayManager;
import com.dratavik.parkingwe.module.alipay.PayResult;
import com.dratavik.parkingwe.wxpay.WeChatPay;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.BroadcastHelper;
import com.dratavik.parkingwe.util.CommonDialog;
import com.dratavik.parkingwe.util.RapidClickChecker;
import com.dratavik.parkingwe.util.ToastUtils;
import com.dratavik.parkingwe.view.PasswordView;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付流程
 *
 * 支付宝|微信|钱包|会员|余额
 */

public class PayFlow {

    /**
     * Host used for dialogs, intents and callbacks; onPayDone and the Alipay path cast it to
     * Activity, so the value passed to setPayInfo must be an Activity.
     */
    private Context context;

    private String parkSeq;
    private String userId;
    private double payMoney;
    private double totalMoney;
    private int busiType;
    private int payType;
    private int hour; // 时长
    private String orderId;
    private String couponIds;
    /**
     * PIN dialog built by showPasswordDialog; the wallet payment callback dismisses it, so it must
     * have been shown before payByWallet runs.
     */
    private Dialog dialog;
    /**
     * Last complete entry reported by the PasswordView, read when confirm is clicked; the keypad's
     * clear key does not reset it but disables confirm instead.
     */
    private String password;
    /**
     * Kept in a field so the asynchronous wallet callback can show the server's wrong-password
     * message inside the still-open dialog.
     */
    private TextView errorView;

    /**
     * Overwrites every payment field and starts the flow immediately, so all values must be
     * supplied in this one call; a second call starts a new payment with the new values.
     */
    public void setPayInfo(Context context, String parkSeq, String userId, double payMoney, double totalMoney, int busiType, int payType, int hour, String orderId, String couponIds) {
        this.context = context;
        this.parkSeq = parkSeq;
        this.userId = userId;
        this.payMoney = payMoney;
        this.totalMoney = totalMoney;
        this.busiType = busiType;
        this.payType = payType;
        this.hour = hour;
        this.orderId = orderId;
        this.couponIds = couponIds;
        start();
    }

    private void start() {
        dispatchPay();
    }

    private void dispatchPay() {
        // payType codes are 0 WeChat, 2 Alipay, 3 CMB, 4 VIP and 17 wallet. Any other value sends
        // nothing and gives no feedback.
        if (payType == 0) {
            // The attach string is built by plain concatenation, e.g. orderId "A1", busiType 1,
            // totalMoney 5.0, hour 2, couponIds null gives
            // "{orderId=A1&busiType=1&totalMoney=5.0&hour=2&couponIds=null}".
            payByWeixin("{orderId=" + orderId + "&busiType=" + busiType
                    + "&totalMoney=" + totalMoney + "&hour=" + hour + "&couponIds=" + couponIds + "}");
        } else if (2 == payType) {
            payByAlipay();
        } else if (3 == payType) {
            // The CMB path is handed to OrderPayer, with payMoney turned into text by
            // concatenation, so 5.0 becomes "5.0".
            new OrderPayer().payByCmb(context, parkSeq, orderId, payMoney + "", couponIds);
        } else if (4 == payType) {
            payByVip();
        } else if (17 == payType) {
            checkWalletBalance();
        }
    }

    private void payByWeixin(String strAttach) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("busiType", busiType + "");
        // Sent as a fixed value; payMoney goes out as its own parameter but is not part of the
        // attach string.
        params.addQueryStringParameter("weixPayType", "2");
        params.addQueryStringParameter("orderId", orderId);
        params.addQueryStringParameter("payMoney", payMoney + "");
        params.addQueryStringParameter("totalMoney", totalMoney + "");
        params.addQueryStringParameter("hour", hour + "");
        params.addQueryStringParameter("attach", strAttach);
        params.addQueryStringParameter("couponIds", couponIds);
        HttpUtils httpUtils = new HttpUtils();
        // 发送请求
        httpUtils.send(
                HttpRequest.HttpMethod.POST, AppConfig.secondPath +
                        "/strategy/weixPay", params, new RequestCallBack<String>() {

                    // A network failure is only logged, so the user gets no message on this path.
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // 失败
                        LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> json) {
                        // 成功
                        LogUtils.i(json.result);
                        try {
                            JSONObject jsonObject = new JSONObject(json.result);
                            // Status 0 launches WeChat only when prepayid is present; the refresh
                            // broadcast goes out right after launching, before any payment result
                            // is known. Status 0 without prepayid does nothing.
                            if (jsonObject.getInt("status") == 0) {
                                // 获取预支付ID,调起微信支付
                                if (!jsonObject.isNull("prepayid")) {
                                    WeChatPay.getInstance().pay(jsonObject.getString("prepayid"));
                                    new BroadcastHelper().sendBroadcast(context, "order_list_refresh");
                                }
                            } else if (jsonObject.getInt("status") == 1001) {
                                // 支付成功
                                onPayDone(context);
                            } else {
                                // Any status other than 0 or 1001 shows the server message; a
                                // response without "message" throws and lands in the catch below.
                                ToastUtils.showText(jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is only printed, so the user sees nothing.
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void payByAlipay() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("busiType", busiType + "");
        // Sent as a fixed value, alongside the same order fields as the WeChat request but with no
        // attach string.
        params.addQueryStringParameter("aliPayType", "0");
        params.addQueryStringParameter("orderId", orderId);
        params.addQueryStringParameter("payMoney", payMoney + "");
        params.addQueryStringParameter("totalMoney", totalMoney + "");
        params.addQueryStringParameter("hour", hour + "");
        params.addQueryStringParameter("couponIds", couponIds);
        HttpUtils httpUtils = new HttpUtils();
        // 发送请求
        httpUtils.send(
                HttpRequest.HttpMethod.POST, AppConfig.secondPath +
                        "/strategy/aliPay", params, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // 失败
                        LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> json) {
                        // 成功
                        LogUtils.i(json.result);
                        try {
                            JSONObject jsonObject = new JSONObject(json.result);
                            // Same status handling as WeChat: 0 hands the payload to Alipay, 1001
                            // counts as already paid, anything else shows the server message.
                            if (jsonObject.getInt("status") == 0) {
                                // 页面跳转到支付宝
                                if (!jsonObject.isNull("josnString")) {
                                    // Passes handler so the Alipay result is delivered back here
                                    // as a Message and finished in handleMessage.
                                    AlipayManager.getInstance().pay((Activity)context, jsonObject.getString("josnString"), handler);
                                    new BroadcastHelper().sendBroadcast(context, "order_list_refresh");
                                }
                            } else if (jsonObject.getInt("status") == 1001) {
                                // 支付完成
                                onPayDone(context);
                            } else {
                                ToastUtils.showText(jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds this PayFlow.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Expects msg.obj to be the result map the Alipay wrapper posts.
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            String resultStatus = payResult.getResultStatus();
            // Only the result status "9000" leads to onPayDone; every other status is dropped
            // without feedback.
            if (TextUtils.equals(resultStatus, "9000")) {
                // 支付成功
                onPayDone(context);
            }
        }
    };

    /**
     * Uses the userId field from setPayInfo, while the wallet requests read the user id from
     * AppPrefs.
     */
    private void payByVip() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", userId);
        params.addQueryStringParameter("orderId", orderId);
        HttpUtils httpUtils = new HttpUtils();
        // 发送请求
        httpUtils.send(
                HttpRequest.HttpMethod.POST, AppConfig.secondPath +
                        "/pay/vipOrderPay", params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> json) {
                        LogUtils.i(json.result);
                        try {
                            JSONObject jsonObject = new JSONObject(json.result);
                            // Only status 0 is acted on; other statuses are silently ignored, and
                            // success skips onPayDone, opening ReserveSuccessActivity and
                            // finishing the host directly.
                            if (jsonObject.getInt("status") == 0) {
                                // 跳转到成功界面
                                Intent intent = new Intent(context, ReserveSuccessActivity.class);
                                intent.putExtra("ParkSeq", parkSeq);
                                intent.putExtra("OrderId", orderId);
                                context.startActivity(intent);
                                ((Activity)context).finish();
                                // The broadcast is sent after finish() was requested, using the
                                // same context.
                                new BroadcastHelper().sendBroadcast(context, "order_list_refresh");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Fetches wallet info first so a locked payment password is caught before the PIN dialog is
     * shown.
     */
    private void checkWalletBalance() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", AppPrefs.getUserId());
        HttpUtils httpUtils = new HttpUtils();
        // 发送请求
        httpUtils.send(
                HttpRequest.HttpMethod.POST, AppConfig.secondPath +
                        "/walletBalance/getWalletInfo", params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Unlike the WeChat, Alipay and VIP paths, a failed request here shows a
                        // no-network toast.
                        ToastUtils.showToast(R.string.no_network);
                        LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> json) {
                        LogUtils.i(json.result);
                        try {
                            JSONObject jsonObject = new JSONObject(json.result);
                            if (jsonObject.getInt("status") == 0) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                // When isResetPayPassword is "1" the user gets the reset dialog
                                // instead of the PIN pad; any other value, such as "0", continues
                                // to the PIN dialog.
                                if (data.getString("isResetPayPassword").equals("1")) { // 需要重置支付密码
                                    showResetPasswordDialog(context, "交易密码已输错3次，为确保账户安全，请重置密码");
                                } else {
                                    // operateType is "4" when busiType is 4 and "1" for any other
                                    // busiType, e.g. busiType 2 sends "1".
                                    showPasswordDialog(context, orderId, payMoney+"", totalMoney+"", busiType == 4 ? "4" : "1", couponIds);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Parameters shadow the fields of the same names, and the listeners capture these final
     * copies, so later field changes do not alter the orderId or amounts sent.
     */
    public void showPasswordDialog(final Context context, final String orderId, final String payMoney, final String totalMoney, final String operateType, final String couponIds) {
        dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_input_password);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Height comes from the dp_500 dimension while width fills the screen.
        params.height = context.getResources().getDimensionPixelSize(R.dimen.dp_500);
        // Tapping outside doesn't close it, so it closes only through cancel or a wallet result of
        // 0, 1001 or 2.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        errorView = (TextView) dialog.findViewById(R.id.error_password);

        Button cancel = (Button) dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final TextView confirm = (TextView) dialog.findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RapidClickChecker drops repeated taps so one confirm doesn't post the payment
                // twice.
                if (!RapidClickChecker.isRapidClick()) {
                    // Sends the password field, which holds whatever the PasswordView last
                    // reported through onFinish.
                    payByWallet(context, payMoney, totalMoney, orderId, password, operateType, couponIds);
                }
            }
        });
        final PasswordView passwordView = (PasswordView) dialog.findViewById(R.id.password_view);
        passwordView.setOnFinishListener(new PasswordView.OnFinishListener() {
            @Override
            public void onFinish(String password) {
                PayFlow.this.password = password;
                // Confirm is enabled once a full entry is reported; the clear key disables it
                // again.
                confirm.setEnabled(true);
            }
        });
        final GridView gridView = (GridView) dialog.findViewById(R.id.grid_view);
        gridView.setAdapter(new PasswordKeypadAdapter(context));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions map to keys: 0–8 add digits "1"–"9" (position 4 adds "5"), 10
                // adds "0", 11 clears, and 9 does nothing.
                if (position == 11) {
                    // Clearing also hides the error text left from a wrong password so the user
                    // can retry.
                    errorView.setVisibility(View.INVISIBLE);
                    confirm.setEnabled(false);
                    passwordView.clear(); // 清除密码
                } else if (position == 10) {
                    passwordView.addCode("0");
                } else if (position != 9) {
                    passwordView.addCode(String.valueOf(position + 1));
                }
            }
        });
        passwordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the password field brings the keypad grid back into view.
                gridView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 钱包支付
     */
    private void payByWallet(final Context context, String payMoney, String totalMoney, String orderId, String payPassword, String operateType, String couponIds) {
        // Every value goes in the query string except the password, which is added as a body
        // parameter.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("payMoney", payMoney);
        params.addQueryStringParameter("totalMoney", totalMoney);
        params.addQueryStringParameter("userId", AppPrefs.getUserId());
        params.addQueryStringParameter("orderId", orderId);
        params.addBodyParameter("password", payPassword);
        params.addQueryStringParameter("operateType", operateType);
        params.addQueryStringParameter("couponIds", couponIds);
        // hour is read from the field at confirm time, so a setHour call after setPayInfo changes
        // what is sent here.
        params.addQueryStringParameter("hour", hour + "");
        HttpUtils httpUtils = new HttpUtils();
        // 发送请求
        httpUtils.send(
                HttpRequest.HttpMethod.POST, AppConfig.secondPath +
                        "/walletBalance/walletPay", params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ToastUtils.showToast(R.string.no_network);
                        LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> json) {
                        LogUtils.i(json.result);
                        try {
                            JSONObject jsonObject = new JSONObject(json.result);
                            // Statuses 0 and 1001 both count as paid: onPayDone runs, then the PIN
                            // dialog closes.
                            if (jsonObject.getInt("status") == 0 || 1001 == jsonObject.getInt("status")) {
                                onPayDone(context);
                                dialog.dismiss();
                            } else if (1 == jsonObject.getInt("status")) { //交易密码错误
                                // Status 1 leaves the dialog open with the server's message, so
                                // the user can clear and re-enter.
                                errorView.setText(jsonObject.getString("message"));
                                errorView.setVisibility(View.VISIBLE);
                            } else if (2 == jsonObject.getInt("status")) { // 交易密码错误次数用完，需要重置密码
                                // Status 2 swaps the PIN dialog for the reset dialog carrying the
                                // server's message.
                                showResetPasswordDialog(context, jsonObject.getString("message"));
                                dialog.dismiss();
                            } else {
                                // Any other status only shows the server message and leaves the
                                // PIN dialog open.
                                ToastUtils.showText(jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The local dialog shadows the dialog field, so showing this leaves the stored PIN dialog
     * untouched.
     */
    public void showResetPasswordDialog(final Context context, String message) {
        CommonDialog dialog = new CommonDialog(context, R.style.CommonDialog, new CommonDialog.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Buttons are indexed in the order added below: 0 is 取消 and does nothing here, 1
                // is 重置密码 and opens GraphicCodeActivity.
                if (position == 1) {
                    context.startActivity(new Intent(context, GraphicCodeActivity.class));
                }
            }
        });
        dialog.hideTitle();
        dialog.setBodyText(message, 0);
        dialog.setBodyPadding(50, 150, 50, 100);
        dialog.addBottomButtons(new String[]{"取消", "重置密码"}, new int[]{R.color.gray_dark, R.color.orange_light});
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 支付完成
     */
    private void onPayDone(Context context) {
        // The refresh broadcast is sent for every host, even one that matches none of the checks
        // below.
        new BroadcastHelper().sendBroadcast(context, "order_list_refresh");
        // The cast throws if context is not an Activity, which is why setPayInfo needs an
        // Activity.
        Activity activity = (Activity) context;
        // Reservation screens move to their success page, order detail screens reload their data,
        // and OrderGreenConfirmActivity stores resp_errCode 0 then closes; any other activity gets
        // only the broadcast.
        if (activity instanceof ReserveParkingActivity) {
            ((ReserveParkingActivity)activity).goToSuccess();
        } else if (activity instanceof ReserveDetailsActivity) {
            ((ReserveDetailsActivity)activity).goToSuccess();
        } else if (activity instanceof OrderDetailsActivity) {
            ((OrderDetailsActivity)activity).loadOrderDetails();
        } else if (activity instanceof OrderDetailsDaxingActivity) {
            ((OrderDetailsDaxingActivity)activity).refreshOrderDetails();
        } else if (activity instanceof OrderGreenTownActivity) {
            ((OrderGreenTownActivity)activity).refreshOrderDetails();
        } else if (activity instanceof OrderGreenConfirmActivity) {
            PrefsUtils.putDefault("resp_errCode", 0);
            activity.finish();
        }
    }

    /**
     * Changes only the stored hour; WeChat, Alipay and CMB read it when dispatched, so it only
     * affects later wallet payments.
     */
    public void setHour(int hour) {
        this.hour = hour;
    }
}
