// Stand-in for the app's server (not to be had): the endpoints of the home screen's tabs and the update check that
// no other area serves (notices, green-town park ids, partner companies, latest app version) and the pictures of the
// launch ad and the home banners, answered from the TestServer's tables informations, parks, loanCompanies,
// appVersions and activities. Parks near the user are ParkRoutes' work, the "my account" endpoints AccountRoutes'.
package com.dratavik.parkingwe.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import static com.dratavik.parkingwe.server.ServerState.TIME;
import static com.dratavik.parkingwe.server.ServerState.text;

public final class HomeRoutes {

    /** Pictures of the seeded activities (launch ad, home banners, business cards). */
    private static final String[] ACTIVITY_PICTURES = {"/files/ad_launch.png", "/files/banner_coupon.png",
            "/files/banner_vip.png", "/files/banner_old.png", "/files/banner_reserve.png", "/files/biz_wash.png",
            "/files/biz_fuel.png"};

    private HomeRoutes() {
    }

    public static void register(TestServer server) {
        server.route("/information/getInformationList.do", HomeRoutes::informationList);
        server.route("/parkOrder/getSaiboParkInfo", HomeRoutes::greenTownParks);
        server.route("/loan/loanCompanyInfoList.do", HomeRoutes::loanCompanies);
        server.route("/appVersion/queryLatestAppVersion.do", HomeRoutes::latestVersion);
        for (String path : ACTIVITY_PICTURES) {
            server.route(path, HomeRoutes::activityPicture);
        }
    }

    /**
     * The picture of an activity that refers to this path: a PNG drawn here (the ad portrait, the others as wide
     * banners), coloured by the activity. A path no activity refers to answers status 1 and no picture.
     */
    static Object activityPicture(Request req, ServerState state) throws IOException {
        String path = TestServer.routePath(req.path());
        JsonObject activity = state.find("activities", "activityImageUrl", path);
        if (activity == null) {
            return TestServer.fail(1, "no such file: " + path);
        }
        boolean ad = "1".equals(text(activity, "activityType"));
        int width = 320;
        int height = ad ? 480 : 160;
        int hash = text(activity, "activityId").hashCode();
        int color = 0x808080 | ((hash * 0x9E3779B9) & 0x7F7F7F);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                boolean stripe = ((x + y) / 24) % 2 == 0;
                image.setRGB(x, y, stripe ? color : (color & 0xFEFEFE) >> 1);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Notices of a type that are active now, newest first, paged. */
    static Object informationList(Request req, ServerState state) {
        String type = req.param("informationType", null);
        String now = LocalDateTime.now().format(TIME);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : state.table("informations")) {
            JsonObject info = e.getAsJsonObject();
            if (type != null && !type.equals(text(info, "informationType"))) {
                continue;
            }
            if (!"1".equals(text(info, "informationStatus")) || !within(now, info, "informationStartTime",
                    "informationEndTime")) {
                continue;
            }
            rows.add(info);
        }
        rows.sort(Comparator.comparing((JsonObject o) -> String.valueOf(text(o, "informationCreateTime"))).reversed());
        JsonObject reply = TestServer.ok();
        reply.add("informationInfoList", req.page(rows, 10));
        reply.add("page", pageInfo(rows.size(), req, 10));
        return reply;
    }

    /** Ids of the parks run by the green-town operator. */
    static Object greenTownParks(Request req, ServerState state) {
        JsonArray ids = new JsonArray();
        for (JsonElement e : state.table("parks")) {
            JsonObject park = e.getAsJsonObject();
            if ("1".equals(text(park, "greenTown"))) {
                ids.add(text(park, "parkId"));
            }
        }
        return TestServer.ok("data", ids);
    }

    /** The partner companies shown on the services tab, paged. */
    static Object loanCompanies(Request req, ServerState state) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : state.table("loanCompanies")) {
            JsonObject company = e.getAsJsonObject();
            if (!"0".equals(text(company, "status"))) {
                rows.add(company);
            }
        }
        JsonObject reply = TestServer.ok();
        reply.add("loanCompanyInfoList", req.page(rows, 10));
        reply.add("page", pageInfo(rows.size(), req, 10));
        return reply;
    }

    /** The newest published Android version; appVersionInfo is null when none is published. */
    static Object latestVersion(Request req, ServerState state) {
        JsonObject latest = null;
        for (JsonElement e : state.table("appVersions")) {
            JsonObject version = e.getAsJsonObject();
            if (!"android".equals(text(version, "platform")) || !"1".equals(text(version, "status"))) {
                continue;
            }
            if (latest == null || text(version, "publishTime").compareTo(text(latest, "publishTime")) > 0) {
                latest = version;
            }
        }
        JsonObject reply = TestServer.ok();
        if (latest == null) {
            reply.add("appVersionInfo", null);
            return reply;
        }
        JsonObject info = new JsonObject();
        info.addProperty("version", text(latest, "version"));
        info.addProperty("file", req.absoluteUrl(text(latest, "file")));
        info.addProperty("description", text(latest, "description"));
        info.addProperty("updateType", latest.get("updateType").getAsInt());
        reply.add("appVersionInfo", info);
        return reply;
    }

    private static boolean within(String now, JsonObject row, String fromField, String toField) {
        String from = text(row, fromField);
        String to = text(row, toField);
        return (from == null || now.compareTo(from) >= 0) && (to == null || now.compareTo(to) <= 0);
    }

    private static JsonObject pageInfo(int total, Request req, int defaultSize) {
        int size = Math.max(1, req.intParam("pageSize", defaultSize));
        JsonObject page = req.pageInfo(total, defaultSize);
        page.addProperty("totalPage", (total + size - 1) / size);
        return page;
    }
}
