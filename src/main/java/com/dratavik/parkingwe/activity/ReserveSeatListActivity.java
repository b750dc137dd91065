/*
 * Shows the reservable spaces of one car park on three swipeable pages (VIP, goddess and reserve
 * spaces), each a RecyclerView list with its own empty-state panel. On every resume it posts the
 * park id and the in and out times from the launching intent to the server. The reply string goes
 * through responseHandler, where the three JSON arrays refill the three lists that back the
 * adapters. The radio buttons and the ViewPager keep each other in step by page index 0 to 2.
 * Picking a space broadcasts its id and name, sets result 103 and closes the screen.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import com.dratavik.parkingwe.adapter.SeatListAdapter;
import com.dratavik.parkingwe.bean.TUserParkingSpace;
import com.dratavik.parkingwe.util.BroadcastHelper;
import com.dratavik.parkingwe.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约选位
 */
public class ReserveSeatListActivity extends BaseActivity {

    /**
     * These annotated fields are filled by xUtils view injection; initViews reads them, so they
     * must be bound before it runs.
     */
    @ViewInject(R.id.reserve_seat_parkName)
    private TextView parkName;
    @ViewInject(R.id.radio_vip_space)
    private RadioButton rbVipSpace;
    @ViewInject(R.id.radio_goddess_space)
    private RadioButton rbGoddessSpace;
    @ViewInject(R.id.radio_reserve_space)
    private RadioButton rbReserveSpace;
    @ViewInject(R.id.reserve_seat_viewPager)
    private ViewPager viewPager;

    /**
     * Suffix 1, 2 and 3 in each of these groups means the VIP, goddess and reserve page, which sit
     * at ViewPager positions 0, 1 and 2.
     */
    private View view1, view2, view3;
    private RecyclerView rv1, rv2, rv3;

    private SeatListAdapter adapter1, adapter2, adapter3;

    private LinearLayout noMsg1, noMsg2, noMsg3;
    private ImageView noImg1, noImg2, noImg3;
    private TextView noTxt1, noTxt2, noTxt3;

    /**
     * Each list is handed by reference to its adapter; the response handler clears and refills it
     * in place and then notifies, so the field must not be reassigned.
     */
    private List<TUserParkingSpace> parkingSpaceList1 = new ArrayList<TUserParkingSpace>();
    private List<TUserParkingSpace> parkingSpaceList2 = new ArrayList<TUserParkingSpace>();
    private List<TUserParkingSpace> parkingSpaceList3 = new ArrayList<TUserParkingSpace>();

    /**
     * The order pages are added here fixes the positions used by onPageSelected and
     * onClickListener.
     */
    private List<View> views = new ArrayList<>();

