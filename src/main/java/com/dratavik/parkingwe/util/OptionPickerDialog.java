/*
 * Shows a bottom dialog with one picker of three fixed text options and Cancel and Confirm
 * buttons. The constructor builds the dialog, show refills the picker and displays it, and Confirm
 * hands the shown text of the selected option to the listener from setListener before closing.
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

import com.dratavik.parkingwe.R;

import java.lang.reflect.Field;

/**
 * 底部弹出的选项框，包含取消和确定，以及一个显示三个固定选项的NumberPicker。
 * 
 * 使用：创建一个OptionPickerDialog对象，调用show()方法显示
 * 
 * 获取选择的文字是实现接口OptionPickListener，在接口方法中获取
 */
public class OptionPickerDialog implements View.OnClickListener {
	private Context context;
	private Dialog dialog;
	private NumberPicker picker;
	private OptionPickListener listener;

	public OptionPickerDialog(Context context) {
		this.context = context;
		createDialog();
	}

	/**
	 * The cast requires an Activity context. Outside touches do not cancel, so only the two
	 * buttons or back close the dialog.
	 */
	private Dialog createDialog() {
		View dateLayout = View.inflate(context, R.layout.dialog_text_pick,
				null);
		dateLayout.findViewById(R.id.tv_cancel).setOnClickListener(this);
		dateLayout.findViewById(R.id.tv_confirm).setOnClickListener(this);
		picker = (NumberPicker) dateLayout.findViewById(R.id.text_picker);
		
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		setDividerColor(picker);
		dialog = new Dialog(context, R.style.FloatingDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(dateLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window dialogWindow = dialog.getWindow();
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
	 * Replaces NumberPicker's private divider drawable, found by reflection, with a solid color
	 * from resources; if no such field exists nothing changes, and failures are only logged.
	 */
	@SuppressLint("NewApi")
	private void setDividerColor(NumberPicker picker)
	{
	    Field[] pickerFields = NumberPicker.class.getDeclaredFields();
	    for (Field pf : pickerFields) {
	        if (pf.getName().equals("mSelectionDivider")) {
	            pf.setAccessible(true);
	            try {
	            	pf.set(picker, new ColorDrawable(context.getResources().getColor(R.color.color_f5f5f5)));
	            } catch (IllegalArgumentException e)
	            {
	                e.printStackTrace();
	            } catch (Resources.NotFoundException e)
	            {
	                e.printStackTrace();
	            } catch (IllegalAccessException e)
	            {
	                e.printStackTrace();
	            }
	            break;
	        }
	    }
	}
	/**
	 * Each call resets the options and selects the first, so an earlier choice is not kept. The
	 * maximum of 2 matches the three entries, and wrapping is off so the wheel stops at both ends.
	 */
	public void show() {
		String[] s = { "不想要了", "用不完", "其他" };
		picker.setDisplayedValues(s);//显示内容
		picker.setMinValue(0);
		picker.setMaxValue(2);
		picker.setValue(0);
		picker.setWrapSelectorWheel(false);// 不循环
		dialog.show();
	}

	public void setListener(OptionPickListener listener) {
		this.listener = listener;
	}

	public interface OptionPickListener {
		void onOptionPicked(String option);
	}

	/**
	 * Confirm reads the option text at the current index from the displayed values; the listener
	 * is called without a check, so setListener must come first.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			dialog.dismiss();
			break;
		case R.id.tv_confirm:
			String option = picker.getDisplayedValues()[picker.getValue()];
			listener.onOptionPicked(option);
			dialog.dismiss();
			break;
		}
	}
}
