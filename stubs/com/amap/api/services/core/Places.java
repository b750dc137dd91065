/*
 * Stand-in helper for the AMap and Baidu map search stand-ins: the small place list that geocoding, reverse
 * geocoding, POI search and distance search answer from (straight-line distance), and the device position,
 * read from the system property parkingwe.location ("lat,lng,city,adcode").
 */
package com.amap.api.services.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class Places {
    public static final String LOCATION_PROPERTY = "parkingwe.location";
    public static final String DEFAULT_LOCATION = "39.9087,116.3975,北京市,110101";

    public static final class Place {
        public final String name, type, province, city, district, adcode, citycode, address;
        public final double lat, lng;

        Place(String name, String type, String province, String city, String district, String adcode,
              String citycode, String address, double lat, double lng) {
            this.name = name;
            this.type = type;
            this.province = province;
            this.city = city;
            this.district = district;
            this.adcode = adcode;
            this.citycode = citycode;
            this.address = address;
            this.lat = lat;
            this.lng = lng;
        }

        /** A city entry stands for the city as a whole (its centre). */
        public boolean isCity() {
            return district.isEmpty();
        }

        /** Province, city (when it differs), district, street and name, e.g. 北京市东城区东长安街天安门. */
        public String formatAddress() {
            String head = province + (city.equals(province) ? "" : city);
            return isCity() ? head : head + district + address + name;
        }
    }

    private static Place city(String name, String province, String adcode, String citycode, double lat, double lng) {
        return new Place(name, "地名地址信息", province, name, "", adcode, citycode, "", lat, lng);
    }

    private static Place poi(String name, String type, String city, String district, String adcode, String address,
                             double lat, double lng) {
        Place c = cityEntry(city);
        return new Place(name, type, c.province, c.city, district, adcode, c.citycode, address, lat, lng);
    }

    private static final List<Place> CITIES = Arrays.asList(
            city("北京市", "北京市", "110000", "010", 39.904200, 116.407396),
            city("上海市", "上海市", "310000", "021", 31.230416, 121.473701),
            city("广州市", "广东省", "440100", "020", 23.129110, 113.264385),
            city("深圳市", "广东省", "440300", "0755", 22.543099, 114.057868),
            city("天津市", "天津市", "120000", "022", 39.084158, 117.200983),
            city("杭州市", "浙江省", "330100", "0571", 30.274084, 120.155070),
            city("成都市", "四川省", "510100", "028", 30.572815, 104.066801),
            city("武汉市", "湖北省", "420100", "027", 30.592850, 114.305390));

    public static final List<Place> ALL;

    static {
        List<Place> all = new ArrayList<>(CITIES);
        all.addAll(Arrays.asList(
                poi("天安门", "风景名胜", "北京市", "东城区", "110101", "东长安街", 39.908722, 116.397499),
                poi("故宫博物院", "风景名胜", "北京市", "东城区", "110101", "景山前街4号", 39.916345, 116.397155),
                poi("王府井百货大楼", "购物服务", "北京市", "东城区", "110101", "王府井大街255号", 39.914262, 116.410937),
                poi("东方广场停车场", "停车场", "北京市", "东城区", "110101", "东长安街1号", 39.909235, 116.413927),
                poi("北京站", "交通设施服务", "北京市", "东城区", "110101", "毛家湾胡同甲13号", 39.902842, 116.427047),
                poi("前门大街", "风景名胜", "北京市", "东城区", "110101", "前门大街", 39.896470, 116.398036),
                poi("西单大悦城", "购物服务", "北京市", "西城区", "110102", "西单北大街131号", 39.910960, 116.373535),
                poi("国家大剧院", "科教文化服务", "北京市", "西城区", "110102", "西长安街2号", 39.903740, 116.389468),
                poi("国贸商城", "购物服务", "北京市", "朝阳区", "110105", "建国门外大街1号", 39.909484, 116.459565),
                poi("北京南站", "交通设施服务", "北京市", "丰台区", "110106", "永外大街车站路12号", 39.865195, 116.378545),
                poi("中关村广场", "商务住宅", "北京市", "海淀区", "110108", "中关村大街", 39.983424, 116.316330),
                poi("人民广场", "风景名胜", "上海市", "黄浦区", "310101", "人民大道", 31.231706, 121.472644),
                poi("外滩", "风景名胜", "上海市", "黄浦区", "310101", "中山东一路", 31.240246, 121.490317),
                poi("东方明珠", "风景名胜", "上海市", "浦东新区", "310115", "世纪大道1号", 31.239703, 121.499718),
                poi("广州塔", "风景名胜", "广州市", "海珠区", "440105", "阅江西路222号", 23.106414, 113.324553),
                poi("天河城", "购物服务", "广州市", "天河区", "440106", "天河路208号", 23.132191, 113.322520),
                poi("深圳北站", "交通设施服务", "深圳市", "龙华区", "440309", "致远中路28号", 22.609725, 114.029113),
                poi("市民中心", "政府机构及社会团体", "深圳市", "福田区", "440304", "福中三路", 22.543087, 114.057939),
                poi("深圳湾科技生态园", "商务住宅", "深圳市", "南山区", "440305", "科技南路", 22.528530, 113.946230)));
        ALL = Collections.unmodifiableList(all);
    }

    private Places() {
    }

    /** The device position: {lat, lng, city, adcode}; lat and lng throw NumberFormatException if malformed. */
    public static String[] device() {
        String value = System.getProperty(LOCATION_PROPERTY, DEFAULT_LOCATION);
        String[] parts = value.split(",", -1);
        String[] out = new String[]{"", "", "", ""};
        for (int i = 0; i < parts.length && i < out.length; i++) {
            out[i] = parts[i].trim();
        }
        // The two parses only check the values and drop them, so a malformed lat or lng throws
        // here. Missing parts stay empty, so "31.23,121.47" gives an empty city and adcode.
        Double.parseDouble(out[0]);
        Double.parseDouble(out[1]);
        return out;
    }

    /** Straight-line (great-circle) distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        // Haversine on a sphere of 6371000 m. 天安门 and 故宫博物院 differ by about 0.0076° of latitude,
        // which gives roughly 848 m.
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static Place nearest(double lat, double lng) {
        Place best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Place p : ALL) {
            double d = distance(lat, lng, p.lat, p.lng);
            // Strict less-than keeps the earlier entry on a tie, and the cities come first in ALL,
            // so a point at a city centre gives the city. No radius is taken, so a point at any
            // distance still gets a place.
            if (d < bestDistance) {
                bestDistance = d;
                best = p;
            }
        }
        return best;
    }

    private static String bare(String city) {
        String s = city == null ? "" : city.trim();
        return s.endsWith("市") ? s.substring(0, s.length() - 1) : s;
    }

    /** The city entry named by name (with or without 市), adcode or citycode; null if not in the list. */
    public static Place cityEntry(String city) {
        String b = bare(city);
        for (Place c : CITIES) {
            if (bare(c.city).equals(b) || c.adcode.equals(b) || c.citycode.equals(b)) {
                return c;
            }
        }
        return null;
    }

    /** True when no city is given or the place lies in the city named by name, adcode or citycode. */
    public static boolean inCity(Place p, String city) {
        if (city == null || city.trim().isEmpty()) {
            return true;
        }
        Place c = cityEntry(city);
        return bare(p.city).equals(c == null ? bare(city) : bare(c.city));
    }

    /** Address to places: a city name gives the city centre, otherwise the places whose name or address hold it. */
    public static List<Place> geocode(String address, String city) {
        List<Place> out = new ArrayList<>();
        if (address == null || address.trim().isEmpty()) {
            return out;
        }
        String a = address.trim();
        Place c = cityEntry(a);
        if (c != null && inCity(c, city)) {
            out.add(c);
            return out;
        }
        for (Place p : ALL) {
            // A matching city name returns only the city centre. Otherwise city entries are
            // skipped, and an address such as 东城区 matches every place in that district through
            // formatAddress.
            if (!p.isCity() && inCity(p, city) && (p.name.contains(a) || p.formatAddress().contains(a))) {
                out.add(p);
            }
        }
        return out;
    }

    /** Places (not cities) whose name, type or address hold the keyword, in the given city or anywhere. */
    public static List<Place> search(String keyword, String city) {
        List<Place> out = new ArrayList<>();
        String k = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        if (k.isEmpty()) {
            return out;
        }
        for (Place p : ALL) {
            if (!p.isCity() && inCity(p, city) && (p.name.toLowerCase(Locale.ROOT).contains(k)
                    || p.type.contains(k) || p.formatAddress().toLowerCase(Locale.ROOT).contains(k))) {
                out.add(p);
            }
        }
        return out;
    }
}