    @SuppressLint({"InflateParams", "SetTextI18n"})
    private void initViews() {

        // Title
        ImageView img = showTitleRightImage(R.mipmap.select_map_icon);
        // The map icon in the title bar only closes this screen and returns to the previous one.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // All three buttons share one listener that maps the button id to a page index.
        rbVipSpace.setOnClickListener(onClickListener);
        rbGoddessSpace.setOnClickListener(onClickListener);
        rbReserveSpace.setOnClickListener(onClickListener);

        Intent intent = getIntent();
        parkName.setText(intent.getStringExtra("parkName"));

        // Inflated with no parent, so each page is a separate copy of the same layout, and the id
        // lookups below resolve only within that page's own view.
        view1 = getLayoutInflater().inflate(R.layout.activity_park_collect, null);
        view2 = getLayoutInflater().inflate(R.layout.activity_park_collect, null);
        view3 = getLayoutInflater().inflate(R.layout.activity_park_collect, null);

        noMsg1 = view1.findViewById(R.id.no_msg);
        noMsg2 = view2.findViewById(R.id.no_msg);
        noMsg3 = view3.findViewById(R.id.no_msg);

        noImg1 = view1.findViewById(R.id.no_image);
        noImg2 = view2.findViewById(R.id.no_image);
        noImg3 = view3.findViewById(R.id.no_image);
        // All three empty panels use the same image; only their texts differ.
        noImg1.setImageResource(R.mipmap.collect_novehicles_icon);
        noImg2.setImageResource(R.mipmap.collect_novehicles_icon);
        noImg3.setImageResource(R.mipmap.collect_novehicles_icon);

        noTxt1 = view1.findViewById(R.id.no_text);
        noTxt2 = view2.findViewById(R.id.no_text);
        noTxt3 = view3.findViewById(R.id.no_text);
        noTxt1.setText("暂时没有VIP车位");
        noTxt2.setText("暂时没有女神车位");
        noTxt3.setText("暂时没有预定车位");

        rv1 = (RecyclerView) view1.findViewById(R.id.park_collect_recyclerView);
        rv2 = (RecyclerView) view2.findViewById(R.id.park_collect_recyclerView);
        rv3 = (RecyclerView) view3.findViewById(R.id.park_collect_recyclerView);

        rv1.setLayoutManager(new LinearLayoutManager(this));
        rv2.setLayoutManager(new LinearLayoutManager(this));
        rv3.setLayoutManager(new LinearLayoutManager(this));
        rv1.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        rv2.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        rv3.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        // The three adapters differ only in their backing list; each gets the same floorName extra
        // and the same selection callback.
        adapter1 = new SeatListAdapter(ReserveSeatListActivity.this,
                parkingSpaceList1, new SeatListAdapter.OnSeatSelectListener() {
            @Override
            public void onSpaceSelected(String id, String name) {
                Bundle bundle = new Bundle();
                bundle.putString("spaceId", id);
                bundle.putString("spaceName", name);
                BroadcastHelper helper = new BroadcastHelper();
                // The broadcast carries spaceId and spaceName to receivers of this action; result
                // 103 is set before finish so the caller receives that code.
                helper.sendBroadcastWithExtras(ReserveSeatListActivity.this, "action_reserve_seat_name", bundle);
                setResult(103);
                finish();
            }
        }, getIntent().getStringExtra("floorName"));

        adapter2 = new SeatListAdapter(ReserveSeatListActivity.this,
                parkingSpaceList2, new SeatListAdapter.OnSeatSelectListener() {
            @Override
            public void onSpaceSelected(String id, String name) {
                Bundle bundle = new Bundle();
                bundle.putString("spaceId", id);
                bundle.putString("spaceName", name);
                BroadcastHelper helper = new BroadcastHelper();
                helper.sendBroadcastWithExtras(ReserveSeatListActivity.this, "action_reserve_seat_name", bundle);
                setResult(103);
                finish();
            }
        }, getIntent().getStringExtra("floorName"));

        adapter3 = new SeatListAdapter(ReserveSeatListActivity.this,
                parkingSpaceList3, new SeatListAdapter.OnSeatSelectListener() {
            @Override
            public void onSpaceSelected(String id, String name) {
                Bundle bundle = new Bundle();
                bundle.putString("spaceId", id);
                bundle.putString("spaceName", name);
                BroadcastHelper helper = new BroadcastHelper();
                helper.sendBroadcastWithExtras(ReserveSeatListActivity.this, "action_reserve_seat_name", bundle);
                setResult(103);
                finish();
            }
        }, getIntent().getStringExtra("floorName"));
        rv1.setAdapter(adapter1);
        rv2.setAdapter(adapter2);
        rv3.setAdapter(adapter3);

        views.add(view1);
        views.add(view2);
        views.add(view3);

        viewPager.setAdapter(new ViewPagerAdapter(views));
        // Starts on the VIP page; this call does not check any radio button itself.
        viewPager.setCurrentItem(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Mirrors the swipe onto the matching radio button; a position outside 0 to 2
                // changes nothing.
                switch (position) {
                    case 0:
                        rbVipSpace.setChecked(true);
                        break;
                    case 1:
                        rbGoddessSpace.setChecked(true);
                        break;
                    case 2:
                        rbReserveSpace.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The launching intent is read again on every resume, so coming back to this screen
        // fetches the spaces again.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            // When the value is "0" the title-bar map icon is hidden, so that way back is not
            // offered.
            if (bundle.getString("isMapSelectLocation").equals("0")) {
                setTitleRightImageVisibility(View.GONE);
            }

            // The bundle key "ourtime" is read here and sent below as the outTime parameter.
            requestParkingSpaces(bundle.getString("parkId"), bundle.getString("intime"),
                    bundle.getString("ourtime"));
        }
    }

    /**
     * 查询停车场预约车位信息
     *
     * @param pId     停车场Id
     * @param intime  入场时间
     * @param outTime 出场时间
     */
    private void requestParkingSpaces(String pId, String intime, String outTime) {

        // The values go in the query string although the request method is POST.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("parkId", pId);
        params.addQueryStringParameter("intime", intime);
        params.addQueryStringParameter("outTime", outTime);

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST,
                AppConfig.baseUrl + "/parkingSpace/listOfParkingSpaceGroupBySpaceType",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        // A failure is only logged; the lists and empty panels keep whatever they
                        // showed before.
                        LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        // The raw JSON string is passed on as obj with what 0, the only case the
                        // handler reads.
                        Message msg = responseHandler.obtainMessage();
                        msg.what = 0;
                        msg.obj = responseInfo.result;
                        responseHandler.sendMessage(msg);
                    }
                });
    }

    /**
     * Created during construction of the activity, so it is bound to the main thread's Looper, and
     * the list and view updates below run there.
     */
    private Handler responseHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        JSONObject json = new JSONObject((String) msg.obj);
                        // Only status 0 changes the screen; any other status leaves the previous
                        // lists as they were.
                        if (json.getInt("status") == 0) {
                            // Emptying and notifying all three first means a refresh never appends
                            // to entries from an earlier response.
                            parkingSpaceList1.clear();
                            parkingSpaceList2.clear();
                            parkingSpaceList3.clear();
                            adapter1.notifyDataSetChanged();
                            adapter2.notifyDataSetChanged();
                            adapter3.notifyDataSetChanged();

                            // isNull is true both for a missing key and for a JSON null, and
                            // either one shows the empty panel; an empty array such as [] parses
                            // to a list of size 0 and also shows it.
                            if (!json.isNull("vipParkingSpaceList")) {
                                List<TUserParkingSpace> vips = new Gson().fromJson
                                        (json.optString("vipParkingSpaceList"),
                                                new TypeToken<List<TUserParkingSpace>>() {
                                                }.getType());

                                if (vips != null && vips.size() > 0) {
                                    parkingSpaceList1.addAll(vips);
                                    // The panel is hidden only when at least one space arrived,
                                    // and only then is the adapter told about the new items.
                                    noMsg1.setVisibility(View.GONE);
                                    adapter1.notifyDataSetChanged();
                                } else {
                                    noMsg1.setVisibility(View.VISIBLE);
                                }
                            }else{
                                noMsg1.setVisibility(View.VISIBLE);
                            }

                            // Same rule as the VIP block, for the goddess page and list 2.
                            if (!json.isNull("goddessParkingSpaceList")) {
                                List<TUserParkingSpace> goddess = new Gson().fromJson
                                        (json.optString("goddessParkingSpaceList"),
                                                new TypeToken<List<TUserParkingSpace>>() {
                                                }.getType());
                                if (goddess != null && goddess.size() > 0) {
                                    parkingSpaceList2.addAll(goddess);
                                    noMsg2.setVisibility(View.GONE);
                                    adapter2.notifyDataSetChanged();
                                } else {
                                    noMsg2.setVisibility(View.VISIBLE);
                                }
                            }else{
                                noMsg2.setVisibility(View.VISIBLE);
                            }

                            // Same rule again, for the reserve page and list 3.
                            if (!json.isNull("tUserParkingSpaceList")) {
                                List<TUserParkingSpace> reserve = new Gson().fromJson
                                        (json.optString("tUserParkingSpaceList"),
                                                new TypeToken<List<TUserParkingSpace>>() {
                                                }.getType());
                                if (reserve != null && reserve.size() > 0) {
                                    parkingSpaceList3.addAll(reserve);
                                    noMsg3.setVisibility(View.GONE);
                                    adapter3.notifyDataSetChanged();
                                } else {
                                    noMsg3.setVisibility(View.VISIBLE);
                                }
                            }else{
                                noMsg3.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (JSONException e) {
                        // A reply that is not a JSON object, or whose status is missing or not an
                        // integer, lands here before anything is cleared, so the screen keeps its
                        // old state.
                        e.printStackTrace();
                    }
                    break;
            }
            // Returning false lets Handler.handleMessage run next, which does nothing for a plain
            // Handler.
            return false;
        }
    });

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Moving the pager triggers onPageSelected, which re-checks the same button, so both
            // stay in step.
            switch (v.getId()) {

                case R.id.radio_vip_space:
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.radio_goddess_space:
                    viewPager.setCurrentItem(1);
                    break;
                case R.id.radio_reserve_space:
                    viewPager.setCurrentItem(2);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve_seat_list);
        setTitle("在线选位");
        // initViews comes after setContentView because it looks up views in that layout.
        initViews();
    }

    @Override
    protected void onDestroy() {
        if (responseHandler != null) {
            // A null token removes every queued message, so responses still waiting in the queue
            // are not handled after the views are gone.
            responseHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
