/*
 * Runs the tool's account jobs end to end and checks each exit code along with the text captured
 * in cli.out and cli.err. Every test gets a fresh CloudCli from start, which launches a server,
 * and stop closes that server afterwards. The token helper signs in with authenticate and reads
 * the identity token from the printed output. Some tests open a second CloudCli with changed
 * settings in try-with-resources, so it runs beside the per-test one and closes on exit. The lock
 * test builds its app zip with put and also runs the tool as a child process through tool.
 */
package com.wellato.console.tools.cmdline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellato.console.tools.Invoker;
import com.wellato.console.tools.util.CryptoHelper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The account jobs of the command-line tool, run against the cloud stand-in. */
class AccountJobsTest {

	/**
	 * Replaced before each test and closed after it, so no server state carries over; its out and
	 * err hold only the last command's output.
	 */
	private CloudCli cli;

	/**
	 * JUnit gives each test a new temporary folder, which holds the zips and JSON written here and
	 * the files the tool writes beside them.
	 */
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
	 * Runs authenticate signed in, splits the output on any line break and returns the line that
	 * follows the "Identity token:" label.
	 */
	private String token() {
		assertEquals(0, cli.signedIn("authenticate"), cli.err);
		String[] lines = cli.out.split("\\R");
		// The loop stops one line short of the end so that i + 1 stays in range; a label on the
		// last line counts as not found.
		for (int i = 0; i < lines.length - 1; i++) {
			if (lines[i].equals("Identity token:")) {
				return lines[i + 1];
			}
		}
		throw new AssertionError("no token printed: " + cli.out);
	}

	@Test
	void authenticatePrintsTheToken() {
		// The token must be exactly 64 lower-case hexadecimal characters.
		assertTrue(token().matches("[0-9a-f]{64}"));
	}

	@Test
	void loginRefusesAWrongPasswordTakesATokenAndAnEncryptedPassword() throws Exception {
		// onPrem adds only the two URLs, so the user name and wrong password given here are the
		// only credentials sent, and the login fails with exit code 1.
		assertEquals(1, cli.onPrem("authenticate", "-u", cli.user(), "-p", "wrong"));
		assertTrue(cli.err.contains("Invalid user name or password"), cli.err);

		// --token skips the login: the wrong password is never sent, the given token is used
		String token = token();
		assertEquals(0, cli.onPrem("authenticate", "--token", token, "-u", cli.user(), "-p", "wrong"));
		assertTrue(cli.out.contains(token));
		// A token the server never issued is refused with exit code 1.
		assertEquals(1, cli.onPrem("authenticate", "--token", "not-issued"));

		// The encrypted form has a fixed prefix and suffix, and the tool accepts it in place of
		// the plain password for the same login.
		String encrypted = CryptoHelper.encrypt(cli.password());
		assertTrue(encrypted.startsWith("en") && encrypted.endsWith("pd"));
		assertEquals(0, cli.onPrem("authenticate", "-u", cli.user(), "-p", encrypted), cli.err);
	}

	@Test
	void accountConfigNeedsTheOAuthLoginUrl() throws IOException {
		// account-config needs no login, and its output must give the login URL under the server's
		// own base URL.
		assertEquals(0, cli.run("account-config", "-cu", cli.url));
		assertTrue(cli.out.contains("\"oauth_login_url\":\"" + cli.url + "/authService/accounts/login\""), cli.out);

		// With oauth_login off, the tool cannot process the config response, so it prints an error
		// and no config block.
		try (CloudCli noOAuth = new CloudCli(CloudCli.settings().put("oauth_login", false))) {
			noOAuth.run("account-config", "-cu", noOAuth.url);
			assertTrue(noOAuth.err.contains("Error processing response"), noOAuth.err);
			assertFalse(noOAuth.out.contains("Accounts Config -"));
		}
	}

	@Test
	void accountConfigThatFailsExitsWithOne() throws IOException {
		try (CloudCli noOAuth = new CloudCli(CloudCli.settings().put("oauth_login", false))) {
			assertEquals(1, noOAuth.run("account-config", "-cu", noOAuth.url), noOAuth.out);
		}
	}

	@Test
	void licenseShowsTheRefusal() {
		// license exits with 0 even though activation is refused, so the refusal is checked only
		// in the printed text.
		assertEquals(0, cli.signedIn("license"), cli.err);
		assertTrue(cli.out.matches("(?s).*Activated +: false.*"), cli.out);
		assertTrue(cli.out.contains("License is not activated for account 100000001."), cli.out);
	}

	@Test
	void diagnosticsDownloadsTheZipOfItsRun() throws Exception {
		Path zip = dir.resolve("out.zip");
		assertEquals(0, cli.signedIn("diagnostics", "-f", zip.toString()), cli.err);
		try (ZipFile file = new ZipFile(zip.toFile())) {
			// The first entry's name up to its first slash is taken as the zip's top folder, and
			// run.json is then read from that folder.
			String folder = file.entries().nextElement().getName().split("/")[0];
			JSONObject run = new JSONObject(new String(file.getInputStream(file.getEntry(folder + "/run.json"))
					.readAllBytes(), StandardCharsets.UTF_8));
			// The folder name must be diagnostics- followed by the runId inside run.json, which
			// ties the zip to this run.
			assertEquals("diagnostics-" + run.getString("runId"), folder);
			assertEquals(cli.user(), run.getString("requested_by"));
		}
	}

