/*
 * Shows the user's points total and the mall goods offered near the current location. onCreate
 * builds the views and sends one request with the device location, or a default one. The success
 * callback hands the raw response body to handler as message 0. handler parses it, appends the
 * goods and, when any exist, puts the inflated list view into the ViewPager as a page. Tapping the
 * change-record text opens GoodsChangeRecordActivity.
 */
package com.dratavik.parkingwe.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import com.dratavik.parkingwe.adapter.ViewPagerAdapter;
import com.dratavik.parkingwe.adapter.MallParkAdapter;
import com.dratavik.parkingwe.bean.MallSellerGoods;
import com.dratavik.parkingwe.location.MapManager;
import com.dratavik.parkingwe.location.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegralMallActivity extends BaseActivity {
    @ViewInject(R.id.integral_mall_point_sum)
    private TextView pointSumText;
    @ViewInject(R.id.integral_mall_change_record)
    private TextView changeRecordText;
    @ViewInject(R.id.integral_mall_viewPager)
    private ViewPager viewPager;

    /**
     * Pages for the ViewPager. collectView is added here only after a successful response that
     * holds at least one good.
     */
    private List<View> pages = new ArrayList<View>();
    private View collectView;
    private RecyclerView goodsRecyclerView;
    private List<MallSellerGoods> goods = new ArrayList<>();
    private MallParkAdapter goodsAdapter;

    /**
     * The only view given this listener is the change-record text, so the single case covers every
     * click it gets.
     */
    View.OnClickListener recordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.integral_mall_change_record:
                    startActivity(new Intent(IntegralMallActivity.this, GoodsChangeRecordActivity.class));
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.integral_mall);
        initView();
        loadData();
    }

    private void loadData() {
        requestGoods();
    }

    @SuppressLint("SetTextI18n")
    private void initView() {
        setTitle(getString(R.string.integral_mall));
        // The total comes from preferences under "integralSum", defaulting to 0, and is not
        // refreshed from this screen's request.
        pointSumText.setText(PrefsUtils.getInt("integralSum", 0) + "");
        changeRecordText.setOnClickListener(recordClickListener);
        // Inflated without a parent. It only appears once it is added to pages and the pager
        // adapter is set.
        collectView = getLayoutInflater().inflate(R.layout.activity_park_collect, null);
        goodsRecyclerView = (RecyclerView) collectView.findViewById(R.id.park_collect_recyclerView);
        goodsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void requestGoods(){
        // Element 0 is sent as latitude and element 1 as longitude.
        double[] latLngs = MapManager.getInstance().getLocationOrDefault();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("lat", latLngs[0] + "");
        params.addQueryStringParameter("lng", latLngs[1] + "");
        params.addQueryStringParameter("operateType", "2");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl +"/integrationGood/listOfMallIntegrationGoods",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String errorMsg) {
                        LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + errorMsg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        // Only the raw body is passed on; JSON parsing and view updates happen in
                        // handleMessage.
                        Message msg = handler.obtainMessage();
                        msg.what = 0;
                        msg.obj = responseInfo.result;
                        handler.sendMessage(msg);
                    }
                });
    }

    /**
     * The field is initialised when the activity is constructed, before onCreate sends the
     * request, so it exists when onSuccess calls it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                try {
                    JSONObject jsonObject = new JSONObject((String) msg.obj);
                    int status = jsonObject.getInt("status");
                    // Goods are read only when status is 1 and the mallSellerGoods key is present,
                    // since opt returns null for a missing key.
                    if (status == 1 && jsonObject.opt("mallSellerGoods") != null) {
                        String goodsStr = jsonObject.getString("mallSellerGoods");
                        if (!"".equals(goodsStr)) {
                            Gson gson = new Gson();
                            List<MallSellerGoods> collectList = gson.fromJson(goodsStr,
                                    new TypeToken<List<MallSellerGoods>>() {
                                    }.getType());
                            goods.addAll(collectList);
                            // The goods adapter, the page and the pager adapter are set up only if
                            // the list ended up non-empty. With no goods the pager stays without
                            // an adapter.
                            if (goods.size() > 0) {
                                goodsAdapter = new MallParkAdapter(IntegralMallActivity.this,goods);
                                goodsRecyclerView.setAdapter(goodsAdapter);
                                pages.add(collectView);
                                viewPager.setAdapter(new ViewPagerAdapter(pages));
                                viewPager.setCurrentItem(0);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    });


    @Override
    protected void onDestroy() {
        // Removes a pending response message so the views aren't updated after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
