/*
 * Loads nearby parking lots from the server and draws them as labelled map markers through
 * MapManager, holding the parsed list in the inherited items field. loadNearbyParks cancels the
 * earlier request and posts position, city and the filters from the caller's bundle. On success it
 * replaces items, adds one marker per lot, reports the count and passes the list to
 * speakParkingInfo. Each icon is a resource bitmap chosen by reservation, charger, selection and
 * app style, with a price, tag or vacancy label drawn on it by ImageCompressor. The marker index
 * equals the list position, which updateMarkers relies on, and both responses and redraws are
 * dropped while the isCharging preference is true.
 */
package com.dratavik.parkingwe.action;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import com.dratavik.parkingwe.bean.ReservedParkingAreaInfo;
import com.dratavik.parkingwe.callback.DataList;
import com.dratavik.parkingwe.location.MapManager;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.util.DoubleFormatter;
import com.dratavik.parkingwe.util.ImageCompressor;
import com.dratavik.parkingwe.util.AppPrefs;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供停车场相关接口
 */
public class ReservedMarkers extends DataList<ReservedParkingAreaInfo> {

    /**
     * Only the latest request is kept, so cancelRequest and the next load stop just that one.
     */
    private HttpHandler httpHandler;

    private static ReservedMarkers instance;

    private ReservedMarkers() {
    }

