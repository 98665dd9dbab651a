/*
 * Runs the tool's publish-related jobs through CloudCli: publish, status, setting the default
 * version, unpublish, cancelling, app info, object metadata, snapshots, deployment packages,
 * native binaries, the runtime app, and failures. Each test starts from a new CloudCli with Shop
 * 1.0 already imported, and the CloudCli is closed after the test. Outputs are checked by exact
 * text, regular expressions, or JSON lines pulled from cli.out. cli.out and cli.err are read right
 * after each call and reflect that call's output.
 */
package com.wellato.console.tools.cmdline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The publish jobs of the command-line tool, run against the cloud stand-in. The tool waits 5 s
 * before each look at a publish in progress, so each publish or unpublish here takes 5 to 10 s.
 */
class PublishJobsTest {

	/**
	 * Created in start() and closed in stop(), so no server state carries over between tests.
	 */
	private CloudCli cli;

	@TempDir
	Path dir;

	@BeforeEach
	void start() throws IOException {
		cli = new CloudCli();
		// Every test relies on this import of Shop 1.0; a failed import stops the test here with
		// the tool's error as the message.
		assertEquals(0, cli.signedIn("import", "-f", CloudCli.shopZip(dir.resolve("Shop.zip"), "1.0").toString()), cli.err);
	}

	@AfterEach
	void stop() {
		cli.close();
	}

	@Test
	void publishStatusDefaultVersionAndUnpublish() throws Exception {
		// A second version, 2.0, gives the status and default-version steps two versions to
		// report.
		assertEquals(0, cli.signedIn("import", "-f", CloudCli.shopZip(dir.resolve("Shop2.zip"), "2.0").toString()), cli.err);
		// Without -v the publish targets 1.0, which the status below reports as the default.
		assertEquals(0, cli.signedIn("publish", "-a", "Shop", "-e", "DEV"), cli.err);
		assertEquals(0, cli.signedIn("publish", "-a", "Shop", "-v", "2.0", "-e", "DEV"), cli.err);
		assertEquals(0, cli.signedIn("publish-status", "-a", "Shop", "-e", "DEV", "-v", "all"), cli.err);
		// With "-v all" the status lists the default version and then each version on its own
		// line.
		assertTrue(cli.out.contains("Default version : 1.0\nVersion 1.0 : Published\nVersion 2.0 : Published"), cli.out);

		assertEquals(0, cli.signedIn("set-appversion", "-a", "Shop", "-v", "2.0", "-e", "DEV"), cli.err);
		assertTrue(cli.out.contains("Version 2.0 has been set as default version"), cli.out);
		// Version 2.0 is now the default, so unpublishing it must fail with exit code 1; unpublish
		// without -v then succeeds.
		assertEquals(1, cli.signedIn("unpublish", "-a", "Shop", "-v", "2.0", "-e", "DEV"));
		assertTrue(cli.err.contains("Version 2.0 cannot be unpublished as it is the current default version"), cli.err);
		assertEquals(0, cli.signedIn("unpublish", "-a", "Shop", "-e", "DEV"), cli.err);
		assertEquals(0, cli.signedIn("publish-status", "-a", "Shop", "-e", "DEV"), cli.err);
		assertTrue(cli.out.contains("Publish status - Not Published"), cli.out);
	}

	@Test
	void cancelStopsAPublishInProgress() throws Exception {
		// a publish someone else started, which no one polls yet
		cli.http("POST", cli.ws() + "/apps/" + cli.appId("Shop") + "/publish",
				new JSONObject().put("env_guid", cli.settings.query("/environments/0/guid")).toString());
		assertEquals(0, cli.signedIn("publish-status", "-a", "Shop", "-e", "DEV"), cli.err);
		assertTrue(cli.out.contains("Publish status - In Progress"), cli.out);
		assertTrue(cli.out.contains("  Executing: Publishing 2 services of Shop v1.0"), cli.out);
		assertEquals(0, cli.signedIn("publish-cancel", "-a", "Shop", "-e", "DEV"), cli.err);
		assertEquals(0, cli.signedIn("publish-status", "-a", "Shop", "-e", "DEV"), cli.err);
		// After the cancel the publish shows Error, and a second cancel finds nothing in progress
		// and returns 1.
		assertTrue(cli.out.contains("Publish status - Error"), cli.out);
		assertEquals(1, cli.signedIn("publish-cancel", "-a", "Shop", "-e", "DEV"));
		assertTrue(cli.err.contains("No publish or unpublish of Shop 1.0 is in progress on DEV"), cli.err);
	}

