/*
 * Runs the cloud build jobs through CloudCli.cloud, which signs in to the configured account and
 * sends the tool's HTTPS calls to the local server. Before each test, files writes a one-file
 * project zip and a build properties file. Each test starts its own server with a build duration
 * of its choosing: short enough for the full build to finish, or long enough for a single-step
 * build to be cancelled while it still runs. Values printed by one step are picked out with after
 * and passed to the next step.
 */
package com.wellato.console.tools.cmdline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The cloud build jobs (cloud only), run against the cloud stand-in's build service. */
class BuildJobsTest {

	@TempDir
	Path dir;
	private Path project;
	private Path props;

	@BeforeEach
	void files() throws Exception {
		project = TestZips.write(dir.resolve("project.zip"), "Shop/modules/main.js", "main();");
		// project_name Shop and android_mobile true select a single Android mobile build, which
		// comes back as ANDROID/MOBILE/Shop.apk.
		props = Files.writeString(dir.resolve("props.json"), "[{\"name\":\"project_name\",\"value\":\"Shop\"},{\"name\":\"android_mobile\",\"value\":true}]");
	}

	/** A stand-in whose builds take that long. */
	private static CloudCli cli(long buildMillis) throws Exception {
		return new CloudCli(CloudCli.settings().put("cloud_build", new JSONObject().put("duration_ms", buildMillis)));
	}

	private static String after(String out, String label) {
		// Returns the rest of the line after the label's first occurrence, for example the guid
		// printed after "Build guid: ".
		return out.substring(out.indexOf(label) + label.length()).lines().findFirst().orElseThrow();
	}

	@Test
	void buildUploadsBuildsAndDownloadsTheArtifacts() throws Exception {
		try (CloudCli cli = cli(1000)) {
			Path out = dir.resolve("out");
			// Builds last one second here, so the single build command uploads, waits and
			// downloads within the test.
			assertEquals(0, cli.cloud("build", "-sp", project.toString(), "-pp", props.toString(), "-od", out.toString(), "-pt", "1"), cli.err);
			assertTrue(cli.out.matches("(?s).*OVERALL +: SUCCESS\n.*"), cli.out);
			Path apk = out.resolve("ANDROID/MOBILE/Shop.apk");
			// The artifact contains the uploaded source file unchanged, and its build-info.json
			// names the mobile form factor.
			assertEquals("main();", TestZips.read(apk, "Shop/modules/main.js"));
			assertEquals("mobile", new JSONObject(TestZips.read(apk, "build-info.json")).getString("form_factor"));
			assertTrue(Files.readString(out.resolve("buildlogs/Shop_build.log")).contains("Build ended: SUCCESS"));
		}
	}

	@Test
	void singleStepsUploadTriggerStatusCancelAndDownload() throws Exception {
		// Builds last 60 seconds here, so the build is still running when it is cancelled.
		try (CloudCli cli = cli(60_000)) {
			assertEquals(0, cli.cloud("build-upload", "-sp", project.toString(), "-pp", props.toString()), cli.err);
			String build = after(cli.out, "Build guid: ");
			assertEquals(0, cli.cloud("build-trigger", "-bid", build, "-pp", props.toString()), cli.err);
			String queue = after(cli.out, "Queue id: ");
			assertEquals(0, cli.cloud("build-status", "-bid", build), cli.err);
			String statusUrl = after(cli.out, "Status JSON Url: ");

			assertEquals(0, cli.cloud("build-cancel", "-qid", queue), cli.err);
			// A second cancel fails with exit code 1 because the build has already ended as
			// CANCELLED.
			assertEquals(1, cli.cloud("build-cancel", "-qid", queue));
			assertTrue(cli.err.contains("has already ended: CANCELLED"), cli.err);
			assertEquals(0, cli.cloud("build-status", "-bid", build, "-ps", "-pt", "0"), cli.err);
			assertTrue(cli.out.matches("(?s).*OVERALL +: CANCELLED\n.*"), cli.out);

			// The status URL printed by build-status is downloaded as status.json into dir, and it
			// shows the cancelled state.
			assertEquals(0, cli.cloud("build-download", "-dl", statusUrl, "-f", "status.json", "-od", dir.toString()), cli.err);
			assertEquals("CANCELLED", new JSONObject(Files.readString(dir.resolve("status.json"))).getString("status"));
		}
	}
}
