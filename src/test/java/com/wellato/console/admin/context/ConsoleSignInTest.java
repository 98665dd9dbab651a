package com.wellato.console.admin.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvavo.middleware.utilities.MariaDbTestDatabase;

import java.io.File;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import javax.sql.DataSource;

import org.apache.catalina.startup.Tomcat;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;

import stubs.console.ConsoleServer;

/**
 * The admin console started in Tomcat from its web.xml (ConsoleContextListener, the Spring
 * configuration, form login) on a MariaDB database installed with the schema, the seed rows and the
 * administrator.
 */
class ConsoleSignInTest {

	private static final String SERVER = "jdbc:mariadb://127.0.0.1:3306/";

	private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager())
			.followRedirects(HttpClient.Redirect.NEVER).build();

	private String base;

	@Test
	void administratorSignsInAndListsTheUsers() throws Exception {
		final DataSource database = MariaDbTestDatabase.create("console_web");
		ConsoleServer.install(SERVER, "console_web", "mftest", "mftest", "admin", "Admin-Pass-1");
		// Another test of this run may have made JNDI a simple naming context; bind the database there too.
		SimpleNamingContextBuilder.emptyActivatedContextBuilder().bind("java:comp/env/" + ConsoleServer.ADMIN_JNDI_NAME, database);
		System.setProperty("middleware.home", new File("006_console/src/main/webapp/WEB-INF").getAbsolutePath());
		final Tomcat tomcat = ConsoleServer.start(0, SERVER + "console_web", "mftest", "mftest");
		base = "http://localhost:" + tomcat.getConnector().getLocalPort() + "/admin";
		try {
			assertEquals("PASSED", new JSONObject(get("/healthcheck?output=json").body()).getString("healthCheck"));
			assertEquals(base + "/login.jsp", location(get("/console/config/User")));

			assertEquals(base + "/login.jsp?error=true", location(signIn("wrong")));
			assertTrue(get("/login.jsp?error=true").body().contains("Sign-in failed: Bad credentials"));

			assertEquals(base + "/console/apps/integrationservices.html", location(signIn("Admin-Pass-1")));
			final JSONArray users = new JSONObject(get("/console/config/User").body()).getJSONArray("rows");
			assertEquals(1, users.length());
			assertEquals("admin", users.getJSONObject(0).getString("userid"));
			assertEquals("Administrator", users.getJSONObject(0).getString("roleNames"));
		} finally {
			tomcat.stop();
			tomcat.destroy();
		}
	}

	/** The redirect target of the response, made absolute. */
	private String location(final HttpResponse<String> response) {
		return URI.create(base).resolve(response.headers().firstValue("Location").get()).toString();
	}

	private HttpResponse<String> get(final String path) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create(base + path)).build(), HttpResponse.BodyHandlers.ofString());
	}

	private HttpResponse<String> signIn(final String password) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create(base + "/login"))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString("username=admin&password=" + password)).build(),
				HttpResponse.BodyHandlers.ofString());
	}
}