    /**
     * Lazy singleton without locking; items lives on this one shared instance.
     */
    public static ReservedMarkers getInstance() {
        if (instance == null) {
            instance = new ReservedMarkers();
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
     *
     * @param bean     停车场信息
     * @param selected 是否选中
     * @return 图标
     */
    public Bitmap createMarkerIcon(ReservedParkingAreaInfo bean, boolean selected) {
        // isReserve is compared as an int below, so a null value from the bean would fail on
        // unboxing.
        Integer isReserve = bean.getIsReserve();
        String charger = bean.getHasCharger();
        Integer tags = bean.getTags();
        String text;
        // Label rules: tags 1 or null show ¥ plus the formatted price, using the reserve price
        // when isReserve is 1 and the normal price otherwise. Tags 0 and 2 show fixed single
        // characters, and any other non-null value shows an empty label. Example: tags 1,
        // isReserve 0 and price 8.0 give ¥ followed by DoubleFormatter's text for 8.0.
        if (tags != null && tags == 1) {
            text = "¥" + DoubleFormatter.formatDouble((1 == isReserve ? bean.getReservePrice() : bean.getPrice()));
        } else if (tags != null && tags == 0) {
            //近字
            text = "近";
        } else if (tags != null && 2 == tags) {
            //免
            text = "免";
        } else if (tags != null) {
            text = "";
        } else {
            text = "¥" + DoubleFormatter.formatDouble((1 == isReserve ? bean.getReservePrice() : bean.getPrice()));
        }

        // Vacancy label, used instead of text when the isShowNum preference is true.
        String num = bean.getVacancyNum() + "个";
        // The text size is the dp_13 dimension in pixels, and the text is white on a selected icon
        // and 0xFF333333 otherwise.
        Integer textSize = PWApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.dp_13);
        Integer color = selected ? Color.WHITE : 0xFF333333;
        Bitmap bitmap;
        // Eight base icons, chosen by three tests: reservable or not, charger flag exactly "1" or
        // anything else including null, and selected or not.
        if (1 == isReserve) {
            bitmap = "1".equals(charger) ? (selected ? BitmapFactory.decodeResource(PWApplication.getInstance().getResources(), R.mipmap.map_res_cha_sel_icon) : BitmapFactory.decodeResource(PWApplication.getInstance().getResources(), R.mipmap.map_res_cha_icon)) : (selected ? BitmapFactory.decodeResource(PWApplication.getInstance().getResources(), R.mipmap.map_res_sel_icon) : BitmapFactory.decodeResource(PWApplication.getInstance().getResources(), R.mipmap.map_res_icon));
        } else {
            bitmap = "1".equals(charger) ? (selected ? BitmapFactory.decodeResource(PWApplication.getInstance().getResources(), R.mipmap.map_nor_cha_sel_icon) : BitmapFactory.decodeResource(PWApplication.getInstance().getResources(), R.mipmap.map_nor_cha_icon)) : (selected ? BitmapFactory.decodeResource(PWApplication.getInstance().getResources(), R.mipmap.map_nor_sel_icon) : BitmapFactory.decodeResource(PWApplication.getInstance().getResources(), R.mipmap.map_nor_icon));
        }
        // 样式为"0"时使用另一套图标
        if (AppPrefs.getAppStyles().equals("0")) {
            // Replaces the choice with the parallel icon set, using the same three tests.
            bitmap = 1 == isReserve ? "1".equals(charger) ? (selected ? BitmapFactory.decodeResource(PWApplication.getInstance().getResources(), R.mipmap.map_res_cha_sel_icon1) : BitmapFactory.decodeResource(PWApplication.getInstance().getResources(), R.mipmap.map_res_cha_icon1)) : (selected ? BitmapFactory.decodeResource(PWApplication.getInstance().getResources(), R.mipmap.map_res_sel_icon1) : BitmapFactory.decodeResource(PWApplication.getInstance().getResources(), R.mipmap.map_res_icon1)) : "1".equals(charger) ? (selected ? BitmapFactory.decodeResource(PWApplication.getInstance().getResources(), R.mipmap.map_nor_cha_sel_icon1) : BitmapFactory.decodeResource(PWApplication.getInstance().getResources(), R.mipmap.map_nor_cha_icon1)) : (selected ? BitmapFactory.decodeResource(PWApplication.getInstance().getResources(), R.mipmap.map_nor_sel_icon1) : BitmapFactory.decodeResource(PWApplication.getInstance().getResources(), R.mipmap.map_nor_icon1));
        }

        // addText draws the chosen label onto the bitmap with the given size and color.
        return ImageCompressor.getInstance().addText(bitmap, PrefsUtils.getBoolean("isShowNum", false) ? num : text, textSize, color);

    }

    /**
     * 更新Marker
     */
    public void updateMarkers(boolean isSelectAny, boolean isSelected, int index) {
        if (this.items == null || this.items.size() <= 0) {
            return;
        }
        //充电模式下不更新
        if (PrefsUtils.getBoolean("isCharging", false)) {
            return;
        }
        // true: 刷新全部图标，选中index；false: 只刷新index的图标
        if (isSelectAny) {
            // With isSelectAny, all markers are redrawn and only index is selected; for 4 items
            // and index 2, markers 0, 1 and 3 are drawn unselected.
            for (int i = 0; i < this.items.size(); i++) {
                if (index == i) {
                    MapManager.getInstance().updateMarkerIcon(i, createMarkerIcon(items.get(i), true));
                } else {
                    MapManager.getInstance().updateMarkerIcon(i, createMarkerIcon(items.get(i), false));
                }
            }
        } else {
            // index must lie in 0..size-1 here, or items.get throws.
            MapManager.getInstance().updateMarkerIcon(index, createMarkerIcon(items.get(index), isSelected));
        }
    }

    public void loadNearbyParks(Bundle bd) {
        // pos[0] goes out as lat and pos[1] as lng.
        double[] pos = MapManager.getInstance().getCurrentLocation();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("lng", "" + pos[1]);
        params.addQueryStringParameter("lat", "" + pos[0]);
        params.addQueryStringParameter("city", AppPrefs.getCurrentCity());
        // Filter and paging values come as strings from the caller's bundle; missing keys become
        // null parameters.
        params.addQueryStringParameter("isReserve", bd.getString("isReserve"));
        params.addQueryStringParameter("displayType", bd.getString("displayType"));
        params.addQueryStringParameter("type", bd.getString("type"));
        params.addQueryStringParameter("pageSize", bd.getString("pageSize"));
        params.addQueryStringParameter("currentPage", bd.getString("currentPage"));
        params.addQueryStringParameter("isFree", bd.getString("isFree"));
        params.addQueryStringParameter("operateType", "2");
        HttpUtils httpUtils = new HttpUtils();
        // 请求网络的时候先取消之前的请求
        if (httpHandler != null) {
            httpHandler.cancel();
        }
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/park/parkingHomePage.do",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        // A failure is only logged; the previous markers and items stay.
                        LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        LogUtils.i(response.result);
                        //充电模式下不显示
                        if (PrefsUtils.getBoolean("isCharging", false)) {
                            return;
                        }
                        // Clearing happens before parsing, so a malformed body leaves the map
                        // empty.
                        MapManager.getInstance().clearOverlays();
                        try {
                            JSONObject parkRes = new JSONObject(response.result);
                            JSONArray js = parkRes.optJSONArray("twoKilometreParkList");
                            if (js != null && js.length() > 0) {
                                items = new Gson().fromJson(js.toString(), new TypeToken<List<ReservedParkingAreaInfo>>() {
                                }.getType());
                                // The marker count goes to onParkingSelected, then the same list
                                // goes to speakParkingInfo.
                                MapManager.getInstance().onParkingSelected(addMarkers(items));
                                MapManager.getInstance().speakParkingInfo(items);
                            } else {
                                // Empty or missing list: items is emptied, the count 0 is reported
                                // and speakParkingInfo receives null.
                                items.clear();
                                MapManager.getInstance().onParkingSelected(0);
                                MapManager.getInstance().speakParkingInfo(null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public int addMarkers(List<ReservedParkingAreaInfo> dataList) {
        for (ReservedParkingAreaInfo bean : dataList) {
            // Position 0 is drawn selected; indexOf gives each bean's list position by equals, and
            // that position is used as its marker index.
            Bitmap bitmap = createMarkerIcon(bean, (dataList.indexOf(bean) == 0));
            Bundle bd = new Bundle();
            bd.putInt("index", dataList.indexOf(bean));
            bd.putDouble("lat", bean.getLat());
            bd.putDouble("lng", bean.getLng());
            MapManager.getInstance().addMarker(bd, bitmap);
        }
        return dataList.size();
    }

}
