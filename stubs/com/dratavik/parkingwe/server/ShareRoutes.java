// Stand-in for the app's server (not to be had): shared parking spaces (共享车位) of the sharedSpaces table, each at a
// park of the parks table: the list (paged, last refreshed first), search by park name, details (distance, my
// favourite flag, views counted), favourites, publishing and editing with photos (multipart files, kept in uploads),
// my spaces, refresh and withdraw. Space status: "0" shown, "1" taken down by the operator, "2" withdrawn by its owner.
// The place lookups of the publish form are ReportRoutes'.
package com.dratavik.parkingwe.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import static com.dratavik.parkingwe.server.ServerState.TIME;
import static com.dratavik.parkingwe.server.ServerState.text;

public final class ShareRoutes {

    private static final String[] FILES = {"pictureOneFile", "pictureTwoFile", "pictureThreeFile", "pictureFourFile", "pictureFiveFile"};
    private static final String[] URLS = {"detailImageUrlOne", "detailImageUrlTwo", "detailImageUrlThree", "detailImageUrlFour", "detailImageUrlFive"};

    private ShareRoutes() {
    }

    public static void register(TestServer server) {
        server.route("/share/listOfSharedParkingSpace", ShareRoutes::list);
        server.route("/share/getSharedParkingSpaceLikeName", ShareRoutes::search);
        server.route("/share/getSharedParkingSpaceById", ShareRoutes::details);
        server.route("/share/insertFavoriteRecord", ShareRoutes::addFavorite);
        server.route("/share/deleteFavoriteRecord", ShareRoutes::deleteFavorite);
        server.route("/share/listOfMySharedParkingFavoriteRecord", ShareRoutes::favorites);
        server.route("/share/insertSharedParkingSpace", ShareRoutes::publish);
        server.route("/share/updateMySharedParkingSpace", ShareRoutes::update);
        server.route("/share/listOfMySharedParkingSpace", ShareRoutes::mySpaces);
        server.route("/share/refreshSharedParkingSpace", ShareRoutes::refresh);
        server.route("/share/updateSharedParkingSpaceStatus", ShareRoutes::withdraw);
    }

    /** Shown spaces, last refreshed first, one page; status 3 when there are none. */
    static Object list(Request req, ServerState state) {
        List<JsonObject> found = shown(state, null);
        if (found.isEmpty()) {
            return TestServer.fail(3, "暂无共享车位");
        }
        return page(req, state, found);
    }

    /** Shown spaces whose park name contains the text: 100 for an empty text, 101 when nothing matches. */
    static Object search(Request req, ServerState state) {
        String name = req.param("placeInfoName", "").trim();
        if (name.isEmpty()) {
            return TestServer.fail(100, "请输入搜索内容");
        }
        List<JsonObject> found = shown(state, name);
        if (found.isEmpty()) {
            return TestServer.fail(101, "没有找到相关车位");
        }
        return page(req, state, found);
    }

    /** One space with its distance from lat/lng and whether the user keeps it as a favourite; counts a view. */
    static Object details(Request req, ServerState state) {
        JsonObject space = state.find("sharedSpaces", "sharedId", req.param("sharedId"));
        if (space == null || "2".equals(text(space, "status"))) {
            return TestServer.fail(1, "该车位不存在");
        }
        space.addProperty("browseNum", space.get("browseNum").getAsInt() + 1);
        JsonObject info = spaceInfo(req, state, space);
        JsonObject park = state.find("parks", "parkId", text(space, "placeInfoSeq"));
        info.addProperty("distance", Math.round(ParkRoutes.distance(req.doubleParam("lat", 0), req.doubleParam("lng", 0),
                park.get("lat").getAsDouble(), park.get("lng").getAsDouble())));
        info.addProperty("favoriteFlag", favorite(state, req.param("userId"), text(space, "sharedId")) != null ? "1" : "0");
        return TestServer.ok("sharedParkingSpace", info);
    }

    static Object addFavorite(Request req, ServerState state) {
        JsonObject user = state.user(req.param("userId"));
        JsonObject space = state.find("sharedSpaces", "sharedId", req.param("sharedId"));
        if (user == null || space == null) {
            return TestServer.fail(1, "收藏失败");
        }
        if (favorite(state, req.param("userId"), req.param("sharedId")) != null) {
            return TestServer.fail(2, "已收藏");
        }
        JsonArray favorites = state.table("sharedFavorites");
        JsonObject fav = new JsonObject();
        fav.addProperty("favId", 800 + favorites.size() + 1);
        fav.add("userId", user.get("appuserInfoId"));
        fav.add("sharedId", space.get("sharedId"));
        fav.addProperty("createTime", LocalDateTime.now().format(TIME));
        favorites.add(fav);
        return TestServer.ok("收藏成功");
    }

