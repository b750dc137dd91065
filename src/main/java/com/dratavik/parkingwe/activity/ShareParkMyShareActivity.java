/*
 * Lists the shared parking spaces the signed-in user has published and offers refresh, edit and
 * delete actions for each one. onResume calls reloadList, which calls fetchSpaces; the response is
 * passed through handler to handleSpaceList, which fills spaces or shows an empty state that leads
 * to the publish flow. Refresh and delete each post the space's sharedId, and on status 0 they
 * fetch the list again and send the "share_list_refresh" broadcast so that other receivers can
 * update. Edit opens ShareParkEditActivity with the chosen space as an extra. Pending handler
 * messages are dropped in onDestroy.
 */
package com.dratavik.parkingwe.activity;

import android.content.Intent;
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
import com.dratavik.parkingwe.adapter.MyShareAdapter;
import com.dratavik.parkingwe.bean.SharedParkingSpace;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.BroadcastHelper;
import com.dratavik.parkingwe.util.DensityUtils;
import com.dratavik.parkingwe.util.ToastUtils;
import com.dratavik.parkingwe.view.DividerItemDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareParkMyShareActivity extends BaseActivity {
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private Button emptyButton;

    private RecyclerView recyclerView;
    private MyShareAdapter adapter;
    private List<SharedParkingSpace> spaces = new ArrayList<>();

    /**
     * Bound to the looper of the constructing thread; what 0 carries the list response string, and
     * returning false lets the Handler's empty default handleMessage also run.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 0) {
                handleSpaceList((String) message.obj);
            }
            return false;
        }
    });

    /**
     * The single entry point used by onResume to reload the list from the server.
     */
    private void reloadList() {
        fetchSpaces();
    }

    private void initViews() {
        setTitle(getString(R.string.my_share));

        emptyLayout = (LinearLayout) findViewById(R.id.no_msg);
        emptyText = (TextView) findViewById(R.id.no_text);
        emptyButton = (Button) findViewById(R.id.no_button);

        recyclerView = (RecyclerView) findViewById(R.id.share_park_my_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A 10dp divider, converted to pixels for the screen density.
        recyclerView.addItemDecoration(new DividerItemDecoration(DensityUtils.dpToPx(10.0F)));
        adapter = new MyShareAdapter(this, spaces, new MyShareAdapter.ShareActionListener() {
            @Override
            public void onRefreshClick(Integer index) {
                // The adapter's Integer is sent as the sharedId text.
                refreshSpace("" + index);
            }

            @Override
            public void onEditClick(Integer index) {
                Intent editIntent = new Intent(ShareParkMyShareActivity.this, ShareParkEditActivity.class);
                // Here the Integer is used as a position in spaces, so it must lie within 0 to
                // size minus 1. The cast to Serializable throws ClassCastException unless
                // SharedParkingSpace implements Serializable.
                editIntent.putExtra("SharedParkingSpace", (Serializable) spaces.get(index));
                startActivity(editIntent);
            }

            @Override
            public void onDeleteClick(Integer index) {
                // The delete action posts to the status-update endpoint with the same sharedId
                // text.
                updateSpaceStatus("" + index);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void fetchSpaces() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", AppPrefs.getUserId());

        HttpUtils httpUtils = new HttpUtils();
        // Only userId is sent. A failure is logged without a message to the user, and the current
        // list stays on screen.
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/share/listOfMySharedParkingSpace",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        Message message = handler.obtainMessage();
                        message.what = 0;
                        message.obj = responseInfo.result;
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * Status 0 with a non-empty array replaces spaces, scrolls to the top and hides the empty
     * view. Status 0 with the key missing, an empty string or an empty array changes nothing.
     * Status 3 clears the list and shows the empty state with a publish button. Any other status
     * is ignored, and JSON errors are only printed.
     */
    private void handleSpaceList(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getInt("status") == 0) {
                if (jsonObject.opt("sharedParkingSpace") != null) {
                    // getString returns the JSON text of the array, which Gson then parses into
                    // SharedParkingSpace objects through the TypeToken.
                    String backList = jsonObject.getString("sharedParkingSpace");
                    if (!"".equals(backList)) {
                        Gson gson = new Gson();
                        List<SharedParkingSpace> backSpaces = gson.fromJson(backList, new TypeToken<List<SharedParkingSpace>>() {
                        }.getType());
                        if (backSpaces != null && backSpaces.size() > 0) {
                            spaces.clear();
                            spaces.addAll(backSpaces);
                            adapter.notifyDataSetChanged();
                            // 列表回顶部
                            recyclerView.scrollToPosition(0);

                            emptyLayout.setVisibility(View.GONE);
                        }
                    }
                }
            } else if (jsonObject.getInt("status") == 3) {
                spaces.clear();
                adapter.notifyDataSetChanged();

                emptyLayout.setVisibility(View.VISIBLE);
                emptyText.setText("还没有发布共享车位，去发布一个吧");
                emptyButton.setText("去发布");
                emptyButton.setVisibility(View.VISIBLE);
                // Each status 3 response sets a new listener, which replaces the previous one. The
                // button leads to the promise screen that comes before publishing.
                emptyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(ShareParkMyShareActivity.this, ShareParkPromiseActivity.class));
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新车位
     */
    private void refreshSpace(String id) {
        RequestParams params = new RequestParams();
        // Only sharedId is sent, with no userId.
        params.addQueryStringParameter("sharedId", id);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/share/refreshSharedParkingSpace",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            // Only status 0 triggers the list reload and the broadcast. The server
                            // message is toasted for any status unless "message" is missing, in
                            // which case the JSONException skips the toast.
                            if (jsonObject.getInt("status") == 0) {
                                // 重新刷新列表
                                fetchSpaces();
                                // 通知共享列表刷新
                                BroadcastHelper broadcastHelper = new BroadcastHelper();
                                // A new helper instance is created per call to send the
                                // "share_list_refresh" action from this activity's context.
                                broadcastHelper.sendBroadcast(ShareParkMyShareActivity.this, "share_list_refresh");

                            }
                            // 显示后台返回的消息
                            ToastUtils.showText(jsonObject.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 更新共享车位状态
     */
    private void updateSpaceStatus(String id) {
        RequestParams params = new RequestParams();
        // Sends the same sharedId text as refreshSpace, but to the status-update endpoint.
        params.addQueryStringParameter("sharedId", id);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/share/updateSharedParkingSpaceStatus",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            // The reload only runs on success, so after a failed status change the
                            // row stays as it was, and the server message explains why.
                            if (jsonObject.getInt("status") == 0) {
                                // 重新刷新列表
                                fetchSpaces();
                                // 通知共享列表刷新
                                BroadcastHelper broadcastHelper = new BroadcastHelper();
                                broadcastHelper.sendBroadcast(ShareParkMyShareActivity.this, "share_list_refresh");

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
            // A null token clears all pending messages, so handleSpaceList cannot run after
            // destroy.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so a space changed in ShareParkEditActivity is shown again with
        // server data when the user returns.
        reloadList();
    }
}
