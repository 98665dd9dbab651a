/*
 * Runs the export and import jobs for reports and dashboards, using two CloudCli instances as
 * source and target account. settings builds three apps with per-app custom metrics and, when
 * asked, report and dashboard resources whose data sources name an app version. The tests check
 * which entries a zip holds, whether an import matches by custom metric names, and that taken
 * names are reported as failures. Zips are found by listing the one file an export writes into a
 * fresh folder.
 */
package com.wellato.console.tools.cmdline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The reports and dashboards jobs of the command-line tool, run against the cloud stand-in. */
class ReportsJobsTest {

	@TempDir
	Path dir;

	/** Apps Shop, Shop2 (the same custom metrics, other ids and order) and Shop3 (other metrics). */
	private static JSONObject settings(boolean withResources) throws IOException {
		// Each call builds a fresh copy of the base settings, so the source and target settings do
		// not share objects.
		JSONObject settings = CloudCli.settings();
		String env = settings.getJSONArray("environments").getJSONObject(0).getString("guid");
		JSONObject reports = new JSONObject().put("apps", new JSONArray()).put("custom_metrics", new JSONArray())
				.put("resources", new JSONArray());
		// Each entry is "mid:name". Shop2 has the same names as Shop with other ids in another
		// order, and Shop3 shares only orders.
		String[][] metrics = {{"1:orders", "2:cart"}, {"8:cart", "7:orders"}, {"1:orders", "2:refunds"}};
		for (int i = 0; i < 3; i++) {
			// For i = 0, 1, 2 this gives Shop, Shop2 and Shop3. Each app's id is its name, and its
			// one version 1.0 has id app + "-1", for example Shop2-1.
			String app = i == 0 ? "Shop" : "Shop" + (i + 1);
			reports.getJSONArray("apps").put(new JSONObject().put("name", app).put("id", app)
					.put("versions", new JSONArray().put(new JSONObject().put("name", "1.0").put("id", app + "-1"))));
			JSONArray list = new JSONArray();
			for (String metric : metrics[i]) {
				list.put(new JSONObject().put("mid", metric.split(":")[0]).put("name", metric.split(":")[1]));
			}
			reports.getJSONArray("custom_metrics").put(new JSONObject().put("aid", app + "-1").put("eid", env).put("metrics", list));
		}
		if (withResources) {
			// A data source is this prefix plus a version id, for example
			// /domains/middleware_<account>_<env>_Shop-1. Sales points at Shop, Stock at Shop2,
			// and the Overview dashboard has none.
			String domain = "/domains/middleware_" + settings.getJSONObject("account").get("id") + "_" + env + "_";
			reports.getJSONArray("resources")
					.put(new JSONObject().put("name", "Sales").put("type", "reportUnit").put("data_source", domain + "Shop-1"))
					.put(new JSONObject().put("name", "Stock").put("type", "reportUnit").put("data_source", domain + "Shop2-1"))
					.put(new JSONObject().put("name", "Overview").put("type", "dashboard"));
		}
		// With withResources false the reports section still has the apps and metrics but no
		// resources, as the target account needs.
		return settings.put("reports", reports);
	}

	private static File onlyZip(Path folder) {
		// listFiles returns null when the path is not a directory, which would throw before the
		// count check.
		File[] zips = folder.toFile().listFiles();
		assertEquals(1, zips.length);
		return zips[0];
	}

