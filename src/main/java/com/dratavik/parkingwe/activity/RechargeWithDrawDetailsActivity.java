/*
 * Shows the detail of one recharge or withdrawal record and, for a recharge, starts a withdrawal
 * from it. Each onResume reads the LogId extra and calls loadWalletDetail, which fetches the
 * record list and passes its first entry to showDetail to fill the views. Because the load repeats
 * on every resume, returning from the apply screen shows the updated state. The apply button goes
 * through openApplyIfNoUnpaid, which opens RechargeWithDrawApplyActivity only when the server
 * reports no unpaid order. The refreshId extra controls two side effects: with 1, a list refresh
 * is broadcast after each successful load; with 2, the status label is saved on destroy.
 */
package com.dratavik.parkingwe.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.dratavik.parkingwe.bean.RechargeInfoBean;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.BroadcastHelper;
import com.dratavik.parkingwe.util.DialogHelper2;
import com.dratavik.parkingwe.util.NumberFormatUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NonConstantResourceId")
public class RechargeWithDrawDetailsActivity extends BaseActivity {
    @ViewInject(R.id.with_draw_time3)
    private TextView withdrawTime3;
    @ViewInject(R.id.with_draw_text4)
    private TextView withdrawText4;
    @ViewInject(R.id.with_draw_time4)
    private TextView withdrawTime4;
    @ViewInject(R.id.with_draw_reason)
    private TextView withdrawReason;
    @ViewInject(R.id.recharge_detail_price)
    private TextView rechargePrice;
    @ViewInject(R.id.recharge_detail_actual)
    private TextView actualPrice;
    @ViewInject(R.id.recharge_detail_pay_type)
    private TextView payTypeView;
    @ViewInject(R.id.recharge_detail_pay_time)
    private TextView payTimeView;
    @ViewInject(R.id.recharge_detail_order)
    private TextView orderIdView;

    @ViewInject(R.id.recharge_detail_apply_cash)
    private Button applyCashButton;
    @ViewInject(R.id.recharge_withdraw_name)
    private TextView nameView;
    @ViewInject(R.id.with_draw_layout)
    private LinearLayout withdrawLayout;
    @ViewInject(R.id.with_draw_price)
    private TextView withdrawPrice;
    @ViewInject(R.id.with_draw_tip)
    private TextView withdrawTip;
    @ViewInject(R.id.with_draw_layout1)
    private RelativeLayout stepLayout1;
    @ViewInject(R.id.with_draw_layout2)
    private RelativeLayout stepLayout2;
    @ViewInject(R.id.with_draw_layout3)
    private RelativeLayout stepLayout3;
    @ViewInject(R.id.with_draw_layout4)
    private RelativeLayout stepLayout4;
    @ViewInject(R.id.with_draw_view2)
    private View stepView2;
    @ViewInject(R.id.with_draw_view3)
    private View stepView3;
    @ViewInject(R.id.with_draw_view4)
    private View stepView4;
    @ViewInject(R.id.with_draw_time1)
    private TextView withdrawTime1;
    @ViewInject(R.id.with_draw_text2)
    private TextView withdrawText2;
    @ViewInject(R.id.with_draw_time2)
    private TextView withdrawTime2;
    @ViewInject(R.id.with_draw_text3)
    private TextView withdrawText3;

