// Stand-in for the app's server (not to be had): points (积分) endpoints: recommended goods of a city, the points
// history (paged), the points mall grouped by park, one goods, redeeming goods for points (points spent, stock taken,
// a voucher record made) and the exchange records, and the points recharge, whose WeChat prepay order stays unpaid.
// Check-in, the points total and the recharge rules are AccountRoutes' (/gift/getMyIntegralRules), the task rules
// ReportRoutes', the goods of a park ParkRoutes'.
package com.dratavik.parkingwe.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.dratavik.parkingwe.server.ServerState.TIME;
import static com.dratavik.parkingwe.server.ServerState.text;

public final class PointsRoutes {


    private PointsRoutes() {
    }

    public static void register(TestServer server) {
        server.route("/integrationGood/getInteRcCityGoods", PointsRoutes::cityGoods);
        server.route("/gift/getMyIntegralRecord", PointsRoutes::history);
        server.route("/integrationGood/listOfMallIntegrationGoods", PointsRoutes::mallGoods);
        server.route("/integrationGood/getIntegrationGoodsById", PointsRoutes::goodsById);
        server.route("/exchangeRecord/exchangeIntegrationGoods", PointsRoutes::exchange);
        server.route("/exchangeRecord/getInteVoucherRecordByUserId", PointsRoutes::exchangeRecords);
        server.route("/baishijin/integrationRecharge", PointsRoutes::recharge);
    }

    /** Goods on sale in the city (the platform's goods, parkId 0, in every city); status 3 when there are none. */
    static Object cityGoods(Request req, ServerState state) {
        String city = req.param("city", "");
        JsonArray list = new JsonArray();
        for (JsonElement e : state.table("goods")) {
            JsonObject g = e.getAsJsonObject();
            JsonObject park = state.find("parks", "parkId", text(g, "parkId"));
            if (onSale(g) && (park == null ? "0".equals(text(g, "parkId")) : city.equals(text(park, "city")))) {
                list.add(goodsCopy(req, g));
            }
        }
        if (list.size() == 0) {
            return TestServer.fail(3, "本城市暂无商品");
        }
        JsonObject reply = TestServer.fail(1, "成功");
        reply.add("inteGoods", list);
        return reply;
    }

