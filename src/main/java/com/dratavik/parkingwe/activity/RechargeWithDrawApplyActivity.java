/*
 * Shows one recharge record's amount, withdrawable balance and spent text, lets the user pick a
 * reason, and submits a withdrawal request for that record. onCreate sets the layout and calls
 * showRechargeInfo, which reads the RechargeInfoBean extra and wires every click listener. The
 * apply button goes through showApplyConfirm to requestRefund, which posts the request. On a zero
 * status the screen finishes; it first opens RechargeWithDrawDetailsActivity unless the caller
 * passed ActivityFlag 1, in which case the details screen already beneath it reloads in its own
 * onResume.
 */
package com.dratavik.parkingwe.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.dratavik.parkingwe.bean.RechargeInfoBean;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.CommonDialog;
import com.dratavik.parkingwe.util.NumberFormatUtils;
import com.dratavik.parkingwe.util.OptionPickerDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 提现申请
 */
@SuppressLint("NonConstantResourceId")
public class RechargeWithDrawApplyActivity extends BaseActivity {
    @ViewInject(R.id.withdraw_recharge_price)
    private TextView rechargePrice;
    @ViewInject(R.id.withdraw_apply_price)
    private TextView withdrawPrice;

    @ViewInject(R.id.withdraw_apply_icon)
    private ImageView withdrawIcon;
    @ViewInject(R.id.withdraw_apply_spent)
    private TextView spentView;
    @ViewInject(R.id.withdraw_apply_reason)
    private TextView reasonView;

    @ViewInject(R.id.withdraw_apply_button)
    private Button applyButton;


    /**
     * Builds a two-button confirmation dialog. Only an item click reporting id 1 submits the
     * request; the other button or a touch outside just dismisses it. The three arguments go
     * unchanged to requestRefund together with the fixed business type "6".
     */
    private void showApplyConfirm(String orderId, String logId, String remark) {
        CommonDialog commonDialog = new CommonDialog(RechargeWithDrawApplyActivity.this, R.style.CommonDialog, new CommonDialog.ItemClickListener() {
            @Override
            public void onItemClick(int resourceId) {
                if (resourceId == 1) {
                    requestRefund("6", orderId, logId, remark);
                }
            }
        });
        commonDialog.setTitleLayoutGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        commonDialog.setTitleText("提交提现申请", 0);
        commonDialog.hideTitleLine();
        commonDialog.setBodyText("申请提现需要审核，通过后款项将退回原账户，详情可查看提现详情。", R.color.color_808080);
        commonDialog.setBodyPadding(50, 80, 50, 80);
        commonDialog.addBottomButtons(new String[]{"取消", "确认"}, new int[]{R.color.gray_medium, R.color.orange_light});
        commonDialog.setCancelOnTouchOutside(true);
        commonDialog.show();
    }

    @SuppressLint("SetTextI18n")
    private void showRechargeInfo() {
        // Everything below depends on the launching intent carrying extras. Without them the
        // fields keep their layout text and no listener is attached, so the icon, reason and apply
        // views do nothing.
        if (getIntent().getExtras() != null) {
            // The listeners below capture this bean, so the values sent on apply are those of the
            // record passed in and are not re-read later.
            RechargeInfoBean bean = (RechargeInfoBean) getIntent().getSerializableExtra("RechargeInfoBean");
            rechargePrice.setText("￥" + NumberFormatUtils.formatTwoDecimals(bean.getMoney()));  //充值金额
            withdrawPrice.setText("￥" + NumberFormatUtils.formatTwoDecimals(bean.getWithdrawBalance()));  //提现余额

            spentView.setText(bean.getSpentTest());   //已消耗
            // The icon opens a hotline dialog. Choosing the item with id 1 starts a VIEW intent on
            // a tel: URI, which opens the dialer with the number filled in rather than placing the
            // call directly.
            withdrawIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonDialog commonDialog = new CommonDialog(RechargeWithDrawApplyActivity.this, R.style.CommonDialog, new CommonDialog.ItemClickListener() {
                        @Override
                        public void onItemClick(int resourceId) {
                            if (resourceId == 1) {
                                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("tel:400-555-0100"));
                                startActivity(intent);
                            }
                        }
                    });
                    commonDialog.setTitleLayoutGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    commonDialog.setTitleTextWithIcon("客服热线", 0, 0);
                    commonDialog.hideTitleLine();
                    commonDialog.setBodyText("400-555-0100", 0);
                    commonDialog.setBodyTextSize(16);
                    commonDialog.addBottomButtons(new String[]{"取消", "呼叫"}, new int[]{R.color.gray_medium, R.color.orange_light});
                    commonDialog.setCancelOnTouchOutside(true);
                    commonDialog.show();
                }
            });

            reasonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The chosen option replaces the placeholder text, and the darker colour marks
                    // it as a real choice.
                    OptionPickerDialog optionPickerDialog = new OptionPickerDialog(RechargeWithDrawApplyActivity.this);
                    optionPickerDialog.show();
                    optionPickerDialog.setListener(new OptionPickerDialog.OptionPickListener() {
                        @Override
                        public void onOptionPicked(String option) {
                            reasonView.setText(option);
                            reasonView.setTextColor(getResources().getColor(R.color.gray_dark));
                        }
                    });
                }
            });

            // Withdrawal is allowed only when the withdrawable balance is positive; a zero or
            // negative balance leaves the button disabled.
            applyButton.setEnabled(bean.getWithdrawBalance() > 0);
            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If nothing was picked, the reason view still holds its placeholder. Any text
                    // containing "请选择" is treated as no reason and sent as an empty remark.
                    // getId() is turned into a string to serve as the log id.
                    String reason = (reasonView.getText().toString().contains("请选择")) ? "" : reasonView.getText().toString();
                    showApplyConfirm(bean.getOrderId(), bean.getId() + "", reason);
                }
            });

        }
    }

    /**
     * Posts the refund request with every value as a query parameter, plus the stored user id. A
     * network failure is only logged. A non-zero status or a JSON parse error leaves the screen
     * open, so the user can submit again.
     */
    private void requestRefund(final String busiType, final String orderId, final String logId, final String remark) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("busiType", busiType);
        params.addQueryStringParameter("orderId", orderId);
        params.addQueryStringParameter("userId", AppPrefs.getUserId());
        params.addQueryStringParameter("logId", logId);
        params.addQueryStringParameter("remark", remark);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.secondPath + "/strategy/refund", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                LogUtils.i(info.result);
                try {
                    JSONObject dataObject = new JSONObject(info.result);
                    if (dataObject.getInt("status") == 0) {
                        // ActivityFlag 1 means the details screen launched this one and is still
                        // beneath it, so it is not opened again. Any other value opens a fresh
                        // details screen for this log id with refreshId 1, which makes that screen
                        // broadcast a list refresh after it loads.
                        if (1 != getIntent().getIntExtra("ActivityFlag", 0)) {
                            Intent intent = new Intent(RechargeWithDrawApplyActivity.this, RechargeWithDrawDetailsActivity.class);
                            intent.putExtra("LogId", logId + "");
                            intent.putExtra("refreshId", 1);
                            startActivity(intent);
                        }
                        finish();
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
        setContentView(R.layout.activity_recharge_withdraw_apply);
        setTitle("提现申请");
        // showRechargeInfo writes into the view fields, so it must run after setContentView has
        // inflated the layout.
        showRechargeInfo();
    }


}
