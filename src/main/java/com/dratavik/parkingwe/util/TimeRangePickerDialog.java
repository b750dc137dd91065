/*
 * Shows a dialog with four pickers for a start and an end time of day in hours and ten-minute
 * steps, and returns both as "HH:mm" strings. The dialog is shown as soon as it is built, and
 * showPicker then fills the pickers from two "hour:minute" strings. Each value change rewrites the
 * matching string field. Confirm compares the four fields as numbers, shows a toast and keeps the
 * dialog open when the end is not later than the start, and otherwise passes both strings to the
 * constructor's listener and closes.
 */
package com.dratavik.parkingwe.util;

import android.annotation.SuppressLint;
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
import com.dratavik.parkingwe.view.NumberPickerBack;

/**
 * 两个NumberPicker显示小时，两个NumberPicker显示10分钟
 */
public class TimeRangePickerDialog implements NumberPicker.OnValueChangeListener,
		View.OnClickListener, NumberPicker.OnScrollListener {
	private Context context;
	private Dialog dialog;
	private NumberPickerBack startHourPicker,startMinutePicker,endHourPicker,
			endMinutePicker;
	private OnTimeRangeSelectedListener listener;
	/**
	 * Untouched hour fields keep the text passed to showPicker, while minute fields hold the shown
	 * ten-minute value. Changed ones become zero-padded, e.g. "07" and "30".
	 */
	private String startHour,startMinute,endHour,endMinute;//由传入的时间参数拆分出的时分，随选择改变
	
	/**
	 * Index equals the picker value, so slot 3 maps to "30".
	 */
	private String[] minuteValues=new String[]{"00","10","20","30","40","50"};
	/**
	 * Pads single digits, e.g. 7 becomes "07" and 14 stays "14".
	 */
	private NumberPicker.Formatter twoDigitFormatter = new NumberPicker.Formatter() {
		  @Override
		  public String format(int value) {
		    return value < 10 ? "0" + value : String.valueOf(value);
		  }
	};

	public TimeRangePickerDialog(Context context,
			OnTimeRangeSelectedListener listener) {
		this.context = context;
		this.listener = listener;
		createDialog();
	}
	/**
	 * The cast requires an Activity context. Unlike the other pickers, the dialog is shown here,
	 * before showPicker has set any ranges or values.
	 */
	@SuppressLint("InflateParams")
	private Dialog createDialog() {

		View dateLayout = View.inflate(context, R.layout.dialog_time_pick_two, null);
		dateLayout.findViewById(R.id.tv_cancel).setOnClickListener(this);
		dateLayout.findViewById(R.id.tv_confirm).setOnClickListener(this);
		startHourPicker = (NumberPickerBack) dateLayout.findViewById(R.id.hourPicker1);
		endHourPicker = (NumberPickerBack) dateLayout.findViewById(R.id.hourPicker2);
		startMinutePicker = (NumberPickerBack) dateLayout.findViewById(R.id.minutePicker1);
		endMinutePicker = (NumberPickerBack) dateLayout.findViewById(R.id.minutePicker2);

		dialog = new Dialog(context, R.style.FloatingDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(dateLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window dialogWindow = dialog.getWindow();
		// 修改dialog的左右间距
		dialogWindow.getDecorView().setPadding(DensityUtils.dpToPx(10), 0,
				DensityUtils.dpToPx(10), DensityUtils.dpToPx(10));
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0; // 新位置X坐标
		lp.y = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getHeight(); // 新位置Y坐标
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
		dialog.onWindowAttributesChanged(lp);

		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}


	
	/**
	 * The minute's first digit picks the slot, so "9:35" gives slot 3 and startMinute is rewritten
	 * to "30". The hour fields keep their text as given until the user changes them.
	 */
	public void showPicker(String from, String to) {
		startHour = from.split(":")[0];
		startMinute = from.split(":")[1];
		endHour = to.split(":")[0];
		endMinute = to.split(":")[1];

		startHourPicker.setMinValue(0);
		startHourPicker.setMaxValue(23);
		startHourPicker.setFormatter(twoDigitFormatter);
		startHourPicker.setValue(Integer.parseInt(startHour));
		startHourPicker.setOnValueChangedListener(this);
		startHourPicker.applyPickerColors();
		
		startMinutePicker.setDisplayedValues(minuteValues);
		startMinutePicker.setMaxValue(minuteValues.length-1);
		startMinutePicker.setMinValue(0);
		startMinutePicker.setValue(Integer.parseInt(startMinute.substring(0, 1)));
		startMinute = minuteValues[startMinutePicker.getValue()];
		startMinutePicker.setOnValueChangedListener(this);
		startMinutePicker.applyPickerColors();



		endHourPicker.setMinValue(0);
		endHourPicker.setMaxValue(23);
		endHourPicker.setFormatter(twoDigitFormatter);
		endHourPicker.setValue(Integer.parseInt(endHour));
		endHourPicker.setOnValueChangedListener(this);
		endHourPicker.applyPickerColors();

		endMinutePicker.setDisplayedValues(minuteValues);
		endMinutePicker.setMaxValue(minuteValues.length-1);
		endMinutePicker.setMinValue(0);
		endMinutePicker.setValue(Integer.parseInt(endMinute.substring(0, 1)));
		endMinute = minuteValues[endMinutePicker.getValue()];
		endMinutePicker.setOnValueChangedListener(this);
		endMinutePicker.applyPickerColors();
		
	}


	public interface OnTimeRangeSelectedListener {
		void onTimeRangeSelected(String from, String to);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			dialog.dismiss();
			break;
		case R.id.tv_confirm:
			// Rejects when the end hour is earlier, or equal with an end minute not later: 09:30
			// to 09:30 is rejected, 09:30 to 09:40 accepted.
			if(Integer.parseInt(endHour)<=Integer.parseInt(startHour)&&(Integer.parseInt(endHour)!=Integer.parseInt(startHour)||Integer.parseInt(endMinute)<=Integer.parseInt(startMinute)) ){
				ToastUtils.showText("结束时间必须晚于开始时间");
			}else{
				listener.onTimeRangeSelected(startHour+":"+startMinute,
						endHour+":"+endMinute);
				dialog.dismiss();
			}

			break;
		}
	}

	/**
	 * When scrolling stops, waits 100 ms on the calling thread and then performs a click on the
	 * picker.
	 */
	@Override
	public void onScrollStateChange(NumberPicker view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {

            SystemClock.sleep(100);
            view.performClick();

        }
    }


	/**
	 * Stores the new value as two-digit text so onClick can parse and report it, then performs a
	 * click on the changed picker.
	 */
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		switch (picker.getId()) {
		case R.id.hourPicker1:
			startHour = twoDigitFormatter.format(newVal);
			break;
		case R.id.minutePicker1:
			startMinute = minuteValues[newVal];
			break;
		case R.id.hourPicker2:
			endHour = twoDigitFormatter.format(newVal);
			break;
		case R.id.minutePicker2:
			endMinute = minuteValues[newVal];
			break;

		default:
			break;
		}
		picker.performClick();
	}
}
