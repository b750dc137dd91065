// Stand-in for the app's server (not to be had): a parsed request of the TestServer; parameters come from the query
// string and from url-encoded or multipart/form-data bodies (files kept apart).
package com.dratavik.parkingwe.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Request {

    public static final class Upload {
        public final String fileName;
        public final byte[] content;

        Upload(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }
    }

    private final String method;
    private final String path;
    private final String host;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, Upload> files = new LinkedHashMap<>();

    private Request(String method, String path, String host) {
        this.method = method;
        this.path = path;
        this.host = host;
    }

    static Request parse(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "localhost:" + ex.getLocalAddress().getPort();
        }
        Request r = new Request(ex.getRequestMethod(), ex.getRequestURI().getPath(), host);
        r.parseUrlEncoded(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && type != null) {
            String lower = type.toLowerCase();
            if (lower.startsWith("application/x-www-form-urlencoded")) {
                r.parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
            } else if (lower.startsWith("multipart/form-data")) {
                int b = lower.indexOf("boundary=");
                if (b >= 0) {
                    String boundary = type.substring(b + "boundary=".length()).trim();
                    if (boundary.startsWith("\"") && boundary.endsWith("\"")) {
                        boundary = boundary.substring(1, boundary.length() - 1);
                    }
                    r.parseMultipart(body, boundary);
                }
            }
        }
        return r;
    }

    public String method() {
        return method;
    }

    public String path() {
        return path;
    }

    public Map<String, String> params() {
        return Collections.unmodifiableMap(params);
    }

    /** The parameter, or null when it was not sent. */
    public String param(String name) {
        return params.get(name);
    }

    /** The parameter, or the default when it was not sent or is empty. */
    public String param(String name, String def) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? def : v;
    }

    public int intParam(String name, int def) {
        try {
            return Integer.parseInt(param(name, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public double doubleParam(String name, double def) {
        try {
            return Double.parseDouble(param(name, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public Upload file(String name) {
        return files.get(name);
    }

    /** http://host:port of this server as the client called it. */
    public String baseUrl() {
        return "http://" + host;
    }

    /** A path stored in the state ("/files/x.png") as an absolute URL on this server; other values unchanged. */
    public String absoluteUrl(String value) {
        return value != null && value.startsWith("/") ? baseUrl() + value : value;
    }

    /** The rows of the page asked for by currentPage (from 1) and pageSize. */
    public JsonArray page(List<JsonObject> rows, int defaultSize) {
        int size = Math.max(1, intParam("pageSize", defaultSize));
        int current = Math.max(1, intParam("currentPage", 1));
        JsonArray out = new JsonArray();
        for (int i = (current - 1) * size; i < rows.size() && i < current * size; i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    /** {"totalCount","pageSize","currentPage"} of the page asked for. */
    public JsonObject pageInfo(int total, int defaultSize) {
        int size = Math.max(1, intParam("pageSize", defaultSize));
        JsonObject page = new JsonObject();
        page.addProperty("totalCount", total);
        page.addProperty("pageSize", size);
        page.addProperty("currentPage", Math.max(1, intParam("currentPage", 1)));
        return page;
    }

    private void parseUrlEncoded(String raw) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.putIfAbsent(name, value);
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int headerEnd = indexOf(body, headEnd, start);
            if (headerEnd < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + headEnd.length;
            int next = indexOf(body, delim, dataStart);
            if (next < 0) {
                break;
            }
            int dataEnd = Math.max(dataStart, next - 2);
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (name != null) {
                byte[] data = new byte[dataEnd - dataStart];
                System.arraycopy(body, dataStart, data, 0, data.length);
                if (fileName != null) {
                    files.put(name, new Upload(fileName, data));
                } else {
                    params.putIfAbsent(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        String marker = " " + key + "=\"";
        int i = headers.indexOf(marker);
        if (i < 0) {
            marker = ";" + key + "=\"";
            i = headers.indexOf(marker);
        }
        if (i < 0) {
            return null;
        }
        int s = i + marker.length();
        int e = headers.indexOf('"', s);
        return e < 0 ? null : headers.substring(s, e);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
