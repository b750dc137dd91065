// Stand-in for xUtils 2 (com.lidroid.xutils, not on Maven Central): real HTTP with HttpURLConnection on a shared
// background executor; query parameters go on the URL, body parameters as multipart/form-data; callbacks run on the
// main looper. pendingCount()/awaitIdle() let tests wait for outstanding work (BitmapUtils uses the same executor).
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "xutils-http");
        t.setDaemon(true);
        return t;
    });
    private static final Object LOCK = new Object();
    private static int pending;

    private int connTimeout = 15000;
    private int soTimeout = 15000;

    public HttpUtils() {
    }

    public HttpUtils(int connTimeout) {
        this.connTimeout = connTimeout;
    }

    public HttpUtils configTimeout(int timeout) {
        this.connTimeout = timeout;
        return this;
    }

    public HttpUtils configSoTimeout(int timeout) {
        this.soTimeout = timeout;
        return this;
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        return send(method, url, null, callBack);
    }

    public <T> HttpHandler<T> send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                                   final RequestCallBack<T> callBack) {
        final HttpHandler<T> handler = new HttpHandler<>();
        final int connectTimeout = connTimeout;
        final int readTimeout = soTimeout;
        final String fullUrl = buildUrl(url, params);
        if (callBack != null) {
            callBack.setRequestUrl(fullUrl);
        }
        submit(new Runnable() {
            @Override
            public void run() {
                execute(method, fullUrl, params, callBack, handler, connectTimeout, readTimeout);
            }
        });
        return handler;
    }

    /** Number of submitted HTTP and image tasks whose background part has not finished yet. */
    public static int pendingCount() {
        synchronized (LOCK) {
            return pending;
        }
    }

    /** Blocks until no submitted task is running; false when the timeout passed first. */
    public static boolean awaitIdle(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (LOCK) {
            while (pending > 0) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                LOCK.wait(left);
            }
            return true;
        }
    }

    static void submit(final Runnable task) {
        synchronized (LOCK) {
            pending++;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    synchronized (LOCK) {
                        pending--;
                        LOCK.notifyAll();
                    }
                }
            }
        });
    }

    static void postToMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    @SuppressWarnings("unchecked")
    private static <T> void execute(HttpRequest.HttpMethod method, String url, RequestParams params,
                                    final RequestCallBack<T> callBack, final HttpHandler<T> handler,
                                    int connectTimeout, int readTimeout) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            handler.setConnection(conn);
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setRequestMethod(method.name());
            conn.setUseCaches(false);
            if (method == HttpRequest.HttpMethod.POST) {
                conn.setDoOutput(true);
                writeBody(conn, params);
            }
            final int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            final String body = in == null ? "" : new String(readAll(in), StandardCharsets.UTF_8);
            final String reason = conn.getResponseMessage();
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (handler.isCancelled() || callBack == null) {
                        return;
                    }
                    if (code >= 200 && code < 300) {
                        long length = body.getBytes(StandardCharsets.UTF_8).length;
                        // Progress is reported once, after the whole body has been read, and
                        // onStart is never called; xUtils calls onStart first and calls onLoading
                        // repeatedly while the transfer runs.
                        callBack.onLoading(length, length, false);
                        callBack.onSuccess(new ResponseInfo<T>((T) body));
                    } else {
                        callBack.onFailure(new HttpException(code, reason), reason);
                    }
                }
            });
        } catch (final Exception e) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (!handler.isCancelled() && callBack != null) {
                        callBack.onFailure(new HttpException(e), e.getMessage());
                    }
                }
            });
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String buildUrl(String url, RequestParams params) {
        if (params == null || params.getQueryParams().isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        char sep = url.contains("?") ? '&' : '?';
        try {
            for (String[] p : params.getQueryParams()) {
                sb.append(sep).append(URLEncoder.encode(p[0], "UTF-8"));
                if (p[1] != null) {
                    sb.append('=').append(URLEncoder.encode(p[1], "UTF-8"));
                }
                sep = '&';
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private static void writeBody(HttpURLConnection conn, RequestParams params) throws IOException {
        if (params == null || params.getBodyParams().isEmpty()) {
            conn.setFixedLengthStreamingMode(0);
            conn.getOutputStream().close();
            return;
        }
        // Body parameters always go as multipart/form-data here, unlike xUtils, which sends them
        // url-encoded (application/x-www-form-urlencoded) unless a file is among them.
        String boundary = "----xutils" + UUID.randomUUID().toString().replace("-", "");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Object[] p : params.getBodyParams()) {
            String name = (String) p[0];
            StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n");
            if (p[1] instanceof File) {
                File file = (File) p[1];
                head.append("Content-Disposition: form-data; name=\"").append(name).append("\"; filename=\"")
                        .append(file.getName()).append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                body.write(head.toString().getBytes(StandardCharsets.UTF_8));
                try (InputStream in = new FileInputStream(file)) {
                    body.write(readAll(in));
                }
            } else {
                head.append("Content-Disposition: form-data; name=\"").append(name)
                        .append("\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n");
                body.write(head.toString().getBytes(StandardCharsets.UTF_8));
                body.write(String.valueOf(p[1] == null ? "" : p[1]).getBytes(StandardCharsets.UTF_8));
            }
            body.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        conn.setFixedLengthStreamingMode(body.size());
        try (OutputStream out = conn.getOutputStream()) {
            body.writeTo(out);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
