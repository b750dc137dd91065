// Stand-in for xUtils 2 (com.lidroid.xutils, not on Maven Central): handle of a running request; cancel() drops its callbacks and disconnects.
package com.lidroid.xutils.http;

import java.net.HttpURLConnection;

public class HttpHandler<T> {

    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    public void cancel() {
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setConnection(HttpURLConnection connection) {
        this.connection = connection;
    }
}
