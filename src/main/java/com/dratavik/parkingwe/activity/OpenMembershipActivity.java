/*
 * Runs the VIP membership sign-up screen. It shows which parks the membership covers, and it opens
 * a bottom payment dialog only after the agreement checkbox is ticked. From that dialog it asks
 * the server for either an Alipay order string or a WeChat prepay id, each priced at the stored
 * VIP price. Alipay results come back through handler, which opens the success screen when the
 * status is "9000". onResume separately checks the "resp_errCode" preference, opens the same
 * success screen when the value is 0, and then sets it to 2 so this happens once. onCreate shows a
 * hard-coded park list first, and loadVipParkInfo replaces it only when the server returns a
 * non-empty list.
 */
package com.dratavik.parkingwe.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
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
import com.dratavik.parkingwe.bean.VIPParkReserveListBean;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.module.alipay.AlipayManager;
import com.dratavik.parkingwe.module.alipay.PayResult;
import com.dratavik.parkingwe.wxpay.WeChatPay;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.SpanUtils;
import com.dratavik.parkingwe.util.NumberFormatUtils;
import com.dratavik.parkingwe.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开通VIP会员
 */
public class OpenMembershipActivity extends BaseActivity {

    /**
     * Bound to the same R.id.open_park view that initViews finds by id, so the server's park list
     * overwrites the hard-coded text set there.
     */
    @ViewInject(R.id.open_park)
    private TextView openParkView;