    /**
     * Asks the server whether the user has an unpaid order before allowing a withdrawal. Status 0
     * opens the apply screen with ActivityFlag 1, so after a successful submit that screen just
     * finishes back to this one. Any other status shows the unfinished-order reminder with the
     * orderId from the response. A missing orderId throws JSONException, which is only printed. A
     * network failure is only logged, so the tap has no visible effect.
     */
    private void openApplyIfNoUnpaid(final RechargeInfoBean bean) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", AppPrefs.getUserId());
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.secondPath + "/parkOrder/checkVipUnpaidOrder", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
                LogUtils.e(this.getRequestUrl());
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                LogUtils.i(info.result);
                try {
                    JSONObject dataObject = new JSONObject(info.result);
                    if (dataObject.getInt("status") == 0) {
                        Intent intent = new Intent(RechargeWithDrawDetailsActivity.this, RechargeWithDrawApplyActivity.class);
                        intent.putExtra("ActivityFlag", 1);
                        intent.putExtra("RechargeInfoBean", bean);
                        startActivity(intent);
                    } else {
                        new DialogHelper2().showUnfinishedOrderReminder(RechargeWithDrawDetailsActivity.this, dataObject.getString("orderId"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * @description 余额明细
     */
    private void loadWalletDetail(String logId) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", AppPrefs.getUserId());
        // The server parameter here is spelled "logid" in lower case, unlike the "logId" used by
        // the refund request.
        params.addQueryStringParameter("logid", logId);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.secondPath + "/walletBalance/getDetail", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                LogUtils.i(info.result);
                try {
                    JSONObject dataObject = new JSONObject(info.result);
                    // A zero status and a present data key are both required. An empty data string
                    // skips parsing, and only the first record of the parsed list is displayed;
                    // any further records are ignored.
                    if (dataObject.getInt("status") == 0 && dataObject.opt("data") != null) {
                        String data = dataObject.getString("data");   //充值提现详情
                        if (!"".equals(data)) {
                            List<RechargeInfoBean> beanList = new Gson().fromJson(data, new TypeToken<List<RechargeInfoBean>>() {
                            }.getType());
                            if (beanList != null && !beanList.isEmpty()) {
                                showDetail(beanList.get(0));
                            }
                        }
                        // As long as the intent carries refreshId 1, the refresh broadcast is sent
                        // after every status-0 load, even when no record was shown, and again on
                        // each later resume.
                        if (1 == getIntent().getIntExtra("refreshId", 0)) {
                            new BroadcastHelper().sendBroadcast(RechargeWithDrawDetailsActivity.this, "recharge_list_refresh");
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadDetail() {
        // The log id is read again on each call, so the same record is fetched anew on every
        // resume.
        String logId = getIntent().getStringExtra("LogId");
        loadWalletDetail(logId);
    }

    /**
     * @description 显示充值或提现详情
     */
    @SuppressLint("SetTextI18n")
    private void showDetail(Object object) {
        // If the intent has no extras, nothing is shown, even when the request returned a record.
        if (getIntent().getExtras() != null) {
            final RechargeInfoBean bean = (RechargeInfoBean) object;
            // Status "1" marks a recharge. For a withdrawal, "2" is labelled in progress and any
            // other value as completed. The withdrawal block is hidden for recharges.
            setTitle(bean.getStatus().equals("1") ? "充值详情" : "提现详情");
            nameView.setText(bean.getStatus().equals("1") ? "充值成功" : (bean.getStatus().equals("2")) ? "提现中" : "提现成功");
            withdrawLayout.setVisibility(bean.getStatus().equals("1") ? View.GONE : View.VISIBLE);
            if (!bean.getStatus().equals("1")) {
                withdrawPrice.setText("￥" + bean.getWithdrawBalance());
                withdrawTip.setText(bean.getSpentTest());

                // List entry 0 fills timeline row 4, entry 1 fills row 3, and so on. With n
                // entries, rows 4 back to 5−n are shown. The lowest-numbered visible row is the
                // current step: its dot and text turn orange and its time turns dark. For example,
                // n=2 shows rows 3 and 4, highlights row 3 with entry 1's time, and leaves row 4
                // grey with entry 0's time. Row 1 has no dot or text field, so at n=4 only its
                // time darkens. Above four entries, no row is highlighted.
                List<RechargeInfoBean.WithDrawInfo> infoList = bean.getWithdrawInfo();
                stepLayout1.setVisibility(infoList.size() > 3 ? View.VISIBLE : View.GONE);
                stepLayout2.setVisibility(infoList.size() > 2 ? View.VISIBLE : View.GONE);
                stepLayout3.setVisibility(infoList.size() > 1 ? View.VISIBLE : View.GONE);
                stepLayout4.setVisibility(infoList.size() > 0 ? View.VISIBLE : View.GONE);
                stepView2.setBackgroundResource(infoList.size() == 3 ? R.drawable.shape_oval_orange : R.drawable.shape_dots_default);
                stepView3.setBackgroundResource(infoList.size() == 2 ? R.drawable.shape_oval_orange : R.drawable.shape_dots_default);
                stepView4.setBackgroundResource(infoList.size() == 1 ? R.drawable.shape_oval_orange : R.drawable.shape_dots_default);
                withdrawText2.setTextColor(getResources().getColor(infoList.size() == 3 ? R.color.orange_light : R.color.gray_light));
                withdrawText3.setTextColor(getResources().getColor(infoList.size() == 2 ? R.color.orange_light : R.color.gray_light));
                withdrawText4.setTextColor(getResources().getColor(infoList.size() == 1 ? R.color.orange_light : R.color.gray_light));
                withdrawTime1.setTextColor(getResources().getColor(infoList.size() == 4 ? R.color.gray_dark : R.color.gray_light));
                withdrawTime2.setTextColor(getResources().getColor(infoList.size() == 3 ? R.color.gray_dark : R.color.gray_light));
                withdrawTime3.setTextColor(getResources().getColor(infoList.size() == 2 ? R.color.gray_dark : R.color.gray_light));
                withdrawTime4.setTextColor(getResources().getColor(infoList.size() == 1 ? R.color.gray_dark : R.color.gray_light));
                withdrawTime1.setText(infoList.size() > 3 ? infoList.get(3).getTime() : "");
                withdrawTime2.setText(infoList.size() > 2 ? infoList.get(2).getTime() : "");
                withdrawTime3.setText(infoList.size() > 1 ? infoList.get(1).getTime() : "");
                withdrawTime4.setText(infoList.size() > 0 ? infoList.get(0).getTime() : "");

                withdrawReason.setText(bean.getRemark());
            }

            // Both the recharge amount and the actual paid amount come from getMoney, formatted to
            // two decimals.
            rechargePrice.setText("￥" + NumberFormatUtils.formatTwoDecimals(bean.getMoney()));  //充值金额
            actualPrice.setText("￥" + NumberFormatUtils.formatTwoDecimals(bean.getMoney()));  //实际支付
            payTypeView.setText(bean.getPayTypeName());
            // The icon is picked by comparing the pay type name with two literal names; any other
            // name gets the type_vip icon.
            payTypeView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, (bean.getPayTypeName().equals("微信支付")) ? R.mipmap.wechat_480
                    : (bean.getPayTypeName().equals("支付宝支付")) ? R.mipmap.alipay_480 : R.mipmap.type_vip), null, null, null);
            payTimeView.setText(bean.getPayTime());
            orderIdView.setText(bean.getOrderId());
            // Withdrawal is offered only for recharge records (status "1") and is enabled only
            // while getBalance() is positive. The apply screen gates its own button on
            // getWithdrawBalance() instead.
            applyCashButton.setEnabled((bean.getBalance() > 0));
            applyCashButton.setVisibility(bean.getStatus().equals("1") ? View.VISIBLE : View.GONE);
            // showDetail sets a new listener on each call, so the button always uses the most
            // recently loaded bean.
            applyCashButton.setOnClickListener(view -> {
                openApplyIfNoUnpaid(bean);
            });

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here. The data load is in onResume, so it also runs when the user
        // comes back to this screen.
        setContentView(R.layout.activity_recharge_withdraw_detail);

    }

    @Override
    protected void onResume() {
        super.onResume();
        loadDetail();
    }

    @Override
    protected void onDestroy() {
        // With refreshId 2, the current status label is stored under "withdraw_name". If no detail
        // was ever shown, the stored text is whatever the layout gives the view.
        if (2 == getIntent().getIntExtra("refreshId", 0)) {
            PrefsUtils.putDefault("withdraw_name", nameView.getText().toString());
        }
        super.onDestroy();
    }
}
