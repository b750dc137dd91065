// Stand-in for the app's server (not to be had): the VIP card endpoint, the parks where a VIP leaves first and pays
// later (the green-town parks of the parks table).
package com.dratavik.parkingwe.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static com.dratavik.parkingwe.server.ServerState.text;

public final class VipRoutes {

    private VipRoutes() {
    }

    public static void register(TestServer server) {
        server.route("/parkOrder/getVipParkInfo", VipRoutes::vipParks);
    }

    static Object vipParks(Request req, ServerState state) {
        JsonArray data = new JsonArray();
        for (JsonElement e : state.table("parks")) {
            JsonObject park = e.getAsJsonObject();
            if ("1".equals(text(park, "greenTown"))) {
                JsonObject row = new JsonObject();
                row.add("parkSeq", park.get("parkId"));
                row.add("parkName", park.get("parkName"));
                row.add("parkAddress", park.get("parkAddress"));
                row.add("lat", park.get("lat"));
                row.add("lng", park.get("lng"));
                row.addProperty("isVip", "1");
                data.add(row);
            }
        }
        return TestServer.ok("data", data);
    }
}
