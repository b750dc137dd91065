// Stand-in for the app's server (not to be had): the endpoints the web pages' payment actions call (the booking
// payment dialog: vouchers, booking orders, points payment, WeChat prepay ids; the traffic-fine prepay id),
// answered from the users, orders, vouchers and prepays tables. Endpoints other areas call too are added only if no
// area serves them yet.
package com.dratavik.parkingwe.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;

import static com.dratavik.parkingwe.server.ServerState.ID_TIME;
import static com.dratavik.parkingwe.server.ServerState.MINUTE;
import static com.dratavik.parkingwe.server.ServerState.TIME;
import static com.dratavik.parkingwe.server.ServerState.text;

public final class WebRoutes {


    private WebRoutes() {
    }

    public static void register(TestServer server) {
        server.route("/illegal/getPrePayId", WebRoutes::finePrepay);
        server.route("/order/postIntegraAppPayOrder", WebRoutes::payWithPoints);
        server.sharedRoute("/order/getPrePayId.do", WebRoutes::orderPrepay);
        server.sharedRoute("/order/postBookParkOrder.do", WebRoutes::bookOrder);
        server.sharedRoute("/order/postIntegraAppBookPayOrder", WebRoutes::bookAndPayWithPoints);
        server.sharedRoute("/scan/parkingVoucherList", WebRoutes::voucherList);
    }

    /** A WeChat prepay id for a traffic fine (outTradeNo is the fine's order id). */
    static Object finePrepay(Request req, ServerState state) {
        return prepay(req, state);
    }

    /** A WeChat prepay id for an unpaid order of this server. */
    static Object orderPrepay(Request req, ServerState state) {
        JsonObject order = state.find("orders", "orderId", req.param("outTradeNo"));
        if (order == null) {
            return TestServer.fail(1, "订单不存在");
        }
        if (!"1".equals(text(order, "status"))) {
            return TestServer.fail(2, "订单无需支付");
        }
        return prepay(req, state);
    }

    private static Object prepay(Request req, ServerState state) {
        String orderId = req.param("outTradeNo", "");
        double fee = req.doubleParam("totalFee", -1);
        if (orderId.isEmpty() || fee <= 0) {
            return TestServer.fail(3, "支付金额不正确");
        }
        JsonArray prepays = state.table("prepays");
        JsonObject row = new JsonObject();
        String prepayId = "wx" + LocalDateTime.now().format(ID_TIME) + String.format("%04d", prepays.size() + 1);
        row.addProperty("prepayid", prepayId);
        row.addProperty("outTradeNo", orderId);
        row.addProperty("totalFee", fee);
        row.addProperty("body", req.param("body", ""));
        row.addProperty("attach", req.param("attach", ""));
        row.addProperty("paid", false);
        prepays.add(row);
        JsonObject reply = TestServer.ok();
        reply.addProperty("prepayid", prepayId);
        return reply;
    }

    /** Pays an unpaid order of the user with points: realprice points are taken, the order waits for entry. */
    static Object payWithPoints(Request req, ServerState state) {
        JsonObject user = state.userByMobile(req.param("mobile"));
        JsonObject order = state.find("orders", "orderId", req.param("orderId"));
        if (user == null || order == null || !req.param("mobile").equals(text(order, "phone"))) {
            return TestServer.fail(1, "订单不存在");
        }
        if (!"1".equals(text(order, "status"))) {
            return TestServer.fail(2, "订单无需支付");
        }
        Object refused = takePoints(user, req.intParam("realprice", -1));
        if (refused != null) {
            return refused;
        }
        markPaid(order, req.intParam("realprice", 0));
        JsonObject reply = TestServer.ok("支付成功");
        reply.addProperty("orderId", text(order, "orderId"));
        return reply;
    }

    /** Creates a booking order of a park for the user, waiting for payment. */
    static Object bookOrder(Request req, ServerState state) {
        JsonObject order = newOrder(req, state);
        if (!order.has("orderId")) {
            return order;
        }
        state.table("orders").add(order);
        JsonObject reply = TestServer.ok("预定成功");
        reply.addProperty("orderId", text(order, "orderId"));
        return reply;
    }

