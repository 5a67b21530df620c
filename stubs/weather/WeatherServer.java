/*
 * Replacement for the OpenWeatherMap current-weather service (it can't be had here): a small HTTP server on 127.0.0.1
 * that answers GET /data/2.5/weather?lat=..&lon=..&appid=..&units=.. with a temperature and an icon code computed
 * from the coordinates it is given. Point the app at it with the system property spanishpeaks.weather_url = url().
 */
package weather;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers requests with a computed reading rather than real weather. The server binds a free port
 * when it is built. Each request has its query parsed, then is checked for method and path, then
 * key, then coordinates, in that order. A request that passes all three gets JSON whose
 * temperature is in the requested units.
 */
public class WeatherServer {
    public static final String PATH = "/data/2.5/";

    private final HttpServer server;

    private WeatherServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PATH + "weather", this::exchange);
        server.start();
    }

    /** Starts a weather server on a free port of 127.0.0.1 */
    public static WeatherServer start() throws IOException {
        return new WeatherServer();
    }

    /** The base URL the app's weather client takes (ends with "/") */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    /** Temperature in °C: warm at the equator, colder toward the poles, varied by a few degrees with the place */
    public static double celsius(double lat, double lon) {
        return 30 - 0.5 * Math.abs(lat) + 4 * Math.sin(Math.toRadians(lat * 7 + lon * 3));
    }

    /** OpenWeatherMap icon code for a temperature in °C: snow, clouds, scattered clouds, few clouds or clear sky */
    public static String icon(double celsius) {
        if (celsius < 0) {
            return "13d";
        } else if (celsius < 10) {
            return "04d";
        } else if (celsius < 18) {
            return "03d";
        } else if (celsius < 24) {
            return "02d";
        }
        return "01d";
    }

    private static final Map<String, String> DESCRIPTIONS = new HashMap<>();

    static {
        DESCRIPTIONS.put("13d", "snow");
        DESCRIPTIONS.put("04d", "broken clouds");
        DESCRIPTIONS.put("03d", "scattered clouds");
        DESCRIPTIONS.put("02d", "few clouds");
        DESCRIPTIONS.put("01d", "clear sky");
    }

    private void exchange(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        int status = 200;
        JsonObject body = new JsonObject();
        String appid = query.get("appid");
        Double lat = number(query.get("lat"));
        Double lon = number(query.get("lon"));
        if (!"GET".equals(exchange.getRequestMethod()) || !exchange.getRequestURI().getPath().equals(PATH + "weather")) {
            status = 404;
            body.addProperty("cod", "404");
            body.addProperty("message", "Internal error");
        } else if (appid == null || appid.trim().isEmpty()) {
            status = 401;
            body.addProperty("cod", 401);
            body.addProperty("message", "Invalid API key.");
        } else if (lat == null || lon == null || Math.abs(lat) > 90 || Math.abs(lon) > 180) {
            status = 400;
            body.addProperty("cod", "400");
            body.addProperty("message", "wrong latitude or longitude");
        } else {
            double celsius = celsius(lat, lon);
            String units = query.get("units");
            double temp;
            if ("imperial".equals(units)) {
                temp = celsius * 9 / 5 + 32;
            } else if ("metric".equals(units)) {
                temp = celsius;
            } else {
                temp = celsius + 273.15;
            }
            String icon = icon(celsius);

            // The body holds only coord, the weather description and icon, main.temp and cod,
            // fewer fields than the real service returns. The icon is only ever a daytime code.
            JsonObject coord = new JsonObject();
            coord.addProperty("lon", lon);
            coord.addProperty("lat", lat);
            JsonObject weather = new JsonObject();
            weather.addProperty("description", DESCRIPTIONS.get(icon));
            weather.addProperty("icon", icon);
            JsonArray weatherList = new JsonArray();
            weatherList.add(weather);
            JsonObject main = new JsonObject();
            main.addProperty("temp", Math.round(temp * 100) / 100.0);

            body.add("coord", coord);
            body.add("weather", weatherList);
            body.add("main", main);
            body.addProperty("cod", 200);
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Double number(String text) {
        try {
            return text == null ? null : Double.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }
}
