/*
 * Shows the signed-in user's cars so one can be picked, and makes the picked car the default on
 * the server. Each resume posts the user id to the car list endpoint; a successful reply is parsed
 * with Gson into carList, and message 0 is then handled on the main thread, which rebuilds the
 * adapter and shows the add row only while fewer than three cars exist. Tapping a row sets the
 * result, sends an update with isDefault "1" and finishes once the server reports status 0. Both
 * requests route network failures to message -1, which shows a toast.
 */
package com.dratavik.parkingwe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.dratavik.parkingwe.adapter.CarChooseAdapter;
import com.dratavik.parkingwe.bean.UserCarInfo;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CarChooseActivity extends BaseActivity {

    private ListView carListView;
    private LinearLayout addLayout;
    private CarChooseAdapter adapter;

    private List<UserCarInfo> carList;

    /**
     * Network callbacks only post what codes here, so UI work happens on the thread that owns this
     * handler: -1 is a failed request and 0 means carList was just replaced by loadCarList.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    ToastUtils.showToast(R.string.no_network);
                    break;
                case 0:
                    // A null or empty reply is swapped for an empty list so the adapter never gets
                    // null; the add row's visibility is left untouched in that branch.
                    if (null != carList && carList.size() > 0) {
                        // For example, 2 cars give VISIBLE and 3 give GONE.
                        addLayout.setVisibility(carList.size() < 3 ? View.VISIBLE : View.GONE);
                    } else {
                        carList = new ArrayList<UserCarInfo>();
                    }
                    // The adapter is rebuilt on every load because loadCarList assigns a new list
                    // object rather than filling the old one; DefaultCarNumber comes from the
                    // intent that opened this screen.
                    adapter = new CarChooseAdapter(CarChooseActivity.this, carList, getIntent().getStringExtra("DefaultCarNumber"));
                    carListView.setAdapter(adapter);
                    // With exactly one car, that car is made the default automatically and marked
                    // as selected, but isFinish is false, so the screen stays open and no result
                    // is set.
                    if (null != carList && 1 == carList.size()) {
                        selectCar(carList.get(0).getCarSeq() + "", carList.get(0).getCarNumber(), "1", false);
                        adapter.setSelectedCarNumber(carList.get(0).getCarNumber());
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
        setContentView(R.layout.activity_car_choose);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Drops messages already queued so they are not handled after the activity is gone.
        if (null != handler) handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume makes a car added in CarAddEditActivity appear on return.
        loadCarList(AppPrefs.getUserId());
    }

    private void initViews() {
        setTitle(getString(R.string.choose_car));
        addLayout = (LinearLayout) findViewById(R.id.car_choose_add_layout);
        carListView = (ListView) findViewById(R.id.car_choose_listview);
        carListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("CarNumber", carList.get(position).getCarNumber());
                // The result is set before the request runs, so it stays set even if the update
                // fails and the screen does not close.
                setResult(200, intent);

                selectCar(carList.get(position).getCarSeq() + "", carList.get(position).getCarNumber(), "1", true);
            }
        });
        // Starts non-null before the first load completes.
        carList = new ArrayList<UserCarInfo>();
        Button addButton = (Button) findViewById(R.id.car_choose_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(CarChooseActivity.this, CarAddEditActivity.class);
                intent.putExtra("Flags", 2);
                startActivity(intent);
            }
        });
    }

    /**
     * Posts carSeq, carNumber and isDefault to the update endpoint; isFinish decides whether a
     * status 0 reply closes the screen.
     */
    private void selectCar(String carSeq, String carNumber, String isDefault, final boolean isFinish) {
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
                            // A non-zero status leaves the screen open with no message; an
                            // unparsable body is only logged.
                            if (0 == jsonObj.getInt("status") && isFinish) finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public void loadCarList(String userId) {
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
                            // If userCarInfoList is absent, get throws JSONException, no message 0
                            // is sent and the list on screen stays as it was.
                            String resultStr = jsonObj.get("userCarInfoList").toString();
                            Gson gson = new Gson();
                            carList = gson.fromJson(resultStr, new TypeToken<List<UserCarInfo>>() {
                            }.getType());
                            handler.sendEmptyMessage(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
