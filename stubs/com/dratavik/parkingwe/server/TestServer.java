// Stand-in for the app's server (not to be had): one JDK HTTP server answering the app's endpoints from in-memory
// state seeded from stubs/server-data.json (or the file in system property parkingwe.serverData). A leading "/app"
// or "/api" is stripped from the path, so each route answers under both prefixes and bare; a folder route answers
// the paths under it; unknown paths, and paths a route finds nothing for, get 404.
// Each area of the app registers its routes in its own class (LaunchRoutes, ...), listed in registerAreas().
package com.dratavik.parkingwe.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TestServer {

    public static final String DATA_PROPERTY = "parkingwe.serverData";
    private static final String DEFAULT_DATA_FILE = "stubs/server-data.json";

    private static TestServer shared;

    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, Route> folders = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();
    private final HttpServer http;
    private final ExecutorService executor;
    private ServerState state;

    private TestServer(int port) throws IOException {
        registerAreas();
        state = new ServerState(loadSeed());
        http = HttpServer.create(new InetSocketAddress(port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "test-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /** One place that lists the areas; each area adds its routes with route(path, handler). */
    private void registerAreas() {
        LaunchRoutes.register(this);
        HomeRoutes.register(this);
        ParkRoutes.register(this);
        ReportRoutes.register(this);
        IndoorRoutes.register(this);
        OrderRoutes.register(this);
        WalletRoutes.register(this);
        VipRoutes.register(this);
        AccountRoutes.register(this);
        WebRoutes.register(this);
        CarRoutes.register(this);
        ReserveRoutes.register(this);
        PointsRoutes.register(this);
        CouponRoutes.register(this);
        ShareRoutes.register(this);
        VoucherRoutes.register(this);
        FileRoutes.register(this);
        PageRoutes.register(this);
    }

    /** Starts a server on the port (0 = a free one). */
    public static TestServer start(int port) throws IOException {
        TestServer server = new TestServer(port);
        log("listening on http://localhost:" + server.port());
        return server;
    }

    /** The one in-process server of this JVM, started on a free port at the first call. */
    public static synchronized TestServer shared() {
        if (shared == null) {
            try {
                shared = start(0);
            } catch (IOException e) {
                throw new IllegalStateException("test server did not start", e);
            }
        }
        return shared;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Reloads the state from the data file. */
    public synchronized void reset() {
        state = new ServerState(loadSeed());
    }

    public synchronized ServerState state() {
        return state;
    }

    /** Adds the route for a path without the /app or /api prefix, e.g. "/activity/getActivityList.do". */
    public void route(String path, Route handler) {
        if (routes.put(path, handler) != null) {
            throw new IllegalStateException("route registered twice: " + path);
        }
    }

    /** Adds the route for every path under a folder, e.g. "/files/"; a path routed on its own goes to its route. */
    public void folderRoute(String folder, Route handler) {
        if (folders.put(folder, handler) != null) {
            throw new IllegalStateException("folder registered twice: " + folder);
        }
    }

    /** Adds a route two areas both serve: the one registered last answers. */
    public void sharedRoute(String path, Route handler) {
        if (routes.put(path, handler) != null) {
            log("route served by two areas: " + path);
        }
    }

    /** {"status":0,"message":"成功"}; routes add their fields to it. */
    public static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.addProperty("message", "成功");
        return o;
    }

    /** ok() with its own message. */
    public static JsonObject ok(String message) {
        JsonObject o = ok();
        o.addProperty("message", message);
        return o;
    }

    /** ok() with one more field. */
    public static JsonObject ok(String field, JsonElement value) {
        JsonObject o = ok();
        o.add(field, value);
        return o;
    }

    /** {"status":status,"message":message} for a refused request. */
    public static JsonObject fail(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    static void log(String line) {
        System.out.println("[test-server] " + line);
    }

    static String routePath(String path) {
        for (String prefix : new String[]{"/app/", "/api/"}) {
            if (path.startsWith(prefix)) {
                return path.substring(prefix.length() - 1);
            }
        }
        return path;
    }

    /** A body of its own content type: a web page or a file. */
    public static final class Body {
        final String type;
        final byte[] bytes;

        public Body(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }

        public static Body html(String page) {
            return new Body("text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
        }
    }

    private Route find(String path) {
        Route route = routes.get(path);
        for (Map.Entry<String, Route> folder : folders.entrySet()) {
            if (route == null && path.startsWith(folder.getKey())) {
                route = folder.getValue();
            }
        }
        return route;
    }

    private void handle(HttpExchange ex) throws IOException {
        int code;
        String body;
        byte[] image = null;
        String type = "application/json; charset=UTF-8";
        try {
            Request request = Request.parse(ex);
            Route route = find(routePath(request.path()));
            Object result = null;
            if (route != null) {
                synchronized (this) {
                    result = route.handle(request, state);
                }
            }
            if (result == null) {
                code = 404;
                body = gson.toJson(fail(404, "no such endpoint: " + request.path()));
            } else {
                code = 200;
                image = result instanceof byte[] ? (byte[]) result : null;
                if (result instanceof Body) {
                    image = ((Body) result).bytes;
                    type = ((Body) result).type;
                } else if (image != null) {
                    type = "image/png";
                }
                body = result instanceof String ? (String) result : image != null ? "" : gson.toJson(result);
            }
            log(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + request.params() + " -> " + code);
        } catch (Exception e) {
            code = 500;
            body = gson.toJson(fail(500, String.valueOf(e)));
            log(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> 500 " + e);
            e.printStackTrace();
        }
        byte[] bytes = image != null ? image : body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject loadSeed() {
        String configured = System.getProperty(DATA_PROPERTY);
        Path file = Paths.get(configured != null ? configured : DEFAULT_DATA_FILE);
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonElement seed = JsonParser.parseReader(reader);
            return seed.getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read server data " + file.toAbsolutePath()
                    + " (set -D" + DATA_PROPERTY + "=path)", e);
        }
    }
}
