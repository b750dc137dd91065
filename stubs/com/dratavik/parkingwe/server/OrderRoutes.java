// Stand-in for the app's server (not to be had): the order endpoints of "my orders" and the order detail screens
// (order list by status with paging, details, pay info, wallet payment of an order, plate and entry-time changes,
// renewal, cancel), answered from the shared orders, users, parks and coupons tables. Orders carry the field names
// of the app's beans (OrderInfo for the list, OrderDetailsInfo for the rest). Status: 1 unpaid, 2 waiting to enter,
// 3 parking, 4 done, 5 cancelled, 6 refunding, 7 refunded, 8 timed out; green-town parks add 10-13.
package com.dratavik.parkingwe.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.dratavik.parkingwe.server.ServerState.MINUTE;
import static com.dratavik.parkingwe.server.ServerState.TIME;
import static com.dratavik.parkingwe.server.ServerState.text;

public final class OrderRoutes {

    /** Seconds an unpaid order waits for its payment before it is closed. */
    static final long PAY_WINDOW_SECONDS = 15 * 60;
    static final int MAX_PASSWORD_ERRORS = 3;

    private OrderRoutes() {
    }

    public static void register(TestServer server) {
        server.route("/parkOrder/getOrderList", OrderRoutes::orderList);
        server.route("/parkOrder/getParkOrderDetails", OrderRoutes::orderDetails);
        server.route("/order/getPayInfoByUnpaidOrder", OrderRoutes::payInfo);
        server.route("/walletBalance/walletPay", OrderRoutes::walletPay);
        server.route("/pay/vipOrderPay", OrderRoutes::vipPay);
        server.route("/cmbPay/getCmbPayParameterForSdk", OrderRoutes::cmbPayParameter);
        server.route("/manager/updateOrderCarNo", OrderRoutes::changePlate);
        server.route("/order/updateOrderInfo", OrderRoutes::changeEntryTime);
        server.route("/parkOrder/queryDaxRenewPayment", OrderRoutes::renewInfo);
        server.route("/order/cancleBookOrder.do", OrderRoutes::cancelUnpaid);
        server.route("/order/cancleBookParking.do", OrderRoutes::checkCancel);
        server.route("/order/getUserCancleReason.do", OrderRoutes::cancelWithReason);
    }

    /** The orders of a mobile number, status 100 = all, newest first, paged. */
    static Object orderList(Request req, ServerState state) {
        String mobile = req.param("mobile", null);
        if (mobile == null) {
            return TestServer.fail(1, "mobile is required");
        }
        closeExpired(state);
        int status = req.intParam("status", 100);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : state.table("orders")) {
            JsonObject order = e.getAsJsonObject();
            if (mobile.equals(text(order, "phone")) && (status == 100 || status == order.get("status").getAsInt())) {
                JsonObject row = order.deepCopy();
                row.addProperty("seconds", secondsLeft(order));
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparing((JsonObject o) -> String.valueOf(text(o, "createTime"))).reversed());
        JsonObject reply = TestServer.ok();
        reply.add("orderInfoList", req.page(rows, 10));
        reply.add("page", req.pageInfo(rows.size(), 10));
        return reply;
    }

