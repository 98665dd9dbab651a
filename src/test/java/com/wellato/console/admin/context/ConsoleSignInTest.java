package com.wellato.console.admin.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellato.console.ConsoleWeb;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * The admin console started in Tomcat from its web.xml (ConsoleContextListener, the Spring
 * configuration, form login) on a MariaDB database installed with the schema, the seed rows and the
 * administrator: the run's one console (ConsoleWeb), signed in to here with a client of its own.
 */
class ConsoleSignInTest {

	private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager())
			.followRedirects(HttpClient.Redirect.NEVER).build();

	private String base;

	@Test
	void administratorSignsInAndListsTheUsers() throws Exception {
		// a second console in this JVM would share the first one's Quartz scheduler and stop it with itself
		base = ConsoleWeb.admin().base();
		assertEquals("PASSED", new JSONObject(get("/healthcheck?output=json").body()).getString("healthCheck"));
		assertEquals(base + "/login.jsp", location(get("/console/config/User")));

		assertEquals(base + "/login.jsp?error=true", location(signIn("wrong")));
		assertTrue(get("/login.jsp?error=true").body().contains("Sign-in failed: Bad credentials"));

		assertEquals(base + "/console/apps/integrationservices.html", location(signIn(ConsoleWeb.ADMIN_PASSWORD)));
		final JSONArray users = new JSONObject(get("/console/config/User").body()).getJSONArray("rows");
		assertEquals("admin", users.getJSONObject(0).getString("userid"));
		assertEquals("Administrator", users.getJSONObject(0).getString("roleNames"));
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
