// Stand-in for the app's server (not to be had): the reservation endpoints (reservable parks near a place or by
// city area or by name, reserve rules, bookable days and time slots, price, coupons usable for a reservation, the
// seats of a park for a time window, creating the reservation order, the success screens' order, goods for booked
// users and the seat's ground lock), answered from the TestServer's state (tables parks, reserveInfo,
// parkingSpaces, coupons, goods, users, orders).
package com.dratavik.parkingwe.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.dratavik.parkingwe.server.ServerState.ID_TIME;
import static com.dratavik.parkingwe.server.ServerState.MINUTE;
import static com.dratavik.parkingwe.server.ServerState.TIME;

public final class ReserveRoutes {

    private static final int BOOKABLE_DAYS = 7;
    private static final double NEARBY_METRES = 3000;

    private ReserveRoutes() {
    }

    public static void register(TestServer server) {
        server.route("/park/getParkingList", ReserveRoutes::parkingList);
        server.route("/park/searchParkingByParkNameOrAddress", ReserveRoutes::parkingList);
        server.route("/park/selectCityArea", ReserveRoutes::cityAreas);
        server.route("/park/getParkDetailsInfo", ParkRoutes::parkDetails);
        server.route("/order/getReserveInfo", ReserveRoutes::reserveInfo);
        server.route("/space/selectReserveDate", ReserveRoutes::reserveDates);
        server.route("/space/selectSameDayReserveTimeByParkId", ReserveRoutes::timeSlots);
        server.route("/space/getSharePrice", ReserveRoutes::sharePrice);
        server.route("/order/getPlanEndTimeInfo", ReserveRoutes::planEndTime);
        server.route("/coupon/couponList", ReserveRoutes::couponList);
        server.route("/parkingSpace/listOfParkingSpaceByParkId", ReserveRoutes::spacesOnMap);
        server.route("/parkingSpace/listOfParkingSpaceGroupBySpaceType", ReserveRoutes::spacesByType);
        server.route("/order/createOrder", ReserveRoutes::createOrder);
        server.route("/order/getOrderDetailsNew", ReserveRoutes::orderDetailsNew);
        server.sharedRoute("/integrationGood/getIntegrationGoodsByIsBook", ReserveRoutes::goodsForBooked);
        server.sharedRoute("/groundlock/getGroundLockStatus", ReserveRoutes::groundLockStatus);
        server.sharedRoute("/groundlock/updateGroundlockStatus", ReserveRoutes::updateGroundLock);
    }

    /** The order as the Daxing success screen reads it: planned times in epoch milliseconds, the park's place. */
    static Object orderDetailsNew(Request req, ServerState state) {
        JsonObject order = state.find("orders", "orderId", req.param("orderId"));
        if (order == null) {
            return TestServer.fail(1, "订单不存在");
        }
        JsonObject detail = order.deepCopy();
        detail.add("parkSeq", order.get("placeInfoSeq"));
        for (String field : new String[]{"planStartTime", "planEndTime"}) {
            LocalDateTime time = parseMinute(text(order, field));
            detail.addProperty(field, time == null ? "" : String.valueOf(time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()));
        }
        JsonObject park = state.find("parks", "parkId", text(order, "placeInfoSeq"));
        if (park != null) {
            detail.add("lat", park.get("lat"));
            detail.add("lng", park.get("lng"));
            detail.add("address", park.get("parkAddress"));
        }
        return TestServer.ok("orderDetails", detail);
    }

    /** Goods on sale with stock, sold at the park or everywhere, for a user who booked there (status 1 = found). */
    static Object goodsForBooked(Request req, ServerState state) {
        String parkId = req.param("parkId", "");
        JsonArray list = new JsonArray();
        for (JsonElement e : state.table("goods")) {
            JsonObject goods = e.getAsJsonObject();
            String at = text(goods, "parkId");
            if (intOf(goods, "inteGoodsStatus") == 1 && intOf(goods, "inteGoodsNumLeft") > 0
                    && ("0".equals(at) || parkId.equals(at))) {
                JsonObject row = goods.deepCopy();
                row.addProperty("inteGoodsThumbLink", req.absoluteUrl(text(goods, "inteGoodsThumbLink")));
                row.addProperty("inteGoodsPicLink", req.absoluteUrl(text(goods, "inteGoodsPicLink")));
                list.add(row);
            }
        }
        JsonObject reply = TestServer.fail(list.size() > 0 ? 1 : 0, list.size() > 0 ? "成功" : "暂无商品");
        reply.add("inteGoods", list);
        return reply;
    }

