/*
 * Launch screen that sends background requests for app status, gray status and a channel report,
 * then, after a privacy check, opens either an advertisement page or home. onCreate starts the
 * three requests, whose results go to default preferences or only to the log. onResume either
 * shows the privacy dialog or loads native code, initialises the SDKs and works out the
 * destination. navigateNext schedules the jump two seconds later on handler, and the paused flag
 * together with the handler clearing in onPause keeps the jump from firing while the screen is not
 * in front.
 */
package com.dratavik.parkingwe.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;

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
import com.dratavik.parkingwe.application.PWApplication;
import com.dratavik.parkingwe.application.SdkInitializer;
import com.dratavik.parkingwe.bean.ActivityInfoBean;
import com.dratavik.parkingwe.bean.UserAppskinInfo;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.enums.ProductChannelEnum;
import com.dratavik.parkingwe.util.ChannelUtil;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.DialogHelper;
import com.dratavik.parkingwe.util.StatusBarHelper;
import com.dratavik.parkingwe.manager.NativeManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity{

    /**
     * Holds at most one pending navigation, because navigateNext clears it before posting and
     * onPause clears it too.
     */
    private final Handler handler=new Handler();
    /**
     * True between onPause and onResume; while it is set, navigateNext ignores calls.
     */
    private boolean paused;

    //1.显示启动页加载广告; 2.跳过广告直接进入主页
    private void requestActivityList(){
        // Uses a 3000 ms connect timeout and a 2000 ms read timeout; a failure, a non-zero status
        // or a parse error each fall back to home.
        RequestParams params=new RequestParams();
        params.addQueryStringParameter("type","1");
        HttpUtils httpUtils=new HttpUtils();
        httpUtils.configTimeout(3000);
        httpUtils.configSoTimeout(2000);
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl +"/activity/getActivityList.do",
                params,new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        LogUtils.e("request_failure="+e.getExceptionCode()+";"+s);
                        navigateNext(2,null);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        try {
                            JSONObject object=new JSONObject(responseInfo.result);
                            if (object.getInt("status")==0){
                                String activity=object.getString("activityInfoList");
                                Gson gson=new Gson();
                                List<ActivityInfoBean> list=gson.fromJson(activity, new TypeToken<List<ActivityInfoBean>>(){}.getType());
                                // The ad page is chosen only when the first activity has status 1;
                                // navigateNext then reads element 0, so it relies on this
                                // non-empty check.
                                if (list.size()>0 && 1==list.get(0).getActivityStatus()){
                                    navigateNext(1,list);
                                }else {
                                    navigateNext(2,null);
                                }
                            }else {
                                navigateNext(2,null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            navigateNext(2,null);
                        }
                    }
                });
    }

    //请求应用状态
    private void requestAppStatus(){
        RequestParams params=new RequestParams();
        params.addQueryStringParameter("type","1");
        new HttpUtils(3000).send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl +"/activity/getIosAppStatus",
                params,new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        LogUtils.e("request_failure="+e.getExceptionCode()+";"+s);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        try {
                            JSONObject object=new JSONObject(responseInfo.result);
                            // Stores appStyles and appStatus strings in default preferences; on
                            // failure the stored values stay, and if only appStatus is missing,
                            // appStyles is still saved before the exception.
                            PrefsUtils.putDefault("app_styles",object.getString("appStyles"));
                            PrefsUtils.putDefault("app_status",object.getString("appStatus"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void checkChannelAndNavigate(){
        String channel= ChannelUtil.getChannel(this);
        // These three channels skip the activity request and go home; every other channel asks the
        // server first.
        if (ProductChannelEnum.BAIDU.name().equals(channel)
                || ProductChannelEnum.oppo.name().equals(channel)
                || ProductChannelEnum.xiaomi.name().equals(channel)){
            navigateNext(2,null);
        }else {
            requestActivityList();
        }
    }

    private void navigateNext(final int type, final List<ActivityInfoBean> list){
        // A reply arriving while paused is dropped; the next onResume, once the privacy preference
        // is set, calls checkChannelAndNavigate again and sends a fresh request.
        if (paused){
            return;
        }
        // Clearing first keeps only the latest scheduled jump, so repeated calls cannot launch two
        // pages.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Type 1 opens the ad page with the first activity's image and details URLs; any
                // other type opens home, and finish() closes the splash either way.
                if (1==type){
                    Intent intent=new Intent(SplashActivity.this , AdverActivity.class);
                    intent.putExtra("ImageUrl",list.get(0).getActivityImageUrl());
                    intent.putExtra("DetailsUrl",list.get(0).getActivityDetailsUrl());
                    startActivity(intent);
                }else {
                    startActivity(new Intent(SplashActivity.this , HomeActivity.class));
                }
                finish();
            }
        },2000);
    }

    //请求灰度状态
    private void requestGrayStatus(String name){
        // On status 0, stores the first skin entry's status under app_gray, or "1" when data is
        // missing or empty; a non-zero status, a failure or a parse error leave the stored value
        // untouched.
        RequestParams params=new RequestParams();
        params.addQueryStringParameter("skinName",name);
        new HttpUtils(3000).send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/qcwActivity/querySkinInfo",
                params,new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        LogUtils.e("request_failure="+e.getExceptionCode()+";"+s);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        try {
                            JSONObject object=new JSONObject(responseInfo.result);
                            if (object.getInt("status")==0){
                                JSONArray array=object.optJSONArray("data");
                                if (array!=null && array.length()>0){
                                    Gson gson=new Gson();
                                    List<UserAppskinInfo> list=gson.fromJson(array.toString(),
                                            new TypeToken<List<UserAppskinInfo>>(){}.getType());
                                    PrefsUtils.putDefault("app_gray",list.get(0).getStatus());
                                }else {
                                    PrefsUtils.putDefault("app_gray","1");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void reportUserCall(String channelId){
        RequestParams params=new RequestParams();
        params.addQueryStringParameter("channel",channelId);
        // Phone and userId are added only for a logged-in user; the reply is only logged.
        if (AppPrefs.isLoggedIn()){
            params.addQueryStringParameter("phone",AppPrefs.getMobile());
            params.addQueryStringParameter("userId",AppPrefs.getUserId());
        }
        params.addQueryStringParameter("devicetype","android");
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl+"/user/userCall",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        LogUtils.e("request_failure="+e.getExceptionCode()+";"+s);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PWApplication.appState=0;
        StatusBarHelper.getInstance().setTranslucentStatusBar(this);
        StatusBarHelper.getInstance().setDarkStatusBarIfNoNav(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        //非调试配置下,可调试的安装包直接退出
        if (!AppConfig.debugMode && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0){
            finish();
        }

        // These requests are not awaited; navigation goes ahead whether or not they have answered.
        requestAppStatus();
        requestGrayStatus("Grey");

        //统计渠道号
        reportUserCall(ChannelUtil.getChannel(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused=false;
        // first_install defaults to false, so the privacy dialog appears on each resume until that
        // preference holds true; only then do native loading, SDK setup and navigation start.
        boolean firstStart=PrefsUtils.getDefaultPrefs().getBoolean("first_install",false);
        if (!firstStart){
            new DialogHelper().showPrivacyDialog(this);
        }else {
            new NativeManager().fromJNI();

            SdkInitializer.getInstance().init();

            //渠道控制
            checkChannelAndNavigate();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused=true;
        // Cancels a pending jump so a splash left in the background does not open the next page;
        // onResume schedules it again.
        handler.removeCallbacksAndMessages(null);
    }
}