	@Test
	void appInfoObjectMetaSnapshotsAndPromotion() throws Exception {
		// The key and secret given with -k and -s must come back unchanged in appinfo.
		assertEquals(0, cli.signedIn("publish", "-a", "Shop", "-e", "DEV", "-k", "shop-key", "-s", "shop-secret"), cli.err);
		assertEquals(0, cli.signedIn("appinfo", "-a", "Shop", "-e", "DEV"), cli.err);
		assertTrue(cli.out.matches("(?s).*Primary App Key +: shop-key\n.*Primary App Secret +: shop-secret\n.*"), cli.out);
		assertTrue(cli.out.matches("(?s).*Service URL +: " + cli.url + "/authService/api/v1/apps/[-0-9a-f]+/appconfig\n.*"), cli.out);
		// The JSON document sits between the markers. indexOf("--json\n") + 7 skips the 7
		// characters of "--json\n" itself.
		String document = cli.out.substring(cli.out.indexOf("--json\n") + 7, cli.out.indexOf("--json--"));
		assertEquals("objectsvc", new JSONObject(document).query("/services_meta/Orders/type"));

		assertEquals(0, cli.signedIn("object-services-meta", "-a", "Shop", "-e", "DEV"), cli.err);
		// The first output line that starts with "{" is taken as the JSON result; orElseThrow
		// fails the test if there is none.
		JSONObject meta = new JSONObject(cli.out.lines().filter(line -> line.startsWith("{")).findFirst().orElseThrow());
		// objectsvc_meta holds one entry under a key not known beforehand, so the first key is
		// used.
		JSONObject tables = meta.getJSONObject("objectsvc_meta").getJSONObject(meta.getJSONObject("objectsvc_meta").keys().next());
		assertEquals("total", tables.query("/Order/columns/1/name"));

		assertEquals(0, cli.signedIn("explore-snapshots", "-a", "Shop", "-e", "DEV"), cli.err);
		// The snapshot row is tab-separated: name Shop_1.0_1, one non-blank field, status Success,
		// and the user.
		assertTrue(cli.out.matches("(?s).*\nShop_1\\.0_1\t\t\\S+\t\tSuccess\t\tadmin@example\\.com\n.*"), cli.out);
		Path pkg = dir.resolve("pkg.zip");
		assertEquals(0, cli.signedIn("export-deploymentpackage", "-a", "Shop", "-e", "DEV", "-s", "Shop_1.0_1", "-d", pkg.toString()), cli.err);
		assertTrue(TestZips.read(pkg, "Apps/Shop/Meta.json").contains("\"Shop\""));

		// the package brings back what was unpublished
		assertEquals(0, cli.signedIn("unpublish", "-a", "Shop", "-e", "DEV"), cli.err);
		assertEquals(0, cli.signedIn("promote-deploymentpackage", "-a", "Shop", "-e", "DEV", "-d", pkg.toString()), cli.err);
		assertEquals(0, cli.signedIn("publish-status", "-a", "Shop", "-e", "DEV"), cli.err);
		assertTrue(cli.out.contains("Publish status - Published"), cli.out);
	}

	@Test
	void nativeBinariesPublishAndUnpublish() throws Exception {
		// Any bytes serve as the binary; here two bytes are written.
		Path apk = Files.write(dir.resolve("app.apk"), new byte[] {1, 2});
		assertEquals(0, cli.signedIn("binary-upload", "-a", "Shop", "-bp", apk.toString(), "-plat", "android_phone",
				"--binary-version", "1.0.0", "--description", "d"), cli.err);
		// The -cbmeta JSON maps a platform to the binary version uploaded above.
		String meta = "{\"android_phone\":\"1.0.0\"}";
		assertEquals(0, cli.signedIn("native-publish", "-a", "Shop", "-e", "DEV", "-cbmeta", meta), cli.err);
		assertEquals(0, cli.signedIn("published-binaries", "-a", "Shop", "-e", "DEV"), cli.err);
		JSONObject record = new JSONObject(cli.out.lines().filter(line -> line.startsWith("{")).findFirst().orElseThrow())
				.getJSONArray("records").getJSONObject(0);
		// The single record's channel and version must match the uploaded android_phone 1.0.0.
		assertEquals("android_phone 1.0.0", record.getString("System_ChannelName") + " " + record.getString("System_AppVersion"));

		assertEquals(0, cli.signedIn("native-unpublish", "-a", "Shop", "-e", "DEV", "-cbmeta", meta), cli.err);
		assertEquals(0, cli.signedIn("published-binaries", "-a", "Shop", "-e", "DEV"), cli.err);
		// After native-unpublish the listing is an empty records array.
		assertTrue(cli.out.contains("{\"records\":[]}"), cli.out);
	}

	@Test
	void easAppInfoPublishesTheRuntimeApp() throws Exception {
		assertEquals(0, cli.signedIn("eas-appinfo", "-e", "DEV"), cli.err);
		JSONObject info = new JSONObject(cli.out.lines().filter(line -> line.startsWith("{")).findFirst().orElseThrow());
		// The app key printed by eas-appinfo must equal the key appinfo shows for that app.
		assertEquals(0, cli.signedIn("appinfo", "-a", "Volt MX App Store", "-e", "DEV"), cli.err);
		assertTrue(cli.out.matches("(?s).*Primary App Key +: " + info.getString("appkey") + "\n.*"), cli.out);
	}

	@Test
	void publishOfAnUnknownAppOrEnvironmentFails() {
		// The unknown app and the unknown environment each fail with exit code 1 and their own
		// message.
		assertEquals(1, cli.signedIn("publish", "-a", "Nope", "-e", "DEV"));
		assertTrue(cli.err.contains("Failed to find version 1.0 of the app: Nope"), cli.err);
		assertEquals(1, cli.signedIn("publish", "-a", "Shop", "-e", "QA"));
		assertTrue(cli.err.contains("Failed to find the environment: QA"), cli.err);
	}
}
