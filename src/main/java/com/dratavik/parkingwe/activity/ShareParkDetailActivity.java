/*
 * Shows one shared parking space, looked up by the SharedId intent extra. initViews wires the
 * clickable views and calls loadDetail, which posts the user's position, user id and space id. The
 * reply passes through messageHandler, is parsed with Gson into sharedParkingSpace and is rendered
 * by showDetail, which also loads the first photo. Until sharedParkingSpace is set, clicks are
 * ignored and a collect tap is undone. Once it is loaded, the user can open a driving route,
 * toggle the favorite through addCollect or cancelCollect, or open the dialer.
 */
package com.dratavik.parkingwe.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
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
import com.dratavik.parkingwe.bean.SharedParkingSpace;
import com.dratavik.parkingwe.location.BitmapCache;
import com.dratavik.parkingwe.location.MapManager;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.CommonDialog;
import com.dratavik.parkingwe.util.DistanceFormatter;
import com.dratavik.parkingwe.util.ToastUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ 共享车位详情
 */
public class ShareParkDetailActivity extends BaseActivity {

    /**
     * Taken from the shared BitmapCache in initViews; showDetail needs it to load the photo.
     */
    private BitmapUtils bitmapUtils;
    /**
     * Null until a status-0 reply with a non-empty sharedParkingSpace value arrives; clickListener
     * and showCallDialog read it.
     */
    private SharedParkingSpace sharedParkingSpace;

    /**
     * These view fields are bound by xUtils view injection. initViews dereferences them, so they
     * must be bound by the time onCreate calls it.
     */
    @ViewInject(R.id.share_park_detail_progressbar)
    private ProgressBar progressBar;
    @ViewInject(R.id.share_park_detail_photo)
    private ImageView photoView;
    @ViewInject(R.id.share_park_detail_no_photo)
    private ImageView noPhotoView;
    @ViewInject(R.id.share_park_detail_photo_count)
    private TextView photoCountView;
    @ViewInject(R.id.share_park_detail_status)
    private TextView statusView;
    @ViewInject(R.id.share_park_detail_price)
    private TextView priceView;
    @ViewInject(R.id.share_park_detail_name)
    private TextView nameView;
    @ViewInject(R.id.share_park_detail_flag)
    private TextView flagView;
    @ViewInject(R.id.share_park_detail_address_layout)
    private LinearLayout addressLayout;
    @ViewInject(R.id.share_park_detail_address)
    private TextView addressView;
    @ViewInject(R.id.share_park_detail_distance)
    private TextView distanceView;
    @ViewInject(R.id.share_park_detail_date)
    private TextView dateView;
    @ViewInject(R.id.share_park_detail_time)
    private TextView timeView;
    @ViewInject(R.id.share_park_detail_describe)
    private TextView describeView;
    @ViewInject(R.id.share_park_detail_collect)
    private CheckBox collectCheckBox;
    @ViewInject(R.id.share_park_detail_contact)
    private Button contactButton;
    @ViewInject(R.id.share_park_detail_contactName)
    private TextView contactNameView;

