/*
 * Wallet top-up screen. On create it wires the listeners and fetches the recharge amounts and the
 * allowed pay types. The agree button then checks, in order, that an amount is selected, the
 * agreement is ticked and a wallet password exists, before opening a bottom dialog to pick Alipay
 * or WeChat. Both pay paths first ask the server for an order, then hand it to the payment SDK.
 * The Alipay outcome arrives through paymentHandler, while the WeChat outcome is read from the
 * "resp_errCode" preference in onResume. Success opens OpenSuccessfulActivity, broadcasts
 * "action_recharge_balance", and finishes only when the launching intent carried ActFlag 1.
 */
package com.dratavik.parkingwe.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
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
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.adapter.BalanceAdapter;
import com.dratavik.parkingwe.bean.BalanceInfoBean;
import com.dratavik.parkingwe.module.alipay.AlipayManager;
import com.dratavik.parkingwe.module.alipay.PayResult;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.BroadcastHelper;
import com.dratavik.parkingwe.util.CommonDialog;
import com.dratavik.parkingwe.util.DensityUtils;
import com.dratavik.parkingwe.util.NumberFormatUtils;
import com.dratavik.parkingwe.util.RapidClickChecker;
import com.dratavik.parkingwe.util.SpanUtils;
import com.dratavik.parkingwe.util.ToastUtils;
import com.dratavik.parkingwe.view.DividerItemDecoration;
import com.dratavik.parkingwe.wxpay.WeChatPay;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceRechargeActivity extends BaseActivity {

    @ViewInject(R.id.title_left)
    private ImageView backImage;
    @ViewInject(R.id.balance_text)
    private TextView balanceText;
    @ViewInject(R.id.recharge_recyclerView)
    private RecyclerView rechargeRecyclerView;
    @ViewInject(R.id.agree_checkbox)
    private CheckBox agreeCheckBox;
    @ViewInject(R.id.agree_rules)
    private TextView agreeRulesText;
    @ViewInject(R.id.agree_button)
    private Button agreeButton;
    @ViewInject(R.id.title_right)
    private TextView recordMenuText;

    /**
     * Pay channels allowed by the server, set only when the recharge list loads. showPaymentDialog
     * looks for "2" to offer Alipay and "1" to offer WeChat.
     */
    private String payType;
    /**
     * Amount string sent as both payMoney and totalMoney and shown on the success screen. It
     * starts as the first option and is replaced through the adapter's selection callback.
     */
    private String selectedMoney;
    /**
     * Gate checked first by the agree button. It is kept in step with the adapter through
     * onSelectionChanged, so deselecting a row blocks payment.
     */
    private boolean amountSelected;

    @SuppressLint("HandlerLeak")
    private Handler paymentHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            @SuppressWarnings("unchecked")
            PayResult result = new PayResult((Map<String, String>) msg.obj);
            String resultStatus = result.getResultStatus();
            // resultStatus 为"9000"代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                Intent intent = new Intent(BalanceRechargeActivity.this, OpenSuccessfulActivity.class);
                intent.putExtra("Flags", 3); /* 3-余额 */
                intent.putExtra("Money", selectedMoney);
                startActivity(intent);

                new BroadcastHelper().sendBroadcast(BalanceRechargeActivity.this, "action_recharge_balance");

                // ActFlag 1 marks a caller that wants this screen closed after a successful
                // top-up. Otherwise it stays open beneath the success screen.
                boolean isActFlag = (getIntent().getIntExtra("ActFlag", 0) == 1);
                if (isActFlag) {
                    finish();
                }
            }
        }
    };

    /**
     * Posts the order request with aliPayType "0". A status of 0 plus a non-null "josnString" (the
     * key as the server spells it) is passed to AlipayManager together with paymentHandler.
     * Network and JSON errors are only logged, so the user sees nothing.
     */
    private void requestAliPay(String busiType, String payMoney, String totalMoney) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("busiType", busiType);
        params.addQueryStringParameter("aliPayType", "0");
        params.addQueryStringParameter("payMoney", payMoney);
        params.addQueryStringParameter("totalMoney", totalMoney);
        params.addQueryStringParameter("userId", AppPrefs.getUserId());

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.secondPath + "/strategy/aliPay", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);

                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (0 == jsonObject.getInt("status")) {
                        if (!jsonObject.isNull("josnString")) {
                            AlipayManager.getInstance().pay(BalanceRechargeActivity.this, jsonObject.getString("josnString"), paymentHandler);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a full-width dialog pinned to the bottom of the screen. Which pay options are visible
     * follows payType, and confirming starts the matching pay request.
     */
    private void showPaymentDialog() {
        final Dialog dialog = new Dialog(this, R.style.CommonDialog);
        View contentView = getLayoutInflater().inflate(R.layout.dialog_open_membership, null);
        dialog.setContentView(contentView);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Width is changed on the live attributes before show(), so the dialog spans the screen
        // instead of wrapping its content.
        window.getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;

        dialog.show();

        // Views are looked up after show(), once the content view is attached.
        ImageView closeImage = (ImageView) dialog.findViewById(R.id.close_image);
        closeImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView priceText = (TextView) dialog.findViewById(R.id.member_price);
        priceText.setText(selectedMoney); /* 支付的金额 */

        final RadioButton aliPayButton = (RadioButton) dialog.findViewById(R.id.radio_button1);
        View paySpace = dialog.findViewById(R.id.radio_view);
        final RadioButton wxPayButton = (RadioButton) dialog.findViewById(R.id.radio_button2);
        // The spacer follows the Alipay button, so it only appears when that button does.
        aliPayButton.setVisibility(payType.contains("2") ? View.VISIBLE : View.GONE);
        paySpace.setVisibility(payType.contains("2") ? View.VISIBLE : View.GONE);
        wxPayButton.setVisibility(payType.contains("1") ? View.VISIBLE : View.GONE);
        // WeChat is pre-checked only when Alipay is not offered. For example, payType "1" hides
        // Alipay and checks WeChat. With "12" both show and WeChat is left unchecked.
        wxPayButton.setChecked(!payType.contains("2")); /* 如果可以支付宝支付优先默认选定支付宝 */

        Button confirmButton = (Button) dialog.findViewById(R.id.confirm_payment);
        confirmButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Anything other than a checked WeChat button goes to Alipay, including the case
                // where neither button is checked.
                if (wxPayButton.isChecked()) {
                    requestWeixinPay("6", selectedMoney, selectedMoney); /* 6-钱包充值 */
                } else {
                    requestAliPay("6", selectedMoney, selectedMoney);
                }

                dialog.dismiss();
            }
        });
    }

    /**
     * Called once from setupListeners. On status 0 it stores payType and, when "data" is a
     * non-empty array, parses it with Gson into BalanceInfoBean rows for the list.
     */
    private void loadRechargeOptions() {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.secondPath + "/walletBalance/getRechargeList", new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);

                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (0 == jsonObject.getInt("status")) {
                        // getString throws when "payType" is absent, which lands in the catch and
                        // skips building the list.
                        payType = jsonObject.getString("payType");

                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        // With no options, amountSelected stays false and the agree button only
                        // shows the choose-an-amount toast.
                        if (jsonArray != null && jsonArray.length() > 0) {
                            Gson gson = new Gson();
                            List<BalanceInfoBean> balanceInfoBeans = gson.fromJson(jsonArray.toString(), new TypeToken<List<BalanceInfoBean>>() {
                            }.getType());

                            rechargeRecyclerView.setLayoutManager(new LinearLayoutManager(BalanceRechargeActivity.this));
                            rechargeRecyclerView.addItemDecoration(new DividerItemDecoration(DensityUtils.dpToPx(10.0F)));
                            BalanceAdapter balanceAdapter = new BalanceAdapter(BalanceRechargeActivity.this, balanceInfoBeans,
                                    new BalanceAdapter.BalanceSelectListener() {
                                @Override
                                public void onBalanceSelected(String balanceMoney) {
                                    selectedMoney = balanceMoney;
                                }

                                @Override
                                public void onSelectionChanged(boolean selected) {
                                    amountSelected = selected;
                                }
                            });
                            // Preselects the first row and sets selectedMoney and amountSelected
                            // directly to match. This lets the user pay without tapping a row,
                            // formatting the amount to two decimals the same way the balance is
                            // shown.
                            balanceAdapter.setSelection(0, true);
                            selectedMoney = NumberFormatUtils.formatTwoDecimals(balanceInfoBeans.get(0).getMoney());
                            amountSelected = true;
                            rechargeRecyclerView.setAdapter(balanceAdapter);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Refreshes the balance label from "data.money". Unlike the other requests, a network failure
     * here shows the no-network toast.
     */
    private void loadWalletBalance() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", AppPrefs.getUserId());

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.secondPath + "/walletBalance/getWalletInfo", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.showToast(R.string.no_network);
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);

                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (0 == jsonObject.getInt("status")) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        balanceText.setText(NumberFormatUtils.formatTwoDecimals(dataObject.getDouble("money")) + "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 点击查看菜单
    private void showRecordMenu() {
        // Title, body and bottom are hidden so that only the two-item list shows, as a bottom
        // sheet with the decor padding removed.
        final CommonDialog commonDialog = new CommonDialog(this, R.style.CommonDialog);
        commonDialog.hideTitle();
        commonDialog.hideBodyText();
        commonDialog.hideBottom();

        Window window = commonDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.getDecorView().setPadding(0, 0, 0, 0);

        commonDialog.addListView(new String[]{"交易记录", "充值记录"}, new CommonDialog.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Position 0 is the first label (transaction records); any other position opens
                // recharge records.
                if (0 == position) {
                    Intent intent = new Intent(BalanceRechargeActivity.this, BalanceTransactionsActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(BalanceRechargeActivity.this, RechargeRecordActivity.class);
                    startActivity(intent);
                }

                commonDialog.dismiss();
            }
        });

        commonDialog.show();
    }

    /**
     * Shown when no wallet password exists. Only index 1, the second button (确认), opens
     * ResetPasswordActivity in first-time set mode; index 0 leaves the user here.
     */
    private void showPasswordSetDialog() {
        CommonDialog cd = new CommonDialog(this, R.style.CommonDialog, new CommonDialog.ItemClickListener() {

            @Override
            public void onItemClick(int position) {
                if (position == 1) {
                    Intent intent = new Intent(BalanceRechargeActivity.this, ResetPasswordActivity.class);
                    intent.putExtra("Flag", 1); /* 1-设置支付密码 */
                    intent.putExtra("SetFlag", 1); /* 1-第一次设置支付密码 */
                    startActivity(intent);
                }
            }
        });
        cd.setTitleLayoutGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        cd.setTitleText("提示", 0);
        cd.hideTitleLine();
        cd.setBodyText("为了您的安全，请先设置6位数字支付密码后充值余额", R.color.color_808080);
        cd.setBodyPadding(40, 50, 40, 80);
        cd.addBottomButtons(new String[]{"取消", "确认"}, new int[]{R.color.color_808080, R.color.orange_light});
        // Touches outside the dialog do not close it, so the user must pick a button.
        cd.setCancelOnTouchOutside(false);

        cd.show();
    }

    /**
     * Wires the back button, the records menu and the agree button, builds the clickable agreement
     * text, then starts loading the recharge options.
     */
    private void setupListeners() {
        backImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        recordMenuText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showRecordMenu();
            }
        });

        agreeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!amountSelected) {
                    ToastUtils.showText("请先选择您要充值的金额");
                } else if (!agreeCheckBox.isChecked()) {
                    ToastUtils.showText("请先阅读同意《余额充值协议》");
                } else if ("0".equals(PrefsUtils.getString("wallet_flag", ""))) {
                    showPasswordSetDialog();
                } else {
                    // Debounces the tap so a double tap cannot open two payment dialogs.
                    if (!RapidClickChecker.isRapidClick()) {
                        showPaymentDialog();
                    }
                }
            }
        });

        String agreeText = "我同意《余额充值协议》 您的实际支付金额为本金，其余为权益金(包含赠送现金或抵用券，且不可提现)，提现时需扣减已使用的的权益金(包括但不限于已使用的赠送的抵用券或已抵扣的赠送的现金）。";
        // The numeric arguments are offsets into agreeText (3 to 11 spans 《余额充值协议》), so they must
        // be recounted whenever the text changes.
        SpannableString span = SpanUtils.clickSpanWithColor(agreeText, 3, 11, 49, 92, new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (!RapidClickChecker.isRapidClick()) {
                    Intent intent = new Intent(BalanceRechargeActivity.this, WebActivity.class);
                    intent.putExtra("WebFlags", 89); /* 余额充值协议 */
                    startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Paints the linked span orange with no underline, overriding the default link
                // style.
                ds.setColor(0xFFFFA726);
                ds.setUnderlineText(false);
            }
        });
        agreeRulesText.setText(span);
        // A transparent highlight stops the whole span from flashing in a color while it is
        // pressed.
        agreeRulesText.setHighlightColor(getResources().getColor(android.R.color.transparent));
        // Without LinkMovementMethod the ClickableSpan would never receive taps.
        agreeRulesText.setMovementMethod(LinkMovementMethod.getInstance());

        loadRechargeOptions();
    }

    /**
     * Posts the order with weixPayType "2" and passes a non-null "prepayid" to WeChatPay. The
     * WeChat result does not come back here; it is read from preferences in onResume.
     */
    private void requestWeixinPay(String busiType, String payMoney, String totalMoney) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("busiType", busiType);
        params.addQueryStringParameter("weixPayType", "2");
        params.addQueryStringParameter("payMoney", payMoney);
        params.addQueryStringParameter("totalMoney", totalMoney);
        params.addQueryStringParameter("userId", AppPrefs.getUserId());

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.secondPath + "/strategy/weixPay", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);

                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (0 == jsonObject.getInt("status")) {
                        if (!jsonObject.isNull("prepayid")) {
                            WeChatPay.getInstance().pay(jsonObject.getString("prepayid"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_recharge);
        hideTitleBar();
        setupListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reads the WeChat result code, defaulting to 1 when no result is stored, so only an
        // explicit 0 counts as success.
        int respErrCode = PrefsUtils.getInt("resp_errCode", 1);
        if (0 == respErrCode) { /* 未读的微信支付回调结果0-成功 */
            // Writes 2 to mark the result as consumed. For example, after a 0 the success screen
            // opens once, and the next resume reads 2 and just reloads the balance.
            PrefsUtils.putDefault("resp_errCode", 2);
            Intent intent = new Intent(this, OpenSuccessfulActivity.class);
            intent.putExtra("Flags", 3); /* 3-余额 */
            intent.putExtra("Money", selectedMoney);
            startActivity(intent);

            new BroadcastHelper().sendBroadcast(this, "action_recharge_balance");

            boolean isActFlag = (getIntent().getIntExtra("ActFlag", 0) == 1);
            if (isActFlag) {
                finish();
            }
        } else {
            // Also covers the first resume after onCreate, so the balance loads each time the
            // screen returns to the front without a fresh WeChat success.
            loadWalletBalance();
        }
    }
}
