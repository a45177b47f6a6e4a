/*
 * Stand-in for the mediation config server (not the server itself), for tests and the example:
 * it serves each app's profile from <appId>.json in a folder and keeps the log entries posted to
 * it. Listens on loopback only.
 */
package configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ConfigServer {

	private static final String PATH = "/services/configuration.json/";

	private final HttpServer server;
	private final File profiles;
	private final List<Map<String, String>> logEntries = new ArrayList<>();

	/**
	 * Starts serving the profiles in the given folder on the given loopback port (0: a free one).
	 */
	public ConfigServer(File profiles, int port) throws IOException {
		this.profiles = profiles;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, this::handle);
		server.start();
	}

	/**
	 * The address the library's configURL takes: an app id appended gives its profile.
	 */
	public String url() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":"
				+ server.getAddress().getPort() + PATH;
	}

	/**
	 * The log entries posted so far, oldest first, each as its form fields.
	 */
	public synchronized List<Map<String, String>> logEntries() {
		return new ArrayList<>(logEntries);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String answer;
		if ("POST".equals(exchange.getRequestMethod())) {
			Map<String, String> fields = new LinkedHashMap<>();
			for (String pair : new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
			synchronized (this) {
				logEntries.add(fields);
			}
			answer = "{\"success\": 1}";
		} else {
			String appId = exchange.getRequestURI().getPath().substring(PATH.length());
			File profile = new File(profiles, appId + ".json");
			if (!appId.isEmpty() && !appId.contains("/") && profile.isFile())
				answer = new String(Files.readAllBytes(profile.toPath()), StandardCharsets.UTF_8);
			else
				answer = "{\"error\": \"no profile for app " + appId + "\"}";
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;)
			bytes.write(buffer, 0, n);
		return bytes.toByteArray();
	}
}
