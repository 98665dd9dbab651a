/*
 * Exercises the app, service, jar, configuration, binary upload, docs and publish jobs against a
 * fresh server that CloudCli starts for each test. Most tests first import the Shop app built by
 * CloudCli.shopZip through importShop. They then run signed-in commands and check exit codes,
 * messages in cli.err, and the zips or JSON files the commands write to the temporary folder.
 * entries turns a zip into a map of parsed contents, so an export can be compared with its import
 * regardless of layout. Results that no command prints are read back through cli.http.
 */
package com.wellato.console.tools.cmdline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The app, service, jar and configuration jobs of the command-line tool, run against the cloud stand-in. */
class AppJobsTest {

	/**
	 * Replaced before each test and closed after it, so apps, jars and publications never carry
	 * over between tests.
	 */
	private CloudCli cli;

	@TempDir
	Path dir;

	@BeforeEach
	void start() throws IOException {
		cli = new CloudCli();
	}

	@AfterEach
	void stop() {
		cli.close();
	}

	/**
	 * Imports Shop 1.0, which holds integration service Rates and object service Orders; later
	 * commands in the test rely on it.
	 */
	private void importShop() throws IOException {
		assertEquals(0, cli.signedIn("import", "-f", CloudCli.shopZip(dir.resolve("Shop.zip"), "1.0").toString()), cli.err);
	}

