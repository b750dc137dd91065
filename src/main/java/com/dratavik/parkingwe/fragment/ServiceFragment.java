/*
 * Builds a service screen with a banner pager and three entry tiles: shared parking, filling
 * station and a bank web page. A single listener routes tile clicks by view id and drops rapid
 * repeats. The first two tiles also check the login flag that onResume refreshes. Each resume
 * POSTs for a list of loan companies. The response can show the filling-station tile and fill in
 * the bank tile's tip text. The banner's wrap-around paging and the background auto-scroll thread
 * share lastInteractionTime and autoScrollEnabled with the touch listener. Auto-scroll starts only
 * when there is more than one banner view.
 */
package com.dratavik.parkingwe.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.LoginActivity;
import com.dratavik.parkingwe.activity.ShareParkListActivity;
import com.dratavik.parkingwe.activity.WebActivity;
import com.dratavik.parkingwe.activity.WebFillingStation;
import com.dratavik.parkingwe.adapter.ViewPagerAdapter;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.RapidClickChecker;
import com.dratavik.parkingwe.util.SpanUtils;
import com.dratavik.parkingwe.view.BannerHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceFragment extends BaseFragment {
    private View rootView;
    @ViewInject(R.id.service_banner)
    private ViewPager bannerPager;
    @ViewInject(R.id.share_park_layout)
    private LinearLayout shareParkLayout; // 共享车位
    @ViewInject(R.id.filling_station_layout)
    private LinearLayout fillingStationLayout; // 加油站
    @ViewInject(R.id.minsheng_bank_layout)
    private LinearLayout minshengBankLayout; // 民生银行
    @ViewInject(R.id.minsheng_bank_tip)
    private TextView minshengBankTip;

    /**
     * Captured on each resume, so clicks use the login state from the most recent resume, not a
     * live lookup.
     */
    private boolean loggedIn;
    /**
     * Only ever set to true in this code. Once a response contains the company, later loads cannot
     * hide the tile again.
     */
    private boolean hasOilCompany; // 列表中是否有小桔加油

    private List<View> bannerViews;
    /**
     * Updated on touch release and on each automatic page change. Auto-scroll waits until more
     * than 3000 ms have passed since this time.
     */
    private long lastInteractionTime = 0l;
    /**
     * Cleared while a finger is down on the banner, so the auto-scroll thread pauses during a
     * drag.
     */
    private boolean autoScrollEnabled = true;

    /**
     * bannerViews must already exist. The image fills the width with center-crop and is appended
     * as the next page.
     */
    private void addBannerImage(int resourcesId) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.setImageDrawable(getResources().getDrawable(resourcesId));
        bannerViews.add(imageView);
    }

    View.OnClickListener entryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // All three tiles share this listener, and RapidClickChecker drops repeated taps
            // before any screen opens.
            switch (v.getId()) {

                case R.id.share_park_layout:
                    if (!RapidClickChecker.isRapidClick()) {
                        if (loggedIn) {
                            startActivity(new Intent(getActivity(), ShareParkListActivity.class));
                        } else {
                            goToLogin();
                        }
                    }
                    break;

                case R.id.filling_station_layout:
                    if (!RapidClickChecker.isRapidClick()) {
                        if (loggedIn) {
                            startActivity(new Intent(getActivity(), WebFillingStation.class));
                        } else {
                            goToLogin();
                        }
                    }
                    break;

                case R.id.minsheng_bank_layout:
                    if (!RapidClickChecker.isRapidClick()) {
                        Intent intent = new Intent(getActivity(),WebActivity.class);
                        // The WebActivity reads this flag value, 18, under the "WebFlags" key.
                        intent.putExtra("WebFlags", 18);
                        startActivity(intent);
                    }
                    break;
            }
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    private void setupBanner() {
        // The tiles are wired here because setupBanner runs once, right after view injection.
        shareParkLayout.setOnClickListener(entryClickListener);
        fillingStationLayout.setOnClickListener(entryClickListener);
        minshengBankLayout.setOnClickListener(entryClickListener);

        bannerViews = new ArrayList<View>();
        addBannerImage(R.mipmap.service_banner);

        // BANNER设置
        BannerHelper bannerHelper = new BannerHelper(getActivity());
        bannerHelper.attachTo(bannerPager);
        bannerPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER); // 取消滑动到边界后的蓝光效果
        bannerPager.setAdapter(new ViewPagerAdapter(bannerViews));
        /** 增加页面切换监听 **/
        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int newstate) {
                // When idle on page 0, the pager jumps to len-2. When idle on the last page, it
                // jumps to page 1. Both jumps run without animation. Example with len 5: index 0
                // becomes 3 and index 4 becomes 1. With fewer than 2 pages nothing happens.
                if (newstate == ViewPager.SCROLL_STATE_IDLE) {
                    int index = bannerPager.getCurrentItem();
                    int len = bannerPager.getAdapter().getCount();
                    if (2 > len) {
                        return;
                    }
                    if (index == 0) {
                        bannerPager.setCurrentItem(len - 2, false);
                    } else if (len - 1 == index) {
                        bannerPager.setCurrentItem(1, false);
                    }
                }
            }
        });
        bannerPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                switch (arg1.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        autoScrollEnabled = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        lastInteractionTime = System.currentTimeMillis();
                        autoScrollEnabled = true;
                        break;
                }
                // Returning false keeps the touch unconsumed, so the pager still handles swipes
                // itself.
                return false;
            }
        });
        // Only one image is added above, so with this setup the pager stays on item 0 and no
        // auto-scroll thread starts.
        if (bannerViews.size() > 1) {
            bannerPager.setCurrentItem(1);
            // 自动循环播放
            startAutoScroll();
        }
    }

    private void loadLoanCompanyInfo() {
        RequestParams params = new RequestParams();
        // Asks only for the first page of 5 companies, so only those entries are scanned for the
        // two names.
        params.addQueryStringParameter("pageSize", "5");
        params.addQueryStringParameter("currentPage", "1");

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/loan/loanCompanyInfoList.do",
                params, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        LogUtils.e("request_failure="
                                + arg0.getExceptionCode() + ";" + arg1);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        LogUtils.i(arg0.result);

                        try {
                            JSONObject jsonObject = new JSONObject(arg0.result);
                            int status = jsonObject.getInt("status");
                            if (0 == status) {

                                // optJSONArray gives null when the key is missing. Tile visibility
                                // is updated only when the array has at least one entry.
                                JSONArray array = jsonObject.optJSONArray("loanCompanyInfoList");
                                JSONObject object;
                                if (array != null && array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        object = array.optJSONObject(i);
                                        // A company name containing the oil-company text marks the
                                        // filling-station tile visible. An exact match on the bank
                                        // name fills the bank tile's tip with its applyNum count.
                                        if (object.optString("companyName").contains("小桔加油")) {
                                            hasOilCompany = true;
                                        } else if (object.optString("companyName").equals("民生银行")) {
                                            // getString throws if applyNum is missing. The catch
                                            // below then stops the loop, and the visibility update
                                            // is skipped.
                                            String tiptText = "最高10万，最快3秒核发 已有" + object.getString("applyNum") + "人浏览";
                                            SpannableString styledText = SpanUtils.sizeAndColorSpanRanges(tiptText, 2, 5, 15, tiptText.length() - 2,
                                                    getResources().getDimensionPixelSize(R.dimen.sp_15), getResources().getColor(R.color.orange_light));
                                            minshengBankTip.setText(styledText);
                                        }
                                    }
                                    fillingStationLayout.setVisibility(hasOilCompany ? View.VISIBLE : View.GONE);

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void startAutoScroll() {
        // The Handler is created in a field initializer, so it runs on the thread that constructs
        // this Thread, here the UI thread from setupBanner. Its callback can therefore change the
        // pager.
        new Thread() {

            Handler handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Resetting the timestamp here makes the loop wait another 3000 ms before it
                    // advances again.
                    lastInteractionTime = System.currentTimeMillis();
                    bannerPager.setCurrentItem(msg.what);
                    return false;
                }
            });

            @Override
            public void run() {
                int count = 0;
                while (true) {
                    if (autoScrollEnabled) {
                        // The loop advances only when it is enabled and more than 3000 ms have
                        // passed since the last touch or advance.
                        if (System.currentTimeMillis() - lastInteractionTime > 3000) {
                            count = bannerPager.getCurrentItem();
                            count++;
                            // Wraps to the first page. Example with 4 pages: current item 3 gives
                            // (3+1)%4 = 0.
                            count = count % bannerPager.getAdapter().getCount();
                            handler.sendEmptyMessage(count);
                        }
                    }
                }
            }
        }.start();
    }

    private void goToLogin() {
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached view may still be attached to a previous container. It is detached first
        // because a view can have only one parent.
        if (rootView != null) {
            ViewGroup vg = (ViewGroup) rootView.getParent();
            if (vg != null) {
                vg.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_service, container,
                    false);
            // Injection and banner setup run only on the first inflate. A reused view keeps its
            // listeners.
            ViewUtils.inject(this, rootView);
            setupBanner();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        loggedIn = AppPrefs.isLoggedIn();
        // The list is fetched again on every resume, so the tile visibility and tip text reflect
        // the latest response.
        loadLoanCompanyInfo();
    }
}