    static Object deleteFavorite(Request req, ServerState state) {
        JsonObject fav = favorite(state, req.param("userId"), req.param("sharedId"));
        if (fav == null) {
            return TestServer.fail(1, "未收藏该车位");
        }
        state.table("sharedFavorites").remove(fav);
        return TestServer.ok("已取消收藏");
    }

    /** The user's favourites with their space's fields; status 3 when there are none. */
    static Object favorites(Request req, ServerState state) {
        String userId = req.param("userId", "");
        JsonArray list = new JsonArray();
        for (JsonElement e : state.table("sharedFavorites")) {
            JsonObject fav = e.getAsJsonObject();
            JsonObject space = state.find("sharedSpaces", "sharedId", text(fav, "sharedId"));
            if (userId.equals(text(fav, "userId")) && space != null && !"2".equals(text(space, "status"))) {
                JsonObject row = spaceInfo(req, state, space);
                row.add("favId", fav.get("favId"));
                row.add("userId", fav.get("userId"));
                row.add("createTime", fav.get("createTime"));
                list.add(row);
            }
        }
        if (list.size() == 0) {
            return TestServer.fail(3, "暂无收藏");
        }
        return TestServer.ok("sharedParkingFavoriteRecord", list);
    }

    /** A new shown space at a park from the form and at least one photo; a missing field is refused. */
    static Object publish(Request req, ServerState state) {
        JsonObject space = new JsonObject();
        JsonArray spaces = state.table("sharedSpaces");
        int id = 700;
        for (JsonElement e : spaces) {
            id = Math.max(id, e.getAsJsonObject().get("sharedId").getAsInt());
        }
        space.addProperty("sharedId", id + 1);
        String refused = fill(req, state, space);
        if (refused != null) {
            return TestServer.fail(1, refused);
        }
        String now = String.valueOf(System.currentTimeMillis());
        space.addProperty("status", "0");
        space.addProperty("cause", "");
        space.addProperty("browseNum", 0);
        space.addProperty("createTime", now);
        space.addProperty("updateTime", now);
        spaces.add(space);
        JsonObject reply = TestServer.ok("发布成功");
        reply.add("sharedParkingSpace", spaceInfo(req, state, space));
        return reply;
    }

    /** The owner's changes to a space; its photos are replaced by the ones sent. */
    static Object update(Request req, ServerState state) {
        JsonObject space = state.find("sharedSpaces", "sharedId", req.param("sharedId"));
        if (space == null || !text(space, "userId").equals(req.param("userId"))) {
            return TestServer.fail(2, "该车位不存在");
        }
        JsonObject changed = space.deepCopy();
        for (String url : URLS) {
            changed.remove(url);
        }
        String refused = fill(req, state, changed);
        if (refused != null) {
            return TestServer.fail(1, refused);
        }
        changed.addProperty("updateTime", String.valueOf(System.currentTimeMillis()));
        for (String key : new ArrayList<>(space.keySet())) {
            space.remove(key);
        }
        for (String key : changed.keySet()) {
            space.add(key, changed.get(key));
        }
        return TestServer.ok("修改成功");
    }

