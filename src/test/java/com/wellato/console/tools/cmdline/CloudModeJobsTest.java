/*
 * Runs the command-line tool in cloud mode (-t) against the server CloudCli starts. One test runs
 * Invoker in a child JVM whose host lookup and trust store come from the files CloudCli writes,
 * and checks that a 64-hex-digit identity token is printed. The other tests use CloudCli's
 * in-process calls: one imports, exports and publishes app Shop, and one checks that an account
 * the user cannot reach is refused with exit code 1. Each test opens its own CloudCli in
 * try-with-resources, so it is closed even when an assertion fails.
 */
package com.wellato.console.tools.cmdline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellato.console.tools.Invoker;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs of the command-line tool in cloud mode (-t), on the fixed cloud host names the stand-in
 * answers over HTTPS.
 */
class CloudModeJobsTest {

	/**
	 * JUnit gives each test a fresh empty folder here, so Shop.zip and export.zip never clash
	 * between tests.
	 */
	@TempDir
	Path dir;

	/** The command line the README shows: a hosts file and a trust store, the stand-in on port 443 (of a loopback address of its own). */
	@Test
	void authenticateThroughTheHostsFileOnPort443() throws Exception {
		// The settings are changed before the CloudCli constructor sees them, so the server is
		// built on the chosen host and port.
		JSONObject settings = CloudCli.settings();
		ThreadLocalRandom random = ThreadLocalRandom.current();
		settings.getJSONObject("cloud").put("https_port", 443)
				.put("https_host", "127." + random.nextInt(1, 255) + "." + random.nextInt(1, 255) + "." + random.nextInt(1, 255));
		try (CloudCli cli = new CloudCli(settings)) {
			// A separate JVM with the same runtime and class path is needed because
			// jdk.net.hosts.file and the trust store properties must be set when that JVM starts;
			// setting them here would not affect this test's JVM. redirectErrorStream merges
			// stderr into the one stream read below.
			Process java = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
					"-Djdk.net.hosts.file=" + cli.cloudHosts().hostsFile(),
					"-Djavax.net.ssl.trustStore=" + cli.cloudHosts().trustStore(), "-Djavax.net.ssl.trustStorePassword=changeit",
					"-cp", System.getProperty("java.class.path"), Invoker.class.getName(),
					"authenticate", "-t", "100000001", "-u", cli.user(), "-p", cli.password()).redirectErrorStream(true).start();
			// The child's output is read to the end before waitFor; otherwise a full pipe buffer
			// could block the child and waitFor would never return.
			String out = new String(java.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			assertEquals(0, java.waitFor(), out);
			// (?s) lets .* cross line breaks, and \R matches any line break, so the token must sit
			// alone on the line after the label.
			assertTrue(out.matches("(?s).*Identity token:\\R[0-9a-f]{64}\\R.*"), out);
		}
	}

	@Test
	void exportAndPublishInCloudMode() throws Exception {
		try (CloudCli cli = new CloudCli()) {
			// The app has to exist before export and publish can find Shop, so this import's exit
			// code is checked first; cli.err is the assertion message, so a failure shows the
			// tool's error output.
			assertEquals(0, cli.signedIn("import", "-f", CloudCli.shopZip(dir.resolve("Shop.zip"), "1.0").toString()), cli.err);
			Path export = dir.resolve("export.zip");
			assertEquals(0, cli.cloud("export", "-a", "Shop", "-f", export.toString()), cli.err);
			// TestZips.read returns the text of one zip entry, and the quoted "Shop" shows the
			// app's name inside its exported metadata.
			assertTrue(TestZips.read(export, "Apps/Shop/Meta.json").contains("\"Shop\""));

			// Publish goes through cli.cloud, and the status check goes through cli.signedIn; both
			// must return 0.
			assertEquals(0, cli.cloud("publish", "-a", "Shop", "-e", "DEV"), cli.err);
			assertEquals(0, cli.signedIn("publish-status", "-a", "Shop", "-e", "DEV"), cli.err);
			assertTrue(cli.out.contains("Publish status - Published"), cli.out);
		}
	}

	@Test
	void anAccountTheUserHasNoAccessToIsRefused() throws Exception {
		try (CloudCli cli = new CloudCli()) {
			// Exit code 1 is the tool's failure result; unlike the other calls, no message
			// argument is given, because the expected text is checked in cli.err on the next line.
			assertEquals(1, cli.cloud("authenticate", "-t", "100000002"));
			assertTrue(cli.err.contains("Specified account does not exist or user does not have permission."), cli.err);
		}
	}
}
