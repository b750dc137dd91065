/*
 * Stand-in for the AMap search SDK (com.amap.api.services): keyword POI search over the place list in
 * com.amap.api.services.core.Places, paged (page numbers from 0); when the city has no hit, the cities that have
 * some are offered. The result reaches the listener on the main looper.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String query;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 0;

        public Query(String query, String category, String city) {
            this.query = query;
            this.category = category;
            this.city = city;
        }

        public String getQueryString() {
            return query;
        }

        public String getCategory() {
            return category;
        }

        public String getCity() {
            return city;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Query)) {
                return false;
            }
            Query q = (Query) o;
            return pageSize == q.pageSize && pageNum == q.pageNum && same(query, q.query)
                    && same(category, q.category) && same(city, q.city);
        }

        @Override
        public int hashCode() {
            return (String.valueOf(query) + '|' + category + '|' + city).hashCode() * 31 * 31 + pageSize * 31 + pageNum;
        }

        private static boolean same(String a, String b) {
            return a == null ? b == null : a.equals(b);
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        final Query q = query;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                // A blank keyword is refused even when a category is set, whereas the AMap SDK
                // also accepts a search by category alone.
                if (q == null || q.getQueryString() == null || q.getQueryString().trim().isEmpty()) {
                    listener.onPoiSearched(null, AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER);
                    return;
                }
                listener.onPoiSearched(search(q), AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    private static PoiResult search(Query q) {
        // The category in Query is ignored, and a city always limits the hits. In the AMap SDK,
        // types narrow the hits, and the city is a strict limit only after setCityLimit(true).
        List<Places.Place> hits = Places.search(q.getQueryString(), q.getCity());
        int size = Math.max(1, q.getPageSize());
        int from = Math.max(0, q.getPageNum()) * size;
        ArrayList<PoiItem> pois = new ArrayList<>();
        for (int i = from; i < hits.size() && i < from + size; i++) {
            Places.Place p = hits.get(i);
            PoiItem item = new PoiItem(p.adcode + "-" + i, new LatLonPoint(p.lat, p.lng), p.name, p.address);
            item.setCityName(p.city);
            item.setAdName(p.district);
            pois.add(item);
        }
        List<SuggestionCity> cities = new ArrayList<>();
        if (hits.isEmpty()) {
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (Places.Place p : Places.search(q.getQueryString(), null)) {
                Integer n = counts.get(p.city);
                counts.put(p.city, n == null ? 1 : n + 1);
            }
            for (Map.Entry<String, Integer> e : counts.entrySet()) {
                Places.Place c = Places.cityEntry(e.getKey());
                cities.add(new SuggestionCity(c.city, c.citycode, c.adcode, e.getValue()));
            }
        }
        return new PoiResult(q, pois, cities, (hits.size() + size - 1) / size);
    }
}
