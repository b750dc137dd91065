// Stand-in for xUtils 2 (com.lidroid.xutils, not on Maven Central): holds the HttpMethod enum the app passes to HttpUtils.send.
package com.lidroid.xutils.http.client;

public final class HttpRequest {

    private HttpRequest() {
    }

    public enum HttpMethod {
        GET, POST
    }
}
