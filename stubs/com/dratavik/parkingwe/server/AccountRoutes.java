// Stand-in for the app's server (not to be had): the account endpoints (SMS code log-in/registration, personal
// info and its update, daily check-in, points total) and the order counts "my page" shows, answered from the
// users, coupons, cars, orders and signRewards tables. Endpoints other areas call too are added only if no area
// serves them yet.
package com.dratavik.parkingwe.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;

import static com.dratavik.parkingwe.server.ServerState.TIME;
import static com.dratavik.parkingwe.server.ServerState.text;

public final class AccountRoutes {

    /** Salt of the app's SMS request signature (signCode = md5(salt + mobile)). */
    private static final String SIGN_SALT = "YOUR_SIGN_SALT";

    private AccountRoutes() {
    }

    public static void register(TestServer server) {
        server.route("/user/appAuthenticationCodeRegistrationFirst.do", AccountRoutes::sendCode);
        server.route("/user/appAuthenticationCodeRegistrationSecond.do", AccountRoutes::login);
        server.route("/user/updateUserPersonalInfo", AccountRoutes::updateInfo);
        // The first-generation order list takes the same parameters as my orders' list.
        server.route("/order/getOrderList.do", OrderRoutes::orderList);
        server.sharedRoute("/user/getUserPersonalInfo", AccountRoutes::personalInfo);
        server.sharedRoute("/integrationReward/checkSignStatus", AccountRoutes::signStatus);
        server.sharedRoute("/integrationReward/getIntegrationRewardBySign", AccountRoutes::sign);
        server.sharedRoute("/gift/getMyIntegralRules", AccountRoutes::integralRules);
        server.sharedRoute("/order/getUnpaidOrderDetail.do", AccountRoutes::unpaidOrder);
    }

    /** Sends a 6-digit SMS code to an 11-digit mobile whose request signature matches. */
    static Object sendCode(Request req, ServerState state) {
        String mobile = req.param("mobile", "");
        if (!mobile.matches("1\\d{10}")) {
            return TestServer.fail(1, "手机号格式不正确");
        }
        if (!md5(SIGN_SALT + mobile).equals(req.param("signCode"))) {
            return TestServer.fail(2, "签名错误");
        }
        state.newCode(mobile, 6);
        return TestServer.ok("验证码已发送");
    }