    /** The user's spaces (shown and taken down), newest first; status 3 when there are none. */
    static Object mySpaces(Request req, ServerState state) {
        String userId = req.param("userId", "");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : state.table("sharedSpaces")) {
            JsonObject space = e.getAsJsonObject();
            if (userId.equals(text(space, "userId")) && !"2".equals(text(space, "status"))) {
                mine.add(space);
            }
        }
        if (mine.isEmpty()) {
            return TestServer.fail(3, "暂无发布的车位");
        }
        mine.sort(Comparator.comparingLong((JsonObject s) -> Long.parseLong(text(s, "createTime"))).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject space : mine) {
            list.add(spaceInfo(req, state, space));
        }
        return TestServer.ok("sharedParkingSpace", list);
    }

    /** Puts a shown space at the top of the list. */
    static Object refresh(Request req, ServerState state) {
        JsonObject space = state.find("sharedSpaces", "sharedId", req.param("sharedId"));
        if (space == null || !"0".equals(text(space, "status"))) {
            return TestServer.fail(1, "该车位不能刷新");
        }
        space.addProperty("updateTime", String.valueOf(System.currentTimeMillis()));
        return TestServer.ok("刷新成功");
    }

    /** The owner withdraws a space: it leaves every list. */
    static Object withdraw(Request req, ServerState state) {
        JsonObject space = state.find("sharedSpaces", "sharedId", req.param("sharedId"));
        if (space == null || "2".equals(text(space, "status"))) {
            return TestServer.fail(1, "该车位不存在");
        }
        space.addProperty("status", "2");
        space.addProperty("updateTime", String.valueOf(System.currentTimeMillis()));
        return TestServer.ok("删除成功");
    }

    /** Copies the form into the space; the reason when a field is missing or wrong, else null. */
    private static String fill(Request req, ServerState state, JsonObject space) {
        JsonObject user = state.user(req.param("userId"));
        JsonObject park = state.find("parks", "parkId", req.param("placeInfoSeq"));
        if (user == null) {
            return "请先登录";
        }
        if (park == null) {
            return "请选择停车场";
        }
        BigDecimal price;
        try {
            price = new BigDecimal(req.param("price", "").trim());
        } catch (NumberFormatException e) {
            return "请输入价格";
        }
        if (price.signum() <= 0) {
            return "价格必须大于0";
        }
        if (req.param("contactName", "").isEmpty() || req.param("contactPhone", "").isEmpty()) {
            return "请填写联系人和电话";
        }
        if (req.file(FILES[0]) == null || req.file(FILES[0]).content.length == 0) {
            return "最少应添加一张图片";
        }
        space.add("userId", user.get("appuserInfoId"));
        space.add("placeInfoSeq", park.get("parkId"));
        space.addProperty("spaceType", req.param("spaceType", "1"));
        space.addProperty("sharedDateType", req.param("sharedDateType", "0"));
        space.addProperty("sharedTimePeriod", req.param("sharedTimePeriod", "全天"));
        space.addProperty("price", price);
        space.addProperty("description", req.param("description", ""));
        space.addProperty("contactName", req.param("contactName"));
        space.addProperty("contactPhone", req.param("contactPhone"));
        for (int i = 0; i < FILES.length; i++) {
            Request.Upload photo = req.file(FILES[i]);
            if (photo != null && photo.content.length > 0) {
                String path = state.keepUpload("share_" + text(space, "sharedId"), photo);
                space.addProperty(URLS[i], path);
            }
        }
        return null;
    }

    /** Shown spaces (park name containing name, when given), last refreshed first. */
    private static List<JsonObject> shown(ServerState state, String name) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : state.table("sharedSpaces")) {
            JsonObject space = e.getAsJsonObject();
            JsonObject park = state.find("parks", "parkId", text(space, "placeInfoSeq"));
            if ("0".equals(text(space, "status")) && park != null
                    && (name == null || text(park, "parkName").contains(name))) {
                found.add(space);
            }
        }
        found.sort(Comparator.comparingLong((JsonObject s) -> Long.parseLong(text(s, "updateTime"))).reversed());
        return found;
    }

    private static JsonObject page(Request req, ServerState state, List<JsonObject> found) {
        JsonArray list = new JsonArray();
        for (JsonElement e : req.page(found, 10)) {
            list.add(spaceInfo(req, state, e.getAsJsonObject()));
        }
        JsonObject reply = TestServer.ok();
        reply.add("page", ParkRoutes.pageInfo(req, found.size()));
        reply.add("sharedParkingSpace", list);
        return reply;
    }

    /** A space as the app's SharedParkingSpace reads it: with its park's name, address and position. */
    private static JsonObject spaceInfo(Request req, ServerState state, JsonObject space) {
        JsonObject info = space.deepCopy();
        JsonObject park = state.find("parks", "parkId", text(space, "placeInfoSeq"));
        if (park != null) {
            info.add("placeInfoName", park.get("parkName"));
            info.add("placeInfoAddress", park.get("parkAddress"));
            info.add("placeInfoLat", park.get("lat"));
            info.add("placeInfoLng", park.get("lng"));
        }
        for (String url : URLS) {
            if (space.has(url)) {
                info.addProperty(url, req.absoluteUrl(text(space, url)));
            }
        }
        return info;
    }

    private static JsonObject favorite(ServerState state, String userId, String sharedId) {
        for (Iterator<JsonElement> it = state.table("sharedFavorites").iterator(); it.hasNext(); ) {
            JsonObject fav = it.next().getAsJsonObject();
            if (text(fav, "userId").equals(userId) && text(fav, "sharedId").equals(sharedId)) {
                return fav;
            }
        }
        return null;
    }
}
