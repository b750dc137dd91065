// Stand-in for the app's server (not to be had): the TestServer's in-memory state, a copy of the seed data file
// (tables of JSON objects, e.g. parks, chargingPiles, goods, coupons, users, activities) plus the SMS and image codes
// the server hands out and the bytes of uploaded files.
package com.dratavik.parkingwe.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ServerState {

    /** The date formats of the data and the replies. */
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final DateTimeFormatter ID_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    private final JsonObject data;
    private final Map<String, String> codes = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();

    ServerState(JsonObject seed) {
        this.data = seed.deepCopy();
    }

    /** The named table; an empty one is created when the seed has none. */
    public JsonArray table(String name) {
        JsonElement t = data.get(name);
        if (t == null || !t.isJsonArray()) {
            t = new JsonArray();
            data.add(name, t);
        }
        return t.getAsJsonArray();
    }

    /** The first row of the table whose field, read as text, equals value; null if none. */
    public JsonObject find(String table, String field, String value) {
        for (JsonElement e : table(table)) {
            JsonObject row = e.getAsJsonObject();
            if (value != null && row.has(field) && !row.get(field).isJsonNull()
                    && value.equals(row.get(field).getAsString())) {
                return row;
            }
        }
        return null;
    }

    /** The user with this appuserInfoId; null if none. */
    public JsonObject user(String userId) {
        return find("users", "appuserInfoId", userId);
    }

    /** The user with this mobile number (appuserInfoPhone); null if none. */
    public JsonObject userByMobile(String mobile) {
        return find("users", "appuserInfoPhone", mobile);
    }

    /** The field as text; null when missing or JSON null. */
    static String text(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** Makes a random numeric code for key (a mobile number, an image-code token ...), logs and keeps it. */
    public String newCode(String key, int digits) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            sb.append(random.nextInt(10));
        }
        String code = sb.toString();
        codes.put(key, code);
        TestServer.log("code for " + key + ": " + code);
        return code;
    }

    /** The last code made for key, or null. */
    public String code(String key) {
        return codes.get(key);
    }

    /** Keeps the bytes of a file uploaded to the path handed out for it. */
    public void keepFile(String path, byte[] content) {
        files.put(path, content);
    }

    /** Keeps an uploaded file, with a row in "uploads", at /files/{prefix}_{n}.jpg and returns that path. */
    String keepUpload(String prefix, Request.Upload file) {
        String path = "/files/" + prefix + "_" + table("uploads").size() + ".jpg";
        JsonObject upload = new JsonObject();
        upload.addProperty("path", path);
        upload.addProperty("fileName", file.fileName);
        upload.addProperty("size", file.content.length);
        table("uploads").add(upload);
        keepFile(path, file.content);
        return path;
    }

    /** The bytes uploaded to the path, or null. */
    public byte[] file(String path) {
        return files.get(path);
    }

    /** Whether some row of the state holds this value (a path handed out, e.g. "/files/park_101.png"). */
    public boolean refersTo(String value) {
        return holds(data, value);
    }

    private static boolean holds(JsonElement e, String value) {
        if (e.isJsonPrimitive()) {
            return value.equals(e.getAsString());
        }
        if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                if (holds(item, value)) {
                    return true;
                }
            }
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> field : e.getAsJsonObject().entrySet()) {
                if (holds(field.getValue(), value)) {
                    return true;
                }
            }
        }
        return false;
    }
}
