// Stand-in for the app's server (not to be had): my coupons (the shared coupons table), paged by class: 1 current
// reservation coupons (couponType "1"), 2 current parking-fee coupons (couponType "2"), 3 used, 4 expired. The coupons
// of an order (/coupon/couponList) are ReserveRoutes'.
package com.dratavik.parkingwe.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import static com.dratavik.parkingwe.server.ServerState.TIME;
import static com.dratavik.parkingwe.server.ServerState.text;

public final class CouponRoutes {


    private CouponRoutes() {
    }

    public static void register(TestServer server) {
        server.route("/coupon/userCouponList", CouponRoutes::userCoupons);
    }

    static Object userCoupons(Request req, ServerState state) {
        String userId = req.param("userId", "");
        String classType = req.param("couponClassType", "1");
        String now = LocalDateTime.now().format(TIME);
        String soon = LocalDateTime.now().plusDays(3).format(TIME);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : state.table("coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (!userId.equals(text(c, "userId"))) {
                continue;
            }
            String used = text(c, "couponUseTime");
            boolean isUsed = "1".equals(text(c, "couponStatus")) || used != null && !used.isEmpty();
            boolean expired = !isUsed && text(c, "couponValidEndTime").compareTo(now) < 0;
            boolean current = !isUsed && !expired;
            if (("1".equals(classType) && current && "1".equals(text(c, "couponType")))
                    || ("2".equals(classType) && current && "2".equals(text(c, "couponType")))
                    || ("3".equals(classType) && isUsed) || ("4".equals(classType) && expired)) {
                JsonObject copy = c.deepCopy();
                // The table keeps 0 unused / 1 used; the screen reads 0 not yet valid, 1 ends within 3 days, 2 valid, 3 expired.
                String start = text(c, "couponValidStartTime");
                String end = text(c, "couponValidEndTime");
                copy.addProperty("couponStatus", expired ? "3" : start.compareTo(now) > 0 ? "0" : end.compareTo(soon) < 0 ? "1" : "2");
                copy.addProperty("couponValidTime", start.substring(0, 10) + "至" + end.substring(0, 10));
                found.add(copy);
            }
        }
        int pageSize = Math.max(1, req.intParam("pageSize", 10));
        int from = (Math.max(1, req.intParam("currentPage", 1)) - 1) * pageSize;
        JsonArray data = new JsonArray();
        for (int i = from; i < Math.min(found.size(), from + pageSize); i++) {
            data.add(found.get(i));
        }
        JsonObject page = new JsonObject();
        page.addProperty("totalCount", found.size());
        JsonObject reply = TestServer.fail(1, "成功");
        reply.add("pageData", page);
        reply.add("data", data);
        return reply;
    }
}
