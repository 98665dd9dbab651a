/*
 * Checks the cloud log pages of a console started with AwsStandIn as its AWS endpoint. start
 * brings up AwsStandIn with two instances in different environments, sets the AWS system
 * properties to its port and starts the console. The test uploads one log to AwsStandIn, saves the
 * environment id, account and region on the configuration page, and runs the tenant manager's
 * initialize so the console takes them up. The log pages then list the matching instance, its
 * archived log, single and zipped downloads, and a snapshot that downloads as the same text.
 */
package com.wellato.console.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvavo.middleware.tenant.WritableTenantEnvManager;
import com.wellato.console.ConsoleWeb;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.util.Map;
import java.util.zip.ZipInputStream;

import org.apache.catalina.Context;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.web.context.support.WebApplicationContextUtils;

import stubs.aws.AwsStandIn;

/**
 * The cloud instance logs of the console started in the cloud: this class runs in a test JVM of its
 * own with the system property CLOUD_MODE=true (the pom's cloud-console execution), against the
 * S3/EC2 stand-in; the tenant's settings are saved on the configuration page.
 */
class CloudLogsJobsTest {

	/**
	 * Object path the test writes to and the console reads from; the region, account and
	 * environment in it match the three settings saved in the test.
	 */
	private static final String PUBLISHED = "/elasticbeanstalk-eu-west-1-123456789012/resources/environments/logs/publish/e-standin/i-0a1/";
	private static final String LOG = "started\nserving\n";

	private static ConsoleWeb console;
	private static AwsStandIn aws;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets AwsStandIn pick a free port. Only i-0a1 is in e-standin, the environment
		// saved later, so the instance list holds one entry.
		aws = new AwsStandIn(0, Map.of("i-0a1", "e-standin", "i-0b2", "e-other"));
		// These properties are set before ConsoleWeb.admin() starts the console.
		Map.of("aws.endpointUrl", "http://127.0.0.1:" + aws.getPort(), "aws.region", "eu-west-1", "aws.accessKeyId", "standin",
				"aws.secretAccessKey", "standin").forEach(System::setProperty);
		console = ConsoleWeb.admin();
	}

	@AfterAll
	static void stop() {
		aws.stop();
	}

	@Test
	void cloudLogsListTheInstancesAndTheirLogsDownloadAndSnapshot() throws Exception {
		// The PUT goes straight to AwsStandIn's port and stores the log under the published path
		// of i-0a1.
		console.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + aws.getPort() + PUBLISHED + "catalina.log"))
				.PUT(HttpRequest.BodyPublishers.ofString(LOG)));
		// Each setting is sent as name/value in the URL path with an empty body.
		for (String setting : new String[] { "AMAZON_EBS_ID/e-standin", "AMAZON_ACCOUNT_ID/123456789012", "ENV_REGION/eu-west-1" }) {
			assertEquals("SUCCESS", new JSONObject(console.write("POST", "/console/config/SaveConfigParamValue/" + setting,
					"application/json", "").body()).getString("status"));
		}
		// what the console's timer does with the settings once the server is registered with its environment
		WebApplicationContextUtils.getRequiredWebApplicationContext(((Context) console.tomcat().getHost().findChild("/admin"))
				.getServletContext()).getBean("tenantEnvManager", WritableTenantEnvManager.class).initialize();

		// Only the instance of the saved environment is listed, so i-0a1 is the only entry.
		final JSONArray instances = new JSONArray(logsPage("CloudInstance.htm"));
		assertEquals(1, instances.length());
		assertEquals("i-0a1", instances.getJSONObject(0).getString("instanceId"));
		final JSONArray archived = new JSONArray(logsPage("ArchivedLogs.htm?instanceId=i-0a1"));
		assertEquals("catalina.log", archived.getJSONObject(0).getString("fileName"));
		assertEquals(LOG, logsPage("DownloadLog.htm?instanceId=i-0a1&logType=publish&fileName=catalina.log"));
		// Both the all-logs and the selected-logs downloads are zips that hold this one log.
		assertEquals(LOG, zippedLog("DownloadAllLogs.htm?instanceId=i-0a1&logType=publish"));
		assertEquals(LOG, zippedLog("DownloadSelectedLogs.htm?instanceId=i-0a1&logType=publish&fileNames=catalina.log"));

		assertEquals("SUCCESS", new JSONObject(logsPage("GetLatestLogs.htm?instanceId=i-0a1")).getString("status"));
		// The snapshot's file name, taken from the first listed entry, is then downloaded as log
		// type tail and must equal the uploaded text.
		final JSONObject snapshot = new JSONArray(logsPage("SnapshotLogs.htm?instanceId=i-0a1")).getJSONObject(0);
		assertEquals(LOG, logsPage("DownloadLog.htm?instanceId=i-0a1&logType=tail&fileName=" + snapshot.getString("fileName")));
	}

	private static String logsPage(final String page) throws Exception {
		return console.get("/console/logs/" + page).body();
	}

	/** The one log of a zip download. */
	private static String zippedLog(final String page) throws Exception {
		// Reads only the first entry: getNextEntry places the stream at that entry's data, and
		// readAllBytes stops at the end of that entry.
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(console.download("/console/logs/" + page).body()))) {
			zip.getNextEntry();
			return new String(zip.readAllBytes());
		}
	}
}
