package stubs.cloud;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpPrincipal;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in for the cloud services (see CloudStandIn): HTTPS for the fixed cloud host
 * names the command-line tool builds in cloud mode (-t): manage., api. and portal. on the first
 * domain of each pair, accounts.auth., {account}.auth. and {account}.workspace. on the second. It
 * answers them on https_host:https_port (443 for the tool as it is) with a key and certificate it
 * makes at start with the JDK's keytool (kept in the "files" folder while their names still fit),
 * and writes there the trust store holding that certificate (for -Djavax.net.ssl.trustStore) and a
 * hosts file mapping the names to https_host (for -Djdk.net.hosts.file). Each name stands for one
 * part and is routed to that part's on-premise paths by the Host header (api. to the accounts API,
 * accounts.auth. to the identity accounts, {account}.auth. to the identity service,
 * {account}.workspace. to the account's workspace, manage./console to the console, portal. to the
 * devportal); a path that is already one of the stand-in's own (the links it hands out) is taken as
 * it is. With tunnel_port set it also takes HTTP CONNECT to those names on port 443 there, for a
 * tool pointed at it through its proxy settings instead of a hosts file.
 */
public final class CloudHosts {

	/** The password of the key store and of the trust store. */
	public static final String STORE_PASSWORD = "changeit";
	private static final String ALIAS = "cloud-standin";
	private static final Pattern ACCOUNT_HOST = Pattern.compile("(\\d+)\\.(auth|workspace)\\..*");
	private static final Pattern CONNECT = Pattern.compile("CONNECT ([^: ]+):(\\d+) HTTP/1\\.[01]");

	private final Settings settings;
	private final JSONObject cloud;
	private final Path files;
	private final Set<String> names = new LinkedHashSet<>();
	private HttpsServer server;
	private ServerSocket tunnel;
	private ExecutorService executor;
	/** The sockets of the tunnels now open. */
	private final Set<Socket> open = ConcurrentHashMap.newKeySet();

	CloudHosts(Settings settings, JSONObject cloud) {
		this.settings = settings;
		this.cloud = cloud;
		this.files = Path.of(cloud.optString("files", "target/cloud-standin"));
		JSONArray types = cloud.optJSONArray("cloud_types") == null ? new JSONArray().put("") : cloud.getJSONArray("cloud_types");
		JSONArray domains = cloud.getJSONArray("domains");
		for (int i = 0; i < domains.length(); i++) {
			for (int j = 0; j < types.length(); j++) {
				String first = types.getString(j) + domains.getJSONArray(i).getString(0);
				String second = types.getString(j) + domains.getJSONArray(i).getString(1);
				names.addAll(List.of("manage." + first, "api." + first, "portal." + first, "accounts.auth." + second,
						settings.accountId() + ".auth." + second, settings.accountId() + ".workspace." + second));
			}
		}
	}

	private String httpsHost() {
		return cloud.optString("https_host", "127.0.0.1");
	}

	/** The address the names map to: https_host, or the loopback address when it listens on all. */
	private String address() {
		return httpsHost().equals("0.0.0.0") ? "127.0.0.1" : httpsHost();
	}

	public Path hostsFile() {
		return files.resolve("hosts");
	}

	public Path trustStore() {
		return files.resolve("truststore.p12");
	}

	private Path keyStore() {
		return files.resolve("standin-key.p12");
	}

	/** The port of the HTTP CONNECT tunnel, or -1 when there is none. */
	public int tunnelPort() {
		return tunnel == null ? -1 : tunnel.getLocalPort();
	}

	public int httpsPort() {
		return server.getAddress().getPort();
	}

