/*
 * Drives the parking-reservation form for one park. It reads the park from the launching intent,
 * then sends requests for reservable dates, the user's cars, park details and tips, and fills the
 * form as each response arrives. The time-window dialog, the entry and exit pickers and
 * loadPlanEndTime all feed loadSharePrice, which sets the price and availability and reloads
 * coupons through loadCoupons. Coupon choices live in paired selected and confirmed maps that the
 * coupon dialog edits and commits; together with the wallet balance they set payableMoney.
 * Submitting validates the form and checks for an unpaid order before handing over to dialogs and
 * OrderPayer, and the success screen is reached from the payment callback or from flags read in
 * onResume. Park 178378 takes its own path: its exit time comes from the server, its tips are
 * fixed text and its price may show a discount.
 */
package com.dratavik.parkingwe.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cmbapi.e;
import cmbapi.h;

import com.amap.api.maps.model.LatLng;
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
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.action.ParkNavigator;
import com.dratavik.parkingwe.adapter.CouponAdapter2;
import com.dratavik.parkingwe.adapter.CouponListAdapter;
import com.dratavik.parkingwe.adapter.ViewPagerAdapter;
import com.dratavik.parkingwe.bean.ParkDetailsInfo;
import com.dratavik.parkingwe.bean.ReservedParkingAreaInfo;
import com.dratavik.parkingwe.bean.UnpaidOrderDetail;
import com.dratavik.parkingwe.bean.UserCarInfo;
import com.dratavik.parkingwe.bean.UserCouponBean;
import com.dratavik.parkingwe.location.MapManager;
import com.dratavik.parkingwe.location.OrderPayer;
import com.dratavik.parkingwe.location.PayFlow;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.BroadcastHelper;
import com.dratavik.parkingwe.util.CommonDialog;
import com.dratavik.parkingwe.util.DateTimePickerDialog;
import com.dratavik.parkingwe.util.DateUtils2;
import com.dratavik.parkingwe.util.DialogHelper2;
import com.dratavik.parkingwe.util.DistanceCalculator;
import com.dratavik.parkingwe.util.NumberFormatUtils;
import com.dratavik.parkingwe.util.PaymentDialog;
import com.dratavik.parkingwe.util.PhoneValidator;
import com.dratavik.parkingwe.util.PreciseMath;
import com.dratavik.parkingwe.util.RapidClickChecker;
import com.dratavik.parkingwe.util.SpanUtils;
import com.dratavik.parkingwe.util.ToastUtils;
import com.dratavik.parkingwe.view.PinnedHeaderListView;
import com.dratavik.parkingwe.view.ReserveTimeDialog;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预定停车
 */

