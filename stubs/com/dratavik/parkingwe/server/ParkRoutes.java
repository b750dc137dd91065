// Stand-in for the app's server (not to be had): the find-parking endpoints (parks and charging piles near a
// position sorted by straight-line distance and paged, park details, nearest park, favourites per user, parking
// records, merchants of a park, goods sold at a park), answered from the TestServer's state.
package com.dratavik.parkingwe.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.dratavik.parkingwe.server.ServerState.TIME;
import static com.dratavik.parkingwe.server.ServerState.text;

public final class ParkRoutes {

    /** Parks and piles within this many metres are "near" (the lists' two-kilometre sections). */
    static final double NEAR_METRES = 2000;

    private static final String[] PICTURES = {"pictureOne", "pictureTwo", "pictureThree", "pictureFour"};

    private ParkRoutes() {
    }

    public static void register(TestServer server) {
        server.route("/park/parkingHomePage.do", ParkRoutes::parkingHomePage);
        server.route("/charging/listOfChangingPileInfo", ParkRoutes::chargingPiles);
        server.route("/park/getParkDetailsInfo.do", ParkRoutes::parkDetails);
        server.route("/park/nearestParkInfo", ParkRoutes::nearestPark);
        server.route("/parkFavorite/addParkFavorite.do", ParkRoutes::addFavorite);
        server.route("/parkFavorite/cancelParkFavorite.do", ParkRoutes::cancelFavorite);
        server.route("/parkFavorite/queryParkFavoriteStatus.do", ParkRoutes::favoriteStatus);
        server.route("/parkFavorite/queryParkFavoriteList.do", ParkRoutes::favoriteList);
        server.route("/parkRecord/addParkRecord", ParkRoutes::addParkRecord);
        server.route("/parkRecord/queryParkRecordList", ParkRoutes::parkRecordList);
        server.route("/business/getBusinessListByParkId", ParkRoutes::businessList);
        server.route("/integrationGood/getIntegrationGoodsByParkId", ParkRoutes::goodsByPark);
    }

    /**
     * Parks of the city (all when none is given), only reservable ones with isReserve=1, only free ones with
     * isFree=1, sorted by distance: those within 2 km, the reservable ones farther away, and the rest paged.
     */
    static Object parkingHomePage(Request req, ServerState state) {
        double lat = req.doubleParam("lat", Double.NaN);
        double lng = req.doubleParam("lng", Double.NaN);
        if (Double.isNaN(lat) || Double.isNaN(lng)) {
            return TestServer.fail(1, "lat and lng are required");
        }
        boolean reservableOnly = "1".equals(req.param("isReserve"));
        boolean freeOnly = "1".equals(req.param("isFree"));
        String city = req.param("city", null);
        JsonArray near = new JsonArray();
        JsonArray awayReservable = new JsonArray();
        List<JsonObject> more = new ArrayList<>();
        for (JsonObject park : byDistance(state.table("parks"), lat, lng, "lat", "lng")) {
            if ((reservableOnly && intOf(park, "isReserve") != 1) || (freeOnly && doubleOf(park, "price") != 0)
                    || !sameCity(city, text(park, "city"))) {
                continue;
            }
            JsonObject info = parkInfo(req, park, lat, lng);
            if (info.get("distance").getAsDouble() <= NEAR_METRES) {
                near.add(info);
            } else if (intOf(park, "isReserve") == 1) {
                awayReservable.add(info);
            } else {
                more.add(info);
            }
        }
        JsonObject moreInfo = new JsonObject();
        moreInfo.add("moreParkingList", req.page(more, 10));
        moreInfo.add("page", pageInfo(req, more.size()));
        JsonObject reply = TestServer.ok();
        reply.add("twoKilometreParkList", near);
        reply.add("twoKilometreAwayParkList", awayReservable);
        reply.add("moreParkingInfo", moreInfo);
        return reply;
    }

