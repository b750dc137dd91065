/*
 * Builds and shows a bottom-anchored dialog with three wheels: a day wheel filled from
 * caller-supplied labels, an hour wheel, and a minute wheel in ten-minute steps. createDialog
 * inflates the layout, finds the pickers and calls initPickers to seed them from the initial time
 * or the current clock, then shows the dialog and renders the time text. Every wheel change goes
 * through onValueChange, which updates the selected fields and calls updateTimeText to rebuild the
 * displayed string. Confirm parses that string and hands it, with the chosen day label, to the
 * listener. The pickers and the dialog are only assigned in createDialog, so it must run first.
 */
package com.dratavik.parkingwe.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.view.TextNumberPicker;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 
 *		此工具类主要是生成时间选择控件 
 * 
 */
public class DateTimePicker implements NumberPicker.OnValueChangeListener, View.OnClickListener {

	private Context context;
	private Dialog dialog;
	private TextNumberPicker datePicker;
	private TextNumberPicker hourPicker;
	private TextNumberPicker minutePicker;
	private TextView timeText;
	private Calendar calendar;

	/**
	 * Six labels; wheel index i stands for minute i * 10, so index 4 is "40".
	 */
	private String[] minuteValues;
	private String selectedMinute;
	private String selectedHour;
	private String selectedDate;
	/**
	 * Starts as the constructor's initial time in "yyyy-MM-dd HH:mm" form; after updateTimeText it
	 * holds the shown text that onClick parses.
	 */
	private String selectedTime = "";
	/**
	 * The chosen day as now plus a whole-day offset; only its date part reaches the output.
	 */
	private long selectedMillis;
	private String initialTime = "";
	private DateTimeSelectedListener listener;

	private String[] dateValues;// 每次开启选项框时最新的日期数据
	/**
	 * Lowest hour on the first day; the day handler restores it when the day wheel returns to
	 * index 0.
	 */
	private int minHour;// 最小可选时间---小时
	private String[] dayLabels;

	/**
	 * The second argument is the selected day label, not the full time string.
	 */
	public interface DateTimeSelectedListener {
		public void onSelected(Date date, String dateStr);
	}

	/**
	 * initTime may be null or empty, which means use the current clock; datevalues must hold at
	 * least one label, because initPickers reads index 0 and sets the wheel maximum to length - 1.
	 */
	public DateTimePicker(Context context, String initTime, String[] datevalues) {
		super();
		this.context = context;
		this.selectedTime = initTime;
		this.dateValues = datevalues;
	}

