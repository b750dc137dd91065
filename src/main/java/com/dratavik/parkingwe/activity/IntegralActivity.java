/*
 * Shows the user's points page: a total read from preferences, links to the detail, recharge, mall
 * and task screens, and a two-column grid of recommended goods for the current city and position.
 * loadGoods posts the position to the server and hands the raw reply to messageHandler. The
 * handler parses the reply on the thread that created it and appends the items to goodsList, the
 * list shared with GoodsAdapter. initViews must run before loadGoods because it creates both the
 * handler and the adapter, and onDestroy drops any reply still queued.
 */
package com.dratavik.parkingwe.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.adapter.GoodsAdapter;
import com.dratavik.parkingwe.bean.InteGoods;
import com.dratavik.parkingwe.location.BitmapCache;
import com.dratavik.parkingwe.location.MapManager;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.RapidClickChecker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的积分
 */
public class IntegralActivity extends BaseActivity {
    @ViewInject(R.id.integral_detail)
    private TextView detailView;        // 积分明细
    @ViewInject(R.id.integral_sum)
    private TextView integralSumView;   // 我的积分
    @ViewInject(R.id.integral_recharge)
    private TextView rechargeView;      // 充值
    @ViewInject(R.id.integral_mall)
    private TextView mallView;          // 积分商城
    @ViewInject(R.id.integral_task)
    private TextView taskView;          // 积分任务
    @ViewInject(R.id.integral_life)
    private LinearLayout lifeLayout;
    @ViewInject(R.id.integral_goods_more)
    private TextView goodsMoreView;
    @ViewInject(R.id.integral_goods_recyclerView)
    private RecyclerView goodsRecyclerView;

    /**
     * Created in initViews. It must exist before loadGoods runs, because the network callback
     * posts to it.
     */
    private Handler messageHandler;
    /**
     * Owned here but read by the adapter and the item click listener, so grid positions are
     * indexes into this list.
     */
    private List<InteGoods> goodsList = new ArrayList<>();
    private GoodsAdapter goodsAdapter;

    /**
     * Every branch checks RapidClickChecker first, so a tap it flags as rapid opens nothing. Both
     * the mall entry and the more-goods link open IntegralMallActivity.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.integral_detail:
                    if (!RapidClickChecker.isRapidClick()){
                        Intent intent = new Intent(IntegralActivity.this, IntegralDetailActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.integral_recharge:
                    if (!RapidClickChecker.isRapidClick()) {
                        Intent intent = new Intent(IntegralActivity.this, IntegralRechargeActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.integral_mall:
                    if (!RapidClickChecker.isRapidClick()) {
                        Intent intent = new Intent(IntegralActivity.this, IntegralMallActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.integral_task:
                    if (!RapidClickChecker.isRapidClick()) {
                        Intent intent = new Intent(IntegralActivity.this, IntegralTaskActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.integral_goods_more:
                    if (!RapidClickChecker.isRapidClick()) {
                        Intent intent = new Intent(IntegralActivity.this, IntegralMallActivity.class);
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 查询商品
     */
    private void loadGoods() {
        // Index 0 is sent as lat and index 1 as lng, each as a decimal string.
        double latLng[] = MapManager.getInstance().getLocationOrDefault();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("lat", latLng[0] + "");
        params.addQueryStringParameter("lng", latLng[1] + "");
        params.addQueryStringParameter("city", AppPrefs.getLocationCity());
        params.addQueryStringParameter("operateType", "2");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/integrationGood/getInteRcCityGoods", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // Failures are only logged; the grid keeps whatever it showed, and nothing
                // retries.
                LogUtils.e("request_failure=" + arg0.getExceptionCode() + ";" + arg1);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                LogUtils.i(arg0.result);
                // The body is passed on as message 0 rather than parsed here, so parsing and
                // adapter updates happen on the handler's thread.
                Message msg = messageHandler.obtainMessage();
                msg.what = 0;
                msg.obj = arg0.result;
                messageHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 重新加载商品信息
     */
    private void reloadGoods() {
        // Only delegates; the handler appends the results to goodsList rather than replacing them.
        loadGoods();
    }

    /**
     * UI控件
     */
    @SuppressLint("SetTextI18n")
    private void initViews() {
        setTitle(getString(R.string.my_integral));
        // Created on the thread that runs onCreate, so its messages are handled on that thread's
        // looper.
        messageHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        JSONObject json = null;
                        try {
                            json = new JSONObject((String) msg.obj);
                            // Status 1 with a non-null, non-empty inteGoods value fills the grid,
                            // and status 3 hides lifeLayout. Any other status leaves the screen
                            // unchanged.
                            if ((json.getInt("status")) == 1) {
                                if (!json.isNull("inteGoods")) {
                                    // The value is turned back into JSON text, then Gson parses it
                                    // into a list of InteGoods.
                                    String data = json.get("inteGoods").toString();
                                    if (!"".equals(data)) {
                                        Gson gson = new Gson();
                                        List<InteGoods> mList = gson.fromJson(data, new TypeToken<List<InteGoods>>() {
                                        }.getType());
                                        goodsList.addAll(mList);
                                        // The adapter is notified only when the list has items, so
                                        // an empty list triggers no refresh.
                                        if (goodsList.size() > 0) {
                                            goodsAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            } else if ((json.getInt("status")) == 3) {
                                lifeLayout.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            // Malformed replies are printed and otherwise ignored.
                            e.printStackTrace();
                        }
                        break;
                }
                // Returning false lets the Handler's own handleMessage run as well.
                return false;
            }
        });
        detailView.setOnClickListener(clickListener);
        rechargeView.setOnClickListener(clickListener);
        mallView.setOnClickListener(clickListener);
        taskView.setOnClickListener(clickListener);
        goodsMoreView.setOnClickListener(clickListener);
        // Shows the total cached in preferences, or 0 if none was saved; this screen does not
        // fetch the total.
        integralSumView.setText(PrefsUtils.getInt("integralSum", 0) + "");
        goodsRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        goodsAdapter = new GoodsAdapter(this, goodsList, BitmapCache.getInstance(this).getBitmapUtils(), new GoodsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(IntegralActivity.this, GoodsDetailActivity.class);
                // The goods id is passed as a string extra.
                intent.putExtra("GoodsId", goodsList.get(position).getInteGoodsId() + "");
                startActivity(intent);
            }
        });
        goodsRecyclerView.setAdapter(goodsAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.integral);
        // initViews must come first, because the reply from loadGoods is posted to the handler it
        // creates and rendered by the adapter it sets.
        initViews();
        reloadGoods();
    }

    @Override
    protected void onDestroy() {
        if (null != messageHandler) {
            // Passing null removes every pending message, so a reply queued before destruction is
            // never parsed into destroyed views.
            messageHandler.removeCallbacksAndMessages(null);
        }

        super.onDestroy();
    }

}