    /** The ground lock of the seat named "floor-name" in the park (status 1 = found; lock status "0" = raised). */
    static Object groundLockStatus(Request req, ServerState state) {
        JsonObject park = state.find("parks", "parkId", req.param("parkSeq"));
        if (park != null) {
            for (JsonObject space : spaces(state, text(park, "parkId"))) {
                if ((text(park, "floorName") + "-" + text(space, "spaceName")).equals(req.param("spaceName"))) {
                    JsonObject reply = TestServer.fail(1, "成功");
                    reply.add("tUserParkingSpace", space.deepCopy());
                    return reply;
                }
            }
        }
        return TestServer.fail(0, "车位不存在");
    }

    /** Lowers ("1") or raises ("0") the lock of the seat booked by an order waiting for entry. */
    static Object updateGroundLock(Request req, ServerState state) {
        JsonObject order = state.find("orders", "orderId", req.param("orderId"));
        JsonObject space = order == null ? null : state.find("parkingSpaces", "id", text(order, "spaceId"));
        String lock = req.param("lockStatus", "");
        if (space == null || !space.has("groundLockId") || !("0".equals(lock) || "1".equals(lock))) {
            return TestServer.fail(0, "该车位没有地锁");
        }
        if (intOf(order, "status") != 2) {
            return TestServer.fail(0, "订单不在待入场状态");
        }
        space.addProperty("groundLockStatus", lock);
        JsonObject reply = TestServer.fail(1, "1".equals(lock) ? "开锁成功" : "已升锁");
        reply.add("tUserParkingSpace", space.deepCopy());
        return reply;
    }

