/*
 * Shows the signed-in user's cars in a list and lets them add, edit, authenticate, check
 * violations, change brand, set a default car or delete one. Each onResume calls loadCarList,
 * which posts the user id, refills carList from the JSON reply and sends message 0 so the handler
 * refreshes the adapter and the add button. Setting a default and deleting both post to the server
 * and then call loadCarList again. Any network failure sends message -1, which shows a no-network
 * toast. initViews must run before any load, because carList, carAdapter and noMsgLayout are
 * created there.
 */
package com.dratavik.parkingwe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.adapter.CarPortAdapter;
import com.dratavik.parkingwe.bean.UserCarInfo;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.CommonDialog;
import com.dratavik.parkingwe.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewCarPortActivity extends BaseActivity {

	/**
	 * loadCarList only clears and refills this list and never reassigns it; this same instance was
	 * passed to the adapter in initViews.
	 */
	private List<UserCarInfo> carList;
	private CarPortAdapter carAdapter;
	private LinearLayout noMsgLayout;

	View.OnClickListener addCarListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(NewCarPortActivity.this, CarAddEditActivity.class);
			intent.putExtra("Flags", 0);
			startActivity(intent);
		}
	};

	CarPortAdapter.CarPortActionListener carItemListener = new CarPortAdapter.CarPortActionListener() {
		@Override
		public void onSetDefault(UserCarInfo item) {
			// Sends the item's current isDefault value as text, e.g. 1 becomes "1", along with its
			// seq and plate number.
			updateCarInfo(String.valueOf(item.getCarSeq()), item.getCarNumber(), String.valueOf(item.getIsDefault()));
		}

		@Override
		public void onEdit(UserCarInfo item) {
			Intent intent = new Intent(NewCarPortActivity.this, WebActivity.class);
			intent.putExtra("WebFlags", 1);// 进入H5车辆编辑
			intent.putExtra("WebParams",
					"mobile=" + AppPrefs.getMobile() + "&biztype=" + item.getCarSeq());
			startActivity(intent);
		}

		@Override
		public void onAuthenticate(UserCarInfo item) {
			// Authentication 0 opens the H5 authentication page. Any other value opens the
			// violation query only when getQueryViolation() is 1; otherwise the click does
			// nothing.
			if (item.getAuthentication() == 0) {
				Intent intent = new Intent(NewCarPortActivity.this, WebActivity.class);
				intent.putExtra("WebFlags", 1);// 进入H5车辆认证
				intent.putExtra("WebParams",
						"carSeq=" + item.getCarSeq() + "&carnumber=" + item.getCarNumber() + "&moblie="
								+ AppPrefs.getMobile());
				startActivity(intent);
			} else {
				if (item.getQueryViolation() == 1) {
					Intent intent = new Intent(NewCarPortActivity.this, WebActivity.class);
					intent.putExtra("WebFlags", 2);// 进入H5车辆违章查询
					intent.putExtra("WebParams",
							"mobile=" + AppPrefs.getMobile() + "&carSeq=" + item.getCarSeq());
					startActivity(intent);
				}
			}
		}

		@Override
		public void onChangeBrand(UserCarInfo item) { // 更换品牌
			Intent intent = new Intent(NewCarPortActivity.this, CarBrandActivity.class);
			intent.putExtra("carSeq", "" + item.getCarSeq());
			startActivity(intent);
		}

		@Override
		public void onDelete(UserCarInfo item) {
			showDeleteDialog("" + item.getCarSeq());
		}
	};

	/**
	 * 更新车辆是否默认
	 */
	private void updateCarInfo(String carSeq, String carNumber, String isDefault) {
		// All three values go in the query string, even though the request is a POST.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("carSeq", carSeq);
		params.addQueryStringParameter("carNumber", carNumber);
		params.addQueryStringParameter("isDefault", isDefault);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/usercar/updateUserCarInfo.do", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						// Message -1 makes the handler show the no-network toast.
						handler.sendEmptyMessage(-1);
						LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i(responseInfo.result);
						try {
							JSONObject job = new JSONObject(responseInfo.result);
							// A toast appears only for status 0. The list is reloaded for any
							// status, but not when the reply fails to parse.
							if (job.getInt("status") == 0) {
								ToastUtils.showText(job.getString("message"));
							}
							loadCarList(AppPrefs.getUserId());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 删除车辆
	 */
	private void deleteCar(String carSeq) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("carSeq", carSeq);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/usercar/delCarInformation.do", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						handler.sendEmptyMessage(-1);
						LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i(responseInfo.result);
						try {
							JSONObject job = new JSONObject(responseInfo.result);
							// The server message is shown for any status. A missing "message" key
							// throws, which skips the reload.
							String message = job.getString("message");
							ToastUtils.showText(message);
							loadCarList(AppPrefs.getUserId());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void loadCarList(String userId) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", userId);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/usercar/getUserCarList.do", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						handler.sendEmptyMessage(-1);
						LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i(responseInfo.result);
						try {
							JSONObject job = new JSONObject(responseInfo.result);
							// get throws if the key is absent. toString turns the JSON array back
							// into text for Gson to parse into UserCarInfo objects.
							String carListJson = job.get("userCarInfoList").toString();
							Gson gson = new Gson();
							List<UserCarInfo> fetchCarList = gson.fromJson(carListJson,
									new TypeToken<List<UserCarInfo>>() {
									}.getType());
							if (carList.size() > 0) {
								carList.clear();
							}
							// A null or empty result leaves carList empty and shows the "no cars"
							// placeholder.
							if (null != fetchCarList && fetchCarList.size() > 0) {
								carList.addAll(fetchCarList);
								noMsgLayout.setVisibility(View.GONE);
							} else {
								noMsgLayout.setVisibility(View.VISIBLE);
							}
							// If rewardIntegrationNum is missing, the exception skips message 0,
							// so the adapter is not told that carList has already changed.
							carAdapter.setRewardPoints(job.getInt("rewardIntegrationNum"));
							// Message 0 makes the handler notify the adapter and set the add
							// button's visibility from the new count.
							handler.sendEmptyMessage(0);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void initViews() {
		setTitle(getString(R.string.my_carport));

		noMsgLayout = (LinearLayout) findViewById(R.id.no_msg);
		ImageView imageView = (ImageView) noMsgLayout.findViewById(R.id.no_image);
		imageView.setImageResource(R.mipmap.not_available_icon);
		TextView tv = (TextView) noMsgLayout.findViewById(R.id.no_text);
		tv.setText("亲，您还未添加车辆哦~");

		// The add button is the title bar's right image. The handler hides it once the user has
		// three or more cars.
		ImageView addCarView = showTitleRightImage(R.mipmap.carport_add_icon);
		addCarView.setOnClickListener(addCarListener);

		carList = new ArrayList<>();

		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.new_car_RV);
		carAdapter = new CarPortAdapter(this, carList, R.layout.adapter_new_carport, carItemListener);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(carAdapter);
	}

	@Override
	protected void onDestroy() {
		if (null != handler) {
			// Drops messages still queued when the activity is destroyed, so they don't touch
			// views afterwards.
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	private void showDeleteDialog(final String carSeq) {
		CommonDialog commonDialog = new CommonDialog(this, R.style.CommonDialog, new CommonDialog.ItemClickListener() {
			@Override
			public void onItemClick(int position) {
				// Position 1 is the second bottom button, "确定" (confirm). Position 0, "取消"
				// (cancel), does not delete.
				if (position == 1) {
					deleteCar(carSeq);
				}
			}
		});
		commonDialog.hideTitle();
		commonDialog.hideTitleLine();
		commonDialog.setBodyText("确定删除当前车辆？", 0);
		commonDialog.addBottomButtons(new String[]{"取消", "确定"}, new int[]{R.color.gray_medium, R.color
				.orange_light});
		commonDialog.setCancelOnTouchOutside(true);
		commonDialog.show();
	}

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					carAdapter.notifyDataSetChanged();
					// For example, 3 cars hides the add icon and 2 cars shows it.
					if (carList.size() >= 3) {
						setTitleRightImageVisibility(View.GONE);
					} else {
						setTitleRightImageVisibility(View.VISIBLE);
					}
					break;
				case -1:
					ToastUtils.showToast(R.string.no_network);
					break;
			}
			// Returning false means Handler's own handleMessage is also called after this
			// callback.
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_carport);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads every time the activity is resumed, including right after onCreate and when
		// returning from the add, edit, web or brand pages.
		loadCarList(AppPrefs.getUserId());
	}
}
