/*
 * Supplies the twelve cells of a numeric keypad grid: digits 1 to 9, a blank cell, 0 and a delete
 * key. Each cell shows its text view or its delete view depending on position. Every call inflates
 * a new view and ignores the recycled one.
 */
package com.dratavik.parkingwe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratavik.parkingwe.R;

/**
 * 密码输入键盘适配器
 */
public class PasswordKeypadAdapter  extends BaseAdapter{
	
	private Context context;
	
	public PasswordKeypadAdapter(Context c){
		this.context = c;
	}

	@Override
	public int getCount() {
		// The cell count is fixed at twelve. The cells carry no data, so getItem returns null and
		// every id is 0.
		return 12;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	

	@Override
	public View getView(int position, View paramView,
						ViewGroup paramViewGroup) {
		View view = LayoutInflater.from(context).inflate(R.layout.adapter_password_item, paramViewGroup, false);

		TextView textView = (TextView)view.findViewById(R.id.password_textview);

		// Position 9 hides both views, leaving the cell before 0 blank.
		if (position == 9) {// 设置空格
			textView.setVisibility(View.GONE);
			view.findViewById(R.id.password_delete).setVisibility(View.GONE);
		} else if (position == 10) {
			view.findViewById(R.id.password_delete).setVisibility(View.GONE);
			textView.setVisibility(View.VISIBLE);
			textView.setText("0");
		} else if (position == 11) {
			view.findViewById(R.id.password_delete).setVisibility(View.VISIBLE);
			textView.setVisibility(View.GONE);
		} else {
			// Positions 0 to 8 show the digit one higher; for example, position 4 shows "5".
			textView.setText("" + (position + 1));
			view.findViewById(R.id.password_delete).setVisibility(View.GONE);
			textView.setVisibility(View.VISIBLE);
		}

		return view;
	}
	

}
