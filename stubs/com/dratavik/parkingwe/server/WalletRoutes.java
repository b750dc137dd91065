// Stand-in for the app's server (not to be had): the wallet endpoints (wallet info, recharge amounts, Alipay and
// WeChat prepay orders that stay unpaid, wallet logs, recharge records and their refund, the VIP card refund, the
// wallet payment password with its SMS code, the points-money password), answered from the users table and the
// recharges (RechargeInfoBean fields), walletLogs (TransactionsInfoBean fields), payments and refunds tables.
// A recharge record and its wallet log share one id. Log types: 1 recharge, 2 withdrawal, 3 payment, 4 refund.
package com.dratavik.parkingwe.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import static com.dratavik.parkingwe.server.ServerState.TIME;
import static com.dratavik.parkingwe.server.ServerState.text;
import static com.dratavik.parkingwe.server.OrderRoutes.number;
import static com.dratavik.parkingwe.server.OrderRoutes.round;

public final class WalletRoutes {

    private WalletRoutes() {
    }

    public static void register(TestServer server) {
        server.route("/walletBalance/getWalletInfo", WalletRoutes::walletInfo);
        server.route("/walletBalance/getRechargeList", WalletRoutes::rechargeList);
        server.route("/strategy/aliPay", (req, state) -> prepay(req, state, "alipay"));
        server.route("/strategy/weixPay", (req, state) -> prepay(req, state, "weixin"));
        server.route("/walletBalance/getAllLog", WalletRoutes::allLogs);
        server.route("/walletBalance/getLog", WalletRoutes::rechargeLogs);
        server.route("/walletBalance/getDetail", WalletRoutes::rechargeDetail);
        server.route("/parkOrder/checkVipUnpaidOrder", WalletRoutes::checkUnpaid);
        server.route("/strategy/refund", WalletRoutes::refund);
        server.route("/user/appAuthenticationCodeRegistrationFirst", WalletRoutes::sendPasswordCode);
        server.route("/walletBalance/checkVifcode", WalletRoutes::checkCode);
        server.route("/walletBalance/setPayPassword", WalletRoutes::setPassword);
        server.route("/walletBalance/updatePayPassword", WalletRoutes::updatePassword);
        server.route("/baishijin/baishijinSetPasswordSendCodeFirst.do", WalletRoutes::sendPointsPasswordCode);
        server.route("/baishijin/baishijinSetPasswordSecond.do", WalletRoutes::setPointsPassword);
    }

    /** Key of the SMS code for the wallet payment password of a mobile number. */
    public static String passwordCodeKey(String mobile) {
        return "payPassword:" + mobile;
    }

    /** Key of the SMS code for the points-money password of a mobile number. */
    public static String pointsCodeKey(String mobile) {
        return "pointsPassword:" + mobile;
    }

    static Object walletInfo(Request req, ServerState state) {
        JsonObject user = state.user(req.param("userId"));
        if (user == null) {
            return TestServer.fail(1, "用户不存在");
        }
        JsonObject data = new JsonObject();
        data.addProperty("money", number(user, "walletBalance"));
        data.addProperty("isResetPayPassword", "1".equals(text(user, "isResetPayPassword")) ? "1" : "0");
        data.addProperty("walletFlag", text(user, "walletFlag"));
        return TestServer.ok("data", data);
    }

    /** The recharge amounts on offer and the channels ("1" WeChat, "2" Alipay). */
    static Object rechargeList(Request req, ServerState state) {
        JsonObject reply = TestServer.ok();
        reply.addProperty("payType", "1,2");
        reply.add("data", state.table("rechargeOptions").deepCopy());
        return reply;
    }

