package com.wellato.console;

import com.solvavo.middleware.utilities.MariaDbTestDatabase;

import java.io.File;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import javax.sql.DataSource;

import org.apache.catalina.startup.Tomcat;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;

import stubs.console.ConsoleServer;

/**
 * The admin console, started once for the test run in Tomcat on the MariaDB database console_jobs_web
 * (schema, seed rows and the administrator admin/Admin-Pass-1), and a client signed in as the
 * administrator that sends the session's CSRF token with its writes.
 */
public final class ConsoleWeb {

	public static final String ADMIN_PASSWORD = "Admin-Pass-1";
	private static final String SERVER = "jdbc:mariadb://127.0.0.1:3306/";
	private static final String DATABASE = "console_jobs_web";
	private static ConsoleWeb started;

	private final String base;
	private final DataSource database;
	private final Tomcat tomcat;
	private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager())
			.followRedirects(HttpClient.Redirect.NEVER).build();
	private String csrfToken;

	private ConsoleWeb(final String base, final DataSource database, final Tomcat tomcat) {
		this.base = base;
		this.database = database;
		this.tomcat = tomcat;
	}

	/** The console of this run, with the administrator signed in. */
	public static synchronized ConsoleWeb admin() throws Exception {
		if (started == null) {
			final DataSource database = MariaDbTestDatabase.create(DATABASE);
			ConsoleServer.install(SERVER, DATABASE, "mftest", "mftest", "admin", ADMIN_PASSWORD);
			SimpleNamingContextBuilder.emptyActivatedContextBuilder().bind("java:comp/env/" + ConsoleServer.ADMIN_JNDI_NAME, database);
			System.setProperty("middleware.home", new File("006_console/src/main/webapp/WEB-INF").getAbsolutePath());
			final Tomcat tomcat = ConsoleServer.start(0, SERVER + DATABASE, "mftest", "mftest");
			started = new ConsoleWeb("http://localhost:" + tomcat.getConnector().getLocalPort() + "/admin", database, tomcat);
			started.signIn();
		}
		return started;
	}

	/** The console's database, for rows a test inserts or reads. */
	public DataSource database() {
		return database;
	}

	public String base() {
		return base;
	}

	/** The Tomcat the console runs in, for what a test deploys beside it. */
	public Tomcat tomcat() {
		return tomcat;
	}

	private void signIn() throws Exception {
		send(HttpRequest.newBuilder(URI.create(base + "/login"))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString("username=admin&password=" + ADMIN_PASSWORD)));
		final String page = get("/console/apps/integrationservices.html").body();
		csrfToken = page.replaceAll("(?s).*var csrfToken = '([^']*)'.*", "$1");
	}

	public HttpResponse<String> get(final String path) throws Exception {
		return send(HttpRequest.newBuilder(URI.create(base + path)));
	}

	/** A write with the given method, body and content type, carrying the CSRF token. */
	public HttpResponse<String> write(final String method, final String path, final String contentType, final String body)
			throws Exception {
		return send(HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", contentType)
				.header("X-CSRF-TOKEN", csrfToken).method(method, HttpRequest.BodyPublishers.ofString(body)));
	}

	/** A write of bytes (an upload), carrying the CSRF token. */
	public HttpResponse<String> write(final String method, final String path, final String contentType, final byte[] body)
			throws Exception {
		return send(HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", contentType)
				.header("X-CSRF-TOKEN", csrfToken).method(method, HttpRequest.BodyPublishers.ofByteArray(body)));
	}

	/** A GET whose answer is kept as bytes (a download). */
	public HttpResponse<byte[]> download(final String path) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create(base + path)).build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	public HttpResponse<String> send(final HttpRequest.Builder request) throws Exception {
		return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}
}
