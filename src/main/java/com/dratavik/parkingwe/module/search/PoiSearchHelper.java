/*
 * Process-wide singleton that runs AMap keyword POI searches and reports to a single
 * SearchCallback. search starts an asynchronous first-page query of up to 10 items. searchListener
 * accepts a result only if its query equals the latest one, rebuilds the shared pois list and,
 * when autoSelect is set, selects the first item. selectPoi saves the chosen title to preferences,
 * then reports city names tagged 3, 2 and 1, followed by the coordinates. setListener must be
 * called before results arrive, since every result path calls the listener.
 */
package com.dratavik.parkingwe.module.search;

import android.content.Context;
import android.os.Message;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class PoiSearchHelper {
    private PoiResult result;
    private PoiSearch.Query query;
    private PoiSearch poiSearch = null;
    private int pageNum = 0;
    private String cityName = "";
    private LatLonPoint location;
    private ArrayList<PoiItem> pois = new ArrayList<>();
    private SearchCallback listener;
    /**
     * Static and set only by the first getInstance call; contexts passed to later calls are
     * ignored.
     */
    private static Context appContext;
    private static PoiSearchHelper instance;
    private boolean autoSelect;

    public static PoiSearchHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PoiSearchHelper();
            appContext = context;
        }
        return instance;
    }

    private void showCitySuggestions(List<SuggestionCity> cities) {
        String infomation = "推荐城市\n";
        for (int i = 0; i < cities.size(); i++) {
            infomation += "城市名称:" + cities.get(i).getCityName() + "城市区号:"
                    + cities.get(i).getCityCode() + "城市编码:"
                    + cities.get(i).getAdCode() + "\n";
        }
    }

    public void setListener(SearchCallback listener) {
        this.listener = listener;
    }

    /**
     * Keeps the text after the first 市 and, if it contains 区, reports it up to and including the
     * first 区 with tag 1. For example, "深圳市南山区科技园" yields "南山区".
     */
    private void extractCity(String origin) {
        if (origin.contains("市")) {
            origin = origin.substring(origin.indexOf("市") + 1);
            if (origin.contains("区")) {
                int divider = origin.indexOf("区");
                listener.onCityChanged(origin.substring(0, divider + 1), 1);
            }
        }
    }

    /**
     * Replaces query on each call, so a late response to an earlier search fails the equals check
     * below and is dropped.
     */
    public void search(String keyWords, String city, boolean autoSelect) {
        this.pageNum = 0;
        query = new PoiSearch.Query(keyWords, "", city);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.setPageSize(10);// 设置每页最多返回多少条poiitem
        query.setPageNum(pageNum);// 设置查第一页
        this.autoSelect = autoSelect;
        poiSearch = new PoiSearch(appContext, query);
        poiSearch.setOnPoiSearchListener(searchListener);
        poiSearch.searchPOIAsyn();// 异步搜索
    }

    private PoiSearch.OnPoiSearchListener searchListener = new PoiSearch.OnPoiSearchListener() {
        @Override
        public void onPoiItemSearched(PoiItem poiItem, int rCode) {
        }

        @Override
        public void onPoiSearched(PoiResult result, int rCode) {
            Message msg = new Message();
            // what = 0 goes out on any success code, before the result is checked.
            if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                msg.what = 0;
                listener.handleMessage(msg);
                if (result != null && result.getQuery() != null) {// 搜索poi的结果
                    // Stale results send no what = 2, so the list keeps its current contents.
                    if (result.getQuery().equals(query)) {
                        PoiSearchHelper.this.result = result;
                        List<PoiItem> poiItems = PoiSearchHelper.this.result
                                .getPois();// 取得第一页的poiitem数据，页数从数字0开始
                        List<SuggestionCity> suggestionCities = PoiSearchHelper.this.result
                                .getSearchSuggestionCitys();// 当搜索不到poiitem数据时，
                        // 会返回含有搜索关键字的城市信息
                        pois.clear();
                        if (poiItems != null && poiItems.size() > 0) {
                            for (int i = 0; i < poiItems.size(); i++) {
                                pois.add(poiItems.get(i));
                            }
                            // Selects the first result as if the user had tapped it, which
                            // triggers the city and location callbacks.
                            if (autoSelect) {
                                selectPoi(0);
                            }
                        } else if (suggestionCities != null
                                && suggestionCities.size() > 0) {
                            showCitySuggestions(suggestionCities);
                        } else {
                            ToastUtils.showText("抱歉，未能找到结果！");
                        }
                        msg.what = 2;
                        listener.handleMessage(msg);
                    }
                } else {
                    // A null result or query only shows the toast; the list is neither cleared nor
                    // refreshed.
                    ToastUtils.showText("抱歉，未能找到结果！");
                }
            } else {
                // A failed search empties the list and sends what = 2 so the result view shows
                // nothing.
                pois.clear();
                msg.what = 2;
                listener.handleMessage(msg);
                ToastUtils.showText("搜索失败！");

            }
        }
    };

    /**
     * Returns the index of the first 市 only when it is past position 0. For example, "深圳市南山区"
     * gives 2, while "市中心" gives -1.
     */
    public int indexOfCity(String address) {
        int index;
        if (address.indexOf("市") > 0) {
            index = address.indexOf("市");
            return index;
        }
        return -1;
    }

    public ArrayList<PoiItem> getPois() {
        return pois;
    }

    /**
     * position must be inside pois. An item without coordinates is ignored, and coordinates are
     * reported only when the snippet is non-null.
     */
    public void selectPoi(int position) {
        if (pois.get(position).getLatLonPoint() != null) {
            location = pois.get(position).getLatLonPoint();
            // commit writes synchronously, so the title is stored before the callbacks below run.
            PrefsUtils.getEditor().putString("search_text", pois.get(position).getTitle()).commit();
            cityName = pois.get(position).getCityName();
            listener.onCityChanged(cityName,3);
            String snippet = pois.get(position).getSnippet();
            if (snippet != null) {
                int idx = indexOfCity(snippet);
                if (idx > 0) {
                    // With idx = 2 in "深圳市南山区", this reports "深圳市", the prefix through 市.
                    listener.onCityChanged(snippet.substring(0,idx+1),2);
                }
                extractCity(snippet);
                listener.onLocationChanged(location.getLatitude(), location.getLongitude());
            }
        }
    }
}
