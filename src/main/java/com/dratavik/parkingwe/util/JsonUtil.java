/*
 * Turns a recognition result JSON into plain text by joining, in order, the first candidate word
 * of every entry in its "ws" array.
 */
package com.dratavik.parkingwe.util;

import com.lidroid.xutils.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * iFlytek dictation results.
 */
public class JsonUtil {

    /**
     * Joins the best candidate word of each segment: {"ws":[{"cw":[{"w":"..."}]}, ...]}.
     */
    public static String parseResult(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
                // Only index 0 of each "cw" array is used, so entries "ab" and "c" give "abc". On
                // a malformed entry, parsing stops, the error is logged and the text gathered so
                // far is returned, which may be empty.
                text.append(candidates.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            LogUtils.e(e.getMessage());
        }
        return text.toString();
    }
}
