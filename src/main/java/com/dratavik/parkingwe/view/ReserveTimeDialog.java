/*
 * Shows a strip of dates and a list of reservable time slots for one car park, and reports the
 * overall time window to the caller. Choosing a date turns its month-and-day label into a
 * year-month-day string and posts it with parkId. Each "start~end" string in the reply is split
 * into a display label and into parallel start and end lists. After each fill the listener
 * receives the earliest start and the latest end. On creation it loads slots for the position
 * whose entry in the given days list is "1".
 */
package com.dratavik.parkingwe.view;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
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
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.adapter.ParkTimeDialogAdapter;
import com.dratavik.parkingwe.adapter.ReserveDateAdapter;
import com.dratavik.parkingwe.bean.ReserveDialogTimeParkBean;
import com.dratavik.parkingwe.util.DateUtils;
import com.dratavik.parkingwe.util.DateUtils2;
import com.dratavik.parkingwe.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReserveTimeDialog extends Dialog {

    private Context context;
    private String parkId;
    /**
     * Feeds the date adapter and is searched for the entry "1"; initViews reads the label at the
     * same position from getMonthDayLabels, so the two lists are indexed together.
     */
    private List<String> dayList;

    private ReserveDateAdapter dayAdapter;
    private ParkTimeDialogAdapter timeAdapter;

    /**
     * Three parallel lists, where index i of each describes the same slot; displayTimes is the
     * list the time adapter renders.
     */
    private List<String> displayTimes = new ArrayList<>();
    private List<String> startTimes = new ArrayList<>();
    private List<String> endTimes = new ArrayList<>();

    private TimeSelectListener callback;

    /**
     * The callback is called from fillTimeSlots without a null check. Views and the first load are
     * set up at the end of construction.
     */
    public ReserveTimeDialog(Context context, List<String> days, String parkId, TimeSelectListener callback) {
        super(context, R.style.CommonDialog);
        this.context = context;
        this.dayList = days;
        this.parkId = parkId;
        this.callback = callback;
        setContentView(R.layout.dialog_vip_reserve_time);
        initViews();
    }

    public interface TimeSelectListener {

        public void onTimeSelected(String startTime, String endTime);

    }

    /**
     * Returns the latest end by string order, or null when no slots are loaded. String order
     * matches time order while every end uses the same zero-padded layout.
     */
    private String getMaxEndTime() {
        String maxEndTime = null;
        if (endTimes.size() > 0)
            maxEndTime = Collections.max(endTimes);
        return maxEndTime;
    }

    /**
     * Clears all three lists and refreshes the adapter before checking status, so any reply that
     * parses, even with an error status, removes the previous day's slots. A network failure or an
     * unparsable body leaves them in place. Status 402 means no reservable slots and shows a
     * toast. The callback runs only through fillTimeSlots, when status is 0 and the list field is
     * a non-empty string.
     */
    private void loadTimeSlots(String day, String parkId) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("parkId", parkId);
        params.addQueryStringParameter("dayTime", day);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/space/selectSameDayReserveTimeByParkId", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String arg1) {
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + arg1);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    int status = json.getInt("status");
                    displayTimes.clear();
                    startTimes.clear();
                    endTimes.clear();
                    timeAdapter.notifyDataSetChanged();
                    if (status == 0) {
                        if (json.opt("todayReserveList") != null) {
                            String list = json.getString("todayReserveList");
                            if (!list.equals("")) {
                                List<ReserveDialogTimeParkBean> mlist = new Gson().fromJson(list, new TypeToken<List<ReserveDialogTimeParkBean>>() {
                                }.getType());
                                fillTimeSlots(mlist);
                            }
                        }
                    } else if (status == 402) { // 该停车场暂无可预定时段
                        ToastUtils.showText("该停车场暂无可预定时段");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each shareTime is split on "~". Characters 11 to 16 of each part are shown and characters 8
     * to 10 are compared; in a yyyy-MM-dd HH:mm layout these are the time and the day of month.
     * Parts ending 22:00 and 06:00 with different day digits become "今日 22:00 ~ 明日 06:00", while
     * 09:00 and 18:00 on the same day become "09:00 ~ 18:00". A value without "~" or a part
     * shorter than 16 characters throws an unchecked exception.
     */
    private void fillTimeSlots(List<ReserveDialogTimeParkBean> mlist) {
        displayTimes.clear();
        for (int i = 0; i < mlist.size(); i++) {
            String[] shareTimes = mlist.get(i).getShareTime().split("~");
            String timeSlot = shareTimes[0].substring(11, 16) + " ~ " + shareTimes[1].substring(11, 16);
            if (!shareTimes[0].substring(8, 10).equals(shareTimes[1].substring(8, 10))) {
                timeSlot = "今日 " + shareTimes[0].substring(11, 16) + " ~ 明日 " + shareTimes[1].substring(11, 16);
            }
            displayTimes.add(timeSlot);
            startTimes.add(shareTimes[0]);
            endTimes.add(shareTimes[1]);
        }
        timeAdapter.notifyDataSetChanged();
        // Reports the window across all loaded slots rather than one chosen slot; with an empty
        // list both values are null.
        callback.onTimeSelected(getMinStartTime(), getMaxEndTime());
    }

    private void initViews() {
        List<String> queryDays = DateUtils.getMonthDayLabels();

        RecyclerView dataRv = (RecyclerView) findViewById(R.id.reserve_dialog_data_rv);
        RecyclerView timeRv = (RecyclerView) findViewById(R.id.reserve_dialog_time_rv);
        TextView cancel = (TextView) findViewById(R.id.reserve_dialog_cancel);

        dataRv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        dayAdapter = new ReserveDateAdapter(context, dayList);
        dayAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                final String day = dayAdapter.getDay(i);
                // Turns a label such as 3月5日 into year-3-5, with month and day not zero-padded and
                // the year from yearFor.
                String time = yearFor(day.substring(0, day.indexOf("月"))) + "-" + day.substring(0, day.indexOf("月")) + "-" + day.substring(day.indexOf("月") + 1, day.indexOf("日"));
                dayAdapter.setSelectedIndex(i);
                dayAdapter.notifyDataSetChanged();
                loadTimeSlots(time, parkId);
            }
        });
        dataRv.setAdapter(dayAdapter);

        timeRv.setLayoutManager(new GridLayoutManager(context, 1));
        timeAdapter = new ParkTimeDialogAdapter(context, displayTimes, R.layout.adapter_reserve_timepark);
        timeRv.setAdapter(timeAdapter);

        // Only an entry equal to "1" starts an initial load; without one, the slot list stays
        // empty until a date is tapped.
        int todayIndex = dayList.indexOf("1");
        if (todayIndex != -1) {
            String day = queryDays.get(todayIndex);
            String time = yearFor(day.substring(0, day.indexOf("月"))) + "-" + day.substring(0, day.indexOf("月")) + "-" + day.substring(day.indexOf("月") + 1, day.indexOf("日"));
            loadTimeSlots(time, parkId);
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Returns the current year, or the next year when month is below the current month. In month
     * 12, a label for month 1 maps to next year while month 12 stays in this year. A non-numeric
     * month throws NumberFormatException.
     */
    private String yearFor(String month) {
        String now = DateUtils2.formatNow("yyyyMMdd");
        int y = Integer.parseInt(now.substring(0, 4));
        if (Integer.parseInt(month.trim()) < Integer.parseInt(now.substring(4, 6)))
            y++;
        return String.valueOf(y);
    }

    /**
     * Returns the earliest start by string order, or null before any slots load; it is public, so
     * callers can read it after a fill.
     */
    public String getMinStartTime() {
        String minStartTime = null;
        if (startTimes.size() > 0)
            minStartTime = Collections.min(startTimes);
        return minStartTime;
    }

}
