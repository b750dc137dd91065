/*
 * Opens parking screens for one Context: park details, reservation and driving routes. The
 * two-argument constructor stores a ReservedParkingAreaInfo that fetchReservedDetails,
 * openReserveParking and openDriveRouteToPark read, so those calls need that constructor. The
 * one-argument form suits fetchDetails, openReserveFromDetail and the two route methods that take
 * coordinates. The detail screen opens only after fetchParkDetails posts the park id with the
 * current position and parses the reply, while reservation and route screens start at once from
 * data already held. Each screen is started with an explicit Intent on the stored context.
 */
package com.dratavik.parkingwe.action;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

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
import com.dratavik.parkingwe.activity.DriveRouteActivity;
import com.dratavik.parkingwe.activity.ParkDetailActivity;
import com.dratavik.parkingwe.activity.ReserveParkingActivity;
import com.dratavik.parkingwe.bean.ParkDetailsInfo;
import com.dratavik.parkingwe.bean.ReservedParkingAreaInfo;
import com.dratavik.parkingwe.location.MapManager;
import com.dratavik.parkingwe.util.LoadingDialog;
import com.dratavik.parkingwe.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 路由
 */
public class ParkNavigator {

    private Context context;
    /**
     * Null when the one-argument constructor is used.
     */
    private ReservedParkingAreaInfo reservedArea;
    /**
     * Replaced on each details request; both callbacks dismiss whichever dialog this field holds.
     */
    private LoadingDialog dialog;

    /**
     * constructors
     *
     * @param context context
     */
    public ParkNavigator(Context context) {
        this.context = context;
    }

    /**
     * constructors
     *
     * @param context context
     * @param area    parking info
     */
    public ParkNavigator(Context context, ReservedParkingAreaInfo area) {
        this.context = context;
        this.reservedArea = area;
    }

