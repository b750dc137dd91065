/*
 * Runs a member parking-space reservation form through a chain of asynchronous POST requests whose
 * callbacks fill shared fields and start the next step. loadReserveDates builds the slot picker.
 * Choosing a slot sets inTime and calls loadPlanEndTime, which sets freeHours and outTime and then
 * calls loadSharePrice. That call sets sharePrice, may pick a default payType, and loads vouchers
 * until one is selected. submitReserve checks the form and the priceLoaded flag, then
 * checkUnpaidOrder shows either a pending unpaid order or the reservation confirmation. Returned
 * activity results and the payment callback lead to the success screen.
 */
package com.dratavik.parkingwe.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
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
import com.dratavik.parkingwe.adapter.GiftVoucherAdapter;
import com.dratavik.parkingwe.bean.AppVoucherInfo;
import com.dratavik.parkingwe.bean.ParkDetailsInfo;
import com.dratavik.parkingwe.bean.ReservedParkingAreaInfo;
import com.dratavik.parkingwe.bean.UnpaidOrderDetail;
import com.dratavik.parkingwe.bean.UserCarInfo;
import com.dratavik.parkingwe.location.MapManager;
import com.dratavik.parkingwe.location.OrderPayer;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.BroadcastHelper;
import com.dratavik.parkingwe.util.CommonDialog;
import com.dratavik.parkingwe.util.DateTimePickerDialog;
import com.dratavik.parkingwe.util.DateUtils2;
import com.dratavik.parkingwe.util.DialogHelper2;
import com.dratavik.parkingwe.util.NumberFormatUtils;
import com.dratavik.parkingwe.util.PhoneValidator;
import com.dratavik.parkingwe.util.RapidClickChecker;
import com.dratavik.parkingwe.util.SpanUtils;
import com.dratavik.parkingwe.util.ToastUtils;
import com.dratavik.parkingwe.view.DividerItemDecoration;
import com.dratavik.parkingwe.view.ReserveTimeDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @hint 会员预订车位
 */