	@Test
	void healthcheckReportsAFailingComponent() throws IOException {
		JSONObject settings = CloudCli.settings();
		// Only the logic component of the first environment is set to FAILED, before the server
		// starts, so healthcheck sees it from the first call.
		settings.getJSONArray("environments").getJSONObject(0).getJSONObject("health").put("logic", "FAILED");
		try (CloudCli failing = new CloudCli(settings)) {
			// The exit code stays 0 although a component failed, because the failure is reported
			// in text only.
			assertEquals(0, failing.signedIn("healthcheck", "-e", "dev"), failing.err);
			String out = failing.out;
			// (?s) lets the pattern span lines, and " +" allows any run of spaces before the
			// colon, so column alignment does not matter.
			assertTrue(out.matches("(?s).*Version +: 9\\.5\\.0\\.0.*"), out);
			assertTrue(out.matches("(?s).*Overall Status +: Failed.*"), out);
			assertTrue(out.matches("(?s).*Logic +: Failed.*"), out);
			for (String passed : new String[] {"Identity", "Console/Portal", "Console/Workspace", "Console/Accounts",
					"Console/Devportal", "Server", "Engagement", "Management"}) {
				assertTrue(out.matches("(?s).*" + passed + " +: Passed.*"), passed + " in " + out);
			}
			assertTrue(out.matches("(?s).*Sync +: Not Checked.*"), out);
		}
	}

	@Test
	void lockConfigLocksAFieldAndUnlockConfigRemovesTheLock() throws Exception {
		// Builds a minimal app: Shop refers to object service Orders 1.0, whose object Order has
		// the fields id and total.
		Path app = dir.resolve("Shop.zip");
		try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(app))) {
			put(zip, "Apps/Shop/Meta.json", "{\"name\":\"Shop\",\"version\":\"1.0\",\"objectSvcs\":[{\"name\":\"Orders\",\"version\":\"1.0\"}]}");
			put(zip, "Apps/_ObjectServices/Orders/1.0/Meta.json", "{\"name\":\"Orders\",\"version\":\"1.0\"}");
			put(zip, "Apps/_ObjectServices/Orders/1.0/Order/Fields.json", "[{\"name\":\"id\"},{\"name\":\"total\"}]");
		}
		Path lock = dir.resolve("lock.json");
		Files.writeString(lock, "{\"serviceLockConfigs\":{\"objectServices\":{\"Orders\":{\"version\":\"1.0\","
				+ "\"paths\":[\"objects/Order/fields/total\"]}}}}");
		String lockConfig = "Apps/_ObjectServices/Orders/1.0/lockConfig.json";

		// lock-config writes its result beside the input app with _locked appended to the file
		// name.
		assertEquals(0, cli.signedIn("lock-config", "-f", lock.toString(), "-a", app.toString()), cli.err);
		Path locked = dir.resolve("Shop_locked.zip");
		try (ZipFile file = new ZipFile(locked.toFile())) {
			ZipEntry entry = file.getEntry(lockConfig);
			assertNotNull(entry);
			JSONObject config = new JSONObject(new String(file.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8));
			// The lock path objects/Order/fields/total becomes nested props levels in
			// lockConfig.json. query returns null for a missing path, so id having no node shows
			// that only total was locked.
			assertTrue(config.query("/lockConfig/objects/props/Order/props/fields/props/total/locked").equals(true), config.toString());
			assertEquals(null, config.query("/lockConfig/objects/props/Order/props/fields/props/id"));
		}

		// unlock-config appends _unlocked to the name, drops lockConfig.json and keeps the
		// service's other files.
		assertEquals(0, cli.signedIn("unlock-config", "-a", locked.toString()), cli.err);
		try (ZipFile file = new ZipFile(dir.resolve("Shop_locked_unlocked.zip").toFile())) {
			assertEquals(null, file.getEntry(lockConfig));
			assertNotNull(file.getEntry("Apps/_ObjectServices/Orders/1.0/Order/Fields.json"));
		}

		// named apps, from a path without a folder: the tool run in the app's folder writes them beside it
		tool("lock-config", "-f", lock.toString(), "-a", "Shop.zip", "-la", "Shop2");
		// The child's working folder is dir, so the bare names Shop.zip and Shop2.zip resolve
		// there, and the names given by -la and -ua become the output zips in the same folder.
		tool("unlock-config", "-a", "Shop2.zip", "-ua", "Shop3");
		try (ZipFile file = new ZipFile(dir.resolve("Shop3.zip").toFile())) {
			assertEquals(null, file.getEntry(lockConfig));
		}
	}

	/** Runs the tool, signed in, in its own JVM in the test's folder. */
	private void tool(String... args) throws Exception {
		// Starts the same JVM binary and class path with Invoker as the main class, so the child
		// runs this build's code; the credentials and both URLs follow the job's own arguments.
		List<String> line = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), Invoker.class.getName()));
		line.addAll(List.of(args));
		line.addAll(List.of("-u", cli.user(), "-p", cli.password(), "-au", cli.url, "-cu", cli.url));
		// The exit code is not read, so a failed run shows up only when the next assertion opens a
		// zip that was never written.
		new ProcessBuilder(line).directory(dir.toFile()).inheritIO().start().waitFor();
	}

	private static void put(ZipOutputStream zip, String name, String content) throws IOException {
		// Each entry is written as UTF-8 and closed before the next one is put.
		zip.putNextEntry(new ZipEntry(name));
		zip.write(content.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
	}
}
