/*
 * Shows the points-task screen. On creation it wires the three task buttons and sends two
 * independent POST requests. One fetches the reward rules that fill the point labels; the other
 * fetches today's sign-in and car-certification status, which sets those two buttons' text and
 * enabled state. Tapping the sign button posts a sign-in request, and a usable reply disables that
 * button and opens a full-screen dialog showing seven daily reward slots from the returned list.
 * The other two buttons only open other screens, and request failures and JSONExceptions are only
 * logged.
 */
package com.dratavik.parkingwe.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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
import com.dratavik.parkingwe.bean.InteRewardRule;
import com.dratavik.parkingwe.bean.InteRewardStatus;
import com.dratavik.parkingwe.bean.TUserAppuserRegisterreward;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.SpanUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分任务
 */
public class IntegralTaskActivity extends BaseActivity {

    /**
     * The three point labels are filled by loadRewardRules from the server's rule list; until that
     * reply arrives they show whatever the layout defines.
     */
    @ViewInject(R.id.integral_task_sign_point)
    private TextView signPointView;
    @ViewInject(R.id.integral_task_report_point)
    private TextView reportPointView;
    @ViewInject(R.id.integral_task_authentication_point)
    private TextView authenticationPointView;

    /**
     * These are TextViews used as buttons; checkSignStatus and requestSign change their text and
     * enabled state, so a disabled sign button takes no further taps on this screen.
     */
    @ViewInject(R.id.integral_task_sign_button)
    private TextView signButton;
    @ViewInject(R.id.integral_task_report_button)
    private TextView reportButton;
    @ViewInject(R.id.integral_task_authentication_button)
    private TextView authenticationButton;