	void start(Router router) throws IOException {
		KeyStore keys;
		SSLContext ssl;
		try {
			keys = keyStoreFor(names);
			KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			managers.init(keys, STORE_PASSWORD.toCharArray());
			ssl = SSLContext.getInstance("TLS");
			ssl.init(managers.getKeyManagers(), null, null);
			KeyStore trust = KeyStore.getInstance("PKCS12");
			trust.load(null, null);
			trust.setCertificateEntry(ALIAS, keys.getCertificate(ALIAS));
			try (OutputStream out = Files.newOutputStream(trustStore())) {
				trust.store(out, STORE_PASSWORD.toCharArray());
			}
		} catch (GeneralSecurityException | InterruptedException e) {
			throw new IOException("Cannot set up the stand-in's certificate: " + e.getMessage(), e);
		}
		String hosts = String.join(System.lineSeparator(), names.stream().map(name -> address() + " " + name).toList());
		Files.writeString(hostsFile(), hosts + System.lineSeparator());

		executor = Executors.newCachedThreadPool(task -> {
			Thread thread = new Thread(task, "cloud-standin-https");
			thread.setDaemon(true);
			return thread;
		});
		server = HttpsServer.create(new InetSocketAddress(httpsHost(), cloud.optInt("https_port", 443)), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", exchange -> router.handle(new Routed((HttpsExchange) exchange,
				onPremisePath(router, String.valueOf(exchange.getRequestHeaders().getFirst("Host")), exchange.getRequestURI()))));
		server.setExecutor(executor);
		server.start();
		if (cloud.has("tunnel_port")) {
			tunnel = new ServerSocket();
			tunnel.bind(new InetSocketAddress("127.0.0.1", cloud.getInt("tunnel_port")));
			executor.execute(this::acceptTunnels);
		}
	}

	void stop() {
		server.stop(0);
		try {
			if (tunnel != null) {
				tunnel.close();
			}
		} catch (IOException ignored) {
			// closing anyway
		}
		close(open.toArray(new Socket[0]));
		executor.shutdownNow();
	}

	/** The stand-in's key store, made anew with keytool unless the one in the folder names exactly these hosts. */
	private KeyStore keyStoreFor(Collection<String> hosts) throws IOException, GeneralSecurityException, InterruptedException {
		Files.createDirectories(files);
		KeyStore keys = KeyStore.getInstance("PKCS12");
		if (Files.exists(keyStore())) {
			try (InputStream in = Files.newInputStream(keyStore())) {
				keys.load(in, STORE_PASSWORD.toCharArray());
			}
			X509Certificate cert = (X509Certificate) keys.getCertificate(ALIAS);
			Set<String> named = new HashSet<>();
			if (cert != null && cert.getSubjectAlternativeNames() != null) {
				cert.getSubjectAlternativeNames().forEach(san -> named.add(String.valueOf(san.get(1))));
			}
			if (cert != null && named.equals(new HashSet<>(hosts))
					&& cert.getNotAfter().getTime() > System.currentTimeMillis() + 86_400_000L) {
				return keys;
			}
			Files.delete(keyStore());
		}
		List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048", "-validity", "365",
				"-dname", "CN=Cloud stand-in", "-ext", "SAN=dns:" + String.join(",dns:", hosts),
				"-keystore", keyStore().toString(), "-storetype", "PKCS12",
				"-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD));
		Process keytool = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool failed: " + output);
		}
		try (InputStream in = Files.newInputStream(keyStore())) {
			keys.load(in, STORE_PASSWORD.toCharArray());
		}
		return keys;
	}

	/**
	 * The path as the on-premise routes know it: the part's context path put in front of it for the
	 * host it was sent to, unless only the path as sent is known.
	 */
	private URI onPremisePath(Router router, String host, URI uri) {
		host = host.replaceFirst(":\\d+$", "").toLowerCase();
		String path = uri.getRawPath();
		List<String> candidates = new ArrayList<>();
		Matcher account = ACCOUNT_HOST.matcher(host);
		if (host.startsWith("api.")) {
			candidates.add("/" + settings.contextPath("accounts") + path);
		} else if (host.startsWith("accounts.auth.")) {
			candidates.add("/" + settings.contextPath("identity") + "/accounts" + path);
		} else if (account.matches() && account.group(2).equals("auth")) {
			candidates.add("/" + settings.contextPath("identity") + path);
		} else if (account.matches()) {
			candidates.add("/" + settings.contextPath("workspace") + "/" + account.group(1) + path);
			candidates.add("/" + settings.contextPath("workspace") + path);
		} else if (host.startsWith("manage.") && (path.equals("/console") || path.startsWith("/console/"))) {
			candidates.add("/" + settings.contextPath("console") + path.substring("/console".length()));
		} else if (host.startsWith("portal.") && settings.devportal().startsWith("/")) {
			candidates.add(settings.devportal() + path);
		}
		String chosen = path;
		for (String candidate : candidates) {
			if (router.knows(candidate)) {
				chosen = candidate;
				break;
			}
		}
		return URI.create(chosen + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
	}

	private void acceptTunnels() {
		while (!tunnel.isClosed()) {
			try {
				Socket client = tunnel.accept();
				executor.execute(() -> connect(client));
			} catch (IOException e) {
				// closed
			}
		}
	}

	/** Answers one CONNECT to a cloud name on port 443 by joining the client to the HTTPS port. */
	private void connect(Socket from) {
		open.add(from);
		try {
			InputStream in = from.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
				int b = in.read();
				if (b < 0) {
					close(from);
					return;
				}
				head.write(b);
			}
			Matcher request = CONNECT.matcher(head.toString(StandardCharsets.ISO_8859_1).lines().findFirst().orElse(""));
			OutputStream out = from.getOutputStream();
			if (!request.matches() || !names.contains(request.group(1).toLowerCase()) || !request.group(2).equals("443")) {
				out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				close(from);
				return;
			}
			Socket to = new Socket(address(), httpsPort());
			open.add(to);
			out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			executor.execute(() -> pump(to, from));
			pump(from, to);
		} catch (IOException e) {
			close(from);
		}
	}

	/** Copies one way until either side closes, then closes both. */
	private void pump(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
		} catch (IOException e) {
			// one side closed
		} finally {
			close(from, to);
		}
	}

	private void close(Socket... sockets) {
		for (Socket socket : sockets) {
			open.remove(socket);
			try {
				socket.close();
			} catch (IOException ignored) {
				// closing anyway
			}
		}
	}

	/** The exchange as the router sees it: the request under its on-premise path. */
	private static final class Routed extends HttpsExchange {
		private final HttpsExchange exchange;
		private final URI uri;

		Routed(HttpsExchange exchange, URI uri) {
			this.exchange = exchange;
			this.uri = uri;
		}

		@Override
		public URI getRequestURI() {
			return uri;
		}

		@Override
		public Headers getRequestHeaders() {
			return exchange.getRequestHeaders();
		}

		@Override
		public Headers getResponseHeaders() {
			return exchange.getResponseHeaders();
		}

		@Override
		public String getRequestMethod() {
			return exchange.getRequestMethod();
		}

		@Override
		public HttpContext getHttpContext() {
			return exchange.getHttpContext();
		}

		@Override
		public void close() {
			exchange.close();
		}

		@Override
		public InputStream getRequestBody() {
			return exchange.getRequestBody();
		}

		@Override
		public OutputStream getResponseBody() {
			return exchange.getResponseBody();
		}

		@Override
		public void sendResponseHeaders(int code, long length) throws IOException {
			exchange.sendResponseHeaders(code, length);
		}

		@Override
		public InetSocketAddress getRemoteAddress() {
			return exchange.getRemoteAddress();
		}

		@Override
		public int getResponseCode() {
			return exchange.getResponseCode();
		}

		@Override
		public InetSocketAddress getLocalAddress() {
			return exchange.getLocalAddress();
		}

		@Override
		public String getProtocol() {
			return exchange.getProtocol();
		}

		@Override
		public Object getAttribute(String name) {
			return exchange.getAttribute(name);
		}

		@Override
		public void setAttribute(String name, Object value) {
			exchange.setAttribute(name, value);
		}

		@Override
		public void setStreams(InputStream in, OutputStream out) {
			exchange.setStreams(in, out);
		}

		@Override
		public HttpPrincipal getPrincipal() {
			return exchange.getPrincipal();
		}

		@Override
		public SSLSession getSSLSession() {
			return exchange.getSSLSession();
		}
	}
}
