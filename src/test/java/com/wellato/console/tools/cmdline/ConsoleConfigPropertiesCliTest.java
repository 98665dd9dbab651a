/*
 * Runs the tool's config-property and health-check jobs against an admin console started in this
 * JVM, which acts as the environment's server admin console. The test registers the environment
 * with the console through its REST API and re-reads the tenant. It then exports, imports, rejects
 * a malformed import, deletes, and runs a health check, reading the console's property lists after
 * each change. A finally block removes every CJ15_CLI_ property, unregisters the environment and
 * re-reads the tenant, so later tests see the console as it was. params filters the console's
 * lists to this test's prefix, so other properties do not affect the map comparisons.
 */
package com.wellato.console.tools.cmdline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvavo.middleware.tenant.WritableTenantEnvManager;
import com.wellato.console.ConsoleWeb;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.apache.catalina.Context;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * The tool's configurable-properties and health-check jobs on the environment whose server admin
 * console is the started console, registered with the stand-in's environment so that the console
 * takes the tool's identity token.
 */
class ConsoleConfigPropertiesCliTest {

	private static final String HEADER = "'Field Name','Field Value'\n";

	@TempDir
	Path dir;

	@Test
	void propertiesAreExportedImportedAndDeletedAndTheServerHealthIsTheConsoles() throws Exception {
		ConsoleWeb web = ConsoleWeb.admin();
		// The cloud section is removed from these settings before CloudCli is built. The first
		// environment's server admin console is pointed at the started console's base URL.
		JSONObject settings = CloudCli.settings();
		settings.remove("cloud");
		JSONObject env = settings.getJSONArray("environments").getJSONObject(0);
		env.getJSONObject("admin_consoles").put("server", web.base());
		String name = env.getString("name");
		// The JdbcTemplate is used only in the finally block, to delete this test's rows straight
		// from the console's database.
		JdbcTemplate jdbc = new JdbcTemplate(web.database());
		try (CloudCli cli = new CloudCli(settings)) {
			// get("id").toString() gives the account id as text whether the settings hold it as a
			// number or a string.
			JSONObject registration = new JSONObject().put("environment_guid", env.getString("guid")).put("environment_name", name)
					.put("account_id", settings.getJSONObject("account").get("id").toString()).put("mobile_fabric_version", "1.1")
					.put("environment_auth_url", cli.url + "/authService");
			// The environment must be registered, and the tenant then re-read, before any tool job
			// targets it by name.
			assertEquals(200, environments(web, "POST", "", registration.toString()).statusCode());
			reloadTenant(web);
			try {
				// A property is seeded directly through the console so that the export below has a
				// known row to contain.
				web.write("POST", "/console/config/serverconfig", "application/json", "[{\"prop_name\":\"CJ15_CLI_A\",\"prop_value\":\"a1\",\"groupId\":\"SC\"}]");
				Path export = dir.resolve("export.zip");
				assertEquals(0, cli.signedIn("export-config-properties", "-e", name, "-f", export.toString()), cli.err);
				assertTrue(TestZips.read(export, "serverProperties.csv").contains("\"CJ15_CLI_A\",\"a1\""));

				// The import zip updates CJ15_CLI_A from a1 to a2 and adds CJ15_CLI_B in
				// serverProperties.csv, and adds CJ15_CLI_C in clientAppProperties.csv.
				Path changes = TestZips.write(dir.resolve("import.zip"), "serverProperties.csv", HEADER + "'CJ15_CLI_A','a2'\n'CJ15_CLI_B','b1'\n",
						"clientAppProperties.csv", HEADER + "'CJ15_CLI_C','c1'\n");
				assertEquals(0, cli.signedIn("import-config-properties", "-e", name, "-f", changes.toString()), cli.err);
				assertEquals(Map.of("CJ15_CLI_A", "a2", "CJ15_CLI_B", "b1"), params(web, "server"));
				assertEquals(Map.of("CJ15_CLI_C", "c1"), params(web, "client"));

				Path bad = TestZips.write(dir.resolve("bad.zip"), "serverProperties.csv", HEADER + "'CJ15_CLI_A'\n");
				assertEquals(1, cli.signedIn("import-config-properties", "-e", name, "-f", bad.toString()));
				// With -delete, each named row is removed. The value 'x' differs from the stored
				// b1 and c1 yet both are deleted, so only the names matter.
				Path delete = TestZips.write(dir.resolve("delete.zip"), "serverProperties.csv", HEADER + "'CJ15_CLI_B','x'\n",
						"clientAppProperties.csv", HEADER + "'CJ15_CLI_C','x'\n");
				assertEquals(0, cli.signedIn("import-config-properties", "-delete", "-e", name, "-f", delete.toString()), cli.err);
				assertEquals(Map.of("CJ15_CLI_A", "a2"), params(web, "server"));
				assertEquals(Map.of(), params(web, "client"));

				assertEquals(0, cli.signedIn("healthcheck", "-e", name), cli.err);
				// Spaces between "Server" and the colon vary, so " +" allows one or more.
				assertTrue(cli.out.matches("(?s).*Server +: Passed.*"), cli.out);
			} finally {
				// The cleanup order matters: the rows are deleted, then the environment is
				// unregistered while keeping its data, then the tenant is re-read so the console
				// drops the environment.
				jdbc.update("DELETE FROM USER_CONFIGURATION WHERE PROP_NAME LIKE 'CJ15_CLI_%'");
				environments(web, "DELETE", "/" + env.getString("guid") + "?delete_data=false", null);
				reloadTenant(web);
			}
		}
	}

	/** The environments API of the console, as its administrator (HTTP Basic). */
	private static HttpResponse<String> environments(ConsoleWeb web, String method, String path, String body) throws Exception {
		return web.send(HttpRequest.newBuilder(URI.create(web.base() + "/api/v1/environments" + path)).header("Content-Type", "application/json")
				.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(("admin:" + ConsoleWeb.ADMIN_PASSWORD).getBytes()))
				.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body)));
	}

	/** What the environment timer does once an environment is registered: the tenant read again. */
	private static void reloadTenant(ConsoleWeb web) throws Exception {
		// The admin web app is found by its context path "/admin" in the embedded Tomcat. Its
		// Spring context supplies the tenantEnvManager bean, whose initialize() re-reads the
		// tenant.
		WebApplicationContextUtils.getRequiredWebApplicationContext(((Context) web.tomcat().getHost().findChild("/admin"))
				.getServletContext()).getBean("tenantEnvManager", WritableTenantEnvManager.class).initialize();
	}

	/** This test's parameters of the group (server or client), by name. */
	private static Map<String, String> params(ConsoleWeb web, String group) throws Exception {
		// Only names with the CJ15_CLI_ prefix are kept. For example, with A=a2 and B=b1 on the
		// server this returns {A=a2, B=b1} whatever other properties exist, and an empty group
		// gives an empty map.
		Map<String, String> values = new HashMap<>();
		for (Object param : new JSONArray(web.get("/console/config/" + group + "config").body())) {
			String name = ((JSONObject) param).getString("prop_name");
			if (name.startsWith("CJ15_CLI_")) {
				values.put(name, ((JSONObject) param).getString("prop_value"));
			}
		}
		return values;
	}
}