	/**
	 * Parses dateStr with the oldstr pattern and reformats it with formatstr; for example "HH"
	 * turns a value ending in " 14:35" into "14". Null or empty input, or text that fails to
	 * parse, is returned unchanged.
	 */
	public static String formatDate(String oldstr, String formatstr,
			String dateStr) {
		SimpleDateFormat df = new SimpleDateFormat(formatstr);
		try {
			if (null != dateStr && !"".equals(dateStr)) {
				dateStr = df.format(new SimpleDateFormat(oldstr).parse(dateStr));
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateStr;
	}

	@SuppressLint("NewApi")
	private void hideDivider(NumberPicker picker) {

		// Finds NumberPicker's private "mSelectionDivider" field by reflection and replaces it
		// with a transparent drawable. The loop stops at the first match; if no such field exists,
		// the picker is left as it is.
		Field[] pickerFields = NumberPicker.class.getDeclaredFields();
		for (Field pf : pickerFields) {
			if (pf.getName().equals("mSelectionDivider")) {

				pf.setAccessible(true);

				try {

					ColorDrawable colorDrawable = new ColorDrawable(context
							.getResources()
							.getColor(android.R.color.transparent));
					pf.set(picker, colorDrawable);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}

				break;

			}
		}
	}

	/**
	 * 生成Dialog对象
	 */
	public Dialog createDialog() {

		View view = View.inflate(context, R.layout.dialog_time_pick, null);
		view.findViewById(R.id.tv_cancel).setOnClickListener(this);
		view.findViewById(R.id.tv_confirm).setOnClickListener(this);
		timeText = (TextView) view.findViewById(R.id.tv_time);
		datePicker = (TextNumberPicker) view.findViewById(R.id.datepicker);
		hourPicker = (TextNumberPicker) view.findViewById(R.id.hourpicker);
		minutePicker = (TextNumberPicker) view.findViewById(R.id.minuteicker);

		// Blocking descendant focus keeps each wheel's inner text field from taking focus and
		// being edited.
		datePicker
				.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		minutePicker
				.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		// Must follow the view lookups, because initPickers configures these three pickers.
		initPickers();

		dialog = new Dialog(context, R.style.FloatingDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		Window window = dialog.getWindow();
		window.getDecorView().setPadding(DensityUtils.dpToPx(10), 0,
				DensityUtils.dpToPx(10), DensityUtils.dpToPx(10));
		WindowManager.LayoutParams wl = window.getAttributes();

		wl.x = 0;
		// Setting y to the full display height pushes the dialog toward the bottom; the cast
		// requires the context to be an Activity.
		wl.y = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getHeight();

		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// Runs after initPickers, which sets selectedHour and selectedMinute.
		updateTimeText();
		return dialog;

	}

	public void initPickers() {
		Calendar calendar = Calendar.getInstance();
		minHour = 0;
		int minute;
		// 有初始时间时取其小时和分钟，否则取当前时间
		if (selectedTime != null && !selectedTime.equals("")) {
			DateTimePicker.formatDate(
					"yyyy-MM-dd HH:mm", "MM月dd日", selectedTime);
			minHour = Integer.parseInt(DateTimePicker.formatDate(
					"yyyy-MM-dd HH:mm", "HH", selectedTime));
			minute = Integer.parseInt(DateTimePicker.formatDate(
					"yyyy-MM-dd HH:mm", "mm", selectedTime));
		} else {
			minHour = calendar.get(Calendar.HOUR_OF_DAY);
			minute = calendar.get(Calendar.MINUTE);
		}

		// Builds month/day labels for today and the next two days; i = 2 adds 172,800,000 ms.
		dayLabels = new String[3];
		for (int i = 0; i < 3; i++) {
			selectedMillis = System.currentTimeMillis() + i * 24 * 3600 * 1000;
			calendar.setTime(new Date(selectedMillis));
			dayLabels[i] = (calendar.get(Calendar.MONTH) + 1) + "月"
					+ calendar.get(Calendar.DAY_OF_MONTH) + "日";
		}

		// Resets the day to today so it matches day-wheel index 0.
		selectedMillis = System.currentTimeMillis();

		// 日期选择
		datePicker.setOnValueChangedListener(this);
		datePicker.setDisplayedValues(dateValues);
		datePicker.setMinValue(0);
		datePicker.setMaxValue(dateValues.length - 1);
		datePicker.setWrapSelectorWheel(false);
		datePicker.setValue(0);
		selectedDate = dateValues[0];

		hourPicker.setOnValueChangedListener(this);
		hourPicker.setMaxValue(23);
		// 最小可选小时为初始时间的小时
		hourPicker.setMinValue(minHour);
		hourPicker.setValue(minHour);
		
		selectedHour = minHour + "";
		hourPicker.setWrapSelectorWheel(false);

		// 根据分钟值向上换算出分钟选择框的项数
		int count;
		// Rounds the minute up to the next ten-minute slot: 35 gives 3 plus 1 for the remainder,
		// so slot 4 ("40"); 40 gives 4; 0 gives 0.
		if (minute > 0 && minute < 10) {
			count = 1;
		} else {
			int mo = minute % 10;
			count = minute / 10;
			if (mo > 0) {
				count++;
			}
		}

		// 51–59 gives 6, which wraps to "00" and advances the hour when it is below 23.
		if (count == 6) {// 超过50分钟时回到00
			// At hour 23 the minute still becomes "00", but the hour stays at 23.
			count = 0;
			if (minHour < 23) {
				minHour++;
				hourPicker.setMinValue(minHour);
				hourPicker.setValue(minHour);
				selectedHour = minHour + "";
			}
		}

		minuteValues = new String[] { "00", "10", "20", "30", "40", "50" };
		minutePicker.setOnValueChangedListener(this);
		minutePicker.setDisplayedValues(minuteValues);
		minutePicker.setMinValue(0);
		minutePicker.setMaxValue(minuteValues.length - 1);
		minutePicker.setValue(count);// 通过分钟换算出项数
		selectedMinute = minuteValues[count];

		hideDivider(datePicker);
		hideDivider(hourPicker);
		hideDivider(minutePicker);
		
		if (initialTime != null && !"".equals(initialTime)) {
			// 跳过日期部分 yyyy-MM-dd 
			String timeStr = initialTime.substring(11);
			int hour = Integer.parseInt(timeStr.split(":")[0]);
			int min =Integer.parseInt(timeStr.split(":")[1].substring(0, 1));
			
			hourPicker.setValue(hour);
			selectedHour = hour + "";
			 
			minutePicker.setValue(min);
			selectedMinute = minuteValues[Integer.parseInt(timeStr.split(":")[1].substring(0, 1))];
		}
	}

	public void updateTimeText() {

		// Takes the date from selectedMillis and sets hour and minute on it, but the text uses
		// only its date part plus the raw hour and minute strings; hour 9 and minute "30" give
		// "yyyy-MM-dd 9:30".
		calendar = Calendar.getInstance();
		calendar.setTime(new Date(selectedMillis));
		Date time = calendar.getTime();
		time.setHours(Integer.parseInt(selectedHour));
		time.setMinutes(Integer.parseInt(selectedMinute));
		calendar.setTime(time);
		selectedTime = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime())
				+ " "
				+ selectedHour
				+ ":"
				+ selectedMinute;
		
		timeText.setText(selectedTime);
	}

	public void setListener(DateTimeSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Cancel closes without notifying. On confirm, a parse failure skips the listener, but the
		// dialog is still dismissed.
		int id = v.getId();
		if (id == R.id.tv_cancel) {
			dialog.dismiss();
		} else if (id == R.id.tv_confirm) {
			if (listener != null) {
				try {
					Date time = new SimpleDateFormat("yyyy-MM-dd HH:mm")
							.parse(selectedTime);
					listener.onSelected(time, selectedDate);// 选择时间之后将【时间】和【日期】传过去
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			dialog.dismiss();
		}

	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

		// Dispatches by the view id of the wheel that changed.
		int id = picker.getId();
		if (id == R.id.datepicker) {
			// Day index n adds n whole days to the current time.
			selectedMillis = System.currentTimeMillis() + newVal * 24 * 3600
					* 1000;
			selectedDate = dateValues[newVal];

			// Only the first day limits the hour to minHour; any other day opens the full 0–23
			// range and resets the hour to 0, leaving the minute unchanged.
			if (newVal == 0) {
				hourPicker.setMinValue(minHour);
				hourPicker.setValue(minHour);
				selectedHour = minHour + "";
			} else {
				hourPicker.setMinValue(0);
				hourPicker.setValue(0);
				selectedHour = "0";
			}
			updateTimeText();
		} else if (id == R.id.hourpicker) {

			selectedHour = newVal + "";
			updateTimeText();
		} else if (id == R.id.minuteicker) {

			selectedMinute = minuteValues[newVal];
			updateTimeText();
		}

	}
}