    /**
     * Makes a prepay order for Alipay (josnString) or WeChat (prepayid). It stays unpaid: nothing here pays it.
     * busiType 6 = wallet recharge (amount must be on offer), 3 = VIP card (the card's price), otherwise an order.
     */
    static Object prepay(Request req, ServerState state, String channel) {
        String busiType = req.param("busiType", "");
        double payMoney = req.doubleParam("payMoney", 0);
        String orderId = req.param("orderId", null);
        JsonObject user = state.user(req.param("userId"));
        if (orderId != null) {
            JsonObject order = state.find("orders", "orderId", orderId);
            if (order == null) {
                return TestServer.fail(1, "订单不存在");
            }
            user = state.userByMobile(text(order, "phone"));
            if (OrderRoutes.userCoupons(state, user, req.param("couponIds")) == null) {
                return TestServer.fail(4, "抵用券不可用");
            }
        } else if (user == null) {
            return TestServer.fail(1, "用户不存在");
        } else if ("6".equals(busiType) && !offered(state, payMoney)) {
            return TestServer.fail(2, "充值金额有误");
        } else if ("3".equals(busiType)) {
            if ("1".equals(text(user, "isVip"))) {
                return TestServer.fail(2, "您已是VIP会员");
            }
            if (Math.abs(payMoney - number(user, "vipPrice")) > 0.005) {
                return TestServer.fail(2, "支付金额有误");
            }
        }
        if (payMoney <= 0) {
            return TestServer.fail(2, "支付金额有误");
        }
        JsonArray payments = state.table("payments");
        String tradeNo = channel.toUpperCase().charAt(0) + String.valueOf(System.currentTimeMillis()) + payments.size();
        JsonObject payment = new JsonObject();
        payment.addProperty("tradeNo", tradeNo);
        payment.addProperty("channel", channel);
        payment.addProperty("busiType", busiType);
        payment.addProperty("userId", user == null ? null : text(user, "appuserInfoId"));
        payment.addProperty("orderId", orderId);
        payment.addProperty("payMoney", payMoney);
        payment.addProperty("totalMoney", req.doubleParam("totalMoney", payMoney));
        payment.addProperty("couponIds", req.param("couponIds"));
        payment.addProperty("status", "unpaid");
        payment.addProperty("createTime", LocalDateTime.now().format(TIME));
        payments.add(payment);
        JsonObject reply = TestServer.ok();
        if ("alipay".equals(channel)) {
            reply.addProperty("josnString", "app_id=standin&method=alipay.trade.app.pay&out_trade_no=" + tradeNo
                    + "&total_amount=" + payMoney);
        } else {
            reply.addProperty("prepayid", "wx" + tradeNo);
        }
        return reply;
    }

