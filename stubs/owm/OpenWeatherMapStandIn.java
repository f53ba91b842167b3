/*
 * Stand-in for the OpenWeatherMap server (API 2.5, plain http), which can't be reached here. It answers only
 * the calls the widget makes, computed from cities.txt beside it: the current weather by city id, the city
 * search by lat/lon (nearest first) and the daily forecast by id, with temperatures in metric, imperial or
 * Kelvin units. An unknown id answers 404 as the real server does. The app reaches it through the JVM's
 * http.proxyHost and http.proxyPort settings, which start() points at it.
 */
package owm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

public class OpenWeatherMapStandIn {

    private static OpenWeatherMapStandIn running;

    private final List<String[]> cities = new ArrayList<>();

    /** Starts the stand-in once per JVM and points the http proxy settings at it. */
    public static synchronized void start() throws IOException {
        if (running == null) {
            running = new OpenWeatherMapStandIn();
        }
    }

    private OpenWeatherMapStandIn() throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/owm/cities.txt"))) {
            if (!line.startsWith("#")) {
                cities.add(line.split(","));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/data/2.5/", this::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /**
     * The OpenWeatherMap server answers 401 when the appid key is missing or invalid, but this
     * stub ignores appid. It also ignores every query parameter other than id, lat, lon, units and
     * cnt.
     */
    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }
        String path = exchange.getRequestURI().getPath();
        String units = query.getOrDefault("units", "");
        int count = Integer.parseInt(query.getOrDefault("cnt", "10"));
        String[] city = cities.stream().filter(c -> c[0].equals(query.get("id"))).findFirst().orElse(null);
        int status = 200;
        String body;
        if (path.endsWith("/find")) {
            double lat = Double.parseDouble(query.get("lat"));
            double lon = Double.parseDouble(query.get("lon"));
            List<String> found = cities.stream().sorted(Comparator.comparingDouble(c -> distance(c, lat, lon))).limit(count)
                    .map(c -> current(c, units)).collect(Collectors.toList());
            body = "{\"message\":\"accurate\",\"cod\":\"200\",\"count\":" + found.size() + ",\"list\":[" + String.join(",", found) + "]}";
        } else if (city == null) {
            status = 404;
            body = "{\"cod\":\"404\",\"message\":\"city not found\"}";
        } else if (path.endsWith("/forecast/daily")) {
            body = forecast(city, units, count);
        } else {
            body = current(city, units);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Great-circle distance in radians from the city to lat/lon. */
    private static double distance(String[] city, double lat, double lon) {
        double lat1 = Math.toRadians(Double.parseDouble(city[3]));
        double lat2 = Math.toRadians(lat);
        double dLon = Math.toRadians(lon - Double.parseDouble(city[4]));
        return Math.acos(Math.min(1, Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLon)));
    }

    private static String temp(String celsius, String units) {
        double c = Double.parseDouble(celsius);
        double t = units.equals("metric") ? c : units.equals("imperial") ? c * 9 / 5 + 32 : c + 273.15;
        return String.format(Locale.ROOT, "%.2f", t);
    }

    private static String weather(String[] c) {
        return String.format("[{\"id\":%s,\"main\":\"%s\",\"description\":\"%s\",\"icon\":\"%s\"}]", c[5], c[6], c[7], c[8]);
    }

    private static String current(String[] c, String units) {
        String[] today = c[15].split("/");
        // This current-weather reply omits fields the real server sends, such as dt and the
        // sunrise and sunset times in sys.
        return String.format("{\"coord\":{\"lon\":%s,\"lat\":%s},\"weather\":%s,\"main\":{\"temp\":%s,\"temp_min\":%s,"
                        + "\"temp_max\":%s,\"pressure\":%s,\"humidity\":%s},\"wind\":{\"speed\":%s,\"deg\":%s},\"clouds\":{\"all\":%s},"
                        + "\"sys\":{\"country\":\"%s\"},\"id\":%s,\"name\":\"%s\",\"cod\":200}",
                c[4], c[3], weather(c), temp(c[9], units), temp(today[0], units), temp(today[1], units), c[11], c[10],
                c[12], c[13], c[14], c[2], c[0], c[1]);
    }

    /** One day a data column after the current reading, from today at noon UTC. */
    private static String forecast(String[] c, String units, int count) {
        List<String> days = new ArrayList<>();
        long noon = System.currentTimeMillis() / 86400000 * 86400 + 43200;
        for (int i = 15; i < c.length && days.size() < count; i++) {
            String[] minMax = c[i].split("/");
            String mean = String.valueOf((Double.parseDouble(minMax[0]) + Double.parseDouble(minMax[1])) / 2);
            // Every day repeats the current weather, pressure, humidity, wind and clouds. Night
            // and morn are both the day's minimum and eve is the mean, whereas the real forecast
            // gives each day its own values.
            days.add(String.format("{\"dt\":%d,\"temp\":{\"day\":%s,\"min\":%s,\"max\":%s,\"night\":%s,\"eve\":%s,\"morn\":%s},"
                            + "\"pressure\":%s,\"humidity\":%s,\"weather\":%s,\"speed\":%s,\"deg\":%s,\"clouds\":%s}",
                    noon + (i - 15) * 86400L, temp(mean, units), temp(minMax[0], units), temp(minMax[1], units),
                    temp(minMax[0], units), temp(mean, units), temp(minMax[0], units), c[11], c[10], weather(c),
                    c[12], c[13], c[14]));
        }
        // Population is always 0 here, where the real server reports the city's population.
        return String.format("{\"cod\":\"200\",\"city\":{\"id\":%s,\"name\":\"%s\",\"coord\":{\"lon\":%s,\"lat\":%s},"
                + "\"country\":\"%s\",\"population\":0},\"cnt\":%d,\"list\":[%s]}", c[0], c[1], c[4], c[3], c[2], days.size(), String.join(",", days));
    }
}
