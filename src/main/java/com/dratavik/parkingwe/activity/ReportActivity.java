/*
 * Offers the reporting options and shows how many points each one earns. onCreate sets the layout
 * and calls initViews, which routes all five rows to onClick, looks up the reward labels and then
 * starts loadRewardRules to fill them from the server. onClick opens the add, correction,
 * feedback, questions or report-history screen. Every option except questions first sends
 * logged-out users to the login screen.
 */
package com.dratavik.parkingwe.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.bean.InteRewardRule;
import com.dratavik.parkingwe.util.AppPrefs;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends BaseActivity implements View.OnClickListener {


    private TextView newAddIntegral;
    private TextView reportErrorIntegral;
    private TextView ticklingIntegral;
    private TextView checkReportTips;

    /**
     * The activity itself is the click listener for all five rows. The labels must be looked up
     * before loadRewardRules runs, since its callback writes to them.
     */
    private void initViews() {
        setTitle(getString(R.string.report));

        findViewById(R.id.tv_new_add).setOnClickListener(this);
        findViewById(R.id.tv_report_error).setOnClickListener(this);
        findViewById(R.id.tv_tickling).setOnClickListener(this);
        findViewById(R.id.tv_questions).setOnClickListener(this);
        findViewById(R.id.tv_check_report).setOnClickListener(this);

        newAddIntegral = (TextView) findViewById(R.id.tv_new_add_integral);
        reportErrorIntegral = (TextView) findViewById(R.id.tv_report_error_integral);
        ticklingIntegral = (TextView) findViewById(R.id.tv_tickling_integral);
        checkReportTips = (TextView) findViewById(R.id.tv_check_report_tips);
        loadRewardRules();
    }

    /**
     * Fetches the reward rules from the first server path with no parameters. Unlike the calls in
     * the recharge screens, success here is status 1. A network failure is only logged and leaves
     * the labels with their layout text.
     */
    private void loadRewardRules() {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.firstPath + "/integrationReward/listOfInteRewardRule", new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                LogUtils.i(info.result);
                try {
                    JSONObject dataObject = new JSONObject(info.result);
                    if (dataObject.getInt("status") == 1) {
                        String inteRewardRules = dataObject.getString("inteRewardRules");
                        List<InteRewardRule> mList = new Gson().fromJson(inteRewardRules, new TypeToken<List<InteRewardRule>>() {
                        }.getType());
                        // Rules are matched by their type text. The "上报信息" rule sets the add
                        // label, the error label and the check-report tip. The "问题反馈" rule sets
                        // the feedback label. Other types are ignored, and if a type appears
                        // twice, the later entry wins.
                        for (int i = 0; i < mList.size(); i++) {
                            switch (mList.get(i).getType()) {
                                case "上报信息":
                                    newAddIntegral.setText("奖励" + mList.get(i).getRewardIntegrationNum() + "积分");
                                    reportErrorIntegral.setText("奖励" + mList.get(i).getRewardIntegrationNum() + "积分");
                                    checkReportTips.setText("上报新增或错误车场,被采纳后,将得" + mList.get(i).getRewardIntegrationNum() + "积分");
                                    break;
                                case "问题反馈":
                                    ticklingIntegral.setText("奖励" + mList.get(i).getRewardIntegrationNum() + "积分");
                                    break;
                            }
                        }
                    } else {
                        // Any status other than 1 hides the three reward labels; the check-report
                        // tip keeps its layout text.
                        newAddIntegral.setVisibility(View.GONE);
                        reportErrorIntegral.setVisibility(View.GONE);
                        ticklingIntegral.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Every row except questions needs a logged-in user. Otherwise it opens LoginActivity instead,
     * and since no result is handled here, the user has to tap the row again after logging in.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.tv_new_add:
                if (AppPrefs.isLoggedIn()) {
                    intent = new Intent(this, NewAddParkActivity.class);
                    intent.putExtra("IntentFlag", 1);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.tv_report_error:
                if (AppPrefs.isLoggedIn()) {
                    startActivity(new Intent(this, ParkCorrectionListActivity.class));
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.tv_tickling:
                if (AppPrefs.isLoggedIn()) {
                    intent = new Intent(this, WebFileChooserActivity.class);
                    // The WebFlags and IntentFlag numbers are only passed on to the target
                    // screens, which read them there.
                    intent.putExtra("WebFlags", 3);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.tv_questions:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("WebFlags", 14);
                startActivity(intent);
                break;
            case R.id.tv_check_report:
                if (AppPrefs.isLoggedIn()) {
                    intent = new Intent(this, WebActivity.class);
                    intent.putExtra("WebFlags", 15);
                    // The report-history page receives the current user id as a "userId="
                    // parameter string.
                    intent.putExtra("WebParams", "userId=" + AppPrefs.getUserId());
                    startActivity(intent);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        initViews();
    }
}
