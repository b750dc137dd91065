/*
 * Manages the user's cars: it lists them, makes one the default, deletes one after confirmation
 * and opens the add screen. The adapter is created once over carList, and every load clears and
 * refills that same list in place, then posts message 0 so the handler refreshes the rows on the
 * main thread. Setting a default and deleting both reload the list after a reply that parses, so
 * the screen follows the server's state. Failed requests post -1, which shows a no-network toast.
 * The add button is hidden once three cars are listed.
 */
package com.dratavik.parkingwe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.adapter.CarSelectAdapter;
import com.dratavik.parkingwe.bean.UserCarInfo;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.CommonDialog;
import com.dratavik.parkingwe.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CarPortActivity extends BaseActivity {

    private ListView carListView;
    private Button addButton;
    private CarSelectAdapter adapter;

    private List<UserCarInfo> carList;

    /**
     * Code 0 means carList was just refilled; because the adapter holds that same list object,
     * notifying it is enough to redraw without a new adapter.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    ToastUtils.showToast(R.string.no_network);
                    break;
                case 0:
                    if (null != carList) {
                        // Same limit as the choose screen: 2 cars show the add button, 3 hide it.
                        addButton.setVisibility(carList.size() < 3 ? View.VISIBLE : View.GONE);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carport);
        initViews();
    }

    @Override
    protected void onDestroy() {
        if (null != handler) handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadCarList(AppPrefs.getUserId());
    }

    private void initViews() {
        setTitle(getString(R.string.my_carport));
        // Created before the adapter so both share one list; loadCarList must keep mutating this
        // object and never reassign it, or the adapter would keep showing the old data.
        carList = new ArrayList<UserCarInfo>();
        carListView = (ListView) findViewById(R.id.carport_listview);
        adapter = new CarSelectAdapter(this, carList, new CarSelectAdapter.CarSelectListener() {
            @Override
            public void onSelect(UserCarInfo car) {
                // Selecting a car sends isDefault "1" for it.
                setDefaultCar(car.getCarSeq() + "", car.getCarNumber(), "1");
            }

            @Override
            public void onSetDefault(UserCarInfo car) {
                // The onSetDefault callback opens the delete confirmation rather than setting a
                // default.
                confirmDelete(car.getCarSeq() + "");
            }
        });
        carListView.setAdapter(adapter);
        addButton = (Button) findViewById(R.id.car_choose_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(CarPortActivity.this, CarAddEditActivity.class);
                // Flags 0 is passed here, while the choose screen passes 2.
                intent.putExtra("Flags", 0);
                startActivity(intent);
            }
        });
    }

    /**
     * Deletion waits for the dialog, so a single tap cannot remove a car.
     */
    private void confirmDelete(final String carSeq) {
        CommonDialog cd = new CommonDialog(this, R.style.CommonDialog, new CommonDialog.ItemClickListener() {
            @Override
            public void onItemClick(int v) {
                // Only the button at index 1 triggers the delete; index 0 does nothing beyond
                // whatever closing the dialog itself does.
                if (1 == v) deleteCar(carSeq);
            }
        });
        cd.hideTitle();
        cd.hideTitleLine();
        cd.setBodyText("确定删除当前车辆？", 0);
        // Button order matches the indexes checked in onItemClick: 0 is the first label, 1 the
        // second.
        cd.addBottomButtons(new String[] { "取消", "确定" }, new int[] { R.color.gray_medium, R.color.orange_light });
        // Touching outside the dialog cancels it without deleting.
        cd.setCancelOnTouchOutside(true);
        cd.show();
    }

    /**
     * 设为默认车辆
     */
    private void setDefaultCar(String carSeq, String carNumber, String isDefault) {
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("carSeq", carSeq);
        requestParams.addQueryStringParameter("carNumber", carNumber);
        requestParams.addQueryStringParameter("isDefault", isDefault);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/usercar/updateUserCarInfo.do",
                requestParams, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        handler.sendEmptyMessage(-1);
                        LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        try {
                            JSONObject jsonObj = new JSONObject(responseInfo.result);
                            // The server message is shown only for status 0, yet the list is
                            // reloaded whatever the status, so the rows reflect the server either
                            // way.
                            if (0 == jsonObj.getInt("status")) {
                                ToastUtils.showText(jsonObj.getString("message"));
                            }
                            loadCarList(AppPrefs.getUserId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 删除车辆
     */
    private void deleteCar(String carSeq) {
        // Sends only carSeq; no user id is included in this request.
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("carSeq", carSeq);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/usercar/delCarInformation.do",
                requestParams, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        handler.sendEmptyMessage(-1);
                        LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        try {
                            JSONObject jsonObj = new JSONObject(responseInfo.result);
                            // Shows the server message for any status, success or not, and
                            // getString throws if message is missing, which skips the reload.
                            ToastUtils.showText(jsonObj.getString("message"));
                            loadCarList(AppPrefs.getUserId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Unlike the choose screen's public loader, this one refills the shared list instead of
     * replacing it.
     */
    private void loadCarList(String userId) {
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("userId", userId);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/usercar/getUserCarList.do",
                requestParams, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        handler.sendEmptyMessage(-1);
                        LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        try {
                            JSONObject jsonObj = new JSONObject(responseInfo.result);
                            String resultStr = jsonObj.get("userCarInfoList").toString();
                            Gson gson = new Gson();
                            List<UserCarInfo> list = gson.fromJson(resultStr, new TypeToken<List<UserCarInfo>>() {
                            }.getType());
                            // Clearing first means a reply with an empty or null list leaves
                            // carList empty, so deleting the last car removes its row instead of
                            // leaving stale data.
                            if (carList.size() > 0) carList.clear();
                            if (null != list && list.size() > 0) {
                                carList.addAll(list);
                            }
                            // Sent only when the body parsed; a JSONException skips it, so the
                            // list has been changed but the rows are not redrawn.
                            handler.sendEmptyMessage(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