    /** Charging piles of the city sorted by distance: those within 2 km, and the rest paged. */
    static Object chargingPiles(Request req, ServerState state) {
        double lat = req.doubleParam("lat", Double.NaN);
        double lng = req.doubleParam("lng", Double.NaN);
        if (Double.isNaN(lat) || Double.isNaN(lng)) {
            return TestServer.fail(1, "lat and lng are required");
        }
        String city = req.param("city", null);
        JsonArray near = new JsonArray();
        List<JsonObject> more = new ArrayList<>();
        for (JsonObject pile : byDistance(state.table("chargingPiles"), lat, lng, "changingLat", "changingLng")) {
            if ("1".equals(text(pile, "isDel")) || !sameCity(city, text(pile, "changingCity"))) {
                continue;
            }
            JsonObject info = pile.deepCopy();
            double metres = distance(lat, lng, doubleOf(pile, "changingLat"), doubleOf(pile, "changingLng"));
            info.addProperty("distance", Math.round(metres));
            info.addProperty("changingPicture", req.absoluteUrl(text(pile, "changingPicture")));
            if (metres <= NEAR_METRES) {
                near.add(info);
            } else {
                more.add(info);
            }
        }
        JsonObject moreInfo = new JsonObject();
        moreInfo.add("moreChangingPileList", req.page(more, 10));
        moreInfo.add("page", pageInfo(req, more.size()));
        JsonObject reply = TestServer.ok();
        reply.add("twoKilometreChangingPileList", near);
        reply.add("moreChangingPileInfo", moreInfo);
        return reply;
    }

    /** The park parkSeq with its distance from lat/lng. */
    static Object parkDetails(Request req, ServerState state) {
        JsonObject park = state.find("parks", "parkId", req.param("parkSeq"));
        if (park == null) {
            return TestServer.fail(1, "停车场不存在");
        }
        JsonObject reply = TestServer.ok();
        reply.add("parkDetailsInfo", parkInfo(req, park, req.doubleParam("lat", doubleOf(park, "lat")),
                req.doubleParam("lng", doubleOf(park, "lng"))));
        return reply;
    }

    /** The park of the city nearest to lat/lng, and how many parks lie within 2 km. */
    static Object nearestPark(Request req, ServerState state) {
        double lat = req.doubleParam("lat", Double.NaN);
        double lng = req.doubleParam("lng", Double.NaN);
        if (Double.isNaN(lat) || Double.isNaN(lng)) {
            return TestServer.fail(1, "lat and lng are required");
        }
        String city = req.param("city", null);
        JsonObject nearest = null;
        int near = 0;
        for (JsonObject park : byDistance(state.table("parks"), lat, lng, "lat", "lng")) {
            if (!sameCity(city, text(park, "city"))) {
                continue;
            }
            if (nearest == null) {
                nearest = park;
            }
            if (distance(lat, lng, doubleOf(park, "lat"), doubleOf(park, "lng")) <= NEAR_METRES) {
                near++;
            }
        }
        JsonObject reply = TestServer.ok();
        reply.addProperty("nearParkNum", near);
        if (nearest != null) {
            reply.add("reservedParkingAreaInfo", parkInfo(req, nearest, lat, lng));
        }
        return reply;
    }

    static Object addFavorite(Request req, ServerState state) {
        String userId = req.param("userId", null);
        JsonObject park = state.find("parks", "parkId", req.param("parkId"));
        if (userId == null || state.user(userId) == null) {
            return TestServer.fail(2, "请先登录");
        }
        if (park == null) {
            return TestServer.fail(1, "停车场不存在");
        }
        if (favorite(state, userId, req.param("parkId")) != null) {
            return TestServer.fail(1, "已收藏");
        }
        addUserPark(state.table("parkFavorites"), "favoriteId", userId, park);
        return TestServer.ok();
    }

    /** Appends a row linking the user to the park, stamped now, with the table's next id. */
    private static void addUserPark(JsonArray table, String idField, String userId, JsonObject park) {
        JsonObject row = new JsonObject();
        row.addProperty(idField, nextId(table, idField));
        row.addProperty("userId", Long.parseLong(userId));
        row.addProperty("parkId", park.get("parkId").getAsInt());
        row.addProperty("createTime", LocalDateTime.now().format(TIME));
        table.add(row);
    }

    static Object cancelFavorite(Request req, ServerState state) {
        JsonObject row = favorite(state, req.param("userId"), req.param("parkId"));
        if (row == null) {
            return TestServer.fail(1, "未收藏");
        }
        state.table("parkFavorites").remove(row);
        return TestServer.ok();
    }

