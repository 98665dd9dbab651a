/*
 * Starts the apps web application in an embedded Tomcat once for the class, over a MariaDB schema
 * seeded with one web app, its compressed content rows and the URL validation setting. The tests
 * then drive it over HTTP. start must finish before any test: it seeds the rows, binds the admin
 * DataSource in Spring's JNDI context, sets the middleware home, and only then starts Tomcat and
 * records the base URL that get prefixes. The tests cover the health check, the folder redirect,
 * the channel chosen by User-Agent, gzip negotiation and refused parent paths.
 */
package com.wellato.middleware.apps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvavo.middleware.utilities.ConfigPathUtil;
import com.solvavo.middleware.utilities.MariaDbTestDatabase;
import com.wellato.mobilefabric.util.CompressDecompressUtil;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;

import javax.sql.DataSource;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;

import stubs.apps.AppsServer;

/**
 * The apps web application started in Tomcat on the console's schema, serving the web app "demo"
 * with the channels desktopweb and spaiphone, with URL validation on.
 */
class AppsWebAppTest {

	private static final String SERVER = "jdbc:mariadb://127.0.0.1:3306/";
	/**
	 * Stored as the web app's properties: the app id, the channels it serves, and the head and
	 * body files the index page is built from.
	 */
	private static final String META = "{\"appconfig\":{\"appid\":\"demo\",\"spa\":\"desktopweb,spaiphone\"},"
			+ "\"indexPage\":{\"headPageFileName\":\"head.html\",\"bodyPageFileName\":\"body.html\"}}";
	private static final String IPHONE = "Mozilla/5.0 (iPhone; CPU iPhone OS 17_0 like Mac OS X) AppleWebKit/605.1.15"
			+ " (KHTML, like Gecko) Version/17.0 Mobile/15E148 Safari/604.1";
	private static final String DESKTOP = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko)"
			+ " Chrome/120.0 Safari/537.36";

	private static final HttpClient CLIENT = HttpClient.newHttpClient();
	/**
	 * Started on port 0, so the real port is read back from the connector once Tomcat is running.
	 */
	private static Tomcat tomcat;
	private static String base;

	@BeforeAll
	static void start() throws Exception {
		final DataSource database = MariaDbTestDatabase.create("apps_web");
		AppsServer.createSchemaIfMissing(SERVER, "apps_web", "mftest", "mftest");
		try (Connection connection = database.getConnection(); Statement statement = connection.createStatement()) {
			statement.execute("INSERT INTO server_environment (id, account_id, environment_guid) VALUES (1, 1, 'env-1')");
			statement.execute("INSERT INTO server_configuration (id, prop_name, prop_value)"
					+ " VALUES (1, 'KONY_SERVER_APPS_URL_VALIDATION_ENABLED', 'true')");
			// META has no single quotes, so it can be spliced into the SQL literal as it stands.
			statement.execute("INSERT INTO webapp (webapp_id, webapp_name, webapp_properties) VALUES (1, 'demo', '" + META + "')");
			final String[][] contents = { { "head.html", "<title>Demo</title>" }, { "body.html", "<div id=\"app\">Demo</div>" },
					{ "desktopweb/app.js", "console.log(1);" } };
			// Each content row carries its resource path and its bytes compressed with
			// CompressDecompressUtil. The gzip test decompresses the served body with the same
			// utility.
			try (PreparedStatement insert = connection.prepareStatement("INSERT INTO webapp_content"
					+ " (webapp_content_id, webapp_id, webapp_resource_path, webapp_content_part, col1) VALUES (?, 1, ?, ?, 'gzipdata')")) {
				for (int i = 0; i < contents.length; i++) {
					// The content ids run 1 to 3 in the order of the contents array.
					insert.setInt(1, i + 1);
					insert.setString(2, contents[i][0]);
					insert.setBytes(3, CompressDecompressUtil.compress(contents[i][1].getBytes(StandardCharsets.UTF_8)));
					insert.executeUpdate();
				}
			}
		}
		// JNDI is JVM-wide: once a test installs Spring's JNDI stand-in, it answers every lookup, so the
		// admin database is bound there rather than in Tomcat's naming.
		SimpleNamingContextBuilder.emptyActivatedContextBuilder().bind("java:comp/env/" + AppsServer.ADMIN_JNDI_NAME, database);
		// This is resolved against the process working directory, so the test expects to run from
		// the folder that contains it.
		final String home = new File("005_wellato/middleware-home").getAbsolutePath();
		System.setProperty("middleware.home", home);
		ConfigPathUtil.setMiddlewareHome(home);
		tomcat = AppsServer.start(0, SERVER + "apps_web", "mftest", "mftest");
		base = "http://localhost:" + tomcat.getConnector().getLocalPort() + "/apps";
	}

	@AfterAll
	static void stop() throws Exception {
		// stop halts the connector and the webapp, and destroy then releases Tomcat's components.
		tomcat.stop();
		tomcat.destroy();
	}

	private static HttpResponse<byte[]> get(final String path, final String... headers) throws Exception {
		final HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path));
		// HttpRequest.Builder.headers rejects an empty array, so it is called only when name/value
		// pairs were passed.
		if (headers.length > 0) {
			request.headers(headers);
		}
		// The body stays raw bytes, so a gzip response can be checked before any decoding.
		return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	private static String text(final HttpResponse<byte[]> response) {
		return new String(response.body(), StandardCharsets.UTF_8);
	}

	@Test
	void healthcheckAndRedirectToTheAppFolder() throws Exception {
		assertEquals(200, get("/healthcheck").statusCode());
		// The query string has to survive the redirect to the folder URL with a trailing slash.
		final HttpResponse<byte[]> redirect = get("/demo?x=1");
		assertEquals(302, redirect.statusCode());
		assertEquals("/apps/demo/?x=1", redirect.headers().firstValue("Location").orElse(""));
	}

	@Test
	void indexPageInTheChannelOfTheDevice() throws Exception {
		// The desktop User-Agent selects the desktopweb channel. The page combines head.html and
		// body.html from the content rows.
		final String desktop = text(get("/demo/", "User-Agent", DESKTOP));
		assertTrue(desktop.contains("<meta name=\"channel\" content=\"desktopweb\">"), desktop);
		assertTrue(desktop.contains("<title>Demo</title>") && desktop.contains("<div id=\"app\">Demo</div>"), desktop);
		// The index.html path serves the same page as the folder.
		final String phone = text(get("/demo/index.html", "User-Agent", IPHONE));
		// The iPhone agent maps to spaiphone, and its page also carries a viewport tag.
		assertTrue(phone.contains("<meta name=\"channel\" content=\"spaiphone\">") && phone.contains("viewport"), phone);
		assertTrue(phone.contains("<div id=\"app\">Demo</div>"), phone);
	}

	@Test
	void resourceGzippedWhenAcceptedElsePlain() throws Exception {
		// When the client accepts gzip, the stored compressed bytes are sent with Content-Encoding
		// gzip.
		final HttpResponse<byte[]> gzip = get("/demo/desktopweb/app.js", "Accept-Encoding", "gzip, deflate");
		assertEquals("gzip", gzip.headers().firstValue("Content-Encoding").orElse(""));
		assertEquals("application/javascript", gzip.headers().firstValue("Content-Type").orElse(""));
		assertEquals("console.log(1);", new String(CompressDecompressUtil.decompress(gzip.body()), StandardCharsets.UTF_8));
		// With no Accept-Encoding, the same resource comes back decompressed and with no encoding
		// header.
		final HttpResponse<byte[]> plain = get("/demo/desktopweb/app.js");
		assertFalse(plain.headers().firstValue("Content-Encoding").isPresent());
		assertEquals("console.log(1);", text(plain));
	}

	@Test
	void unknownResourceNotFoundAndParentPathRefused() throws Exception {
		// No content row has this path.
		assertEquals(404, get("/demo/desktopweb/none.js").statusCode());
		// A parent segment is refused with 403, both in the path and in the page parameter.
		assertEquals(403, get("/demo/desktopweb/../app.js").statusCode());
		assertEquals(403, get("/demo/?page=../secret").statusCode());
	}
}
