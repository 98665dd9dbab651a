package com.wellato.console.tools.cmdline;

import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.util.ConsoleLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.config.Configurator;
import org.json.JSONObject;

import stubs.cloud.CloudHosts;
import stubs.cloud.CloudStandIn;

/**
 * Test set-up shared by the CLI job tests: the cloud stand-in on a free port (settings from
 * stubs/cloud-standin.json), and commands run as Invoker runs them (its log off), with what they print
 * captured. Its HTTPS for the cloud host names is on a free port too, with its key made once per
 * test run, and reached through its CONNECT tunnel.
 */
final class CloudCli implements AutoCloseable {

	private static Path cloudFiles;

	final JSONObject settings;
	private final CloudStandIn standIn;
	final String url;
	String out;
	String err;

	static synchronized JSONObject settings() throws IOException {
		if (cloudFiles == null) {
			cloudFiles = Files.createTempDirectory("cloud-standin");
		}
		JSONObject settings = CloudStandIn.readSettings(Path.of("stubs/cloud-standin.json")).put("port", 0);
		settings.getJSONObject("cloud").put("https_port", 0).put("tunnel_port", 0).put("files", cloudFiles.toString());
		return settings;
	}

	CloudHosts cloudHosts() {
		return standIn.cloudHosts();
	}

	CloudCli() throws IOException {
		this(settings());
	}

	CloudCli(JSONObject settings) throws IOException {
		this.settings = settings;
		standIn = new CloudStandIn(settings);
		standIn.start();
		url = "http://127.0.0.1:" + standIn.port();
	}

	String user() {
		return settings.getString("user");
	}

	String password() {
		return settings.getString("password");
	}

	/** Runs the command with the on-premise URLs of the stand-in added. */
	int onPrem(String... args) {
		List<String> all = new ArrayList<>(Arrays.asList(args));
		all.addAll(List.of("-au", url, "-cu", url));
		return run(all.toArray(new String[0]));
	}

	/** Runs the command signed in as the configured user, on-premise. */
	int signedIn(String... args) {
		List<String> all = new ArrayList<>(Arrays.asList(args));
		all.addAll(List.of("-u", user(), "-p", password()));
		return onPrem(all.toArray(new String[0]));
	}

	/**
	 * Runs the command in cloud mode, signed in as the configured user (to the configured account
	 * unless -t is given), the tool reaching
	 * the cloud host names through the stand-in's tunnel (its proxy settings for its REST calls,
	 * https.proxyHost for its plain URL connections) and trusting the stand-in's certificate.
	 */
	int cloud(String... args) throws Exception {
		CloudHosts hosts = standIn.cloudHosts();
		Path properties = Files.writeString(hosts.hostsFile().resolveSibling("mfcli.properties"),
				"proxy.host=127.0.0.1\nproxy.port=" + hosts.tunnelPort() + "\n");
		KeyStore trust = KeyStore.getInstance("PKCS12");
		try (var in = Files.newInputStream(hosts.trustStore())) {
			trust.load(in, CloudHosts.STORE_PASSWORD.toCharArray());
		}
		TrustManagerFactory trusted = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trusted.init(trust);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(null, trusted.getTrustManagers(), null);
		Map<String, String> set = Map.of("KONY_MFCLI_PROPERTIES_FILE", properties.toString(),
				"https.proxyHost", "127.0.0.1", "https.proxyPort", String.valueOf(hosts.tunnelPort()),
				"javax.net.ssl.trustStore", hosts.trustStore().toString(), "javax.net.ssl.trustStorePassword", CloudHosts.STORE_PASSWORD);
		Map<String, String> before = new HashMap<>();
		set.forEach((name, value) -> before.put(name, System.setProperty(name, value)));
		SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
		List<String> all = new ArrayList<>(Arrays.asList(args));
		all.addAll(List.of("-u", user(), "-p", password()));
		if (!all.contains("-t")) {
			all.addAll(List.of("-t", String.valueOf(settings.getJSONObject("account").get("id"))));
		}
		try {
			return run(all.toArray(new String[0]));
		} finally {
			HttpsURLConnection.setDefaultSSLSocketFactory(factory);
			before.forEach((name, value) -> {
				if (value == null) {
					System.clearProperty(name);
				} else {
					System.setProperty(name, value);
				}
			});
		}
	}

	int run(String... args) {
		ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
		ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
		ConsoleLogger.setOutAndErrStreams(new PrintStream(outBytes, true, StandardCharsets.UTF_8),
				new PrintStream(errBytes, true, StandardCharsets.UTF_8));
		Level level = LogManager.getRootLogger().getLevel();
		LogLevelHelper.turnOffLogger();
		try {
			return new CommandParser(new ManagementApplication()).parse(args).execute();
		} finally {
			Configurator.setRootLevel(level);
			ConsoleLogger.setOutAndErrStreams(System.out, System.err);
			out = outBytes.toString(StandardCharsets.UTF_8);
			err = errBytes.toString(StandardCharsets.UTF_8);
		}
	}

	/** The workspace API path of the stand-in's account. */
	String ws() {
		String account = String.valueOf(settings.getJSONObject("account").get("id"));
		return "/workspace/" + account + "/api/v1/ws/" + account;
	}

	/** Calls the stand-in directly, signed in, for what no command sets up or shows; answers the body. */
	String http(String method, String path, String json) throws Exception {
		HttpClient client = HttpClient.newHttpClient();
		String login = client.send(HttpRequest.newBuilder(URI.create(url + "/authService/accounts/login"))
				.POST(HttpRequest.BodyPublishers.ofString(new JSONObject().put("userid", user()).put("password", password())
						.toString())).build(), HttpResponse.BodyHandlers.ofString()).body();
		return client.send(HttpRequest.newBuilder(URI.create(url + path))
				.header("X-Voltmx-Authorization", new JSONObject(login).getJSONObject("claims_token").getString("value"))
				.header("Content-Type", "application/json")
				.method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json))
				.build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	/** The id of the first version of the app, from the workspace's app list. */
	String appId(String name) throws Exception {
		for (Object app : new JSONObject(http("GET", ws() + "/apps", null)).getJSONArray("content")) {
			if (((JSONObject) app).getString("name").equals(name)) {
				return ((JSONObject) app).getJSONArray("versions").getJSONObject(0).getString("id");
			}
		}
		throw new AssertionError("no app " + name);
	}

	/**
	 * App Shop at the given version with integration service Rates and object service Orders (object
	 * Order, verb get), both 1.0.
	 */
	static Path shopZip(Path file, String version) throws IOException {
		return TestZips.write(file,
				"Apps/Shop/Meta.json", "{'name':'Shop','version':'" + version + "','intSvcs':[{'name':'Rates','version':'1.0'}],"
						+ "'objectSvcs':[{'name':'Orders','version':'1.0'}]}",
				"Apps/_Integration/Rates/1.0/Meta.json", "{'name':'Rates','version':'1.0'}",
				"Apps/_Integration/Rates/1.0/Operations/getRates.json", "{'name':'getRates'}",
				"Apps/_ObjectServices/Orders/1.0/Meta.json", "{'name':'Orders','version':'1.0'}",
				"Apps/_ObjectServices/Orders/1.0/Order/Meta.json", "{'name':'Order'}",
				"Apps/_ObjectServices/Orders/1.0/Order/Fields.json", "[{'name':'id'},{'name':'total'}]",
				"Apps/_ObjectServices/Orders/1.0/Order/Operations/get.json", "{'operationConfig':{'name':'getOrder'}}");
	}

	@Override
	public void close() {
		standIn.stop();
	}
}
