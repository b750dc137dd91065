package com.dratavik.parkingwe.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.dratavik.parkingwe.adapter.ParkingVoucherAdapter;
import com.dratavik.parkingwe.bean.AppVoucherInfo;
import com.dratavik.parkingwe.bean.ParkDetailsInfo;
import com.dratavik.parkingwe.bean.ReservedParkingAreaInfo;
import com.dratavik.parkingwe.bean.UnpaidOrderDetail;
import com.dratavik.parkingwe.bean.UserCarInfo;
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
import com.dratavik.parkingwe.util.PhoneValidator;
import com.dratavik.parkingwe.util.RapidClickChecker;
import com.dratavik.parkingwe.util.SpanUtils;
import com.dratavik.parkingwe.util.ToastUtils;
import com.dratavik.parkingwe.view.DividerItemDecoration;
import com.dratavik.parkingwe.view.ReserveTimeDialog;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预订车位-会员预订
 */
public class ReserveDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Bound by xUtils ViewInject from activity_reserve_details; onCreate writes to parkNameTv and
     * addressTv right after setContentView, so the views have to be injected by then.
     */
    @ViewInject(R.id.vip_reserve_name)
    private TextView parkNameTv;//停车场名称
    @ViewInject(R.id.vip_reserve_address)
    private TextView addressTv;//停车场地址
    @ViewInject(R.id.vip_reserve_details)
    private TextView detailsTv;//详情
    @ViewInject(R.id.vip_reserve_phone_num_et)
    private EditText phoneEt;//手机号码
    @ViewInject(R.id.vip_reserve_car_num_rl)
    private RelativeLayout carNumRl;
    @ViewInject(R.id.vip_reserve_car_num_tv)
    private TextView carNumTv;//车牌号
    @ViewInject(R.id.vip_reserve_time_in_rl)
    private RelativeLayout timeInRl;
    @ViewInject(R.id.vip_reserve_time_in_tv)
    private TextView timeInTv;//入场时间
    @ViewInject(R.id.vip_reserve_time_out_rl)
    private RelativeLayout timeOutRl;
    @ViewInject(R.id.vip_reserve_time_out_tv)
    private TextView timeOutTv;//出场时间
    @ViewInject(R.id.vip_reserve_allot_seat_rl)
    private RelativeLayout allotSeatLayout;
    @ViewInject(R.id.vip_reserve_allot_seat_rg)
    private RadioGroup allotSeatGroup;//自动分配车位
    @ViewInject(R.id.vip_reserve_online_seat_rl)
    private RelativeLayout onlineSeatRl;
    @ViewInject(R.id.vip_reserve_online_seat_tv)
    private TextView onlineSeatTv;//线上预订车位
    @ViewInject(R.id.vip_reserve_pay_type)
    private TextView payTypeTv;
    @ViewInject(R.id.vip_reserve_voucher_layout)
    private LinearLayout voucherLayout;
    @ViewInject(R.id.vip_reserve_voucher_rl)
    private RelativeLayout voucherRl;
    @ViewInject(R.id.vip_reserve_voucher_tv)
    private TextView voucherTv;
    @ViewInject(R.id.vip_reserve_payment_tv)
    private TextView paymentTv;
    @ViewInject(R.id.vip_reserve_money)
    private TextView moneyTv;
    @ViewInject(R.id.vip_reserve_time_interval)
    private TextView timeIntervalTv;//可预订时间段
    @ViewInject(R.id.vip_reserve_tips)
    private TextView tipsTv;//更多预订时间
    @ViewInject(R.id.vip_reserve_tips1)
    private TextView tips1Tv;
    @ViewInject(R.id.vip_reserve_tips2)
    private TextView tips2Tv;
    @ViewInject(R.id.vip_reserve_tips3)
    private TextView tips3Tv;
    @ViewInject(R.id.vip_reserve_tips4)
    private TextView tips4Tv;
    @ViewInject(R.id.vip_reserve_btn)
    private Button reserveBtn;//预订按钮

    /**
     * Set only when the launching Intent carries a ReservedParkingAreaInfo as reserveBean; the
     * park-details row then opens the details from it instead of fetching them by parkId.
     */
    private ReservedParkingAreaInfo reservedAreaInfo;
    /**
     * True only after the latest getSharePrice request answered status 0; a request failure,
     * status 402 or 403, or a JSON error sets it false, and validateAndReserve refuses to continue
     * while it is false.
     */
    private boolean timeAvailable = false;

    /**
     * parkId comes from the launching Intent and is sent with every park request; greenTownParkId
     * holds the GreenTownParkId preference string, which is matched against parkId with contains.
     */
    private String parkId, greenTownParkId; // 停车场Id
    /**
     * Set by OrderPayer's OrderCreatedListener in submitOrder; goToSuccess, cmbCallback and the
     * wallet password dialog in onResume pass it on, so it stays null until an order has been
     * created.
     */
    private String orderId; // 订单id
    /**
     * inTime and outTime are kept in yyyy-MM-dd HH:mm form and sent unchanged to getSharePrice;
     * the entry and exit rows only open their pickers once these are non-empty.
     */
    private String inTime;//入场时间
    private String outTime;//出场时间
    /**
     * Either getIsVip from the park details or "1"/"2" from the allocation radio group (the first
     * child gives "1"); passed to OrderPayer unchanged.
     */
    private String reserveType;//是否快速分配车位
    /**
     * One of "0", "1", "2", "3", "4" or "17"; each value has its own label and icon in payTypeTv,
     * "1" prices in points and "17" uses the wallet balance. submitOrder parses it with
     * Integer.parseInt, so it must be numeric by then.
     */
    private String payType;
    /**
     * Empty means automatic allocation; it is cleared and the row reset to system_auto_allocation
     * whenever entry or exit time changes, so a space picked for the old range is not submitted.
     */
    private String spaceId;//车位ID
    /**
     * Entry time with seconds (yyyy-MM-dd HH:mm:ss); it is the lower bound of the exit-time
     * picker.
     */
    private String inTimeFull;
    /**
     * Entry plus one hour as computed from a slot or a new entry time, or the exit the user last
     * picked.
     */
    private String defaultOutTime;
    /**
     * Bounds of the slot chosen in ReserveTimeDialog, in its full form with seconds;
     * availableStart and availableEnd limit the entry-time picker.
     */
    private String availableStart;
    private String availableEnd;
    /**
     * The server's allowed pay types wrapped in commas, e.g. "0,17" becomes ",0,17,", so
     * contains(",1,") cannot match inside ",17,". Null until the first successful getSharePrice
     * call with isSetDefaultPayType, and the pay-type row does nothing before that.
     */
    private String payTypes;
    /**
     * Null means vouchers have not been loaded or none was auto-selected, and loadSharePrice then
     * requests them while the price is above zero; an empty string means the user picked the
     * no-voucher row.
     */
    private String voucherSeq; // 优惠券ID
    /**
     * Price from getSharePrice; the point cost is (int) (sharePrice * 10), so 3.5 costs 35 points.
     */
    private double sharePrice;
    /**
     * Wallet money from getWalletInfo; it keeps its previous value (initially 0) when that request
     * fails or returns a non-zero status.
     */
    private double walletBalance;
    /**
     * Seconds reported by DistanceCalculator for a local park; when positive it replaces the
     * default five-minute lead added to the slot start to get the first entry time.
     */
    private int extraSeconds;
    /**
     * Filled from latelyList; the time-slot dialog is only built when this list contains the
     * string "1".
     */
    private List<String> reserveDates = new ArrayList<>();
    /**
     * Replaced on each successful getUserCarList; when it is empty and no plate is shown, the car
     * row opens CarAddEditActivity instead of CarChooseActivity.
     */
    private List<UserCarInfo> userCars = new ArrayList<>();
    /**
     * Server vouchers plus a trailing "不使用停车券" entry worth 0, which the dialog recognises by its
     * last index. voucherAdapter holds this same list, so it is changed in place and followed by
     * notifyDataSetChanged.
     */
    private List<AppVoucherInfo> vouchers = new ArrayList<>(); // 停车券集合
    private Dialog voucherDialog;
    /**
     * Created only in loadParkDetails with canvas and space sizes and selection flags; onClick
     * adds entry, exit and park id before passing it to the space-selection screen.
     */
    private Bundle spaceBundle;
    private ParkingVoucherAdapter voucherAdapter;
    /**
     * One instance serves both actions registered in registerReceivers and is unregistered in
     * onDestroy.
     */
    private ReserveTimeReceiver timeReceiver = new ReserveTimeReceiver();
    /**
     * Stays null until reserveDates contains "1"; the tips link only shows it once built.
     */
    private ReserveTimeDialog timeSlotDialog;
    /**
     * Its a(h) override opens ReserveSuccessActivity with parkId and orderId and finishes this
     * screen when the response's a field is 0; onActivityResult hands it over with every result.
     */
    private e cmbCallback;

    /**
     * True when a current location is stored and the park address contains the stored city; it
     * decides whether the time-slot dialog waits for the travel-time result (true) or is built as
     * soon as the dates load (false).
     */
    private boolean isLocalPark; // 是否本地停车场
    private RadioGroup.OnCheckedChangeListener allotSeatListener; // 是否快速分配车位监听
    private int rechargeMode; // 余额不足时发起充值的入口（1：提交预订，2：选择支付方式）
    @ViewInject(R.id.vip_reserve_time_out_ll)
    private LinearLayout timeOutLl;

    /**
     * Both listeners are created in the constructor so they exist before onCreate wires the views;
     * they only read fields and start activities when invoked later.
     */
    public ReserveDetailsActivity() {
        cmbCallback = new e() {
            @Override
            public void a(h response) {
                // Same navigation as goToSuccess; any other value of a leaves the user on this
                // screen.
                if (response.a == 0) {
                    Intent intent1 = new Intent(ReserveDetailsActivity.this, ReserveSuccessActivity.class);
                    intent1.putExtra("ParkSeq", parkId);
                    intent1.putExtra("OrderId", orderId);
                    startActivity(intent1);
                    finish();
                }
            }
        };

        allotSeatListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (group.getId() == R.id.vip_reserve_allot_seat_rg) {
                    // indexOfChild turns the checked button id into its position, so the result
                    // depends on the order of the group's children in the layout, not on their
                    // ids.
                    int checkedIndex = group.indexOfChild(group.findViewById(checkedId));
                    if (checkedIndex == 0) {  //自动分配车位
                        reserveType = "1";
                    } else {
                        reserveType = "2";
                    }
                }
            }
        };
    }

    private void requestReserveInfo() {
        // Only the tip texts and the exit-row visibility come from this response; a failure just
        // logs and leaves the layout defaults.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("parkId", parkId);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.firstPath + "/order/getReserveInfo", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                LogUtils.i(info.result);
                try {
                    JSONObject jsonObject =  new JSONObject(info.result);
                    String isShowEndTime = jsonObject.getString("isShowEndTime");//是否显示结束时间
                    // Any value other than "0" hides the exit-time row; getString throws when the
                    // key is absent, and the catch then skips all the tips below as well.
                    if (!isShowEndTime.equals("0")) {
                        timeOutRl.setVisibility(View.GONE);
                    }
                    // Each tip is optional; its server text is set in bold orange HTML inside
                    // fixed wording, and tips 3 and 4 are made visible only when present.
                    if (!jsonObject.isNull("reserveTip1")) {
                        String tips1 = jsonObject.getString("reserveTip1");
                        tips1Tv.setText(Html.fromHtml(" • 预定车位在预定入场<font color=\"#ffa726\"><b>" + tips1 + "</b></font>，超时将不再为您保留预定车位；"));
                    }
                    if (!jsonObject.isNull("reserveTip2")) {
                        String tips2 = jsonObject.getString("reserveTip2");
                        tips2Tv.setText(Html.fromHtml(" • 取消预订在<font color=\"#ffa726\"><b>" + tips2 + "</b></font>，超时将不可取消。"));
                    }
                    if (!jsonObject.isNull("reserveTip3")) {
                        String tips3 = jsonObject.getString("reserveTip3");
                        tips3Tv.setText(Html.fromHtml(" • 请前往<font color=\"#ffa726\"><b>" + tips3 + "</b></font>。"));
                        tips3Tv.setVisibility(View.VISIBLE);
                    }
                    if (!jsonObject.isNull("reserveTip4")) {
                        String tips4 = jsonObject.getString("reserveTip4");
                        tips4Tv.setText(Html.fromHtml(" • 预定入场时间<font color=\"#ffa726\"><b>" + tips4 + "</b></font>，每个订单只能修改1次。"));
                        tips4Tv.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 检查会员是否有未支付订单
     *
     * @param userId
     */
    private void checkUnpaidOrder(String userId) {
        // Gate before booking: status 0 shows the user's unpaid order instead of continuing,
        // status 802 goes on to the wallet checks and the confirmation dialog, and any other
        // status does nothing.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", userId);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.firstPath + "/order/getUnpaidOrderDetail.do", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.showToast(R.string.no_network);
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                LogUtils.i(info.result);
                try {
                    JSONObject jsonObject = new JSONObject(info.result);
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        String jsonArray = jsonObject.getString("unpaidOrderDetail");
                        Gson gson = new Gson();
                        UnpaidOrderDetail detail = gson.fromJson(jsonArray, new TypeToken<UnpaidOrderDetail>() {
                        }.getType());
                        // The order type argument comes from getSeconds; a value of "0" gives a
                        // dialog with only the pay button.
                        showUnpaidOrderDialog(detail.getParkName(), detail.getCarNumber(), detail.getInTime(), "￥" + detail.getPayPrice(), detail.getOrderId(), detail.getParkId().toString(), detail.getSeconds());
                    } else if (802 == status) {
                        // Tested before the balance check, so a zero balance with wallet_flag "0"
                        // gets the password setup hint rather than a recharge prompt.
                        if ("17".equals(payType) && walletBalance == 0 && "0".equals(PrefsUtils.getString("wallet_flag", ""))) {  // 未开通钱包
                            new DialogHelper2().showPasswordSetupHint(ReserveDetailsActivity.this);
                            return;
                        }
                        // rechargeMode 1 records that the recharge started from submission, so the
                        // action_recharge_balance broadcast later reloads the balance and re-runs
                        // validateAndReserve. Example: balance 5 and price 8 give -3 and the
                        // insufficient-balance prompt.
                        if ("17".equals(payType) && (walletBalance - sharePrice) < 0) {
                            rechargeMode = 1;
                            new DialogHelper2().showInsufficientBalance(ReserveDetailsActivity.this, walletBalance);
                            return;
                        }

                        // The last argument is true only when payTypeTv's text equals "先预定后支付".
                        new DialogHelper2().showReserveInfoDialog(ReserveDetailsActivity.this, carNumTv.getText().toString(), inTime, payTypeTv.getText().equals("先预定后支付"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 加载车牌号信息
     */
    private void loadUserCars() {
        // Loads the user's cars and shows the default plate; a failure only logs, leaving the list
        // and the car row unchanged.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", AppPrefs.getUserId());
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.firstPath + "/usercar/getUserCarList.do", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                LogUtils.i(info.result);
                try {
                    JSONObject jsonObject = new JSONObject(info.result);
                    // get throws JSONException when userCarInfoList is missing, so the car row is
                    // then left as it was.
                    String str = jsonObject.get("userCarInfoList").toString();
                    Gson gson = new Gson();
                    List<UserCarInfo> lists = gson.fromJson(str,
                            new TypeToken<List<UserCarInfo>>() {
                            }
                                    .getType());
                    if (userCars.size() > 0) {
                        userCars.clear();
                    }
                    if (lists != null && lists.size() > 0) {
                        userCars.addAll(lists);
                    }
                    // Every car with isDefault 1 overwrites the text, so with several defaults the
                    // last one shows; with none the row is cleared, which validateAndReserve
                    // reports as "请添加车辆".
                    boolean flags = false;
                    if (userCars != null && userCars.size() > 0) {
                        for (int i = 0; i < userCars.size(); i++) {
                            int defaultCar = userCars.get(i).getIsDefault();
                            if (1 == defaultCar) {
                                flags = true;
                                carNumTv.setText(userCars.get(i).getCarNumber());
                            }
                        }
                    }
                    if (!flags) {
                        carNumTv.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * isConti asks to resume a booking after a recharge; onResume passes false, the recharge
     * broadcast passes true.
     */
    private void loadWalletBalance(final boolean isConti) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", AppPrefs.getUserId());
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.secondPath + "/walletBalance/getWalletInfo", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String s) {
                ToastUtils.showToast(R.string.no_network);
                LogUtils.e("request_failure=" + exception.getExceptionCode() + ";" + s);
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                LogUtils.i(info.result);

                try {
                    JSONObject jsonObjectAll = new JSONObject(info.result);
                    if (jsonObjectAll.getInt("status") == 0) {
                        JSONObject jsonObject = jsonObjectAll.getJSONObject("data");
                        walletBalance = jsonObject.getDouble("money");
                    }
                    // Runs even when status is not 0, then using the previous balance.
                    applyBalancePayment();
                    // Continues only when the recharge began from submission (rechargeMode 1); one
                    // begun from the pay-type dialog (2) just refreshes the label.
                    if (isConti && 1 == rechargeMode) {
                        validateAndReserve();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Checks run in this order and stop at the first failure with a toast: phone non-empty and
     * valid, a car chosen, entry and exit not left at their placeholder texts, entry before exit,
     * and a successful price lookup. Passing all of them starts checkUnpaidOrder for the stored
     * user.
     */
    private void validateAndReserve() {
        if (!"".equals(phoneEt.getText().toString()) && PhoneValidator.isValid(phoneEt.getText().toString())) {
            if ("".equals(carNumTv.getText().toString())) {
                ToastUtils.showText("请添加车辆");
            } else if (getString(R.string.choose_enter_time).equals(timeInTv.getText().toString())) {
                ToastUtils.showText(getString(R.string.choose_enter_time));
            } else if (getString(R.string.reserve_details_tips).equals(timeOutTv.getText().toString())) {
                ToastUtils.showText(getString(R.string.choose_our_time));
            } else if (!DateUtils2.isBefore("yyyy-MM-dd HH:mm", timeInTv.getText().toString(), timeOutTv.getText().toString())) {
                ToastUtils.showText(getString(R.string.time_in_before_time_out));
            } else if (!timeAvailable) {
                ToastUtils.showText(getString(R.string.no_reserve_time));
            } else {
                checkUnpaidOrder(AppPrefs.getUserId());
            }
        } else {
            ToastUtils.showText("手机号码不正确");
        }
    }

    /**
     * 注册广播，接收返回的信息
     */
    private void registerReceivers() {
        // Both actions go to the same receiver, which tells them apart by getAction.
        new BroadcastHelper().registerActionReceiver(this, "action_reserve_seat_name", timeReceiver); // 预定车位
        new BroadcastHelper().registerActionReceiver(this, "action_recharge_balance", timeReceiver);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // Wires the click targets, then starts five requests whose callbacks can finish in any
        // order.
        tipsTv.setText(Html.fromHtml("<u>" + getResources().getString(R.string.look_detail) + "</u>"));
        tipsTv.setOnClickListener(this);
        carNumRl.setOnClickListener(this);
        timeInRl.setOnClickListener(this);
        timeOutRl.setOnClickListener(this);
        onlineSeatRl.setOnClickListener(this);
        voucherRl.setOnClickListener(this);
        reserveBtn.setOnClickListener(this);
        detailsTv.setOnClickListener(this);
        payTypeTv.setOnClickListener(this);

        // Registered before loadParkDetails starts, so its programmatic check of the first radio
        // button already updates reserveType.
        allotSeatGroup.setOnCheckedChangeListener(allotSeatListener);
        // Has to come before the requests: loadVouchers, reached through the time slot and
        // loadSharePrice, updates voucherAdapter created here.
        initVoucherDialog();
        loadReserveDates();
        loadUserCars();
        loadParkDetails();
        requestReserveInfo();
    }

    /**
     * 初始化弹出框
     */
    private void initVoucherDialog() {
        // Built once and reused; it lists the shared vouchers, sits at the bottom at full width,
        // and only its button closes it.
        voucherDialog = new Dialog(this, R.style.FloatingDialog);
        voucherDialog.setContentView(R.layout.dialog_reserve_voucher);
        voucherDialog.setCanceledOnTouchOutside(false);
        voucherDialog.getWindow().setGravity(Gravity.BOTTOM);
        voucherDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;

        RecyclerView voucherRecycler = (RecyclerView) voucherDialog.findViewById(R.id.park_voucher_recycler);
        voucherRecycler.setLayoutManager(new LinearLayoutManager(this));
        voucherRecycler.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        voucherAdapter = new ParkingVoucherAdapter(this, vouchers);
        voucherAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A voucher worth more than sharePrice is ignored on tap. Example: price 10 and a
                // voucher worth 3 set voucherTv to -￥3 and paymentTv to ￥7, both formatted with
                // formatTwoDecimals; the last row sets voucherSeq to "" and shows the full price.
                if (Double.valueOf(sharePrice).compareTo(vouchers.get(position).getAppuserVoucherValues()) >= 0) {
                    voucherSeq = position == vouchers.size() - 1 ? "" : vouchers.get(position).getAppuserVoucherSeq();
                    voucherAdapter.setCheckedPosition(position);
                    voucherAdapter.notifyDataSetChanged();
                    voucherTv.setText((position == vouchers.size() - 1) ? "不使用停车券" : "-￥" + NumberFormatUtils.formatTwoDecimals(vouchers.get(position).getAppuserVoucherValues()));
                    paymentTv.setText((position == vouchers.size() - 1) ? "￥" + NumberFormatUtils.formatTwoDecimals(sharePrice) : "￥" + NumberFormatUtils.formatTwoDecimals(sharePrice - vouchers.get(position).getAppuserVoucherValues()));
                }
            }
        });
        voucherRecycler.setAdapter(voucherAdapter);

        Button voucherButton = (Button) voucherDialog.findViewById(R.id.park_voucher_button);
        voucherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (voucherDialog.isShowing())
                    voucherDialog.dismiss();
            }
        });
    }

    /**
     * 加载优惠卷信息
     */
    private void loadVouchers() {
        // Queried by the stored phone number, not the user id; called from loadSharePrice while
        // voucherSeq is still null and the price is above zero.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("phone", AppPrefs.getMobile());
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.firstPath + "/scan/parkingVoucherList", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                LogUtils.i(info.result);
                try {
                    JSONObject jsonObject = new JSONObject(info.result);
                    // Only code 100 is handled; any other code leaves the voucher section as it
                    // was.
                    if (100 == jsonObject.getInt("code")) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        // 如果为空，跳过优惠卷信息加载
                        if (object.isNull("userVoucherList")) {
                            voucherLayout.setVisibility(View.GONE);
                            return;
                        }
                        List<AppVoucherInfo> lists = new Gson().fromJson(object.optString("userVoucherList"), new TypeToken<List<AppVoucherInfo>>() {
                        }.getType());
                        if (lists != null && lists.size() > 0) {
                            // Selects the first voucher not worth more than the price and stops.
                            // Each dearer voucher before it sets the checked position to
                            // lists.size(), the index the no-voucher entry gets below. Example:
                            // price 5 with vouchers worth 8 and 3 marks no voucher, then selects
                            // 3, giving ￥2. If every voucher is dearer, voucherSeq stays null.
                            for (int i = 0; i < lists.size(); i++) {
                                if (Double.valueOf(sharePrice).compareTo(lists.get(i).getAppuserVoucherValues()) < 0) {
                                    voucherAdapter.setCheckedPosition(lists.size());
                                    voucherTv.setText("不使用停车券");
                                    paymentTv.setText("￥" + NumberFormatUtils.formatTwoDecimals(sharePrice));
                                    continue;
                                }
                                voucherSeq = lists.get(i).getAppuserVoucherSeq();
                                voucherAdapter.setOrderAmount(sharePrice);
                                voucherAdapter.setCheckedPosition(i);
                                voucherTv.setText("-￥" + NumberFormatUtils.formatTwoDecimals(lists.get(i).getAppuserVoucherValues()));
                                paymentTv.setText("￥" + NumberFormatUtils.formatTwoDecimals(sharePrice - lists.get(i).getAppuserVoucherValues()));
                                break;
                            }
                            // Replaced in place because voucherAdapter holds the same list; the
                            // no-voucher entry goes last, matching the index the item click tests.
                            vouchers.clear();
                            vouchers.addAll(lists);
                            AppVoucherInfo voucherInfo = new AppVoucherInfo();
                            voucherInfo.setAppuserVoucherValues(0.00);
                            voucherInfo.setAppuserVoucherName("不使用停车券");
                            vouchers.add(voucherInfo);
                            voucherAdapter.notifyDataSetChanged();
                            // Hidden while paying with points ("1"); payType is dereferenced here,
                            // relying on loadSharePrice having set it before it called
                            // loadVouchers.
                            voucherLayout.setVisibility(!payType.equals("1") ? View.VISIBLE : View.GONE);
                        } else {
                            voucherLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Rebuilt on every open: each option and its divider show only if its code is in payTypes, the
     * current payType gets the select icon, and a choice updates payType, payTypeTv, moneyTv and
     * the voucher row before dismissing.
     */
    @SuppressLint("SetTextI18n")
    private void showPaymentTypeDialog() {
        final Dialog dialog = new Dialog(this, R.style.CommonDialog);
        dialog.setContentView(R.layout.dialog_payment_type);
        dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().getDecorView().setPadding(getResources().getDimensionPixelSize(R.dimen.dp_27), 0,
                getResources().getDimensionPixelSize(R.dimen.dp_27), 0);
        dialog.show();

        ImageView dialogClose = (ImageView) dialog.findViewById(R.id.payment_type_close);
        dialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        RadioGroup group = (RadioGroup) dialog.findViewById(R.id.payment_type_radiogroup);
        RadioButton button0 = (RadioButton) dialog.findViewById(R.id.payment_type_radio0);
        RadioButton button1 = (RadioButton) dialog.findViewById(R.id.payment_type_radio1);
        RadioButton button2 = (RadioButton) dialog.findViewById(R.id.payment_type_radio2);
        RadioButton button3 = (RadioButton) dialog.findViewById(R.id.payment_type_radio3);
        RadioButton button4 = (RadioButton) dialog.findViewById(R.id.payment_type_radio4);
        RadioButton button6 = (RadioButton) dialog.findViewById(R.id.payment_balance_radio);
        View line6 = dialog.findViewById(R.id.payment_balance_line);
        View line0 = dialog.findViewById(R.id.payment_type_view0);
        View line1 = dialog.findViewById(R.id.payment_type_view1);
        View line2 = dialog.findViewById(R.id.payment_type_view2);
        View line3 = dialog.findViewById(R.id.payment_type_view3);

        // Option-to-code mapping: radio0 is "4", radio1 "0", radio2 "2", radio3 "3", radio4 "1"
        // and the balance radio "17".
        button0.setVisibility(payTypes.contains(",4,") ? View.VISIBLE : View.GONE);
        button1.setVisibility(payTypes.contains(",0,") ? View.VISIBLE : View.GONE);
        button2.setVisibility(payTypes.contains(",2,") ? View.VISIBLE : View.GONE);
        button3.setVisibility(payTypes.contains(",3,") ? View.VISIBLE : View.GONE);
        button4.setVisibility(payTypes.contains(",1,") ? View.VISIBLE : View.GONE);
        button6.setVisibility(payTypes.contains(",17,") ? View.VISIBLE : View.GONE);
        line0.setVisibility(payTypes.contains(",4,") ? View.VISIBLE : View.GONE);
        line1.setVisibility(payTypes.contains(",0,") ? View.VISIBLE : View.GONE);
        line2.setVisibility(payTypes.contains(",2,") ? View.VISIBLE : View.GONE);
        line3.setVisibility(payTypes.contains(",3,") ? View.VISIBLE : View.GONE);
        line6.setVisibility(payTypes.contains(",17,") ? View.VISIBLE : View.GONE);

        button0.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.type_vip), null, payType.equals("4") ? ContextCompat.getDrawable(this, R.mipmap.select) : null, null);
        button1.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.wechat_480), null, payType.equals("0") ? ContextCompat.getDrawable(this, R.mipmap.select) : null, null);
        button2.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.alipay_480), null, payType.equals("2") ? ContextCompat.getDrawable(this, R.mipmap.select) : null, null);
        button3.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.cmb_icon), null, payType.equals("3") ? ContextCompat.getDrawable(this, R.mipmap.select) : null, null);
        button4.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.integral_480), null, payType.equals("1") ? ContextCompat.getDrawable(this, R.mipmap.select) : null, null);
        button6.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.balance_big), null, payType.equals("17") ? ContextCompat.getDrawable(this, R.mipmap.select) : null, null);

        // With a balance below the price the balance row turns gray and the recharge wording after
        // the full-width comma is colored orange.
        if (walletBalance - sharePrice >= 0) {
            button6.setText("余额支付(剩余￥" + NumberFormatUtils.formatTwoDecimals(walletBalance) + ")");
        } else {
            String text = "余额不足(剩余￥" + NumberFormatUtils.formatTwoDecimals(walletBalance) + ")，立即充值";
            SpannableString sp = SpanUtils.colorSpan(text, text.indexOf("，") + 1, 0, getResources().getColor(R.color.orange_light));
            button6.setTextColor(getResources().getColor(R.color.gray_dark));
            button6.setText(sp);
        }

        // Points saved from the banlance field of getSharePrice. The cost truncates: price 3.58
        // gives 35.8, so 35 points, and a total of 30 shows the gray insufficient text with orange
        // from the space onward.
        final int integralSum = PrefsUtils.getInt("integralSum", 0);
        if (integralSum - (int) (sharePrice * 10) >= 0) {
            button4.setText("积分支付(剩余" + integralSum + "积分)");
        } else {
            String text = "积分不足(剩余" + integralSum + "积分) 充值并支付";
            SpannableString sp = SpanUtils.colorSpan(text, text.indexOf(" "), 0, getResources().getColor(R.color.orange_light));
            button4.setTextColor(getResources().getColor(R.color.gray_dark));
            button4.setText(sp);
        }

        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // payType changes only for a selectable choice; the recharge and points-purchase
                // branches leave it as it was, and the label, amount and dismissal below still
                // run.
                if (R.id.payment_type_radio0 == i) {
                    payType = "4";
                } else if (R.id.payment_type_radio1 == i) {
                    payType = "0";
                } else if (R.id.payment_type_radio2 == i) {
                    payType = "2";
                } else if (R.id.payment_type_radio3 == i) {
                    payType = "3";
                } else if (R.id.payment_balance_radio == i) {
                    // Tested first, so any balance covering the price selects "17" directly,
                    // regardless of wallet_flag.
                    if ((walletBalance - sharePrice >= 0)) {
                        payType = "17";
                    } else if (walletBalance == 0 && "0".equals(PrefsUtils.getString("wallet_flag", ""))) {
                        new DialogHelper2().showPasswordSetupHint(ReserveDetailsActivity.this);
                    } else {
                        // rechargeMode 2 marks a recharge begun here, so the later balance
                        // broadcast only refreshes the label and does not resubmit.
                        rechargeMode = 2;
                        new DialogHelper2().showInsufficientBalance(ReserveDetailsActivity.this, walletBalance); // 余额不足提示
                    }
                } else {
                    if (integralSum - (int) (sharePrice * 10) >= 0) {
                        payType = "1";
                    } else { // 积分不足
                        // Opens IntegralRechargeActivity with request 100; result code 101 from it
                        // sets payType "1" and re-runs validation in onActivityResult.
                        Intent intent = new Intent(ReserveDetailsActivity.this, IntegralRechargeActivity.class);
                        intent.putExtra("inFlag", 1);
                        intent.putExtra("inParkSeq", parkId);
                        startActivityForResult(intent, 100);
                    }
                }

                // The chain has no "17" or "1" case, so both get the integral label and icon
                // first; the block below then replaces them for "17".
                payTypeTv.setText(payType.equals("0") ? R.string.wechat_payment : payType.equals("2") ? R.string.alipay_payment : payType.equals("3") ? R.string.cmb_payment : payType.equals("4") ? R.string.vip_payment : R.string.integral_payment);
                payTypeTv.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(ReserveDetailsActivity.this, payType.equals("0") ? R.mipmap.wechat_480
                        : payType.equals("2") ? R.mipmap.alipay_480 : payType.equals("3") ? R.mipmap.cmb_icon : payType.equals("4") ? R.mipmap.type_vip : R.mipmap.integral_480), null,
                        ContextCompat.getDrawable(ReserveDetailsActivity.this, R.mipmap.select_t), null);
                if (payType.equals("17")) {
                    payTypeTv.setText((walletBalance >= sharePrice ? "余额支付" : "余额不足") + "(剩余￥" + NumberFormatUtils.formatTwoDecimals(walletBalance) + ")");
                    payTypeTv.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(ReserveDetailsActivity.this, R.mipmap.balance_big)
                            , null, ContextCompat.getDrawable(ReserveDetailsActivity.this, R.mipmap.select_t)
                            , null);
                }
                // Points show as the truncated sharePrice * 10, every other type as sharePrice
                // followed by 元.
                moneyTv.setText(payType.equals("1") ? ((int) (sharePrice * 10) + "积分") : (sharePrice + "元"));
                // Vouchers only apply to money payments: hidden for "1" or when none were loaded.
                voucherLayout.setVisibility(!payType.equals("1") && vouchers != null && vouchers.size() != 0 ? View.VISIBLE : View.GONE);
                dialog.dismiss();
            }
        });
    }

    /**
     * A recharge action reloads the balance with isConti true; the seat action takes spaceId and
     * spaceName from the extras and shows the name.
     */
    private class ReserveTimeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                if (intent.getAction().equals("action_recharge_balance")) {
                    loadWalletBalance(true);
                } else {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        spaceId = bundle.getString("spaceId");
                        onlineSeatTv.setText(bundle.getString("spaceName"));
                    }
                }
            }
        }
    }

    /**
     * Switches to balance payment and refreshes payTypeTv; nothing happens while payTypes is
     * unset. Since && binds tighter than ||, the test reads: ",4," not offered, and either "17" is
     * already chosen or one of ",0,", ",2,", ",3," is offered with ",17," and a non-negative
     * balance. Example: ",0,17," switches to "17"; ",4,0,17," never does.
     */
    private void applyBalancePayment() {
        if (TextUtils.isEmpty(payTypes)) {
            return;
        }
        if (!payTypes.contains(",4,") && ((payTypes.contains(",0,") || payTypes.contains(",2,") || payTypes.contains(",3,")) && payTypes.contains(",17,") && walletBalance >= 0
                || payType.equals("17"))) {
            LogUtils.e("setPayTypeParams");
            payType = "17";
            // The label reads 余额不足 when the balance is below the price, even though "17" stays
            // selected.
            payTypeTv.setText((walletBalance >= sharePrice ? "余额支付" : "余额不足") + "(剩余￥" + NumberFormatUtils.formatTwoDecimals(walletBalance) + ")");
            payTypeTv.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(ReserveDetailsActivity.this, R.mipmap.balance_big)
                    , null, ContextCompat.getDrawable(ReserveDetailsActivity.this, R.mipmap.select_t)
                    , null);
        }
    }

    /**
     * 初始化可预订时段选择框
     */
    @SuppressLint("SetTextI18n")
    private void initTimeSlotDialog() {
        // Rebuilt on every call, including each onResume, but only when reserveDates contains "1";
        // otherwise timeSlotDialog keeps its previous value.
        if (reserveDates.size() > 0 && reserveDates.contains("1")) {
            timeSlotDialog = new ReserveTimeDialog(this, reserveDates, parkId, new ReserveTimeDialog.TimeSelectListener() {
                @Override
                public void onTimeSelected(String startTime, String emdTime) {
                    // The slot bounds always update; entry and exit are recomputed only when no
                    // entry exists yet or the shown entry is before the new slot start.
                    inTimeFull = startTime;
                    availableStart = startTime;
                    availableEnd = emdTime;
                    // 未设置入场时间或入场时间早于可预订开始时间时，重新计算入场和出场时间
                    if (inTime == null || DateUtils2.isBefore("yyyy-MM-dd HH:mm", timeInTv.getText().toString(), startTime)) {
                        // startTime carries seconds; dropping the last three characters leaves the
                        // yyyy-MM-dd HH:mm form parsed next.
                        inTime = startTime.substring(0, startTime.length() - 3);
                        try {
                            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(inTime);
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date);
                            // Entry is the slot start plus the travel seconds, or plus five
                            // minutes; exit is entry plus one hour, capped at the slot end.
                            // Example: start 09:00 and extraSeconds 1200 give entry 09:20 and exit
                            // 10:20; a slot ending 10:00 caps exit at 10:00.
                            if (extraSeconds > 0) {
                                calendar.add(Calendar.SECOND, extraSeconds);
                            } else {
                                calendar.add(Calendar.MINUTE, 5);
                            }
                            inTime = DateUtils2.formatDate(calendar.getTime(), "yyyy-MM-dd HH:mm");
                            calendar.add(Calendar.HOUR, 1);
                            defaultOutTime = DateUtils2.formatDate(calendar.getTime(), "yyyy-MM-dd HH:mm");
                            outTime = DateUtils2.isBefore("yyyy-MM-dd HH:mm", defaultOutTime, emdTime) ? defaultOutTime : emdTime.substring(0, emdTime.length() - 3);
                            timeInTv.setText(inTime);
                            timeOutTv.setText(outTime);
                            // true lets the price callback choose a default payment method if none
                            // is set yet.
                            loadSharePrice(true);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // In the full form, characters 11 to 16 are HH:mm and 8 to 10 the day of
                    // month; a different day at the end marks it as the next day (明日).
                    String timeString = startTime.substring(11, 16) + " ~ " + emdTime.substring(11, 16);
                    timeIntervalTv.setText("可预订时段：今日 " + timeString);
                    if (!startTime.substring(8, 10).equals(emdTime.substring(8, 10))) { // 不在同一天
                        timeIntervalTv.setText("可预订时段：今日 " + startTime.substring(11, 16) + " ~ " + "明日 " + emdTime.substring(11, 16));
                    }
                }
            });
        }
    }

    /**
     * 选择入场时间
     */
    private void showInTimePicker(String inTime) {
        // The picker is limited to the current slot, availableStart to availableEnd, and opens at
        // the current entry.
        DateTimePickerDialog dialog = new DateTimePickerDialog(this);
        dialog.showPicker(availableStart, availableEnd, inTime);
        dialog.setListener(new DateTimePickerDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                String inTimeText = DateUtils2.formatDate(date, "yyyy-MM-dd HH:mm");
                // Rejects a time earlier than the current minute; both sides are compared at
                // minute precision.
                if (DateUtils2.isBefore("yyyy-MM-dd HH:mm", inTimeText, DateUtils2.formatMillis(System.currentTimeMillis() + "", "yyyy-MM-dd HH:mm"))) {
                    ToastUtils.showText("入场时间必须大于当前时间");
                    return;
                }
                ReserveDetailsActivity.this.inTime = inTimeText;
                timeInTv.setText(ReserveDetailsActivity.this.inTime);
                inTimeFull = DateUtils2.formatDate(date, "yyyy-MM-dd HH:mm:ss");
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.add(Calendar.HOUR, 1);
                // Exit is only pushed forward: if the shown exit is before entry plus one hour it
                // becomes exactly that, a later exit is kept. Example: entry moved to 14:30 with
                // exit 15:00 gives exit 15:30.
                if (DateUtils2.isBefore("yyyy-MM-dd HH:mm", timeOutTv.getText().toString(), DateUtils2.formatDate(calendar.getTime(), "yyyy-MM-dd HH:mm"))) {
                    outTime = DateUtils2.formatDate(calendar.getTime(), "yyyy-MM-dd HH:mm");
                    timeOutTv.setText(outTime);
                    defaultOutTime = outTime;
                }
                // Both times are assigned first because loadSharePrice reads them into the request.
                loadSharePrice(false);
                spaceId = "";
                onlineSeatTv.setText(getString(R.string.system_auto_allocation));
            }
        });
    }

    /**
     * orderId and parkId here belong to the unpaid order and shadow the fields of the same names.
     * For orderType "0" any button opens that order's details; otherwise button 0 cancels it and
     * button 1 opens the details.
     */
    private void showUnpaidOrderDialog(String parkName, String carNum, String inTime, String payment, final String orderId, final String parkId, final String orderType) {
        CommonDialog dialog = new CommonDialog(this, R.style.CommonDialog, new CommonDialog.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (orderType.equals("0")) {
                    // The GreenTownParkId preference string is searched with contains; one fixed
                    // park id selects OrderDetailsDaxingActivity, any other id
                    // OrderDetailsActivity.
                    String greenTownParkIds = PrefsUtils.getString("GreenTownParkId", "");
                    Intent intent = new Intent(ReserveDetailsActivity.this, greenTownParkIds.contains(parkId) ? OrderGreenTownActivity.class
                            : "178378".equals(parkId) ? OrderDetailsDaxingActivity.class : OrderDetailsActivity.class);
                    intent.putExtra("OrderId", orderId);
                    intent.putExtra("Activity", "ReserveDetailsActivity");
                    startActivity(intent);
                    return;
                } else {
                    // Positions follow the buttons added below: 取消订单 is 0, 去支付 is 1.
                    switch (position) {
                        case 0:
                            cancelOrder(orderId);
                            break;
                        case 1:
                            String greenTownParkIds = PrefsUtils.getString("GreenTownParkId", "");
                            Intent intent = new Intent(ReserveDetailsActivity.this, greenTownParkIds.contains(parkId + "") ? OrderGreenTownActivity.class : OrderDetailsActivity.class);
                            intent.putExtra("OrderId", orderId);
                            intent.putExtra("Activity", "ReserveDetailsActivity");
                            startActivity(intent);
                            break;
                    }
                }
            }
        });

        View view = getLayoutInflater().inflate(R.layout.dialog_unpaid_order, null);
        TextView parkNameTv = (TextView) view.findViewById(R.id.dialog_unpaid_parkname);
        TextView carNumTv = (TextView) view.findViewById(R.id.dialog_unpaid_carno);
        TextView inTimeTv = (TextView) view.findViewById(R.id.dialog_unpaid_entertime);
        TextView paymentTv = (TextView) view.findViewById(R.id.dialog_unpaid_payment);

        parkNameTv.setText(parkName);
        carNumTv.setText(carNum);
        inTimeTv.setText(inTime);
        paymentTv.setText(payment);

        // The inflated order summary goes into the dialog's body container, so the CommonDialog
        // layout has to provide R.id.body.
        LinearLayout bodyLayout = (LinearLayout) dialog.findViewById(R.id.body);
        bodyLayout.addView(view);

        dialog.setTitleTextWithIcon(getString(R.string.unpaid_order), 0, R.mipmap.commom_reminder);
        if (orderType.equals("0")) {
            dialog.addBottomButtons(new String[]{"去支付"}, new int[]{R.color.orange_light});
        } else {
            dialog.addBottomButtons(new String[]{"取消订单", "去支付"}, new int[]{R.color.gray_medium, R.color.orange_light});
        }
        dialog.setCancelOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 取消未支付订单
     */
    private void cancelOrder(String orderId) {
        // Cancels by orderId; when showRefusal returns true the callback stops, otherwise success
        // is toasted and order_list_refresh is broadcast.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("orderId", orderId);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.firstPath + "/order/cancleBookOrder.do", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.showToast(R.string.no_network);
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                LogUtils.i(info.result);
                if (ToastUtils.showRefusal(info.result)) {
                    return;
                }
                ToastUtils.showText("订单取消成功");
                new BroadcastHelper().sendBroadcast(ReserveDetailsActivity.this, "order_list_refresh");
            }
        });
    }

    /**
     * 加载停车场详情
     */
    private void loadParkDetails() {
        // Sends the current location, or MapManager's default, with the park id and a fixed
        // operateType of "2".
        double[] latLng = MapManager.getInstance().getLocationOrDefault();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("parkSeq", parkId);
        params.addQueryStringParameter("lat", latLng[0] + "");
        params.addQueryStringParameter("lng", latLng[1] + "");
        params.addQueryStringParameter("operateType", "2");
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.firstPath + "/park/getParkDetailsInfo", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                LogUtils.i(info.result);
                try {
                    JSONObject jsonObject = new JSONObject(info.result);
                    String str = jsonObject.get("parkDetailsInfo").toString();
                    Gson gson = new Gson();
                    ParkDetailsInfo parkDetailsInfo = gson.fromJson(str, new TypeToken<ParkDetailsInfo>() {
                    }.getType());
                    // reserveType starts from getIsVip, but checking the first radio below fires
                    // allotSeatListener, registered earlier in initViews, and replaces it with
                    // "1".
                    reserveType = parkDetailsInfo.getIsVip();
                    // 默认选中第一种车位分配方式
                    if (parkDetailsInfo.getShowReserveType().equals("1") || parkDetailsInfo.getParkSeq() == 129036) {
                        allotSeatGroup.check(allotSeatGroup.getChildAt(0).getId());
                    }
                    allotSeatLayout.setVisibility(parkDetailsInfo.getShowReserveType().equals("1") ? View.VISIBLE : View.GONE);
                    onlineSeatRl.setVisibility(parkDetailsInfo.getIsOnlineSelectLocation().equals("1") ? View.VISIBLE : View.GONE);
                    spaceBundle = new Bundle();
                    spaceBundle.putDouble("canvasWidth", parkDetailsInfo.getCanvasWidth());
                    spaceBundle.putDouble("canvasHigh", parkDetailsInfo.getCanvasHigh());
                    spaceBundle.putDouble("parkingSpaceWidth", parkDetailsInfo.getParkingSpaceWidth());
                    spaceBundle.putDouble("parkingSpaceHigh", parkDetailsInfo.getParkingSpaceHigh());
                    spaceBundle.putString("isOnlineSelectLocation", parkDetailsInfo.getIsOnlineSelectLocation());
                    spaceBundle.putString("isMapSelectLocation", parkDetailsInfo.getIsMapSelectLocation());
                    spaceBundle.putString("parkName", parkDetailsInfo.getParkName());
                    spaceBundle.putString("floorName", parkDetailsInfo.getFloorName());

                    // 本地停车场，计算到达停车场所需时间
                    if (isLocalPark) {
                        DistanceCalculator.getInstance().startSearch(ReserveDetailsActivity.this, new LatLng(parkDetailsInfo.getLat(),
                                parkDetailsInfo.getLng()), new DistanceCalculator.DistanceCallback() {
                            @Override
                            public void onDurationResult(int seconds) {
                                extraSeconds = seconds;
                                initTimeSlotDialog();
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
     * 获取上报价格和支付方式
     */
    public void loadSharePrice(final boolean isSetDefaultPayType) {
        // Prices parkId between inTime and outTime for this user. Status 0 stores the price, marks
        // the time available, saves the points balance to integralSum, sets a default pay type on
        // the first default-seeking call, shows the amounts and loads vouchers once; 402 and 403
        // toast and mark the time unavailable.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("parkId", parkId);
        params.addQueryStringParameter("inTime", inTime);
        params.addQueryStringParameter("outTime", outTime);
        params.addQueryStringParameter("userId", AppPrefs.getUserId());

        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.firstPath + "/space/getSharePrice", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                timeAvailable = false;
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                LogUtils.i(info.result);
                try {
                    JSONObject jsonObject = new JSONObject(info.result);
                    if (jsonObject.getInt("status") == 0) {
                        sharePrice = Double.parseDouble(jsonObject.getString("sharePrice"));
                        timeAvailable = true;
                        PrefsUtils.putDefault("integralSum", jsonObject.getInt("banlance"));
                        if (isSetDefaultPayType && payType == null) { // 设置默认支付方式
                            payTypes = "," + jsonObject.getString("payType") + ",";
                            // Default priority is "4", then "0", "2", "3", "17", else "1".
                            // Example: server payType "0,17" picks "0", and applyBalancePayment
                            // below then switches it to "17".
                            payType = payTypes.contains(",4,") ? "4" : payTypes.contains(",0,") ? "0" : payTypes.contains(",2,") ? "2"
                                    : payTypes.contains(",3,") ? "3" : payTypes.contains(",17,") ? "17" : "1";
                            payTypeTv.setText(payType.equals("0") ? R.string.wechat_payment : payType.equals("2") ? R.string.alipay_payment : payType.equals("3") ? R.string.cmb_payment : payType.equals("4") ? R.string.vip_payment : R.string.integral_payment);
                            payTypeTv.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(ReserveDetailsActivity.this, payType.equals("0") ? R.mipmap.wechat_480
                                    : payType.equals("2") ? R.mipmap.alipay_480 : payType.equals("3") ? R.mipmap.cmb_icon : payType.equals("4") ? R.mipmap.type_vip : R.mipmap.integral_480), null,
                                    ContextCompat.getDrawable(ReserveDetailsActivity.this, R.mipmap.select_t), null);
                            applyBalancePayment();
                        }
                        if (payType != null) {
                            // A later price call re-runs applyBalancePayment only for "17",
                            // refreshing the balance label against the new price.
                            if (!isSetDefaultPayType && payType.equals("17")) applyBalancePayment();
                            moneyTv.setText(payType.equals("1") ? ((int) (sharePrice * 10) + "积分") : ("￥" + NumberFormatUtils.formatTwoDecimals(sharePrice)));
                        }
                        // Subtracts the value of the currently selected voucher from the new
                        // price; with voucherSeq null or "" nothing is subtracted.
                        double voucherValue = 0;
                        for (AppVoucherInfo voucher : vouchers) {
                            if (!TextUtils.isEmpty(voucherSeq) && TextUtils.equals(voucherSeq, voucher.getAppuserVoucherSeq())) {
                                voucherValue = voucher.getAppuserVoucherValues();
                            }
                        }
                        paymentTv.setText("￥" + NumberFormatUtils.formatTwoDecimals(sharePrice - voucherValue));
                        // Vouchers load only while voucherSeq is null, that is until loadVouchers
                        // selects one or the user picks a row; a price of 0 never loads them.
                        if (sharePrice > 0 && voucherSeq == null) loadVouchers();
                    } else if (jsonObject.getInt("status") == 402) {
                        ToastUtils.showText(getString(R.string.no_reserve_time));
                        timeAvailable = false;
                    } else if (jsonObject.getInt("status") == 403) {
                        ToastUtils.showText("暂无上报时间段");
                        timeAvailable = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    timeAvailable = false;
                }
            }
        });
    }

    /**
     * 加载可预约日期
     */
    public void loadReserveDates() {
        // latelyList is a JSON list of strings, of which the dialog needs one equal to "1". For a
        // non-local park this callback builds the time-slot dialog; a local park waits for the
        // travel time instead.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("parkId", parkId);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.firstPath + "/space/selectReserveDate", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                LogUtils.i(info.result);
                try {
                    JSONObject jsonObject = new JSONObject(info.result);
                    if (jsonObject.getInt("status") == 0) {
                        // A missing latelyList ends the callback; an empty string is skipped below
                        // and reserveDates then keeps its contents.
                        if (jsonObject.opt("latelyList") == null) {
                            return;
                        }
                        String lateStr = jsonObject.getString("latelyList");
                        if (!"".equals(lateStr)) {
                            Gson gson = new Gson();
                            List<String> lateList = gson.fromJson(lateStr, new TypeToken<List<String>>() {
                            }.getType());
                            reserveDates.clear();
                            reserveDates.addAll(lateList);
                            if (!isLocalPark) {
                                initTimeSlotDialog();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 选择出场时间
     */
    public void showOutTimePicker(String outTime) {
        // The exit picker runs from the entry time with seconds to 23:50:00 on the day of the
        // current exit time, opening at the given exit.
        DateTimePickerDialog dialog = new DateTimePickerDialog(this);
        dialog.showPicker(inTimeFull, DateUtils2.reformat(this.outTime, "yyyy-MM-dd HH:mm", "yyyy-MM-dd") + " 23:50:00", outTime);
        dialog.setListener(new DateTimePickerDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                String outTimeText = DateUtils2.formatDate(date, "yyyy-MM-dd HH:mm");
                // The exit has to come after the shown entry; otherwise nothing changes except the
                // toast.
                if (DateUtils2.isBefore("yyyy-MM-dd HH:mm", timeInTv.getText().toString(), outTimeText)) {
                    ReserveDetailsActivity.this.outTime = outTimeText;
                    loadSharePrice(false);
                    timeOutTv.setText(ReserveDetailsActivity.this.outTime);
                    defaultOutTime = DateUtils2.formatDate(date, "yyyy-MM-dd HH:mm");
                    spaceId = "";
                    onlineSeatTv.setText(getString(R.string.system_auto_allocation));
                } else {
                    ToastUtils.showText("出场时间必须晚于入场时间");
                }
            }
        });
    }

    /**
     * 提交订单
     */
    public void submitOrder() {
        // payType is parsed to an int, so it has to be numeric by now; orderId becomes available
        // only once OrderPayer reports the created order.
        new OrderPayer().startPay(this, sharePrice, parkId, outTime, inTime,
                phoneEt.getText().toString(), AppPrefs.getUserId(), carNumTv.getText().toString(), reserveType,
                Integer.parseInt(payType), spaceId, voucherSeq, new OrderPayer.OrderCreatedListener() {
                    @Override
                    public void onOrderCreated(String orderSeq) {
                        ReserveDetailsActivity.this.orderId = orderSeq;
                    }
                });
    }

    /**
     * 支付成功
     */
    public void goToSuccess() {
        // Reached from onResume when the resp_errCode preference is 0; cmbCallback performs the
        // same navigation itself.
        Intent intent = new Intent(ReserveDetailsActivity.this, ReserveSuccessActivity.class);
        intent.putExtra("ParkSeq", parkId);
        intent.putExtra("OrderId", orderId);
        startActivity(intent);
        finish();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every result, whatever its codes, handing data and cmbCallback to cmbapi.b
        // before the resultCode checks.
        cmbapi.b.a(this, "YOUR_CMB_APP_ID").c(data, cmbCallback);
        // All child screens use request 100, so only resultCode tells them apart: 200 brings a car
        // number, 101 comes after a points recharge, 102 brings a chosen space.
        if (200 == resultCode) {
            carNumTv.setText(data.getStringExtra("CarNumber"));
        } else if (101 == resultCode) { // 积分支付
            // Selects points payment and immediately re-runs validateAndReserve.
            payType = "1";// 选择积分支付
            validateAndReserve(); // 完成预订车位
        } else if (102 == resultCode) { // 选择具体车位
            spaceId = data.getStringExtra("spaceId");
            // The seat label joins floorName, checkType and checkText as "floor-type text".
            onlineSeatTv.setText(data.getStringExtra("floorName") + "-" + data.getStringExtra("checkType") + " " + data.getStringExtra("checkText"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vip_reserve_car_num_rl:
                // Without a shown plate and without loaded cars the user goes to
                // CarAddEditActivity with Flags 2; otherwise CarChooseActivity opens with the
                // current plate preselected.
                if (TextUtils.isEmpty(carNumTv.getText().toString())) {
                    if ((userCars == null || userCars.size() <= 0)) {
                        Intent intentCar = new Intent(this, CarAddEditActivity.class);
                        intentCar.putExtra("Flags", 2);
                        startActivityForResult(intentCar, 100);
                        return;
                    }
                }
                Intent intent = new Intent(this, CarChooseActivity.class);
                intent.putExtra("DefaultCarNumber", carNumTv.getText().toString());
                startActivityForResult(intent, 100);
                break;

            case R.id.vip_reserve_time_in_rl:
                // The pickers open only after a time slot has set inTime or outTime, and rapid
                // repeated taps are ignored.
                if (!RapidClickChecker.isRapidClick()) {
                    if (!TextUtils.isEmpty(inTime)) {
                        showInTimePicker(inTime);
                    }
                }
                break;

            case R.id.vip_reserve_time_out_rl:
                if (!RapidClickChecker.isRapidClick()) {
                    if (!TextUtils.isEmpty(outTime))
                        showOutTimePicker(outTime);
                }
                break;

            case R.id.vip_reserve_online_seat_rl:
                // Entry and exit are copied into spaceBundle under intime and ourtime so the space
                // screen works on the same range; spaceBundle exists only after loadParkDetails
                // succeeded.
                if ("".equals(timeInTv.getText().toString())) {
                    ToastUtils.showText(getString(R.string.choose_enter_time));
                    return;
                }

                spaceBundle.putString("intime", inTime);
                if ("".equals(timeOutTv.getText().toString())) {
                    ToastUtils.showText(getString(R.string.choose_our_time));
                    return;
                }
                spaceBundle.putString("ourtime", outTime);
                spaceBundle.putString("parkId", parkId);
                Intent intent2;
                // isMapSelectLocation "1" opens the map-based picker, anything else the list.
                if (spaceBundle.getString("isMapSelectLocation").equals("1"))
                    intent2 = new Intent(this, ReserveSeatActivity.class);
                else
                    intent2 = new Intent(this, ReserveSeatListActivity.class);
                intent2.putExtras(spaceBundle);
                startActivityForResult(intent2, 100);
                break;

            case R.id.vip_reserve_pay_type:
                // payTypes is set by the first successful default price call; before that the row
                // does nothing.
                if (payTypes != null)
                    showPaymentTypeDialog(); // 选择支付方式
                break;

            case R.id.vip_reserve_btn:
                if (!RapidClickChecker.isRapidClick())
                    validateAndReserve(); // 预定车位
                break;

            case R.id.vip_reserve_voucher_rl:
                // The voucher dialog is reused; a tapped row takes effect at once, and the
                // dialog's button only closes it.
                if (!voucherDialog.isShowing())
                    voucherDialog.show();
                break;

            // 跳停车场详情
            case R.id.vip_reserve_details:
                // With a ReservedParkingAreaInfo from the Intent the details come from it;
                // otherwise they are fetched by parkId.
                if (reservedAreaInfo != null)
                    new ParkNavigator(this, reservedAreaInfo).fetchReservedDetails();
                else
                    new ParkNavigator(this).fetchDetails(parkId);
                break;

            case R.id.vip_reserve_tips:
                // 可预订日期尚未加载时没有时段选择框
                if (timeSlotDialog != null)
                    timeSlotDialog.show();
                break;
        }
    }

    /**
     * 页面启动
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Intent extras and the location flag are read before initViews, because the requests it
        // starts use parkId and their callbacks read isLocalPark.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve_details);
        setTitle(getString(R.string.vip_reserve_park));
        // 获取停车场Id
        parkId = getIntent().getStringExtra("parkId");
        // 获取停车场位置信息
        String address = getIntent().getStringExtra("address");
        // 获取停车场名称
        String parkName = getIntent().getStringExtra("parkName");
        parkNameTv.setText(parkName);
        addressTv.setText(address);

        greenTownParkId = PrefsUtils.getString("GreenTownParkId", "");
        // The exit-time block is hidden for any park whose id occurs in the GreenTownParkId
        // preference string.
        timeOutLl.setVisibility(greenTownParkId.contains(parkId) ? View.GONE : View.VISIBLE); // 指定停车场屏蔽出场时间

        // isLocalPark becomes true only when a current location is stored and the park address
        // contains the stored city name.
        if (!TextUtils.isEmpty(AppPrefs.getCurrentLocationLatLng()) && address.contains(AppPrefs.getLocationCity())) {
            isLocalPark = true;
        }
        // 初始化用户手机号码
        phoneEt.setText(AppPrefs.getMobile());

        // reservedAreaInfo is taken only when the extra has the expected type.
        Serializable bean = getIntent().getSerializableExtra("reserveBean");
        if (bean instanceof ReservedParkingAreaInfo) {
            reservedAreaInfo = (ReservedParkingAreaInfo) getIntent().getSerializableExtra("reserveBean");
        }

        initViews();
        // Receivers are registered after the views are ready; onDestroy unregisters timeReceiver.
        registerReceivers();
    }

    /**
     * 释放资源
     */
    @Override
    protected void onDestroy() {
        // Unregisters the single receiver used for both actions before the base cleanup.
        unregisterReceiver(timeReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // On every return: refresh the balance without resubmitting, rebuild the time-slot dialog,
        // then handle three preference flags, each reset before acting so it fires once.
        super.onResume();
        loadWalletBalance(false);
        initTimeSlotDialog();
        // 支付成功
        if (PrefsUtils.getInt("resp_errCode", 1) == 0) {
            PrefsUtils.putDefault("resp_errCode", 2); // 第一次支付成功后，第二次无需进入
            goToSuccess(); // 支付成功回调
        }
        // After a wallet password reset the password dialog reopens with sharePrice as both
        // amounts, type "1" and the current orderId and voucherSeq; a price of 8.0 is passed as
        // the string "8.0".
        if ("1".equals(PrefsUtils.getString("wallet_reset_flag", ""))) { // 重置密码成功
            PrefsUtils.putDefault("wallet_reset_flag", "0");
            new PayFlow().showPasswordDialog(this, orderId, sharePrice + "", sharePrice + "", "1", voucherSeq);
        }
        // 添加车辆信息成功
        if ("2".equals(PrefsUtils.getString("REFRESH_CAR_LIST", ""))) {
            // Reloading also shows the default car in the car row again, or clears it when no car
            // is marked default.
            PrefsUtils.putDefault("REFRESH_CAR_LIST", "0");
            loadUserCars();
        }
    }
}
