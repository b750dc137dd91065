/*
 * Shows the user's cars in a ListView, checking the radio button of the car whose number equals
 * the selected number, and lets the user delete a car. A tap on the car_default view opens a
 * confirm dialog through confirmDelete, and its second button calls deleteCar, which posts the car
 * sequence to the server. On success, deleteCar shows the server message, writes a refresh flag
 * and has the hosting CarChooseActivity reload the list. The context given to the constructor must
 * therefore be that activity.
 */
package com.dratavik.parkingwe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.CarChooseActivity;
import com.dratavik.parkingwe.bean.UserCarInfo;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.CommonDialog;
import com.dratavik.parkingwe.util.ToastUtils;
import com.dratavik.parkingwe.util.ViewFinder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择车辆适配器
 */
public class CarChooseAdapter extends BaseAdapter {

	private Context context;
	private List<UserCarInfo> cars;
	/**
	 * These three view fields are overwritten on every getView call, so they only ever point at
	 * the most recently bound row.
	 */
	private TextView carNumberView;
	private TextView defaultView;
	private RadioButton radioView;
	/**
	 * Compared against each car number when binding; it must be non-null because getView calls
	 * equals on it.
	 */
	private String selectedCarNumber;
	
	public CarChooseAdapter(Context context, List<UserCarInfo> carLists, String carNumber){
		this.context = context;
		this.cars = carLists;
		this.selectedCarNumber = carNumber;
	}

	/**
	 * The new number shows only on the next getView, so the list needs a notifyDataSetChanged to
	 * redraw.
	 */
	public void setSelectedCarNumber(String carNumber){
		selectedCarNumber = carNumber;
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
		// Reuses the row the ListView hands back and inflates a new one only when none is
		// supplied.
		if (paramView == null) {
			paramView = LayoutInflater.from(context).inflate(
					R.layout.adapter_car_choose, null);
		}
		carNumberView = (TextView) ViewFinder.findViewCached(paramView,R.id.car_number);
		defaultView = (TextView) ViewFinder.findViewCached(paramView,R.id.car_default);
		radioView = (RadioButton) ViewFinder.findViewCached(paramView,R.id.car_radio);
		carNumberView.setText(cars.get(position).getCarNumber());
		
		// The handler is replaced on each bind, so a recycled row always deletes the car at its
		// current position.
		defaultView.setOnClickListener(new View.OnClickListener() {//点击删除车辆
			
			@Override
			public void onClick(View paramView) {
				// Passes the car's sequence number as text to the confirm step.
				confirmDelete(""+cars.get(position).getCarSeq());
			}
		});
		//选中当前车辆
		radioView.setChecked(selectedCarNumber.equals(cars.get(position).getCarNumber()));
		return paramView;
	}
	
	/**
	 * 请求删除车辆
	 */
	private void deleteCar(final String carSeq){
		// Sends carSeq as a query parameter on a POST to the delete endpoint under
		// AppConfig.firstPath.
		String path = AppConfig.firstPath + "/usercar/delCarInformation.do";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("carSeq",carSeq);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,path,params,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String error) {
				// On failure it only shows the no-network toast and logs the code; the list is not
				// reloaded.
				ToastUtils.showToast(R.string.no_network);
				LogUtils.e("request_failure="+arg0.getExceptionCode()+";"+error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				LogUtils.i(arg0.result);
				try {
					JSONObject obj = new JSONObject(arg0.result);
					// The message is shown and the list reloaded without reading any status field
					// from the response.
					ToastUtils.showText(obj.getString("message"));
					// Records a refresh flag in preferences before the activity reloads the list
					// for the stored user id.
					PrefsUtils.putDefault("REFRESH_CAR_LIST","2");
					((CarChooseActivity)context).loadCarList(AppPrefs.getUserId());//重新加载车辆
				} catch (JSONException e) {
					// If the body is not JSON or has no message field, the error is only printed,
					// and the flag write and reload are skipped.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 确认删除车辆
	 */
	private void confirmDelete(final String carSeq){
		// Index 1 is the second bottom button, the confirm label. Index 0 (cancel) triggers no
		// delete.
		CommonDialog dialog = new CommonDialog(context, R.style.CommonDialog,new CommonDialog.ItemClickListener() {
			@Override
			public void onItemClick(int position) {
				if (position == 1) {
					deleteCar(carSeq);
				}
			}
		});
		dialog.hideTitle();
		dialog.hideTitleLine();
		dialog.setBodyText("确定删除当前车辆？",0);
		// Button labels and colors are parallel arrays matched by index.
		dialog.addBottomButtons(new String[]{"取消","确定"},
				new int[]{R.color.gray_medium,R.color.orange_light});
		dialog.setCancelOnTouchOutside(true);
		dialog.show();
	}
}
