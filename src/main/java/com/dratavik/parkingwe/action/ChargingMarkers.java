/*
 * Loads nearby charging piles from the server and draws them as map markers through MapManager,
 * keeping the parsed list in the inherited items field. loadNearbyCharging first cancels any
 * earlier request. It then posts the current position, city and paging values, and on success
 * replaces items, clears the map and adds one marker per pile, reporting the count to MapManager.
 * The marker index given to addMarker is the pile's list position, and updateMarkers later redraws
 * icons by that same index, so items and the markers on the map must stay in the same order.
 * Results are applied only while the isCharging preference is true.
 */
package com.dratavik.parkingwe.action;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.application.PWApplication;
import com.dratavik.parkingwe.bean.UserChangingPileInfo;
import com.dratavik.parkingwe.callback.DataList;
import com.dratavik.parkingwe.location.MapManager;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.util.AppPrefs;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供充电桩相关接口
 */
public class ChargingMarkers extends DataList<UserChangingPileInfo> {

    /**
     * Holds only the latest request; each new load replaces it, so cancelRequest can stop just
     * that one.
     */
    private HttpHandler httpHandler;

    private static ChargingMarkers instance;

    private ChargingMarkers() {
    }

    /**
     * Lazy singleton without locking; the shared instance also carries items between calls, so
     * every caller sees the same list.
     */
    public static ChargingMarkers getInstance() {
        if (instance == null) {
            instance = new ChargingMarkers();
        }
        return instance;
    }

    /**
     * 取消网络HTTP请求
     */
    public void cancelRequest() {
        if (httpHandler != null) {
            httpHandler.cancel();
        }
    }

    /**
     * 生成Marker图标
     */
    public Bitmap createMarkerIcon(UserChangingPileInfo bean, boolean selected) {
        // Picks one of four resources: getChangingType() equal to 1 uses the orientation pair, any
        // other value uses the second pair, and selected chooses the highlighted variant of the
        // pair. Each call decodes a new Bitmap.
        return 1 == bean.getChangingType() ?
                (selected ? BitmapFactory.decodeResource(PWApplication.getInstance().getResources(), R.mipmap.map_cdz_orientation_sel)
                        : BitmapFactory.decodeResource(PWApplication.getInstance().getResources(), R.mipmap.map_cdz_orientation_normal)) : (selected ? BitmapFactory.decodeResource(PWApplication.getInstance().getResources(), R.mipmap.tesila)
                : BitmapFactory.decodeResource(PWApplication.getInstance().getResources(), R.mipmap.tesla_icon));
    }

    /**
     * 更新Marker
     */
    public void updateMarkers(boolean isSelectAny, boolean isSelected, int index) {
        // A null or empty list means no markers were drawn, so there is nothing to redraw.
        if (this.items == null || this.items.size() <= 0) {
            return;
        }
        // true: 刷新全部图标，选中index；false: 只刷新index的图标
        if (isSelectAny) {
            // Example with 3 items and index 1: markers 0 and 2 are redrawn unselected and marker
            // 1 selected; an index outside 0..size-1 leaves every marker unselected.
            for (int i = 0; i < this.items.size(); i++) {
                if (index == i) {
                    MapManager.getInstance().updateMarkerIcon(i, createMarkerIcon(items.get(i), true));
                } else {
                    MapManager.getInstance().updateMarkerIcon(i, createMarkerIcon(items.get(i), false));
                }
            }
        } else {
            // Here index must lie within 0..size-1, otherwise items.get throws
            // IndexOutOfBoundsException.
            MapManager.getInstance().updateMarkerIcon(index, createMarkerIcon(items.get(index), isSelected));
        }
    }

    public void loadNearbyCharging(Bundle bd) {
        // pos[0] is sent as lat and pos[1] as lng.
        double[] pos = MapManager.getInstance().getCurrentLocation();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("lng", "" + pos[1]);
        params.addQueryStringParameter("lat", "" + pos[0]);
        params.addQueryStringParameter("city", AppPrefs.getCurrentCity());
        // The caller's bundle must hold pageSize and currentPage as strings; a missing key gives
        // null for that parameter.
        params.addQueryStringParameter("pageSize", bd.getString("pageSize"));
        params.addQueryStringParameter("currentPage", bd.getString("currentPage"));
        params.addQueryStringParameter("operateType", "2");
        HttpUtils httpUtils = new HttpUtils();
        // 请求网络的时候先取消之前的请求
        if (httpHandler != null) {
            httpHandler.cancel();
        }
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/charging/listOfChangingPileInfo",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        // A failure is only logged; items and markers stay as they were.
                        LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        LogUtils.i(response.result);
                        // A response that arrives after charging mode was left is dropped, so it
                        // does not replace the parking markers.
                        if (PrefsUtils.getBoolean("isCharging", false)) {
                            // Overlays are cleared before parsing, so a malformed body leaves the
                            // map empty.
                            MapManager.getInstance().clearOverlays();
                            try {
                                JSONObject parkRes = new JSONObject(response.result);
                                JSONArray js = parkRes.optJSONArray("twoKilometreChangingPileList");
                                if (js != null && js.length() > 0) {
                                    items = new Gson().fromJson(js.toString(), new TypeToken<List<UserChangingPileInfo>>() {
                                    }.getType());
                                    // addMarkers returns the list size, which MapManager receives
                                    // as the marker count.
                                    MapManager.getInstance().onParkingSelected(addMarkers(items));
                                } else {
                                    // Empty or missing list: items is emptied so updateMarkers
                                    // stops redrawing, the count 0 is reported and a notice is
                                    // shown.
                                    items.clear();
                                    LogUtils.e("dataList=" + items.size());
                                    MapManager.getInstance().onParkingSelected(0);
                                    MapManager.getInstance().showMessage(R.string.nearby_charging);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    public int addMarkers(List<UserChangingPileInfo> dataList) {
        for (UserChangingPileInfo bean : dataList) {
            // The first pile (position 0) is drawn selected. indexOf finds a bean's position by
            // equals, and that position becomes the marker index.
            Bitmap bitmap = createMarkerIcon(bean, (dataList.indexOf(bean) == 0));
            Bundle bd = new Bundle();
            bd.putInt("index", dataList.indexOf(bean));
            bd.putDouble("lat", bean.getChangingLat());
            bd.putDouble("lng", bean.getChangingLng());
            MapManager.getInstance().addMarker(bd, bitmap);
        }
        return dataList.size();
    }

}
