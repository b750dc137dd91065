/*
 * Sends requests with the app's own xUtils HTTP client to the shared test server, under both
 * configured path prefixes and an unknown path, then checks the replies and the rows the server
 * stored. A second test checks that those rows are gone when the next test starts.
 */
package com.dratavik.parkingwe;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TestServerSmokeTest extends AppTestBase {

    /**
     * Maps each request's name to its response body, or to "failure" plus the error code, filled
     * in by the callbacks from recorder.
     */
    private final Map<String, String> results = new HashMap<>();

    private RequestCallBack<String> recorder(final String name) {
        return new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                results.put(name, responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                results.put(name, "failure " + error.getExceptionCode());
            }
        };
    }

    @Test
    public void appReachesTestServerUnderEachPrefix() {
        // The runner set the host from this server's port before AppConfig was loaded.
        assertEquals("http://localhost:" + server().port(), AppConfig.baseUrl);

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type", "3");
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.firstPath + "/activity/getActivityList.do",
                params, recorder("list"));
        RequestParams call = new RequestParams();
        // channel goes in the body and devicetype in the query string; the stored userCalls row is
        // checked for both.
        call.addBodyParameter("channel", "soargift");
        call.addQueryStringParameter("devicetype", "android");
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.secondPath + "/user/userCall", call, recorder("call"));
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/no/such/endpoint", recorder("missing"));
        // All three requests are sent first and then answered in a single wait.
        waitForHttp();

        // Three entries show that every callback ran, by success or by failure.
        assertEquals(3, results.size());
        JsonObject list = JsonParser.parseString(results.get("list")).getAsJsonObject();
        assertEquals(0, list.get("status").getAsInt());
        JsonArray activities = list.getAsJsonArray("activityInfoList");
        assertEquals(3, activities.size());
        assertTrue(activities.get(0).getAsJsonObject().get("activityImageUrl").getAsString()
                .startsWith(AppConfig.baseUrl + "/files/"));
        assertEquals(0, JsonParser.parseString(results.get("call")).getAsJsonObject().get("status").getAsInt());
        // An unknown path reaches onFailure with HTTP code 404.
        assertEquals("failure 404", results.get("missing"));

        JsonArray calls = server().state().table("userCalls");
        assertEquals(1, calls.size());
        assertEquals("soargift", calls.get(0).getAsJsonObject().get("channel").getAsString());
        assertEquals("android", calls.get(0).getAsJsonObject().get("devicetype").getAsString());
    }

    @Test
    public void stateIsResetBeforeEachTest() {
        // Passes only if the server state is cleared for each test, whichever order the two tests
        // run in.
        assertEquals(0, server().state().table("userCalls").size());
    }
}
