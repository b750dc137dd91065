/*
 * Shows a bottom dialog with three pickers (date, hour and ten-minute slot) for choosing one
 * moment between two bounds. showPicker parses the bounds once into shared fields for start and
 * end hour, year and slot, builds one or two date entries and sets each picker's range.
 * Value-change events then keep the hour and minute ranges inside those bounds and remember the
 * chosen slot. Confirm rebuilds a full date string from the three picker values and the stored
 * years, then passes the parsed Date to the listener given through setListener.
 */
package com.dratavik.parkingwe.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.view.TextNumberPicker;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 时间日期选择框，日期最多2天，
 * 
 * 时间只有小时和10分钟，
 * 
 * 小时是在指定时间段内选择，分钟以10分钟为单位
 */
public class DateTimePickerDialog implements NumberPicker.OnValueChangeListener,
		View.OnClickListener {
	private Context context;
	private Dialog dialog;
	private TextNumberPicker datePicker, hourPicker, minutePicker;
	private OnDateSelectedListener listener;
	private int startMinuteTen;// 开始时间所在的10分钟
	private int endMinuteTen;// 结束时间所在的10分钟
	private int selectedMinuteTen;// 已选择的10分钟
	/**
	 * Two-digit "HH" strings of the bounds; every comparison parses them, so "09" and 9 match.
	 */
	private String startHour, endHour;
	/**
	 * Confirm uses startYear for the first date entry and endYear for the second, so each entry
	 * gets its own bound's year.
	 */
	private String startYear, endYear;

	public DateTimePickerDialog(Context context) {
		this.context = context;
		createDialog();
	}

	/**
	 * 将输入格式的日期转为输出格式
	 * 
	 * @param inputPatt
	 * @param outputPatt
	 * @param dateStr
	 * @return
	 */
	private static String convertDate(String inputPatt, String outputPatt,
			String dateStr) {
		SimpleDateFormat sdf = new SimpleDateFormat(outputPatt);
		try {
			if (dateStr != null && !"".equals(dateStr))
				dateStr = sdf.format(new SimpleDateFormat(inputPatt)
						.parse(dateStr));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateStr;
	}

	/**
	 * Each picker blocks descendant focus, so its text field cannot be edited by keyboard, and all
	 * three report changes to this object. The cast requires an Activity context. Outside touches
	 * do not cancel, so only Cancel, Confirm or back close the dialog.
	 */
	@SuppressLint("InflateParams")
	private Dialog createDialog() {

		View dateLayout = View.inflate(context, R.layout.dialog_time_pick,
				null);
		dateLayout.findViewById(R.id.tv_cancel).setOnClickListener(this);
		dateLayout.findViewById(R.id.tv_confirm).setOnClickListener(this);
		datePicker = (TextNumberPicker) dateLayout.findViewById(R.id.datepicker);
		hourPicker = (TextNumberPicker) dateLayout.findViewById(R.id.hourpicker);
		minutePicker = (TextNumberPicker) dateLayout.findViewById(R.id.minuteicker);
		datePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		minutePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		datePicker.setOnValueChangedListener(this);
		hourPicker.setOnValueChangedListener(this);
		minutePicker.setOnValueChangedListener(this);
		
		setDividerColor(datePicker);
		setDividerColor(hourPicker);
		setDividerColor(minutePicker);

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
		return dialog;
	}

	/**
	 * The first branch needs the start hour on the first date and wins when start and end hour are
	 * equal. The current slot is clamped into range: with a start minute of 35 the start slot is
	 * 3, so a remembered slot 1 shows as slot 3 at the start hour. Any other hour allows all six
	 * slots, 0 to 5.
	 */
	private void updateMinutePicker(String hour) {
		// 按数值比较小时
		if (Integer.parseInt(hour) == Integer.parseInt(startHour) && datePicker.getValue() == 0) {
			minutePicker.setMinValue(startMinuteTen);
			minutePicker.setMaxValue(5);
			minutePicker.setValue(Math.max(selectedMinuteTen, startMinuteTen));
		} else if (Integer.parseInt(hour) == Integer.parseInt(endHour)) {
			minutePicker.setMinValue(0);
			minutePicker.setMaxValue(endMinuteTen);
			minutePicker.setValue(Math.min(selectedMinuteTen, endMinuteTen));
		} else {
			minutePicker.setMinValue(0);
			minutePicker.setMaxValue(5);
			minutePicker.setValue(selectedMinuteTen);
		}

	}

	/**
	 * Swaps NumberPicker's private divider drawable, found by reflection, for a transparent one so
	 * no selection lines are drawn; if no such field exists nothing changes, and failures are only
	 * logged.
	 */
	@SuppressLint("NewApi")
	private void setDividerColor(NumberPicker picker)
	{
		Field[] pickerFields = NumberPicker.class.getDeclaredFields();
		for (Field pf : pickerFields) {
			if (pf.getName().equals("mSelectionDivider")) {
				pf.setAccessible(true);
				try {
					pf.set(picker, new ColorDrawable(context.getResources()
							.getColor(android.R.color.transparent)));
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
	 * from and to use "yyyy-MM-dd HH:mm:ss"; startDate is empty or "yyyy-MM-dd HH:mm". With
	 * startDate empty, the hour comes from the start bound and selectedMinuteTen keeps its
	 * previous value, 0 on first use.
	 */
	public void showPicker(String from, String to, String startDate) {
		List<String> date = new ArrayList<String>();
		String startPro = convertDate("yyyy-MM-dd HH:mm:ss", "MM月dd日", from);
		String endPro = convertDate("yyyy-MM-dd HH:mm:ss", "MM月dd日", to);
		date.add(startPro);
		// Characters 3 and 4 of "MM月dd日" are the day digits, e.g. "07" in "05月07日"; a second entry
		// is added only when the days differ, so there are at most two.
		if (!startPro.substring(3, 5).equals(endPro.substring(3, 5))) {// 追加了第二天的时间
			date.add(endPro);
		}
		int value = 0;
		// 默认的时间日期
		String defaultDate = TextUtils.isEmpty(startDate) ? startPro.substring(3, 5) : startDate.substring(8, 10);
		String hour = convertDate("yyyy-MM-dd HH:mm:ss", "HH", from);
		startHour = hour;
		String nextHour = convertDate("yyyy-MM-dd HH:mm:ss", "HH", to);
		endHour = nextHour;
		startYear = convertDate("yyyy-MM-dd HH:mm:ss", "yyyy", from);
		endYear = convertDate("yyyy-MM-dd HH:mm:ss", "yyyy", to);
		String firstMinute = convertDate("yyyy-MM-dd HH:mm:ss", "mm", from);
		// Integer division keeps the ten-minute slot, e.g. 35 becomes 3 and 59 becomes 5.
		startMinuteTen = Integer.parseInt(firstMinute) / 10;
		String endMinute = convertDate("yyyy-MM-dd HH:mm:ss", "mm", to);
		endMinuteTen = Integer.parseInt(endMinute) / 10;
		if (!TextUtils.isEmpty(startDate)) {
			hour = convertDate("yyyy-MM-dd HH:mm", "HH", startDate);
			selectedMinuteTen = Integer.parseInt(convertDate(
					"yyyy-MM-dd HH:mm", "mm", startDate)) / 10;
		}
		// Any day other than the start day selects the second entry.
		if (!defaultDate.equals(startPro.substring(3, 5))) {
			value = 1;
		}

		datePicker.setDisplayedValues(date.toArray(new String[] {}));
		datePicker.setMinValue(0);
		datePicker.setMaxValue(date.size() - 1);
		datePicker.setValue(value);
		datePicker.setWrapSelectorWheel(false);//不循环
		
		// The first date allows startHour..23 (startHour..endHour when it is the only date), the second allows 0..endHour.
		hourPicker.setMinValue(value == 0 ? Integer.parseInt(startHour) : 0);
		hourPicker
				.setMaxValue(value == 0 && date.size() > 1 ? 23 : Integer.parseInt(endHour));
		hourPicker.setValue(Integer.parseInt(hour));
		hourPicker.setWrapSelectorWheel(false);
		updateMinutePicker(hour);
		minutePicker.setWrapSelectorWheel(false);
		// 设置分钟格式
		minutePicker
				.setFormatter(new NumberPicker.Formatter()
				{
					@Override
					public String format(int value)
					{
						return value + "0";
					}
				});
		// 清空分钟选择器输入框的输入过滤器
		try {
			Field mInputText = NumberPicker.class
					.getDeclaredField("mInputText");
			mInputText.setAccessible(true);
			EditText mInputTextView = (EditText) mInputText.get(minutePicker);
			InputFilter[] filters=new InputFilter[0];
			mInputTextView.setFilters(filters);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		dialog.show();
	}

	public void setListener(OnDateSelectedListener listener) {
		this.listener = listener;
	}

	public interface OnDateSelectedListener {
		void onDateSelected(Date date);
	}

	/**
	 * Confirm calls the listener without a check, so setListener must have been called before the
	 * user can confirm.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			dialog.dismiss();
			break;
		case R.id.tv_confirm:
			try {
				String date = datePicker.getDisplayedValues()[datePicker
						.getValue()];
				// Rebuilds "yyyy-MM-dd HH:mm" with the year of the chosen entry. E.g. "05月07日", hour 9, tens 3
				// gives "yyyy-05-07 9:30", which parses with a one-digit hour. The listener fires
				// only on a successful parse; the dialog closes either way.
				date = (datePicker.getValue() == 0 ? startYear : endYear)
						+ "-"
						+ date.substring(0, date.indexOf("月"))
						+ "-"
						+ date.substring(date.indexOf("月") + 1,
								date.indexOf("日"));
				date += " " + hourPicker.getValue() + ":"
						+ minutePicker.getValue() + "0";
				Date result = (new SimpleDateFormat("yyyy-MM-dd HH:mm"))
						.parse(date);
				listener.onDateSelected(result);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			dialog.dismiss();
			break;
		}
	}

	/**
	 * An hour change re-clamps the minute picker. A minute change is remembered so it survives
	 * later hour changes. A date change resets the hour range, jumps the hour to its first allowed
	 * value and then re-clamps the minutes.
	 */
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		switch (picker.getId()) {
		case R.id.hourpicker:
			updateMinutePicker(newVal + "");
			break;
		case R.id.minuteicker:
			selectedMinuteTen = newVal;
			break;
		case R.id.datepicker:
			if (newVal == 1) {// 选择了第二天,如果选择第二天，则小时只能从00~endHour
				datePicker.setValue(1);
				hourPicker.setMinValue(0);
				hourPicker.setMaxValue(Integer.parseInt(endHour));
				hourPicker.setValue(0);
			} else {
				datePicker.setValue(0);
				hourPicker.setMinValue(Integer.parseInt(startHour));
				hourPicker.setMaxValue(23);
				hourPicker.setValue(Integer.parseInt(startHour));
			}
			updateMinutePicker(hourPicker.getValue() + "");
			break;

		default:
			break;
		}

	}
}