    /** The user's wallet log: type 1 all, 2 money out, 3 money in; newest first, paged. Status 1 for an unknown user. */
    static Object allLogs(Request req, ServerState state) {
        String userId = req.param("userId", "");
        if (state.user(userId) == null) {
            return TestServer.fail(1, "用户不存在");
        }
        String type = req.param("type", "1");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : state.table("walletLogs")) {
            JsonObject log = e.getAsJsonObject();
            boolean in = "+".equals(text(log, "flag"));
            if (userId.equals(text(log, "userId")) && ("1".equals(type) || ("2".equals(type) && !in) || ("3".equals(type) && in))) {
                rows.add(0, log);
            }
        }
        JsonObject reply = TestServer.ok();
        reply.add("data", req.page(rows, 15));
        reply.add("pageData", req.pageInfo(rows.size(), 15));
        return reply;
    }

    /** The user's recharge records, newest first, paged. */
    static Object rechargeLogs(Request req, ServerState state) {
        String userId = req.param("userId", "");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : state.table("recharges")) {
            if (userId.equals(text(e.getAsJsonObject(), "userId"))) {
                rows.add(0, e.getAsJsonObject());
            }
        }
        JsonObject reply = TestServer.ok();
        reply.add("data", req.page(rows, 15));
        reply.add("pageData", req.pageInfo(rows.size(), 15));
        return reply;
    }

    static Object rechargeDetail(Request req, ServerState state) {
        JsonObject record = state.find("recharges", "id", req.param("logid"));
        if (record == null || !String.valueOf(req.param("userId")).equals(text(record, "userId"))) {
            return TestServer.fail(1, "记录不存在");
        }
        JsonArray data = new JsonArray();
        data.add(record.deepCopy());
        return TestServer.ok("data", data);
    }

    /** Status 0 when the user has no unpaid order; otherwise status 1 with the order's id. */
    static Object checkUnpaid(Request req, ServerState state) {
        JsonObject user = state.user(req.param("userId"));
        if (user == null) {
            return TestServer.fail(2, "用户不存在");
        }
        JsonObject unpaid = OrderRoutes.unpaidOrder(state, user);
        if (unpaid == null) {
            return TestServer.ok();
        }
        JsonObject reply = TestServer.fail(1, "您有未完成订单");
        reply.addProperty("orderId", text(unpaid, "orderId"));
        return reply;
    }

    /**
     * busiType 6: withdraw what is left of a recharge (record logId) back to its channel; the wallet loses that
     * amount and the record turns "2" (withdrawing). busiType 3: return the VIP card, its price goes back to the
     * user. An unpaid order refuses both.
     */
    static Object refund(Request req, ServerState state) {
        JsonObject user = state.user(req.param("userId"));
        if (user == null) {
            return TestServer.fail(1, "用户不存在");
        }
        if (OrderRoutes.unpaidOrder(state, user) != null) {
            return TestServer.fail(3, "您有未完成订单，请先完成支付");
        }
        String now = LocalDateTime.now().format(TIME);
        JsonObject refund = new JsonObject();
        refund.addProperty("userId", text(user, "appuserInfoId"));
        refund.addProperty("busiType", req.param("busiType"));
        refund.addProperty("createTime", now);
        if ("3".equals(req.param("busiType"))) {
            if (!"1".equals(text(user, "isVip"))) {
                return TestServer.fail(2, "您还不是VIP会员");
            }
            user.addProperty("isVip", "0");
            refund.addProperty("money", number(user, "vipPrice"));
        } else if ("6".equals(req.param("busiType"))) {
            JsonObject record = state.find("recharges", "id", req.param("logId"));
            if (record == null || !text(user, "appuserInfoId").equals(text(record, "userId"))) {
                return TestServer.fail(1, "记录不存在");
            }
            double amount = Math.min(number(record, "withdrawBalance"), number(user, "walletBalance"));
            if (!"1".equals(text(record, "status")) || amount <= 0) {
                return TestServer.fail(2, "该笔充值不可提现");
            }
            user.addProperty("walletBalance", round(number(user, "walletBalance") - amount));
            record.addProperty("status", "2");
            record.addProperty("statusName", "提现中");
            record.addProperty("withdrawBalance", amount);
            record.addProperty("balance", 0.0);
            record.addProperty("remark", req.param("remark", ""));
            JsonArray steps = new JsonArray();
            JsonObject step = new JsonObject();
            step.addProperty("time", now);
            steps.add(step);
            record.add("withdrawInfo", steps);
            addLog(state, user, "2", "提现", "-", amount, text(record, "id"), nextId(state));
            refund.addProperty("money", amount);
            refund.addProperty("logId", text(record, "id"));
        } else {
            return TestServer.fail(2, "不支持的退款类型");
        }
        state.table("refunds").add(refund);
        return TestServer.ok("申请已提交");
    }

    /** Sends an SMS code to the user's bound mobile for resetting the wallet payment password. */
    static Object sendPasswordCode(Request req, ServerState state) {
        String mobile = req.param("mobile", "");
        if (state.userByMobile(mobile) == null) {
            return TestServer.fail(1, "手机号未注册");
        }
        state.newCode(passwordCodeKey(mobile), 6);
        return TestServer.ok("验证码已发送");
    }

    static Object checkCode(Request req, ServerState state) {
        String mobile = req.param("mobile", "");
        String code = state.code(passwordCodeKey(mobile));
        if (code == null || !code.equals(req.param("code"))) {
            return TestServer.fail(1, "验证码错误");
        }
        return TestServer.ok("验证成功");
    }

    /** First payment password of a wallet that has none. */
    static Object setPassword(Request req, ServerState state) {
        JsonObject user = state.user(req.param("userId"));
        String password = req.param("password", "");
        if (user == null) {
            return TestServer.fail(1, "用户不存在");
        }
        if (text(user, "payPassword") != null && !text(user, "payPassword").isEmpty()) {
            return TestServer.fail(2, "已设置支付密码");
        }
        if (!password.matches("\\d{6}")) {
            return TestServer.fail(3, "支付密码须为6位数字");
        }
        storePassword(user, password);
        return TestServer.ok();
    }

    /** New payment password with the SMS code sent to the user's mobile; unlocks a locked wallet. */
    static Object updatePassword(Request req, ServerState state) {
        JsonObject user = state.user(req.param("userId"));
        String mobile = req.param("mobile", "");
        String password = req.param("password", "");
        if (user == null || !mobile.equals(text(user, "appuserInfoPhone"))) {
            return TestServer.fail(1, "用户不存在");
        }
        String code = state.code(passwordCodeKey(mobile));
        if (code == null || !code.equals(req.param("code"))) {
            return TestServer.fail(2, "验证码错误");
        }
        if (!password.matches("\\d{6}")) {
            return TestServer.fail(3, "支付密码须为6位数字");
        }
        storePassword(user, password);
        return TestServer.ok("交易密码修改成功");
    }

    /** The points-money password's SMS code; setPointsPassword checks it. */
    static Object sendPointsPasswordCode(Request req, ServerState state) {
        String mobile = req.param("mobile", "");
        if (state.userByMobile(mobile) == null) {
            return TestServer.fail(1, "手机号未注册");
        }
        state.newCode(pointsCodeKey(mobile), 6);
        return TestServer.ok("验证码已发送");
    }

    static Object setPointsPassword(Request req, ServerState state) {
        String mobile = req.param("mobile", "");
        JsonObject user = state.userByMobile(mobile);
        String code = state.code(pointsCodeKey(mobile));
        if (user == null) {
            return TestServer.fail(1, "手机号未注册");
        }
        if (code == null || !code.equals(req.param("code"))) {
            return TestServer.fail(2, "验证码错误");
        }
        String password = req.param("passWord", "");
        if (!password.matches("\\d{6}")) {
            return TestServer.fail(3, "支付密码须为6位数字");
        }
        user.addProperty("pointsPayPassword", password);
        return TestServer.ok("支付密码设置成功");
    }

    /** Takes money from the wallet for an order; recharges are used up oldest first, so less can be withdrawn. */
    static void spend(ServerState state, JsonObject user, double money, String orderId, String typeName) {
        user.addProperty("walletBalance", round(number(user, "walletBalance") - money));
        double left = money;
        for (JsonElement e : state.table("recharges")) {
            JsonObject r = e.getAsJsonObject();
            if (left > 0 && text(user, "appuserInfoId").equals(text(r, "userId")) && "1".equals(text(r, "status"))) {
                double take = Math.min(left, number(r, "withdrawBalance"));
                r.addProperty("withdrawBalance", round(number(r, "withdrawBalance") - take));
                r.addProperty("balance", round(number(r, "withdrawBalance")));
                left -= take;
            }
        }
        addLog(state, user, "3", typeName, "-", money, orderId, nextId(state));
    }

    /** Gives an order's wallet payment back. */
    static void refundToWallet(ServerState state, JsonObject user, double money, String orderId) {
        user.addProperty("walletBalance", round(number(user, "walletBalance") + money));
        addLog(state, user, "4", "订单退款", "+", money, orderId, nextId(state));
    }

    private static void storePassword(JsonObject user, String password) {
        user.addProperty("payPassword", password);
        user.addProperty("walletFlag", "1");
        user.addProperty("payPasswordErrors", 0);
        user.addProperty("isResetPayPassword", "0");
    }

    private static void addLog(ServerState state, JsonObject user, String type, String typeName, String flag,
                               double money, String orderId, int id) {
        JsonObject log = new JsonObject();
        log.addProperty("id", id);
        log.addProperty("userId", user.get("appuserInfoId").getAsInt());
        log.addProperty("type", type);
        log.addProperty("typeName", typeName);
        log.addProperty("flag", flag);
        log.addProperty("money", money);
        log.addProperty("balance", number(user, "walletBalance"));
        log.addProperty("orderId", orderId);
        log.addProperty("createTime", LocalDateTime.now().format(TIME));
        state.table("walletLogs").add(log);
    }

    private static int nextId(ServerState state) {
        int max = 0;
        for (String table : new String[]{"walletLogs", "recharges"}) {
            for (JsonElement e : state.table(table)) {
                max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
            }
        }
        return max + 1;
    }

    private static boolean offered(ServerState state, double money) {
        for (JsonElement e : state.table("rechargeOptions")) {
            if (Math.abs(number(e.getAsJsonObject(), "money") - money) < 0.005) {
                return true;
            }
        }
        return false;
    }
}
