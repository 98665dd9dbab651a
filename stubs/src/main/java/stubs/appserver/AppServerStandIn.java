package stubs.appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stands in for the application server the admin console deploys web apps (WARs) to
 * (com.wellato.admin.deployment.KonyDeploymentManager). It answers the manager text interface as
 * Tomcat's manager does, under /manager/text: GET list, PUT deploy?path=/app[&update=true] with the
 * WAR as body, GET undeploy?path=/app, each answered "OK - ..." or "FAIL - ...", for the one user
 * and password it is started with (HTTP basic). It keeps each WAR it is given as a file in its
 * folder and lists every kept WAR as running; it runs nothing.
 *
 * Start: java -cp target/mfcli.jar stubs.appserver.AppServerStandIn PORT USER PASSWORD FOLDER
 * (the console's deployer settings: deployer_manager_url http://127.0.0.1:PORT/manager/text,
 * deployer_username USER, deployer_password PASSWORD).
 */
public final class AppServerStandIn {

	private final String credentials;
	private final Path folder;
	private HttpServer server;

	public AppServerStandIn(final String user, final String password, final Path folder) {
		this.credentials = "Basic " + Base64.getEncoder()
				.encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		this.folder = folder;
	}

	public static void main(final String[] args) throws IOException {
		new AppServerStandIn(args[1], args[2], Paths.get(args[3])).start(Integer.parseInt(args[0]));
	}

	/**
	 * @return the port it listens on (0 picks a free one)
	 */
	public int start(final int port) throws IOException {
		Files.createDirectories(folder);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/manager/text/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(final HttpExchange exchange) throws IOException {
		try (InputStream body = exchange.getRequestBody()) {
			if (!credentials.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				answer(exchange, 401, "401 Unauthorized");
				return;
			}
			final String command = exchange.getRequestURI().getPath().substring("/manager/text/".length());
			final Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			final String path = query.get("path");
			if ("list".equals(command)) {
				final StringBuilder list = new StringBuilder("OK - Listed applications for virtual host [localhost]\n");
				for (String app : apps().keySet()) {
					list.append('/').append(app).append(":running:0:").append(app).append('\n');
				}
				answer(exchange, 200, list.toString());
			} else if (path == null || !path.startsWith("/") || path.length() < 2 || path.indexOf('/', 1) >= 0) {
				answer(exchange, 200, "FAIL - Invalid context path [" + path + "] was specified");
			} else if ("deploy".equals(command) && "PUT".equals(exchange.getRequestMethod())) {
				final Path war = folder.resolve(path.substring(1) + ".war");
				if (Files.exists(war) && !"true".equals(query.get("update"))) {
					answer(exchange, 200, "FAIL - Application already exists at path [" + path + "]");
				} else {
					Files.write(war, body.readAllBytes());
					answer(exchange, 200, "OK - Deployed application at context path [" + path + "]");
				}
			} else if ("undeploy".equals(command)) {
				if (Files.deleteIfExists(folder.resolve(path.substring(1) + ".war"))) {
					answer(exchange, 200, "OK - Undeployed application at context path [" + path + "]");
				} else {
					answer(exchange, 200, "FAIL - No context exists named [" + path + "]");
				}
			} else {
				answer(exchange, 200, "FAIL - Unknown command [" + command + "]");
			}
		}
	}

	/** Kept WARs by app name. */
	private Map<String, Path> apps() throws IOException {
		final Map<String, Path> apps = new TreeMap<>();
		try (var files = Files.list(folder)) {
			files.filter(file -> file.getFileName().toString().endsWith(".war")).forEach(file -> apps
					.put(file.getFileName().toString().replaceFirst("\\.war$", ""), file));
		}
		return apps;
	}

	private static Map<String, String> query(final String rawQuery) {
		final Map<String, String> query = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				final int equals = pair.indexOf('=');
				if (equals > 0) {
					query.put(pair.substring(0, equals),
							URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}

	private static void answer(final HttpExchange exchange, final int status, final String text) throws IOException {
		final byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain;charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
