/*
 * Shows a parking lot's spaces as a zoomable map for picking one space to reserve. Intent extras
 * give the canvas size, space size, lot and time window; requestParkingSpaces posts them to the
 * server, fills parallel per-space arrays, then buildSeatLayout adds one CheckBox per space whose
 * view id is its array index. Canvas coordinates are scaled to the map's current pixel size by
 * resizeSeatViews, and drawSeatMap paints a thumbnail whose border rectangle tracks the visible
 * area. The zoom, touch and scroll-target fields are shared with SeatScrollListener and
 * ScrollToTargetTask, which read and write them directly.
 */
package com.dratavik.parkingwe.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.dratavik.parkingwe.bean.TUserParkingSpace;
import com.dratavik.parkingwe.util.ScreenUtils;
import com.dratavik.parkingwe.util.ToastUtils;
import com.dratavik.parkingwe.view.HVScrollView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReserveSeatActivity extends BaseActivity {

	private int screenWidth;
	int canvasWidth; // 画布的宽
	int canvasHeight; // 画布的高
	/**
	 * Horizontal extent of an unrotated space in canvas units; every scaling step divides it by
	 * canvasWidth.
	 */
	private float spaceHeight; // 停车位的宽度
	/**
	 * Vertical extent of an unrotated space in canvas units; every scaling step divides it by
	 * canvasHeight.
	 */
	private float spaceWidth; // 停车位的高度
	private String isMapSelectLocation;
	private String floorName; // 楼层名称
	private String parkName; // 停车场名称
	/**
	 * Label of the selected space. It is kept while that box shows no text, so it can be restored
	 * on deselect and returned as a result.
	 */
	private String checkText;
	private String checkType;
	/**
	 * Index into the per-space arrays and view id of the checked box; -1 means nothing is
	 * selected.
	 */
	private int selectedIndex = -1;
	private String parkId;
	private String inTime;
	private String outTime;
	private String[] spaceIds; // 车位ID
	private String[] spaceNames; // 车位名称
	/**
	 * Space centres in canvas units. All per-space arrays share one index and one length.
	 */
	private double[] xAxes;
	private double[] yAxes;
	private int[] publicStatuses; // 是否已发布
	private int[] directionTypes; // 车位方向：1横向，其他竖向
	private int[] spaceTypes; // 车位类型：1VIP车位、2女神车位、其他预定车位
	/**
	 * 0 marks a taken space, which is drawn red, shown without a label and disabled.
	 */
	private int[] bookedStatuses;
	ImageView thumbnailView;// 缩略图
	View borderView;
	/**
	 * Runs hideThumbnailTask on the main thread; its pending posts are cleared in onDestroy.
	 */
	Handler handler = new Handler();

	int baseWidth; // 控件不放大时的宽度，控件宽高的等比例缩放都是基于这个变量来放大
	int baseHeight;
	int maxWidth; // 控件缩放到最大的宽度
	int maxHeight;
	/**
	 * Focus x of a zoom-in gesture, scaled to the width it was recorded at. It is set on the
	 * gesture's first point and compared with scaledWidth to choose the scroll anchor.
	 */
	float scaledX;
	float scaledWidth;
	int touchX; // 当前滚动位置，用于定位缩略图上边框的坐标
	int touchY;
	int scrollTargetX; // 控件缩放后滚动定位的坐标
	int scrollTargetY; // 同scrollTargetX

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Any child that returns result code 103 closes this screen too, whatever the request
		// code.
		if (103 == resultCode) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reserve_seat);
		setTitle("在线选位");
		loadIntentExtras();
	}

	private void loadIntentExtras() {
		Bundle bundle = getIntent().getExtras();
		// Without extras nothing is loaded and no request is sent, so the map is never built.
		if (bundle != null) {
			// Extras arrive as doubles and are cut to whole canvas units. The default applies
			// separately for each missing key.
			canvasWidth = (int) bundle.getDouble("canvasWidth", 2240);
			canvasHeight = (int) bundle.getDouble("canvasHigh", 1260);
			spaceHeight = (int) bundle.getDouble("parkingSpaceHigh", 47);
			spaceWidth = (int) bundle.getDouble("parkingSpaceWidth", 22);
			isMapSelectLocation = bundle.getString("isMapSelectLocation");
			floorName = bundle.getString("floorName");
			parkName = bundle.getString("parkName");
			parkId = bundle.getString("parkId");
			inTime = bundle.getString("intime");
			outTime = bundle.getString("ourtime");
			screenWidth = ScreenUtils.getInstance().getScreenWidth(this);
			baseWidth = screenWidth;
			// Keeps the canvas aspect ratio at screen width, e.g. 1080 / 2240 * 1260 = 607.5,
			// stored as 607.
			baseHeight = (int) (1.0f * baseWidth / canvasWidth * canvasHeight);
			// Full zoom is three times the canvas size in pixels: 6720 by 3780 for the default
			// canvas.
			maxWidth = canvasWidth * 3;
			maxHeight = canvasHeight * 3;
			TextView parkNameTextView = (TextView) findViewById(R.id.reserve_seat_parkName);
			parkNameTextView.setText(parkName);
			requestParkingSpaces(parkId, inTime, outTime);
		}
	}

	/**
	 * Runs only after requestParkingSpaces has filled the per-space arrays. Every array must have
	 * the same length as xAxes, because the loop and the listeners index them all with one index.
	 */
	@SuppressLint({"ClickableViewAccessibility", "DefaultLocale"})
	private void buildSeatLayout() {
		showTitleRightImage(R.mipmap.select_list_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ReserveSeatActivity.this, ReserveSeatListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("isMapSelectLocation", isMapSelectLocation);
				bundle.putString("floorName", floorName);
				bundle.putString("parkName", parkName);
				bundle.putString("parkId", parkId);
				bundle.putString("intime", inTime);
				bundle.putString("ourtime", outTime);
				intent.putExtras(bundle);
				// Uses request code 100. A reply of 103 from the list ends this screen through
				// onActivityResult.
				startActivityForResult(intent, 100);
            }
        });

		thumbnailView = (ImageView) findViewById(R.id.reserve_seat_thumbnail);
		// The thumbnail and its border start at one third of the unzoomed map size.
		thumbnailView.setLayoutParams(new RelativeLayout.LayoutParams(baseWidth / 3, baseHeight / 3));
		thumbnailView.setBackgroundColor(Color.parseColor("#7e000000"));
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.thumbnail);
		// Canvas needs a mutable bitmap, so the decoded resource is copied before drawSeatMap
		// paints on it.
		bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);//透明度
		Paint paint = new Paint();
		drawSeatMap(bitmap, paint, false);

		borderView = findViewById(R.id.reserve_seat_border);
		borderView.setLayoutParams(new RelativeLayout.LayoutParams(baseWidth / 3, baseHeight / 3));
		borderView.setBackgroundResource(R.drawable.shape_stroke_line);

		final Button reserveButton = (Button) findViewById(R.id.reserve_seat_button);
		reserveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button text doubles as selection state: the prompt text means no space is
				// picked, and any other text means selectedIndex is valid.
				if (!reserveButton.getText().toString().equals("请选择车位")) {
					Intent intent = new Intent();
					intent.putExtra("spaceId", spaceIds[selectedIndex]);
					intent.putExtra("floorName", floorName);
					intent.putExtra("checkType", checkType);
					intent.putExtra("checkText", checkText);
					// Result 102 hands the chosen space id, floor, type and label back to the
					// caller.
					setResult(102, intent);
					finish();
				}
			}
		});

		TextView floorTextView = (TextView) findViewById(R.id.reserve_seat_floor);
		if (null == floorName || floorName.equals("")) {
			floorTextView.setText("预定车位专区");
		} else {
			floorTextView.setText(floorName + "预定车位专区");
		}

		HVScrollView hvScrollView = (HVScrollView) findViewById(R.id.hv_scrollView);
		final RelativeLayout childView = new RelativeLayout(this);
		final ImageView mapImage = new ImageView(this);
		mapImage.setLayoutParams(new RelativeLayout.LayoutParams(baseWidth, baseHeight));
		mapImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.seat_bg));
		childView.addView(mapImage);

		for (int i = 0; i < xAxes.length; i++) {
			final CheckBox seatBox = new CheckBox(this);
			// With the defaults at 1080 px the box is 47 / 2240 * 1080 = 22 px wide and 22 / 1260
			// * 607 = 10 px tall.
			seatBox.setLayoutParams(new RelativeLayout.LayoutParams(
					(int) (spaceHeight / canvasWidth * baseWidth),
					(int) (spaceWidth / canvasHeight * baseHeight)));
			// Subtracting half the box size centres the box on the space's coordinate. The 90
			// degree rotation below turns the box about its view centre, so it stays in place.
			seatBox.setTranslationX((float) xAxes[i] / canvasWidth * baseWidth - spaceHeight / canvasWidth * baseWidth / 2);
			seatBox.setTranslationY((float) yAxes[i] / canvasHeight * baseHeight - spaceWidth / canvasHeight * baseHeight / 2);
			// Removes the check mark so only the background shows the state. API 19 and below get
			// an empty drawable instead of null.
			if (Build.VERSION.SDK_INT <= 19) {
				seatBox.setButtonDrawable(new StateListDrawable());
			} else {
				seatBox.setButtonDrawable(null);
			}

			// Picked by priority: taken spaces are red, then unpublished ones, then the rest by
			// space type and direction.
			int resourceId = R.drawable.selector_reserve_seat_h;
			if (bookedStatuses[i] == 0) {
				resourceId = directionTypes[i] == 1 ? R.mipmap.parking_sel_col_red_h : R.mipmap.parking_sel_col_red_l;
			} else {
				if (publicStatuses[i] == 0) {
					resourceId = R.mipmap.parking_unpublished_h_icon;
				} else {
					if (spaceTypes[i] == 1) {
						resourceId = directionTypes[i] == 1 ? R.drawable.selector_vip_seat_h : R.drawable.selector_vip_seat_v;
					} else if (spaceTypes[i] == 2) {
						resourceId = directionTypes[i] == 1 ? R.drawable.selector_goddess_seat_h : R.drawable.selector_gooddess_seat_v;
					} else {
						resourceId = directionTypes[i] == 1 ? R.drawable.selector_reserve_seat_h : R.drawable.selector_reserve_seat_v;
					}
				}
			}
			seatBox.setBackgroundResource(resourceId);
			seatBox.setRotation(directionTypes[i] == 1 ? 0.0f : 90.0f);
			// The id equals the array index, so findViewById(i) maps a space back to its box.
			seatBox.setId(i);
			seatBox.setText(spaceNames[i]);
			seatBox.setTextSize(2.5f);
			seatBox.setGravity(Gravity.CENTER);

			// Taken or unpublished spaces can't be checked, and taken ones also lose their label.
			if (publicStatuses[i] == 0 || bookedStatuses[i] == 0) {
				if (bookedStatuses[i] == 0) {
					seatBox.setText("");
				}
				seatBox.setEnabled(false);
			}

			final Bitmap bitmap1 = bitmap;//缩略图
			seatBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@SuppressLint("SetTextI18n")
				@Override
				public void onCheckedChanged(CompoundButton v, boolean isChecked) {
					// Only touches count. The programmatic setChecked(false) on the previous box
					// below also fires this listener and is ignored here, which is why that box's
					// text is restored by hand.
					if (!v.isPressed()) {
						return;
					}
					if (isChecked) {
						if (-1 != selectedIndex) { //之前已有选中的车位时，先恢复其文字并取消选中
							CheckBox childBox = (CheckBox) childView.findViewById(selectedIndex);
							// At this point checkText still holds the previous box's label; it is
							// overwritten a few lines below.
							childBox.setText(checkText);
							childBox.setChecked(false);
						}
						selectedIndex = seatBox.getId();
						checkText = seatBox.getText().toString();
						seatBox.setText("");
						if (spaceTypes[selectedIndex] == 1) {
							checkType = "VIP车位";
						} else {
							checkType = (spaceTypes[selectedIndex] == 2) ? "女神车位" : "预定车位";
						}
						reserveButton.setText(floorName + "-" + checkType + " " + checkText + " 确认车位");
					} else {
						selectedIndex = -1;
						seatBox.setText(checkText);
						reserveButton.setText("请选择车位");
					}
					// Any change of selection zooms the map to full size and, if a space is
					// selected, centres it.
					onZoomChanged(mapImage, childView, hvScrollView);
					drawSeatMap(bitmap1, paint, isChecked);
					// The hide task is posted only when the thumbnail is shown. It therefore hides
					// two seconds after it first appears, not two seconds after the latest change.
					if (View.GONE == thumbnailView.getVisibility()){
						thumbnailView.setVisibility(View.VISIBLE);
						borderView.setVisibility(View.VISIBLE);
						handler.postDelayed(hideThumbnailTask, 2000);
					}
				}
			});
			childView.addView(seatBox);
		}

		hvScrollView.addView(childView);
		hvScrollView.setOnScrollListener(new SeatScrollListener(this, mapImage, hvScrollView, childView));
	}

	/**
	 * Hides the thumbnail and border. Each code path that shows them posts this task.
	 */
	Runnable hideThumbnailTask = new Runnable() {
		@Override
		public void run() {
			if (View.VISIBLE == thumbnailView.getVisibility()) {
				thumbnailView.setVisibility(View.GONE);
				borderView.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * 请求车位数据
	 */
	private void requestParkingSpaces(String parkId, String intime, String ourtime) {
		// Sent as a POST, with the values as query string parameters.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("parkId", parkId);
		params.addQueryStringParameter("intime", intime);
		params.addQueryStringParameter("outTime", ourtime);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/parkingSpace/listOfParkingSpaceByParkId",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
						ToastUtils.showText("车位加载失败，请稍后重试");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i(responseInfo.result);
						try {
							JSONObject jObject = new JSONObject(responseInfo.result);
							// Only status 0 with a non-empty list builds the map; any other reply
							// leaves the screen empty without a message.
							if (jObject.getInt("status") == 0) {
								JSONArray jArray = jObject.optJSONArray("tUserParkingSpaceList");
								if (jArray != null && jArray.length() > 0) {
									Gson gson = new Gson();
									List<TUserParkingSpace> spaceList = gson.fromJson(jArray.toString(),
											new TypeToken<List<TUserParkingSpace>>() {
											}.getType());
									// Parallel arrays with one slot per space, in the order the
									// server returned them.
									spaceIds = new String[spaceList.size()];
									spaceNames = new String[spaceList.size()];
									xAxes = new double[spaceList.size()];
									yAxes = new double[spaceList.size()];
									publicStatuses = new int[spaceList.size()];
									directionTypes = new int[spaceList.size()];
									spaceTypes = new int[spaceList.size()];
									bookedStatuses = new int[spaceList.size()];
									for (int i = 0; i < spaceList.size(); i++) {
										spaceIds[i] = spaceList.get(i).getId().toString();
										spaceNames[i] = spaceList.get(i).getSpaceName();
										xAxes[i] = spaceList.get(i).getxAxis();
										yAxes[i] = spaceList.get(i).getyAxis();
										publicStatuses[i] = spaceList.get(i).getSpacePublicStatus();
										directionTypes[i] = Integer.parseInt(spaceList.get(i).getDirectionType());
										spaceTypes[i] = Integer.parseInt(spaceList.get(i).getSpaceType());
										bookedStatuses[i] = spaceList.get(i).getIsBooked();
									}
									buildSeatLayout();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * @param mapImage   车位图
	 * @param childView  车位
	 */
	final void resizeSeatViews(ImageView mapImage, RelativeLayout childView) {
		// Re-applies the placement rules of buildSeatLayout to the map's current size, so the
		// seats stay aligned after any zoom. Text grows with the width, e.g. 2.5 * 3240 / 1080 =
		// 7.5.
		ViewGroup.LayoutParams params = mapImage.getLayoutParams();
		for (int i = 0; i < xAxes.length; i++) {
			CheckBox seatBox = (CheckBox) childView.findViewById(i);
			seatBox.setLayoutParams(new RelativeLayout.LayoutParams(
					(int) (spaceHeight / canvasWidth * params.width), (int) (spaceWidth / canvasHeight * params.height)));
			seatBox.setTranslationX((float) xAxes[i] / canvasWidth * params.width - spaceHeight / canvasWidth * params.width / 2);
			seatBox.setTranslationY((float) yAxes[i] / canvasHeight * params.height - spaceWidth / canvasHeight * params.height / 2);
			float textSize = 2.5f * params.width / screenWidth;
			seatBox.setTextSize(textSize);
			seatBox.invalidate();
		}
	}

	private void onZoomChanged(final ImageView mapImage, final RelativeLayout childView, final HVScrollView hvScrollView) {
		ViewGroup.LayoutParams mapParams = mapImage.getLayoutParams(); //车位图的尺寸
		ViewGroup.LayoutParams borderParams = borderView.getLayoutParams(); //缩略图上白色矩形框的尺寸
		// Only zooms in. If the map is already at full size its params stay as they are and only
		// the seats are re-laid.
		if (mapParams.width < maxWidth) {
			mapParams.width = maxWidth;
			mapParams.height = maxHeight;
			// The border covers the viewport's share of the map at thumbnail scale, e.g. 1080 /
			// 6720 * 360 = 57 px.
			borderParams.width = (int) (1.0f * hvScrollView.getWidth() / maxWidth * (baseWidth / 3));
			borderParams.height = (int) (1.0f * hvScrollView.getHeight() / maxHeight * (baseHeight / 3));
			if (selectedIndex != -1) {
				// Centres the selected space in a viewport of base size, e.g. x 1120 at width 6720
				// gives 3360 - 540 = 2820.
				scrollTargetX = (int) ((float) xAxes[selectedIndex] / canvasWidth * mapParams.width - baseWidth / 2);
				scrollTargetY = (int) ((float) yAxes[selectedIndex] / canvasHeight * mapParams.height - baseHeight / 2);
				// Posted so the scroll runs after the new size is laid out. The target is kept in
				// fields, and the runnable reads the values set here.
				hvScrollView.post(new Runnable() {
					@Override
					public void run() {
						hvScrollView.scrollTo(scrollTargetX, scrollTargetY);
					}
				});
			}
		}
		mapImage.setLayoutParams(mapParams);
		borderView.setLayoutParams(borderParams);
		resizeSeatViews(mapImage, childView);
	}

	/**
	 * Repaints every space on each call, so a space that was green turns white again when another
	 * is selected or flag is false.
	 */
	private void drawSeatMap(Bitmap bitmap, Paint paint, boolean flag) {
		paint.setAntiAlias(true); //抗锯齿
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		Canvas canvas = new Canvas(bitmap);
		for (int i = 0; i < xAxes.length; i++) {
			// Taken spaces stay red whatever the selection; green needs both flag and a matching
			// index.
			paint.setColor(bookedStatuses[i] == 0 ? Color.parseColor("#e84c41") : (flag && selectedIndex == i) ? Color.GREEN : Color.WHITE);
			if (directionTypes[i] == 1) {
				float left1 = (float) xAxes[i] / canvasWidth * bitmap.getWidth() - spaceHeight / canvasWidth * bitmap.getWidth() / 2;
				float top1 = (float) yAxes[i] / canvasHeight * bitmap.getHeight() - spaceWidth / canvasHeight * bitmap.getHeight() / 2;
				float right1 = (float) xAxes[i] / canvasWidth * bitmap.getWidth() + spaceHeight / canvasWidth * bitmap.getWidth() / 2;
				float bottom1 = (float) yAxes[i] / canvasHeight * bitmap.getHeight() + spaceWidth / canvasHeight * bitmap.getHeight() / 2;
				canvas.drawRect(left1, top1, right1, bottom1, paint);
			} else {
				// Vertical spaces swap the two extents so the rectangle stands upright, matching
				// the rotated box on the map.
				float left1 = (float) xAxes[i] / canvasWidth * bitmap.getWidth() - spaceWidth / canvasHeight * bitmap.getHeight() / 2;
				float top1 = (float) yAxes[i] / canvasHeight * bitmap.getHeight() - spaceHeight / canvasWidth * bitmap.getWidth() / 2;
				float right1 = (float) xAxes[i] / canvasWidth * bitmap.getWidth() + spaceWidth / canvasHeight * bitmap.getHeight() / 2;
				float bottom1 = (float) yAxes[i] / canvasHeight * bitmap.getHeight() + spaceHeight / canvasWidth * bitmap.getWidth() / 2;
				canvas.drawRect(left1, top1, right1, bottom1, paint);
			}
		}
		thumbnailView.setImageBitmap(bitmap);
	}

	@Override
	protected void onDestroy() {
		//Activity销毁时，停止计划任务
		if (handler != null) {
			// Drops pending hideThumbnailTask posts so none of them touch the views after the
			// screen is destroyed.
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
}