    /**
     * Reservable parks of the city, optionally of one area (regionId = adcode, "0" = all, "1" = within 3 km) or
     * matching inputText in name or address, nearest first, one page; status 401 when the city has none.
     */
    static Object parkingList(Request req, ServerState state) {
        double lat = req.doubleParam("lat", 0);
        double lng = req.doubleParam("lng", 0);
        String city = req.param("city", "");
        String region = req.param("regionId", "0");
        String input = req.param("inputText", "");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : state.table("parks")) {
            JsonObject park = e.getAsJsonObject();
            if (intOf(park, "isReserve") != 1 || (!city.isEmpty() && !city.equals(text(park, "city")))) {
                continue;
            }
            double metres = ParkRoutes.distance(lat, lng, park.get("lat").getAsDouble(), park.get("lng").getAsDouble());
            if ("1".equals(region) ? metres > NEARBY_METRES : !"0".equals(region) && !region.equals(text(park, "adcode"))) {
                continue;
            }
            if (!input.isEmpty() && !text(park, "parkName").contains(input) && !text(park, "parkAddress").contains(input)) {
                continue;
            }
            JsonObject info = park.deepCopy();
            info.add("parkSeq", park.get("parkId"));
            info.addProperty("distance", Math.round(metres));
            JsonObject rules = state.find("reserveInfo", "parkId", text(park, "parkId"));
            info.addProperty("payType", rules == null ? "0" : text(rules, "payType"));
            info.addProperty("pictureOne", req.absoluteUrl(text(park, "pictureOne")));
            found.add(info);
        }
        if (found.isEmpty() && input.isEmpty()) {
            return TestServer.fail(401, "该城市暂无预定车位服务");
        }
        found.sort(Comparator.comparingDouble(o -> o.get("distance").getAsDouble()));
        JsonObject reply = TestServer.ok();
        reply.add("parkingInfoList", req.page(found, 10));
        JsonObject page = new JsonObject();
        page.addProperty("totalCount", found.size());
        page.addProperty("currentPage", Math.max(1, req.intParam("currentPage", 1)));
        reply.add("page", page);
        return reply;
    }

    /** The districts of the city that have reservable parks. */
    static Object cityAreas(Request req, ServerState state) {
        String city = req.param("city", "");
        Map<String, String> areas = new LinkedHashMap<>();
        for (JsonElement e : state.table("parks")) {
            JsonObject park = e.getAsJsonObject();
            String address = text(park, "parkAddress");
            if (intOf(park, "isReserve") == 1 && city.equals(text(park, "city")) && address.contains("区")) {
                int from = address.indexOf("市") + 1;
                areas.putIfAbsent(text(park, "adcode"), address.substring(from, address.indexOf("区", from) + 1));
            }
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> area : areas.entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty("areaId", area.getKey());
            row.addProperty("areaName", area.getValue());
            list.add(row);
        }
        return TestServer.ok("areaInfoList", list);
    }

    static Object reserveInfo(Request req, ServerState state) {
        JsonObject rules = state.find("reserveInfo", "parkId", req.param("parkId"));
        if (rules == null) {
            return TestServer.fail(1, "该停车场未开通预定");
        }
        JsonObject reply = TestServer.ok();
        for (String field : new String[]{"isShowEndTime", "reserveTip1", "reserveTip2", "reserveTip3", "reserveTip4"}) {
            reply.add(field, rules.get(field));
        }
        return reply;
    }

    /** One entry per day from today: "1" bookable, "2" not (park closed to reservations or full). */
    static Object reserveDates(Request req, ServerState state) {
        JsonObject park = state.find("parks", "parkId", req.param("parkId"));
        if (park == null) {
            return TestServer.fail(1, "停车场不存在");
        }
        boolean open = reservable(state, park);
        JsonArray days = new JsonArray();
        for (int i = 0; i < BOOKABLE_DAYS; i++) {
            days.add(open && !spaces(state, text(park, "parkId")).isEmpty() ? "1" : "2");
        }
        return TestServer.ok("latelyList", days);
    }

    /**
     * The window each seat can be booked on the day: today from the next 10 minutes, other days from 08:00, each
     * for the park's reserveHours; status 402 when there is none.
     */
    static Object timeSlots(Request req, ServerState state) {
        JsonObject park = state.find("parks", "parkId", req.param("parkId"));
        LocalDate day = parseDay(req.param("dayTime", ""));
        if (park == null || day == null || !reservable(state, park) || day.isBefore(LocalDate.now())) {
            return TestServer.fail(402, "该停车场暂无可预定时段");
        }
        JsonObject rules = state.find("reserveInfo", "parkId", text(park, "parkId"));
        LocalDateTime start;
        if (day.equals(LocalDate.now())) {
            LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0);
            start = now.plusMinutes(10 - now.getMinute() % 10);
        } else {
            start = day.atTime(8, 0);
        }
        LocalDateTime end = start.plusHours(intOf(rules, "reserveHours"));
        JsonArray list = new JsonArray();
        for (JsonObject space : spaces(state, text(park, "parkId"))) {
            JsonObject slot = new JsonObject();
            slot.addProperty("spaceId", space.get("id").getAsInt());
            slot.addProperty("shareTime", start.format(TIME) + "~" + end.format(TIME));
            list.add(slot);
        }
        if (list.size() == 0) {
            return TestServer.fail(402, "该停车场暂无可预定时段");
        }
        return TestServer.ok("todayReserveList", list);
    }

    /** The reservation fee of the park for the window, the user's points and the pay types offered. */
    static Object sharePrice(Request req, ServerState state) {
        JsonObject park = state.find("parks", "parkId", req.param("parkId"));
        if (park == null || !reservable(state, park)) {
            return TestServer.fail(402, "暂无可预定时段");
        }
        LocalDateTime in = parseMinute(req.param("inTime", ""));
        LocalDateTime out = parseMinute(req.param("outTime", ""));
        if (in == null || out == null || !in.isBefore(out)) {
            return TestServer.fail(403, "暂无上报时间段");
        }
        JsonObject user = state.user(req.param("userId"));
        JsonObject reply = TestServer.ok();
        reply.addProperty("sharePrice", String.valueOf(park.get("reservePrice").getAsDouble()));
        reply.addProperty("banlance", user == null ? 0 : intOf(user, "userIntegrationNumber"));
        reply.addProperty("payType", text(state.find("reserveInfo", "parkId", text(park, "parkId")), "payType"));
        return reply;
    }

    /** Planned exit for parks that charge per reservation: entry plus the free hours of one reservation. */
    static Object planEndTime(Request req, ServerState state) {
        LocalDateTime start = parseMinute(req.param("planStartTime", ""));
        if (start == null) {
            return TestServer.fail(1, "入场时间不正确");
        }
        JsonObject reply = TestServer.ok();
        reply.addProperty("planEndTime", start.plusHours(2).format(MINUTE));
        reply.addProperty("freeCnt", 1);
        reply.addProperty("freeTime", 2.0);
        reply.addProperty("originalPrice", 10.0);
        return reply;
    }

    /**
     * The user's unused coupons valid now, for a reservation at the park: reservation coupons (type 1) whose
     * minimum the fee reaches, parking-fee coupons (type 2) valid at this park, and the others (other parks, or a
     * minimum above the fee). Only the first usable reservation coupon comes checked; parking-fee coupons are
     * left for the user to pick.
     */
    static Object couponList(Request req, ServerState state) {
        JsonObject park = state.find("parks", "parkId", req.param("parkId"));
        String userId = req.param("userId", "");
        if (park == null) {
            return TestServer.fail(1, "停车场不存在");
        }
        double fee = park.get("reservePrice").getAsDouble();
        String parkId = text(park, "parkId");
        String now = LocalDateTime.now().format(TIME);
        JsonArray use = new JsonArray();
        JsonArray useAtPark = new JsonArray();
        JsonArray notUse = new JsonArray();
        for (JsonElement e : state.table("coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (!userId.equals(text(c, "userId")) || !"0".equals(text(c, "couponStatus"))
                    || now.compareTo(text(c, "couponValidEndTime")) > 0 || now.compareTo(text(c, "couponValidStartTime")) < 0) {
                continue;
            }
            JsonObject row = c.deepCopy();
            boolean reserveCoupon = "1".equals(text(c, "couponType"));
            boolean atThisPark = !"1".equals(text(c, "couponParkType"))
                    || ("," + text(c, "couponParkids") + ",").contains("," + parkId + ",");
            if (!atThisPark || reserveCoupon && c.get("couponValidMoney").getAsDouble() > fee) {
                notUse.add(row);
                continue;
            }
            row.addProperty("isChecked", reserveCoupon && use.size() == 0 ? "1" : "0");
            (reserveCoupon ? use : useAtPark).add(row);
        }
        JsonObject data = new JsonObject();
        data.addProperty("couponUseTotal", use.size() + useAtPark.size());
        data.addProperty("couponNotUseTotal", notUse.size());
        data.add("couponUseList", use);
        data.add("couponUseParkList", useAtPark);
        data.add("couponNotUseList", notUse);
        return TestServer.ok("data", data);
    }

    /** All seats of the park with isBooked set for those taken by a reservation overlapping the window. */
    static Object spacesOnMap(Request req, ServerState state) {
        return TestServer.ok("tUserParkingSpaceList", seatsFor(req, state, null));
    }

    /** The free seats of the park for the window, by type: 1 VIP, 2 goddess, others reserve seats. */
    static Object spacesByType(Request req, ServerState state) {
        JsonObject reply = TestServer.ok();
        reply.add("vipParkingSpaceList", seatsFor(req, state, "1"));
        reply.add("goddessParkingSpaceList", seatsFor(req, state, "2"));
        reply.add("tUserParkingSpaceList", seatsFor(req, state, "3"));
        return reply;
    }

    /**
     * A reservation order of the user, waiting for payment (status 1); with totalFee (points payment) the points
     * are taken at once and the order waits for entry (status 2). Refused: no car, no window, a seat or a car
     * already booked for an overlapping window (101).
     */
    static Object createOrder(Request req, ServerState state) {
        JsonObject user = state.user(req.param("userId"));
        JsonObject park = state.find("parks", "parkId", req.param("parkSeq"));
        if (user == null) {
            return TestServer.fail(1, "用户不存在");
        }
        if (park == null || !reservable(state, park)) {
            return TestServer.fail(1, "该停车场暂不可预定");
        }
        String car = req.param("carNumber", "");
        if (car.isEmpty()) {
            return TestServer.fail(1, "请添加车辆");
        }
        LocalDateTime in = parseMinute(req.param("intime", ""));
        LocalDateTime out = parseMinute(req.param("outTime", ""));
        if (in == null || out == null || !in.isBefore(out)) {
            return TestServer.fail(1, "预定时间不正确");
        }
        String spaceId = req.param("spaceId", "");
        for (JsonElement e : state.table("orders")) {
            JsonObject other = e.getAsJsonObject();
            if (!active(other) || !overlaps(other, in, out)) {
                continue;
            }
            if (car.equals(text(other, "carNumber"))) {
                return TestServer.fail(101, "车辆" + car + "在该时段已有预定");
            }
            if (!spaceId.isEmpty() && spaceId.equals(text(other, "spaceId"))) {
                return TestServer.fail(101, "该车位在该时段已被预定");
            }
        }
        String points = req.param("totalFee", "");
        JsonObject space = state.find("parkingSpaces", "id", spaceId);
        double price = req.doubleParam("realprice", 0);
        JsonObject order = new JsonObject();
        order.addProperty("orderId", "RO" + LocalDateTime.now().format(ID_TIME) + (state.table("orders").size() + 1));
        order.add("phone", user.get("appuserInfoPhone"));
        order.add("userId", user.get("appuserInfoId"));
        order.add("placeInfoSeq", park.get("parkId"));
        order.add("parkId", park.get("parkId"));
        order.add("parkName", park.get("parkName"));
        order.addProperty("carNumber", car);
        order.addProperty("mobile", req.param("mobile", ""));
        order.addProperty("status", 1);
        order.addProperty("type", req.intParam("reserveType", 0));
        order.addProperty("createTime", LocalDateTime.now().format(TIME));
        order.addProperty("createTimeStr", LocalDateTime.now().format(MINUTE));
        order.addProperty("planStartTime", in.format(MINUTE));
        order.addProperty("planEndTime", out.format(MINUTE));
        order.addProperty("price", price);
        order.addProperty("money", price);
        order.addProperty("reservePrice", String.format("%.2f", price));
        if (space != null) {
            order.addProperty("spaceId", space.get("id").getAsInt());
            order.addProperty("spaceNum", text(park, "floorName") + "-" + text(space, "spaceName"));
            order.addProperty("spaceDescribe", text(park, "floorName") + "层" + text(space, "spaceName") + "号");
            order.addProperty("lockType", space.has("groundLockId") ? 1 : 0);
        }
        order.addProperty("channel", req.param("channel", ""));
        order.addProperty("isModifyTime", 0);
        order.addProperty("renewTime", 0);
        if (!points.isEmpty()) {
            int need = req.intParam("totalFee", -1);
            int have = intOf(user, "userIntegrationNumber");
            if (need < 0 || have < need) {
                return TestServer.fail(1, "积分不足");
            }
            user.addProperty("userIntegrationNumber", have - need);
            order.addProperty("status", 2);
            order.addProperty("payType", "积分支付");
            order.addProperty("appuserOrderinfoPaytype", "1");
            order.addProperty("payTime", LocalDateTime.now().format(TIME));
        }
        state.table("orders").add(order);
        JsonObject reply = TestServer.ok("下单成功");
        reply.addProperty("orderId", text(order, "orderId"));
        return reply;
    }

    private static JsonArray seatsFor(Request req, ServerState state, String type) {
        LocalDateTime in = parseMinute(req.param("intime", ""));
        LocalDateTime out = parseMinute(req.param("outTime", ""));
        JsonArray list = new JsonArray();
        for (JsonObject space : spaces(state, req.param("parkId", ""))) {
            boolean booked = false;
            for (JsonElement e : state.table("orders")) {
                JsonObject order = e.getAsJsonObject();
                booked |= in != null && out != null && active(order) && overlaps(order, in, out)
                        && text(space, "id").equals(text(order, "spaceId"));
            }
            String spaceType = text(space, "spaceType");
            if (type != null && (booked || !(type.equals(spaceType) || "3".equals(type) && !"1".equals(spaceType) && !"2".equals(spaceType)))) {
                continue;
            }
            JsonObject row = space.deepCopy();
            row.addProperty("isBooked", booked ? 0 : 1);
            list.add(row);
        }
        return list;
    }

    private static List<JsonObject> spaces(ServerState state, String parkId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : state.table("parkingSpaces")) {
            JsonObject space = e.getAsJsonObject();
            if (parkId.equals(text(space, "placeInfoSeq")) && intOf(space, "status") == 1) {
                list.add(space);
            }
        }
        return list;
    }

    /** Open to reservations (isReserve 1), not full (isReserveFull 1 = free seats) and with reserve rules. */
    private static boolean reservable(ServerState state, JsonObject park) {
        return intOf(park, "isReserve") == 1 && intOf(park, "isReserveFull") == 1
                && state.find("reserveInfo", "parkId", text(park, "parkId")) != null;
    }

    /** Waiting for payment, for entry or parked. */
    private static boolean active(JsonObject order) {
        int status = intOf(order, "status");
        return status == 1 || status == 2 || status == 3;
    }

    private static boolean overlaps(JsonObject order, LocalDateTime in, LocalDateTime out) {
        LocalDateTime start = parseMinute(text(order, "planStartTime"));
        LocalDateTime end = parseMinute(text(order, "planEndTime"));
        return start != null && end != null && start.isBefore(out) && in.isBefore(end);
    }

    /** "yyyy-MM-dd HH:mm" or with seconds. */
    static LocalDateTime parseMinute(String value) {
        if (value == null) {
            return null;
        }
        try {
            return LocalDateTime.parse(value.length() > 16 ? value.substring(0, 16) : value, MINUTE);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** "yyyy-M-d" as the time dialog builds it from its day labels. */
    private static LocalDate parseDay(String value) {
        String[] parts = value.split("-");
        try {
            return LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String text(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int intOf(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }
}
