package stubs.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.json.JSONObject;

/**
 * Part of the stand-in for the cloud accounts, identity and workspace services (see CloudStandIn):
 * dispatches each HTTP request to the handler registered for its method and path. A path template
 * holds literal segments and "{name}" segments, each matching one path segment. Routes added with
 * secured() need a token issued by the identity login in the X-Voltmx-Authorization header.
 */
final class Router implements HttpHandler {

	static final String AUTH_HEADER = "X-Voltmx-Authorization";

	interface Handler {
		Reply handle(Call call) throws Exception;
	}

	private static final class Route {
		final String method;
		final String[] segments;
		final boolean secured;
		final Handler handler;

		Route(String method, String template, boolean secured, Handler handler) {
			this.method = method;
			this.segments = split(template);
			this.secured = secured;
			this.handler = handler;
		}

		Map<String, String> match(String[] path) {
			if (path.length != segments.length) {
				return null;
			}
			Map<String, String> params = new HashMap<>();
			for (int i = 0; i < path.length; i++) {
				String seg = segments[i];
				if (seg.startsWith("{") && seg.endsWith("}")) {
					params.put(seg.substring(1, seg.length() - 1), path[i]);
				} else if (!seg.equals(path[i])) {
					return null;
				}
			}
			return params;
		}
	}

	private final List<Route> routes = new ArrayList<>();
	private final Function<String, String> tokenToUser;
	private PrintStream log;

	Router(Function<String, String> tokenToUser) {
		this.tokenToUser = tokenToUser;
	}

	void setLog(PrintStream log) {
		this.log = log;
	}

	/** A route that answers only requests carrying a valid token. */
	void secured(String method, String template, Handler handler) {
		routes.add(new Route(method, template, true, handler));
	}

	/** A route that answers without a token (health checks, login, public config). */
	void open(String method, String template, Handler handler) {
		routes.add(new Route(method, template, false, handler));
	}

	/** Whether a route answers the raw path, for any method. */
	boolean knows(String rawPath) {
		String[] path = split(rawPath);
		return routes.stream().anyMatch(route -> route.match(path) != null);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			reply = dispatch(exchange);
		} catch (Exception e) {
			reply = Reply.error(500, e.getClass().getSimpleName() + ": " + e.getMessage());
		}
		if (log != null) {
			log.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + reply.status);
		}
		for (Map.Entry<String, String> header : reply.headers.entrySet()) {
			exchange.getResponseHeaders().set(header.getKey(), header.getValue());
		}
		exchange.getResponseHeaders().set("Content-Type", reply.contentType);
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply.body);
		}
	}

	private Reply dispatch(HttpExchange exchange) throws Exception {
		String[] path = split(exchange.getRequestURI().getRawPath());
		boolean pathKnown = false;
		for (Route route : routes) {
			Map<String, String> params = route.match(path);
			if (params == null) {
				continue;
			}
			pathKnown = true;
			if (!route.method.equalsIgnoreCase(exchange.getRequestMethod())) {
				continue;
			}
			Call call = new Call(exchange, params);
			if (route.secured) {
				String token = exchange.getRequestHeaders().getFirst(AUTH_HEADER);
				call.user = token == null ? null : tokenToUser.apply(token);
				if (call.user == null) {
					return Reply.error(401, "Missing or invalid token in " + AUTH_HEADER);
				}
			}
			return route.handler.handle(call);
		}
		return pathKnown ? Reply.error(405, "Method " + exchange.getRequestMethod() + " not allowed")
				: Reply.error(404, "Nothing at " + exchange.getRequestURI().getPath());
	}

	private static String[] split(String path) {
		List<String> parts = new ArrayList<>();
		for (String part : path.split("/")) {
			if (!part.isEmpty()) {
				parts.add(URLDecoder.decode(part, StandardCharsets.UTF_8));
			}
		}
		return parts.toArray(new String[0]);
	}

	/** One request: path parameters, query, headers, body and the signed-in user. */
	static final class Call {
		private final HttpExchange exchange;
		private final Map<String, String> params;
		private final Map<String, String> query = new LinkedHashMap<>();
		private byte[] body;
		String user;

		Call(HttpExchange exchange, Map<String, String> params) {
			this.exchange = exchange;
			this.params = params;
			String raw = exchange.getRequestURI().getRawQuery();
			if (raw != null) {
				query.putAll(parseForm(raw));
			}
		}

		String param(String name) {
			return params.get(name);
		}

		String query(String name) {
			return query.get(name);
		}

		String header(String name) {
			return exchange.getRequestHeaders().getFirst(name);
		}

		java.net.URI uri() {
			return exchange.getRequestURI();
		}

		/** "http(s)://host:port" as the client addressed this server, to build links back to it. */
		String base() {
			String host = header("Host");
			return (exchange instanceof HttpsExchange ? "https://" : "http://") + (host != null ? host
					: exchange.getLocalAddress().getHostString() + ":" + exchange.getLocalAddress().getPort());
		}

		byte[] body() throws IOException {
			if (body == null) {
				try (InputStream in = exchange.getRequestBody()) {
					body = in.readAllBytes();
				}
			}
			return body;
		}

		JSONObject json() throws IOException {
			String text = new String(body(), StandardCharsets.UTF_8).trim();
			return text.isEmpty() ? new JSONObject() : new JSONObject(text);
		}

		Map<String, String> form() throws IOException {
			return parseForm(new String(body(), StandardCharsets.UTF_8));
		}

		private static Map<String, String> parseForm(String raw) {
			Map<String, String> values = new LinkedHashMap<>();
			for (String pair : raw.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
			return values;
		}
	}

	/** One answer: status, content type, extra headers and body. */
	static final class Reply {
		final int status;
		final String contentType;
		final byte[] body;
		final Map<String, String> headers = new LinkedHashMap<>();

		Reply(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		static Reply json(int status, Object json) {
			return new Reply(status, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
		}

		static Reply ok(Object json) {
			return json(200, json);
		}

		static Reply error(int status, String message) {
			return json(status, new JSONObject().put("code", status).put("message", message));
		}

		static Reply file(String fileName, String contentType, byte[] content) {
			Reply reply = new Reply(200, contentType, content);
			reply.headers.put("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
			return reply;
		}
	}
}