	/** Entry name -> content, JSON parsed so that layout does not count. */
	private static Map<String, Object> entries(Path zip) throws IOException {
		// A TreeMap keeps entry names sorted, so a failing comparison prints both sides in the
		// same order; map equality itself ignores order.
		Map<String, Object> entries = new TreeMap<>();
		try (ZipFile file = new ZipFile(zip.toFile())) {
			for (var entry : file.stream().toList()) {
				String text = new String(file.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
				// Text starting with { or [ is parsed into plain maps and lists, whose equals
				// compares values. Anything else, such as XML, is compared as raw text, and so is
				// JSON that starts with whitespace.
				entries.put(entry.getName(), text.startsWith("{") ? new JSONObject(text).toMap()
						: text.startsWith("[") ? new JSONArray(text).toList() : text);
			}
		}
		return entries;
	}

	@Test
	void importedAppExportsAsImportedAndNameClashesAreRefused() throws Exception {
		Path shop = CloudCli.shopZip(dir.resolve("Shop.zip"), "1.0");
		assertEquals(0, cli.signedIn("import", "-f", shop.toString()), cli.err);
		Path out = dir.resolve("out.zip");
		assertEquals(0, cli.signedIn("export", "-a", "Shop", "-f", out.toString()), cli.err);
		// An export straight after the import must match it entry for entry.
		assertEquals(entries(shop), entries(out));

		// -r: exported into a folder, changed there and imported from it
		Path folder = dir.resolve("folder");
		// -r exports into a folder instead of a zip; the test then edits the Rates meta there and
		// imports the folder back as Shop.
		assertEquals(0, cli.signedIn("export", "-a", "Shop", "-r", folder.toString()), cli.err);
		Files.writeString(folder.resolve("Apps/_Integration/Rates/1.0/Meta.json"), "{\"name\":\"Rates\",\"timeout\":30}");
		assertEquals(0, cli.signedIn("import", "-r", folder.toString(), "-a", "Shop"), cli.err);
		assertEquals(0, cli.signedIn("export", "-a", "Shop", "-f", dir.resolve("again.zip").toString()), cli.err);
		// A second export shows that the timeout key added in the folder survived the round trip.
		assertTrue(TestZips.read(dir.resolve("again.zip"), "Apps/_Integration/Rates/1.0/Meta.json").contains("timeout"));

		Path cart = TestZips.write(dir.resolve("Cart.zip"), "Apps/Cart/Meta.json", "{'name':'Cart','version':'1.0'}");
		// Cart's Meta.json names the app Cart, so importing it as Shop is refused for the name
		// mismatch.
		assertEquals(1, cli.signedIn("import", "-f", cart.toString(), "-a", "Shop"));
		assertTrue(cli.err.contains("doesn't match with the name provided to '-a' attribute"), cli.err);
		// With -importAsNew the mismatch is allowed, but Shop 1.0 already exists, so only the free
		// name Cart2 succeeds.
		assertEquals(1, cli.signedIn("import", "-f", cart.toString(), "-a", "Shop", "-importAsNew"));
		assertTrue(cli.err.contains("App already exists with given app name \"Shop\" and version \"1.0\""), cli.err);
		assertEquals(0, cli.signedIn("import", "-f", cart.toString(), "-a", "Cart2", "-importAsNew"), cli.err);
		assertEquals(0, cli.signedIn("export", "-a", "Cart2", "-f", dir.resolve("cart2.zip").toString()), cli.err);
		// The exported Cart2 carries the new name inside its own Meta.json.
		assertTrue(TestZips.read(dir.resolve("cart2.zip"), "Apps/Cart2/Meta.json").contains("\"Cart2\""));
	}

	@Test
	void importedServiceExportsAsImported() throws Exception {
		// A service zip with integration service Quotes and one XML operation, which entries
		// compares as raw text.
		Path quotes = TestZips.write(dir.resolve("svc.zip"),
				"Services/Meta.json", "{'intSvcs':[{'name':'Quotes','version':'1.0'}]}",
				"Services/_Integration/Quotes/1.0/Meta.json", "{'name':'Quotes'}",
				"Services/_Integration/Quotes/1.0/Operations/getQuote.xml", "<service id='getQuote'/>");
		assertEquals(0, cli.signedIn("import-service", "-f", quotes.toString()), cli.err);
		Path out = dir.resolve("out.zip");
		assertEquals(0, cli.signedIn("export-service", "-s", "Quotes", "-f", out.toString()), cli.err);
		Map<String, Object> in = entries(quotes);
		Map<String, Object> exported = entries(out);
		// The exported Services/Meta.json may carry more keys than the imported one, so only its
		// intSvcs list is compared. Both Meta entries are removed first, so every remaining entry
		// must match exactly.
		assertEquals(in.remove("Services/Meta.json"), Map.of("intSvcs", ((Map<?, ?>) exported.remove("Services/Meta.json")).get("intSvcs")));
		assertEquals(in, exported);
	}

	@Test
	void lockAppLocksEveryService() throws Exception {
		importShop();
		Path locked = dir.resolve("locked.zip");
		assertEquals(0, cli.signedIn("lock-app", "-a", "Shop", "-f", locked.toString()), cli.err);
		// Each service in the app gets its own lockConfig.json with locked set to true at its
		// root.
		for (String service : new String[] {"_Integration/Rates", "_ObjectServices/Orders"}) {
			JSONObject lock = new JSONObject(TestZips.read(locked, "Apps/" + service + "/1.0/lockConfig.json"));
			assertEquals(true, lock.query("/lockConfig/locked"));
		}
		TestZips.read(locked, "Apps/_ObjectServices/Orders/1.0/Order/Operations/get.json");
	}

	@Test
	void upgradesWriteTheNextVersion() throws Exception {
		importShop();
		Path out = Files.createDirectory(dir.resolve("out"));
		// Worked case: -ut minor on 1.0 gives 1.1, written to the folder as "Shop (1.1).zip".
		assertEquals(0, cli.signedIn("app-upgrade", "-a", "Shop", "-v", "1.0", "-ut", "minor", "-r", out.toString()), cli.err);
		Path app = out.resolve("Shop (1.1).zip");
		JSONObject meta = new JSONObject(TestZips.read(app, "Apps/Shop/Meta.json"));
		assertEquals("1.1", meta.getString("version"));
		// The app's service references and the Orders folder move to 1.1 along with the app.
		assertEquals("1.1", meta.query("/intSvcs/0/version"));
		TestZips.read(app, "Apps/_ObjectServices/Orders/1.1/Order/Fields.json");

		// A major upgrade of Rates 1.0 gives 2.0, exported as a standalone service under Services.
		assertEquals(0, cli.signedIn("service-upgrade", "-s", "Rates", "-v", "1.0", "-ut", "major", "-r", out.toString()), cli.err);
		Path service = out.resolve("Rates (2.0).zip");
		assertEquals("2.0", new JSONObject(TestZips.read(service, "Services/Meta.json")).query("/intSvcs/0/version"));
		TestZips.read(service, "Services/_Integration/Rates/2.0/Operations/getRates.json");
	}

	@Test
	void jarImportRefusesATakenNameUnlessOverriddenAndDeleteRemovesIt() throws Exception {
		// The jar holds three arbitrary bytes; the clash message refers to the jar by its file
		// name.
		Path jar = Files.write(dir.resolve("lib.jar"), new byte[] {1, 2, 3});
		assertEquals(0, cli.signedIn("import-jar", "-f", jar.toString()), cli.err);
		assertEquals(1, cli.signedIn("import-jar", "-f", jar.toString()));
		assertTrue(cli.err.contains("Jar with 'lib.jar' already exists"), cli.err);
		// --override replaces the existing jar. After one delete, a second delete of the same name
		// fails with exit code 1.
		assertEquals(0, cli.signedIn("import-jar", "-f", jar.toString(), "--override"), cli.err);
		assertEquals(0, cli.signedIn("delete-jar", "-jarName", "lib.jar"), cli.err);
		assertEquals(1, cli.signedIn("delete-jar", "-jarName", "lib.jar"));
		assertTrue(cli.err.contains("jar with name 'lib.jar' does not exists"), cli.err);
	}

	@Test
	void importedConfigurationIsExportedAgain() throws Exception {
		importShop();
		Path cfg = dir.resolve("cfg.json");
		assertEquals(0, cli.signedIn("export-config", "-a", "Shop", "-e", "DEV", "-f", cfg.toString()), cli.err);
		JSONObject profile = new JSONObject(Files.readString(cfg));
		// Sets a new Rates url in the exported DEV profile, then imports it and exports again to
		// check the change was stored.
		profile.getJSONObject("services").getJSONObject("Rates").getJSONObject("config").put("url", "http://rates.example");
		Path changed = Files.writeString(dir.resolve("changed.json"), profile.toString());
		assertEquals(0, cli.signedIn("import-config", "-a", "Shop", "-e", "DEV", "-f", changed.toString()), cli.err);
		Path again = dir.resolve("again.json");
		assertEquals(0, cli.signedIn("export-config", "-a", "Shop", "-e", "DEV", "-f", again.toString()), cli.err);
		assertEquals("http://rates.example", new JSONObject(Files.readString(again)).query("/services/Rates/config/url"));
	}

	@Test
	void binaryUploadSendsTheBinaryWithItsMetadataAfterCheckingTheVersion() throws Exception {
		importShop();
		Path apk = Files.write(dir.resolve("app.apk"), new byte[] {1, 2, 3, 4});
		String[] upload = {"binary-upload", "-a", "Shop", "-bp", apk.toString(), "-plat", "android_phone",
				"--description", "d", "--binary-version", "1.0"};
		// The version "1.0" has only two parts, so it is refused; replacing the last array element
		// with "1.0.0" reruns the same command, which then succeeds.
		assertEquals(1, cli.signedIn(upload));
		assertTrue(cli.err.contains("Binary version is not in x.x.x format"), cli.err);
		upload[upload.length - 1] = "1.0.0";
		assertEquals(0, cli.signedIn(upload), cli.err);
		// Uploaded binaries are listed through a direct call, using the id that appId takes from
		// the first version of Shop.
		JSONObject listed = new JSONObject(cli.http("GET", cli.ws() + "/apps/" + cli.appId("Shop") + "/clientbins?platform=android_phone", null));
		assertEquals(1, listed.getInt("count"));
		JSONObject binary = listed.getJSONArray("content").getJSONObject(0);
		// The fields are joined so one assertion shows all four; the size 4 is the byte count of
		// app.apk.
		assertEquals("app.apk 1.0.0 d 4", binary.getString("name") + " " + binary.getString("version") + " "
				+ binary.getString("description") + " " + binary.getInt("size"));
	}

	@Test
	void docsOfAPublishedAppAndDeleteOnlyWhenUnpublished() throws Exception {
		importShop();
		// Shop is published to DEV before generate-docs, which documents the app in that
		// environment.
		assertEquals(0, cli.signedIn("publish", "-a", "Shop", "-e", "DEV"), cli.err);
		Path docs = dir.resolve("docs.zip");
		assertEquals(0, cli.signedIn("generate-docs", "-a", "Shop", "-e", "DEV", "-f", docs.toString()), cli.err);
		// The swagger paths hold one entry for the Rates operation getRates and one for the object
		// Order of Orders.
		assertEquals(Set.of("/services/Rates/getRates", "/services/data/v1/Orders/objects/Order"),
				new JSONObject(TestZips.read(docs, "swagger.json")).getJSONObject("paths").keySet());

		// delete is refused while Shop is published to DEV, so the test unpublishes it before
		// deleting.
		assertEquals(1, cli.signedIn("delete", "-a", "Shop"));
		assertTrue(cli.err.contains("This application is published to 1 environment(s)"), cli.err);
		assertEquals(0, cli.signedIn("unpublish", "-a", "Shop", "-e", "DEV"), cli.err);
		// deleting one version leaves the others
		assertEquals(0, cli.signedIn("import", "-f", CloudCli.shopZip(dir.resolve("Shop2.zip"), "2.0").toString()), cli.err);
		// Deleting version 2.0 leaves 1.0 in place; without -v, delete then removes Shop, and
		// export looks for version 1.0, as its error message shows.
		assertEquals(0, cli.signedIn("delete", "-a", "Shop", "-v", "2.0"), cli.err);
		assertEquals(1, cli.signedIn("export", "-a", "Shop", "-v", "2.0", "-f", dir.resolve("gone2.zip").toString()));
		assertEquals(0, cli.signedIn("delete", "-a", "Shop"), cli.err);
		assertEquals(1, cli.signedIn("export", "-a", "Shop", "-f", dir.resolve("gone.zip").toString()));
		assertTrue(cli.err.contains("Failed to find version 1.0 of the app: Shop"), cli.err);
	}

	@Test
	void objectServiceVerbsMetaListsEachVerbWithItsOperation() throws Exception {
		importShop();
		assertEquals(0, cli.signedIn("object-service-verbs-meta", "-a", "Shop"), cli.err);
		// The output mixes plain text with one JSON line, so the first line starting with { is
		// parsed.
		String line = cli.out.lines().filter(l -> l.startsWith("{")).findFirst().orElseThrow();
		// getOrder is the operationConfig name of the get verb in shopZip's Orders.
		assertEquals("getOrder", new JSONObject(line).query("/objectsvc_verbs_meta/Orders/Order/verbs/0/serviceid"));
	}
}
