/*
 * Replacement for the Spanish Peaks REST backend (the real server can't be had here): a small HTTP server on
 * 127.0.0.1 that answers the endpoints of rest/ApiInterface that the app's jobs call. Its state is kept in memory,
 * first read from the JSON files in backend/data; every answer is computed from that state.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class Backend {
    public static final String API_PATH = "/api/v1/";

    /** Answers one request: a JsonElement (sent with 200), a Reply, or null for an empty 200 */
    public interface Handler {
        Object handle(Request request) throws IOException;
    }

    public static class Reply {
        final int status;
        final JsonElement body;

        public Reply(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }

        byte[] raw;
        String type = "application/json; charset=utf-8";

        /** A 200 answer of raw bytes of this content type (files, images) */
        public Reply(byte[] raw, String type) {
            this(200, null);
            this.raw = raw;
            this.type = type;
        }
    }

    /** Thrown by a handler to answer with an error status and the message the app shows */
    public static class Failure extends RuntimeException {
        final int status;

        public Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public class Request {
        public final String method;
        public final Map<String, String> path = new HashMap<>();
        public final Map<String, List<String>> query = new LinkedHashMap<>();
        public final byte[] raw;
        final String token;

        Request(String method, String token, byte[] raw) {
            this.method = method;
            this.token = token;
            this.raw = raw;
        }

        public String query(String name) {
            List<String> values = query.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        public int pathInt(String name) {
            return Integer.parseInt(path.get(name));
        }

        public JsonObject body() {
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }

        /** The signed-in user of the request's token; answers 401 when there is none */
        public JsonObject user() {
            JsonObject user = token == null ? null : sessions.get(token);
            if (user == null) {
                throw new Failure(401, "Your session has expired. Please sign in again");
            }
            return user;
        }
    }

    private static class Route {
        final String method;
        final String[] pattern;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern.split("/");
            this.handler = handler;
        }
    }

    private final HttpServer server;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, JsonElement> data = new HashMap<>();
    private final Map<String, JsonObject> sessions = new HashMap<>();
    /** Every request answered, as "METHOD path", for tests to read */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger inFlight = new AtomicInteger();
    private volatile long lastExchangeEnd = System.currentTimeMillis();
    private int nextId = 10000;

    private Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::exchange);
        server.setExecutor(Executors.newCachedThreadPool());
        AppRoutes.register(this);
        AuthRoutes.register(this);
        MenuRoutes.register(this);
        SmartButtonRoutes.register(this);
        CardRoutes.register(this);
        UserRoutes.register(this);
        PlaceRoutes.register(this);
        EventRoutes.register(this);
        BeaconRoutes.register(this);
        RequestRoutes.register(this);
        MemoryRoutes.register(this);
        server.start();
    }

    /** Starts a backend with fresh state on a free port of 127.0.0.1 */
    public static Backend start() throws IOException {
        return new Backend(0);
    }

    public static Backend start(int port) throws IOException {
        return new Backend(port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + API_PATH;
    }

    public void stop() {
        server.stop(0);
    }

    /** True when no request is being answered and none was answered in the last quietMillis */
    public boolean isQuiet(long quietMillis) {
        return inFlight.get() == 0 && System.currentTimeMillis() - lastExchangeEnd >= quietMillis;
    }

    public void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    /** The in-memory state read from backend/data/NAME.json on first use; callers change it in place */
    public synchronized JsonElement data(String name) {
        JsonElement value = data.get(name);
        if (value == null) {
            InputStream in = Backend.class.getResourceAsStream("data/" + name + ".json");
            value = in == null ? new JsonArray() : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            data.put(name, value);
        }
        return value;
    }

    public JsonArray list(String name) {
        return data(name).getAsJsonArray();
    }

    public JsonObject find(String name, String key, String value) {
        for (JsonElement element : list(name)) {
            JsonObject item = element.getAsJsonObject();
            if (item.has(key) && !item.get(key).isJsonNull() && item.get(key).getAsString().equals(value)) {
                return item;
            }
        }
        return null;
    }

    public JsonObject findById(String name, int id) {
        JsonObject item = find(name, "id", String.valueOf(id));
        if (item == null) {
            throw new Failure(404, "Not found");
        }
        return item;
    }

    public synchronized int newId() {
        return nextId++;
    }

    /** Signs the user in: a new token kept for the user */
    public synchronized String newSession(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user);
        return token;
    }

    public synchronized void endSession(String token) {
        sessions.remove(token);
    }

    /** The user as the app sees it: no password, the followers counted from the follow relations */
    public JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        copy.remove("reset_token");
        int followers = 0;
        for (JsonElement element : list("users")) {
            JsonObject other = element.getAsJsonObject();
            if (other.has("following") && other.getAsJsonArray("following").contains(user.get("id"))) {
                followers++;
            }
        }
        copy.addProperty("followers", followers);
        return copy;
    }

    /** Distance in meters on the earth's surface from the item's latitude/longitude keys to lat/lng */
    public static double meters(JsonObject item, String latKey, String lngKey, double lat, double lng) {
        double itemLat = item.get(latKey).getAsDouble();
        double dLat = Math.toRadians(itemLat - lat);
        double dLng = Math.toRadians(item.get(lngKey).getAsDouble() - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(itemLat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    public static JsonObject success(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("success", true);
        body.addProperty("message", message);
        return body;
    }

    private void exchange(HttpExchange exchange) throws IOException {
        inFlight.incrementAndGet();
        try {
            String token = null;
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization != null && authorization.startsWith("Token token=")) {
                token = authorization.substring("Token token=".length());
            }
            Request request = new Request(exchange.getRequestMethod(), token, exchange.getRequestBody().readAllBytes());
            Reply reply;
            try {
                reply = dispatch(exchange.getRequestURI().getRawPath(), exchange.getRequestURI().getRawQuery(), request);
            } catch (Failure failure) {
                JsonObject body = new JsonObject();
                body.addProperty("success", false);
                body.addProperty("message", failure.getMessage());
                reply = new Reply(failure.status, body);
            }
            byte[] bytes = reply.raw != null ? reply.raw : reply.body == null ? new byte[0] : reply.body.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            lastExchangeEnd = System.currentTimeMillis();
            inFlight.decrementAndGet();
        }
    }

    private Reply dispatch(String rawPath, String rawQuery, Request request) throws IOException {
        if (!rawPath.startsWith(API_PATH)) {
            throw new Failure(404, "Not found");
        }
        requests.add(request.method + " " + rawPath.substring(API_PATH.length()));
        String[] segments = rawPath.substring(API_PATH.length()).split("/");
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                request.query.computeIfAbsent(key, k -> new ArrayList<>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        for (Route route : routes) {
            if (route.method.equals(request.method) && matches(route.pattern, segments, request.path)) {
                Object result;
                synchronized (this) {
                    result = route.handler.handle(request);
                }
                if (result instanceof Reply) {
                    return (Reply) result;
                }
                return new Reply(200, (JsonElement) result);
            }
        }
        throw new Failure(404, "Not found");
    }

    private static boolean matches(String[] pattern, String[] segments, Map<String, String> path) {
        if (pattern.length != segments.length) {
            return false;
        }
        Map<String, String> found = new HashMap<>();
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i].startsWith("{")) {
                found.put(pattern[i].substring(1, pattern[i].length() - 1), decode(segments[i]));
            } else if (!pattern[i].equals(segments[i])) {
                return false;
            }
        }
        path.clear();
        path.putAll(found);
        return true;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }
}