public class ReserveDetailsDaxingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * orderId is written only by createOrder's listener and is read when the success screen opens.
     * parkId comes from the launching intent and keys most requests. isVip arrives with the park
     * details response and is passed on to createOrder.
     */
    private String orderId, parkId, isVip;
    /**
     * Set only when the intent carries a ReservedParkingAreaInfo under reserveBean; it decides
     * which ParkNavigator call the details row makes.
     */
    private ReservedParkingAreaInfo reserveInfo;
    /**
     * Filled from the park details response with canvas and space sizes, selection flags and
     * names; stays null until that request succeeds.
     */
    private Bundle parkBundle;

    @ViewInject(R.id.vip_reserve_name)
    private TextView parkNameTv;
    @ViewInject(R.id.vip_reserve_address)
    private TextView addressTv;
    @ViewInject(R.id.vip_reserve_details)
    private TextView detailsTv;
    @ViewInject(R.id.vip_reserve_phone_num_et)
    private EditText phoneEt;
    @ViewInject(R.id.vip_reserve_car_num_tv)
    private TextView carNumTv;
    @ViewInject(R.id.vip_reserve_time_in_tv)
    private TextView timeInTv;
    @ViewInject(R.id.vip_reserve_time_out_tv)
    private TextView timeOutTv;
    @ViewInject(R.id.vip_reserve_time_interval)
    private TextView timeIntervalTv;
    @ViewInject(R.id.vip_reserve_free_count)
    private TextView freeCountTv;
    @ViewInject(R.id.vip_reserve_free_time)
    private TextView freeTimeTv;
    @ViewInject(R.id.vip_reserve_pay_type)
    private TextView payTypeTv;
    @ViewInject(R.id.vip_reserve_money)
    private TextView moneyTv;
    @ViewInject(R.id.vip_reserve_discount)
    private TextView discountTv;
    @ViewInject(R.id.vip_reserve_tips)
    private TextView tipsTv;
    @ViewInject(R.id.vip_reserve_tips0)
    private TextView tips0Tv;
    @ViewInject(R.id.vip_reserve_tips1)
    private TextView tips1Tv;
    @ViewInject(R.id.vip_reserve_tips2)
    private TextView tips2Tv;
    @ViewInject(R.id.vip_reserve_tips3)
    private TextView tips3Tv;
    @ViewInject(R.id.vip_reserve_tips4)
    private TextView tips4Tv;
    @ViewInject(R.id.vip_reserve_tips5)
    private TextView tips5Tv;
    @ViewInject(R.id.vip_reserve_tips6)
    private TextView tips6Tv;
    @ViewInject(R.id.vip_reserve_car_num_rl)
    private RelativeLayout carNumLayout;
    @ViewInject(R.id.vip_reserve_time_in_rl)
    private RelativeLayout timeInLayout;
    @ViewInject(R.id.vip_reserve_voucher_layout)
    private LinearLayout voucherLayout;
    @ViewInject(R.id.vip_reserve_discount_layout)
    private LinearLayout discountLayout;
    @ViewInject(R.id.vip_reserve_voucher_rl)
    private RelativeLayout voucherRow;
    @ViewInject(R.id.vip_reserve_voucher_tv)
    private TextView voucherTv;
    @ViewInject(R.id.vip_reserve_payment_tv)
    private TextView paymentTv;
    @ViewInject(R.id.vip_reserve_btn)
    private Button reserveBtn;

    /**
     * Created only by showTimeSlotPicker and shown only from the tips link, so that link does
     * nothing until a date list containing "1" has loaded.
     */
    private ReserveTimeDialog timeSlotDialog;//预定时间
    /**
     * payType is the chosen payment code as a string ("0", "2", "3", or "1" for points), and
     * payTypes is the server's allowed codes, searched with contains. slotStart and slotEnd bound
     * the entry-time picker. voucherSeq is null until a voucher choice is made, and the empty
     * string means no voucher.
     */
    private String payType, payTypes, slotStart, slotEnd, voucherSeq,selectedTime;
    /**
     * inTime and outTime use the yyyy-MM-dd HH:mm form and are sent to the plan-end, price and
     * order requests.
     */
    private String inTime, outTime, remark;
    /**
     * sharePrice is the amount charged and originalPrice the undiscounted one; in points mode each
     * is multiplied by 10 and truncated.
     */
    private double sharePrice, originalPrice;
    /**
     * Free hours per reservation from loadPlanEndTime. It is a boxed Double so that null marks
     * "not yet loaded", which keeps the entry-time picker closed.
     */
    private Double freeHours;
    /**
     * True only after a successful price response. Any later price failure resets it, and
     * submitReserve refuses to go on while it is false.
     */
    private boolean priceLoaded = false;
    /**
     * Replaced wholesale by each reserve-date response; the slot picker is built only when it
     * holds the string "1".
     */
    private List<String> reserveDates = new ArrayList<>();
    /**
     * Replaced by each car-list response; while it is empty and the row shows the add-car
     * placeholder, the car row opens the add-car screen.
     */
    private List<UserCarInfo> userCars = new ArrayList<>();
    /**
     * Shared by reference with voucherAdapter, so it is changed in place. After a load it ends
     * with a synthetic no-voucher entry of value 0, which the click handler recognises by its last
     * position.
     */
    private List<AppVoucherInfo> vouchers = new ArrayList<>();
    /**
     * The voucher dialog and its adapter are built once in initVoucherDialog and reused for every
     * opening of the voucher row.
     */
    private Dialog voucherDialog;
    private GiftVoucherAdapter voucherAdapter;
    /**
     * Holds the slot start while five minutes are added to form inTime; showTimeInPicker uses its
     * own local Calendar instead.
     */
    private Calendar calendar;

    /**
     * Wires the click handlers, then builds the voucher dialog before any request starts, so
     * voucherAdapter exists when a later price response calls loadVouchers. The car list and park
     * details requests then run without any fixed completion order.
     */
    private void initViews() {
        tipsTv.setText(Html.fromHtml(
                "<u>" + getResources().getString(R.string.look_detail) + "</u>"));
        tipsTv.setOnClickListener(this);
        carNumLayout.setOnClickListener(this);
        timeInLayout.setOnClickListener(this);
        voucherRow.setOnClickListener(this);
        reserveBtn.setOnClickListener(this);
        detailsTv.setOnClickListener(this);
        payTypeTv.setOnClickListener(this);

        initVoucherDialog();
        loadUserCars();
        loadParkDetails();
        fillTipTexts();
        // The hint dialog appears each time the screen is created, on top of the form.
        showHintDialog();
    }

    /**
     * Shows the numbered reservation rules in a dialog that closes through its button. The locals
     * named like the tip fields shadow them, so the on-page tips filled by fillTipTexts are not
     * touched.
     */
    private void showHintDialog(){
        final Dialog dialog = new Dialog(this, R.style.CommonDialog);
        dialog.setContentView(R.layout.dialog_reserve_hint);

        TextView tips0Tv = (TextView) dialog.findViewById(R.id.tips0);
        TextView tips1Tv = (TextView) dialog.findViewById(R.id.tips1);
        TextView tips2Tv = (TextView) dialog.findViewById(R.id.tips2);
        TextView tips3Tv = (TextView) dialog.findViewById(R.id.tips3);
        TextView tips4Tv = (TextView) dialog.findViewById(R.id.tips4);
        TextView tips5Tv = (TextView) dialog.findViewById(R.id.tips5);
        TextView tips6Tv = (TextView) dialog.findViewById(R.id.tips6);

        // Html.fromHtml renders the font tags, so the key clauses appear in the highlight colour
        // while the numbering stays plain.
        tips0Tv.setText(Html.fromHtml("1、" + "<font color=\"#ffa726\">预定车位服务现处于试运营阶段，如使用时遇到软件问题或其他产品问题，请咨询现场工作人员，或拨打客服电话：400-000-0000；</font>"));
        tips1Tv.setText("2、预定服务费按次收费，预定1次免2小时停车费；");
        tips2Tv.setText("3、超出1次预定时段15分钟不足2小时，按2次预定计算，依次类推；");
        tips3Tv.setText(Html.fromHtml("4、入场时间<font color=\"#ffa726\">前15分钟可免费取消预定，超时将不可取消预定；</font>"));
        tips4Tv.setText(Html.fromHtml("5、预定车位在<font color=\"#ffa726\">入场时间前15分钟或后15分钟入场有效，提前入场无效，超时将不再为您保留预定车位；</font>"));
        tips5Tv.setText(Html.fromHtml("6、预定车位后需按位停入预定车位专区，<font color=\"#ffa726\">如未按位停入预定车位专区，则视为自动放弃预定停车服务，从而产生的停车费需自行承担；</font>"));
        tips6Tv.setText("7、客服电话：400-000-0000；");

        Button button = (Button) dialog.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds the slot picker but does not show it; it is shown from the tips link. It stops with a
     * toast when the date list is empty or has no "1" entry. Each chosen slot updates slotStart
     * and slotEnd. inTime is recomputed only when it is missing or falls outside the new slot, so
     * a valid earlier entry time survives re-picking.
     */
    @SuppressLint("SetTextI18n")
    private void showTimeSlotPicker() {
        if (reserveDates.size() == 0 || !reserveDates.contains("1")) {
            ToastUtils.showText("暂无可预订车位");
            return;
        }
        timeSlotDialog = new ReserveTimeDialog(this, reserveDates, parkId, new ReserveTimeDialog.TimeSelectListener() {
            @Override
            public void onTimeSelected(String startTime, String endTime) {
                slotStart = startTime;
                slotEnd = endTime;

                // 尚无入场时间，或入场时间不在所选时段内时重新设置
               if(inTime == null || DateUtils2.isBefore("yyyy-MM-dd HH:mm", inTime, startTime.substring(0, 16))
                       || !DateUtils2.isBefore("yyyy-MM-dd HH:mm", inTime, endTime.substring(0, 16))){
                   // Drops the trailing seconds: a start of 09:00:00 becomes 09:00, and the five
                   // minutes added below make the entry time 09:05.
                   inTime = startTime.substring(0, startTime.length() - 3);

                   // If parsing fails, the stack trace is printed and inTime keeps the unshifted
                   // start time.
                   Date date = null;
                   try {
                       date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(inTime);
                       calendar = Calendar.getInstance();
                       calendar.setTime(date);
                       calendar.add(Calendar.MINUTE, 5);//加5分钟
                       inTime = DateUtils2.formatDate(calendar.getTime(), "yyyy-MM-dd HH:mm");
                   } catch (ParseException e) {
                       e.printStackTrace();
                   }

                   // Characters 11 to 16 are the HH:mm part, so a slot from 09:00 to 18:00 reads
                   // 09:00 ~ 18:00.
                   String string = startTime.substring(11, 16) + " ~ " + endTime.substring(11, 16);
                   timeIntervalTv.setText("可预订时段：今日 " + string);
                   timeInTv.setText(inTime);
                   // Fetches free time and the planned end for the new entry time, which in turn
                   // reloads the price.
                   loadPlanEndTime();
               }
            }
        });
    }

    /**
     * Opens a date-time picker limited to the current slot and starting at currentTime. A pick
     * earlier than the current minute is rejected with a toast and changes nothing. Otherwise
     * outTime is computed locally from freeHours rather than asked from the server: whole hours
     * are added, plus 30 minutes for any fractional part, so an entry of 10:00 with 2.5 free hours
     * gives 12:30.
     */
    private void showTimeInPicker(String currentTime) {
        DateTimePickerDialog dateTimeDialog = new DateTimePickerDialog(this);
        dateTimeDialog.showPicker(slotStart, slotEnd, currentTime);
        dateTimeDialog.setListener(new DateTimePickerDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                String time = DateUtils2.formatDate(date, "yyyy-MM-dd HH:mm");
                String now = DateUtils2.formatMillis(System.currentTimeMillis() + "", "yyyy-MM-dd HH:mm");
                boolean isBefore = DateUtils2.isBefore("yyyy-MM-dd HH:mm",
                        time, now);
                if (isBefore) {
                    ToastUtils.showText("入场时间必须大于当前时间");
                    return;
                }
                inTime = time;
                timeInTv.setText(inTime);
                selectedTime = DateUtils2.formatDate(date, "yyyy-MM-dd HH:mm");
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.add(Calendar.HOUR, freeHours.intValue());
                if (freeHours.intValue() - freeHours != 0) {
                    calendar.add(Calendar.MINUTE, 30);
                }
                outTime = DateUtils2.formatDate(calendar.getTime(), "yyyy-MM-dd HH:mm");
                timeOutTv.setText(outTime);
                // false means the price response will not choose a default payment option here;
                // the current payType is kept.
                loadSharePrice(false);
            }
        });
    }

    /**
     * Shows an unpaid-order summary. status is the order's seconds value as a string. "0" gives a
     * single pay button that opens the order details and keeps this screen open. Any other value
     * gives cancel and pay buttons, and pay also finishes this screen. The positions in the click
     * switch follow the label order passed to addBottomButtons, so the two must stay aligned.
     */
    private void showUnpaidOrderDialog(String parkName, String carNumber, String inTime,
                                       String payment, final String orderId, final String status) {
        CommonDialog dialog = new CommonDialog(this, R.style.CommonDialog, new CommonDialog.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (status.equals("0")) {
                    Intent intent = new Intent(ReserveDetailsDaxingActivity.this, OrderDetailsDaxingActivity.class);
                    intent.putExtra("OrderId", orderId);
                    intent.putExtra("Activity", "ReserveOrderDetailsDaxingActivity");
                    startActivity(intent);
                } else {
                    switch (position) {
                        case 0://取消订单
                            cancelOrder(orderId);
                            break;
                        case 1://去支付
                            Intent intent = new Intent(ReserveDetailsDaxingActivity.this, OrderDetailsDaxingActivity.class);
                            intent.putExtra("OrderId", orderId);
                            intent.putExtra("Activity", "ReserveOrderDetailsDaxingActivity");
                            startActivity(intent);
                            finish();
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        View contentView = getLayoutInflater().inflate(R.layout.dialog_unpaid_order, null);
        TextView parkNameTv = (TextView) contentView.findViewById(R.id.dialog_unpaid_parkname);
        TextView carNumberTv = (TextView) contentView.findViewById(R.id.dialog_unpaid_carno);
        TextView inTimeTv = (TextView) contentView.findViewById(R.id.dialog_unpaid_entertime);
        TextView paymentTv = (TextView) contentView.findViewById(R.id.dialog_unpaid_payment);
        parkNameTv.setText(parkName);
        carNumberTv.setText(carNumber);
        inTimeTv.setText(inTime);
        paymentTv.setText(payment);
        LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.body);
        layout.addView(contentView);
        dialog.setTitleTextWithIcon(getString(R.string.unpaid_order), 0, R.mipmap.commom_reminder);
        if (status.equals("0")) {
            dialog.addBottomButtons(new String[]{"去支付"},
                    new int[]{R.color.orange_light});
        } else {
            dialog.addBottomButtons(new String[]{"取消订单", "去支付"},
                    new int[]{R.color.gray_medium, R.color.orange_light});
        }
        dialog.setCancelOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Cancels the given order. When ToastUtils.showRefusal returns true the method stops, so the
     * success toast and the order_list_refresh broadcast go out only when it returns false.
     */
    private void cancelOrder(String orderId) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("orderId", orderId);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/order/cancleBookOrder.do",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        if (ToastUtils.showRefusal(responseInfo.result)) {
                            return;
                        }
                        ToastUtils.showText("订单取消成功");
                        new BroadcastHelper().sendBroadcast(ReserveDetailsDaxingActivity.this, "order_list_refresh");
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        ToastUtils.showToast(R.string.no_network);
                        LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
                    }
                });
    }

    /**
     * Fetches park details for parkId with the current or default location and operateType 2,
     * keeping isVip and a Bundle of drawing sizes and flags. A response without parkDetailsInfo
     * throws JSONException and leaves both unchanged; network failures are only logged.
     */
    private void loadParkDetails() {
        double[] location = MapManager.getInstance().getLocationOrDefault();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("parkSeq", parkId);
        params.addQueryStringParameter("lat", location[0] + "");
        params.addQueryStringParameter("lng", location[1] + "");
        params.addQueryStringParameter("operateType", "2");
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/park/getParkDetailsInfo",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            String jsonString = jsonObject.get("parkDetailsInfo").toString();
                            ParkDetailsInfo parkDetailsInfo = new Gson().fromJson(jsonString, new TypeToken<ParkDetailsInfo>() {
                            }.getType());
                            isVip = parkDetailsInfo.getIsVip();
                            parkBundle = new Bundle();
                            parkBundle.putDouble("canvasWidth", parkDetailsInfo.getCanvasWidth());
                            parkBundle.putDouble("canvasHigh", parkDetailsInfo.getCanvasHigh());
                            parkBundle.putDouble("parkingSpaceWidth", parkDetailsInfo.getParkingSpaceWidth());
                            parkBundle.putDouble("parkingSpaceHigh", parkDetailsInfo.getParkingSpaceHigh());
                            parkBundle.putString("isOnlineSelectLocation", parkDetailsInfo.getIsOnlineSelectLocation());
                            parkBundle.putString("isMapSelectLocation", parkDetailsInfo.getIsMapSelectLocation());
                            parkBundle.putString("parkName", parkDetailsInfo.getParkName());
                            parkBundle.putString("floorName", parkDetailsInfo.getFloorName());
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
     * Sends inTime as planStartTime and reads originalPrice, freeCnt, freeTime and planEndTime.
     * The server's planned end replaces any locally computed outTime. Only after freeHours and
     * outTime are both set does it chain to loadSharePrice(true), which may pick a default payment
     * option.
     */
    private void loadPlanEndTime() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("planStartTime", inTime);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/order/getPlanEndTimeInfo",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            originalPrice = jsonObject.getDouble("originalPrice");
                            int freeCnt = jsonObject.getInt("freeCnt");
                            freeCountTv.setText(freeCnt + "次");
                            freeHours = jsonObject.getDouble("freeTime");
                            // Whole values print without decimals, so 2.0 shows as 2, while 2.5
                            // keeps its fraction.
                            if (freeHours.intValue() - freeHours == 0) {
                                freeTimeTv.setText("按次收费，1次免" + freeHours.intValue() + "小时停车费");
                            } else {
                                freeTimeTv.setText("按次收费，1次免" + freeHours + "小时停车费");
                            }
                            outTime = jsonObject.getString("planEndTime");
                            timeOutTv.setText(outTime);
                            loadSharePrice(true);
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
     * Fills the seven on-page tips with the same rules as the hint dialog, bulleted instead of
     * numbered, and makes each one visible.
     */
    private void fillTipTexts() {
        tips0Tv.setText(Html.fromHtml(" • " + "<font color=\"#ffa726\">预定车位服务现处于试运营阶段，如使用时遇到软件问题或其他产品问题，请咨询现场工作人员，或拨打客服电话：400-000-0000；</font>"));
        tips0Tv.setVisibility(View.VISIBLE);

        tips1Tv.setText(" • 预定服务费按次收费，预定1次免2小时停车费；");
        tips1Tv.setVisibility(View.VISIBLE);

        tips2Tv.setText(" • 超出1次预定时段15分钟不足2小时，按2次预定计算，依次类推；");
        tips2Tv.setVisibility(View.VISIBLE);

        tips3Tv.setText(Html.fromHtml(" • 入场时间<font color=\"#ffa726\">前15分钟可免费取消预定，超时将不可取消预定；</font>"));
        tips3Tv.setVisibility(View.VISIBLE);

        tips4Tv.setText(Html.fromHtml(" • 预定车位在<font color=\"#ffa726\">入场时间前15分钟或后15分钟入场有效，提前入场无效，超时将不再为您保留预定车位；</font>"));
        tips4Tv.setVisibility(View.VISIBLE);

        tips5Tv.setText(Html.fromHtml(" • 预定车位后需按位停入预定车位专区，<font color=\"#ffa726\">如未按位停入预定车位专区，则视为自动放弃预定停车服务，从而产生的停车费需自行承担；</font>"));
        tips5Tv.setVisibility(View.VISIBLE);

        tips6Tv.setText(" • 客服电话：400-000-0000；");
        tips6Tv.setVisibility(View.VISIBLE);
    }

    /**
     * Asks the server for the user's unpaid order before reserving. Status 0 carries an unpaid
     * order, shown with its price after a yuan sign and its seconds field as the dialog status.
     * Status 802 opens the reservation confirmation with the car, inTime, and whether the payment
     * row reads as reserve-first-pay-later. Any other status shows nothing.
     */
    private void checkUnpaidOrder(String userId) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", userId);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/order/getUnpaidOrderDetail.do",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            int status = jsonObject.getInt("status");
                            if (status == 0) {
                                String unpaidOrderJson = jsonObject.getString("unpaidOrderDetail");
                                UnpaidOrderDetail orderDetail = new Gson().fromJson(unpaidOrderJson, new TypeToken<UnpaidOrderDetail>() {
                                }.getType());
                                //订单信息：parkName, carNumber, inTime, payPrice
                                showUnpaidOrderDialog(orderDetail.getParkName(), orderDetail.getCarNumber(), orderDetail.getInTime(),
                                        "￥" + orderDetail.getPayPrice(), orderDetail.getOrderId(), orderDetail.getSeconds());
                            }else if (802 == status) {
                                DialogHelper2 helper2 = new DialogHelper2();
                                helper2.showReserveInfoDialog(ReserveDetailsDaxingActivity.this,
                                        carNumTv.getText().toString(),
                                        inTime,
                                        payTypeTv.getText().equals("先预定后支付"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        ToastUtils.showToast(R.string.no_network);
                        LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
                    }
                });

    }

    /**
     * Loads the user's cars into userCars, replacing earlier entries. The car row shows a car
     * whose isDefault is 1; if several are flagged the last one wins, and if none is flagged the
     * row keeps its current text.
     */
    private void loadUserCars() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", AppPrefs.getUserId());
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/usercar/getUserCarList.do",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            String userCarJson = jsonObject.get("userCarInfoList").toString();
                            List<UserCarInfo> userCarInfos = new Gson().fromJson(userCarJson, new TypeToken<List<UserCarInfo>>() {
                            }.getType());
                            //将数据添加至userCars
                            if (userCars.size() > 0) {
                                userCars.clear();
                            }
                            if (userCarInfos != null && userCarInfos.size() > 0) {
                                userCars.addAll(userCarInfos);
                            }
                            if (userCars != null && userCars.size() > 0) {
                                for (int i = 0; i < userCars.size(); i++) {
                                    if (1 == userCars.get(i).getIsDefault()) {
                                        carNumTv.setText(userCars.get(i).getCarNumber());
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

    /**
     * Validates in this order: phone, car, entry time, exit time, entry before exit, and a loaded
     * price, stopping with a toast at the first failure. The time placeholders are detected by
     * comparing the row text with the string resources shown before a choice. Passing every check
     * only starts checkUnpaidOrder.
     */
    private void submitReserve() {
        if ("".equals(phoneEt.getText().toString()) ||
                !PhoneValidator.isValid(phoneEt.getText().toString())) {
            ToastUtils.showText("手机号码不正确");
            return;
        }
        if ("".equals(carNumTv.getText().toString())) {
            ToastUtils.showText("请添加车辆");
            return;
        }
        if (getString(R.string.choose_enter_time).equals(timeInTv.getText().toString())) {
            ToastUtils.showText(getString(R.string.choose_enter_time));
            return;
        }
        if (getString(R.string.reserve_details_tips).equals(timeOutTv.getText().toString())) {
            ToastUtils.showText(getString(R.string.choose_our_time));
            return;
        }
        // Compares the displayed texts, so both rows must hold yyyy-MM-dd HH:mm values by this
        // point.
        boolean beforeBool = DateUtils2.isBefore("yyyy-MM-dd HH:mm",
                timeInTv.getText().toString(), timeOutTv.getText().toString());
        if (!beforeBool) {
            ToastUtils.showText(getString(R.string.time_in_before_time_out));
            return;
        }
        // priceLoaded becomes false after a 402 or 403 status, a parse error or a network failure,
        // so the form cannot be submitted after the latest price request has failed.
        if (!priceLoaded) {
            ToastUtils.showText(getString(R.string.no_reserve_time));
            return;
        }
        checkUnpaidOrder(AppPrefs.getUserId());
    }

    /**
     * Builds the bottom-anchored, full-width voucher picker once. Outside touches do not close it;
     * only its button does.
     */
    private void initVoucherDialog() {
        voucherDialog = new Dialog(this, R.style.FloatingDialog);
        voucherDialog.setContentView(R.layout.dialog_reserve_voucher);
        voucherDialog.setCanceledOnTouchOutside(false);
        voucherDialog.getWindow().setGravity(Gravity.BOTTOM);
        voucherDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        TextView titleTv = ((TextView) voucherDialog.findViewById(R.id.park_voucher_title));
        titleTv.setText("抵扣礼券选择");
        RecyclerView recyclerView = (RecyclerView) voucherDialog.findViewById(R.id.park_voucher_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        voucherAdapter = new GiftVoucherAdapter(this, vouchers);
        voucherAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A voucher worth more than sharePrice is ignored. With sharePrice 10, tapping a
                // 15 voucher does nothing, while a 4 voucher shows -¥4.00 and a payable ¥6.00. The
                // last entry is the no-voucher item of value 0; it is accepted for any
                // non-negative price and sets voucherSeq to the empty string.
                if (Double.valueOf(sharePrice).compareTo(vouchers.get(position).getAppuserVoucherValues()) >= 0) {
                    voucherSeq = (position == vouchers.size() - 1) ? "" : vouchers.get(position).getAppuserVoucherSeq();
                    voucherAdapter.setCheckedPosition(position);
                    voucherAdapter.notifyDataSetChanged();
                    voucherTv.setText((position == vouchers.size() - 1) ? "不使用抵扣礼券" :
                            ("-￥" + NumberFormatUtils.formatTwoDecimals(vouchers.get(position).getAppuserVoucherValues())));
                    paymentTv.setText((position == vouchers.size() - 1) ? "￥" + NumberFormatUtils.formatTwoDecimals(sharePrice) :
                            ("￥" + NumberFormatUtils.formatTwoDecimals(sharePrice - vouchers.get(position).getAppuserVoucherValues())));
                }
            }
        });
        recyclerView.setAdapter(voucherAdapter);
        Button mok = (Button) voucherDialog.findViewById(R.id.park_voucher_button);
        mok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (voucherDialog.isShowing()) {
                    voucherDialog.dismiss();
                }
            }
        });
    }

    /**
     * Loads the user's vouchers by phone. On code 100 it preselects the first voucher, in server
     * order, that does not exceed sharePrice. Vouchers before it that are too large set the
     * no-voucher text, which the affordable one then overwrites before the loop breaks. The list
     * is then replaced and the no-voucher item appended. The row is hidden for points payment or
     * when the list is empty or missing.
     */
    private void loadVouchers() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("phone", AppPrefs.getMobile());
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/scan/parkingVoucherList",
                params, new RequestCallBack<String>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            int code = jsonObject.getInt("code");
                            if (100 == code) {
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                if (!dataObject.isNull("userVoucherList")) {
                                    List<AppVoucherInfo> voucherList = new Gson().fromJson(
                                            dataObject.optString("userVoucherList"), new TypeToken<List<AppVoucherInfo>>() {
                                            }.getType());
                                    if (voucherList != null && voucherList.size() > 0) {
                                        for (int i = 0; i < voucherList.size(); i++) {
                                            if (Double.valueOf(sharePrice).compareTo(voucherList.get(i).getAppuserVoucherValues()) < 0) {
                                                // Index voucherList.size() is where the no-voucher
                                                // item is appended below, so the check mark lands on
                                                // it.
                                                voucherAdapter.setCheckedPosition(voucherList.size());
                                                voucherTv.setText("不使用抵扣礼券");
                                                paymentTv.setText("￥" + NumberFormatUtils.formatTwoDecimals(sharePrice));
                                            } else {
                                                // Only this automatic choice, or a tap in the
                                                // dialog, sets voucherSeq; once it is set,
                                                // loadSharePrice stops reloading vouchers.
                                                voucherSeq = voucherList.get(i).getAppuserVoucherSeq();
                                                voucherAdapter.setOrderAmount(sharePrice);
                                                voucherAdapter.setCheckedPosition(i);
                                                voucherTv.setText("-￥" + NumberFormatUtils.formatTwoDecimals(voucherList.get(i).getAppuserVoucherValues()));
                                                paymentTv.setText("￥" + NumberFormatUtils.formatTwoDecimals(sharePrice - voucherList.get(i).getAppuserVoucherValues()));
                                                break;
                                            }
                                        }
                                        vouchers.clear();
                                        vouchers.addAll(voucherList);
                                        AppVoucherInfo voucherInfo = new AppVoucherInfo();
                                        voucherInfo.setAppuserVoucherValues(0.00);
                                        voucherInfo.setAppuserVoucherName("不使用抵扣礼券");
                                        vouchers.add(voucherInfo);
                                        voucherAdapter.notifyDataSetChanged();
                                        // Points payment ("1") hides the voucher row even when
                                        // vouchers exist.
                                        voucherLayout.setVisibility(payType.equals("1") ? View.GONE : View.VISIBLE);
                                    } else {
                                        voucherLayout.setVisibility(View.GONE);
                                    }
                                } else {
                                    voucherLayout.setVisibility(View.GONE);
                                }
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
                    }
                });
    }

    /**
     * Shows the payment options allowed by payTypes, with a check icon on the current payType.
     * Codes map as 0 to radio1, 2 to radio2, 3 to radio3 and 1 to radio4, the points option.
     * Selecting a radio updates payType, redraws the payment row, amount and voucher row, then
     * closes the dialog.
     */
    @SuppressLint("SetTextI18n")
    private void showPaymentTypeDialog() {
        View contentView = getLayoutInflater().inflate(R.layout.dialog_payment_type, null);
        final Dialog dialog = new Dialog(this, R.style.MarginDialog);
        dialog.setContentView(contentView);
        dialog.show();

        ImageView closeIv = (ImageView) dialog.findViewById(R.id.payment_type_close);
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        RadioGroup group = (RadioGroup) dialog.findViewById(R.id.payment_type_radiogroup);
        RadioButton radio1 = (RadioButton) dialog.findViewById(R.id.payment_type_radio1);
        RadioButton radio2 = (RadioButton) dialog.findViewById(R.id.payment_type_radio2);
        RadioButton radio3 = (RadioButton) dialog.findViewById(R.id.payment_type_radio3);
        RadioButton radio4 = (RadioButton) dialog.findViewById(R.id.payment_type_radio4);
        View view1 = dialog.findViewById(R.id.payment_type_view1);
        View view2 = dialog.findViewById(R.id.payment_type_view2);
        View view3 = dialog.findViewById(R.id.payment_type_view3);

        // view1 to view3 follow the visibility of radio1 to radio3, so each separator disappears
        // together with its option.
        radio1.setVisibility(payTypes.contains("0") ? View.VISIBLE : View.GONE);
        radio2.setVisibility(payTypes.contains("2") ? View.VISIBLE : View.GONE);
        radio3.setVisibility(payTypes.contains("3") ? View.VISIBLE : View.GONE);
        radio4.setVisibility(payTypes.contains("1") ? View.VISIBLE : View.GONE);
        view1.setVisibility(payTypes.contains("0") ? View.VISIBLE : View.GONE);
        view2.setVisibility(payTypes.contains("2") ? View.VISIBLE : View.GONE);
        view3.setVisibility(payTypes.contains("3") ? View.VISIBLE : View.GONE);

        Drawable drawable1 = ContextCompat.getDrawable(this, R.mipmap.wechat_480);
        radio1.setCompoundDrawablesWithIntrinsicBounds(drawable1, null,
                payType.equals("0") ? ContextCompat.getDrawable(this, R.mipmap.select) : null, null);
        Drawable drawable2 = ContextCompat.getDrawable(this, R.mipmap.alipay_480);
        radio2.setCompoundDrawablesWithIntrinsicBounds(drawable2, null,
                payType.equals("2") ? ContextCompat.getDrawable(this, R.mipmap.select) : null, null);
        Drawable drawable3 = ContextCompat.getDrawable(this, R.mipmap.cmb_icon);
        radio3.setCompoundDrawablesWithIntrinsicBounds(drawable3, null,
                payType.equals("3") ? ContextCompat.getDrawable(this, R.mipmap.select) : null, null);
        Drawable drawable4 = ContextCompat.getDrawable(this, R.mipmap.integral_480);
        radio4.setCompoundDrawablesWithIntrinsicBounds(drawable4, null,
                payType.equals("1") ? ContextCompat.getDrawable(this, R.mipmap.select) : null, null);

        // integralSum is the balance saved by the last price response. Points needed are
        // sharePrice times 10, truncated, so 12.35 needs 123. With fewer points, radio4 greys out
        // and becomes a recharge prompt styled by SpanUtils.
        final int integralSum = PrefsUtils.getInt("integralSum", 0);
        final int needIntegral = (int) (sharePrice * 10);
        if (integralSum - needIntegral >= 0) {
            radio4.setText("积分支付(剩余" + integralSum + "积分)");
        }else {
            String result = "积分不足(剩余" + integralSum + "积分) 充值并支付";
            int index = result.indexOf(" ");
            SpannableString spannableString = SpanUtils.colorSpan(result, index,
                    0, getResources().getColor(R.color.orange_light));
            radio4.setTextColor(getResources().getColor(R.color.gray_light));
            radio4.setText(spannableString);
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (R.id.payment_type_radio1 == checkedId) {
                    payType = "0";
                } else if (R.id.payment_type_radio2 == checkedId) {
                    payType = "2";
                } else if (R.id.payment_type_radio3 == checkedId) {
                    payType = "3";
                } else if (integralSum - (int) (sharePrice * 10) >= 0){
                    payType = "1";
                } else {
                    Intent intent = new Intent(ReserveDetailsDaxingActivity.this, IntegralRechargeActivity.class);
                    intent.putExtra("inFlag", 1);
                    intent.putExtra("inParkSeq", parkId);
                    startActivityForResult(intent, 100);
                }

                payTypeTv.setText(payType.equals("0") ? R.string.wechat_payment : (payType.equals("2") ? R.string.alipay_payment : (payType.equals("3") ? R.string.cmb_payment : R.string.integral_payment)));
                payTypeTv.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(ReserveDetailsDaxingActivity.this, payType.equals("0") ? R.mipmap.wechat_480 : (payType.equals("2") ? R.mipmap.alipay_480 : (payType.equals("3") ? R.mipmap.cmb_icon : R.mipmap.integral_480))),
                        null,
                        ContextCompat.getDrawable(ReserveDetailsDaxingActivity.this, R.mipmap.select_t),
                        null);
                moneyTv.setText(payType.equals("1") ? (((int) (sharePrice * 10)) + "积分") : ("￥" + NumberFormatUtils.formatTwoDecimals(sharePrice)));

                // Only the texts change here; the strike-through and the visible discount row come
                // from loadSharePrice.
                if (Double.doubleToLongBits(sharePrice) != Double.doubleToLongBits(originalPrice)) {
                    moneyTv.setText(payType.equals("1") ? (((int) (originalPrice * 10)) + "积分") : ("￥" + NumberFormatUtils.formatTwoDecimals(originalPrice)));
                    discountTv.setText(payType.equals("1") ? (((int) (sharePrice * 10)) + "积分") : ("￥" + NumberFormatUtils.formatTwoDecimals(sharePrice)));
                }

                // The voucher row is hidden for points payment or when no vouchers have loaded.
                voucherLayout.setVisibility(payType.equals("1") || vouchers == null || vouchers.size() == 0 ? View.GONE : View.VISIBLE);
                dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
                int padding = getResources().getDimensionPixelSize(R.dimen.dp_27);
                dialog.getWindow().getDecorView().setPadding(padding, 0, padding, 0);
                dialog.dismiss();
            }
        });
    }

    /**
     * Starts order creation and payment through OrderPayer with the current form values. payType
     * must be a numeric string, because Integer.parseInt throws on null or other text. The created
     * order id is kept so payCallback and onResume can pass it to the success screen.
     */
    public void createOrder() {
        new OrderPayer().startPay(this, sharePrice, parkId, outTime, inTime, phoneEt.getText().toString(),
                AppPrefs.getUserId(), carNumTv.getText().toString(), isVip, Integer.parseInt(payType), remark,
                voucherSeq, new OrderPayer.OrderCreatedListener() {
                    @Override
                    public void onOrderCreated(String orderId) {
                        ReserveDetailsDaxingActivity.this.orderId = orderId;
                    }
                });
    }

    /**
     * Fetches the park's reserve dates. On status 0 with a non-empty latelyList it replaces
     * reserveDates and builds a fresh slot picker; because onResume calls this, each return to the
     * screen rebuilds the picker.
     */
    public void loadReserveDates() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("parkId", parkId);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/space/selectReserveDate",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            int status = jsonObject.getInt("status");
                            if (status == 0 && jsonObject.opt("latelyList") != null) {
                                String reserveJson = jsonObject.getString("latelyList");
                                if (!"".equals(reserveJson)) {
                                    List<String> reserveList = new Gson().fromJson(reserveJson, new TypeToken<List<String>>() {
                                    }.getType());
                                    reserveDates.clear();
                                    reserveDates.addAll(reserveList);
                                    showTimeSlotPicker();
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

    /**
     * Result 200 carries the chosen or added car in CarNumber. Result 101 switches to points
     * payment and reruns submitReserve, so all validation and the unpaid-order check repeat.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every result, before the result codes are checked, with payCallback as the
        // listener.
        cmbapi.b.a(this, "YOUR_CMB_APP_ID").c(data, payCallback);
        if (200 == resultCode) {
            carNumTv.setText(data.getStringExtra("CarNumber"));
        } else if (101 == resultCode) {
            payType = "1";
            submitReserve();
        }
    }

    /**
     * On a zero response code it opens the success screen with parkId and the orderId saved by
     * createOrder, then closes this form; other codes leave the form open.
     */
    private cmbapi.e payCallback = new cmbapi.e() {
        @Override
        public void a(cmbapi.h response) {
            if (response.a == 0) {   // 支付成功
                Intent intent = new Intent(ReserveDetailsDaxingActivity.this, ReserveSuccessDaxingActivity.class);
                intent.putExtra("ParkSeq", parkId);
                intent.putExtra("OrderId", orderId);
                startActivity(intent);
                finish();
            }
        }
    };

    /**
     * Dispatches clicks from the views wired in initViews. The car screens and the recharge screen
     * all use request code 100, so onActivityResult tells them apart only by result code.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vip_reserve_tips://查看详情
                if (timeSlotDialog != null) {
                    timeSlotDialog.show();
                }
                break;
            case R.id.vip_reserve_car_num_rl://车牌号
                // The add-car screen is used only when the row still shows the add-car placeholder
                // and no cars have loaded; otherwise the chooser receives the current text as its
                // default.
                if (getString(R.string.add_car).equals(carNumTv.getText().toString())
                        && (userCars == null || userCars.size() <= 0)) {
                    Intent intent = new Intent(this, CarAddEditActivity.class);
                    intent.putExtra("Flags", 2);
                    startActivityForResult(intent, 100);
                } else {
                    Intent intent = new Intent(this, CarChooseActivity.class);
                    intent.putExtra("DefaultCarNumber", carNumTv.getText().toString());
                    startActivityForResult(intent, 100);
                }
                break;
            case R.id.vip_reserve_time_in_rl://开始时间
                // The entry picker needs a slot-derived inTime and a loaded freeHours, so it stays
                // closed until loadPlanEndTime has answered; rapid repeat taps are also dropped.
                if(RapidClickChecker.isRapidClick() || TextUtils.isEmpty(inTime) || freeHours == null){
                    break;
                }
                showTimeInPicker(inTime);
                break;
            case R.id.vip_reserve_voucher_rl://抵扣礼券
                if (!voucherDialog.isShowing()) {
                    voucherDialog.show();
                }
                break;
            case R.id.vip_reserve_pay_type://支付方式
                if (payTypes != null) {
                    showPaymentTypeDialog();
                }
                break;
            case R.id.vip_reserve_details:
                // With a reserved-area bean from the intent, the navigator shows that area;
                // otherwise it looks the park up by parkId.
                if (reserveInfo != null) {
                    new ParkNavigator(this, reserveInfo).fetchReservedDetails();
                } else {
                    new ParkNavigator(this).fetchDetails(parkId);
                }
                break;
            case R.id.vip_reserve_btn://预定按钮
                if(!RapidClickChecker.isRapidClick()){
                    submitReserve();
                }
                break;
        }
    }

    /**
     * parkId must be read before initViews, because its requests send it. The phone field starts
     * with the saved mobile number, and reserveBean is kept only if it has the expected type.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve_details_daxing);
        setTitle(getString(R.string.vip_reserve_park));
        parkId = getIntent().getStringExtra("parkId");
        String address = getIntent().getStringExtra("address");
        String parkName = getIntent().getStringExtra("parkName");
        parkNameTv.setText(parkName);
        addressTv.setText(address);
        phoneEt.setText(AppPrefs.getMobile());
        if (getIntent().getSerializableExtra("reserveBean") instanceof ReservedParkingAreaInfo) {
            reserveInfo = (ReservedParkingAreaInfo) getIntent().getSerializableExtra("reserveBean");
        }
        initViews();
    }

    /**
     * Reloads the reserve dates on each resume. A stored resp_errCode of 0 (it is read as 1 when
     * absent) opens the success screen and finishes this form. The value is set to 2 first, so the
     * jump happens only once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadReserveDates();
        if (PrefsUtils.getInt("resp_errCode", 1) == 0) {
            PrefsUtils.putDefault("resp_errCode", 2);
            Intent intent = new Intent(this, ReserveSuccessDaxingActivity.class);
            intent.putExtra("ParkSeq", parkId);
            intent.putExtra("OrderId", orderId);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Fetches the price for inTime and outTime. On status 0 it sets sharePrice, marks priceLoaded
     * and stores the points balance. When initPayType is true and no payType exists, it picks the
     * first allowed code in the order 0, 2, 3, else 1, so payTypes "2,3" yields 2. It then redraws
     * the amount, the deduction and the payable total. Statuses 402 and 403, a parse error or a
     * network error clear priceLoaded.
     */
    public void loadSharePrice(final boolean initPayType) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("parkId", parkId);
        params.addQueryStringParameter("inTime", inTime);
        params.addQueryStringParameter("outTime", outTime);
        params.addQueryStringParameter("userId", AppPrefs.getUserId());
        HttpUtils utils = new HttpUtils();
        utils.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/space/getSharePrice", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            int status = jsonObject.getInt("status");
                            if (status == 0) {
                                String moneyStr = jsonObject.getString("sharePrice");
                                sharePrice = Double.parseDouble(moneyStr);
                                priceLoaded = true;
                                // Saved under integralSum for the payment dialog's points check.
                                PrefsUtils.putDefault("integralSum", jsonObject.getInt("banlance"));
                                if (initPayType && payType == null) {
                                    payTypes = jsonObject.getString("payType");
                                    payType = payTypes.contains("0") ? "0" : (payTypes.contains("2") ? "2"
                                            : (payTypes.contains("3") ? "3" : "1"));
                                    payTypeTv.setText(payType.equals("0") ? R.string.wechat_payment : (payType.equals("2") ? R.string.alipay_payment :
                                            (payType.equals("3") ? R.string.cmb_payment : R.string.integral_payment)));
                                    payTypeTv.setCompoundDrawablesWithIntrinsicBounds(
                                            ContextCompat.getDrawable(ReserveDetailsDaxingActivity.this, payType.equals("0") ? R.mipmap.wechat_480 : (payType.equals("2")
                                                    ? R.mipmap.alipay_480 : (payType.equals("3") ? R.mipmap.cmb_icon : R.mipmap.integral_480))),
                                            null,
                                            ContextCompat.getDrawable(ReserveDetailsDaxingActivity.this, R.mipmap.select_t),
                                            null);
                                }
                                // While payType is still null, the amount row is left as it was.
                                if (payType != null) {
                                    moneyTv.setText(payType.equals("1") ? (((int) (sharePrice * 10)) + "积分") : ("￥" + NumberFormatUtils.formatTwoDecimals(sharePrice)));

                                    // Exact bit comparison: any difference shows the original
                                    // price struck through and the discounted price in the
                                    // discount row. In points mode both become points, so 20.0 and
                                    // 15.5 show 200 and 155.
                                    if (Double.doubleToLongBits(sharePrice) != Double.doubleToLongBits(originalPrice)) {
                                        moneyTv.setText(payType.equals("1") ? (((int)(originalPrice * 10)) + "积分") :
                                                ("￥" + NumberFormatUtils.formatTwoDecimals(originalPrice)));
                                        moneyTv.setTextColor(getResources().getColor(R.color.gray_light));
                                        moneyTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                        discountLayout.setVisibility(View.VISIBLE);
                                        discountTv.setText(payType.equals("1") ? (((int)(sharePrice * 10)) + "积分") :
                                                ("￥" + NumberFormatUtils.formatTwoDecimals(sharePrice)));
                                    }
                                }
                                // The deduction is the value of the voucher whose sequence matches
                                // voucherSeq. With no match or an empty voucherSeq it stays 0, so
                                // paymentTv shows the full price.
                                double voucherValue = 0;
                                for (AppVoucherInfo voucher : vouchers) {
                                    if (!TextUtils.isEmpty(voucherSeq) && TextUtils.equals(voucherSeq, voucher.getAppuserVoucherSeq())) {
                                        voucherValue = voucher.getAppuserVoucherValues();
                                    }
                                }
                                paymentTv.setText("￥" + NumberFormatUtils.formatTwoDecimals(sharePrice - voucherValue));
                                // Vouchers are reloaded on every price response until a selection
                                // sets voucherSeq; a zero price never loads them.
                                if (sharePrice > 0 && voucherSeq == null) {
                                    loadVouchers();
                                }
                            } else if (jsonObject.getInt("status") == 402) {
                                ToastUtils.showText(getString(R.string.no_reserve_time));
                                priceLoaded = false;
                            } else if (jsonObject.getInt("status") == 403) {
                                ToastUtils.showText("暂无上报时间段");
                                priceLoaded = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            priceLoaded = false;
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        priceLoaded = false;
                        LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
                    }

                });
    }
}
