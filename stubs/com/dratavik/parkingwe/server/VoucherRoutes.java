// Stand-in for the app's server (not to be had): the older voucher and Baishijin (points) endpoints of the H5 reserve
// payment: whether a payment password is set, paying an unpaid order with points (password, voucher, points taken),
// the user's usable vouchers (unused and not expired, what the screens ask with status=1&overdue=1; paged; status
// 700 = none; the table holds parking vouchers only, so type is not filtered) and exchanging a voucher code (a
// vouchers row with appuserVoucherCode and no owner yet).
package com.dratavik.parkingwe.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import static com.dratavik.parkingwe.server.ServerState.TIME;
import static com.dratavik.parkingwe.server.ServerState.text;

public final class VoucherRoutes {

    private VoucherRoutes() {
    }

    public static void register(TestServer server) {
        server.route("/user/CheckPassword.do", VoucherRoutes::checkPassword);
        server.route("/baishijin/paymentByBaishijin.do", VoucherRoutes::payWithPoints);
        server.route("/voucher/getVoucherList.do", VoucherRoutes::voucherList);
        server.route("/voucher/exchangeVoucher.do", VoucherRoutes::exchange);
    }

    /** isPassWord 1 when the user has a payment password, 0 when not. */
    static Object checkPassword(Request req, ServerState state) {
        JsonObject user = state.user(req.param("userId"));
        if (user == null) {
            return TestServer.fail(1, "用户不存在");
        }
        String password = text(user, "payPassword");
        JsonObject reply = TestServer.ok();
        reply.addProperty("isPassWord", password == null || password.isEmpty() ? 0 : 1);
        return reply;
    }

    /**
     * Pays an unpaid order with points: the order's price in points (10 a yuan) less the voucher's must equal bsjFee.
     * Status 1 = wrong password (2 locked, 3 no password: OrderRoutes.checkPassword), 3 = too few points,
     * 4 = wrong amount, 5 = voucher not usable, 6 = no such unpaid order.
     */
    static Object payWithPoints(Request req, ServerState state) {
        JsonObject order = state.find("orders", "orderId", req.param("orderId"));
        if (order == null || !"1".equals(text(order, "status"))) {
            return TestServer.fail(6, "订单不存在或无需支付");
        }
        JsonObject user = state.userByMobile(text(order, "phone"));
        JsonObject refused = OrderRoutes.checkPassword(user, req.param("passWord"));
        if (refused != null) {
            return refused;
        }
        String seq = req.param("couponId", "0");
        JsonObject voucher = "0".equals(seq) ? null : state.find("vouchers", "appuserVoucherSeq", seq);
        if (!"0".equals(seq) && (voucher == null || !usable(voucher, user))) {
            return TestServer.fail(5, "抵用券不可用");
        }
        int due = Math.max(0, (int) Math.round(order.get("price").getAsDouble() * 10)
                - (voucher == null ? 0 : (int) Math.round(voucher.get("appuserVoucherValues").getAsDouble() * 10)));
        if (req.intParam("bsjFee", -1) != due) {
            return TestServer.fail(4, "支付金额不正确");
        }
        int points = user.has("userIntegrationNumber") ? user.get("userIntegrationNumber").getAsInt() : 0;
        if (points < due) {
            return TestServer.fail(3, "百事金不足");
        }
        String now = LocalDateTime.now().format(TIME);
        user.addProperty("userIntegrationNumber", points - due);
        if (voucher != null) {
            voucher.addProperty("appuserVoucherStatus", "1");
            voucher.addProperty("appuserVoucherConsurtime", now);
        }
        order.addProperty("status", 2);
        order.addProperty("payType", "百事金支付");
        order.addProperty("payMoney", due);
        order.addProperty("payTime", now);
        JsonObject reply = TestServer.ok();
        reply.addProperty("message", "支付成功");
        return reply;
    }

    /** The user's usable vouchers as VoucherInfo (times in milliseconds), paged; 700 when there are none. */
    static Object voucherList(Request req, ServerState state) {
        JsonObject user = state.user(req.param("userId"));
        if (user == null) {
            return TestServer.fail(1, "用户不存在");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : state.table("vouchers")) {
            if (usable(e.getAsJsonObject(), user)) {
                rows.add(e.getAsJsonObject());
            }
        }
        if (rows.isEmpty()) {
            return TestServer.fail(700, "暂无抵用券");
        }
        int page = Math.max(req.intParam("currentPage", 1), 1);
        int size = Math.max(req.intParam("pageSize", 10), 1);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(page * size, rows.size()); i++) {
            JsonObject v = rows.get(i);
            JsonObject info = new JsonObject();
            info.add("voucherSeq", v.get("appuserVoucherSeq"));
            info.add("price", v.get("appuserVoucherValues"));
            info.addProperty("startTime", millis(text(v, "appuserVoucherStarttime")));
            info.addProperty("endTime", millis(text(v, "appuserVoucherEndtime")));
            list.add(info);
        }
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("currentPage", page);
        pageInfo.addProperty("pageSize", size);
        pageInfo.addProperty("totalCount", rows.size());
        JsonObject reply = TestServer.ok();
        reply.add("voucherList", list);
        reply.add("page", pageInfo);
        return reply;
    }

    /** Gives the voucher with this code (voucherId) to the user, once. */
    static Object exchange(Request req, ServerState state) {
        JsonObject user = state.user(req.param("userId"));
        if (user == null) {
            return TestServer.fail(1, "用户不存在");
        }
        String code = req.param("voucherId", "").trim();
        if (code.isEmpty()) {
            return TestServer.fail(2, "请输入兑换码");
        }
        JsonObject voucher = state.find("vouchers", "appuserVoucherCode", code);
        if (voucher == null) {
            return TestServer.fail(3, "兑换码不存在");
        }
        if (text(voucher, "appuserInfoId") != null) {
            return TestServer.fail(4, "兑换码已被使用");
        }
        voucher.add("appuserInfoId", user.get("appuserInfoId"));
        voucher.addProperty("appuserVoucherExchangetime", LocalDateTime.now().format(TIME));
        JsonObject reply = TestServer.ok();
        reply.addProperty("message", "兑换成功");
        return reply;
    }

    /** The user's own voucher, unused and valid now. */
    static boolean usable(JsonObject v, JsonObject user) {
        String end = text(v, "appuserVoucherEndtime");
        return text(user, "appuserInfoId").equals(text(v, "appuserInfoId"))
                && "0".equals(text(v, "appuserVoucherStatus"))
                && (end == null || end.compareTo(LocalDateTime.now().format(TIME)) >= 0);
    }

    private static String millis(String time) {
        return time == null ? null
                : String.valueOf(LocalDateTime.parse(time, TIME).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
    }
}
