/*
 * Shows the signed-in user's favourited shared parking spaces and lets the user remove one. Each
 * onResume posts the user id to the favourites list endpoint, and the raw response goes through
 * handler to handleFavoriteList, which parses it with org.json and Gson into records, the list
 * given to the adapter. Cancelling an item in the adapter calls deleteFavorite, which on status 0
 * calls loadFavorites again so the list is rebuilt from the server. onDestroy drops pending
 * handler messages so that a late response does not update the views of a finished activity.
 */
package com.dratavik.parkingwe.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.adapter.SharedParkCollectAdapter;
import com.dratavik.parkingwe.bean.SharedParkingFavoriteRecord;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.DensityUtils;
import com.dratavik.parkingwe.util.ToastUtils;
import com.dratavik.parkingwe.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareParkMyCollectActivity extends BaseActivity {
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private Button emptyButton;

    private RecyclerView recyclerView;
    private SharedParkCollectAdapter adapter;
    /**
     * Filled in place with clear and addAll, each time followed by notifyDataSetChanged.
     */
    private List<SharedParkingFavoriteRecord> records = new ArrayList<>();

    /**
     * Created in a field initializer, so it runs messages on the looper of the thread that
     * constructs the activity. what 0 carries the list response string. Returning false also lets
     * the Handler's own handleMessage run, which does nothing for a plain Handler.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 0) {
                handleFavoriteList((String) message.obj);
            }
            return false;
        }
    });

    private void initViews() {
        setTitle(getString(R.string.my_collect));

        emptyLayout = (LinearLayout) findViewById(R.id.no_msg);
        emptyText = (TextView) findViewById(R.id.no_text);
        emptyButton = (Button) findViewById(R.id.no_button);

        recyclerView = (RecyclerView) findViewById(R.id.share_park_my_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The 10dp gap is converted to pixels for the current screen density.
        recyclerView.addItemDecoration(new DividerItemDecoration(DensityUtils.dpToPx(10.0F)));
        adapter = new SharedParkCollectAdapter(this, records, new SharedParkCollectAdapter.CollectCancelListener() {
            @Override
            public void onCancel(Integer index) {
                // The Integer from the adapter is sent as the sharedId text; a null index would
                // become the string "null".
                deleteFavorite("" + index);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void loadFavorites() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", AppPrefs.getUserId());

        HttpUtils httpUtils = new HttpUtils();
        // onFailure only logs, so on a network error the list and empty view stay as they were and
        // the user sees no message.
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/share/listOfMySharedParkingFavoriteRecord",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        // obtainMessage takes a Message from the shared pool rather than
                        // allocating a new one.
                        Message message = handler.obtainMessage();
                        message.what = 0;
                        message.obj = responseInfo.result;
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * Status 0 with a non-empty array replaces records and hides the empty view. Status 0 with the
     * key missing, an empty string or an empty array leaves records and the empty view unchanged.
     * Status 3 clears the list and shows the empty text with the button hidden. Any other status
     * is ignored. For example, {"status":0,"sharedParkingFavoriteRecord":[{...},{...}]} gives two
     * rows. A missing or non-integer status throws JSONException, which is only printed.
     */
    private void handleFavoriteList(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getInt("status") == 0) {
                if (jsonObject.opt("sharedParkingFavoriteRecord") != null) {
                    // getString on an array value returns its JSON text, which Gson parses in the
                    // next step.
                    String backList = jsonObject.getString("sharedParkingFavoriteRecord");
                    if (!"".equals(backList)) {
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the generic List element type
                        // that erasure would otherwise lose.
                        List<SharedParkingFavoriteRecord> backRecords = gson.fromJson(backList, new TypeToken<List<SharedParkingFavoriteRecord>>() {
                        }.getType());
                        if (backRecords != null && backRecords.size() > 0) {
                            records.clear();
                            records.addAll(backRecords);
                            adapter.notifyDataSetChanged();

                            emptyLayout.setVisibility(View.GONE);
                        }
                    }
                }
            } else if (jsonObject.getInt("status") == 3) {
                records.clear();
                adapter.notifyDataSetChanged();

                emptyText.setText("空空如也，没有收藏共享车位");
                // INVISIBLE hides the button but keeps its space in the layout.
                emptyButton.setVisibility(View.INVISIBLE);

                emptyLayout.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除收藏记录
     */
    private void deleteFavorite(String id) {
        RequestParams params = new RequestParams();
        // The server receives both the favourite's sharedId and the current userId.
        params.addQueryStringParameter("sharedId", id);
        params.addQueryStringParameter("userId", AppPrefs.getUserId());
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/share/deleteFavoriteRecord", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            // Only status 0 reloads the list, but the server's message is shown
                            // for every status. If "message" is missing, the JSONException skips
                            // the toast.
                            if (jsonObject.getInt("status") == 0) {
                                // 重新刷新列表
                                loadFavorites();
                            }
                            // 显示后台返回的消息
                            ToastUtils.showText(jsonObject.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_park_my);
        initViews();
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // A null token removes every pending callback and message, including an unhandled list
            // response.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every resume, including the first one right after onCreate, so changes made
        // on other screens appear on return.
        loadFavorites();
    }
}
