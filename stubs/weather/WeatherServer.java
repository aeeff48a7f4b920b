/*
 * Stand-in for the OpenWeatherMap server, not part of the app: answers the requests of weatherlib's
 * OpenWeatherMap provider from the city table beside it. The app reaches it through the proxy
 * setting. Run from the project root: java stubs/weather/WeatherServer.java [port]
 */
package weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;

/**
 * Serves current weather, daily forecasts and city searches as JSON on loopback, built from CSV
 * rows read once at construction; every request under /data/2.5/ goes through handle, and an
 * unknown city or path gets 404.
 */
public class WeatherServer {
	private final List<String[]> cities;
	private final HttpServer server;

	public WeatherServer(int port) throws IOException {
		cities = Files.readAllLines(Paths.get("stubs/weather/cities.csv")).stream().filter(line -> !line.startsWith("#"))
				.map(line -> line.split(",")).collect(Collectors.toList());
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/data/2.5/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		WeatherServer server = new WeatherServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Weather server stand-in on 127.0.0.1:" + server.getPort());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * An appid or lang parameter is ignored, so no key is checked, unlike OpenWeatherMap, which
	 * answers 401 for a missing or invalid key.
	 */
	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
			String[] parts = pair.split("=", 2);
			query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
		}
		String path = exchange.getRequestURI().getPath(), units = query.getOrDefault("units", "");
		String[] city = cities.stream().filter(c -> c[0].equals(query.get("id"))).findFirst().orElse(null);
		String body = null;
		if (path.endsWith("/weather") && city != null) {
			// Wind direction and cloud cover are fixed at 0 and the icon is empty, whereas
			// OpenWeatherMap reports observed values and icon codes.
			body = String.format("{\"id\":%s,\"name\":\"%s\",\"coord\":%s,\"sys\":{\"country\":\"%s\"},"
					+ "\"weather\":%s,\"main\":{\"temp\":%s,\"temp_min\":%s,\"temp_max\":%s,\"pressure\":%s,\"humidity\":%s},"
					+ "\"wind\":{\"speed\":%s,\"deg\":0},\"clouds\":{\"all\":0}}",
					city[0], city[1], coord(city), city[2], weather(city), temp(city, 0, units), temp(city, -2, units),
					temp(city, 2, units), city[10], city[9], speed(city, units));
		} else if (path.endsWith("/forecast/daily") && city != null) {
			List<String> days = new ArrayList<>();
			long noon = System.currentTimeMillis() / 86400000 * 86400 + 43200;
			for (int day = 0; day < Integer.parseInt(query.getOrDefault("cnt", "7")); day++) {
				days.add(String.format("{\"dt\":%d,\"temp\":{\"day\":%s,\"min\":%s,\"max\":%s,\"night\":%2$s,\"eve\":%2$s,\"morn\":%2$s},"
						+ "\"pressure\":%s,\"humidity\":%s,\"weather\":%s,\"speed\":%s,\"deg\":0,\"clouds\":0}", noon + day * 86400L,
						temp(city, 0, units), temp(city, -2, units), temp(city, 2, units), city[10], city[9], weather(city), speed(city, units)));
			}
			body = String.format("{\"city\":{\"id\":%s,\"name\":\"%s\",\"coord\":%s,\"country\":\"%s\",\"population\":0},\"list\":[%s]}",
					city[0], city[1], coord(city), city[2], String.join(",", days));
		} else if (path.endsWith("/find") && query.containsKey("q")) {
			String name = query.get("q").split(",")[0].trim().toLowerCase(Locale.ROOT);
			body = find(cities.stream().filter(c -> c[1].toLowerCase(Locale.ROOT).contains(name)));
		} else if (path.endsWith("/find") && query.containsKey("lat") && query.containsKey("lon")) {
			double lat = Double.parseDouble(query.get("lat")), lon = Double.parseDouble(query.get("lon"));
			// Nearest first, by squared degrees with the longitude shrunk by the latitude.
			body = find(cities.stream().sorted(Comparator.comparingDouble(c -> Math.pow(Double.parseDouble(c[3]) - lat, 2)
					+ Math.pow((Double.parseDouble(c[4]) - lon) * Math.cos(Math.toRadians(lat)), 2)))
					.limit(Integer.parseInt(query.getOrDefault("cnt", "10"))));
		}
		byte[] bytes = (body == null ? "{\"cod\":\"404\",\"message\":\"city not found\"}" : body).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The table's °C plus the offset, in °F for imperial units; m/s or mph. */
	private static String temp(String[] city, double offset, String units) {
		double celsius = Double.parseDouble(city[8]) + offset;
		return String.format(Locale.ROOT, "%.1f", units.equals("imperial") ? celsius * 9 / 5 + 32 : celsius);
	}

	private static String speed(String[] city, String units) {
		return String.format(Locale.ROOT, "%.1f", Double.parseDouble(city[11]) * (units.equals("imperial") ? 2.23694 : 1));
	}

	private static String weather(String[] city) {
		return String.format("[{\"id\":%s,\"main\":\"%s\",\"description\":\"%s\",\"icon\":\"\"}]", city[5], city[6], city[7]);
	}

	private static String coord(String[] city) {
		return String.format("{\"lat\":%s,\"lon\":%s}", city[3], city[4]);
	}

	private static String find(Stream<String[]> found) {
		List<String> list = found.map(c -> String.format("{\"id\":%s,\"name\":\"%s\",\"sys\":{\"country\":\"%s\"}}",
				c[0], c[1], c[2])).collect(Collectors.toList());
		return String.format("{\"cod\":\"200\",\"count\":%d,\"list\":[%s]}", list.size(), String.join(",", list));
	}
}