public class ReserveParkingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Payment stage flag. loadUnpaidOrder sets it to 1 when the balance is too low and
     * refreshPayType sets it to 2. loadWalletBalance resubmits the reservation only while it is
     * still 1.
     */
    private int payStep;
    /**
     * reserveAvailable is true only after a price request returned status 0, and submitReserve
     * stops while it is false. hasLocation is set in readIntentExtras and decides whether the time
     * dialog waits for a travel-time result.
     */
    private boolean reserveAvailable = false, hasLocation;
    /**
     * Price of the current window as returned by loadSharePrice, before any coupons are applied.
     */
    private double sharePrice;
    /**
     * payableMoney is sharePrice minus the confirmed coupon total, floored at 0. originalPrice is
     * only loaded for park 178378 and is compared with sharePrice to decide whether a discount is
     * shown.
     */
    private double walletBalance, payableMoney, originalPrice;
    @ViewInject(R.id.vip_reserve_name) private TextView tvParkName;
    @ViewInject(R.id.vip_reserve_phone_num_et) private EditText edPhoneNum;
    @ViewInject(R.id.vip_reserve_address) private TextView tvParkAddress;
    @ViewInject(R.id.vip_reserve_car_num_tv) private TextView carNumTv;
    @ViewInject(R.id.vip_reserve_time_in_tv) private TextView timeInTv;
    @ViewInject(R.id.vip_reserve_time_out_tv) private TextView timeOutTv;
    @ViewInject(R.id.vip_reserve_tips) private TextView tipsTv;
    @ViewInject(R.id.vip_reserve_car_num_rl) private RelativeLayout carNumLayout;
    @ViewInject(R.id.vip_reserve_time_interval) private TextView timeIntervalTv;
    @ViewInject(R.id.vip_reserve_time_in_rl) private RelativeLayout timeInLayout;
    @ViewInject(R.id.vip_reserve_time_out_rl) private RelativeLayout timeOutLayoutRl;
    @ViewInject(R.id.vip_reserve_time_out_ll) private LinearLayout timeOutLayout;
    @ViewInject(R.id.vip_reserve_allot_seat_rl) private RelativeLayout allotSeatLayout;
    @ViewInject(R.id.vip_reserve_allot_seat_rg) private RadioGroup allotSeatGroup;
    @ViewInject(R.id.vip_reserve_online_seat_rl) private RelativeLayout onlineSeatLayout;
    @ViewInject(R.id.vip_reserve_online_seat_tv) private TextView onlineSeatTv;
    @ViewInject(R.id.vip_reserve_voucher_rl) private RelativeLayout voucherRl;
    @ViewInject(R.id.vip_reserve_voucher_tv) private TextView voucherTv;
    @ViewInject(R.id.vip_reserve_payment_tv) private TextView paymentTv;
    @ViewInject(R.id.vip_reserve_btn) private Button reserveBtn;
    @ViewInject(R.id.vip_reserve_details) private TextView detailTv;
    @ViewInject(R.id.vip_reserve_number_times_rl) private RelativeLayout numberTimesLayout;
    @ViewInject(R.id.vip_reserve_free_time) private TextView freeTime;
    @ViewInject(R.id.vip_reserve_free_count) private TextView freeCount;
    @ViewInject(R.id.vip_reserve_discount_layout) private LinearLayout discountLayout;
    @ViewInject(R.id.vip_reserve_pay_type) private TextView payTypeTv;
    @ViewInject(R.id.vip_reserve_money) private TextView moneyTv;
    @ViewInject(R.id.vip_reserve_discount) private TextView discountTv;
    private RadioButton availableRadio, unavailableRadio;
    private TextView couponCheckText;
    private LinearLayout noAvailableCouponLayout, noUnavailableCouponLayout;
    /**
     * A single receiver instance handles both registered actions and is unregistered in onDestroy.
     */
    private ActionReceiver actionReceiver = new ActionReceiver();
    /**
     * spaceId is the chosen seat and is reset to "" whenever a time changes. timeInFull keeps the
     * entry time with seconds and is the lower bound of the exit picker.
     */
    private String parkSeq, spaceId, greenTownParkId, timeInFull;
    /**
     * Entry and exit times in "yyyy-MM-dd HH:mm". The price, seat and order requests send these
     * fields, not the TextView texts.
     */
    private String timeInDefaultTip, timeOutDefaultTip;
    /**
     * enablePayTypeStr is the comma-separated list of allowed payment codes from the price
     * response. payType is the chosen code as a string and must parse as an integer when the order
     * is created.
     */
    private String enablePayTypeStr, payType, isVip;
    /**
     * Reservable-date flags from loadLatelyDates; the time dialog is only built when the list
     * contains "1".
     */
    private List<String> dates = new ArrayList<>();
    private List<UserCarInfo> listUserCarInfo = new ArrayList<>();
    /**
     * Unusable coupons shown on the dialog's second page through CouponAdapter2; cleared with the
     * other lists before each coupon reload.
     */
    private List<UserCouponBean> listNoUsedCoupon = new ArrayList<>();
    private CouponListAdapter availableCouponAdapter;
    private CouponAdapter2 notAvailableCouponAdapter;
    private Dialog couponDialog;
    private PaymentDialog paymentDialog;
    private ReserveTimeDialog reserveTimeDialog;
    private Bundle seatBundle;
    /**
     * Null until loadPlanEndTime answers; while it is null, showTimeInPicker falls back to a
     * one-hour window.
     */
    private Double reserveFreeTimes;//每次预定免费停车时长（小时）
    private String outTimeFull, goStartTime, goEndTime, orderId;
    /**
     * Travel time to the park in seconds from DistanceCalculator. When it is above 0 it pushes the
     * default entry time later; otherwise 5 minutes are added.
     */
    private int freeTimeSecond;
    /**
     * Working hint shown while the coupon dialog is open; the close button restores it from
     * selectedCouponHint.
     */
    private String couponSelectionHint;//已选中推荐抵用券
    /**
     * Counts of usable and unusable coupons from loadCoupons; when both are 0 the voucher row is
     * hidden.
     */
    private int useCou = 0, notUseCou = 0;
    // 保持上一次选中的优惠券信息
    private String selectedCouponHint;
    /**
     * The selected maps are the coupon dialog's working copy and the confirmed maps the committed
     * copy. The confirm button copies selected into confirmed, and the close button copies
     * confirmed back. All are keyed by coupon type, so at most one coupon per type is held.
     */
    private Map<String, Map<Integer, Integer>> selectedCouponIds = new HashMap<>();
    private Map<String, Map<Integer, Integer>> confirmedCouponIds = new HashMap<>();
    private Map<String, Double> confirmedCouponMoney = new HashMap<>();
    private Map<String, Long> confirmedCouponCouponId = new HashMap<>();
    private Map<String, Double> selectedCouponMoney = new HashMap<>();
    private Map<String, Long> selectedCouponCouponId = new HashMap<>();
    /**
     * listUsedCoupon holds preselected coupons, listNotUsedCoupon the other usable ones and
     * listUsedParkCoupon the unselected park coupons. All three back CouponListAdapter.
     * loadSharePrice clears them before each reload because loadCoupons only appends.
     */
    private List<UserCouponBean> listUsedCoupon = new ArrayList<>();
    private List<UserCouponBean> listNotUsedCoupon = new ArrayList<>();
    private List<UserCouponBean> listUsedParkCoupon = new ArrayList<>();
    @ViewInject(R.id.vip_reserve_tips0) private TextView tips0;
    @ViewInject(R.id.vip_reserve_tips1) private TextView tips1;
    @ViewInject(R.id.vip_reserve_tips2) private TextView tips2;
    @ViewInject(R.id.vip_reserve_tips3) private TextView tips3;
    @ViewInject(R.id.vip_reserve_tips4) private TextView tips4;
    @ViewInject(R.id.vip_reserve_tips5) private TextView tips5;
    @ViewInject(R.id.vip_reserve_tips6) private TextView tips6;
    @ViewInject(R.id.vip_reserve_voucher_layout) private LinearLayout voucherLayout;
    /**
     * Called with the response after onActivityResult hands its data to cmbapi.b. When the
     * response's field a is 0, it opens the success screen with the park and order ids and closes
     * the form, the same steps as goToSuccess.
     */
    private e cmbPayCallback = new e() {
        @Override public void a(h response) {
            if (response.a == 0) {
                Intent intent = new Intent(ReserveParkingActivity.this, ReserveSuccessActivity.class);
                intent.putExtra("ParkSeq", parkSeq);
                intent.putExtra("OrderId", orderId);
                startActivity(intent);
                finish();
            }
        }
    };

    /**
     * A recharge action triggers a wallet reload that may resubmit the reservation. A seat action
     * sets spaceId and its label directly, without an activity result.
     */
    private class ActionReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals("action_recharge_balance")) {
                    // true lets loadWalletBalance call submitReserve again when payStep is still 1
                    // from an earlier insufficient-balance stop.
                    loadWalletBalance(true);
                } else if (intent.getAction().equals("action_reserve_seat_name")) {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        spaceId = bundle.getString("spaceId");
                        onlineSeatTv.setText(bundle.getString("spaceName"));
                    }
                }
            }
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve_parking);
        setTitle(getString(R.string.vip_reserve_park));
        // readIntentExtras must run before initViews, because initViews tests parkSeq and its
        // requests send it.
        readIntentExtras();
        initViews();
        registerActionReceivers();
    }

    /**
     * Both actions are routed to the same receiver, so the single unregisterReceiver call in
     * onDestroy covers both.
     */
    private void registerActionReceivers() {
        new BroadcastHelper().registerActionReceiver(this, "action_reserve_seat_name", actionReceiver);
        new BroadcastHelper().registerActionReceiver(this, "action_recharge_balance", actionReceiver);
    }

    /**
     * parkSeq comes from the "parkId" extra and is sent as the park id in every request below.
     */
    private void readIntentExtras() {
        parkSeq = getIntent().getStringExtra("parkId");
        String parkAddress = getIntent().getStringExtra("address");
        String parkName = getIntent().getStringExtra("parkName");
        tvParkName.setText(parkName);
        tvParkAddress.setText(parkAddress);
        greenTownParkId = PrefsUtils.getString("GreenTownParkId", "");
        // The exit-time block is hidden when the stored GreenTownParkId string contains this
        // park's id; contains is a plain substring test on that string.
        timeOutLayout.setVisibility(greenTownParkId.contains(parkSeq) ? View.GONE : View.VISIBLE);
        // Park 178378 gets its exit time from the server, so the exit field loses its picker arrow
        // and the free-count row is shown.
        if (parkSeq.equals("178378")) {
            timeOutTv.setCompoundDrawables(null, null, null, null);
            numberTimesLayout.setVisibility(View.VISIBLE);
        }
        // A stored location only counts when the park address contains the stored city.
        // hasLocation then makes loadParkDetails compute the travel time before the time dialog is
        // built.
        if (!TextUtils.isEmpty(AppPrefs.getCurrentLocationLatLng()) && parkAddress.contains(AppPrefs.getLocationCity())) {
            hasLocation = true;
        }
        edPhoneNum.setText(AppPrefs.getMobile());
        // isVip starts from whichever bean type launched the screen; loadParkDetails and the seat
        // radio group can overwrite it later.
        Serializable serializable = getIntent().getSerializableExtra("reserveBean");
        if (serializable instanceof ReservedParkingAreaInfo) {
            isVip = ((ReservedParkingAreaInfo) getIntent().getSerializableExtra("reserveBean")).getIsVip();
        } else if (serializable instanceof ParkDetailsInfo) {
            isVip = ((ParkDetailsInfo) getIntent().getSerializableExtra("reserveBean")).getIsVip();
        }
    }

    private void initViews() {
        tipsTv.setText(Html.fromHtml("<u>" + getResources().getString(R.string.look_detail) + "</u>"));
        tipsTv.setOnClickListener(this);
        carNumLayout.setOnClickListener(this);
        timeInLayout.setOnClickListener(this);
        timeOutLayoutRl.setOnClickListener(this);
        onlineSeatLayout.setOnClickListener(this);
        voucherRl.setOnClickListener(this);
        reserveBtn.setOnClickListener(this);
        detailTv.setOnClickListener(this);
        payTypeTv.setOnClickListener(this);
        allotSeatGroup.setOnCheckedChangeListener(couponCheckListener);
        // Built before any request starts, because the coupon and price responses write into the
        // views this dialog creates.
        initCouponDialog();
        loadLatelyDates();
        loadUserCars();
        loadParkDetails();
        // Other parks fetch their tip texts from the server. Park 178378 uses fixed tips and also
        // shows the hint dialog on every launch.
        if (!parkSeq.equals("178378")) {
            loadReserveTipsInfo();
        } else {
            showReserveTips();
            showReserveHintDialog();
        }
    }

    /**
     * Shows the fixed rules for park 178378 in a full-width dialog with 27dp side padding; its
     * button only dismisses it.
     */
    private void showReserveHintDialog() {
        Dialog dialog = new Dialog(this, R.style.CommonDialog);
        dialog.setContentView(R.layout.dialog_reserve_hint);
        dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().getDecorView().setPadding(getResources().getDimensionPixelSize(R.dimen.dp_27), 0, getResources().getDimensionPixelSize(R
                .dimen.dp_27), 0);
        TextView reserveTips0 = (TextView) dialog.findViewById(R.id.tips0);
        TextView reserveTips1 = (TextView) dialog.findViewById(R.id.tips1);
        TextView reserveTips2 = (TextView) dialog.findViewById(R.id.tips2);
        TextView reserveTips3 = (TextView) dialog.findViewById(R.id.tips3);
        TextView reserveTips4 = (TextView) dialog.findViewById(R.id.tips4);
        TextView reserveTips5 = (TextView) dialog.findViewById(R.id.tips5);
        TextView reserveTips6 = (TextView) dialog.findViewById(R.id.tips6);
        reserveTips0.setText(Html.fromHtml("1、<font color=\"#ffa726\">预定车位服务现处于试运营阶段，如使用时遇到软件问题或其他产品问题，请咨询现场工作人员，或拨打客服电话：400-123-4567；</font>"));
        reserveTips1.setText("2、预定服务费按次收费，预定1次免2小时停车费；");
        reserveTips2.setText("3、超出1次预定时段15分钟不足2小时，按2次预定计算，依次类推；");
        reserveTips3.setText(Html.fromHtml("4、入场时间<font color=\"#ffa726\">前15分钟可免费取消预定，超时将不可取消预定；</font>"));
        reserveTips4.setText(Html.fromHtml("5、预定车位在<font color=\"#ffa726\">入场时间前15分钟或后15分钟入场有效，提前入场无效，超时将不再为您保留预定车位；</font>"));
        reserveTips5.setText(Html.fromHtml("6、预定车位后需按位停入预定车位专区，<font color=\"#ffa726\">如未按位停入预定车位专区，则视为自动放弃预定停车服务，从而产生的停车费需自行承担；</font>"));
        reserveTips6.setText("7、客服电话：400-123-4567；");
        Button button = (Button) dialog.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds a new ReserveTimeDialog from dates. It is called after the dates load when there is
     * no location, after the travel time arrives, and on every onResume, so the previous dialog
     * object is replaced each time. The tips link shows whichever dialog was built last.
     */
    @SuppressLint("SetTextI18n") private void showTimeIntervalDialog() {
        if (dates.size() > 0 && dates.contains("1")) {
            reserveTimeDialog = new ReserveTimeDialog(this, dates, parkSeq, new ReserveTimeDialog.TimeSelectListener() {
                @Override public void onTimeSelected(String startTime, String endTime) {
                    timeInFull = startTime;
                    goStartTime = startTime;
                    goEndTime = endTime;
                    // Defaults are only rewritten on the first pick, or when the shown entry time
                    // is earlier than the window start. A user-chosen time inside the window
                    // survives a re-pick.
                    if (timeInDefaultTip == null || DateUtils2.isBefore("yyyy-MM-dd HH:mm", timeInTv.getText().toString(), startTime)) {
                        // Drops the last three characters, the ":ss" of "yyyy-MM-dd HH:mm:ss",
                        // leaving minute precision.
                        timeInDefaultTip = startTime.substring(0, startTime.length() - 3);
                        try {
                            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(timeInDefaultTip);
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date);
                            // Example: a window starting at 10:00 with a travel time of 900 s
                            // gives a default entry of 10:15. With no travel time the entry is
                            // 10:05.
                            if (freeTimeSecond > 0) {
                                calendar.add(Calendar.SECOND, freeTimeSecond);
                            } else {
                                calendar.add(Calendar.MINUTE, 5);
                            }
                            timeInDefaultTip = DateUtils2.formatDate(calendar.getTime(), "yyyy-MM-dd HH:mm");
                            // The default exit is one hour after entry, capped at the window end.
                            // Entry 10:15 gives 11:15, but a window ending at 11:00:00 yields
                            // 11:00 instead.
                            calendar.add(Calendar.HOUR, 1);
                            outTimeFull = DateUtils2.formatDate(calendar.getTime(), "yyyy-MM-dd HH:mm");
                            timeOutDefaultTip = DateUtils2.isBefore("yyyy-MM-dd HH:mm", outTimeFull, endTime) ? outTimeFull : endTime.substring(0, endTime
                                    .length() - 3);
                            timeInTv.setText(timeInDefaultTip);
                            timeOutTv.setText(timeOutDefaultTip);
                            // Park 178378 asks the server for the planned end time, and that
                            // request then calls loadSharePrice itself. Other parks price the
                            // window directly and adopt the returned price and pay type.
                            if (parkSeq.equals("178378")) {
                                loadPlanEndTime();
                            } else {
                                loadSharePrice(true);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // In "yyyy-MM-dd HH:mm:ss", characters 11 to 16 are HH:mm and 8 to 10 are the
                    // day of month. When the two days differ, the label switches to the next-day
                    // form, e.g. 22:00 ~ tomorrow 02:00.
                    String startTime0 = startTime.substring(11, 16);
                    String endTime0 = endTime.substring(11, 16);
                    timeIntervalTv.setText("可预订时段：今日 " + startTime0 + " ~ " + endTime0);
                    if (!startTime.substring(8, 10).equals(endTime.substring(8, 10))) {
                        timeIntervalTv.setText("可预订时段：今日 " + startTime.substring(11, 16) + " ~ 明日 " + endTime0);
                    }
                }
            });
        }
    }

    /**
     * Lets the user move the entry time within goStartTime to goEndTime; currentTime preselects
     * the picker.
     */
    private void showTimeInPicker(final String currentTime) {
        DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog(this);
        dateTimePickerDialog.showPicker(goStartTime, goEndTime, currentTime);
        dateTimePickerDialog.setListener(new DateTimePickerDialog.OnDateSelectedListener() {
            @Override public void onDateSelected(Date date) {
                String dateString = DateUtils2.formatDate(date, "yyyy-MM-dd HH:mm");
                // The pick is compared with the current time at minute precision. A time already
                // past is rejected with a toast and nothing changes.
                boolean before = DateUtils2.isBefore("yyyy-MM-dd HH:mm", dateString, DateUtils2.formatMillis(System.currentTimeMillis() + "",
                        "yyyy-MM-dd HH:mm"));
                if (!before) {
                    timeInDefaultTip = dateString;
                    timeInTv.setText(timeInDefaultTip);
                    timeInFull = DateUtils2.formatDate(date, "yyyy-MM-dd HH:mm:ss");
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    // Park 178378 plans the exit as entry plus reserveFreeTimes hours, plus 30
                    // minutes for any fractional part. For 2.5, intValue is 2 and 2 − 2.5 ≠ 0, so
                    // 2 h 30 min are added. Other parks use one hour.
                    if (parkSeq.equals("178378") && reserveFreeTimes != null) {
                        calendar.add(Calendar.HOUR, reserveFreeTimes.intValue());
                        if (reserveFreeTimes.intValue() - reserveFreeTimes.doubleValue() != 0) {
                            calendar.add(Calendar.MINUTE, 30);
                        }
                    } else {
                        calendar.add(Calendar.HOUR, 1);
                    }
                    String planOutTime = DateUtils2.formatDate(calendar.getTime(), "yyyy-MM-dd HH:mm");
                    // The exit is only pushed later, never pulled earlier; if the shown exit is
                    // already after the planned one, it is kept.
                    before = DateUtils2.isBefore("yyyy-MM-dd HH:mm", timeOutTv.getText().toString(), planOutTime);
                    if (before) {
                        timeOutDefaultTip = planOutTime;
                        timeOutTv.setText(timeOutDefaultTip);
                        outTimeFull = timeOutDefaultTip;
                    }
                    // Both times are assigned first because loadSharePrice reads them into the
                    // request. The false flag re-checks availability without replacing the price.
                    loadSharePrice(false);
                    // A seat picked for the old window is dropped. The label returns to automatic
                    // allocation, and the seat screen must be reopened to choose again.
                    spaceId = "";
                    onlineSeatTv.setText(getString(R.string.system_auto_allocation));
                } else {
                    ToastUtils.showText("入场时间必须大于当前时间");
                }
            }
        });
    }

    /**
     * The exit picker is bounded by the full entry time and 23:50:00 on the date of the current
     * exit, so the exit stays within that day.
     */
    public void showTimeOutPicker(final String currentTime) {
        DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog(this);
        dateTimePickerDialog.showPicker(timeInFull, DateUtils2.reformat(timeOutDefaultTip, "yyyy-MM-dd HH:mm", "yyyy-MM-dd") + " 23:50:00", currentTime);
        dateTimePickerDialog.setListener(new DateTimePickerDialog.OnDateSelectedListener() {
            @Override public void onDateSelected(Date date) {
                String dateString = DateUtils2.formatDate(date, "yyyy-MM-dd HH:mm");
                // The pick is accepted only when the shown entry time is before it; otherwise a
                // toast is shown and nothing changes.
                boolean before = DateUtils2.isBefore("yyyy-MM-dd HH:mm", timeInTv.getText().toString(), dateString);
                if (before) {
                    // timeOutDefaultTip is assigned before loadSharePrice runs, so the
                    // availability request carries the new exit; false keeps the current price.
                    timeOutDefaultTip = dateString;
                    loadSharePrice(false);
                    timeOutTv.setText(timeOutDefaultTip);
                    outTimeFull = DateUtils2.formatDate(date, "yyyy-MM-dd HH:mm");
                    spaceId = "";
                    onlineSeatTv.setText(getString(R.string.system_auto_allocation));
                } else {
                    ToastUtils.showText("出场时间必须晚于入场时间");
                }
            }
        });
    }

    /**
     * Builds the bottom coupon dialog once. It is a two-page ViewPager holding usable coupons with
     * a confirm button and unusable coupons, with tab radios kept in step with the pager in both
     * directions. A touch outside does not cancel it.
     */
    private void initCouponDialog() {
        couponDialog = new Dialog(this, R.style.FloatingDialog);
        couponDialog.setContentView(R.layout.dialog_coupon);
        couponDialog.setCanceledOnTouchOutside(false);
        Window window = couponDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        TextView couponInstructions = (TextView) couponDialog.findViewById(R.id.coupon_instruction);
        couponInstructions.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                new DialogHelper2().showCouponRules(ReserveParkingActivity.this);
            }
        });
        ImageView closeBtn = (ImageView) couponDialog.findViewById(R.id.coupon_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            // Closing discards uncommitted picks. The working maps are reset from the confirmed
            // maps and the summary line is redrawn from them, so reopening shows the last
            // confirmed choice.
            @Override public void onClick(View v) {
                selectedCouponIds.clear();
                selectedCouponIds.putAll(confirmedCouponIds);
                selectedCouponCouponId.clear();
                selectedCouponCouponId.putAll(confirmedCouponCouponId);
                selectedCouponMoney.clear();
                selectedCouponMoney.putAll(confirmedCouponMoney);
                if (couponDialog.isShowing()) {
                    couponDialog.dismiss();
                }
                couponSelectionHint = selectedCouponHint;
                double totalCouponMoney = 0;
                for (String key3 : selectedCouponMoney.keySet()) {
                    double couponMoney = selectedCouponMoney.get(key3);
                    totalCouponMoney += couponMoney;
                }
                if (selectedCouponMoney.size() > 0) {
                    String text = couponSelectionHint + selectedCouponMoney.size() + "张，共抵扣¥ " + NumberFormatUtils.formatTwoDecimals
                            (totalCouponMoney);
                    SpannableString span = SpanUtils.colorSpan(text, text.indexOf("¥ "), 0, getResources().getColor(R.color.orange_light));
                    couponCheckText.setText(span);
                } else {
                    couponCheckText.setText("请选择抵用券");
                }
            }
        });
        // A back-key cancel goes through the same restore path as the close button.
        couponDialog.setOnCancelListener(dialog -> closeBtn.performClick());
        final ViewPager viewPager = (ViewPager) couponDialog.findViewById(R.id.coupon_viewpager);
        availableRadio = (RadioButton) couponDialog.findViewById(R.id.available_radio);
        availableRadio.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                viewPager.setCurrentItem(0);
                availableRadio.setTypeface(null, Typeface.BOLD);
                availableRadio.invalidate();
                unavailableRadio.setTypeface(null, Typeface.NORMAL);
                unavailableRadio.invalidate();
            }
        });
        unavailableRadio = (RadioButton) couponDialog.findViewById(R.id.not_available_radio);
        unavailableRadio.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                viewPager.setCurrentItem(1);
                unavailableRadio.setTypeface(null, Typeface.BOLD);
                unavailableRadio.invalidate();
                availableRadio.setTypeface(null, Typeface.NORMAL);
                availableRadio.invalidate();
            }
        });
        // 创建视图项
        List<View> views = new ArrayList<>();
        View availableCouponView = getLayoutInflater().inflate(R.layout.available_coupon_list, null);
        View notAvailableCouponView = getLayoutInflater().inflate(R.layout.not_available_coupon_list, null);
        // couponCheckText and the two empty-state layouts are found here and later written by
        // loadCoupons and refreshCouponSummary.
        couponCheckText = (TextView) availableCouponView.findViewById(R.id.coupon_check_text);
        noAvailableCouponLayout = (LinearLayout) availableCouponView.findViewById(R.id.no_msg);
        noUnavailableCouponLayout = (LinearLayout) notAvailableCouponView.findViewById(R.id.no_msg);
        ImageView ivAvailable = (ImageView) availableCouponView.findViewById(R.id.no_image);
        ivAvailable.setImageResource(R.mipmap.collect_novehicles_icon);
        ImageView ivNoAvailale = (ImageView) notAvailableCouponView.findViewById(R.id.no_image);
        ivNoAvailale.setImageResource(R.mipmap.collect_novehicles_icon);
        TextView tvAvailable = (TextView) availableCouponView.findViewById(R.id.no_text);
        tvAvailable.setText("没有可用抵用券哦~");
        TextView tvNoAvailale = (TextView) notAvailableCouponView.findViewById(R.id.no_text);
        tvNoAvailale.setText("还没有哦~");
        Button determineButton = (Button) availableCouponView.findViewById(R.id.determine_button);
        determineButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // 确认当前选中的抵用券
                confirmedCouponIds.clear();
                // Commits by copying each working map into its confirmed map. The hint is copied
                // too, so the close button can restore it.
                confirmedCouponIds.putAll(selectedCouponIds);
                confirmedCouponMoney.clear();
                confirmedCouponMoney.putAll(selectedCouponMoney);
                confirmedCouponCouponId.clear();
                confirmedCouponCouponId.putAll(selectedCouponCouponId);
                selectedCouponHint = couponSelectionHint;
                double totalCouponMoney = 0;
                for (String key1 : selectedCouponMoney.keySet()) {
                    double couponMoney = selectedCouponMoney.get(key1);
                    totalCouponMoney += couponMoney;
                }
                // When usable coupons exist but none is picked, the row invites the user to
                // choose. Otherwise it shows the total as a deduction, which is -¥ 0.00 when there
                // are no usable coupons.
                if (totalCouponMoney == 0 && useCou > 0) {
                    voucherTv.setText("未使用，去选择");
                } else {
                    voucherTv.setText("-¥ " + NumberFormatUtils.formatTwoDecimals(totalCouponMoney));
                }
                // Coupons cannot push the amount below zero. A price of 10.00 with coupons of 3.00
                // and 8.00 gives 10 − 11 = −1, so 0.00 is charged.
                payableMoney = PreciseMath.subtract(sharePrice, totalCouponMoney) > 0 ? PreciseMath.subtract(sharePrice, totalCouponMoney)
                        : 0.00;
                paymentTv.setText("¥ " + NumberFormatUtils.formatTwoDecimals(payableMoney));
                if (couponDialog.isShowing()) {
                    couponDialog.dismiss();
                }
                // Refreshes the balance-pay label, whose sufficient or insufficient wording
                // depends on the new payableMoney.
                updateBalanceLabel();
            }
        });
        PinnedHeaderListView availableCouponListView = (PinnedHeaderListView) availableCouponView.findViewById(R.id.pinned_header_listview);
        RecyclerView notAvailableCouponListView = (RecyclerView) notAvailableCouponView.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        notAvailableCouponListView.setLayoutManager(linearLayoutManager);
        availableCouponAdapter = new CouponListAdapter(this, listUsedCoupon, listNotUsedCoupon, listUsedParkCoupon, new CouponListAdapter
                .CouponSelectionListener() {
            // Checking a coupon replaces any selected coupon of the same type, and unchecking
            // removes that type. Only the money and id maps change here; nothing is committed
            // until the confirm button.
            @SuppressLint("SetTextI18n") @Override public void onCouponChecked(UserCouponBean coupon, boolean isChecked) {
                if (isChecked) {
                    selectedCouponCouponId.put(coupon.getCouponType(), coupon.getCouponId());
                    selectedCouponMoney.put(coupon.getCouponType(), coupon.getCouponMoney());
                } else {
                    selectedCouponCouponId.remove(coupon.getCouponType());
                    selectedCouponMoney.remove(coupon.getCouponType());
                }
                couponSelectionHint = "您已选中抵用券";
                refreshCouponSummary();
            }
        });
        notAvailableCouponAdapter = new CouponAdapter2(this, listNoUsedCoupon);
        availableCouponListView.setAdapter(availableCouponAdapter);
        notAvailableCouponListView.setAdapter(notAvailableCouponAdapter);
        views.add(availableCouponView);
        views.add(notAvailableCouponView);
        viewPager.setAdapter(new ViewPagerAdapter(views));
        viewPager.setCurrentItem(0);
        // Swiping the pager checks and bolds the matching tab radio, mirroring the tab click
        // handlers.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        availableRadio.setChecked(true);
                        availableRadio.setTypeface(null, Typeface.BOLD);
                        availableRadio.invalidate();
                        unavailableRadio.setTypeface(null, Typeface.NORMAL);
                        unavailableRadio.invalidate();
                        break;
                    case 1:
                        unavailableRadio.setChecked(true);
                        unavailableRadio.setTypeface(null, Typeface.BOLD);
                        unavailableRadio.invalidate();
                        availableRadio.setTypeface(null, Typeface.NORMAL);
                        availableRadio.invalidate();
                        break;
                }
            }

            @Override public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Listens to the seat-allocation radio group: the first child sets isVip to "1" and any other
     * child to "2". When loadParkDetails checks the first child, this listener fires.
     */
    private RadioGroup.OnCheckedChangeListener couponCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (group.getId() == R.id.vip_reserve_allot_seat_rg) {
                int seatType = group.indexOfChild(group.findViewById(checkedId));
                if (seatType == 0) {
                    isVip = "1";
                } else {
                    isVip = "2";
                }
            }
        }
    };

    /**
     * Called from the payment dialog. Stores the code as a string and redraws the pay row and
     * amounts.
     */
    private void onPayTypeSelected(int type) {
        payType = "" + type;
        refreshPayType();
    }

    /**
     * Maps the code to a label and icon: "0" wechat_payment, "2" alipay_payment, "3" cmb_payment,
     * "4" vip_payment, and anything else, including "1", to integral_payment. For "17" the text is
     * then overwritten with the balance wording and the remaining amount. Setting payStep to 2
     * stops a pending automatic resubmit after a recharge.
     */
    @SuppressLint("SetTextI18n") private void refreshPayType() {
        payStep = 2;
        payTypeTv.setText(
                payType.equals("0") ? R.string.wechat_payment : payType.equals("2") ? R.string.alipay_payment : payType.equals("3") ? R.string
                        .cmb_payment : payType.equals("4") ? R.string.vip_payment : R.string.integral_payment);
        payTypeTv.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, payType.equals("0") ?
                R.mipmap.wechat_big : payType.equals("2") ? R.mipmap.zhifubao_big : payType.equals("3") ? R.mipmap.cmb_big : payType.equals("4") ?
                R.mipmap.type_vip : R.mipmap.jifen_big), null, ContextCompat.getDrawable(this, R.mipmap.select_t), null);
        if (payType.equals("17")) {
            String payText = walletBalance >= payableMoney ? "余额支付" : "余额不足";
            payTypeTv.setText(payText + "(剩余¥ " + NumberFormatUtils.formatTwoDecimals(walletBalance) + ")");
            payTypeTv.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.balance_big), null, ContextCompat.getDrawable(this,
                    R.mipmap.select_t), null);
        }
        // Points are the price times 10, truncated to an int, so 8.50 shows as 85积分. Other codes
        // show the amount with two decimals.
        this.moneyTv.setText(payType.equals("1") ? (int) (sharePrice * 10) + "积分" : "¥ " + NumberFormatUtils.formatTwoDecimals(sharePrice));
        // For park 178378 with a discount, both the original and the discounted amounts are
        // redrawn in the new unit. The strike-through and visibility were set up in
        // loadSharePrice; doubleToLongBits compares the exact bit patterns.
        if (parkSeq.equals("178378") && Double.doubleToLongBits(sharePrice) != Double.doubleToLongBits(originalPrice)) {
            moneyTv.setText(payType.equals("1") ? (int) (originalPrice * 10) + "积分" : "¥ " + NumberFormatUtils.formatTwoDecimals(originalPrice));
            discountTv.setText(payType.equals("1") ? (int) (sharePrice * 10) + "积分" : "¥ " + NumberFormatUtils.formatTwoDecimals(sharePrice));
        }
        // The voucher row is hidden for points or vip payment, and when the user has no coupons at
        // all.
        voucherLayout.setVisibility(payType.equals("1") || payType.equals("4") || useCou + notUseCou == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Options come from enablePayTypeStr. The dialog also receives the balance and the amount due,
     * and the user's pick comes back through onPayTypeSelected.
     */
    private void showPaymentTypeDialog() {
        paymentDialog = new PaymentDialog(this, R.style.CommonDialog);
        paymentDialog.setTitle(getString(R.string.choose_payment_type), R.color.black_light);
        paymentDialog.hideTitleLine();
        paymentDialog.hideBodyText();
        paymentDialog.hideBottomLayout();
        paymentDialog.addPaymentOptions(enablePayTypeStr, payType, parkSeq, walletBalance, payableMoney, type -> onPayTypeSelected(type));
        paymentDialog.show();
    }

    /**
     * Totals the working selection for the dialog's summary. For example, coupons of 5.00 and 3.00
     * give "…2张，共抵扣¥ 8.00", coloured by SpanUtils from the "¥ " position.
     */
    @SuppressLint("SetTextI18n") private void refreshCouponSummary() {
        double totalMoney = 0;
        for (String key : selectedCouponMoney.keySet()) {
            double couponMoney = selectedCouponMoney.get(key);
            totalMoney += couponMoney;
        }
        if (selectedCouponMoney.size() > 0) {
            String text = couponSelectionHint + selectedCouponMoney.size() + "张，共抵扣¥ " + NumberFormatUtils.formatTwoDecimals(totalMoney);
            SpannableString span = SpanUtils.colorSpan(text, text.indexOf("¥ "), 0, getResources().getColor(R.color.orange_light));
            couponCheckText.setText(span);
        } else {
            couponCheckText.setText("请选择抵用券");
        }
    }

    /**
     * Reloads the car list and shows the default car's number; the list is replaced, not appended
     * to.
     */
    @SuppressLint("SetTextI18n") private void loadUserCars() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", AppPrefs.getUserId());
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.firstPath + "/usercar/getUserCarList.do", params, new RequestCallBack<String>() {
            @Override public void onFailure(HttpException exception, String msg) {
                LogUtils.e("request_failure=" + exception.getExceptionCode() + ";" + msg);
            }

            @Override public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    String userCarInfo = object.get("userCarInfoList").toString();
                    List<UserCarInfo> carList = new Gson().fromJson(userCarInfo, new TypeToken<List<UserCarInfo>>() {
                    }.getType());
                    if (listUserCarInfo.size() > 0) {
                        listUserCarInfo.clear();
                    }
                    if (carList != null && carList.size() > 0) {
                        listUserCarInfo.addAll(carList);
                    }
                    boolean isNorm = false;
                    if (listUserCarInfo != null && listUserCarInfo.size() > 0) {
                        // The loop does not stop at the first match, so when several cars are
                        // flagged as default the last one wins.
                        for (int i = 0; i < listUserCarInfo.size(); i++) {
                            if (1 == listUserCarInfo.get(i).getIsDefault()) {
                                carNumTv.setText(listUserCarInfo.get(i).getCarNumber());
                                isNorm = true;
                            }
                        }
                    }
                    // With no default car the label is blank, which submitReserve treats as no car
                    // chosen.
                    if (!isNorm) {
                        carNumTv.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Checks for an unpaid order before a new reservation. Status 0 shows that order instead,
     * status 802 continues toward the new one, and any other status does nothing.
     */
    private void loadUnpaidOrder(String userId) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", userId);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.firstPath + "/order/getUnpaidOrderDetail.do", params, new
                RequestCallBack<String>() {
                    @Override public void onFailure(HttpException exception, String msg) {
                        ToastUtils.showToast(R.string.no_network);
                        LogUtils.e("request_failure=" + exception.getExceptionCode() + ";" + msg);
                    }

                    @Override public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            if (jsonObject.getInt("status") == 0) {
                                String unpaidOrderDetail = jsonObject.getString("unpaidOrderDetail");
                                UnpaidOrderDetail detail = new Gson().fromJson(unpaidOrderDetail, new TypeToken<UnpaidOrderDetail>() {
                                }.getType());
                                showUnpaidOrderDialog(detail.getParkName(), detail.getCarNumber(), detail.getInTime(),
                                        "¥ " + detail.getPayPrice(), detail.getOrderId(), detail.getParkId().toString(), detail
                                                .getSeconds());
                            } else if (802 == jsonObject.getInt("status")) {
                                // Balance payment has three outcomes. With a zero balance and
                                // wallet_flag "0", the user is sent to set up a password. With too
                                // little balance, payStep becomes 1 so a recharge broadcast
                                // resubmits automatically. Otherwise, and for every other pay
                                // type, the confirmation dialog shows the car, the entry time and
                                // whether the pay row reads the pay-later text.
                                if ("17".equals(payType) && walletBalance == 0 && "0".equals(PrefsUtils.getString("wallet_flag", ""))) {
                                    new DialogHelper2().showPasswordSetupHint(ReserveParkingActivity.this);
                                } else if ("17".equals(payType) && walletBalance - payableMoney < 0) {
                                    payStep = 1;
                                    new DialogHelper2().showInsufficientBalance(ReserveParkingActivity.this, walletBalance);
                                } else {
                                    new DialogHelper2().showReserveInfoDialog(ReserveParkingActivity.this, carNumTv.getText().toString(), timeInDefaultTip,
                                            payTypeTv.getText().equals("先预定后支付"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * With seconds "0" the dialog has one button, and any click opens the order. Otherwise button
     * 0 cancels the order and button 1 opens it.
     */
    private void showUnpaidOrderDialog(String parkName, String carNumber, String enterTime, String money, final String orderId, final String
            parkId, final String seconds) {
        CommonDialog dialog = new CommonDialog(this, R.style.CommonDialog, new CommonDialog.ItemClickListener() {
            @Override public void onItemClick(int position) {
                if (seconds.equals("0")) {
                    String greenTownId = PrefsUtils.getString("GreenTownParkId", "");
                    // Picks the detail screen by park: a park found in the GreenTownParkId string
                    // first, then park 178378, then the generic screen.
                    Class<?> clazz = greenTownId.contains(parkId) ? OrderGreenTownActivity.class : "178378".equals(parkId) ?
                            OrderDetailsDaxingActivity.class : OrderDetailsActivity.class;
                    Intent intent = new Intent(ReserveParkingActivity.this, clazz);
                    intent.putExtra("OrderId", orderId);
                    intent.putExtra("Activity", "ReserveDetailsActivity");
                    startActivity(intent);
                } else if (position == 0) {
                    //取消订单
                    cancelOrder(orderId);
                } else if (position == 1) {
                    //去支付
                    String greenTownId = PrefsUtils.getString("GreenTownParkId", "");
                    Class<?> clazz = greenTownId.contains(parkId) ? OrderGreenTownActivity.class : "178378".equals(parkId) ?
                            OrderDetailsDaxingActivity.class : OrderDetailsActivity.class;
                    Intent intent = new Intent(ReserveParkingActivity.this, clazz);
                    intent.putExtra("OrderId", orderId);
                    intent.putExtra("Activity", "ReserveDetailsActivity");
                    startActivity(intent);
                }
            }
        });
        View view = getLayoutInflater().inflate(R.layout.dialog_unpaid_order, null);
        TextView parkNameTv = (TextView) view.findViewById(R.id.dialog_unpaid_parkname);
        TextView carNumberTv = (TextView) view.findViewById(R.id.dialog_unpaid_carno);
        TextView enterTimeTv = (TextView) view.findViewById(R.id.dialog_unpaid_entertime);
        TextView moneyTv = (TextView) view.findViewById(R.id.dialog_unpaid_payment);
        parkNameTv.setText(parkName);
        carNumberTv.setText(carNumber);
        enterTimeTv.setText(enterTime);
        moneyTv.setText(money);
        LinearLayout body = (LinearLayout) dialog.findViewById(R.id.body);
        body.addView(view);
        dialog.setTitleTextWithIcon(getString(R.string.unpaid_order), 0, R.mipmap.commom_reminder);
        if (seconds.equals("0")) {
            dialog.addBottomButtons(new String[]{"去支付"}, new int[]{R.color.orange_light});
        } else {
            dialog.addBottomButtons(new String[]{"取消订单", "去支付"}, new int[]{R.color.gray_medium, R.color.orange_light});
        }
        dialog.setCancelOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Loads the park settings using the user's position, or MapManager's fallback. It sets isVip
     * and the seat-allocation and online-seat rows, builds seatBundle for the seat screens, and
     * computes the travel time before the time dialog when hasLocation is true.
     */
    private void loadParkDetails() {
        double[] position = MapManager.getInstance().getLocationOrDefault();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("parkSeq", parkSeq);
        params.addQueryStringParameter("lat", position[0] + "");
        params.addQueryStringParameter("lng", position[1] + "");
        params.addQueryStringParameter("operateType", "2");
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.firstPath + "/park/getParkDetailsInfo", params, new RequestCallBack<String>() {
            @Override public void onFailure(HttpException exception, String msg) {
                LogUtils.e("request_failure=" + exception.getExceptionCode() + ";" + msg);
            }

            @Override public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String parkDetails = jsonObject.get("parkDetailsInfo").toString();
                    ParkDetailsInfo parkDetailsInfo = new Gson().fromJson(parkDetails, new TypeToken<ParkDetailsInfo>() {
                    }.getType());
                    // The server's isVip replaces the value from the intent; when the branch below
                    // checks the first radio, couponCheckListener then sets it to "1".
                    isVip = parkDetailsInfo.getIsVip();
                    // Park 129036 gets the first option checked even though the row stays hidden
                    // unless showReserveType is "1".
                    if (parkDetailsInfo.getShowReserveType().equals("1") || parkDetailsInfo.getParkSeq().intValue() == 129036) {
                        allotSeatGroup.check(allotSeatGroup.getChildAt(0).getId());
                    }
                    allotSeatLayout.setVisibility(parkDetailsInfo.getShowReserveType().equals("1") ? View.VISIBLE : View.GONE);
                    onlineSeatLayout.setVisibility(parkDetailsInfo.getIsOnlineSelectLocation().equals("1") ? View.VISIBLE : View.GONE);
                    // Canvas and space sizes plus the seat-selection flags go to the seat screens;
                    // onClick adds the times and park id just before launching one.
                    seatBundle = new Bundle();
                    seatBundle.putDouble("canvasWidth", parkDetailsInfo.getCanvasWidth());
                    seatBundle.putDouble("canvasHigh", parkDetailsInfo.getCanvasHigh());
                    seatBundle.putDouble("parkingSpaceWidth", parkDetailsInfo.getParkingSpaceWidth());
                    seatBundle.putDouble("parkingSpaceHigh", parkDetailsInfo.getParkingSpaceHigh());
                    seatBundle.putString("isOnlineSelectLocation", parkDetailsInfo.getIsOnlineSelectLocation());
                    seatBundle.putString("isMapSelectLocation", parkDetailsInfo.getIsMapSelectLocation());
                    seatBundle.putString("parkName", parkDetailsInfo.getParkName());
                    seatBundle.putString("floorName", parkDetailsInfo.getFloorName());
                    if (hasLocation) {
                        DistanceCalculator.getInstance().startSearch(ReserveParkingActivity.this, new LatLng(parkDetailsInfo.getLat(), parkDetailsInfo
                                .getLng()), new DistanceCalculator.DistanceCallback() {
                            // The travel time is stored before the dialog is built, so the default
                            // entry time includes it.
                            @Override public void onDurationResult(int seconds) {
                                freeTimeSecond = seconds;
                                showTimeIntervalDialog();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches usable and unusable coupons for this park and rebuilds the coupon state. That covers
     * the counts, the empty views, the server-preselected coupons (isChecked "1") copied into both
     * working and confirmed maps, and the adapter counts. The lists must be empty on entry, which
     * loadSharePrice ensures.
     */
    private void loadCoupons(String parkSeq) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("parkId", parkSeq);
        params.addQueryStringParameter("userId", AppPrefs.getUserId());
        params.addQueryStringParameter("couponType", "1");
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.secondPath + "/coupon/couponList", params, new RequestCallBack<String>() {
            @Override public void onFailure(HttpException exception, String msg) {
                LogUtils.e("request_failure=" + exception.getExceptionCode() + ";" + msg);
            }

            @SuppressLint("SetTextI18n") @Override public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.getInt("status") == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // payType is read below without a null check; loadSharePrice, the only
                        // caller, always sets it before calling this.
                        useCou = data.getInt("couponUseTotal");
                        notUseCou = data.getInt("couponNotUseTotal");
                        availableRadio.setText("可用抵用券(" + useCou + "）");
                        unavailableRadio.setText("不可用抵用券(" + notUseCou + "）");
                        voucherLayout.setVisibility(payType.equals("1") || payType.equals("4") || useCou + notUseCou == 0 ? View.GONE :
                                View.VISIBLE);
                        // With no usable coupons but some unusable ones, the row reads unusable
                        // and the full price is due.
                        if (useCou == 0) {
                            noAvailableCouponLayout.setVisibility(View.VISIBLE);
                            if (notUseCou > 0) {
                                voucherTv.setText("不可用");
                                paymentTv.setText("¥ " + NumberFormatUtils.formatTwoDecimals(sharePrice));
                                noUnavailableCouponLayout.setVisibility(View.GONE);
                            }
                        } else {
                            noAvailableCouponLayout.setVisibility(View.GONE);
                            if (notUseCou == 0) {
                                noUnavailableCouponLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        if (!data.isNull("couponUseList")) {
                            List<UserCouponBean> useCoupons = new Gson().fromJson(data.optString("couponUseList"), new TypeToken<List<UserCouponBean>>
                                    () {
                            }.getType());
                            if (useCoupons != null && useCoupons.size() > 0) {
                                for (int i = 0; i < useCoupons.size(); i++) {
                                    // Each preselected usable coupon also rewrites the voucher and
                                    // payment rows as sharePrice minus that coupon's money,
                                    // floored at 0.
                                    if (useCoupons.get(i).getIsChecked() != null && useCoupons.get(i).getIsChecked().equals("1")) {
                                        selectedCouponMoney.put(useCoupons.get(i).getCouponType(), useCoupons.get(i).getCouponMoney());
                                        selectedCouponCouponId.put(useCoupons.get(i).getCouponType(), useCoupons.get(i).getCouponId());
                                        confirmedCouponMoney.put(useCoupons.get(i).getCouponType(), useCoupons.get(i).getCouponMoney());
                                        confirmedCouponCouponId.put(useCoupons.get(i).getCouponType(), useCoupons.get(i).getCouponId());
                                        listUsedCoupon.add(useCoupons.get(i));
                                        voucherTv.setText("-¥ " + NumberFormatUtils.formatTwoDecimals(useCoupons.get(i).getCouponMoney()));
                                        payableMoney = PreciseMath.subtract(sharePrice, useCoupons.get(i).getCouponMoney()) > 0 ? PreciseMath
                                                .subtract(sharePrice, useCoupons.get(i).getCouponMoney()) : 0.00;
                                        paymentTv.setText("¥ " + NumberFormatUtils.formatTwoDecimals(payableMoney));
                                    } else {
                                        listNotUsedCoupon.add(useCoupons.get(i));
                                    }
                                }
                            }
                        }
                        if (!data.isNull("couponUseParkList")) {
                            List<UserCouponBean> useParkCoupons = new Gson().fromJson(data.optString("couponUseParkList"), new
                                    TypeToken<List<UserCouponBean>>() {
                                    }.getType());
                            if (useParkCoupons != null && useParkCoupons.size() > 0) {
                                for (int i = 0; i < useParkCoupons.size(); i++) {
                                    // Preselected park coupons join listUsedCoupon and both maps
                                    // but leave the payment rows unchanged.
                                    if (useParkCoupons.get(i).getIsChecked() != null && useParkCoupons.get(i).getIsChecked().equals("1")) {
                                        selectedCouponMoney.put(useParkCoupons.get(i).getCouponType(), useParkCoupons.get(i).getCouponMoney());
                                        selectedCouponCouponId.put(useParkCoupons.get(i).getCouponType(), useParkCoupons.get(i).getCouponId());
                                        confirmedCouponMoney.put(useParkCoupons.get(i).getCouponType(), useParkCoupons.get(i).getCouponMoney());
                                        confirmedCouponCouponId.put(useParkCoupons.get(i).getCouponType(), useParkCoupons.get(i).getCouponId());
                                        listUsedCoupon.add(useParkCoupons.get(i));
                                    } else {
                                        listUsedParkCoupon.add(useParkCoupons.get(i));
                                    }
                                }
                            }
                        }
                        if (!data.isNull("couponNotUseList")) {
                            List<UserCouponBean> list = new Gson().fromJson(data.optString("couponNotUseList"), new TypeToken<List<UserCouponBean>>() {
                            }.getType());
                            if (list != null && list.size() > 0) {
                                listNoUsedCoupon.addAll(list);
                                notAvailableCouponAdapter.notifyDataSetChanged();
                            }
                        }
                        double totalCouponMoney = 0;
                        for (String key : selectedCouponMoney.keySet()) {
                            double couponMoney = selectedCouponMoney.get(key);
                            totalCouponMoney += couponMoney;
                        }
                        // Both hints are reset to the recommended wording, and the summary is
                        // drawn even when nothing was preselected, e.g. "…0张，共抵扣¥ 0.00".
                        couponSelectionHint = "已选中推荐抵用券";
                        selectedCouponHint = "已选中推荐抵用券";
                        String text = selectedCouponHint + selectedCouponMoney.size() + "张，共抵扣¥ " + NumberFormatUtils.formatTwoDecimals
                                (totalCouponMoney);
                        SpannableString span = SpanUtils.colorSpan(text, text.indexOf("¥ "), 0, getResources().getColor(R.color.orange_light));
                        couponCheckText.setText(span);
                        // The first two preselected coupons get inner entries (0,0) and (1,0). One
                        // map object is shared by both types and by the working and confirmed
                        // maps, so each entry holds both pairs.
                        Map<Integer, Integer> map = new HashMap<>();
                        if (listUsedCoupon.size() > 0) {
                            map.put(0, 0);
                            selectedCouponIds.put(listUsedCoupon.get(0).getCouponType(), map);
                            confirmedCouponIds.put(listUsedCoupon.get(0).getCouponType(), map);
                        }
                        if (listUsedCoupon.size() > 1) {
                            map.put(1, 0);
                            selectedCouponIds.put(listUsedCoupon.get(1).getCouponType(), map);
                            confirmedCouponIds.put(listUsedCoupon.get(1).getCouponType(), map);
                        }
                        availableCouponAdapter.setSelectedCoupons(selectedCouponIds);
                        // The reserve count passed to the adapter is capped at 4 only when park
                        // coupons exist; the park count is always capped at 4.
                        availableCouponAdapter.setReserveCount(listUsedParkCoupon.size() > 0 ? Math.min(listNotUsedCoupon.size(), 4)
                                : listNotUsedCoupon.size());
                        availableCouponAdapter.setParkCount(Math.min(listUsedParkCoupon.size(), 4));
                        availableCouponAdapter.notifyDataSetChanged();
                        updateBalanceLabel();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only acts for balance payment ("17"). The label reads sufficient when walletBalance ≥
     * payableMoney, e.g. 20.00 against 15.00, and insufficient otherwise, followed by the
     * remaining balance.
     */
    @SuppressLint("SetTextI18n") private void updateBalanceLabel() {
        if (!TextUtils.isEmpty(payType) && payType.equals("17")) {
            payTypeTv.setText((walletBalance >= payableMoney ? "余额支付" : "余额不足") + "(剩余¥ " + NumberFormatUtils.formatTwoDecimals(walletBalance) + ")");
            payTypeTv.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.balance_big), null, ContextCompat.getDrawable(this,
                    R.mipmap.select_t), null);
        }
    }

    /**
     * Fixed tip texts for park 178378, matching the hint dialog; all seven are made visible.
     */
    private void showReserveTips() {
        tips0.setText(Html.fromHtml(
                " • <font color=\"#ffa726\">预定车位服务现处于试运营阶段，如使用时遇到软件问题或其他产品问题，请咨询现场工作人员，或拨打客服电话：400-123-4567；</font>"));
        tips0.setVisibility(View.VISIBLE);
        tips1.setText(" • 预定服务费按次收费，预定1次免2小时停车费；");
        tips1.setVisibility(View.VISIBLE);
        tips2.setText(" • 超出1次预定时段15分钟不足2小时，按2次预定计算，依次类推；");
        tips2.setVisibility(View.VISIBLE);
        tips3.setText(Html.fromHtml(" • 入场时间<font color=\"#ffa726\">前15分钟可免费取消预定，超时将不可取消预定；</font>"));
        tips3.setVisibility(View.VISIBLE);
        tips4.setText(Html.fromHtml(" • 预定车位在<font color=\"#ffa726\">入场时间前15分钟或后15分钟入场有效，提前入场无效，超时将不再为您保留预定车位；</font>"));
        tips4.setVisibility(View.VISIBLE);
        tips5.setText(Html.fromHtml(" • 预定车位后需按位停入预定车位专区，<font color=\"#ffa726\">如未按位停入预定车位专区，则视为自动放弃预定停车服务，从而产生的停车费需自行承担；</font>"));
        tips5.setVisibility(View.VISIBLE);
        tips6.setText(" • 客服电话：400-123-4567；");
        tips6.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the per-park tips. An isShowEndTime other than "0" hides the exit-time row. Each of
     * tips 1 to 4 is filled and shown only when its key is present and non-null, with the server
     * text inserted in bold.
     */
    @SuppressLint("SetTextI18n") private void loadReserveTipsInfo() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("parkId", parkSeq);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.firstPath + "/order/getReserveInfo", params, new RequestCallBack<String>() {
            @Override public void onFailure(HttpException exception, String msg) {
                LogUtils.e("request_failure=" + exception.getExceptionCode() + ";" + msg);
            }

            @SuppressLint("SetTextI18n") @Override public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String tips = jsonObject.getString("isShowEndTime");
                    if (!tips.equals("0")) {
                        timeOutLayoutRl.setVisibility(View.GONE);
                    }
                    if (!jsonObject.isNull("reserveTip1")) {
                        tips = jsonObject.getString("reserveTip1");
                        tips1.setText(Html.fromHtml(
                                " • 预定车位在预定入场<font color=\"#ffa726\"><b>" + tips + "</b></font>，超时将不再为您保留预定车位；"));
                        tips1.setVisibility(View.VISIBLE);
                    }
                    if (!jsonObject.isNull("reserveTip2")) {
                        tips = jsonObject.getString("reserveTip2");
                        tips2.setText(Html.fromHtml(" • 取消预订在<font color=\"#ffa726\"><b>" + tips + "</b></font>，超时将不可取消。"));
                        tips2.setVisibility(View.VISIBLE);
                    }
                    if (!jsonObject.isNull("reserveTip3")) {
                        tips = jsonObject.getString("reserveTip3");
                        tips3.setText(Html.fromHtml(" • 请前往<font color=\"#ffa726\"><b>" + tips + "</b></font>。"));
                        tips3.setVisibility(View.VISIBLE);
                    }
                    if (!jsonObject.isNull("reserveTip4")) {
                        tips = jsonObject.getString("reserveTip4");
                        tips4.setText(Html.fromHtml(" • 预定入场时间<font color=\"#ffa726\"><b>" + tips + "</b></font>，每个订单只能修改1次。"));
                        tips4.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Prices and checks the window in timeInDefaultTip and timeOutDefaultTip, so callers must set
     * both first. Status 0 marks it reservable, 402 and 403 mark it not reservable with a toast,
     * and other statuses leave reserveAvailable unchanged. With isChangePrice, the price, the
     * amount due and the first-time pay type are adopted and coupons are reloaded.
     */
    @SuppressLint("SetTextI18n") public void loadSharePrice(final boolean isChangePrice) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("parkId", parkSeq);
        params.addQueryStringParameter("inTime", timeInDefaultTip);
        params.addQueryStringParameter("outTime", timeOutDefaultTip);
        params.addQueryStringParameter("userId", AppPrefs.getUserId());
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.firstPath + "/space/getSharePrice", params, new RequestCallBack<String>() {
            @Override public void onFailure(HttpException exception, String msg) {
                // A failed request blocks submission until a later price request succeeds.
                reserveAvailable = false;
                LogUtils.e("request_failure=" + exception.getExceptionCode() + ";" + msg);
            }

            @Override public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.getInt("status") == 0) {
                        reserveAvailable = true;
                        // The "banlance" value from the response is stored in prefs under
                        // integralSum on every successful call, including availability-only
                        // checks.
                        PrefsUtils.putDefault("integralSum", jsonObject.getInt("banlance"));
                        if (isChangePrice) {
                            sharePrice = Double.parseDouble(jsonObject.getString("sharePrice"));
                            // Resets the amount due to the full price; loadCoupons then reapplies
                            // any preselected coupons.
                            payableMoney = sharePrice;
                            // The pay type is chosen once, from the first code in the list, so
                            // "2,0,17" gives "2". Later price calls keep the user's choice.
                            if (payType == null) {
                                enablePayTypeStr = jsonObject.getString("payType");
                                payType = enablePayTypeStr.contains(",") ? enablePayTypeStr.substring(0, enablePayTypeStr.indexOf(",")) :
                                        enablePayTypeStr;
                                // Unlike refreshPayType, this mapping handles "1" and "17"
                                // explicitly and uses the empty string for unknown codes.
                                payTypeTv.setText(
                                        payType.equals("0") ? R.string.wechat_payment : payType.equals("1") ? R.string.integral_payment : payType
                                                .equals("2") ? R.string.alipay_payment : payType.equals("3") ? R.string.cmb_payment : payType
                                                .equals("4") ? R.string.vip_payment : payType.equals("17") ? R.string.balance_payment : R.string
                                                .empty);
                                payTypeTv.setCompoundDrawablesWithIntrinsicBounds(TextUtils.isEmpty(payType) ? null : ContextCompat.getDrawable
                                                (ReserveParkingActivity.this, payType.equals("0") ? R.mipmap.wechat_big :
                                                        payType.equals("1") ? R.mipmap.jifen_big : payType.equals("2") ? R.mipmap.zhifubao_big :
                                                                payType.equals("3") ? R.mipmap.cmb_big : payType
                                                                        .equals("4") ? R.mipmap.type_vip : R.mipmap.balance_big), null,
                                        ContextCompat.getDrawable(ReserveParkingActivity.this, R.mipmap.select_t), null);
                                moneyTv.setText(
                                        payType.equals("1") ? (int) (sharePrice * 10) + "积分" : "¥ " + NumberFormatUtils.formatTwoDecimals
                                                (sharePrice));
                                // For park 178378, a differing originalPrice shows as a grey
                                // struck-through amount with the discounted price beside it.
                                // loadPlanEndTime sets originalPrice before it starts this
                                // request.
                                if (parkSeq.equals("178378") && Double.doubleToLongBits(sharePrice) != Double.doubleToLongBits(originalPrice)) {
                                    moneyTv.setText(payType.equals("1") ? (int) (originalPrice * 10) + "积分" : "¥ " + NumberFormatUtils
                                            .formatTwoDecimals(originalPrice));
                                    moneyTv.setTextColor(getResources().getColor(R.color.gray_light));
                                    moneyTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                    discountLayout.setVisibility(View.VISIBLE);
                                    discountTv.setText(payType.equals("1") ? (int) (sharePrice * 10) + "积分" : "¥ " + NumberFormatUtils
                                            .formatTwoDecimals(sharePrice));
                                }
                            }
                            // Coupons are reloaded only for a non-zero price. The four lists are
                            // cleared first because loadCoupons appends.
                            if (sharePrice > 0) {
                                listUsedCoupon.clear();
                                listNotUsedCoupon.clear();
                                listUsedParkCoupon.clear();
                                listNoUsedCoupon.clear();
                                loadCoupons(parkSeq);
                            }
                        }
                    } else if (jsonObject.getInt("status") == 402) {
                        ToastUtils.showText(getString(R.string.no_reserve_time));
                        reserveAvailable = false;
                    } else if (jsonObject.getInt("status") == 403) {
                        ToastUtils.showText("暂无上报时间段");
                        reserveAvailable = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    reserveAvailable = false;
                }
            }
        });
    }

    /**
     * Validates in order: phone, car, entry chosen, exit chosen, entry before exit, window
     * reservable. The first failure is shown as a toast; when all pass, the unpaid-order check
     * decides what happens next.
     */
    private void submitReserve() {
        if (!"".equals(edPhoneNum.getText().toString()) && PhoneValidator.isValid(edPhoneNum.getText().toString())) {
            if ("".equals(carNumTv.getText().toString())) {
                ToastUtils.showText("请添加车辆");
            } else if (getString(R.string.choose_enter_time).equals(timeInTv.getText().toString())) {
                ToastUtils.showText(getString(R.string.choose_enter_time));
            } else if (getString(R.string.reserve_details_tips).equals(timeOutTv.getText().toString())) {
                ToastUtils.showText(getString(R.string.choose_our_time));
            } else if (!(DateUtils2.isBefore("yyyy-MM-dd HH:mm", timeInTv.getText().toString(), timeOutTv.getText().toString()))) {
                ToastUtils.showText(getString(R.string.time_in_before_time_out));
            } else if (!reserveAvailable) {
                ToastUtils.showText(getString(R.string.no_reserve_time));
            } else {
                loadUnpaidOrder(AppPrefs.getUserId());
            }
        } else {
            ToastUtils.showText("手机号码不正确");
        }
    }

    /**
     * Creates and pays the order with both the full and the discounted amount and the selected
     * coupon ids; payType must parse as an integer here. The new order id is kept for goToSuccess,
     * the payment callback and the password dialog in onResume.
     */
    public void createReserveOrder() {
        String couponIds = joinSelectedCouponIds();
        new OrderPayer().startPayWithPrepayFee(this, sharePrice, payableMoney, parkSeq, timeOutDefaultTip, timeInDefaultTip, edPhoneNum.getText().toString(),
                AppPrefs.getUserId(), carNumTv.getText().toString(), isVip, Integer.parseInt(payType), spaceId, couponIds,
                new OrderPayer.OrderCreatedListener() {
                    @Override public void onOrderCreated(String newOrderId) {
                        orderId = newOrderId;
                    }
                });
    }

    /**
     * Every result is first handed to cmbapi.b together with cmbPayCallback. Result 200 sets the
     * car number, 101 switches to points payment and resubmits, and 102 stores the chosen seat and
     * shows its floor, type and text.
     */
    @SuppressLint("SetTextI18n") @Override protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String appId = "YOUR_CMB_APP_ID";
        cmbapi.b.a(this, appId).c(data, cmbPayCallback);
        if (200 == resultCode) {
            carNumTv.setText(data.getStringExtra("CarNumber"));
        } else if (101 == resultCode) {
            payType = "1";
            submitReserve();
        } else if (102 == resultCode) {
            spaceId = data.getStringExtra("spaceId");
            onlineSeatTv.setText(data.getStringExtra("floorName") + "-" + data.getStringExtra("checkType") + " " + data.getStringExtra("checkText"));
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vip_reserve_car_num_rl:
                // The add-car screen opens only when the label still reads add_car and no cars are
                // loaded; otherwise the chooser opens with the current number. Both use request
                // code 100.
                if (getString(R.string.add_car).equals(carNumTv.getText().toString()) && (listUserCarInfo == null || listUserCarInfo.size() <= 0)) {
                    Intent intent = new Intent(this, CarAddEditActivity.class);
                    intent.putExtra("Flags", 2);
                    startActivityForResult(intent, 100);
                } else {
                    Intent intent = new Intent(this, CarChooseActivity.class);
                    intent.putExtra("DefaultCarNumber", carNumTv.getText().toString());
                    startActivityForResult(intent, 100);
                }
                break;
            // reserveTimeDialog exists only after showTimeIntervalDialog has built it; until then
            // the tap does nothing.
            case R.id.vip_reserve_tips: {
                if (reserveTimeDialog != null) {
                    reserveTimeDialog.show();
                }
                break;
            }
            case R.id.vip_reserve_time_in_rl:
                // The entry picker opens only once a default entry exists, and rapid double taps
                // are ignored.
                if (!RapidClickChecker.isRapidClick()) {
                    if (!TextUtils.isEmpty(timeInDefaultTip)) {
                        showTimeInPicker(timeInDefaultTip);
                    }
                }
                break;
            case R.id.vip_reserve_time_out_rl:
                // Park 178378 has no exit picker; its exit time comes from loadPlanEndTime.
                if (!parkSeq.equals("178378")) {
                    if (!RapidClickChecker.isRapidClick()) {
                        if (!TextUtils.isEmpty(timeOutDefaultTip)) {
                            showTimeOutPicker(timeOutDefaultTip);
                        }
                    }
                }
                break;
            case R.id.vip_reserve_voucher_rl:
                if (!couponDialog.isShowing()) {
                    couponDialog.show();
                }
                break;
            case R.id.vip_reserve_details:
                ParkNavigator parkNavigator = new ParkNavigator(this);
                parkNavigator.fetchDetails(parkSeq);
                break;
            case R.id.vip_reserve_online_seat_rl:
                if ("".equals(timeInTv.getText().toString())) {
                    ToastUtils.showText(getString(R.string.choose_enter_time));
                } else {
                    // The times and park id are added to seatBundle for this window. An
                    // isMapSelectLocation of "1" opens the map screen, and anything else opens the
                    // list.
                    seatBundle.putString("intime", timeInDefaultTip);
                    if ("".equals(timeOutTv.getText().toString())) {
                        ToastUtils.showText(getString(R.string.choose_our_time));
                    } else {
                        seatBundle.putString("ourtime", timeOutDefaultTip);
                        seatBundle.putString("parkId", parkSeq);
                        Intent intent = new Intent(ReserveParkingActivity.this, seatBundle.getString("isMapSelectLocation").equals("1") ?
                                ReserveSeatActivity.class : ReserveSeatListActivity.class);
                        intent.putExtras(seatBundle);
                        startActivityForResult(intent, 100);
                    }
                }
                break;
            case R.id.vip_reserve_btn:
                if (!RapidClickChecker.isRapidClick()) {
                    submitReserve();
                }
                break;
            case R.id.vip_reserve_pay_type:
                // The payment dialog waits for the first priced response, which fills
                // enablePayTypeStr.
                if (!TextUtils.isEmpty(enablePayTypeStr)) {
                    showPaymentTypeDialog();
                }
                break;
        }
    }

    /**
     * Opens the success screen for orderId and closes the form; onResume calls it when the stored
     * resp_errCode is 0.
     */
    public void goToSuccess() {
        Intent intent = new Intent(ReserveParkingActivity.this, ReserveSuccessActivity.class);
        intent.putExtra("ParkSeq", parkSeq);
        intent.putExtra("OrderId", orderId);
        startActivity(intent);
        finish();
    }

    /**
     * Cancels the shown unpaid order. When ToastUtils.showRefusal returns true the method stops;
     * otherwise a success toast and an order_list_refresh broadcast follow.
     */
    private void cancelOrder(String orderId) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("orderId", orderId);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.firstPath + "/order/cancleBookOrder.do", params, new RequestCallBack<String>() {
            @Override public void onFailure(HttpException exception, String msg) {
                ToastUtils.showToast(R.string.no_network);
                LogUtils.e("request_failure=" + exception.getExceptionCode() + ";" + msg);
            }

            @Override public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                if (ToastUtils.showRefusal(responseInfo.result)) {
                    return;
                }
                ToastUtils.showText("订单取消成功");
                new BroadcastHelper().sendBroadcast(ReserveParkingActivity.this, "order_list_refresh");
            }
        });
    }

    /**
     * Refreshes walletBalance and redraws the label even when the status is not 0. With refresh
     * true and payStep still 1, the reservation is resubmitted, which is how a recharge continues
     * the payment.
     */
    private void loadWalletBalance(final boolean refresh) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", AppPrefs.getUserId());
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.secondPath + "/walletBalance/getWalletInfo", params, new RequestCallBack<String>() {
            @Override public void onFailure(HttpException exception, String msg) {
                ToastUtils.showToast(R.string.no_network);
                LogUtils.e("request_failure=" + exception.getExceptionCode() + ";" + msg);
            }

            @Override public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.getInt("status") == 0) {
                        jsonObject = jsonObject.getJSONObject("data");
                        walletBalance = jsonObject.getDouble("money");
                    }
                    updateBalanceLabel();
                    if (refresh && payStep == 1) {
                        submitReserve();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Park 178378 only: sends the entry time and receives originalPrice, the free count, the free
     * hours and the planned exit time, then prices the window. originalPrice is stored before
     * loadSharePrice so its discount comparison sees the new value.
     */
    private void loadPlanEndTime() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("planStartTime", timeInDefaultTip);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.firstPath + "/order/getPlanEndTimeInfo", params, new RequestCallBack<String>() {
            @Override public void onFailure(HttpException exception, String msg) {
                LogUtils.e("request_failure=" + exception.getExceptionCode() + ";" + msg);
            }

            @SuppressLint("SetTextI18n") @Override public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    originalPrice = jsonObject.getDouble("originalPrice");
                    int freeCnt = jsonObject.getInt("freeCnt");
                    freeCount.setText(freeCnt + "次");
                    reserveFreeTimes = jsonObject.getDouble("freeTime");
                    // Whole hours print without decimals, so 2.0 shows as 2 and 1.5 as 1.5.
                    if (reserveFreeTimes.intValue() - reserveFreeTimes.doubleValue() == 0) {
                        freeTime.setText("按次收费，1次免" + reserveFreeTimes.intValue() + "小时停车费");
                    } else {
                        freeTime.setText("按次收费，1次免" + String.valueOf(reserveFreeTimes) + "小时停车费");
                    }
                    timeOutDefaultTip = jsonObject.getString("planEndTime");
                    timeOutTv.setText(timeOutDefaultTip);
                    loadSharePrice(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on every return to the screen. It reloads the balance without resubmitting, rebuilds
     * the time dialog and then checks three prefs; each flag is reset before acting, so each fires
     * once.
     */
    @Override protected void onResume() {
        super.onResume();
        loadWalletBalance(false);
        showTimeIntervalDialog();
        // A stored resp_errCode of 0 is marked 2 and opens the success screen; the default of 1
        // does nothing.
        int resp_errCode = PrefsUtils.getInt("resp_errCode", 1);
        if (resp_errCode == 0) {
            PrefsUtils.putDefault("resp_errCode", 2);
            goToSuccess();
        }
        if ("1".equals(PrefsUtils.getString("wallet_reset_flag", ""))) {
            PrefsUtils.putDefault("wallet_reset_flag", "0");
            // A wallet_reset_flag of "1" reopens the password dialog for the current order with
            // the amount due, the full price and the coupon ids.
            new PayFlow().showPasswordDialog(this, orderId, payableMoney + "", sharePrice + "", "1", joinSelectedCouponIds());
        }
        if ("2".equals(PrefsUtils.getString("REFRESH_CAR_LIST", ""))) {
            PrefsUtils.putDefault("REFRESH_CAR_LIST", "0");
            loadUserCars();
        }
    }

    /**
     * Joins the working coupon ids with commas in HashMap order. Ids 11 and 42 give "11,42,", and
     * the trailing comma is cut to leave "11,42"; no coupons give "".
     */
    private String joinSelectedCouponIds() {
        StringBuilder couponIds = new StringBuilder();
        for (String key1 : selectedCouponCouponId.keySet()) {
            couponIds.append(selectedCouponCouponId.get(key1)).append(",");
        }
        return couponIds.length() > 0 ? couponIds.toString().substring(0, couponIds.length() - 1) : couponIds.toString();
    }

    @Override protected void onDestroy() {
        unregisterReceiver(actionReceiver);
        super.onDestroy();
    }

    /**
     * Loads the reservable-date flags; the list is replaced only when latelyList is present and
     * non-empty.
     */
    public void loadLatelyDates() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("parkId", parkSeq);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.firstPath + "/space/selectReserveDate", params, new RequestCallBack<String>() {
            @Override public void onFailure(HttpException exception, String msg) {
                LogUtils.e("request_failure=" + exception.getExceptionCode() + ";" + msg);
            }

            @Override public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.getInt("status") == 0) {
                        Object latelyList = jsonObject.opt("latelyList");
                        if (latelyList != null) {
                            String latelyList1 = jsonObject.getString("latelyList");
                            if (!"".equals(latelyList1)) {
                                List<String> list = new Gson().fromJson(latelyList1, new TypeToken<List<String>>() {
                                }.getType());
                                dates.clear();
                                dates.addAll(list);
                                // Without a location the time dialog is built now; with a
                                // location, loadParkDetails builds it once the travel time
                                // arrives.
                                if (!hasLocation) {
                                    showTimeIntervalDialog();
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