    /**
     * One listener serves all three buttons and branches on the clicked view's id; only the sign
     * branch talks to the server, the other two just start another activity.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.integral_task_sign_button:// 签到
                    // The user id comes from AppPrefs, and the reply to this request decides
                    // whether the sign dialog appears.
                    requestSign(AppPrefs.getUserId());
                    break;
                case R.id.integral_task_report_button:// 上报信息
                    startActivity(new Intent(IntegralTaskActivity.this, ReportActivity.class));
                    break;
                case R.id.integral_task_authentication_button:// 车位认证
                    startActivity(new Intent(IntegralTaskActivity.this, NewCarPortActivity.class));
                    break;
            }

        }
    };

    /**
     * 显示每日签到对话框
     *
     * @param signDay   签到天数
     * @param today     今日获得积分
     * @param tomorrow  明日可得积分
     * @param rewardNum 连续签到奖励积分
     */
    @SuppressLint("SetTextI18n")
    private void showSignDialog(int signDay, int today, int tomorrow, List<TUserAppuserRegisterreward> rewardNum) {
        // Inflated with no parent; its size is applied later, when the view is handed to the
        // dialog with explicit layout params.
        View signView = getLayoutInflater().inflate(
                R.layout.dialog_sign, null);
        ImageView close = (ImageView) signView.findViewById(R.id.dialog_sign_close);
        TextView day = (TextView) signView.findViewById(R.id.dialog_sign_day);
        TextView todayScore = (TextView) signView.findViewById(R.id.dialog_sign_today);
        TextView tomorrowScore = (TextView) signView.findViewById(R.id.dialog_sign_tomorrow);
        Button button1 = (Button) signView.findViewById(R.id.dialog_sign_button1);
        Button button2 = (Button) signView.findViewById(R.id.dialog_sign_button2);
        Button button3 = (Button) signView.findViewById(R.id.dialog_sign_button3);
        Button button4 = (Button) signView.findViewById(R.id.dialog_sign_button4);
        Button button5 = (Button) signView.findViewById(R.id.dialog_sign_button5);
        Button button6 = (Button) signView.findViewById(R.id.dialog_sign_button6);
        Button button7 = (Button) signView.findViewById(R.id.dialog_sign_button7);

        // signDay is the streak length from the server, e.g. 3 gives 连续签到3天.
        day.setText("连续签到" + signDay + "天");
        todayScore.setText(SpanUtils.sizeAndColorSpan("今日签到获得" + today + "积分", 6, 0, getResources().getDimensionPixelSize(R.dimen.sp_18), getResources().getColor(R.color.orange_light)));
        tomorrowScore.setText("明日签到可得" + tomorrow + "积分");

        // 释放当前按钮边距和背景
        switch (signDay) {
            // Cases fall through from signDay down to 2, so every slot from 2 up to the streak day
            // is enabled, unpadded, stripped of its compound drawables and labelled with its
            // reward plus a 积分 line. Slot n reads list index n - 1. A value outside 1 to 7 matches
            // no case and leaves all seven slots as the layout made them.
            case 7:
                button7.setEnabled(true);
                button7.setPadding(0, 0, 0, 0);
                button7.setText("+" + rewardNum.get(6).getAppuserRegisterewardNum() + "\n积分");
                button7.setCompoundDrawables(null, null, null, null);
            case 6:
                button6.setEnabled(true);
                button6.setPadding(0, 0, 0, 0);
                button6.setText("+" + rewardNum.get(5).getAppuserRegisterewardNum() + "\n积分");
                button6.setCompoundDrawables(null, null, null, null);
            case 5:
                button5.setEnabled(true);
                button5.setPadding(0, 0, 0, 0);
                button5.setText("+" + rewardNum.get(4).getAppuserRegisterewardNum() + "\n积分");
                button5.setCompoundDrawables(null, null, null, null);
            case 4:
                button4.setEnabled(true);
                button4.setPadding(0, 0, 0, 0);
                button4.setText("+" + rewardNum.get(3).getAppuserRegisterewardNum() + "\n积分");
                button4.setCompoundDrawables(null, null, null, null);
            case 3:
                button3.setEnabled(true);
                button3.setPadding(0, 0, 0, 0);
                button3.setText("+" + rewardNum.get(2).getAppuserRegisterewardNum() + "\n积分");
                button3.setCompoundDrawables(null, null, null, null);
            case 2:
                button2.setEnabled(true);
                button2.setPadding(0, 0, 0, 0);
                button2.setText("+" + rewardNum.get(1).getAppuserRegisterewardNum() + "\n积分");
                button2.setCompoundDrawables(null, null, null, null);
            // Every streak from 1 to 7 ends here. The nested checks give each slot after the
            // streak a bare +N label without the 积分 line. For signDay 3, slots 3 and 2 already
            // have full labels; this branch then labels 7, 6, 5 and 4, and the signDay < 3 test
            // fails, so slot 2 is untouched.
            case 1:
                if (signDay < 7) {
                    button7.setText("+" + rewardNum.get(6).getAppuserRegisterewardNum());
                    if (signDay < 6) {
                        button6.setText("+" + rewardNum.get(5).getAppuserRegisterewardNum());
                        if (signDay < 5) {
                            button5.setText("+" + rewardNum.get(4).getAppuserRegisterewardNum());
                            if (signDay < 4) {
                                button4.setText("+" + rewardNum.get(3).getAppuserRegisterewardNum());
                                if (signDay < 3) {
                                    button3.setText("+" + rewardNum.get(2).getAppuserRegisterewardNum());
                                    if (signDay < 2) {
                                        button2.setText("+" + rewardNum.get(1).getAppuserRegisterewardNum());
                                    }
                                }
                            }
                        }
                    }
                }
                // Slot 1 always gets the full label, but unlike slots 2 to 7 it is not enabled or
                // unpadded here. For any streak from 1 to 7 the switch reads indices 0 to 6, so
                // the list must hold at least seven entries or get throws
                // IndexOutOfBoundsException.
                button1.setText("+" + rewardNum.get(0).getAppuserRegisterewardNum() + "\n积分");
                break;
        }

        // The content is sized to the whole default display, so the dialog covers the screen.
        final Dialog showDialog = new Dialog(this, R.style.FloatingDialog);
        Display display = getWindowManager().getDefaultDisplay();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(display.getWidth(), display.getHeight());
        showDialog.setContentView(signView, layoutParams);
        showDialog.show();

        // The close icon is the only control wired in this dialog; showDialog is final so the
        // anonymous listener can dismiss it.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog.dismiss();
            }
        });
    }

    /**
     * 查询每日签到状态
     */
    private void checkSignStatus(String userId) {
        // userId travels as a query-string parameter even though the method is POST; requestSign
        // sends it the same way.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", userId);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/integrationReward/checkSignStatus",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        try {
                            JSONObject object = new JSONObject(responseInfo.result);
                            // Only status 1 counts as success; any other status leaves both
                            // buttons as they are.
                            if (object.getInt("status") == 1) {
                                String reward = object.getString("inteRewardStatus");
                                Gson gson = new Gson();
                                InteRewardStatus inteRewardEntity = gson.fromJson(reward, new TypeToken<InteRewardStatus>() {
                                }.getType());

                                // A status of "0" means the task is still open, so the button
                                // shows the action text and stays enabled; any other value shows
                                // the done text and disables it.
                                signButton.setText(inteRewardEntity.getSignStatus().equals("0") ? getString(R.string.sign) : getString(R.string.already_sign));
                                signButton.setEnabled(inteRewardEntity.getSignStatus().equals("0"));

                                // Car certification follows the same rule: "0" keeps the button
                                // enabled with its action text, and anything else shows the
                                // already-gained text and disables it.
                                authenticationButton.setText(inteRewardEntity.getCarCertificationStatus().equals("0") ? getString(R.string.authentication_car) : getString(R.string.already_gain));
                                authenticationButton.setEnabled(inteRewardEntity.getCarCertificationStatus().equals("0"));

                            }
                        } catch (JSONException e) {
                            // Malformed JSON or a missing key is only printed, and the buttons
                            // keep their layout state.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 请求每日签到积分
     */
    private void requestSign(String userId) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", userId);
        // The reply carries the streak length, today's and tomorrow's points and the reward list
        // that showSignDialog lays out.
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/integrationReward/getIntegrationRewardBySign",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        try {
                            JSONObject object = new JSONObject(responseInfo.result);
                            if (object.getInt("status") == 1) {
                                // opt returns null when the key is absent, so a reply without a
                                // reward list ends here with no UI change; an empty string is
                                // skipped the same way.
                                if (object.opt("tUserAppuserRegisterrewards") != null) {
                                    String rewardNum = object.getString("tUserAppuserRegisterrewards");
                                    if (!"".equals(rewardNum)) {
                                        Gson gson = new Gson();
                                        List<TUserAppuserRegisterreward> rewardList = gson.fromJson(rewardNum, new TypeToken<List<TUserAppuserRegisterreward>>() {
                                        }.getType());
                                        // Both a null and an empty parsed list count as no result.
                                        // The button is disabled before signNum, todayNum and
                                        // tomorrowNum are read, so if any of them is missing, the
                                        // JSONException leaves the button disabled with no dialog
                                        // shown.
                                        if (null != rewardList && rewardList.size() > 0) {
                                            // 禁用每日签到按钮
                                            signButton.setEnabled(false);
                                            // 签到对话框
                                            showSignDialog(object.getInt("signNum"), object.getInt("todayNum"), object.getInt("tomorrowNum"), rewardList);
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 加载奖励规则和签到状态
     */
    private void loadData() {
        // Both requests go out at once and run independently; the order of their replies does not
        // matter, since each updates its own views.
        loadRewardRules();
        checkSignStatus(AppPrefs.getUserId());
    }

    private void initViews() {
        setTitle(getString(R.string.integral_task));
        signButton.setOnClickListener(clickListener);
        reportButton.setOnClickListener(clickListener);
        authenticationButton.setOnClickListener(clickListener);
    }

    /**
     * 加载奖励积分规则
     */
    private void loadRewardRules() {
        // This request sends no parameters.
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/integrationReward/listOfInteRewardRule",
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
                    }

                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        try {
                            JSONObject object = new JSONObject(responseInfo.result);
                            if (object.getInt("status") == 1) {
                                String rules = object.getString("inteRewardRules");
                                Gson gson = new Gson();
                                List<InteRewardRule> rewardRules = gson.fromJson(rules, new TypeToken<List<InteRewardRule>>() {
                                }.getType());
                                // Rules are matched by their Chinese type name. A type not listed
                                // here is ignored, and a later rule with the same type overwrites
                                // the label set by an earlier one.
                                for (int i = 0; i < rewardRules.size(); i++) {
                                    switch (rewardRules.get(i).getType()) {
                                        case "每日签到":
                                            // The daily sign rule gets a 每周 prefix, e.g. a value
                                            // of 10 shows 每周+10积分.
                                            signPointView.setText("每周" + "+" + rewardRules.get(i).getRewardIntegrationNum() + "积分");
                                            break;
                                        case "上报信息":
                                            reportPointView.setText("+" + rewardRules.get(i).getRewardIntegrationNum() + "积分");
                                            break;
                                        case "问题反馈":
                                            // The label declared for certification is filled from
                                            // the 问题反馈 rule.
                                            authenticationPointView.setText("+" + rewardRules.get(i).getRewardIntegrationNum() + "积分");
                                            break;
                                    }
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
        // The layout must be in place before initViews and loadData, since both write to views
        // from it.
        setContentView(R.layout.integral_task);
        initViews();
        loadData();
    }
}
