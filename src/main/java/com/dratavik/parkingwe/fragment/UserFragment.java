/*
 * Builds the user tab: a header with avatar, name and VIP state, badges for unpaid and
 * pending-admission orders, wallet, points and coupon figures, and one click listener that opens
 * the matching screen or the login screen. Each onResume calls refreshLoginState, which resets the
 * widgets when logged out, or calls loadUserInfo when logged in. Only after that response confirms
 * the phone number does loadHomeData send four more requests in parallel. Their callbacks write
 * both the views and the order and park id fields, and the click listener later reads those views
 * and fields to pick which activity to start.
 */
package com.dratavik.parkingwe.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.BalanceRechargeActivity;
import com.dratavik.parkingwe.activity.CarPortActivity;
import com.dratavik.parkingwe.activity.CardCouponActivity;
import com.dratavik.parkingwe.activity.IntegralActivity;
import com.dratavik.parkingwe.activity.LoginActivity;
import com.dratavik.parkingwe.activity.OpenMembershipActivity;
import com.dratavik.parkingwe.activity.OrderDetailsActivity;
import com.dratavik.parkingwe.activity.OrderDetailsDaxingActivity;
import com.dratavik.parkingwe.activity.OrderGreenTownActivity;
import com.dratavik.parkingwe.activity.ParkCollectActivity;
import com.dratavik.parkingwe.activity.ReserveOrderListActivity;
import com.dratavik.parkingwe.activity.SettingActivity;
import com.dratavik.parkingwe.activity.ShareParkListActivity;
import com.dratavik.parkingwe.activity.UserInfoActivity;
import com.dratavik.parkingwe.activity.VIPMembershipActivity;
import com.dratavik.parkingwe.activity.WebActivity;
import com.dratavik.parkingwe.bean.InteRewardStatus;
import com.dratavik.parkingwe.bean.OrderInfo;
import com.dratavik.parkingwe.bean.PageBean;
import com.dratavik.parkingwe.bean.TUserAppuserRegisterreward;
import com.dratavik.parkingwe.bean.UnpaidOrderDetail;
import com.dratavik.parkingwe.bean.UserInfoBean;
import com.dratavik.parkingwe.location.BitmapCache;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.CountDownHelper;
import com.dratavik.parkingwe.util.DensityUtils;
import com.dratavik.parkingwe.util.NumberFormatUtils;
import com.dratavik.parkingwe.util.RapidClickChecker;
import com.dratavik.parkingwe.util.SessionCleaner;
import com.dratavik.parkingwe.util.SpanUtils;
import com.dratavik.parkingwe.util.StatusBarHelper;
import com.dratavik.parkingwe.util.ToastUtils;
import com.dratavik.parkingwe.view.CircleImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的-Fragment
 */
public class UserFragment extends BaseFragment {

    /**
     * Header container; bindListeners adds the status bar height to its layout height unless a
     * navigation bar is reported.
     */
    @ViewInject(R.id.user_layout)
    private LinearLayout userLayout;
    /**
     * Gets a white or VIP image background from setVipState, and top padding equal to the status
     * bar height in bindListeners.
     */
    @ViewInject(R.id.top_layout)
    private LinearLayout topLayout;
    /**
     * Enabled state, label and padding are set only through setSignButton.
     */
    @ViewInject(R.id.title_sign)
    private Button signButton;
    @ViewInject(R.id.title_news)
    private ImageView newsButton;

    /**
     * Shown for VIP users; for others it is INVISIBLE rather than GONE, so its space in the layout
     * is kept.
     */
    @ViewInject(R.id.top_crown_image)
    private ImageView crownImage;
    @ViewInject(R.id.user_image)
    private CircleImageView userImage;
    /**
     * loginText and nameText are never visible together; refreshLoginState picks one from
     * isLoggedIn.
     */
    @ViewInject(R.id.user_login)
    private TextView loginText;
    @ViewInject(R.id.user_name)
    private TextView nameText;

    @ViewInject(R.id.user_unpaid)
    private TextView unpaidText;
    /**
     * Shows either a 45dp countdown or an 18dp "1" badge, depending on the unpaid order returned.
     */
    @ViewInject(R.id.user_unpaid_time)
    private TextView unpaidTimeText;
    @ViewInject(R.id.user_admission)
    private TextView admissionText;
    /**
     * Holds the page totalCount from loadOrderList as text; the admission click compares that text
     * with "1".
     */
    @ViewInject(R.id.user_admission_count)
    private TextView admissionCountText;
    @ViewInject(R.id.user_order)
    private TextView orderText;

