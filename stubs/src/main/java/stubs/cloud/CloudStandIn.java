package stubs.cloud;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Stands in for the cloud services the command-line tool (com.wellato.console.tools.Invoker) talks
 * to in on-premise mode: the identity service (authService: login, licence, health, the tenant's
 * app records), the accounts API (accounts, whoami, accounts config, environments, diagnostics,
 * health), the console and devportal health checks, each environment's admin-console health checks,
 * the workspace service (apps, services, jars, publishing), what an environment's runtime answers
 * about a published app, and in cloud mode also an environment's EMM analytics wrapping and cloud
 * build services.
 * One HTTP server on the JDK's com.sun.net.httpserver answers them all on one port, so the tool
 * reaches it with "-au http://127.0.0.1:PORT -cu http://127.0.0.1:PORT". With a "cloud" block in
 * the settings, CloudHosts also answers the tool's fixed cloud host names over HTTPS. It keeps its
 * state in memory; each service class registers its own paths on the Router.
 *
 * Start: java -cp target/mfcli.jar stubs.cloud.CloudStandIn stubs/cloud-standin.json
 */
public final class CloudStandIn {

	private final Settings settings;
	private final Router router;
	private final WorkspaceService workspace;
	private final CloudHosts cloudHosts;
	/** Token issued at login -> user it was issued to. */
	private final Map<String, String> sessions = new ConcurrentHashMap<>();
	private HttpServer server;
	private ExecutorService executor;

	public CloudStandIn(JSONObject settingsJson) {
		this.settings = new Settings(settingsJson);
		this.router = new Router(sessions::get);
		new IdentityService(this).register(router);
		new AccountsService(this).register(router);
		new ConsoleService(this).register(router);
		workspace = new WorkspaceService(this);
		workspace.register(router);
		TenantApps tenants = new TenantApps();
		new PublishService(this, tenants).register(router);
		new TenantService(this, tenants).register(router);
		new ReportsService(this, settingsJson.optJSONObject("reports")).register(router);
		new OAuthService(this, settingsJson.optJSONObject("oauth")).register(router);
		new EmmAnalyticsService(this, tenants).register(router);
		new CloudBuildService(this, settingsJson.optJSONObject("cloud_build")).register(router);
		cloudHosts = settingsJson.has("cloud") ? new CloudHosts(settings, settingsJson.getJSONObject("cloud")) : null;
	}

	Settings settings() {
		return settings;
	}

	WorkspaceService workspace() {
		return workspace;
	}

	/** The user the sign-in issued the token to, or null. */
	String userOfToken(String token) {
		return sessions.get(token);
	}

	String issueToken(String user) {
		String token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, user);
		return token;
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(settings.host(), settings.port()), 0);
		server.createContext("/", router);
		executor = Executors.newCachedThreadPool(task -> {
			Thread thread = new Thread(task, "cloud-standin");
			thread.setDaemon(true);
			return thread;
		});
		server.setExecutor(executor);
		server.start();
		if (cloudHosts != null) {
			cloudHosts.start(router);
		}
	}

	/** HTTPS for the cloud host names, or null when the settings have no "cloud" block. */
	public CloudHosts cloudHosts() {
		return cloudHosts;
	}

	/** The port it listens on (the one chosen by the system when the settings say 0). */
	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
		if (cloudHosts != null) {
			cloudHosts.stop();
		}
	}

	public static JSONObject readSettings(Path file) throws IOException {
		return new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 1) {
			System.err.println("Usage: java -cp target/mfcli.jar stubs.cloud.CloudStandIn <settings.json>");
			System.exit(2);
		}
		CloudStandIn standIn = new CloudStandIn(readSettings(Path.of(args[0])));
		standIn.router.setLog(System.out);
		standIn.start();
		String url = "http://" + standIn.settings.host() + ":" + standIn.port();
		System.out.println("Cloud stand-in listening on " + url + " (account " + standIn.settings.accountId()
				+ ", user " + standIn.settings.user() + ")");
		System.out.println("CLI options: -au " + url + " -cu " + url);
		if (standIn.cloudHosts != null) {
			System.out.println("Cloud host names on HTTPS port " + standIn.cloudHosts.httpsPort() + "; cloud mode: java -Djdk.net.hosts.file="
					+ standIn.cloudHosts.hostsFile().toAbsolutePath() + " -Djavax.net.ssl.trustStore=" + standIn.cloudHosts.trustStore().toAbsolutePath()
					+ " -Djavax.net.ssl.trustStorePassword=" + CloudHosts.STORE_PASSWORD + " -jar target/mfcli.jar <command> -t "
					+ standIn.settings.accountId() + " -u " + standIn.settings.user() + " -p <password> ...");
		}
	}
}
