/*
 * Exercises the running console's user, configuration, configurable-parameter and report endpoints
 * over HTTP through ConsoleWeb.admin(), whose get, write and download calls are made as the
 * administrator. Each test works on rows named with a cj15 or CJ15 prefix, and the user and
 * parameter tests delete what they add. Private helpers parse JSON replies, find one user in the
 * user list, index configurable parameters by name, and build or read the zip archives and the
 * multipart upload that the export, validate and import endpoints use. Before anything is posted,
 * strict rewrites loosely written JSON literals as standard JSON.
 */
package com.wellato.console.admin.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvavo.middleware.common.EncryptDecryptText;
import com.wellato.console.ConsoleWeb;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The console's user, configuration, configurable-parameter and reports jobs, run against the
 * started console as its administrator.
 */
class ConsoleAdminJobsTest {

	/**
	 * Content type for url-encoded bodies. The user, SaveConfigParamValue and updateselected calls
	 * send it even when the body is empty.
	 */
	private static final String FORM = "application/x-www-form-urlencoded";
	/**
	 * Content type for the bodies built by strict.
	 */
	private static final String JSON = "application/json";

	@Test
	void usersAreAddedReadEditedListedAndDeleted() throws Exception {
		ConsoleWeb web = ConsoleWeb.admin();
		// The prefix ends with "name=", so each add appends its own name. The userid stays the
		// same, which makes the second add hit the duplicate check. roleIds=2 is the report viewer
		// role, as the role read back below shows.
		String add = "userid=cj15user&password=Cj15-Pass&confirmPassword=Cj15-Pass&email=cj15%40example.com&roleIds=2&name=";
		assertEquals("SUCCESS", json(web.write("POST", "/console/config/User", FORM, add + "Cj+User")).getString("status"));
		// The duplicate is refused with an "already exists" message, not with a SUCCESS status.
		assertTrue(json(web.write("POST", "/console/config/User", FORM, add + "Again")).getString("message").contains("already exists"));
		// A name holding script markup is refused outright, and the 404 that follows confirms no
		// cj15evil user was stored.
		assertEquals("Name contains malicious text. Please provide valid input.", json(web.write("POST", "/console/config/User",
				FORM, "userid=cj15evil&password=x&roleIds=2&name=" + URLEncoder.encode("<script>alert(1)</script>", "UTF-8"))).getString("message"));
		assertEquals(404, web.get("/console/config/User/cj15evil").statusCode());

		JSONObject user = json(web.get("/console/config/User/cj15user"));
		// The read user's password comes back empty, so the stored value is never echoed.
		assertEquals("", user.getString("password"));
		assertEquals("ROLE_REPORT_VIEWER", user.getJSONArray("roles").getJSONObject(0).getString("name"));
		// Posting to the id path edits the user. Only userid and name are sent, and the role stays
		// report viewer, as the listing shows.
		assertEquals("SUCCESS", json(web.write("POST", "/console/config/User/" + user.getLong("id"), FORM, "userid=cj15user&name=Renamed"))
				.getString("status"));
		// listed joins the name and the role names with one space, which gives "Renamed Report
		// viewer".
		assertEquals("Renamed Report viewer", listed(web, "cj15user"));
		// the new user signs in with its password and lands on the reports of its role
		HttpResponse<String> signIn = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(web.base() + "/login"))
				.header("Content-Type", FORM).POST(HttpRequest.BodyPublishers.ofString("username=cj15user&password=Cj15-Pass")).build(),
				HttpResponse.BodyHandlers.ofString());
		// Only the redirect target is checked. A client with no cookie store is enough because the
		// session is not used afterwards.
		assertTrue(signIn.headers().firstValue("Location").get().endsWith("/console/reports/basicreports.html"));
		assertTrue(web.get("/console/config/Role").body().contains("\"name\":\"ROLE_ADMIN\""));
		// Changing roleIds to 1 makes the listing show the Administrator role name in place of the
		// earlier one.
		assertEquals("SUCCESS", json(web.write("POST", "/console/config/User/" + user.getLong("id"), FORM, "userid=cj15user&roleIds=1"))
				.getString("status"));
		assertEquals("Renamed Administrator", listed(web, "cj15user"));

		long adminId = json(web.get("/console/config/User/admin")).getLong("id");
		// Deleting the signed-in administrator's own id is refused with a message.
		assertTrue(json(web.write("DELETE", "/console/config/User/" + adminId, FORM, "")).getString("message")
				.startsWith("You cannot delete the logged in user"));
		assertEquals("SUCCESS", json(web.write("DELETE", "/console/config/User/" + user.getLong("id"), FORM, "")).getString("status"));
		// After the delete, listed finds no row and returns null.
		assertEquals(null, listed(web, "cj15user"));
		// added again: the deleted user is restored with the roles of the new form
		assertEquals("SUCCESS", json(web.write("POST", "/console/config/User", FORM, add + "Back")).getString("status"));
		assertEquals("Back Report viewer", listed(web, "cj15user"));
		// This delete uses the id read before the first delete, so it relies on the restore
		// keeping that id.
		web.write("DELETE", "/console/config/User/" + user.getLong("id"), FORM, "");
		// restored without a password: the stored password still signs in
		assertEquals("SUCCESS", json(web.write("POST", "/console/config/User", FORM, "userid=cj15user&roleIds=2&name=Back")).getString("status"));
		assertTrue(HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(web.base() + "/login")).header("Content-Type", FORM)
				.POST(HttpRequest.BodyPublishers.ofString("username=cj15user&password=Cj15-Pass")).build(), HttpResponse.BodyHandlers.ofString())
				.headers().firstValue("Location").get().endsWith("/console/reports/basicreports.html"));
		// Cleanup, so the user is absent for later runs.
		web.write("DELETE", "/console/config/User/" + user.getLong("id"), FORM, "");
	}

	@Test
	void serverConfigurationIsChangedWithPasswordsStoredEncrypted() throws Exception {
		ConsoleWeb web = ConsoleWeb.admin();
		// The row marked as a password control is stored encrypted. The other row gets the
		// prop_type Cj15Type, which the lookup by type below uses.
		assertEquals("SUCCESS", json(web.write("POST", "/console/config/configs", JSON, strict("[{prop_name:'CJ15_PASSWORD',"
				+ "prop_value:'Cj15-secret',uiControlType:'password'},{prop_name:'CJ15_LEVEL',prop_value:'one',prop_type:'Cj15Type'}]")))
				.getString("status"));
		// The stored value differs from the plain text but decrypts back to it with
		// EncryptDecryptText, so the test proves the value is encrypted rather than merely
		// changed.
		String stored = json(web.get("/console/config/getConfig/CJ15_PASSWORD")).getString("prop_value");
		assertNotEquals("Cj15-secret", stored);
		assertEquals("Cj15-secret", EncryptDecryptText.decryptText(stored));

		// Both the name and the new value travel in the path, with an empty form body.
		assertEquals("SUCCESS", json(web.write("POST", "/console/config/SaveConfigParamValue/CJ15_LEVEL/two", FORM, "")).getString("status"));
		assertEquals("two", new JSONArray(web.get("/console/config/configs/Cj15Type").body()).getJSONObject(0).getString("prop_value"));
		// The encoded segment decodes to a value that starts with a bold tag, and the markup is
		// refused with FAIL.
		assertEquals("FAIL", json(web.write("POST", "/console/config/SaveConfigParamValue/CJ15_LEVEL/%3Cb%3Ex", FORM, "")).getString("status"));
		// The logs endpoint writes the same configuration rows, as the read through the logs path
		// shows.
		web.write("POST", "/console/logs/configs", JSON, strict("[{prop_name:'CJ15_LEVEL',prop_value:'three'}]"));
		assertEquals("three", new JSONArray(web.get("/console/logs/configs/Cj15Type").body()).getJSONObject(0).getString("prop_value"));
		// The configuration summary is a list of index, key and value entries.
		assertTrue(web.get("/console/config/getconfig").body().contains("{\"index\":2,\"key\":\"Admin JNDI name\",\"value\":\"jdbc/admin\""));
	}

	@Test
	void configurableParametersAreExportedValidatedImportedAndDeleted() throws Exception {
		ConsoleWeb web = ConsoleWeb.admin();
		// Two server parameters in group SC are added. The one flagged encrypted is used to check
		// masking and the export.
		web.write("POST", "/console/config/serverconfig", JSON, strict("[{prop_name:'CJ15_OPEN',prop_value:'open',groupId:'SC'},"
				+ "{prop_name:'CJ15_SECRET',prop_value:'hush',groupId:'SC',encrypted:true}]"));
		web.write("POST", "/console/config/clientconfig", JSON, strict("[{prop_name:'CJ15_CLIENT',prop_value:'client',groupId:'CC'}]"));
		// The listing masks an encrypted value instead of returning it.
		assertEquals("••••••", params(web, "server").get("CJ15_SECRET").getString("prop_value"));

		// The export is a zip with one CSV per group, read here into entry name and text.
		Map<String, String> export = unzip(web.download("/console/config/export").body());
		assertTrue(export.get("serverProperties.csv").contains("\"CJ15_OPEN\",\"open\""));
		// An encrypted parameter is exported with an empty value.
		assertTrue(export.get("serverProperties.csv").contains("\"CJ15_SECRET\",\"\""));
		assertTrue(export.get("clientAppProperties.csv").contains("\"CJ15_CLIENT\",\"client\""));

		// The first line is a header. CJ15_OPEN already exists, so it conflicts, while the
		// lowercase cj15_new is new. It is later looked up as CJ15_NEW, so names are stored in
		// upper case.
		byte[] changes = zip("serverProperties.csv", "\"Field Name\",\"Field Value\"\n\"CJ15_OPEN\",\"opened\"\n\"cj15_new\",\"new\"\n");
		// The validate reply carries its result as a JSON string inside message. errorCode 2 lists
		// the conflicting names under the group key SC, which is only CJ15_OPEN.
		JSONObject conflicts = new JSONObject(json(upload(web, "validate", changes)).getString("message"));
		assertEquals("2", conflicts.getString("errorCode"));
		assertEquals("[\"CJ15_OPEN\"]", conflicts.getJSONArray("SC").toString());
		// A data row with no value column gives errorCode 1.
		assertEquals("1", new JSONObject(json(upload(web, "validate", zip("serverProperties.csv", "name,value\nCJ15_ONLY\n")))
				.getString("message")).getString("errorCode"));
		// The import applies the same archive and overwrites CJ15_OPEN.
		upload(web, "import", changes);
		Map<String, JSONObject> server = params(web, "server");
		assertEquals("opened", server.get("CJ15_OPEN").getString("prop_value"));

		// The delete body is the count of removed rows: 1 for one id, and 2 for the bulk delete of
		// two ids.
		assertEquals("1", web.write("DELETE", "/console/config/serverconfig/" + server.get("CJ15_NEW").getLong("id"), JSON, "").body());
		assertEquals("2", web.write("DELETE", "/console/config/serverconfig/bulkDelete", JSON,
				"[" + server.get("CJ15_OPEN").getLong("id") + "," + server.get("CJ15_SECRET").getLong("id") + "]").body());
		assertEquals("1", web.write("DELETE", "/console/config/clientconfig/" + params(web, "client").get("CJ15_CLIENT").getLong("id"),
				JSON, "").body());
		// No test parameter is left in either group.
		assertFalse(web.get("/console/config/serverconfig").body().contains("CJ15_"));
		assertFalse(web.get("/console/config/clientconfig").body().contains("CJ15_"));
	}

	@Test
	void reportsSettingsAndTheEightReportsOverStoredMetrics() throws Exception {
		ConsoleWeb web = ConsoleWeb.admin();
		// The metrics rows are written straight through the console's DataSource. Both sessions
		// fall on one day, one of them late in the evening.
		JdbcTemplate jdbc = new JdbcTemplate(web.database());
		jdbc.update("INSERT INTO middleware_sessions (ts, aname, plat, chnl, devid, sessionid) VALUES ('2031-03-01 10:00:00',"
				+ " 'cj15app', 'Android', 'mobile', 'd1', 's1'), ('2031-03-01 23:30:00', 'cj15app', 'iPhone', 'tablet', 'd2', 's2')");
		// The two requests take 100 and 300 of duration. The second has a nonzero opstatus, which
		// the reports count as the one error.
		jdbc.update("INSERT INTO middleware_requests (ts, aname, plat, chnl, svcid, formid, devid, sessionid, duration, opstatus) VALUES"
				+ " ('2031-03-01 10:01:00', 'cj15app', 'Android', 'mobile', 'svc1', 'frm1', 'd1', 's1', 100, 0),"
				+ " ('2031-03-01 10:02:00', 'cj15app', 'Android', 'mobile', 'svc1', 'frm1', 'd1', 's1', 300, 8009)");
		// The filter holds a ts rule whose data is a range written as one "start to end" string,
		// and an app-name rule on m.aname. It is url-encoded for the query string.
		String filters = URLEncoder.encode("{\"groupOp\":\"AND\",\"rules\":[{\"field\":\"ts\",\"op\":\"eq\",\"data\":\"2031-03-01 to"
				+ " 2031-03-31\"},{\"field\":\"m.aname\",\"op\":\"eq\",\"data\":\"cj15app\"}]}", "UTF-8");
		// Without aggType the period is a month. The two sessions on two devices give sessions 2
		// and devices 2.
		assertEquals("[{\"period\":\"2031-03\",\"aname\":\"cj15app\",\"sessions\":2,\"devices\":2}]",
				web.get("/console/report/AppUsage?filters=" + filters).body());
		// without filter rules, all rows
		assertTrue(web.get("/console/report/AppUsage?filters=&aggType=").body().contains("{\"period\":\"2031-03\",\"aname\":\"cj15app\","));
		// reports and firstRows are parallel arrays, and each reply must contain the fragment at
		// the same index.
		String[] reports = { "RequestsPerService", "RequestsPerForm", "SessionsPerDevice", "ServiceDuration",
				"ServiceDurationDetail", "TrafficRepTCVisitors", "TrafficRepTCPageView" };
		// avgduration 200 is (100 + 300) / 2, with min 100 and max 300. The two requests in one
		// session give pageviews 2 and sessions 1.
		String[] firstRows = { "\"svcid\":\"svc1\",\"servicename\":\"svc1\",\"requests\":2,\"errors\":1", "\"formid\":\"frm1\",\"formname\":\"frm1\",\"requests\":2",
				"\"plat\":\"Android\",\"chnl\":\"mobile\",\"sessions\":1", "\"requests\":2,\"avgduration\":200.0000,\"minduration\":100,\"maxduration\":300",
				"\"duration\":100,\"opstatus\":0", "\"visits\":2,\"visitors\":2", "\"pageviews\":2,\"sessions\":1" };
		for (int i = 0; i < reports.length; i++) {
			String rows = web.get("/console/report/" + reports[i] + "?aggType=DAY&filters=" + filters).body();
			// The failure message names the report and shows its reply.
			assertTrue(rows.contains(firstRows[i]), reports[i] + ": " + rows);
		}

		// a server timezone an hour ahead moves the 23:30 session into the next day
		String timezone = "/console/config/updatetimezone";
		assertEquals("SUCCESS", json(web.write("POST", timezone, JSON, strict("{config_name:'servertimezone',config_value:'Europe/Brussels'}"))).getString("status"));
		try {
			assertTrue(web.get("/console/report/AppUsage?aggType=DAY&filters=" + filters).body().contains("{\"period\":\"2031-03-02\""));
		} finally {
			web.write("POST", timezone, JSON, strict("{config_name:'servertimezone',config_value:'UTC',selected:true}"));
		}
		// The WebOS platform entry is deselected, so the flag query for unselected platforms lists
		// it.
		assertEquals("SUCCESS", json(web.write("POST", "/console/config/updateselected/WebOS/false", FORM, "")).getString("status"));
		assertTrue(web.get("/console/config/getconfigbyflag/platform/false").body().contains("\"config_name\":\"WebOS\""));
		// updateconfig selects it again, as the full platform listing then shows.
		assertEquals("SUCCESS", json(web.write("POST", "/console/config/updateconfig", JSON,
				strict("{config_name:'WebOS',config_value:'WebOS',selected:true}"))).getString("status"));
		assertTrue(web.get("/console/config/getallconfig/platform").body().contains("\"config_name\":\"WebOS\",\"config_value\":\"WebOS\",\"config_type\":\"platform\",\"selected\":true"));
		// An unknown config name gives FAIL.
		assertEquals("FAIL", json(web.write("POST", "/console/config/updateselected/cj15none/false", FORM, "")).getString("status"));
	}

	/** JSON written loosely (unquoted names, single quotes) as the console's Jackson reads it. */
	private static String strict(String lenient) {
		// The leading bracket picks the array or object parser. org.json reads unquoted names and
		// single quotes, and toString writes them quoted.
		return lenient.startsWith("[") ? new JSONArray(lenient).toString() : new JSONObject(lenient).toString();
	}

	private static JSONObject json(HttpResponse<String> response) {
		return new JSONObject(response.body());
	}

	/** The listed user's name and role names, or null when the list does not hold it. */
	private static String listed(ConsoleWeb web, String userId) throws Exception {
		// rows=1000 asks for one large page, so the test user appears without paging.
		for (Object row : json(web.get("/console/config/User?rows=1000")).getJSONArray("rows")) {
			if (((JSONObject) row).getString("userid").equals(userId)) {
				return ((JSONObject) row).getString("name") + " " + ((JSONObject) row).getString("roleNames");
			}
		}
		return null;
	}

	private static Map<String, JSONObject> params(ConsoleWeb web, String group) throws Exception {
		Map<String, JSONObject> byName = new HashMap<>();
		// group is server or client, which makes the path serverconfig or clientconfig. A repeated
		// prop_name keeps the last row.
		for (Object param : new JSONArray(web.get("/console/config/" + group + "config").body())) {
			byName.put(((JSONObject) param).getString("prop_name"), (JSONObject) param);
		}
		return byName;
	}

	private static HttpResponse<String> upload(ConsoleWeb web, String action, byte[] zip) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The part is named config. Its boundary must match the one in the content type below, and
		// the raw zip bytes follow the blank line.
		body.write(("--cj15\r\nContent-Disposition: form-data; name=\"config\"; filename=\"config.zip\"\r\n"
				+ "Content-Type: application/zip\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(zip);
		body.write("\r\n--cj15--\r\n".getBytes(StandardCharsets.UTF_8));
		return web.write("POST", "/console/config/" + action, "multipart/form-data; boundary=cj15", body.toByteArray());
	}

	private static byte[] zip(String name, String content) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the ZipOutputStream writes the archive's central directory, so toByteArray only
		// gives a full zip after the try block.
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry(name));
			zip.write(content.getBytes(StandardCharsets.UTF_8));
		}
		return bytes.toByteArray();
	}

	private static Map<String, String> unzip(byte[] zip) throws IOException {
		Map<String, String> entries = new HashMap<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				// readAllBytes on a ZipInputStream reads only the current entry, up to the next
				// one.
				entries.put(entry.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		return entries;
	}
}
