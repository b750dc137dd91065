// Stand-in for the app's server (not to be had): the indoor map endpoint that gives the coordinate of a parking
// space on the indoor map (floor = the map's group id 1..5, x and y in map units), from the "dxSpaces" table.
package com.dratavik.parkingwe.server;

import com.google.gson.JsonObject;

public final class IndoorRoutes {

    private IndoorRoutes() {
    }

    public static void register(TestServer server) {
        server.route("/park/getDxSpaceCoordinate", IndoorRoutes::spaceCoordinate);
    }

    /** The space's coordinate as a nested JSON string with x and y as text. */
    static Object spaceCoordinate(Request req, ServerState state) {
        JsonObject space = state.find("dxSpaces", "spaceId", req.param("parkingId"));
        if (space == null) {
            return TestServer.fail(1, "车位不存在");
        }
        JsonObject coordinate = new JsonObject();
        coordinate.addProperty("spaceId", space.get("spaceId").getAsInt());
        coordinate.addProperty("floorId", space.get("floorId").getAsInt());
        coordinate.addProperty("x", space.get("x").getAsString());
        coordinate.addProperty("y", space.get("y").getAsString());
        JsonObject reply = TestServer.ok();
        reply.addProperty("userParkingSpaceCoordinate", coordinate.toString());
        return reply;
    }
}