	@Test
	void reportsOfAnAppImportIntoAnAppWithTheSameCustomMetrics() throws Exception {
		Path out = Files.createDirectory(dir.resolve("out"));
		try (CloudCli source = new CloudCli(settings(true)); CloudCli target = new CloudCli(settings(false))) {
			assertEquals(0, source.signedIn("export-reports", "-a", "Shop", "-e", "DEV", "-r", out.toString()), source.err);
			File zip = onlyZip(out);
			assertTrue(zip.getName().startsWith("Shop_"), zip.getName());
			try (ZipFile file = new ZipFile(zip)) {
				// Only Sales uses Shop's data, so it is exported and Stock, which uses Shop2's, is
				// not.
				assertNotNull(file.getEntry("exported_app_cm.json"));
				assertNotNull(file.getEntry("Sales/resources/shared_/Sales_view.xml"));
				assertNull(file.getEntry("Stock/index.xml"));
				// the domain the stand-in sends along is left out
				assertTrue(file.stream().noneMatch(entry -> entry.getName().contains("/domains/")));
			}

			// Shop3 lacks the cart metric, so the import cannot start. Only the message is
			// checked, not the exit code.
			target.signedIn("import-reports", "-f", zip.toString(), "-a", "Shop3", "-e", "DEV");
			assertTrue(target.out.contains("Failed to start the process for importing the reports."), target.out);

			// Shop2 has the same metric names as Shop despite other ids, so the import succeeds.
			assertEquals(0, target.signedIn("import-reports", "-f", zip.toString(), "-a", "Shop2", "-e", "DEV"), target.err);
			assertTrue(target.out.contains("Successfully imported custom-report named: \"Sales\"."), target.out);
			// the import pointed the report at Shop2's data: it is exported for Shop2 now
			Path again = Files.createDirectory(dir.resolve("again"));
			assertEquals(0, target.signedIn("export-reports", "-a", "Shop2", "-e", "DEV", "-r", again.toString()), target.err);
			assertTrue(target.out.contains("Successfully exported custom-report named: \"Sales\"."), target.out);
		}
	}

	@Test
	void anImportOfATakenNameIsReportedAsFailed() throws Exception {
		try (CloudCli cli = new CloudCli(settings(true))) {
			// The source settings already hold a report named Sales, so importing another Sales is
			// reported as failed while the job still exits with 0.
			Path zip = dashboardZip("Sales");
			// the reports server refuses it
			assertEquals(0, cli.signedIn("import-reports", "-f", zip.toString()), cli.err);
			assertTrue(cli.out.contains("Failed to import custom-report named: \"Sales\"."), cli.out);
			assertTrue(cli.out.contains("custom-reports for which import failed: 1"), cli.out);
			// a dashboard is not sent when a dashboard has its name
			assertEquals(0, cli.signedIn("import-dashboards", "-f", dashboardZip("Overview").toString()), cli.err);
			assertTrue(cli.out.contains("A report named \"Overview\" already exists in the Foundry, so custom-dashboard \"Overview\" is not imported."), cli.out);
		}
	}

	/** A zip of one dashboard of that name. */
	private Path dashboardZip(String name) throws IOException {
		Path zip = dir.resolve(name + ".zip");
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
			out.putNextEntry(new ZipEntry(name + "/resources/shared_/" + name + ".xml"));
			out.write(("<dashboard><name>" + name + "</name></dashboard>").getBytes(StandardCharsets.UTF_8));
			out.closeEntry();
		}
		return zip;
	}

	@Test
	void dashboardsExportAndImportIntoAnotherAccount() throws Exception {
		Path out = Files.createDirectory(dir.resolve("out"));
		try (CloudCli source = new CloudCli(settings(true)); CloudCli target = new CloudCli(settings(false))) {
			// Dashboards are exported without an app, so Overview is included and the report Sales
			// is not.
			assertEquals(0, source.signedIn("export-dashboards", "-r", out.toString()), source.err);
			File zip = onlyZip(out);
			assertTrue(zip.getName().startsWith("CustomDashboardReports_"), zip.getName());
			try (ZipFile file = new ZipFile(zip)) {
				assertNotNull(file.getEntry("Overview/resources/shared_/Overview.xml"));
				assertNull(file.getEntry("Sales/index.xml"));
			}

			// The target account has no resources, so the dashboard name is free and the import
			// succeeds.
			assertEquals(0, target.signedIn("import-dashboards", "-f", zip.toString()), target.err);
			assertTrue(target.out.contains("Successfully imported custom-dashboard named: \"Overview\"."), target.out);
			Path again = Files.createDirectory(dir.resolve("again"));
			assertEquals(0, target.signedIn("export-dashboards", "-r", again.toString()), target.err);
			assertTrue(target.out.contains("Successfully exported custom-dashboard named: \"Overview\"."), target.out);
		}
	}
}