    @ViewInject(R.id.open_vip_text)
    private TextView openVipText;
    @ViewInject(R.id.open_vip_button)
    private Button openVipButton;
    /**
     * Visible only for VIP users; the user_vip click reads this visibility as the VIP flag.
     */
    @ViewInject(R.id.open_vip_equity)
    private TextView vipEquityText;
    @ViewInject(R.id.user_vip)
    private LinearLayout vipLayout;

    @ViewInject(R.id.user_vip_text)
    private TextView vipText;
    @ViewInject(R.id.user_balance)
    private LinearLayout balanceLayout;
    @ViewInject(R.id.user_balance_text)
    private TextView balanceText;
    @ViewInject(R.id.user_integral)
    private LinearLayout integralLayout;
    @ViewInject(R.id.user_integral_points)
    private TextView integralText;
    @ViewInject(R.id.user_coupon)
    private LinearLayout couponLayout;
    @ViewInject(R.id.user_coupon_number)
    private TextView couponText;
    @ViewInject(R.id.user_carport)
    private TextView carportView;
    @ViewInject(R.id.user_share)
    private TextView shareText;
    @ViewInject(R.id.user_collect)
    private TextView collectView;
    @ViewInject(R.id.user_service)
    private TextView serviceView;
    @ViewInject(R.id.user_setup)
    private TextView setupView;
    @ViewInject(R.id.user_apply)
    private TextView applyView;

    /**
     * Kept across onCreateView calls, so the layout is inflated, injected and wired only once per
     * fragment instance.
     */
    private View rootView;
    /**
     * Assigned in bindListeners and used by loadUserInfo to load the avatar URL into userImage.
     */
    private BitmapUtils bitmapUtils;
    /**
     * Cached copy of AppPrefs.isLoggedIn, refreshed in refreshLoginState; the click listener
     * checks this copy, not the preference.
     */
    private boolean isLoggedIn;
    /**
     * Last countdown started for the unpaid order; loadUnpaidOrder cancels it before applying a
     * new response so only one timer writes to unpaidTimeText.
     */
    private CountDownHelper countDownHelper;