    /**
     * 请求车位详情
     *
     * @param parkId 停车场id
     */
    private void fetchParkDetails(String parkId) {
        //显示等待框
        dialog = new LoadingDialog(context);
        dialog.showAtBottom();

        // Index 0 of the returned position is sent as lat and index 1 as lng.
        double[] latLng = MapManager.getInstance().getLocationOrDefault();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("parkSeq", parkId);
        params.addQueryStringParameter("lat", "" + latLng[0]);
        params.addQueryStringParameter("lng", "" + latLng[1]);
        params.addQueryStringParameter("operateType", "2");
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/park/getParkDetailsInfo.do", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Both callbacks dismiss the dialog before anything else, so it closes
                        // whichever way the request ends.
                        dialog.dismiss();
                        ToastUtils.showToast(R.string.no_network);
                        LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        dialog.dismiss();
                        LogUtils.i(response.result);
                        try {
                            JSONObject parkRes = new JSONObject(response.result);
                            // get throws JSONException when parkDetailsInfo is absent, which lands
                            // in the catch and shows the failure toast.
                            String js = parkRes.get("parkDetailsInfo").toString();
                            ParkDetailsInfo details = new Gson().fromJson(js, new TypeToken<ParkDetailsInfo>() {
                            }.getType());

                            Bundle bd = new Bundle();
                            // reservedArea is stored even when null, so in that case the detail
                            // screen receives the key with a null value.
                            bd.putSerializable("ReservedParkingAreaInfo", reservedArea);
                            bd.putSerializable("ParkDetailsInfo", details);
                            openActivity(context, ParkDetailActivity.class, bd);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showText("获取停车场详情失败");
                        }
                    }
                });
    }

    /**
     * 打开activity
     *
     * @param context context
     * @param cls     activity
     * @param bundle  参数
     */
    private void openActivity(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        // A null bundle starts the screen without extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    /**
     * 打开停车详情-预定车位
     */
    public void fetchReservedDetails() {
        // Needs the two-argument constructor; getParkSeq() is turned into text and used as the
        // park id.
        fetchParkDetails(String.valueOf(this.reservedArea.getParkSeq()));
    }

    /**
     * 打开一般停车详情
     *
     * @param parkId 停车场id
     */
    public void fetchDetails(String parkId) {
        fetchParkDetails(parkId);
    }

    /**
     * 打开预定
     */
    public void openReserveParking() {
        // Only getIsReserveFull() equal to 1 opens the reservation screen; any other value shows a
        // toast instead.
        if (1 == this.reservedArea.getIsReserveFull()) {
            Intent reserved = new Intent(this.context, ReserveParkingActivity.class);
            reserved.putExtra("parkId", "" + this.reservedArea.getParkSeq());
            reserved.putExtra("address", this.reservedArea.getParkAddress());
            reserved.putExtra("parkName", this.reservedArea.getParkName());
            // The whole area object travels as reserveBean next to the separately extracted id,
            // address and name.
            reserved.putExtra("reserveBean", this.reservedArea);
            context.startActivity(reserved);
        } else {
            ToastUtils.showText("预定已满");
        }
    }

    /**
     * 打开预定
     *
     * @param details 停车场详情
     */
    public void openReserveFromDetail(ParkDetailsInfo details) {
        // Same rule as openReserveParking but read from the given details; reserveBean here holds
        // a ParkDetailsInfo, so the receiver sees a different class under the same key depending
        // on the caller.
        if (1 == details.getIsReserveFull()) {
            Intent reserved = new Intent(this.context, ReserveParkingActivity.class);
            reserved.putExtra("parkId", "" + details.getParkSeq());
            reserved.putExtra("address", details.getParkAddress());
            reserved.putExtra("parkName", details.getParkName());
            reserved.putExtra("reserveBean", details);
            this.context.startActivity(reserved);
        } else {
            ToastUtils.showText("预定已满");
        }
    }

    /**
     * 打开到停车场的驾车路线
     */
    public void openDriveRouteToPark() {
        double[] startLatLng = MapManager.getInstance().getLocationOrDefault();
        // The end point is [lat, lng], in the same order as the start array.
        double[] endLatLng = new double[]{reservedArea.getLat(), reservedArea.getLng()};
        Bundle bd = new Bundle();
        bd.putDoubleArray("start_latlng", startLatLng);
        bd.putDoubleArray("end_latlng", endLatLng);
        // getParkSeq() must be non-null here, since toString is called on it.
        bd.putString("parkId", reservedArea.getParkSeq().toString());
        openActivity(context, DriveRouteActivity.class, bd);
    }

    /**
     * 打开车道路线
     *
     * @param laneLat 终点纬度
     * @param laneLng 终点经度
     */
    public void openDriveRouteTo(double laneLat, double laneLng) {
        double[] startLatLng = MapManager.getInstance().getLocationOrDefault();
        double[] endLatLng = new double[]{laneLat, laneLng};
        Bundle bd = new Bundle();
        bd.putDoubleArray("start_latlng", startLatLng);
        bd.putDoubleArray("end_latlng", endLatLng);
        // parkId is put as null, so the key exists with no value, unlike openDriveRouteWithBundle,
        // which leaves it out.
        bd.putString("parkId", null);
        openActivity(context, DriveRouteActivity.class, bd);
    }

    /**
     * 打开车道路线
     *
     * @param laneLat        终点纬度
     * @param laneLng        终点经度
     * @param seekLaneBundle bundle
     */
    public void openDriveRouteWithBundle(double laneLat, double laneLng, Bundle seekLaneBundle) {
        double[] startLatLng = MapManager.getInstance().getLocationOrDefault();
        double[] endLatLng = new double[]{laneLat, laneLng};
        Bundle bd = new Bundle();
        bd.putDoubleArray("start_latlng", startLatLng);
        bd.putDoubleArray("end_latlng", endLatLng);
        // The caller's bundle is nested whole under seeklane_bundle, and no parkId key is set.
        bd.putBundle("seeklane_bundle", seekLaneBundle);
        openActivity(context, DriveRouteActivity.class, bd);
    }
}
