/*
 * Shows the user's cars in a ListView with the same row layout as CarChooseAdapter, checking the
 * radio button of each car whose isDefault is 1. It acts on nothing itself and forwards taps to a
 * CarSelectListener: the car_default view reports onSetDefault, and the radio button reports
 * onSelect, each with the car at that row.
 */
package com.dratavik.parkingwe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.bean.UserCarInfo;
import com.dratavik.parkingwe.util.ViewFinder;

import java.util.List;

/**
 * 选择车辆适配器
 */
public class CarSelectAdapter extends BaseAdapter {

	private Context context;
	private List<UserCarInfo> cars;
	private TextView carNumberView;
	private TextView defaultView;
	private RadioButton radioView;
	/**
	 * Called from both click handlers without a null check, so a tap with a null listener throws.
	 */
	private CarSelectListener listener;
	
	public CarSelectAdapter(Context context, List<UserCarInfo> cars, CarSelectListener listener){
		this.context = context;
		this.cars = cars;
		this.listener = listener;
	}

	public interface CarSelectListener{
		void onSetDefault(UserCarInfo car);
		void onSelect(UserCarInfo car);
	}


	@Override
	public int getCount() {
		return cars.size();
	}

	@Override
	public Object getItem(int paramInt) {
		return cars.get(paramInt);
	}



	@Override
	public long getItemId(int paramInt) {
		return paramInt;
	}

	@Override
	public View getView(final int position, View paramView,
			ViewGroup paramViewGroup) {
		if (paramView == null) {
			paramView = LayoutInflater.from(context).inflate(
					R.layout.adapter_car_choose, null);
		}
		carNumberView = (TextView) ViewFinder.findViewCached(paramView,R.id.car_number);
		defaultView = (TextView) ViewFinder.findViewCached(paramView,R.id.car_default);
		radioView = (RadioButton) ViewFinder.findViewCached(paramView,R.id.car_radio);
		carNumberView.setText(cars.get(position).getCarNumber());
		
		// Handlers are rebound on every getView, so a recycled row always reports the car at its
		// current position.
		defaultView.setOnClickListener(new View.OnClickListener() {//点击“设为默认”
			@Override
			public void onClick(View v) {
				listener.onSetDefault(cars.get(position));
			}
		});

		// The checked state is read from isDefault on every bind, so a redraw replaces whatever
		// state a tap left on screen.
		radioView.setChecked( cars.get(position).getIsDefault() == 1);
		radioView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onSelect(cars.get(position));
			}
		});
		return paramView;
	}

}
