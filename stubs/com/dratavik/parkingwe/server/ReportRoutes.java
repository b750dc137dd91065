// Stand-in for the app's server (not to be had): the report endpoints (reward rules, report a new parking lot with
// its photos, the park list to correct near a point or by name, a park's details for correction, submitted
// corrections), answered from the TestServer's state: parks come from "parks", reports go to "placeReports" and
// "placeAmendments".
package com.dratavik.parkingwe.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import static com.dratavik.parkingwe.server.ServerState.TIME;

public final class ReportRoutes {

    private static final String[] PICTURES = {"pictureOneFile", "pictureTwoFile", "pictureThreeFile"};
    /** The park classes by code: code "1" is the first name; parks hold the name, the correction form the code. */
    private static final List<String> CLASSES = Arrays.asList("住宅", "写字楼", "公共机构", "商业", "商住两用", "商写两用",
            "旅游景点");

    private ReportRoutes() {
    }

    public static void register(TestServer server) {
        server.route("/integrationReward/listOfInteRewardRule", ReportRoutes::rewardRules);
        server.route("/report/addPlaceInfo.do", ReportRoutes::addPlace);
        server.route("/share/getUserPlaceInfoconreadByLngAndLat", ReportRoutes::placesNear);
        server.route("/share/getUserPlaceInfoconreadLikeName", ReportRoutes::placesByName);
        server.route("/report/parkingDetail", ReportRoutes::parkingDetail);
        server.route("/report/submitAmendments.do", ReportRoutes::submitAmendments);
    }

    /** The reward rules in force (effectiveFlag 1); this endpoint answers success with status 1. */
    static Object rewardRules(Request req, ServerState state) {
        JsonArray rules = new JsonArray();
        for (JsonElement e : state.table("inteRewardRules")) {
            if (e.getAsJsonObject().get("effectiveFlag").getAsInt() == 1) {
                rules.add(e.deepCopy());
            }
        }
        JsonObject reply = TestServer.fail(1, "成功");
        reply.add("inteRewardRules", rules);
        return reply;
    }

    /** A new parking lot reported by a user, kept for review with the names and sizes of its photos. */
    static Object addPlace(Request req, ServerState state) {
        if (state.user(req.param("userId")) == null) {
            return TestServer.fail(1, "用户不存在");
        }
        String name = req.param("parkName", "");
        if (name.trim().isEmpty() || req.param("address", "").trim().isEmpty()) {
            return TestServer.fail(1, "停车场名称和地址不能为空");
        }
        if (req.file(PICTURES[0]) == null) {
            return TestServer.fail(1, "最少应添加一张图片");
        }
        JsonObject report = copyParams(req, "parkName", "lng", "lat", "address", "placeClass", "numberic", "price",
                "priceType", "cityName", "areaName", "charge", "cityLevel", "openingTimes", "placeFreehour",
                "placeTopfree", "payment", "placeFlag", "height", "placeInfoPhone");
        report.addProperty("reportId", state.table("placeReports").size() + 1);
        report.addProperty("userId", Integer.parseInt(req.param("userId")));
        report.add("pictures", pictures(req));
        report.addProperty("status", "待审核");
        report.addProperty("createTime", LocalDateTime.now().format(TIME));
        state.table("placeReports").add(report);
        return TestServer.ok();
    }

