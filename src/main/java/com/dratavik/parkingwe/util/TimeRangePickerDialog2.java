/*
 * Shows a dialog of four pickers for a start and end time of day and reports the range through
 * TimeRangeListener on confirm. The constructor shows the dialog at once, and setTimes must follow
 * before confirm is pressed, since it sets up the pickers and fills the four strings onClick
 * parses. Those strings track the selection as onValueChange fires: hours as digits, minutes as
 * labels such as ":   30". Confirm accepts only an end strictly after the start and no later than
 * 24:00.
 */
package com.dratavik.parkingwe.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;

import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.view.NumberPickerText;

public class TimeRangePickerDialog2 implements NumberPicker.OnValueChangeListener, View.OnClickListener, NumberPicker.OnScrollListener {
    private String startHour, endHour, startMinute, endMinute;
    private NumberPickerText startHourPicker, endHourPicker, startMinutePicker, endMinutePicker;
    private Context context;
    private Dialog dialog;
    private TimeRangeListener callback;
    /**
     * Six ten-minute steps; a picker's value is the index, so value 3 means 30 minutes.
     */
    private String[] minuteLabels = new String[]{":   00", ":   10", ":   20", ":   30", ":   40", ":   50"};
    private NumberPicker.Formatter twoDigitFormatter = new NumberPicker.Formatter() {

        @Override
        public String format(int value) {
            // Pads single digits: 7 gives "07", 12 stays "12".
            return value < 10 ? "0" + value : String.valueOf(value);
        }
    };


    public TimeRangePickerDialog2(Context context, TimeRangeListener callback) {
        this.context = context;
        this.callback = callback;
        // context must be an Activity, since showDialog casts it to read the display height.
        showDialog();
    }

    private Dialog showDialog() {
        View view = View.inflate(context, R.layout.dialog_time_two_pick, null);
        view.findViewById(R.id.tv_confirm).setOnClickListener(this);
        startHourPicker = (NumberPickerText) view.findViewById(R.id.hourPicker1);
        endHourPicker = (NumberPickerText) view.findViewById(R.id.hourPicker2);
        startMinutePicker = (NumberPickerText) view.findViewById(R.id.minutePicker1);
        endMinutePicker = (NumberPickerText) view.findViewById(R.id.minutePicker2);
        dialog = new Dialog(context, R.style.FloatingDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(DensityUtils.dpToPx(25.0F), 0, DensityUtils.dpToPx(25.0F), DensityUtils.dpToPx(10.0F));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(lp);
        // Outside taps don't close the dialog; onClick dismisses it only after a valid range.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }


    /**
     * Each argument must be "HH:mm". A minute's first digit picks the index, so "35" selects ":
     * 30". The hour fields keep the strings as passed until a picker moves; the minute fields hold
     * the shown label, so an untouched "35" is reported as "30".
     */
    public void setTimes(String start, String end) {
        startHour = start.split(":")[0];
        startMinute = start.split(":")[1];
        endHour = end.split(":")[0];
        endMinute = end.split(":")[1];

        startHourPicker.setMinValue(0);
        startHourPicker.setMaxValue(23);
        startHourPicker.setFormatter(twoDigitFormatter);
        startHourPicker.setValue(Integer.parseInt(startHour));
        startHourPicker.setOnValueChangedListener(this);
        startHourPicker.applyPickerTextStyle();

        startMinutePicker.setDisplayedValues(minuteLabels);
        startMinutePicker.setMaxValue(minuteLabels.length - 1);
        startMinutePicker.setMinValue(0);
        startMinutePicker.setValue(Integer.parseInt(startMinute.substring(0, 1)));
        startMinute = minuteLabels[startMinutePicker.getValue()];
        startMinutePicker.setOnValueChangedListener(this);
        startMinutePicker.applyPickerTextStyle();


        endHourPicker.setMinValue(0);
        // The end hour reaches 24 so a range can end at 24:00, while the start hour stops at 23.
        endHourPicker.setMaxValue(24);
        endHourPicker.setFormatter(twoDigitFormatter);
        endHourPicker.setValue(Integer.parseInt(endHour));
        endHourPicker.setOnValueChangedListener(this);
        endHourPicker.applyPickerTextStyle();

        endMinutePicker.setDisplayedValues(minuteLabels);
        endMinutePicker.setMaxValue(minuteLabels.length - 1);
        endMinutePicker.setMinValue(0);
        endMinutePicker.setValue(Integer.parseInt(endMinute.substring(0, 1)));
        endMinute = minuteLabels[endMinutePicker.getValue()];
        endMinutePicker.setOnValueChangedListener(this);
        endMinutePicker.applyPickerTextStyle();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                // Strips the label prefix, so ":   30" becomes "30" for both the comparison and
                // the callback.
                String m1 = startMinute.replace(":   ", "");
                String m2 = endMinute.replace(":   ", "");
                // Valid when the end hour is later, or equal with a later minute, and hour 24 only
                // with :00. So 08:30 to 08:30 is refused, 23:00 to 24:00 accepted and 23:00 to
                // 24:10 refused. Hours are compared as integers, so "9" and "09" match.
                if ((Integer.parseInt(endHour) > Integer.parseInt(startHour) || (Integer.parseInt(endHour) == Integer.parseInt(startHour) && Integer.parseInt(m2) > Integer.parseInt(m1)))
                        && !(Integer.parseInt(endHour) == 24 && Integer.parseInt(m2) != 0)) {
                    callback.onTimeRangeSet(startHour + ":" + m1, endHour + ":" + m2);
                    dialog.dismiss();
                } else {
                    // The dialog stays open for another try.
                    ToastUtils.showText("结束时间必须晚于开始时间");
                }
                break;
        }
    }

    public interface TimeRangeListener {
        void onTimeRangeSet(String startTime, String endTime);
    }


    @Override
    public void onScrollStateChange(NumberPicker view, int scrollState) {
        // Once a picker comes to rest, waits 100 ms on the delivering thread, then performs a
        // click on it.
        if (scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
            SystemClock.sleep(100);
            view.performClick();
        }
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Dispatches by view id, so the layout ids must be the ones read in showDialog; hours are
        // stored two-digit, 9 becoming "09".
        switch (picker.getId()) {
            case R.id.hourPicker1:
                startHour = twoDigitFormatter.format(newVal);
                break;
            case R.id.hourPicker2:
                endHour = twoDigitFormatter.format(newVal);
                break;
            case R.id.minutePicker1:
                // newVal indexes minuteLabels directly, which holds because setTimes limits the
                // minute pickers to 0 to 5.
                startMinute = minuteLabels[newVal];
                break;
            case R.id.minutePicker2:
                endMinute = minuteLabels[newVal];
                break;
        }
        picker.performClick();
    }
}