    /**
     * Set by the unpaid-order response and sent as "OrderId" when the unpaid badge is tapped.
     */
    private String unpaidOrderId;
    /**
     * Taken from the first item of the order list response; keeps its old value if a later list
     * comes back empty.
     */
    private String admissionOrderId;
    private int parkId;
    /**
     * placeInfoSeq of that same first list item, used to choose the order detail activity.
     */
    private int admissionParkId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuse path: a cached root may still be attached to the container of an earlier view, and
        // Android throws if a view with a parent is added again, so it is detached first.
        if (rootView != null) {
            ViewGroup viewGroup = (ViewGroup) rootView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(rootView);
            }
        } else {
            // attachToRoot is false because the fragment manager attaches the returned view to the
            // container itself.
            rootView = inflater.inflate(R.layout.fragment_user, container, false);

            // Fills every @ViewInject field from rootView; must run before bindListeners, which
            // uses those fields.
            ViewUtils.inject(this, rootView);

            bindListeners();
        }

        return rootView;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void bindListeners() {
        // Every clickable view shares one listener, which dispatches on the view id.
        signButton.setOnClickListener(clickListener);
        newsButton.setOnClickListener(clickListener);
        userImage.setOnClickListener(clickListener);
        loginText.setOnClickListener(clickListener);
        unpaidText.setOnClickListener(clickListener);
        admissionText.setOnClickListener(clickListener);
        orderText.setOnClickListener(clickListener);
        openVipButton.setOnClickListener(clickListener);
        vipEquityText.setOnClickListener(clickListener);
        vipLayout.setOnClickListener(clickListener);
        balanceLayout.setOnClickListener(clickListener);
        integralLayout.setOnClickListener(clickListener);
        couponLayout.setOnClickListener(clickListener);
        applyView.setOnClickListener(clickListener);
        carportView.setOnClickListener(clickListener);
        collectView.setOnClickListener(clickListener);
        serviceView.setOnClickListener(clickListener);
        setupView.setOnClickListener(clickListener);
        shareText.setOnClickListener(clickListener);

        // Taken here because this method runs once per fragment instance, before any onResume can
        // start loadUserInfo.
        bitmapUtils = BitmapCache.getInstance(getActivity()).getBitmapUtils();

        // When a navigation bar is reported, the method stops here and the header keeps its layout
        // height with no added padding.
        if (StatusBarHelper.getInstance().hasNavigationBar(getActivity())) {
            return;
        }

        // The height grows by the same amount that is then added as top padding, so the content
        // below keeps its size. For example, with a 72px status bar a 600px header becomes 672px
        // and the content starts 72px lower.
        ViewGroup.LayoutParams layoutParams = userLayout.getLayoutParams();
        layoutParams.height += StatusBarHelper.getInstance().getStatusBarHeight(getActivity());
        userLayout.setLayoutParams(layoutParams);

        topLayout.setPadding(0, StatusBarHelper.getInstance().getStatusBarHeight(getActivity()), 0, 0);
    }

    /**
     * A field initialiser, so it already exists when bindListeners hands it to the views.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps that RapidClickChecker reports as too close to the previous one are dropped
            // before any dispatch.
            if (RapidClickChecker.isRapidClick()) {
                return;
            }

            switch (v.getId()) {
                // Opens WebActivity with WebFlags 7 and the user id passed as a query string in
                // WebParams.
                case R.id.title_news:
                    if (isLoggedIn) {
                        Intent intent1 = new Intent(getActivity(), WebActivity.class);
                        intent1.putExtra("WebFlags", 7);
                        intent1.putExtra("WebParams", "userId=" + AppPrefs.getUserId());
                        startActivity(intent1);
                    } else {
                        gotoLogin();
                    }
                    break;
                // Sends the sign request; on success the callback disables this button and shows
                // the reward dialog.
                case R.id.title_sign:
                    if (isLoggedIn) {
                        loadSignRewards(AppPrefs.getUserId());
                    } else {
                        gotoLogin();
                    }
                    break;
                case R.id.user_image:
                    if (isLoggedIn) {
                        startActivity(new Intent(getActivity(), UserInfoActivity.class));
                    } else {
                        gotoLogin();
                    }
                    break;
                // Always opens login; loginText is only visible while logged out, so in practice
                // it is tapped in that state.
                case R.id.user_login:
                    gotoLogin();
                    break;
                // The visibility of unpaidTimeText is the only "has an unpaid order" flag here.
                // loadUnpaidOrder makes it visible, and refreshLoginState or a response without an
                // unpaid order hides it.
                case R.id.user_unpaid:
                    if (isLoggedIn) {
                        if (unpaidTimeText.getVisibility() == View.VISIBLE) {
                            // parkId is written only by loadUnpaidOrder, so it is the park of the
                            // unpaid order.
                            String parkIds = PrefsUtils.getString("GreenTownParkId", "");
                            // If the stored GreenTownParkId string contains parkId as text, the
                            // GreenTown detail opens; otherwise park 178378 gets the Daxing detail
                            // and any other park the generic one. Example: with "101,205" stored
                            // and parkId 205, OrderGreenTownActivity opens.
                            Intent intent2 = new Intent(getActivity(), parkIds.contains("" + parkId)
                                    ? OrderGreenTownActivity.class : parkId == 178378 ?
                                    OrderDetailsDaxingActivity.class : OrderDetailsActivity.class);
                            intent2.putExtra("OrderId", unpaidOrderId);
                            startActivity(intent2);
                        } else {
                            ToastUtils.showText("暂无待支付订单");
                        }
                    } else {
                        gotoLogin();
                    }
                    break;
                case R.id.user_admission:
                    if (isLoggedIn) {
                        // The count is visible only when the last order list response had a
                        // totalCount above zero.
                        if (admissionCountText.getVisibility() == View.VISIBLE) {
                            // With exactly one pending order its detail opens directly. With more,
                            // the list opens with OrderStatus 2, the same status that loadHomeData
                            // requests.
                            if ("1".equals(admissionCountText.getText().toString())) {
                                // This uses the same activity choice as the unpaid-order branch,
                                // based on the admission order's own admissionParkId field.
                                String parkIds = PrefsUtils.getString("GreenTownParkId", "");
                                Intent intent2 = new Intent(getActivity(), parkIds.contains("" + admissionParkId)
                                        ? OrderGreenTownActivity.class : admissionParkId == 178378 ?
                                        OrderDetailsDaxingActivity.class : OrderDetailsActivity.class);
                                intent2.putExtra("OrderId", admissionOrderId);
                                startActivity(intent2);
                            } else {
                                Intent intent2 = new Intent(getActivity(), ReserveOrderListActivity.class);
                                intent2.putExtra("OrderStatus", 2);
                                startActivity(intent2);
                            }
                        } else {
                            ToastUtils.showText("暂无待入场订单");
                        }
                    } else {
                        gotoLogin();
                    }
                    break;
                case R.id.user_order:
                    if (isLoggedIn) {
                        Intent intent3 = new Intent(getActivity(), ReserveOrderListActivity.class);
                        startActivity(intent3);
                    } else {
                        gotoLogin();
                    }
                    break;
                // Opens the membership purchase screen; only logged-in users get there, others go
                // to login.
                case R.id.open_vip_button:
                    if (isLoggedIn) {
                        startActivity(new Intent(getActivity(), OpenMembershipActivity.class));
                    } else {
                        gotoLogin();
                    }
                    break;
                // The VIP equity page opens without any login check.
                case R.id.open_vip_equity:
                    startActivity(new Intent(getActivity(), VIPMembershipActivity.class));
                    break;
                // VIP users, marked by a visible vipEquityText, go to the membership page; others
                // go to the purchase page.
                case R.id.user_vip:
                    if (isLoggedIn) {
                        startActivity(new Intent(getActivity(), vipEquityText.getVisibility() == View.VISIBLE ?
                                VIPMembershipActivity.class : OpenMembershipActivity.class));
                    } else {
                        gotoLogin();
                    }
                    break;
                // The balance, points and coupon rows below follow the same pattern: logged in
                // opens the screen, otherwise login.
                case R.id.user_balance:
                    if (isLoggedIn) {
                        startActivity(new Intent(getActivity(), BalanceRechargeActivity.class));
                    } else {
                        gotoLogin();
                    }
                    break;
                case R.id.user_integral:
                    if (isLoggedIn) {
                        startActivity(new Intent(getActivity(), IntegralActivity.class));
                    } else {
                        gotoLogin();
                    }
                    break;
                case R.id.user_coupon:
                    if (isLoggedIn) {
                        startActivity(new Intent(getActivity(), CardCouponActivity.class));
                    } else {
                        gotoLogin();
                    }
                    break;
                // Car port and collected-park screens also need login.
                case R.id.user_carport:
                    if (isLoggedIn) {
                        startActivity(new Intent(getActivity(), CarPortActivity.class));
                    } else {
                        gotoLogin();
                    }
                    break;
                case R.id.user_collect:
                    if (isLoggedIn) {
                        startActivity(new Intent(getActivity(), ParkCollectActivity.class));
                    } else {
                        gotoLogin();
                    }
                    break;
                // The service page opens whether or not the user is logged in, using WebFlags 8
                // and no parameters.
                case R.id.user_service:
                    Intent intent2 = new Intent(getActivity(), WebActivity.class);
                    intent2.putExtra("WebFlags", 8);
                    startActivity(intent2);
                    break;
                // Settings also open without a login check.
                case R.id.user_setup:
                    startActivity(new Intent(getActivity(), SettingActivity.class));
                    break;
                // WebFlags 13 with the user id plus "from=app" in WebParams.
                case R.id.user_apply:
                    if (isLoggedIn) {
                        Intent intent1 = new Intent(getActivity(), WebActivity.class);
                        intent1.putExtra("WebFlags", 13);
                        intent1.putExtra("WebParams", "userId=" + AppPrefs.getUserId() + "&from=app");
                        startActivity(intent1);
                    } else {
                        gotoLogin();
                    }
                    break;
                // The shared park list needs login.
                case R.id.user_share:
                    if (isLoggedIn) {
                        startActivity(new Intent(getActivity(), ShareParkListActivity.class));
                    } else {
                        gotoLogin();
                    }
                    break;
            }
        }
    };

    /**
     * Runs on every onResume, so state is re-read each time the user returns from any screen
     * started here.
     */
    private void refreshLoginState() {
        isLoggedIn = AppPrefs.isLoggedIn();
        loginText.setVisibility(isLoggedIn ? View.GONE : View.VISIBLE);
        nameText.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);

        // Logged-out branch: clears everything the network callbacks may have set, so the previous
        // account's avatar, badges and wallet figures do not stay on screen. The sign button is
        // re-enabled so a tap leads to login.
        if (!isLoggedIn) {
            setVipState("0");
            userImage.setImageResource(R.mipmap.center_pic);
            unpaidTimeText.setVisibility(View.GONE);
            admissionCountText.setVisibility(View.GONE);

            balanceText.setText("");
            integralText.setText("");
            couponText.setText("");

            setSignButton(true);
        } else {
            // Only the user info request starts here; the other four requests wait for its
            // response in loadUserInfo.
            loadUserInfo(AppPrefs.getUserId());
        }
    }

    /**
     * Sends four independent requests whose responses can arrive in any order; each callback
     * updates only its own views and fields. The order list is queried by mobile with status "2",
     * type "100", page "1" and page size "10", the others by user id.
     */
    private void loadHomeData() {
        loadUnpaidOrder(AppPrefs.getUserId());
        loadOrderList(AppPrefs.getMobile(), "2", "100", "1", "10");
        loadIntegral(AppPrefs.getUserId());
        loadSignStatus(AppPrefs.getUserId());
    }

    // 个人账户
    private void loadUserInfo(final String userId) {
        // The user id goes as a query string parameter even though the request method is POST.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", userId);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.secondPath +
                "/user/getUserPersonalInfo", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // Continues only when status is 0 and personalInfo is present and not empty;
                    // any other response leaves the screen unchanged.
                    if (0 == jsonObject.getInt("status") && jsonObject.opt("personalInfo") != null) {
                        String json_string = jsonObject.getString("personalInfo");
                        if (!"".equals(json_string)) {
                            Gson gson = new Gson();
                            UserInfoBean userInfoBean = gson.fromJson(json_string, new
                                    TypeToken<UserInfoBean>() {
                                    }.getType());
                            // The returned phone must equal the stored mobile. A null bean or a
                            // different phone clears the login state and opens the login screen
                            // instead of loading anything more.
                            if (userInfoBean != null && userInfoBean.getAppuserInfoPhone().equals(AppPrefs.getMobile())) {
                                // The remaining data loads only after this identity check, and
                                // because every resume repeats it, each resume sends all five
                                // requests again.
                                loadHomeData();
                                // The avatar URL is also stored as "UserInfoPicture"; with no
                                // picture, the default image is shown and an empty string is
                                // stored.
                                if (userInfoBean.getAppuserInfoPicture() != null && !TextUtils.isEmpty(userInfoBean.getAppuserInfoPicture())) {
                                    bitmapUtils.display(userImage, userInfoBean.getAppuserInfoPicture(), new DefaultBitmapLoadCallBack<>());
                                    PrefsUtils.putDefault("UserInfoPicture", userInfoBean.getAppuserInfoPicture());
                                } else {
                                    userImage.setImageResource(R.mipmap.center_pic);
                                    PrefsUtils.putDefault("UserInfoPicture", "");
                                }

                                if (userInfoBean.getAppuserInfoName() != null && !TextUtils.isEmpty(userInfoBean.getAppuserInfoName())) {
                                    nameText.setText(userInfoBean.getAppuserInfoName());
                                } else {
                                    // With no name set, the phone is masked as its first three
                                    // characters, four asterisks, then everything from index 7 on;
                                    // 13812345678 becomes 138****5678.
                                    nameText.setText(userInfoBean.getAppuserInfoPhone().substring(0, 3) +
                                            "****" + userInfoBean.getAppuserInfoPhone().substring(7));
                                }

                                // The VIP flag, wallet values and coupon count come from the same
                                // bean; vip price and wallet values are also written to the
                                // default prefs.
                                setVipState(userInfoBean.getIsVip());
                                showWallet(userInfoBean.getWalletFlag(), userInfoBean.getWalletBalance());
                                showCouponCount(userInfoBean.getCoutUserCoupon());
                                PrefsUtils.putDefault("vip_price", userInfoBean.getVipPrice());
                                PrefsUtils.putDefault("wallet_flag", userInfoBean.getWalletFlag());
                                PrefsUtils.putDefault("wallet_balance", userInfoBean.getWalletBalance());
                            } else {
                                SessionCleaner.clearLoginState();
                                gotoLogin();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Failures are only logged; the views keep whatever they showed before.
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
            }
        });
    }

    // 获取待支付订单
    private void loadUnpaidOrder(String userId) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", userId);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.firstPath +
                "/order/getUnpaidOrderDetail.do", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // Runs before the status check, so any parsed response stops the old
                    // countdown, including one with no unpaid order.
                    if (countDownHelper != null) {
                        countDownHelper.cancel();
                    }

                    // Success is status 0. The badge is hidden when status is 0 but the detail
                    // is null.
                    if (0 == jsonObject.getInt("status")) {
                        if (!jsonObject.isNull("unpaidOrderDetail")) {
                            String json_string = jsonObject.getString("unpaidOrderDetail");
                            Gson gson = new Gson();
                            UnpaidOrderDetail unpaidOrderDetail = gson.fromJson(json_string, new
                                    TypeToken<UnpaidOrderDetail>() {
                                    }.getType());
                            // The only place parkId and unpaidOrderId are written; the unpaid
                            // click reads them later.
                            parkId = unpaidOrderDetail.getParkId();
                            unpaidOrderId = unpaidOrderDetail.getOrderId();
                            unpaidTimeText.setVisibility(View.VISIBLE);
                            // For park 178378 with seconds equal to "0", an 18dp oval badge with
                            // "1" replaces the countdown. Every other case gets a 45dp rectangle
                            // and a countdown from the seconds value, for example 900.
                            if (parkId == 178378 && unpaidOrderDetail.getSeconds().equals("0")) {
                                unpaidTimeText.getLayoutParams().width = DensityUtils.dpToPx(18f);
                                unpaidTimeText.setText("1");
                                // AppStyles "0" selects the drawables ending in 1; any other style
                                // uses the plain ones.
                                unpaidTimeText.setBackgroundResource(AppPrefs.getAppStyles().equals("0") ?
                                        R.drawable.shape_oval_stroke1 : R.drawable.shape_oval_stroke);
                            } else {
                                unpaidTimeText.getLayoutParams().width = DensityUtils.dpToPx(45f);
                                unpaidTimeText.setBackgroundResource(AppPrefs.getAppStyles().equals("0") ?
                                        R.drawable.shape_rectangle_stroke1 : R.drawable.shape_rectangle_stroke);
                                // The seconds value arrives as a string and is parsed into the
                                // countdown's starting value.
                                countDownHelper = new CountDownHelper(unpaidTimeText, Integer.parseInt(unpaidOrderDetail.getSeconds()), 1);
                                countDownHelper.start();
                            }
                        } else {
                            unpaidTimeText.setVisibility(View.GONE);
                        }
                    } else {
                        unpaidTimeText.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
            }
        });
    }

    // 获取待入车订单
    private void loadOrderList(String mobile, String status, String type, String currentPage, String pageSize) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("mobile", mobile);
        params.addQueryStringParameter("status", status);
        params.addQueryStringParameter("type", type);
        params.addQueryStringParameter("currentPage", currentPage);
        params.addQueryStringParameter("pageSize", pageSize);

        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.firstPath + "/order/getOrderList.do",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            if (0 == jsonObject.getInt("status")) {
                                // Only the first list element is read; its order id and
                                // placeInfoSeq feed the single-order shortcut in the admission
                                // click.
                                if (!jsonObject.isNull("orderInfoList")) {
                                    String json_string = jsonObject.getString("orderInfoList");
                                    Gson gson = new Gson();
                                    List<OrderInfo> orderInfoList = gson.fromJson(json_string,
                                            new TypeToken<List<OrderInfo>>() {
                                            }.getType());
                                    if (orderInfoList != null && orderInfoList.size() > 0) {
                                        admissionOrderId = orderInfoList.get(0).getOrderId();
                                        admissionParkId = orderInfoList.get(0).getPlaceInfoSeq();
                                    }
                                }

                                // The badge shows page.totalCount, not the list size. A totalCount
                                // of 3 with page size 10 shows "3", and tapping it opens the list
                                // rather than a single order.
                                if (!jsonObject.isNull("page")) {
                                    String json_string_page = jsonObject.getString("page");
                                    Gson gson_page = new Gson();
                                    PageBean pageBean = gson_page.fromJson(json_string_page, new TypeToken<PageBean>() {
                                    }.getType());
                                    if (0 < pageBean.getTotalCount()) {
                                        admissionCountText.setText(pageBean.getTotalCount() + "");
                                        admissionCountText.setVisibility(View.VISIBLE);
                                    } else {
                                        admissionCountText.setVisibility(View.GONE);
                                    }
                                } else {
                                    admissionCountText.setVisibility(View.GONE);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
                    }
                });
    }

    // 查询用户签到状态
    private void loadSignStatus(String userId) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", userId);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.firstPath +
                "/integrationReward/checkSignStatus", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // Here success is status 1, unlike user info and unpaid orders, where it is 0.
                    // A signStatus of "0" enables the button, and any other value disables it.
                    if (1 == jsonObject.getInt("status")) {
                        String json_string = jsonObject.getString("inteRewardStatus");
                        Gson gson = new Gson();
                        InteRewardStatus inteRewardStatus = gson.fromJson(json_string, new TypeToken<InteRewardStatus>() {
                        }.getType());
                        setSignButton(inteRewardStatus.getSignStatus().equals("0"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
            }
        });
    }

    // 签到并获取积分奖励
    private void loadSignRewards(final String userId) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", userId);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.firstPath +
                "/integrationReward/getIntegrationRewardBySign", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // Needs status 1 and a non-empty reward list; signNum, todayNum and
                    // tomorrowNum are read from the top level of the same response.
                    if (1 == jsonObject.getInt("status") && jsonObject.opt("tUserAppuserRegisterrewards") != null) {
                        String json_string = jsonObject.getString("tUserAppuserRegisterrewards");
                        if (!"".equals(json_string)) {
                            Gson gson = new Gson();
                            List<TUserAppuserRegisterreward> sign_rewards = gson.fromJson(json_string,
                                    new TypeToken<List<TUserAppuserRegisterreward>>() {
                                    }.getType());
                            if (sign_rewards != null && sign_rewards.size() > 0) {
                                // The button is disabled before the dialog opens, so a second tap
                                // cannot send another sign request.
                                setSignButton(false);
                                showSignDialog(jsonObject.getInt("signNum"), jsonObject.getInt("todayNum"),
                                        jsonObject.getInt("tomorrowNum"), sign_rewards);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
            }
        });
    }

    // 查询用户积分规则
    @SuppressLint("SetTextI18n")
    private void loadIntegral(String userId) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", userId);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.firstPath + "/gift/getMyIntegralRules",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            // This endpoint reports success as code 100 and nests its values in
                            // "data".
                            if (100 == jsonObject.getInt("code")) {
                                JSONObject data = jsonObject.getJSONObject("data");

                                // The points balance is shown with the "积分" suffix and also cached
                                // under "integralSum".
                                integralText.setText(data.getInt("appuserInfoSurpulsBalance") + "积分");
                                PrefsUtils.putDefault("integralSum", data.getInt("appuserInfoSurpulsBalance"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
                    }
                });
    }

    /**
     * Just starts the login screen; when the user comes back, onResume re-reads the login state.
     */
    private void gotoLogin() {
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    /**
     * true gives the sign label, enabled, with 20dp left padding; false gives the already-signed
     * label, disabled, with 13dp.
     */
    private void setSignButton(boolean b) {
        signButton.setEnabled(b);
        signButton.setText(getString(b ? R.string.sign : R.string.already_sign));
        signButton.setPadding(DensityUtils.dpToPx(b ? 20f : 13f), 0, 0, 0);
    }

    private void showWallet(String walletFlag, double walletBalance) {
        // The balance shows only when walletFlag is "1", as the two-decimal formatted value plus
        // "元"; any other flag leaves the text empty.
        balanceText.setText(walletFlag.equals("1") ? NumberFormatUtils.formatTwoDecimals(walletBalance) + "元" : "");
    }

    private void showCouponCount(int couponCount) {
        // A positive count shows in orange; zero or a negative count both show "0张" in grey.
        if (couponCount > 0) {
            couponText.setText(couponCount + "张");
            couponText.setTextColor(0xffffa726);
        } else {
            couponText.setText("0张");
            couponText.setTextColor(0xffb2b2b2);
        }
    }

    /**
     * Only "0" counts as non-VIP; any other string, such as "1", switches the whole header, crown,
     * button and row to the VIP look.
     */
    private void setVipState(String isVip) {
        topLayout.setBackgroundResource(isVip.equals("0") ? R.color.white : R.mipmap.vip_user_bg);
        crownImage.setVisibility(isVip.equals("0") ? View.INVISIBLE : View.VISIBLE);

        openVipText.setText(isVip.equals("0") ? "开通VIP会员享先出后付" : "会员 VIP");
        openVipButton.setVisibility(isVip.equals("0") ? View.VISIBLE : View.GONE);
        vipEquityText.setVisibility(isVip.equals("0") ? View.GONE : View.VISIBLE);
        vipText.setText(isVip.equals("0") ? "开通享先出后付 未开通" : "已开通");
    }

    @SuppressLint("SetTextI18n")
    private void showSignDialog(int signNum, int todayNum, int tomorrowNum, List<TUserAppuserRegisterreward> appuserRegisterrewardList) {
        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_sign, null);
        ImageView closeImage = view.findViewById(R.id.dialog_sign_close);
        TextView dayText = view.findViewById(R.id.dialog_sign_day);
        TextView todayText = view.findViewById(R.id.dialog_sign_today);
        TextView tomorrowText = view.findViewById(R.id.dialog_sign_tomorrow);
        Button button1 = view.findViewById(R.id.dialog_sign_button1);
        Button button2 = view.findViewById(R.id.dialog_sign_button2);
        Button button3 = view.findViewById(R.id.dialog_sign_button3);
        Button button4 = view.findViewById(R.id.dialog_sign_button4);
        Button button5 = view.findViewById(R.id.dialog_sign_button5);
        Button button6 = view.findViewById(R.id.dialog_sign_button6);
        Button button7 = view.findViewById(R.id.dialog_sign_button7);

        dayText.setText("连续签到" + signNum + "天");

        // The 6 equals the length of the six-character prefix before todayNum, which is where the
        // styled part starts.
        todayText.setText(SpanUtils.sizeAndColorSpan("今日签到获得" + todayNum + "积分", 6, 0,
                getResources().getDimensionPixelSize(R.dimen.sp_18), getResources().getColor(R.color.orange_light)));
        tomorrowText.setText("明日签到可得" + tomorrowNum + "积分");

        // The cases fall through on purpose: case N runs every case below it, so buttons 2 to N
        // are enabled, unpadded, stripped of drawables and given two-line labels. In case 1,
        // buttons above signNum get single-line labels. With signNum 3, buttons 3 and 2 are
        // marked, buttons 7 to 4 get plain text, and the check signNum < 3 stops there.
        switch (signNum) {
            case 7:
                button7.setEnabled(true);
                button7.setPadding(0, 0, 0, 0);
                button7.setText("+" + appuserRegisterrewardList.get(6).getAppuserRegisterewardNum() + "\n积分");
                button7.setCompoundDrawables(null, null, null, null);
            case 6:
                button6.setEnabled(true);
                button6.setPadding(0, 0, 0, 0);
                button6.setText("+" + appuserRegisterrewardList.get(5).getAppuserRegisterewardNum() + "\n积分");
                button6.setCompoundDrawables(null, null, null, null);
            case 5:
                button5.setEnabled(true);
                button5.setPadding(0, 0, 0, 0);
                button5.setText("+" + appuserRegisterrewardList.get(4).getAppuserRegisterewardNum() + "\n积分");
                button5.setCompoundDrawables(null, null, null, null);
            case 4:
                button4.setEnabled(true);
                button4.setPadding(0, 0, 0, 0);
                button4.setText("+" + appuserRegisterrewardList.get(3).getAppuserRegisterewardNum() + "\n积分");
                button4.setCompoundDrawables(null, null, null, null);
            case 3:
                button3.setEnabled(true);
                button3.setPadding(0, 0, 0, 0);
                button3.setText("+" + appuserRegisterrewardList.get(2).getAppuserRegisterewardNum() + "\n积分");
                button3.setCompoundDrawables(null, null, null, null);
            case 2:
                button2.setEnabled(true);
                button2.setPadding(0, 0, 0, 0);
                button2.setText("+" + appuserRegisterrewardList.get(1).getAppuserRegisterewardNum() + "\n积分");
                button2.setCompoundDrawables(null, null, null, null);
            case 1:
                if (signNum < 7) {
                    button7.setText("+" + appuserRegisterrewardList.get(6).getAppuserRegisterewardNum());
                    if (signNum < 6) {
                        button6.setText("+" + appuserRegisterrewardList.get(5).getAppuserRegisterewardNum());
                        if (signNum < 5) {
                            button5.setText("+" + appuserRegisterrewardList.get(4).getAppuserRegisterewardNum());
                            if (signNum < 4) {
                                button4.setText("+" + appuserRegisterrewardList.get(3).getAppuserRegisterewardNum());
                                if (signNum < 3) {
                                    button3.setText("+" + appuserRegisterrewardList.get(2).getAppuserRegisterewardNum());
                                    if (signNum < 2) {
                                        button2.setText("+" + appuserRegisterrewardList.get(1).getAppuserRegisterewardNum());
                                    }
                                }
                            }
                        }
                    }
                }
                // Button 1 always gets the two-line label once any case from 1 to 7 matched; a
                // signNum outside 1 to 7 matches no case and leaves every button as laid out.
                button1.setText("+" + appuserRegisterrewardList.get(0).getAppuserRegisterewardNum() + "\n积分");
                break;
        }

        // The dialog content is sized to the full display width and height.
        final Dialog signDialog = new Dialog(getActivity(), R.style.FloatingDialog);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        signDialog.setContentView(view, new ViewGroup.LayoutParams(display.getWidth(), display.getHeight()));
        signDialog.show();

        // The close icon is the only dismiss action set here.
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signDialog.dismiss();
            }
        });
    }

    /**
     * Refreshing on every resume makes the screen reflect login, logout or payment changes made in
     * any activity started from this fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshLoginState();
    }
}
