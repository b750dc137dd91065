/*
 * Shows the VIP membership card and runs the card refund flow. On create it loads the avatar URL
 * from PrefsUtils and fetches the list of VIP parks into a one-line notice. The refund button
 * first asks the server for unpaid VIP orders. A status of 0 opens the refund confirmation, whose
 * confirm button calls refundCard. Any other status opens a notice that can jump to the unpaid
 * order. A successful refund opens OpenSuccessfulActivity and closes this screen. All requests
 * POST to AppConfig.secondPath, and network failures are only logged.
 */
package com.dratavik.parkingwe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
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
import com.dratavik.parkingwe.location.BitmapCache;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.CommonDialog;
import com.dratavik.parkingwe.util.ToastUtils;
import com.dratavik.parkingwe.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VIPMembershipActivity extends BaseActivity {
    @ViewInject(R.id.vip_park)
    private TextView parkTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_membership);
        setTitle("VIP会员");
        setTitleBarStyle();
        initCardView();
        loadVipParkInfo();
    }

    /**
     * Unlike the logout dialog, the confirm button 确认 is at position 0 here, and only that
     * position triggers refundCard.
     */
    private void showRefundDialog() {
        CommonDialog refundDialog = new CommonDialog(this, R.style.CommonDialog, new CommonDialog.ItemClickListener() {
            @Override
            public void onItemClick(int ItemPosition) {
                if (ItemPosition==0){
                    refundCard();
                }
            }
        });
        refundDialog.setTitleLayoutGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        refundDialog.setTitleText("退卡提示",0);
        refundDialog.hideTitleLine();
        refundDialog.setBodyText("退卡后不再享有VIP会员权益，是否确定退卡",R.color.color_808080);
        refundDialog.setBodyPadding(0,0,0,80);
        refundDialog.addBottomButtons(new String[]{"确认","取消"},new int[]{R.color.gray_medium,R.color.orange_light});
        refundDialog.setCancelOnTouchOutside(true);
        refundDialog.show();
    }

    private void checkUnpaidOrder() {
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("userId", AppPrefs.getUserId());
        HttpUtils httpUtils = new HttpUtils();
        // A status of 0 means no unpaid order blocks the refund. Otherwise the reply must carry
        // "orderId"; if it is missing, getString throws and nothing is shown.
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.secondPath + "/parkOrder/checkVipUnpaidOrder", requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String msg) {
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.getInt("status") == 0) {
                        showRefundDialog();
                    } else {
                        showUnpaidOrderDialog(jsonObject.getString("orderId"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadVipParkInfo() {
        HttpUtils httpUtils = new HttpUtils();
        // Sent without parameters, so the park list does not depend on the user.
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.secondPath + "/parkOrder/getVipParkInfo", new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String msg) {
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.getInt("status") == 0) {
                        // optJSONArray gives null when "data" is absent or not an array; in that
                        // case, or when it is empty, the notice keeps its layout text.
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0){
                            List<VIPParkReserveListBean> vipParkInfoList = new Gson().fromJson(jsonArray.toString(),new TypeToken<List<VIPParkReserveListBean>>(){}.getType());
                            List<String> parkNameList = new ArrayList<>();
                            for (VIPParkReserveListBean parkInfo : vipParkInfoList){
                                parkNameList.add(parkInfo.getParkName());
                            }

                            // Names are joined with a full-width semicolon; for parks A and B the
                            // notice reads 先离场，后付费（仅适用于A；B）.
                            String parkName = TextUtils.join("；", parkNameList);
                            parkTextView.setText("先离场，后付费（仅适用于" + parkName + "）");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initCardView() {
        CircleImageView imageView = findViewById(R.id.vip_image);
        // The avatar URL comes from the "UserInfoPicture" preference; an empty value falls back to
        // the bundled center_pic image.
        String UserInfoPicture = PrefsUtils.getString("UserInfoPicture", "");
        if (!TextUtils.isEmpty(UserInfoPicture)) {
            BitmapCache.getInstance(this).getBitmapUtils().display(imageView, UserInfoPicture, new DefaultBitmapLoadCallBack());
        } else {
            imageView.setImageResource(R.mipmap.center_pic);
        }


        Button button = findViewById(R.id.card_refund);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkUnpaidOrder();
            }
        });
    }

    private void refundCard() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("busiType", "3");
        params.addQueryStringParameter("userId", AppPrefs.getUserId());

        HttpUtils httpUtils = new HttpUtils();
        // Sends busiType and the user id; a success opens OpenSuccessfulActivity with the "Flags"
        // extra set to 1 and finishes, while a non-zero status shows the server's "message" text
        // as a toast.
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.secondPath + "/strategy/refund", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String msg) {
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if(jsonObject.getInt("status") == 0){
                        //退卡成功
                        Intent intent = new Intent(VIPMembershipActivity.this, OpenSuccessfulActivity.class);
                        intent.putExtra("Flags",1);
                        startActivity(intent);
                        finish();
                    }else {
                        //退卡失败
                        ToastUtils.showText(jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showUnpaidOrderDialog(final String orderId) {
        CommonDialog unpaidOrderDialog = new CommonDialog(this, R.style.CommonDialog, new CommonDialog.ItemClickListener() {
            @Override
            public void onItemClick(int ItemPosition) {
                // Position 1 is 查看订单; it opens OrderGreenTownActivity with the unpaid order's id
                // under "OrderId" and closes this screen, while 取消 does nothing.
                if (ItemPosition==1){
                    Intent intent = new Intent(VIPMembershipActivity.this,OrderGreenTownActivity.class);
                    intent.putExtra("OrderId",orderId);
                    startActivity(intent);
                    finish();
                }
            }
        });
        unpaidOrderDialog.setTitleText("温馨提示",0);
        unpaidOrderDialog.hideTitleLine();
        unpaidOrderDialog.setBodyTextWithIcon("您有未完成订单", R.color.color_010101,R.mipmap.commom_reminder);
        unpaidOrderDialog.setBodyPadding(0,0,0,80);
        unpaidOrderDialog.addBottomButtons(new String[]{"取消", "查看订单"}, new int[]{R.color.gray_medium, R.color.orange_light});
        unpaidOrderDialog.setCancelOnTouchOutside(true);
        unpaidOrderDialog.show();
    }


}
