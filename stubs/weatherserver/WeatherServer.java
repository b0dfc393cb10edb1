/*
 * Stand-in for the OpenWeatherMap API (the weather service the character asks for a city search
 * and for a city's current weather; it can't be reached from here): a small HTTP server on this
 * machine that answers the two calls the program makes, in that service's JSON shape, from a table
 * of cities and readings it holds.
 *   GET /data/2.5/find?mode=json&type=like&q=NAME&cnt=N&APPID=KEY
 *       up to N cities whose name starts with NAME (case ignored): {"list":[{"id","name","sys":{"country"},..}]}
 *   GET /data/2.5/weather?q=NAME,COUNTRY&APPID=KEY&units=imperial
 *       that city's reading: {"weather":[{"id","main","description","icon"}],"main":{"temp","pressure","humidity"},"name",..}
 * Without APPID it answers 401, an unknown city 404, as the service does. Temperatures are held in
 * °F and given in the units asked (imperial °F, metric °C, none Kelvin).
 * Run: java stubs/weatherserver/WeatherServer.java [port]   (8085 is the program's weather_server)
 * Tests: WeatherServer.start(8085) ... stop(0).
 */
package weatherserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeatherServer {

    /** One city and its current reading. */
    public static class City {
        final int id;
        final String name, country;
        int conditionId;
        String condition, description, icon;
        double fahrenheit, pressure, humidity;

        public City(int id, String name, String country, int conditionId, String condition,
                    String description, String icon, double fahrenheit, double pressure, double humidity) {
            this.id = id;
            this.name = name;
            this.country = country;
            this.conditionId = conditionId;
            this.condition = condition;
            this.description = description;
            this.icon = icon;
            this.fahrenheit = fahrenheit;
            this.pressure = pressure;
            this.humidity = humidity;
        }
    }

    /** The table, in the order a search lists them. A test may change a reading (the weather changes). */
    public static final List<City> CITIES = new ArrayList<>(List.of(
            new City(2643743, "London", "GB", 500, "Rain", "light rain", "10d", 50, 1012, 81),
            new City(6058560, "London", "CA", 803, "Clouds", "broken clouds", "04d", 41, 1018, 70),
            new City(2643736, "Londonderry", "GB", 741, "Fog", "fog", "50d", 46.4, 1010, 93),
            new City(2988507, "Paris", "FR", 800, "Clear", "clear sky", "01d", 77, 1015, 40),
            new City(3143244, "Oslo", "NO", 601, "Snow", "snow", "13d", 26.6, 1002, 86),
            new City(1850147, "Tokyo", "JP", 211, "Thunderstorm", "thunderstorm", "11n", 68, 1005, 90)));

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
        System.out.println("weather stand-in on http://localhost:" + (args.length > 0 ? args[0] : "8085") + "/");
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/data/2.5/", WeatherServer::answer);
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String path = exchange.getRequestURI().getPath();
        String units = query.getOrDefault("units", "");
        String q = query.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
        int status = 200;
        StringBuilder body = new StringBuilder();
        // Only the presence of APPID is checked, so any value, even an empty one, passes here,
        // whereas the real service answers 401 to a key it does not know.
        if (!query.containsKey("APPID")) {
            status = 401;
            body.append("{\"cod\":401,\"message\":\"Invalid API key.\"}");
        } else if (path.equals("/data/2.5/find")) {
            int count = Integer.parseInt(query.getOrDefault("cnt", "10"));
            List<City> found = new ArrayList<>();
            for (City city : CITIES) {
                if (!q.isEmpty() && city.name.toLowerCase(Locale.ROOT).startsWith(q) && found.size() < count) {
                    found.add(city);
                }
            }
            body.append("{\"message\":\"like\",\"cod\":\"200\",\"count\":").append(found.size()).append(",\"list\":[");
            for (int i = 0; i < found.size(); i++) {
                body.append(i > 0 ? "," : "").append(reading(found.get(i), units));
            }
            body.append("]}");
        } else if (path.equals("/data/2.5/weather")) {
            String[] nameAndCountry = q.split(",", 2);
            City match = null;
            for (City city : CITIES) {
                if (match == null && city.name.equalsIgnoreCase(nameAndCountry[0].trim())
                        && (nameAndCountry.length < 2 || city.country.equalsIgnoreCase(nameAndCountry[1].trim()))) {
                    match = city;
                }
            }
            if (match == null) {
                status = 404;
                body.append("{\"cod\":\"404\",\"message\":\"city not found\"}");
            } else {
                body.append(reading(match, units));
            }
        } else {
            status = 404;
            body.append("{\"cod\":\"404\",\"message\":\"Internal error\"}");
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String reading(City city, String units) {
        double temp = units.equals("imperial") ? city.fahrenheit
                : units.equals("metric") ? (city.fahrenheit - 32) * 5 / 9 : (city.fahrenheit - 32) * 5 / 9 + 273.15;
        // Each reading carries only these fields, while the real service's answers also hold
        // others, such as coord, wind, clouds and dt, so code that reads those finds nothing here.
        return String.format(Locale.ROOT, "{\"id\":%d,\"name\":\"%s\",\"sys\":{\"country\":\"%s\"},"
                        + "\"weather\":[{\"id\":%d,\"main\":\"%s\",\"description\":\"%s\",\"icon\":\"%s\"}],"
                        + "\"main\":{\"temp\":%.2f,\"pressure\":%.0f,\"humidity\":%.0f},\"cod\":200}",
                city.id, city.name, city.country, city.conditionId, city.condition, city.description,
                city.icon, temp, city.pressure, city.humidity);
    }
}
