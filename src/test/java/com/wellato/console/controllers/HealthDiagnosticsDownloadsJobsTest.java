/*
 * Three independent tests that fetch pages of the console from ConsoleWeb.admin() over HTTP. The
 * health check is read as JSON, with and without the published apps, and as HTML. The diagnostics
 * JSON is checked for host, configuration, database and version, with a secret property left out.
 * The downloads page is checked for the middleware API, and its jar download is unpacked two
 * levels deep.
 */
package com.wellato.console.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellato.console.ConsoleWeb;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/** The health check, feature diagnostics and downloads of the started console. */
class HealthDiagnosticsDownloadsJobsTest {

	@Test
	void healthCheckAnswersTheAdminPartsAndWithIncludeAppsThePublishedApps() throws Exception {
		ConsoleWeb web = ConsoleWeb.admin();
		JdbcTemplate jdbc = new JdbcTemplate(web.database());
		// The inserted row uses a fixed id and is deleted in finally, so a failed assertion does
		// not leave it in the database other tests share.
		jdbc.update("INSERT INTO app_info (app_id, application_id, app_version, app_status) VALUES (915001, 'cj15app', '1.0', 'PUBLISHED')");
		try {
			JSONObject health = new JSONObject(web.get("/healthcheck?output=json").body());
			assertEquals("PASSED", health.getString("healthCheck"));
			assertEquals("OK", health.getJSONObject("healthDetail").getString("Admin database"));
			assertEquals("9.0.0", health.getString("version"));
			// Without includeApps the JSON has no apps key.
			assertFalse(health.has("apps"));
			String apps = new JSONObject(web.get("/healthcheck?output=json&includeApps=true&force=true").body()).getJSONArray("apps").toString();
			assertTrue(apps.contains("{\"appId\":\"cj15app\",\"version\":\"1.0\",\"status\":\"PUBLISHED\"}"), apps);
			// Without output=json the health check answers with an HTML table of parts and states.
			assertTrue(web.get("/healthcheck?force=true").body().contains("<tr><td>Reports database</td><td>OK</td><td>Connected</td></tr>"));
		} finally {
			jdbc.update("DELETE FROM app_info WHERE app_id = 915001");
		}
	}

	@Test
	void diagnosticsGiveHostConfigurationWithoutSecretsDatabaseAndVersion() throws Exception {
		JSONObject diagnostics = new JSONObject(ConsoleWeb.admin().get("/console/v1/diagnostics").body());
		assertEquals(System.getProperty("os.name"), diagnostics.getJSONObject("HostMachineConfig").getString("os.name"));
		JSONObject configuration = diagnostics.getJSONObject("ConfigurationProperties");
		assertEquals("services", configuration.getString("KONY_SERVER_SERVICES_CONTEXT_PATH"));
		// The database password property is left out of the configuration map.
		assertFalse(configuration.has("storage_database_password"));
		assertEquals("MariaDB", diagnostics.getJSONObject("DBConfig").getString("Database Type"));
		assertEquals("9.0.0", diagnostics.getJSONObject("FeatureDetails").getString("ServerVersion"));
	}

	@Test
	void downloadsListTheMiddlewareApiAndZipTheNamedJar() throws Exception {
		ConsoleWeb web = ConsoleWeb.admin();
		assertTrue(web.get("/console/download/downloads.html").body().contains("<td>com.solvavo.middleware</td><td>middleware-api</td><td>9.0.0</td>"));
		List<String> jars = new ArrayList<>();
		List<String> classes = new ArrayList<>();
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(
				web.download("/console/download/downloadjar.html?jarName=middleware-api").body()))) {
			// The outer zip holds jars; each jar is read as a nested zip straight from the outer
			// stream.
			for (ZipEntry jar = zip.getNextEntry(); jar != null; jar = zip.getNextEntry()) {
				jars.add(jar.getName());
				// inner is left unclosed because closing it would close the outer stream; the
				// outer getNextEntry skips whatever part of the jar the inner one did not read.
				ZipInputStream inner = new ZipInputStream(zip);
				for (ZipEntry entry = inner.getNextEntry(); entry != null; entry = inner.getNextEntry()) {
					classes.add(entry.getName());
				}
			}
		}
		assertEquals(List.of("middleware-api-9.0.0.jar"), jars);
		assertTrue(classes.contains("com/solvavo/middleware/api/ServicesManagerHelper.class"));
	}
}