    static Object favoriteStatus(Request req, ServerState state) {
        JsonObject reply = TestServer.ok();
        reply.addProperty("favoriteStatus", favorite(state, req.param("userId"), req.param("parkId")) != null ? 1 : 0);
        return reply;
    }

    /** The user's favourite parks, newest first, with the distance from lat/lng when given; paged. */
    static Object favoriteList(Request req, ServerState state) {
        String userId = req.param("userId", null);
        if (userId == null) {
            return TestServer.fail(2, "请先登录");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : state.table("parkFavorites")) {
            JsonObject fav = e.getAsJsonObject();
            JsonObject park = state.find("parks", "parkId", text(fav, "parkId"));
            if (!userId.equals(text(fav, "userId")) || park == null) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.add("favoriteId", fav.get("favoriteId"));
            row.add("parkId", fav.get("parkId"));
            row.add("createTime", fav.get("createTime"));
            row.add("parkName", park.get("parkName"));
            row.add("parkAddress", park.get("parkAddress"));
            row.addProperty("distance", distanceFrom(req, park));
            rows.add(0, row);
        }
        JsonObject reply = TestServer.ok();
        reply.add("page", pageInfo(req, rows.size()));
        reply.add("parkFavoriteInfoList", req.page(rows, 10));
        return reply;
    }

    /** Records that the user set off to the park. */
    static Object addParkRecord(Request req, ServerState state) {
        String userId = req.param("userId", null);
        JsonObject park = state.find("parks", "parkId", req.param("parkId"));
        if (userId == null || state.user(userId) == null) {
            return TestServer.fail(2, "请先登录");
        }
        if (park == null) {
            return TestServer.fail(1, "停车场不存在");
        }
        addUserPark(state.table("parkRecords"), "recordId", userId, park);
        return TestServer.ok();
    }

    /** The parks of the user's parking records, newest first; paged. Status 2 for an unknown user. */
    static Object parkRecordList(Request req, ServerState state) {
        String userId = req.param("userId", null);
        if (userId == null || state.user(userId) == null) {
            return TestServer.fail(2, "请先登录");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : state.table("parkRecords")) {
            JsonObject record = e.getAsJsonObject();
            JsonObject park = state.find("parks", "parkId", text(record, "parkId"));
            if (userId.equals(text(record, "userId")) && park != null) {
                JsonObject info = parkInfo(req, park, doubleOf(park, "lat"), doubleOf(park, "lng"));
                info.addProperty("distance", distanceFrom(req, park));
                rows.add(0, info);
            }
        }
        JsonObject reply = TestServer.ok();
        reply.add("page", pageInfo(req, rows.size()));
        reply.add("parkInfoList", req.page(rows, 10));
        return reply;
    }