    /** The order with its park's address and position; green-town orders add their parking fee records. */
    static Object orderDetails(Request req, ServerState state) {
        closeExpired(state);
        JsonObject order = state.find("orders", "orderId", req.param("orderId"));
        if (order == null) {
            return TestServer.fail(1, "订单不存在");
        }
        JsonObject detail = order.deepCopy();
        JsonObject park = state.find("parks", "parkId", text(order, "placeInfoSeq"));
        detail.addProperty("parkSeq", order.get("placeInfoSeq").getAsInt());
        detail.addProperty("seconds", secondsLeft(order));
        JsonObject owner = state.userByMobile(text(order, "phone"));
        if (owner != null) {
            detail.add("userId", owner.get("appuserInfoId"));
        }
        if (park != null) {
            detail.addProperty("address", text(park, "parkAddress"));
            detail.add("lat", park.get("lat"));
            detail.add("lng", park.get("lng"));
        }
        detail.addProperty("totalMoney", number(order, "price"));
        detail.addProperty("payPrice", String.valueOf(number(order, "money")));
        detail.addProperty("planStartTimeStr", seconds(text(order, "planStartTime")));
        detail.addProperty("planEndTimeStr", seconds(text(order, "planEndTime")));
        // the app reads the raw times in the same yyyy-MM-dd HH:mm:ss form (ReserveSuccessActivity, park 178378)
        detail.addProperty("planStartTime", detail.get("planStartTimeStr").getAsString());
        detail.addProperty("planEndTime", detail.get("planEndTimeStr").getAsString());
        detail.addProperty("admissionTime", text(order, "planEndTime"));
        if (!detail.has("freeTime")) {
            detail.addProperty("freeTime", 0.0);
        }
        if (order.get("status").getAsInt() == 2 && !detail.has("shareTime")) {
            LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0);
            detail.addProperty("shareTime", now.format(TIME) + "~" + now.plusDays(1).format(TIME));
        }
        if (order.get("status").getAsInt() == 2 && order.has("enterTime")) {
            // the car is in the park (enterTime set by the park's gate): its reserved time runs to planEndTime
            long left = Duration.between(LocalDateTime.now(), LocalDateTime.parse(text(order, "planEndTime"), MINUTE)).getSeconds();
            detail.addProperty("parkSeconds", Math.max(0, left));
        }
        if (!detail.has("payTypes")) {
            detail.addProperty("payTypes", "17,0,2");
        }
        JsonObject reply = TestServer.ok();
        reply.add("orderDetails", detail);
        if (park != null && "1".equals(text(park, "greenTown"))) {
            reply.add("parkOrderDetails", parkingFee(order));
        }
        return reply;
    }

    /** What an unpaid order costs and how it may be paid. */
    static Object payInfo(Request req, ServerState state) {
        JsonObject user = state.user(req.param("userId"));
        JsonObject order = state.find("orders", "orderId", req.param("orderId"));
        if (user == null || order == null || !owns(user, order)) {
            return TestServer.fail(1, "订单不存在");
        }
        if (order.get("status").getAsInt() != 1) {
            return TestServer.fail(2, "订单无需支付");
        }
        JsonObject reply = TestServer.ok();
        reply.addProperty("price", number(order, "price"));
        reply.addProperty("payTypes", order.has("payTypes") ? text(order, "payTypes") : "17,0,2");
        reply.add("userIntegrationNumber", user.get("userIntegrationNumber"));
        return reply;
    }

    /**
     * Pays an order from the wallet with the payment password: operateType 1 the reservation (status 1 -> 2, or a
     * renewal of hour hours), 2 the parking fee of a green-town order. Status 1 = wrong password, 2 = locked until
     * the password is reset, 3 = no password or too little balance, 4 = the amount does not match the order.
     */
    static Object walletPay(Request req, ServerState state) {
        JsonObject user = state.user(req.param("userId"));
        JsonObject order = state.find("orders", "orderId", req.param("orderId"));
        if (user == null || order == null || !owns(user, order)) {
            return TestServer.fail(5, "订单不存在");
        }
        JsonObject refused = checkPassword(user, req.param("password"));
        if (refused != null) {
            return refused;
        }
        int status = order.get("status").getAsInt();
        int hour = req.intParam("hour", 0);
        boolean parkingFee = "2".equals(req.param("operateType"));
        double due;
        if (parkingFee) {
            if (status != 3 && status != 11 && status != 12) {
                return TestServer.fail(5, "订单无需支付停车费");
            }
            due = number(order, "parkFee");
        } else if (hour > 0) {
            if (status != 2 && status != 3) {
                return TestServer.fail(5, "订单不可续停");
            }
            due = number(order, "renewPrice") * hour;
        } else {
            if (status != 1) {
                return TestServer.fail(5, "订单无需支付");
            }
            due = number(order, "price");
        }
        List<JsonObject> coupons = userCoupons(state, user, req.param("couponIds"));
        if (coupons == null) {
            return TestServer.fail(4, "抵用券不可用");
        }
        double couponMoney = 0;
        double voucherMoney = 0;
        for (JsonObject c : coupons) {
            couponMoney += number(c, "couponMoney");
            voucherMoney += number(c, "appuserVoucherValues");
        }
        double pay = round(Math.max(0, due - couponMoney));
        if (Math.abs(pay - req.doubleParam("payMoney", -1)) > 0.005) {
            return TestServer.fail(4, "支付金额有误，请刷新后重试");
        }
        // A parking voucher (the reservation screens') comes off after that check: they state the price
        // before the voucher.
        pay = round(Math.max(0, pay - voucherMoney));
        couponMoney += voucherMoney;
        double balance = number(user, "walletBalance");
        if (balance < pay) {
            return TestServer.fail(3, "余额不足");
        }
        String now = LocalDateTime.now().format(TIME);
        for (JsonObject c : coupons) {
            boolean voucher = c.has("appuserVoucherSeq");
            c.addProperty(voucher ? "appuserVoucherStatus" : "couponStatus", "1");
            c.addProperty(voucher ? "appuserVoucherConsurtime" : "couponUseTime", now);
        }
        if (parkingFee) {
            order.addProperty("status", status == 12 ? 4 : 10);
            order.addProperty("parkFee", 0.0);
            JsonObject record = new JsonObject();
            record.addProperty("orderId", text(order, "orderId"));
            record.addProperty("money", due);
            record.addProperty("payMoney", pay);
            record.addProperty("couponMoney", couponMoney > 0 ? String.valueOf(couponMoney) : "");
            record.addProperty("payType", "余额支付");
            record.addProperty("payTime", now);
            record.addProperty("parkingTime", parkTime(order));
            orderRecords(order).add(record);
        } else if (hour > 0) {
            LocalDateTime end = LocalDateTime.parse(text(order, "planEndTime"), MINUTE);
            order.addProperty("planEndTime", end.plusHours(hour).format(MINUTE));
            order.addProperty("renewTime", hour);
            order.addProperty("renewOrderTime", now);
            order.addProperty("renewMoney", pay);
        } else {
            order.addProperty("status", 2);
            order.addProperty("payTime", now);
            order.addProperty("money", pay);
            order.addProperty("payType", "余额支付");
            order.addProperty("appuserOrderinfoPaytype", "17");
            if (couponMoney > 0) {
                order.addProperty("couponMoney", String.valueOf(couponMoney));
                order.addProperty("couponIds", req.param("couponIds"));
            }
        }
        WalletRoutes.spend(state, user, pay, text(order, "orderId"), parkingFee ? "停车缴费" : "预约支付");
        TestServer.log("wallet paid " + pay + " for order " + text(order, "orderId"));
        return TestServer.ok("支付成功");
    }

    /** The CMB SDK's request data for an unpaid order: its number and the price less the coupon. Nothing pays it. */
    static Object cmbPayParameter(Request req, ServerState state) {
        JsonObject order = state.find("orders", "orderId", req.param("orderId"));
        if (order == null || order.get("status").getAsInt() != 1) {
            return TestServer.fail(1, "订单不存在或无需支付");
        }
        List<JsonObject> coupons = userCoupons(state, state.userByMobile(text(order, "phone")), req.param("couponId"));
        if (coupons == null) {
            return TestServer.fail(4, "抵用券不可用");
        }
        double amount = number(order, "price");
        for (JsonObject c : coupons) {
            amount -= number(c, "couponMoney") + number(c, "appuserVoucherValues");
        }
        JsonObject data = new JsonObject();
        data.addProperty("orderNo", text(order, "orderId"));
        data.addProperty("amount", String.format("%.2f", Math.max(0, amount)));
        JsonObject reply = TestServer.ok();
        reply.addProperty("jsonRequestDataString", data.toString());
        return reply;
    }

    /** VIP members book without paying now. */
    static Object vipPay(Request req, ServerState state) {
        JsonObject user = state.user(req.param("userId"));
        JsonObject order = state.find("orders", "orderId", req.param("orderId"));
        if (user == null || order == null || !owns(user, order) || order.get("status").getAsInt() != 1) {
            return TestServer.fail(1, "订单不存在");
        }
        if (!"1".equals(text(user, "isVip"))) {
            return TestServer.fail(2, "您还不是VIP会员");
        }
        order.addProperty("status", 2);
        order.addProperty("payTime", LocalDateTime.now().format(TIME));
        order.addProperty("payType", "会员支付");
        order.addProperty("appuserOrderinfoPaytype", "4");
        order.addProperty("isVipPay", "1");
        return TestServer.ok();
    }

    /** A waiting order's plate can be changed. */
    static Object changePlate(Request req, ServerState state) {
        JsonObject order = state.find("orders", "orderId", req.param("orderId"));
        String plate = req.param("newCarNo", "");
        if (order == null) {
            return TestServer.fail(1, "订单不存在");
        }
        if (order.get("status").getAsInt() != 2) {
            return TestServer.fail(2, "当前订单状态不可修改车牌");
        }
        if (plate.length() < 7) {
            return TestServer.fail(3, "车牌号格式不正确");
        }
        order.addProperty("carNumber", plate);
        return TestServer.ok("修改成功");
    }

    /** A waiting order's planned entry time can be moved once, to a later time; the end moves with it. */
    static Object changeEntryTime(Request req, ServerState state) {
        JsonObject order = state.find("orders", "orderId", req.param("orderId"));
        if (order == null) {
            return TestServer.fail(1, "订单不存在");
        }
        if (order.get("status").getAsInt() != 2) {
            return TestServer.fail(2, "当前订单状态不可修改入场时间");
        }
        if (order.has("isModifyTime") && order.get("isModifyTime").getAsInt() != 0) {
            return TestServer.fail(3, "入场时间只能修改一次");
        }
        LocalDateTime start;
        try {
            start = LocalDateTime.parse(req.param("planStartTime", ""), MINUTE);
        } catch (RuntimeException e) {
            return TestServer.fail(4, "时间格式不正确");
        }
        if (start.isBefore(LocalDateTime.now())) {
            return TestServer.fail(4, "入场时间不能早于当前时间");
        }
        LocalDateTime oldStart = LocalDateTime.parse(text(order, "planStartTime"), MINUTE);
        LocalDateTime oldEnd = LocalDateTime.parse(text(order, "planEndTime"), MINUTE);
        order.addProperty("planStartTime", start.format(MINUTE));
        order.addProperty("planEndTime", start.plus(Duration.between(oldStart, oldEnd)).format(MINUTE));
        order.addProperty("isModifyTime", 1);
        return TestServer.ok("修改成功");
    }

    /** The price of renewing a waiting or parked order by its park's renewal hours. */
    static Object renewInfo(Request req, ServerState state) {
        JsonObject order = state.find("orders", "orderId", req.param("orderId"));
        if (order == null) {
            return TestServer.fail(1, "订单不存在");
        }
        int status = order.get("status").getAsInt();
        if ((status != 2 && status != 3) || !order.has("renewPrice")) {
            return TestServer.fail(2, "该订单不可续停");
        }
        int hours = order.has("maxRenewHour") ? order.get("maxRenewHour").getAsInt() : 1;
        double price = round(number(order, "renewPrice") * hours);
        JsonObject reply = TestServer.ok();
        reply.addProperty("renewTime", hours);
        reply.addProperty("renewDate", LocalDateTime.parse(text(order, "planEndTime"), MINUTE).plusHours(hours).format(MINUTE));
        reply.addProperty("price", price);
        reply.addProperty("discountPrice", price);
        reply.addProperty("payType", order.has("payTypes") ? text(order, "payTypes") : "17,0,2");
        return reply;
    }

    /** Closes an unpaid order. */
    static Object cancelUnpaid(Request req, ServerState state) {
        JsonObject order = state.find("orders", "orderId", req.param("orderId"));
        if (order == null || order.get("status").getAsInt() != 1) {
            return TestServer.fail(1, "订单不可取消");
        }
        order.addProperty("status", 5);
        return TestServer.ok();
    }

    /** Whether a paid reservation can still be cancelled (only while waiting to enter). */
    static Object checkCancel(Request req, ServerState state) {
        JsonObject order = state.find("orders", "orderId", req.param("orderId"));
        if (order == null) {
            return TestServer.fail(1, "订单不存在");
        }
        if (order.get("status").getAsInt() != 2) {
            return TestServer.fail(2, "当前订单状态不可取消");
        }
        return TestServer.ok();
    }

    /**
     * Cancels a waiting reservation with the user's reason: a wallet payment goes back to the wallet at once
     * (status 5), other channels are refunded later (status 6); used coupons become usable again.
     */
    static Object cancelWithReason(Request req, ServerState state) {
        JsonObject order = state.find("orders", "orderId", req.param("orderId"));
        if (order == null || order.get("status").getAsInt() != 2) {
            return TestServer.fail(1, "当前订单状态不可取消");
        }
        String reason = req.param("reason", "");
        if (reason.isEmpty()) {
            return TestServer.fail(2, "请选择取消原因");
        }
        order.addProperty("cancelReason", reason);
        JsonObject user = state.userByMobile(text(order, "phone"));
        double money = number(order, "money");
        if ("17".equals(text(order, "appuserOrderinfoPaytype")) && user != null) {
            WalletRoutes.refundToWallet(state, user, money, text(order, "orderId"));
            order.addProperty("status", 5);
        } else {
            order.addProperty("status", money > 0 ? 6 : 5);
        }
        String couponIds = text(order, "couponIds");
        if (couponIds != null) {
            for (String id : couponIds.split(",")) {
                JsonObject c = state.find("coupons", "couponId", id.trim());
                if (c != null) {
                    c.addProperty("couponStatus", "0");
                    c.remove("couponUseTime");
                }
            }
            order.remove("couponIds");
        }
        return TestServer.ok();
    }

    /** Null when the password is right (errors reset), otherwise the refusal; three errors lock the wallet. */
    static JsonObject checkPassword(JsonObject user, String password) {
        String stored = text(user, "payPassword");
        if (stored == null || stored.isEmpty()) {
            return TestServer.fail(3, "请先设置支付密码");
        }
        if ("1".equals(text(user, "isResetPayPassword"))) {
            return TestServer.fail(2, "交易密码已输错3次，为确保账户安全，请重置密码");
        }
        if (!stored.equals(password)) {
            int errors = (user.has("payPasswordErrors") ? user.get("payPasswordErrors").getAsInt() : 0) + 1;
            user.addProperty("payPasswordErrors", errors);
            if (errors >= MAX_PASSWORD_ERRORS) {
                user.addProperty("isResetPayPassword", "1");
                return TestServer.fail(2, "交易密码已输错3次，为确保账户安全，请重置密码");
            }
            return TestServer.fail(1, "交易密码错误，还可输入" + (MAX_PASSWORD_ERRORS - errors) + "次");
        }
        user.addProperty("payPasswordErrors", 0);
        return null;
    }

    /** The user's unused coupons (or parking vouchers) with these ids; null when one of them is not usable. */
    static List<JsonObject> userCoupons(ServerState state, JsonObject user, String ids) {
        List<JsonObject> out = new ArrayList<>();
        if (ids == null || ids.isEmpty() || "null".equals(ids)) {
            return out;
        }
        for (String id : ids.split(",")) {
            JsonObject c = state.find("coupons", "couponId", id.trim());
            JsonObject v = state.find("vouchers", "appuserVoucherSeq", id.trim());
            if (c == null && v != null && VoucherRoutes.usable(v, user)) {
                out.add(v);
                continue;
            }
            if (c == null || !text(user, "appuserInfoId").equals(text(c, "userId")) || !"0".equals(text(c, "couponStatus"))) {
                return null;
            }
            out.add(c);
        }
        return out;
    }

    /** The user's unpaid order (a reservation waiting for payment or a green-town parking fee), or null. */
    static JsonObject unpaidOrder(ServerState state, JsonObject user) {
        closeExpired(state);
        for (JsonElement e : state.table("orders")) {
            JsonObject order = e.getAsJsonObject();
            int status = order.get("status").getAsInt();
            if (owns(user, order) && (status == 1 || status == 12 || status == 13)) {
                return order;
            }
        }
        return null;
    }

    /** Unpaid reservations whose payment window has passed are closed. */
    static void closeExpired(ServerState state) {
        for (JsonElement e : state.table("orders")) {
            JsonObject order = e.getAsJsonObject();
            if (order.get("status").getAsInt() == 1 && "0".equals(secondsLeft(order))) {
                order.addProperty("status", 5);
            }
        }
    }

    static String secondsLeft(JsonObject order) {
        if (order.get("status").getAsInt() != 1 || text(order, "createTime") == null) {
            return "0";
        }
        long elapsed = Duration.between(LocalDateTime.parse(text(order, "createTime"), TIME), LocalDateTime.now()).getSeconds();
        return String.valueOf(Math.max(0, PAY_WINDOW_SECONDS - elapsed));
    }

    private static JsonObject parkingFee(JsonObject order) {
        JsonArray records = orderRecords(order);
        double countMoney = 0;
        double countPayMoney = 0;
        for (JsonElement e : records) {
            countMoney += number(e.getAsJsonObject(), "money");
            countPayMoney += number(e.getAsJsonObject(), "payMoney");
        }
        JsonObject fee = new JsonObject();
        fee.addProperty("parkTime", parkTime(order));
        fee.addProperty("totalParkTime", parkTime(order));
        fee.addProperty("totalFee", number(order, "parkFee"));
        fee.addProperty("countMoney", round(countMoney));
        fee.addProperty("countPayMoney", round(countPayMoney));
        fee.add("parkOrderInfos", records.deepCopy());
        return fee;
    }

    private static JsonArray orderRecords(JsonObject order) {
        if (!order.has("parkOrderInfos")) {
            order.add("parkOrderInfos", new JsonArray());
        }
        return order.getAsJsonArray("parkOrderInfos");
    }

    private static String parkTime(JsonObject order) {
        String in = text(order, "orderStartTimeStr");
        if (in == null) {
            return "";
        }
        String out = text(order, "orderEndTimeStr");
        long minutes = Duration.between(LocalDateTime.parse(in, MINUTE),
                out == null ? LocalDateTime.now() : LocalDateTime.parse(out, MINUTE)).toMinutes();
        return (minutes / 60) + "小时" + (minutes % 60) + "分钟";
    }

    /** "yyyy-MM-dd HH:mm" as "yyyy-MM-dd HH:mm:ss". */
    private static String seconds(String minute) {
        return minute == null ? null : LocalDateTime.parse(minute, MINUTE).format(TIME);
    }

    static boolean owns(JsonObject user, JsonObject order) {
        return text(user, "appuserInfoPhone").equals(text(order, "phone"));
    }

    static double number(JsonObject o, String field) {
        JsonElement e = o.get(field);
        if (e == null || e.isJsonNull() || e.getAsString().isEmpty()) {
            return 0;
        }
        return e.getAsDouble();
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }
}