    /** The user's points and their history, newest first, one page (code 100 = success). */
    static Object history(Request req, ServerState state) {
        JsonObject user = state.user(req.param("userId"));
        JsonObject reply = new JsonObject();
        if (user == null) {
            reply.addProperty("code", 101);
            reply.addProperty("msg", "用户不存在");
            return reply;
        }
        String userId = text(user, "appuserInfoId");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : state.table("integralRecords")) {
            if (userId.equals(text(e.getAsJsonObject(), "appuserIntergrationUser"))) {
                rows.add(e.getAsJsonObject());
            }
        }
        int n = 0;
        for (JsonElement e : state.table("signRecords")) {
            JsonObject sign = e.getAsJsonObject();
            if (userId.equals(text(sign, "userId"))) {
                rows.add(record(userId, "SIGN" + (++n), "每日签到", sign.get("points").getAsInt(),
                        LocalDateTime.parse(text(sign, "time"), TIME)));
            }
        }
        rows.sort(Comparator.comparingLong((JsonObject r) -> Long.parseLong(text(r, "appuserIntergrationCreatetime"))).reversed());
        int pageSize = Math.max(1, req.intParam("pageSize", 10));
        int from = (Math.max(1, req.intParam("currentPage", 1)) - 1) * pageSize;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(rows.size(), from + pageSize); i++) {
            page.add(rows.get(i).deepCopy());
        }
        JsonObject pageBean = new JsonObject();
        pageBean.addProperty("totalCount", rows.size());
        JsonObject data = new JsonObject();
        data.addProperty("appuserInfoSurpulsBalance", AccountRoutes.points(user));
        data.add("page", pageBean);
        data.add("tUserAppuserIntergration", page);
        reply.addProperty("code", 100);
        reply.add("data", data);
        return reply;
    }

    /** Parks that sell goods, nearest first, each with its goods on sale. */
    static Object mallGoods(Request req, ServerState state) {
        double lat = req.doubleParam("lat", 0);
        double lng = req.doubleParam("lng", 0);
        Map<JsonObject, JsonArray> byPark = new LinkedHashMap<>();
        for (JsonElement e : state.table("goods")) {
            JsonObject g = e.getAsJsonObject();
            JsonObject park = state.find("parks", "parkId", text(g, "parkId"));
            if (park != null && onSale(g)) {
                byPark.computeIfAbsent(park, k -> new JsonArray()).add(goodsCopy(req, g));
            }
        }
        List<JsonObject> parks = new ArrayList<>(byPark.keySet());
        parks.sort(Comparator.comparingDouble(p -> ParkRoutes.distance(lat, lng,
                p.get("lat").getAsDouble(), p.get("lng").getAsDouble())));
        JsonArray sellers = new JsonArray();
        for (JsonObject park : parks) {
            JsonObject seller = new JsonObject();
            seller.addProperty("placeInfoName", text(park, "parkName"));
            seller.add("placeInfoSeq", park.get("parkId"));
            seller.add("inteGoods", byPark.get(park));
            sellers.add(seller);
        }
        JsonObject reply = TestServer.fail(1, "成功");
        reply.add("mallSellerGoods", sellers);
        return reply;
    }

    /** One goods, as a one-element list. */
    static Object goodsById(Request req, ServerState state) {
        JsonObject g = state.find("goods", "inteGoodsId", req.param("inteGoodsId"));
        if (g == null) {
            return TestServer.fail(2, "商品不存在");
        }
        JsonArray list = new JsonArray();
        list.add(goodsCopy(req, g));
        JsonObject reply = TestServer.fail(1, "成功");
        reply.add("inteGoods", list);
        return reply;
    }

    /** Redeems goods: refused when off sale, sold out or the user has too few points; else spends the points. */
    static Object exchange(Request req, ServerState state) {
        JsonObject user = state.user(req.param("userId"));
        JsonObject g = state.find("goods", "inteGoodsId", req.param("inteGoodsId"));
        if (user == null) {
            return TestServer.fail(2, "用户不存在");
        }
        if (g == null || !onSale(g)) {
            return TestServer.fail(2, "商品已下架");
        }
        if (g.get("inteGoodsNumLeft").getAsInt() <= 0) {
            return TestServer.fail(3, "商品已兑完");
        }
        int need = g.get("inteGoodsRequirePoints").getAsInt();
        int have = AccountRoutes.points(user);
        if (have < need) {
            return TestServer.fail(4, "积分不足");
        }
        user.addProperty("userIntegrationNumber", have - need);
        g.addProperty("inteGoodsNumLeft", g.get("inteGoodsNumLeft").getAsInt() - 1);
        LocalDateTime time = LocalDateTime.now();
        String now = time.format(TIME);
        JsonObject park = state.find("parks", "parkId", text(g, "parkId"));
        JsonArray records = state.table("inteVoucherRecords");
        int id = 900 + records.size() + 1;
        JsonObject v = new JsonObject();
        v.addProperty("inteVoucId", id);
        v.add("inteVoucUserId", user.get("appuserInfoId"));
        v.add("inteVoucUserPhone", user.get("appuserInfoPhone"));
        v.add("inteVoucGoodsId", g.get("inteGoodsId"));
        v.add("inteVoucGoodsName", g.get("inteGoodsName"));
        v.add("inteVoucGoodsDescr", g.get("inteGoodsDescr"));
        v.add("inteVoucGoodsType", g.get("inteGoodsType"));
        v.addProperty("inteVoucPayPoints", need);
        v.addProperty("inteVoucPayTime", now);
        v.addProperty("inteVoucRandCode", state.newCode("voucher" + id, 8));
        v.addProperty("inteVoucCodeUrl", "/files/qr_" + id + ".png");
        v.addProperty("inteVoucStatus", "1");
        v.add("inteGoodsRequirePoints", g.get("inteGoodsRequirePoints"));
        v.add("inteGoodsThumbLink", g.get("inteGoodsThumbLink"));
        v.add("inteGoodsDateStart", g.get("inteGoodsDateStart"));
        v.add("inteGoodsDateEnd", g.get("inteGoodsDateEnd"));
        v.add("inteSellerName", g.get("inteSellerName"));
        v.addProperty("inteSellerAddr", park == null ? "" : text(park, "parkAddress"));
        v.add("inteSellerParkId", g.get("parkId"));
        records.add(v);
        state.table("integralRecords").add(record(text(user, "appuserInfoId"), "EX" + id,
                "兑换" + text(g, "inteGoodsName"), -need, time));
        JsonObject seller = new JsonObject();
        seller.add("inteSellerId", g.get("inteGoodsSellerId"));
        seller.add("inteSellerName", g.get("inteSellerName"));
        seller.add("inteSellerAddr", v.get("inteSellerAddr"));
        seller.add("inteSellerParkId", g.get("parkId"));
        seller.addProperty("inteSellerParkName", park == null ? "" : text(park, "parkName"));
        JsonObject reply = TestServer.fail(1, "兑换成功");
        reply.add("inteGoods", goodsCopy(req, g));
        reply.add("inteVoucherRecord", voucherCopy(req, v));
        reply.add("inteSeller", seller);
        return reply;
    }

    /** The user's exchange records, newest first. */
    static Object exchangeRecords(Request req, ServerState state) {
        String userId = req.param("userId", "");
        JsonArray list = new JsonArray();
        for (JsonElement e : state.table("inteVoucherRecords")) {
            JsonObject v = e.getAsJsonObject();
            if (userId.equals(text(v, "inteVoucUserId"))) {
                list.add(voucherCopy(req, v));
            }
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = list.size() - 1; i >= 0; i--) {
            newestFirst.add(list.get(i));
        }
        JsonObject reply = TestServer.fail(1, "成功");
        reply.add("inteVoucherRecords", newestFirst);
        return reply;
    }

    /** A WeChat prepay order for buying points with money (yuan); the points come only when it is paid. */
    static Object recharge(Request req, ServerState state) {
        JsonObject user = state.user(req.param("userId"));
        if (user == null) {
            return TestServer.fail(1, "用户不存在");
        }
        double fee = req.doubleParam("totalFee", 0);
        JsonObject rule = null;
        for (JsonElement e : state.table("integralChargeRules")) {
            if (e.getAsJsonObject().get("intergrationMoney").getAsDouble() == fee) {
                rule = e.getAsJsonObject();
            }
        }
        if (rule == null) {
            return TestServer.fail(2, "充值金额不正确");
        }
        JsonArray orders = state.table("integralRecharges");
        String prepayId = "wxPOINTS" + (orders.size() + 1);
        JsonObject order = new JsonObject();
        order.addProperty("prepayid", prepayId);
        order.add("userId", user.get("appuserInfoId"));
        order.addProperty("totalFee", fee);
        order.addProperty("points", rule.get("obtainIntergrationNum").getAsInt() + rule.get("presentIntergrationNum").getAsInt());
        order.addProperty("parkSeq", req.param("parkSeq", ""));
        order.addProperty("body", req.param("body", ""));
        order.addProperty("status", "0");
        order.addProperty("createTime", LocalDateTime.now().format(TIME));
        orders.add(order);
        JsonObject reply = TestServer.ok("订单已创建，请在微信中完成支付");
        reply.addProperty("prepayid", prepayId);
        return reply;
    }

    private static boolean onSale(JsonObject g) {
        return g.get("inteGoodsStatus").getAsInt() == 1;
    }

    private static JsonObject goodsCopy(Request req, JsonObject g) {
        JsonObject copy = g.deepCopy();
        copy.addProperty("inteGoodsThumbLink", req.absoluteUrl(text(g, "inteGoodsThumbLink")));
        copy.addProperty("inteGoodsPicLink", req.absoluteUrl(text(g, "inteGoodsPicLink")));
        return copy;
    }

    private static JsonObject voucherCopy(Request req, JsonObject v) {
        JsonObject copy = v.deepCopy();
        copy.addProperty("inteVoucCodeUrl", req.absoluteUrl(text(v, "inteVoucCodeUrl")));
        copy.addProperty("inteGoodsThumbLink", req.absoluteUrl(text(v, "inteGoodsThumbLink")));
        return copy;
    }

    /** A history row; the app reads the time as epoch milliseconds. */
    private static JsonObject record(String userId, String id, String name, int num, LocalDateTime time) {
        JsonObject r = new JsonObject();
        r.addProperty("appuserIntergrationId", id);
        r.addProperty("appuserIntergrationUser", Integer.parseInt(userId));
        r.addProperty("appuserIntergrationName", name);
        r.addProperty("appuserIntergrationNum", num);
        r.addProperty("appuserIntergrationNumDesc", (num >= 0 ? "+" : "") + num);
        r.addProperty("appuserIntergrationType", num >= 0 ? "1" : "2");
        r.addProperty("appuserIntergrationCreatetime",
                String.valueOf(time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()));
        return r;
    }
}