    /** Merchants of the park sorted by distance from lat/lng; paged. */
    static Object businessList(Request req, ServerState state) {
        String parkId = req.param("parkId", null);
        if (parkId == null || state.find("parks", "parkId", parkId) == null) {
            return TestServer.fail(1, "停车场不存在");
        }
        double lat = req.doubleParam("lat", Double.NaN);
        double lng = req.doubleParam("lng", Double.NaN);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : state.table("businesses")) {
            JsonObject b = e.getAsJsonObject();
            if (!parkId.equals(text(b, "parkId"))) {
                continue;
            }
            JsonObject row = b.deepCopy();
            row.addProperty("pictureOne", req.absoluteUrl(text(b, "pictureOne")));
            row.addProperty("distance", Double.isNaN(lat) || Double.isNaN(lng) ? 0
                    : Math.round(distance(lat, lng, doubleOf(b, "lat"), doubleOf(b, "lng"))));
            rows.add(row);
        }
        rows.sort(Comparator.comparingDouble(r -> r.get("distance").getAsDouble()));
        JsonObject reply = TestServer.ok();
        reply.add("page", pageInfo(req, rows.size()));
        reply.add("businessInfoList", req.page(rows, 10));
        return reply;
    }

    /** Goods on sale (status 1) sold at the park; this endpoint answers success with status 1. */
    static Object goodsByPark(Request req, ServerState state) {
        String parkId = req.param("parkId", null);
        if (parkId == null) {
            return TestServer.fail(0, "parkId is required");
        }
        JsonArray goods = new JsonArray();
        for (JsonElement e : state.table("goods")) {
            JsonObject g = e.getAsJsonObject();
            if (parkId.equals(text(g, "parkId")) && intOf(g, "inteGoodsStatus") == 1) {
                JsonObject copy = g.deepCopy();
                copy.addProperty("inteGoodsThumbLink", req.absoluteUrl(text(g, "inteGoodsThumbLink")));
                copy.addProperty("inteGoodsPicLink", req.absoluteUrl(text(g, "inteGoodsPicLink")));
                goods.add(copy);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 1);
        reply.addProperty("message", "成功");
        reply.add("inteGoods", goods);
        return reply;
    }

    /** A park row as the app's park beans read it: parkSeq, distance (metres), absolute picture URLs. */
    private static JsonObject parkInfo(Request req, JsonObject park, double lat, double lng) {
        JsonObject info = park.deepCopy();
        info.add("parkSeq", park.get("parkId"));
        info.addProperty("distance", Math.round(distance(lat, lng, doubleOf(park, "lat"), doubleOf(park, "lng"))));
        for (String field : PICTURES) {
            String url = text(park, field);
            info.remove(field);
            if (url != null && !url.isEmpty()) {
                info.addProperty(field, req.absoluteUrl(url));
            }
        }
        // Fields the seed may leave out: pay types (0 = money), free minutes and daily cap (-1 = unknown).
        if (!info.has("payType")) {
            info.addProperty("payType", "0");
        }
        if (!info.has("freeMinute")) {
            info.addProperty("freeMinute", -1);
        }
        if (!info.has("topFree")) {
            info.addProperty("topFree", -1);
        }
        return info;
    }

    private static long distanceFrom(Request req, JsonObject park) {
        double lat = req.doubleParam("lat", Double.NaN);
        double lng = req.doubleParam("lng", Double.NaN);
        return Double.isNaN(lat) || Double.isNaN(lng) ? 0
                : Math.round(distance(lat, lng, doubleOf(park, "lat"), doubleOf(park, "lng")));
    }

    private static JsonObject favorite(ServerState state, String userId, String parkId) {
        for (JsonElement e : state.table("parkFavorites")) {
            JsonObject fav = e.getAsJsonObject();
            if (userId != null && userId.equals(text(fav, "userId")) && parkId != null
                    && parkId.equals(text(fav, "parkId"))) {
                return fav;
            }
        }
        return null;
    }

    private static List<JsonObject> byDistance(JsonArray table, double lat, double lng, String latField,
                                               String lngField) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : table) {
            rows.add(e.getAsJsonObject());
        }
        rows.sort(Comparator.comparingDouble(
                r -> distance(lat, lng, doubleOf(r, latField), doubleOf(r, lngField))));
        return rows;
    }

    /** The page currentPage (from 1) of pageSize rows (default 10). */
    static JsonObject pageInfo(Request req, int total) {
        JsonObject page = new JsonObject();
        page.addProperty("totalCount", total);
        page.addProperty("currentPage", Math.max(1, req.intParam("currentPage", 1)));
        page.addProperty("pageSize", Math.max(1, req.intParam("pageSize", 10)));
        return page;
    }

    private static long nextId(JsonArray table, String field) {
        long max = 0;
        for (JsonElement e : table) {
            JsonElement id = e.getAsJsonObject().get(field);
            if (id != null && !id.isJsonNull()) {
                max = Math.max(max, id.getAsLong());
            }
        }
        return max + 1;
    }

    /** True when no city is asked for or the two names match with or without the trailing 市. */
    private static boolean sameCity(String asked, String city) {
        if (asked == null || asked.trim().isEmpty()) {
            return true;
        }
        return bare(asked).equals(bare(city));
    }

    private static String bare(String city) {
        String s = city == null ? "" : city.trim();
        return s.endsWith("市") ? s.substring(0, s.length() - 1) : s;
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2)
                + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static int intOf(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static double doubleOf(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }
}
