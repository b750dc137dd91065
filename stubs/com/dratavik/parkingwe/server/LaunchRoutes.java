// Stand-in for the app's server (not to be had): the endpoints the launch screen and the home banners call
// (app status, skin, channel statistics, activity list), answered from the TestServer's state.
package com.dratavik.parkingwe.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;

import static com.dratavik.parkingwe.server.ServerState.TIME;
import static com.dratavik.parkingwe.server.ServerState.text;

public final class LaunchRoutes {


    private LaunchRoutes() {
    }

    public static void register(TestServer server) {
        server.route("/activity/getIosAppStatus", LaunchRoutes::appStatus);
        server.route("/qcwActivity/querySkinInfo", LaunchRoutes::skinInfo);
        server.route("/user/userCall", LaunchRoutes::userCall);
        server.route("/activity/getActivityList.do", LaunchRoutes::activityList);
    }

    /** appStyles / appStatus of the client type ("1" = Android). */
    static Object appStatus(Request req, ServerState state) {
        JsonObject row = state.find("appStatus", "type", req.param("type"));
        if (row == null) {
            return TestServer.fail(1, "unknown type");
        }
        JsonObject reply = TestServer.ok();
        reply.add("appStyles", row.get("appStyles"));
        reply.add("appStatus", row.get("appStatus"));
        return reply;
    }

    /** Skins with the requested name (all when none is given) that are valid now. */
    static Object skinInfo(Request req, ServerState state) {
        String name = req.param("skinName", null);
        String now = LocalDateTime.now().format(TIME);
        JsonArray data = new JsonArray();
        for (JsonElement e : state.table("skins")) {
            JsonObject skin = e.getAsJsonObject();
            if (name != null && !name.equals(text(skin, "skinName"))) {
                continue;
            }
            String from = text(skin, "validStartTime");
            String to = text(skin, "validEndTime");
            if ((from != null && now.compareTo(from) < 0) || (to != null && now.compareTo(to) > 0)) {
                continue;
            }
            data.add(skin.deepCopy());
        }
        return TestServer.ok("data", data);
    }

    /** Records one app start for the channel statistics. */
    static Object userCall(Request req, ServerState state) {
        String channel = req.param("channel", null);
        if (channel == null) {
            return TestServer.fail(1, "channel is required");
        }
        JsonObject call = new JsonObject();
        call.addProperty("channel", channel);
        call.addProperty("devicetype", req.param("devicetype", ""));
        call.addProperty("phone", req.param("phone", ""));
        call.addProperty("userId", req.param("userId", ""));
        call.addProperty("time", LocalDateTime.now().format(TIME));
        state.table("userCalls").add(call);
        return TestServer.ok();
    }

    /** Activities of the requested type (all when none is given), image and page paths made absolute. */
    static Object activityList(Request req, ServerState state) {
        String type = req.param("type", null);
        JsonArray list = new JsonArray();
        for (JsonElement e : state.table("activities")) {
            JsonObject activity = e.getAsJsonObject();
            if (type != null && !type.equals(text(activity, "activityType"))) {
                continue;
            }
            JsonObject copy = activity.deepCopy();
            copy.addProperty("activityImageUrl", req.absoluteUrl(text(activity, "activityImageUrl")));
            copy.addProperty("activityDetailsUrl", req.absoluteUrl(text(activity, "activityDetailsUrl")));
            list.add(copy);
        }
        return TestServer.ok("activityInfoList", list);
    }
}