    /**
     * Filled by showDetail from up to five image URLs, in order one to five, and passed whole to
     * PhotoActivity.
     */
    private ArrayList<String> photoUrls = new ArrayList<>();

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent;
            // A CheckBox flips its own state before its click listener runs, so before loading the
            // collect case flips it back to undo the tap.
            if (sharedParkingSpace == null) {
                if (view.getId() == R.id.share_park_detail_collect) {
                    collectCheckBox.setChecked(!collectCheckBox.isChecked());
                }
                return;
            }
            switch (view.getId()) {
                case R.id.share_park_detail_address_layout:
                    intent = new Intent(ShareParkDetailActivity.this, DriveRouteActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putDoubleArray("start_latlng", MapManager.getInstance().getLocationOrDefault());
                    // The end point is latitude first, then longitude, taken from the space's
                    // place info.
                    bundle.putDoubleArray("end_latlng", new double[]{sharedParkingSpace.getPlaceInfoLat(), sharedParkingSpace.getPlaceInfoLng()});
                    bundle.putString("parkId", sharedParkingSpace.getPlaceInfoSeq().toString());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case R.id.share_park_detail_collect:
                    // The checked state already reflects the tap, so checked means add a favorite
                    // and unchecked means remove it.
                    if (AppPrefs.isLoggedIn()) {
                        if (collectCheckBox.isChecked()) {
                            addCollect(sharedParkingSpace.getSharedId().toString(), AppPrefs.getUserId());
                        } else {
                            cancelCollect(sharedParkingSpace.getSharedId().toString(), AppPrefs.getUserId());
                        }
                    } else {
                        // Forces the box unchecked for a user who is not logged in, then opens the
                        // login screen.
                        collectCheckBox.setChecked(false);
                        startActivity(new Intent(ShareParkDetailActivity.this, LoginActivity.class));
                    }
                    break;
                case R.id.share_park_detail_contact:
                    // The same number is shown again in the dialog body by showCallDialog.
                    showCallDialog(sharedParkingSpace.getContactPhone());
                    break;
            }
        }
    };

    /**
     * @Parameter 添加收藏
     */
    private void addCollect(String sharedId, String userId) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("sharedId", sharedId);
        params.addQueryStringParameter("userId", userId);
        // Same query-parameter POST as cancelCollect; only the endpoint differs.
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/share/insertFavoriteRecord", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
                // A network failure unchecks the box, rolling back the tick the tap made; a
                // non-zero status does the same below.
                collectCheckBox.setChecked(false);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    int status = object.getInt("status");
                    if (status == 0) {
                        ToastUtils.showToast(R.string.collect_success);
                    } else {
                        collectCheckBox.setChecked(false);
                    }
                } catch (JSONException e) {
                    // An unparsable reply is only printed, and the box stays checked.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * @Parameter 取消收藏
     */
    private void cancelCollect(String sharedId, String userId) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("sharedId", sharedId);
        params.addQueryStringParameter("userId", userId);
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/share/deleteFavoriteRecord", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // Neither a failure nor a non-zero status changes the box here, so it stays as the
                // user left it.
                LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    int status = object.getInt("status");
                    if (status == 0) {
                        ToastUtils.showToast(R.string.cancel_collect);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * @Parameter 加载详情页面数据
     */
    private void loadDetail(String sharedId) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // Fallback coordinates, latitude first, used when neither a current location nor a map
        // center is stored.
        String location[] = new String[]{"22.549297", "114.064392"};
        if (!TextUtils.isEmpty(AppPrefs.getCurrentLocationLatLng())) {
            // Stored positions are "lat,lng" strings, so "22.5,114.0" gives lat 22.5 and lng
            // 114.0. The device location takes precedence over the map center.
            location = AppPrefs.getCurrentLocationLatLng().split(",");
        } else if (!TextUtils.isEmpty(AppPrefs.getCurrentCenterLatLng())) {
            location = AppPrefs.getCurrentCenterLatLng().split(",");
        }
        params.addQueryStringParameter("lat", location[0]);
        params.addQueryStringParameter("lng", location[1]);
        params.addQueryStringParameter("userId", AppPrefs.getUserId());
        params.addQueryStringParameter("sharedId", sharedId);
        params.addQueryStringParameter("operateType", "2");
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/share/getSharedParkingSpaceById", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
                // On network failure the spinner gives way to the no-photo image, and the text
                // fields keep their layout text.
                progressBar.setVisibility(View.GONE);
                noPhotoView.setVisibility(View.VISIBLE);
                ToastUtils.showToast(R.string.no_network);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                // The raw body is queued to messageHandler instead of being parsed here. The
                // handler was created on the activity's thread, so parsing and rendering run there
                // when what 0 is delivered.
                Message message = messageHandler.obtainMessage();
                message.what = 0;
                message.obj = responseInfo.result;
                messageHandler.sendMessage(message);
            }
        });
    }

    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // loadDetail is the only sender, and it always uses what 0.
            if (msg.what == 0) {
                try {
                    JSONObject object = new JSONObject((String) msg.obj);
                    int status = object.getInt("status");
                    if (status == 0) {
                        // A missing key or an empty value leaves sharedParkingSpace null, so the
                        // page stays unfilled and clicks stay ignored.
                        if (object.opt("sharedParkingSpace") != null) {
                            String placeListString = object.getString("sharedParkingSpace");
                            if (!"".equals(placeListString)) {
                                // showDetail calls equals on several string fields of the result,
                                // so the reply must include them.
                                sharedParkingSpace = new Gson().fromJson(placeListString, new TypeToken<SharedParkingSpace>() {
                                }.getType());
                                showDetail();
                            }
                        }
                    } else {
                        // A non-zero status shows the server's message and leaves
                        // sharedParkingSpace as it was.
                        ToastUtils.showText(object.getString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Returning false lets Handler also pass the message to its own handleMessage.
            return false;
        }
    });

    /**
     * @Parameter 视图初始化
     */
    private void initViews() {
        bitmapUtils = BitmapCache.getInstance(this).getBitmapUtils();
        addressLayout.setOnClickListener(clickListener);
        collectCheckBox.setOnClickListener(clickListener);
        contactButton.setOnClickListener(clickListener);

        // The space id comes only from the SharedId extra of the launching intent.
        String sharedId = getIntent().getStringExtra("SharedId");
        loadDetail(sharedId);
    }

    /**
     * @Parameter 显示详情数据
     */
    @SuppressLint("SetTextI18n")
    private void showDetail() {
        // Each URL is added only when non-null; if only URLs one and three are present, the list
        // holds two entries, with one first.
        if (sharedParkingSpace.getDetailImageUrlOne() != null) {
            photoUrls.add(sharedParkingSpace.getDetailImageUrlOne());
        }

        if (sharedParkingSpace.getDetailImageUrlTwo() != null) {
            photoUrls.add(sharedParkingSpace.getDetailImageUrlTwo());
        }

        if (sharedParkingSpace.getDetailImageUrlThree() != null) {
            photoUrls.add(sharedParkingSpace.getDetailImageUrlThree());
        }
        if (sharedParkingSpace.getDetailImageUrlFour() != null) {
            photoUrls.add(sharedParkingSpace.getDetailImageUrlFour());
        }
        if (sharedParkingSpace.getDetailImageUrlFive() != null) {
            photoUrls.add(sharedParkingSpace.getDetailImageUrlFive());
        }

        // Only the first URL is displayed, while the label counts them all, so three URLs give
        // "3张".
        if (photoUrls.size() > 0) {
            photoCountView.setVisibility(View.VISIBLE);
            photoCountView.setText(photoUrls.size() + "张");

            BitmapDisplayConfig bigDisplayConfig = new BitmapDisplayConfig();
            // RGB_565 stores two bytes per pixel instead of four, and the screen-size cap bounds
            // the decoded bitmap.
            bigDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
            bigDisplayConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(getApplicationContext()));
            // One default drawable serves as both the loading and the failure placeholder.
            Drawable defultDrawable = getApplicationContext().getResources().getDrawable(R.mipmap.default_img);
            bigDisplayConfig.setLoadingDrawable(defultDrawable);
            bigDisplayConfig.setLoadFailedDrawable(defultDrawable);
            DefaultBitmapLoadCallBack<ImageView> defaultBitmapLoadCallBack = new DefaultBitmapLoadCallBack<ImageView>() {
                @Override
                public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    super.onLoadCompleted(container, uri, bitmap, config, from);
                    progressBar.setVisibility(View.GONE);
                    photoView.setVisibility(View.VISIBLE);
                    // The photo becomes clickable only after a successful load, opening
                    // PhotoActivity with every collected URL.
                    photoView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(ShareParkDetailActivity.this, PhotoActivity.class);
                            intent.putStringArrayListExtra("PhotoList", photoUrls);
                            startActivity(intent);
                        }
                    });
                }

                @Override
                public void onLoadStarted(ImageView container, String uri, BitmapDisplayConfig config) {
                    super.onLoadStarted(container, uri, config);
                }

                @Override
                public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                    super.onLoadFailed(container, uri, drawable);
                    // A failed load hides the spinner and shows the no-photo image; photoView gets
                    // no click listener in this case.
                    progressBar.setVisibility(View.GONE);
                    noPhotoView.setVisibility(View.VISIBLE);
                }
            };
            bitmapUtils.display(photoView, photoUrls.get(0), bigDisplayConfig, defaultBitmapLoadCallBack);
        } else {
            // With no URLs, loading is skipped and the placeholder shows straight away.
            progressBar.setVisibility(View.GONE);
            noPhotoView.setVisibility(View.VISIBLE);
        }

        // The status badge shows only when the status is "1".
        statusView.setVisibility(sharedParkingSpace.getStatus().equals("1") ? View.VISIBLE : View.GONE);

        // A price of 300 is shown as ￥300/月.
        priceView.setText("￥" + sharedParkingSpace.getPrice() + "/月");
        nameView.setText(sharedParkingSpace.getPlaceInfoName());
        // Space type "1" shows 室内; any other value shows 室外.
        flagView.setText(sharedParkingSpace.getSpaceType().equals("1") ? "室内" : "室外");
        addressView.setText(sharedParkingSpace.getPlaceInfoAddress());
        // intValue drops the fraction before formatting, so 1234.8 meters becomes 1234.
        distanceView.setText(DistanceFormatter.formatDistanceMeters(sharedParkingSpace.getDistance().intValue(), 0));
        // Date-type codes 0, 1 and 2 map to all dates, workdays only and holidays only; any other
        // code leaves the label empty.
        String sharedDateType = "";
        if (sharedParkingSpace.getSharedDateType().equals("0")) {
            sharedDateType = "全部日期";
        } else if (sharedParkingSpace.getSharedDateType().equals("1")) {
            sharedDateType = "仅工作日";
        } else if (sharedParkingSpace.getSharedDateType().equals("2")) {
            sharedDateType = "仅节假日";
        }

        dateView.setText(sharedDateType);
        timeView.setText(sharedParkingSpace.getSharedTimePeriod());
        describeView.setText(sharedParkingSpace.getDescription());
        // setChecked here does not reach clickListener, which only hears clicks, so loading the
        // favorite flag sends no request.
        collectCheckBox.setChecked(sharedParkingSpace.getFavoriteFlag().equals("1"));
        contactNameView.setText(sharedParkingSpace.getContactName());
    }

    /**
     * @Parameter 显示拨打电话对话框
     */
    private void showCallDialog(final String phone) {
        // phone is final so the callback can use it; position 1 is the second button, "呼叫".
        CommonDialog cDialog = new CommonDialog(this, R.style.CommonDialog, new CommonDialog.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (position == 1) {
                    // ACTION_DIAL opens the dialer with the number filled in and leaves placing
                    // the call to the user.
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
                }
            }
        });

        cDialog.hideTitle();
        cDialog.hideTitleLine();
        cDialog.setBodyText(sharedParkingSpace.getContactPhone(), 0);
        cDialog.addBottomButtons(new String[]{"取消", "呼叫"}, new int[]{R.color.gray_medium, R.color.orange_light});
        cDialog.setCancelOnTouchOutside(true);
        cDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_park_detail);
        setTitle(getString(R.string.share_park_detail));
        initViews();
    }

    @Override
    protected void onDestroy() {
        if (messageHandler != null) {
            // Drops any reply message still queued, so it is not parsed and rendered after the
            // activity is destroyed.
            messageHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

}