    /** Parks of the city nearest the point first, one page (currentPage from 1); status 3 when there are none. */
    static Object placesNear(Request req, ServerState state) {
        String city = req.param("city", null);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : state.table("parks")) {
            JsonObject park = e.getAsJsonObject();
            if (city == null || city.equals(park.get("city").getAsString())) {
                found.add(park);
            }
        }
        sortByDistance(found, req);
        int pageSize = Math.max(1, req.intParam("pageSize", 10));
        int from = (Math.max(1, req.intParam("currentPage", 1)) - 1) * pageSize;
        if (from >= found.size()) {
            return TestServer.fail(3, "没有找到停车场");
        }
        JsonObject reply = places(req, found.subList(from, Math.min(found.size(), from + pageSize)));
        JsonObject page = new JsonObject();
        page.addProperty("totalCount", found.size());
        page.addProperty("currentPage", from / pageSize + 1);
        page.addProperty("pageSize", pageSize);
        reply.add("page", page);
        return reply;
    }

    /** Parks whose name contains placeInfoName, nearest the point first; status 3 when there are none. */
    static Object placesByName(Request req, ServerState state) {
        String name = req.param("placeInfoName", "").trim();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : state.table("parks")) {
            JsonObject park = e.getAsJsonObject();
            if (!name.isEmpty() && park.get("parkName").getAsString().contains(name)) {
                found.add(park);
            }
        }
        if (found.isEmpty()) {
            return TestServer.fail(3, "没有找到停车场");
        }
        sortByDistance(found, req);
        return places(req, found);
    }

    /** The park's current details as the correction form shows them. */
    static Object parkingDetail(Request req, ServerState state) {
        JsonObject park = state.find("parks", "parkId", req.param("parkId"));
        if (park == null) {
            return TestServer.fail(1, "停车场不存在");
        }
        JsonObject info = new JsonObject();
        info.addProperty("parkId", park.get("parkId").getAsInt());
        info.addProperty("parkName", park.get("parkName").getAsString());
        info.addProperty("placeClass", classCode(park));
        info.addProperty("numberic", park.get("totalNum").getAsInt());
        info.addProperty("price", park.get("price").getAsDouble());
        info.addProperty("priceType", park.get("priceType").getAsString());
        info.addProperty("charge", text(park, "chargeDescription"));
        return TestServer.ok("parkingInfo", info);
    }

    /** A correction of an existing park (problemType 2 info, 3 place, 4 pictures, 5 does not exist), kept for review. */
    static Object submitAmendments(Request req, ServerState state) {
        if (state.user(req.param("userId")) == null) {
            return TestServer.fail(1, "用户不存在");
        }
        if (state.find("parks", "parkId", req.param("parkId")) == null) {
            return TestServer.fail(1, "停车场不存在");
        }
        int problemType = req.intParam("problemType", 0);
        if (problemType < 2 || problemType > 5) {
            return TestServer.fail(1, "问题类型错误");
        }
        if (problemType == 4 && req.file(PICTURES[0]) == null) {
            return TestServer.fail(1, "最少应添加一张图片");
        }
        JsonObject amendment = copyParams(req, "parkName", "lng", "lat", "placeClass", "numberic", "price", "priceType",
                "charge", "cityName", "areaName", "adviseName", "address", "openingTimes", "placeFreehour",
                "placeTopfree", "payment", "placeFlag", "height", "placeInfoPhone");
        amendment.addProperty("amendmentId", state.table("placeAmendments").size() + 1);
        amendment.addProperty("userId", Integer.parseInt(req.param("userId")));
        amendment.addProperty("parkId", Integer.parseInt(req.param("parkId")));
        amendment.addProperty("problemType", problemType);
        amendment.add("pictures", pictures(req));
        amendment.addProperty("createTime", LocalDateTime.now().format(TIME));
        state.table("placeAmendments").add(amendment);
        return TestServer.ok();
    }

    private static JsonObject places(Request req, List<JsonObject> parks) {
        JsonArray list = new JsonArray();
        for (JsonObject park : parks) {
            JsonObject place = new JsonObject();
            place.addProperty("placeInfoSeq", park.get("parkId").getAsInt());
            place.addProperty("placeInfoName", park.get("parkName").getAsString());
            place.addProperty("placeInfoAddress", park.get("parkAddress").getAsString());
            place.addProperty("placeInfoLat", park.get("lat").getAsDouble());
            place.addProperty("placeInfoLng", park.get("lng").getAsDouble());
            place.addProperty("placeInfoClass", classCode(park));
            place.addProperty("placeInfoNumberic", park.get("totalNum").getAsInt());
            place.addProperty("placeInfoPrice", park.get("price").getAsDouble());
            place.addProperty("placeActionPricetype", park.get("priceType").getAsString());
            place.addProperty("placeInfoCharge", text(park, "chargeDescription"));
            place.addProperty("openingTimes", text(park, "openingTimes"));
            place.addProperty("placeInfoPhone", text(park, "placeInfoPhone"));
            place.addProperty("payment", text(park, "payment"));
            place.addProperty("placeFlag", text(park, "placeFlag"));
            place.addProperty("height", text(park, "height"));
            place.addProperty("placeInfoPictureone", req.absoluteUrl(text(park, "pictureOne")));
            list.add(place);
        }
        return TestServer.ok("userPlaceInfoconread", list);
    }

    private static void sortByDistance(List<JsonObject> parks, Request req) {
        final double lat = req.doubleParam("lat", 0);
        final double lng = req.doubleParam("lng", 0);
        parks.sort(Comparator.comparingDouble(p -> ParkRoutes.distance(lat, lng,
                p.get("lat").getAsDouble(), p.get("lng").getAsDouble())));
    }

    private static String classCode(JsonObject park) {
        return String.valueOf(CLASSES.indexOf(text(park, "parkClass")) + 1);
    }

    private static JsonObject copyParams(Request req, String... names) {
        JsonObject o = new JsonObject();
        for (String name : names) {
            if (req.param(name) != null) {
                o.addProperty(name, req.param(name));
            }
        }
        return o;
    }

    private static JsonArray pictures(Request req) {
        JsonArray list = new JsonArray();
        for (String field : PICTURES) {
            Request.Upload upload = req.file(field);
            if (upload != null) {
                JsonObject picture = new JsonObject();
                picture.addProperty("field", field);
                picture.addProperty("fileName", upload.fileName);
                picture.addProperty("size", upload.content.length);
                list.add(picture);
            }
        }
        return list;
    }

    private static String text(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