    /** Creates a booking order and pays it with points at once (a voucher given in couponid is used up). */
    static Object bookAndPayWithPoints(Request req, ServerState state) {
        JsonObject order = newOrder(req, state);
        if (!order.has("orderId")) {
            return order;
        }
        JsonObject user = state.userByMobile(req.param("mobile"));
        Object refused = takePoints(user, req.intParam("realprice", -1));
        if (refused != null) {
            return refused;
        }
        JsonObject voucher = state.find("vouchers", "appuserVoucherSeq", req.param("couponid"));
        if (voucher != null && text(user, "appuserInfoId").equals(text(voucher, "appuserInfoId"))) {
            voucher.addProperty("appuserVoucherStatus", "1");
            voucher.addProperty("appuserVoucherConsurtime", LocalDateTime.now().format(TIME));
        }
        markPaid(order, req.intParam("realprice", 0));
        state.table("orders").add(order);
        JsonObject reply = TestServer.ok("支付成功");
        reply.addProperty("orderId", text(order, "orderId"));
        return reply;
    }

    /** The user's vouchers: unused and valid now, used, unused and expired (code 100 = success). */
    static Object voucherList(Request req, ServerState state) {
        JsonObject user = state.userByMobile(req.param("phone"));
        JsonObject reply = new JsonObject();
        if (user == null) {
            reply.addProperty("code", 101);
            reply.addProperty("msg", "用户不存在");
            return reply;
        }
        String now = LocalDateTime.now().format(TIME);
        JsonArray list = new JsonArray();
        JsonArray used = new JsonArray();
        JsonArray expired = new JsonArray();
        for (JsonElement e : state.table("vouchers")) {
            JsonObject v = e.getAsJsonObject();
            String end = text(v, "appuserVoucherEndtime");
            if (text(user, "appuserInfoId").equals(text(v, "appuserInfoId"))) {
                // Unused and valid, used (the screen's "userTimeoutVoucherList" tab), or unused and past its end.
                boolean unused = "0".equals(text(v, "appuserVoucherStatus"));
                JsonObject copy = v.deepCopy();
                copy.addProperty("appuserVoucherEndtimeFmt", end == null ? "" : end.substring(0, 10));
                (!unused ? used : end == null || end.compareTo(now) >= 0 ? list : expired).add(copy);
            }
        }
        JsonObject data = new JsonObject();
        data.add("userVoucherList", list);
        data.add("userTimeoutVoucherList", used);
        data.add("expiredVoucherList", expired);
        reply.addProperty("code", 100);
        reply.add("data", data);
        return reply;
    }

    /** A new order row from the booking parameters, or a refusal. */
    private static JsonObject newOrder(Request req, ServerState state) {
        JsonObject user = state.userByMobile(req.param("mobile"));
        if (user == null) {
            return TestServer.fail(1, "用户不存在");
        }
        JsonObject park = state.find("parks", "parkId", req.param("parkSeq"));
        if (park == null) {
            return TestServer.fail(2, "停车场不存在");
        }
        if (req.param("carNumber", "").isEmpty()) {
            return TestServer.fail(3, "请选择车辆");
        }
        String in = req.param("intime", "");
        if (in.isEmpty()) {
            return TestServer.fail(4, "请选择入场时间");
        }
        LocalDateTime now = LocalDateTime.now();
        JsonObject order = new JsonObject();
        order.addProperty("orderId", "WO" + now.format(ID_TIME) + (state.table("orders").size() + 1));
        order.add("phone", user.get("appuserInfoPhone"));
        order.add("placeInfoSeq", park.get("parkId"));
        order.add("parkName", park.get("parkName"));
        order.addProperty("carNumber", req.param("carNumber"));
        order.addProperty("status", 1);
        order.addProperty("type", req.intParam("reserveType", 2));
        order.addProperty("createTime", now.format(TIME));
        order.addProperty("createTimeStr", now.format(MINUTE));
        order.addProperty("planStartTime", in);
        order.addProperty("planEndTime", req.param("outTime", ""));
        order.addProperty("price", req.doubleParam("realprice", 0));
        order.addProperty("money", req.doubleParam("realprice", 0));
        order.addProperty("renewTime", 0);
        return order;
    }

    private static Object takePoints(JsonObject user, int points) {
        if (points < 0) {
            return TestServer.fail(5, "支付积分不正确");
        }
        int have = AccountRoutes.points(user);
        if (have < points) {
            return TestServer.fail(6, "积分不足");
        }
        user.addProperty("userIntegrationNumber", have - points);
        return null;
    }

    private static void markPaid(JsonObject order, int points) {
        order.addProperty("status", 2);
        order.addProperty("payType", "积分支付");
        order.addProperty("payMoney", points);
        order.addProperty("payTime", LocalDateTime.now().format(TIME));
    }
}