    /** Checks the SMS code, registers the mobile if it is new and answers the user record. */
    static Object login(Request req, ServerState state) {
        String mobile = req.param("mobile", "");
        String code = state.code(mobile);
        if (code == null || !code.equals(req.param("code"))) {
            return TestServer.fail(1, "验证码错误");
        }
        JsonObject user = state.userByMobile(mobile);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("appuserInfoId", nextUserId(state));
            user.addProperty("appuserInfoPhone", mobile);
            user.addProperty("appuserInfoName", "");
            user.addProperty("appuserInfoSex", "");
            user.addProperty("appuserInfoPicture", "");
            user.addProperty("walletFlag", "0");
            user.addProperty("walletBalance", 0.0);
            user.addProperty("userIntegrationNumber", 0);
            user.addProperty("isVip", "0");
            user.addProperty("vipPrice", "30");
            user.addProperty("city", req.param("city", ""));
            state.table("users").add(user);
        }
        user.addProperty("lastLoginTime", LocalDateTime.now().format(TIME));
        JsonObject info = new JsonObject();
        info.add("appuserInfoId", user.get("appuserInfoId"));
        info.add("appuserInfoPhone", user.get("appuserInfoPhone"));
        info.add("appuserInfoName", user.get("appuserInfoName"));
        info.addProperty("appuserInfoSurpulsBalance", points(user));
        info.addProperty("appuserInfoLightid", "alias" + user.get("appuserInfoId").getAsString());
        JsonObject reply = TestServer.ok("登录成功");
        reply.add("userAppuserInfo", info);
        return reply;
    }

    /** The user's profile with wallet, VIP state and the number of usable coupons. */
    static Object personalInfo(Request req, ServerState state) {
        JsonObject user = state.user(req.param("userId"));
        if (user == null) {
            return TestServer.fail(1, "用户不存在");
        }
        JsonObject info = new JsonObject();
        for (String field : new String[]{"appuserInfoId", "appuserInfoPhone", "appuserInfoName", "appuserInfoWxname",
                "appuserInfoSex", "walletFlag", "walletBalance", "isVip", "vipPrice"}) {
            info.add(field, user.has(field) ? user.get(field) : JsonNull.INSTANCE);
        }
        info.addProperty("appuserInfoPicture", req.absoluteUrl(text(user, "appuserInfoPicture")));
        int coupons = 0;
        for (JsonElement e : state.table("coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (text(user, "appuserInfoId").equals(text(c, "userId")) && "0".equals(text(c, "couponStatus"))) {
                coupons++;
            }
        }
        info.addProperty("coutUserCoupon", coupons);
        return TestServer.ok("personalInfo", info);
    }

    /**
     * Changes the fields sent: userName (empty keeps the name when other fields come along, and is refused when it is
     * all there is to save), userSex "1"/"0", userPicture (an uploaded image, kept under /files/).
     */
    static Object updateInfo(Request req, ServerState state) {
        JsonObject user = state.user(req.param("userId"));
        if (user == null) {
            return TestServer.fail(1, "用户不存在");
        }
        String name = req.param("userName", "").trim();
        String sex = req.param("userSex", "");
        Request.Upload picture = req.file("userPicture");
        if (name.isEmpty() && sex.isEmpty() && picture == null) {
            return TestServer.fail(2, "昵称不能为空");
        }
        if (!name.isEmpty()) {
            user.addProperty("appuserInfoName", name);
        }
        if (sex.equals("0") || sex.equals("1")) {
            user.addProperty("appuserInfoSex", sex);
        }
        if (picture != null) {
            if (picture.content.length == 0) {
                return TestServer.fail(4, "头像上传失败");
            }
            String path = state.keepUpload("avatar_" + text(user, "appuserInfoId"), picture);
            user.addProperty("appuserInfoPicture", path);
        }
        return TestServer.ok("保存成功");
    }

    /** signStatus "1" when the user checked in today; carCertificationStatus "1" when a car of the user is authenticated. */
    static Object signStatus(Request req, ServerState state) {
        JsonObject user = state.user(req.param("userId"));
        if (user == null) {
            return TestServer.fail(2, "用户不存在");
        }
        boolean certified = false;
        for (JsonElement e : state.table("cars")) {
            JsonObject car = e.getAsJsonObject();
            certified |= text(user, "appuserInfoId").equals(text(car, "userId")) && "1".equals(text(car, "authentication"));
        }
        JsonObject status = new JsonObject();
        status.addProperty("signStatus", LocalDate.now().toString().equals(text(user, "lastSignDate")) ? "1" : "0");
        status.addProperty("carCertificationStatus", certified ? "1" : "0");
        JsonObject reply = TestServer.fail(1, "成功");
        reply.add("inteRewardStatus", status);
        return reply;
    }

    /**
     * Daily check-in: once per day; the streak grows on consecutive days and starts again after a gap or after day
     * 7. The day's reward from signRewards is added to the user's points.
     */
    static Object sign(Request req, ServerState state) {
        JsonObject user = state.user(req.param("userId"));
        if (user == null) {
            return TestServer.fail(2, "用户不存在");
        }
        LocalDate today = LocalDate.now();
        String last = text(user, "lastSignDate");
        if (today.toString().equals(last)) {
            return TestServer.fail(2, "今日已签到");
        }
        JsonArray rewards = state.table("signRewards");
        if (rewards.size() == 0) {
            return TestServer.fail(3, "签到活动未开启");
        }
        int streak = user.has("signNum") ? user.get("signNum").getAsInt() : 0;
        int signNum = today.minusDays(1).toString().equals(last) && streak < rewards.size() ? streak + 1 : 1;
        int todayNum = rewardOf(rewards, signNum);
        int tomorrowNum = rewardOf(rewards, signNum < rewards.size() ? signNum + 1 : 1);
        user.addProperty("signNum", signNum);
        user.addProperty("lastSignDate", today.toString());
        user.addProperty("userIntegrationNumber", points(user) + todayNum);
        JsonObject record = new JsonObject();
        record.addProperty("userId", text(user, "appuserInfoId"));
        record.addProperty("type", "sign");
        record.addProperty("points", todayNum);
        record.addProperty("time", LocalDateTime.now().format(TIME));
        state.table("signRecords").add(record);
        JsonObject reply = TestServer.fail(1, "签到成功");
        reply.add("tUserAppuserRegisterrewards", rewards.deepCopy());
        reply.addProperty("signNum", signNum);
        reply.addProperty("todayNum", todayNum);
        reply.addProperty("tomorrowNum", tomorrowNum);
        return reply;
    }

    /** The user's points total, with the recharge rules if the data has any (code 100 = success). */
    static Object integralRules(Request req, ServerState state) {
        JsonObject user = state.user(req.param("userId"));
        JsonObject reply = new JsonObject();
        if (user == null) {
            reply.addProperty("code", 101);
            reply.addProperty("msg", "用户不存在");
            return reply;
        }
        JsonObject data = new JsonObject();
        data.addProperty("appuserInfoSurpulsBalance", points(user));
        data.add("chargeRules", state.table("integralChargeRules").deepCopy());
        reply.addProperty("code", 100);
        reply.add("data", data);
        return reply;
    }

    /** The user's order waiting for payment (as my orders sees it), with the seconds left to pay; status 802 if none. */
    static Object unpaidOrder(Request req, ServerState state) {
        JsonObject user = state.user(req.param("userId"));
        if (user == null) {
            return TestServer.fail(1, "用户不存在");
        }
        JsonObject found = OrderRoutes.unpaidOrder(state, user);
        if (found == null) {
            // The reserve screens go on to book only on status 802 ("none"); my page reads any non-0 as none.
            return TestServer.fail(802, "暂无未支付订单");
        }
        JsonObject reply = TestServer.ok();
        JsonObject detail = new JsonObject();
        detail.addProperty("orderId", text(found, "orderId"));
        detail.add("parkId", found.get("placeInfoSeq"));
        detail.addProperty("parkName", text(found, "parkName"));
        detail.addProperty("carNumber", text(found, "carNumber"));
        detail.addProperty("type", text(found, "type"));
        detail.addProperty("inTime", text(found, "inTime"));
        detail.add("payPrice", found.has("price") ? found.get("price") : JsonNull.INSTANCE);
        detail.addProperty("seconds", OrderRoutes.secondsLeft(found));
        reply.add("unpaidOrderDetail", detail);
        return reply;
    }

    private static int rewardOf(JsonArray rewards, int day) {
        for (JsonElement e : rewards) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("appuserRegisterewardDay").getAsInt() == day) {
                return r.get("appuserRegisterewardNum").getAsInt();
            }
        }
        return 0;
    }

    private static int nextUserId(ServerState state) {
        int max = 1000;
        for (JsonElement e : state.table("users")) {
            max = Math.max(max, e.getAsJsonObject().get("appuserInfoId").getAsInt());
        }
        return max + 1;
    }

    static int points(JsonObject user) {
        return user.has("userIntegrationNumber") ? user.get("userIntegrationNumber").getAsInt() : 0;
    }

    static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