    /**
     * 支付宝支付
     */
    private void payByAlipay(String busiType, String payMoney, String totalMoney) {
        // All values go in the query string; aliPayType is fixed at "0", and busiType and both
        // amounts come from the dialog's confirm listener.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("busiType", busiType);
        params.addQueryStringParameter("aliPayType", "0");
        params.addQueryStringParameter("payMoney", payMoney);
        params.addQueryStringParameter("totalMoney", totalMoney);
        params.addQueryStringParameter("userId", AppPrefs.getUserId());

        HttpUtils httpUtils = new HttpUtils();
        // The request is asynchronous. The payment dialog is already dismissed when it starts, and
        // a failure is only logged, so the user sees no message.
        httpUtils.send(HttpRequest.HttpMethod.POST,
                AppConfig.secondPath + "/strategy/aliPay", params, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String reasonPhrase) {
                        LogUtils.e("request_failure=" + arg0.getExceptionCode() + ";" + reasonPhrase);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        try {
                            JSONObject json_node = new JSONObject(responseInfo.result);
                            int status = json_node.getInt("status");
                            // Payment starts only when status is 0 and the key "josnString" holds
                            // a non-null value; any other reply is silently ignored.
                            if (status == 0 && !json_node.isNull("josnString")) {
                                // handler is passed along so the payment result comes back to this
                                // activity as a Message whose obj is read as a Map<String,
                                // String>.
                                AlipayManager.getInstance().pay(OpenMembershipActivity.this, json_node.getString("josnString"), handler);
                            }
                        } catch (JSONException e) {
                            // Parse errors, including a missing "status" key, are only printed and
                            // leave the screen as it is.
                            e.printStackTrace();
                        }
                    }
                });
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            @SuppressWarnings("unchecked")
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            String resultStatus = payResult.getResultStatus();
            if (TextUtils.equals(resultStatus, "9000")) {
                Intent intent = new Intent(OpenMembershipActivity.this, OpenSuccessfulActivity.class);
                // Flags 0 makes OpenSuccessfulActivity show its "VIP会员开通成功" layout with a button
                // that leads to VIPMembershipActivity.
                intent.putExtra("Flags", 0);
                startActivity(intent);
                // Finishing removes the payment screen, so pressing Back on the success screen
                // does not return here.
                finish();
            }
        }
    };

    /**
     * 显示支付对话框
     */
    private void showPaymentDialog() {
        // The dialog uses R.style.CommonDialog, is docked at the bottom of the screen and is
        // stretched to full width.
        final Dialog dialog = new Dialog(this, R.style.CommonDialog);
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_open_membership, null);
        dialog.setContentView(dialogView);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // The width is set on the window's attribute object in place, before show() is called.
        dialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.show();

        ImageView closeImage = (ImageView) dialog.findViewById(R.id.close_image);
        closeImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView overagePrice = (TextView) dialog.findViewById(R.id.member_price);
        // AppPrefs.getVipPrice() must hold numeric text, because Double.parseDouble throws
        // NumberFormatException on anything else.
        overagePrice.setText(NumberFormatUtils.formatTwoDecimals(Double.parseDouble(AppPrefs.getVipPrice())));

        RadioButton radioButton1 = (RadioButton) dialog.findViewById(R.id.radio_button1);
        // Only the second radio button is read, so any state other than "second checked" pays by
        // Alipay.
        final RadioButton radioButton2 = (RadioButton) dialog.findViewById(R.id.radio_button2);

        // 确认支付（选中第二项为微信，否则为支付宝）
        Button confirmPayment = (Button) dialog.findViewById(R.id.confirm_payment);
        confirmPayment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request is sent, so a second tap cannot start a
                // second payment from the same dialog.
                dialog.dismiss();
                if (radioButton2.isChecked()) {
                    // With a price of "99" and a userId of "42", attach becomes
                    // "{busiType=3&payMoney=99&totalMoney=99&userId=42}".
                    String attach = "{busiType=3&payMoney="
                            + AppPrefs.getVipPrice() + "&totalMoney=" + AppPrefs.getVipPrice() + "&userId=" + AppPrefs.getUserId() + "}";
                    // Both payment routes use busiType "3" and send the full VIP price as both
                    // payMoney and totalMoney.
                    payByWeixin("3", AppPrefs.getVipPrice(), AppPrefs.getVipPrice(), attach);
                } else {
                    payByAlipay("3", AppPrefs.getVipPrice(), AppPrefs.getVipPrice());
                }
            }
        });
    }

    /**
     * 微信支付
     */
    private void payByWeixin(String busiType, String payMoney, String totalMoney, String attach) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("busiType", busiType);
        // The parameters match the Alipay request except that weixPayType is fixed at "2" and the
        // attach string is added.
        params.addQueryStringParameter("weixPayType", "2");
        params.addQueryStringParameter("payMoney", payMoney);
        params.addQueryStringParameter("totalMoney", totalMoney);
        params.addQueryStringParameter("attach", attach);
        params.addQueryStringParameter("userId", AppPrefs.getUserId());

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST,
                AppConfig.secondPath + "/strategy/weixPay", params, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String reasonPhrase) {
                        LogUtils.e("request_failure=" + arg0.getExceptionCode() + ";" + reasonPhrase);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        try {
                            JSONObject json_node = new JSONObject(responseInfo.result);
                            int status = json_node.getInt("status");
                            // WeChat is launched only with a non-null "prepayid". This class
                            // receives no callback from it; completion is noticed in onResume
                            // through the "resp_errCode" preference.
                            if (status == 0 && !json_node.isNull("prepayid")) {
                                WeChatPay.getInstance().pay(json_node.getString("prepayid"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 加载VIP适用停车场
     */
    private void loadVipParkInfo() {
        HttpUtils httpUtils = new HttpUtils();
        // The request sends no parameters, so the park list does not depend on the user.
        httpUtils.send(HttpRequest.HttpMethod.POST,
                AppConfig.secondPath + "/parkOrder/getVipParkInfo", new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String reasonPhrase) {
                        LogUtils.e("request_failure=" + arg0.getExceptionCode() + ";" + reasonPhrase);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        try {
                            JSONObject json_node = new JSONObject(responseInfo.result);
                            int status = json_node.getInt("status");
                            if (status == 0) {
                                // optJSONArray gives null when "data" is missing or is not an
                                // array; in that case, or when the array is empty, the hard-coded
                                // text from initViews stays.
                                JSONArray jsonArray = json_node.optJSONArray("data");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    // Each element is parsed into a VIPParkReserveListBean, and
                                    // only its park name is used.
                                    List<VIPParkReserveListBean> list = new Gson()
                                            .fromJson(jsonArray.toString(), new TypeToken<List<VIPParkReserveListBean>>() {
                                            }.getType());
                                    List<String> stringList = new ArrayList<String>();
                                    for (VIPParkReserveListBean vipParkInfo : list) {
                                        stringList.add(vipParkInfo.getParkName());
                                    }
                                    // Names are joined with the full-width "；", so ["A","B"]
                                    // gives "A；B".
                                    String parkNames = TextUtils.join("；", stringList);
                                    // With parks "A" and "B", text becomes "先离场，后付费（仅适用于A；B）".
                                    String text = "先离场，后付费（仅适用于" + parkNames + "）";
                                    // Index 7 falls on the opening "（" in both this text and the
                                    // one in initViews, because both start with the same prefix
                                    // "先离场，后付费".
                                    SpannableString spannableString = SpanUtils.colorSpan(text, 7, 0,
                                            getResources().getColor(R.color.orange_light));
                                    openParkView.setText(spannableString);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Sets up the static parts of the screen: the default park notice, the priced open button
     * gated by the agreement checkbox, and the link to the rules page.
     */
    private void initViews() {
        // This is the same view as openParkView, so loadVipParkInfo later replaces this text.
        TextView tipsView = (TextView) findViewById(R.id.open_park);
        String tipsText = "先离场，后付费（仅适用于绿桃源小镇停车场；海创园停车场；捷瑞达科技园停车场；" +
                "西美岸中心停车场；西溪乐谷创意产业园停车场；雄凯大厦停车场；）";
        SpannableString spannableString = SpanUtils.colorSpan(tipsText, 7, 0,
                getResources().getColor(R.color.orange_light));
        tipsView.setText(spannableString);

        final CheckBox tipsCheckBox = (CheckBox) findViewById(R.id.tips_checkbox);

        // 立即开通
        Button openButton = (Button) findViewById(R.id.open_button);
        // The label uses the same two-decimal price as the dialog; for example, a price of "99"
        // appears after "立即开通￥".
        openButton.setText("立即开通￥" + NumberFormatUtils.formatTwoDecimals(Double.parseDouble(AppPrefs.getVipPrice())) + "（可随时退卡）");
        openButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // The payment dialog opens only while the agreement box is ticked; otherwise a
                // toast asks the user to agree first.
                if (!tipsCheckBox.isChecked()) {
                    ToastUtils.showText("请先阅读同意《VIP会员用户协议》");
                } else {
                    // 显示支付对话框
                    showPaymentDialog();
                }
            }
        });

        // VIP会员使用规则
        TextView tipsRules = (TextView) findViewById(R.id.tips_rules);
        tipsRules.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                Intent webIntent = new Intent(OpenMembershipActivity.this, WebActivity.class);
                webIntent.putExtra("WebFlags", 91);
                startActivity(webIntent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_membership);
        setTitle("开通VIP会员");
        // initViews runs first, so the default park text is visible until the server's list, if
        // any, replaces it.
        initViews();
        loadVipParkInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The default of 1 means that a missing key never opens the success screen; only a stored
        // 0 does.
        int resp_errCode = PrefsUtils.getInt("resp_errCode", 1);
        if (resp_errCode == 0) {
            // Storing 2 consumes the result, so the next onResume, for example after returning
            // from elsewhere, does not open the success screen again.
            PrefsUtils.putDefault("resp_errCode", 2);
            Intent intent = new Intent(this, OpenSuccessfulActivity.class);
            intent.putExtra("Flags", 0);
            startActivity(intent);
            finish();
        }
    }

}
