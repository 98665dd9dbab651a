/*
 * Runs the console's operations pages against its own MariaDB as administrator.
 * registerEnvironment starts the console, CloudStandIn and a local HttpServer that queues each
 * alert body. It writes an environment row and configuration rows pointing at them, then calls
 * reload so the console reads them; unregisterEnvironment deletes those rows by their fixed ids,
 * reloads again and stops both servers. Each test seeds its own rows through JdbcTemplate, under
 * ids and names with 16 in them, and checks what the console's pages answer. Tests share web,
 * jdbc, settings and the alerts queue, and the alert test drains the queue.
 */
package com.wellato.console.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvavo.middleware.common.EncryptDecryptText;
import com.solvavo.middleware.config.DBConfigSubject;
import com.solvavo.middleware.environment.EnvironmentConfigBean;
import com.solvavo.middleware.tenant.WritableTenantEnvManager;
import com.sun.net.httpserver.HttpServer;
import com.wellato.api.gateway.util.ServiceType;
import com.wellato.console.ConsoleWeb;
import com.wellato.console.config.AlertsConfigQueryBuilder;
import com.wellato.mobilefabric.util.CompressDecompressUtil;
import com.wellato.workflow.util.EncryptDecryptUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.CookieManager;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletContext;

import org.apache.catalina.Context;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.context.support.WebApplicationContextUtils;

import stubs.cloud.CloudStandIn;

/**
 * The console's trace logs, service-monitor alert rules, workflow audit, SSL certificates and
 * object-service storage, run against the started console as its administrator. For the run the
 * console is registered with an environment of the cloud stand-in (its Accounts sign-in and
 * identity service, which a workflow retry needs), stores object services on this MariaDB and
 * sends its alerts to a local receiver; the runtime's stand-in answers beside the console.
 */
class OperationsJobsTest {

	private static final String JSON = "application/json";
	private static final String FORM = "application/x-www-form-urlencoded";

	private static ConsoleWeb web;
	private static JdbcTemplate jdbc;
	private static CloudStandIn cloud;
	private static JSONObject settings;
	private static HttpServer receiver;
	/**
	 * Filled by the receiver's handler thread and drained by the alert test;
	 * ArrayBlockingQueue.add throws once 10 bodies are waiting.
	 */
	private static final BlockingQueue<String> alerts = new ArrayBlockingQueue<>(10);

	@BeforeAll
	static void registerEnvironment() throws Exception {
		web = ConsoleWeb.admin();
		jdbc = new JdbcTemplate(web.database());
		settings = CloudStandIn.readSettings(Path.of("stubs/cloud-standin.json")).put("port", 0);
		settings.remove("cloud");
		cloud = new CloudStandIn(settings);
		cloud.start();
		receiver = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Records the body, then answers 200 with a length of -1, which tells HttpServer the
		// response has no body.
		receiver.createContext("/alerts16", exchange -> {
			alerts.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		receiver.start();
		String base = "http://127.0.0.1:" + cloud.port();
		// Removes rows with the same guid or property names first, so the fixed-id inserts below
		// do not clash with rows already in the shared database.
		jdbc.update("DELETE FROM server_environment WHERE environment_guid = ?", guid());
		jdbc.update("DELETE FROM server_configuration WHERE prop_name IN ('consumer_key', 'consumer_secret', 'KONY_SERVER_ALERTS_NOTIFY_ENDPOINT',"
				+ " 'storage_database_url', 'storage_database_user', 'storage_database_password')");
		// The environment's auth and Accounts URLs point at CloudStandIn's port.
		jdbc.update("INSERT INTO server_environment (id, account_id, environment_guid, environment_name, environment_auth_url,"
				+ " account_auth_url, account_api_base_url, account_ui_base_url) VALUES (1601, ?, ?, 'ops16', ?, ?, ?, ?)",
				settings.getJSONObject("account").getLong("id"), guid(), base + "/authService", base + "/accounts/oauth/",
				base + "/accounts/oauth/api/v1_0", base + "/accounts/oauth/logout");
		JSONObject oauth = settings.getJSONObject("oauth");
		// The alert endpoint is the local receiver, object services are stored on the local
		// MariaDB, and the storage password is stored as EncryptDecryptText.encryptText returns
		// it.
		jdbc.update("INSERT INTO server_configuration (id, prop_name, prop_value) VALUES (1691, 'consumer_key', ?),"
				+ " (1692, 'consumer_secret', ?), (1693, 'KONY_SERVER_ALERTS_NOTIFY_ENDPOINT', ?),"
				+ " (1694, 'storage_database_url', 'jdbc:mariadb://127.0.0.1:3306/'), (1695, 'storage_database_user', 'mftest'),"
				+ " (1696, 'storage_database_password', ?)", oauth.getString("consumer_key"), oauth.getString("consumer_secret"),
				"http://127.0.0.1:" + receiver.getAddress().getPort() + "/alerts16", EncryptDecryptText.encryptText("mftest"));
		// Without this reload the console would keep its earlier configuration and not see the new
		// environment.
		reload();
	}

	@AfterAll
	static void unregisterEnvironment() throws Exception {
		// Deletes by the same fixed ids, then reloads so the console drops the environment before
		// CloudStandIn stops.
		jdbc.update("DELETE FROM server_environment WHERE id = 1601");
		jdbc.update("DELETE FROM server_configuration WHERE id BETWEEN 1691 AND 1696");
		reload();
		cloud.stop();
		receiver.stop(0);
	}

	/** The console reads its configuration and tenant again, as its timer does. */
	@SuppressWarnings("unchecked")
	private static void reload() throws Exception {
		// Reads the integration database properties again, then rebuilds the tenant through the
		// manager the /admin webapp keeps as a servlet context attribute.
		DBConfigSubject.getInstance().reloadDatabaseProperties(new EnvironmentConfigBean(web.database(), ServiceType.INTEGRATION));
		((WritableTenantEnvManager<?>) console().getAttribute("tenantEnvManager")).initialize();
	}

	private static ServletContext console() {
		// The /admin webapp of the embedded Tomcat holds the console's Spring context and
		// attributes.
		return ((Context) web.tomcat().getHost().findChild("/admin")).getServletContext();
	}

	private static String guid() {
		return settings.getJSONArray("environments").getJSONObject(0).getString("guid");
	}

	/**
	 * Maps a day onto tables 1 to 9 by epoch day modulo 9: if today is epoch day 20000, daysBack 0
	 * gives 20000 % 9 + 1 = 3 and daysBack 5 gives 19995 % 9 + 1 = 7. The tests rely on the
	 * console reading the same table for that day.
	 */
	private static int dayTable(int daysBack) {
		return (int) ((LocalDate.now().toEpochDay() - daysBack) % 9 + 1);
	}

	@Test
	void traceLogsArePagedFilteredReadExportedAndCleared() throws Exception {
		// Request and response bodies are stored compressed with CompressDecompressUtil; the
		// download below decompresses them with the same utility.
		byte[] request = CompressDecompressUtil.compress(("{\"requestUrl\":\"http://shop16/services/Orders/get\",\"maskedQueryParams\":"
				+ "\"q=1\",\"maskedHeaders\":\"X-A: b\",\"maskedBody\":\"{}\"}").getBytes(StandardCharsets.UTF_8));
		byte[] response = CompressDecompressUtil.compress("{\"body\":\"{\\\"opstatus\\\":8009}\"}".getBytes(StandardCharsets.UTF_8));
		// Each row holds days back, request id, app id and opstatus: a trace from today with
		// opstatus 8009 and one from five days back with 0.
		for (Object[] trace : new Object[][] { { 0, "ops16-new", "ShopApp16", 8009 }, { 5, "ops16-old", "OtherApp16", 0 } }) {
			int table = dayTable((Integer) trace[0]);
			LocalDateTime at = LocalDateTime.now().minusDays((Integer) trace[0]);
			// Values are given by position, so they follow the column order of the day tables.
			jdbc.update("INSERT INTO server_log_devicerequestdata" + table + " VALUES (?, ?, 'dev16', 's16', 'ada', 'get', ?, 120, ?)",
					trace[1], trace[2], at, request);
			jdbc.update("INSERT INTO server_log_deviceresponsedata" + table + " VALUES (?, ?, 300, ?, ?)", trace[1], at.plusSeconds(1),
					trace[3], response);
		}
		// The filter ops16 matches both request ids, so the trace filter matches on part of the
		// id.
		String ours = "filters=" + encode("{\"requestId\":\"ops16\"}");
		// With one row per page, 2 traces give total 2 and max 2, so max is the page count; with
		// two rows per page max is 1.
		JSONObject page = new JSONObject(web.get("/console/logs/GetTraceLogs?page=1&rows=1&" + ours).body());
		assertEquals(2, page.getInt("total"));
		assertEquals(2, page.getInt("max"));
		assertEquals("ops16-new", page.getJSONArray("rows").getJSONObject(0).getString("requestId"));
		assertEquals(1, new JSONObject(web.get("/console/logs/GetTraceLogs?page=1&rows=2&" + ours).body()).getInt("max"));
		// Only the trace with the nonzero opstatus counts as an error.
		JSONArray errors = new JSONObject(web.get("/console/logs/GetTraceLogs?errorOnly=true&" + ours).body()).getJSONArray("rows");
		assertEquals("[\"ops16-new\"]", new JSONArray().put(errors.getJSONObject(0).getString("requestId")).toString());
		// otherapp matches OtherApp16, so the app id filter ignores case and matches part of the
		// name.
		JSONArray other = new JSONObject(web.get("/console/logs/GetTraceLogs?filters=" + encode("{\"appId\":\"otherapp\"}")).body())
				.getJSONArray("rows");
		assertEquals("ops16-old", other.getJSONObject(0).getString("requestId"));

		// id is the day table that holds today's trace.
		HttpResponse<byte[]> body = web.download("/console/logs/getCompressedReqOrResBody?requestId=ops16-new&eventType=deviceRequest&id="
				+ dayTable(0));
		// The body is served as stored, marked gzip, so it is decompressed here before reading.
		assertEquals("gzip", body.headers().firstValue("Content-Encoding").orElse(null));
		assertTrue(new String(CompressDecompressUtil.decompress(body.body()), StandardCharsets.UTF_8).contains("shop16/services/Orders/get"));

		// Row 0 of the TraceLogs sheet is the header, and the traces follow newest first.
		try (XSSFWorkbook export = new XSSFWorkbook(new ByteArrayInputStream(web.download("/console/logs/ExportTraceLogs?" + ours).body()))) {
			assertEquals("ops16-new", export.getSheet("TraceLogs").getRow(1).getCell(0).getStringCellValue());
			assertEquals("ops16-old", export.getSheet("TraceLogs").getRow(2).getCell(0).getStringCellValue());
			assertTrue(export.getSheet("Http Request").getRow(0).getCell(0).getStringCellValue()
					.contains("Request URL :http://shop16/services/Orders/get"));
		}

		// clearing keeps the tables of the last days chosen (here today to four days back)
		assertEquals("SUCCESS", new JSONObject(web.write("POST", "/console/logs/ClearTraceLogs", FORM, "daysSelected=4").body())
				.getString("status"));
		// The trace from five days back sat in a cleared table, so only today's remains.
		assertEquals(1, new JSONObject(web.get("/console/logs/GetTraceLogs?" + ours).body()).getInt("total"));
	}

	@Test
	void alertRuleSchedulesItsJobWhichSendsTheAlertToTheEndpoint() throws Exception {
		// 3 errors in 10 calls, ten minutes ago, is an error percentage of 30, above the rule's
		// threshold of 20 within its 60 minutes.
		jdbc.update("INSERT INTO server_timer_metrics_day" + dayTable(0) + " (instance_id, service_name, operation_name, service_version,"
				+ " verb, service_category, error_count, count, service_mean, timestamp) VALUES ('ops16', 'Alerts16', 'get', '1.0', 'GET',"
				+ " 'integration', 3, 10, 12.5, ?)", LocalDateTime.now().minusMinutes(10));
		String condition = "{\"property\":\"%s\",\"condition\":\"EQ\",\"value\":\"%s\"}";
		// One CRITICAL rule over the last 60 minutes, with mail targets; all four conditions
		// joined by AND pick this service, operation, verb and version, and the single criterion
		// is errorPercentage greater than 20.
		String rule = new JSONArray().put(new JSONObject().put("errorLevel", "CRITICAL").put("property", "time").put("sinceTimeInMinutes", 60)
				.put("targetUsers", new JSONObject("{\"mailIds\":[\"ops16@example.com\"],\"mailGroups\":[\"oncall16\"]}"))
				.put("thresholdConfig", new JSONArray().put(new JSONObject().put("propertyConditionSeparator", "AND")
						.put("propertyConditions", new JSONArray("[" + String.format(condition, "serviceName", "Alerts16") + ","
								+ String.format(condition, "operationName", "get") + "," + String.format(condition, "verb", "GET") + ","
								+ String.format(condition, "serviceVersion", "1.0") + "]"))
						.put("criteria", new JSONArray("[{\"property\":\"errorPercentage\",\"condition\":\"GT\",\"value\":20}]"))))).toString();
		// The rule travels as a JSON string inside the alertsConfig field, and the GET below must
		// return that string unchanged.
		assertEquals("SUCCESS", new JSONObject(web.write("POST", "/console/servicemonitoralertsconfig", JSON,
				new JSONObject().put("alertsConfig", rule).toString()).body()).getString("status"));
		assertEquals(rule, new JSONObject(web.get("/console/servicemonitoralertsconfig").body()).getString("alertsConfig"));
		// 3,600,000 ms is 60 minutes, the same span as the rule's sinceTimeInMinutes.
		assertEquals(3_600_000L, jdbc.queryForObject("SELECT REPEAT_INTERVAL FROM QRTZ_SIMPLE_TRIGGERS"
				+ " WHERE TRIGGER_NAME = 'critical_service_alert_notification'", Long.class));

		// the job runs now instead of in an hour
		WebApplicationContextUtils.getRequiredWebApplicationContext(console()).getBean(Scheduler.class)
				.triggerJob(JobKey.jobKey("critical_service_alert_notification"));
		// Waits up to 30 seconds for the receiver to get the alert body.
		JSONObject alert = new JSONObject(alerts.poll(30, TimeUnit.SECONDS));
		assertEquals("critical_service_alert_notification", alert.getString("type"));
		assertEquals(guid(), alert.getString("eid"));
		assertEquals("ops16@example.com", alert.getJSONObject("NotifyList").getString("users"));
		String services = alert.getJSONObject("alerts_services_details").getString("services_html_content");
		assertTrue(services.contains("<td>Alerts16</td>") && services.contains("error percentage: CRITICAL"), services);

		// After the delete the GET answers an empty body and no alert job is left in the Quartz
		// tables.
		assertEquals("SUCCESS", new JSONObject(web.write("POST", "/console/servicemonitoralertsconfig/delete", JSON, "").body())
				.getString("status"));
		assertEquals("", web.get("/console/servicemonitoralertsconfig").body());
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM QRTZ_JOB_DETAILS WHERE JOB_NAME LIKE '%service_alert_notification'",
				Integer.class));
	}

	@Test
	void eachThresholdOfAnAlertRuleIsBoundToItsOwnParameter() {
		String criterion = "{\"property\":\"count\",\"condition\":\"%s\",\"value\":%s}";
		// Two threshold groups joined by OR: count greater than 100 AND less than 500, or count
		// greater than 1000.
		AlertsConfigQueryBuilder builder = new AlertsConfigQueryBuilder("[{\"property\":\"time\",\"sinceTimeInMinutes\":60,"
				+ "\"thresholdConfigSeparator\":\"OR\",\"thresholdConfig\":[{\"propertyConditions\":[],\"criteriaSeparator\":\"AND\",\"criteria\":["
				+ String.format(criterion, "GT", 100) + "," + String.format(criterion, "LT", 500) + "]},"
				+ "{\"propertyConditions\":[],\"criteria\":[" + String.format(criterion, "GT", 1000) + "]}]}]");
		// count between 100 and 500, or above 1000: no threshold overwrites another
		Map<String, Object> parameters = builder.buildThresholdQueryData(builder.getAlertsConfigs()[0]).getCriteriaQueryParameters();
		// All three values must be present; if two criteria on count shared a parameter name, one
		// value would replace another and be missing.
		assertTrue(parameters.values().containsAll(List.of(100.0, 500.0, 1000.0)), parameters.toString());
	}

	@Test
	void workflowAuditListsReadsAndEditsNamespacesAndRetriesThroughTheRuntime() throws Exception {
		// One workflow with one linked service, two instances (one FAILED with a context, one
		// TERMINATED without) and one task for each.
		jdbc.update("INSERT INTO workflow_info (id, name, version, status, trigger_type, managed_version) VALUES (1601, 'Refund16', '1.0',"
				+ " 'ACTIVE', 'api', 1)");
		jdbc.update("INSERT INTO workflow_linked_services (id, linked_operation, linked_service, workflow_id) VALUES (1601, 'refund',"
				+ " 'Payments16', 1601)");
		// Contexts are stored the way EncryptDecryptUtil.compressAndEncrypt writes them; the
		// console reads them back with uncompressAndDecrypt.
		jdbc.update("INSERT INTO workflow_instance (id, instance_id, status, workflow_id, parallel_execution_counter, workflow_context)"
				+ " VALUES (1601, 'ops16-a', 'FAILED', 1601, 0, ?), (1602, 'ops16-b', 'TERMINATED', 1601, 0, NULL)",
				EncryptDecryptUtil.compressAndEncrypt("{\"amount\":5,\"THROW_SIGNAL_ELEMENTS\":{\"s\":1}}"));
		// The node context holds DEVICE_REQUEST and a SESSION with KCookie, which the namespaces
		// view leaves out.
		jdbc.update("INSERT INTO workflow_task (id, instance_id, status, retry_allowed, node_context, type) VALUES"
				+ " (1601, 1601, 'FAILED', 1, ?, 'serviceTask'), (1602, 1602, 'FAILED', 1, NULL, 'serviceTask')",
				EncryptDecryptUtil.compressAndEncrypt("{\"WORKFLOW_NODE\":{\"DEVICE_REQUEST\":{\"a\":1},\"SESSION\":{\"KCookie\":\"k\",\"u\":1}}}"));
		// Each list call appends its own URL-encoded filter JSON to this paging prefix.
		String paging = "pageNumber=1&pageLength=10&isSortingOrderAsc=true&filters=";

		JSONArray workflows = new JSONObject(web.get("/console/workflow/workflowList?" + paging + encode("{\"search\":\"Refund16\"}")).body())
				.getJSONArray("rows");
		// The stored trigger type api is shown as Integration.
		assertEquals("Integration", workflows.getJSONObject(0).getString("triggerType"));
		assertEquals("Payments16", workflows.getJSONObject(0).getJSONArray("workflowLinkedServices").getJSONObject(0).getString("linkedService"));
		assertEquals(2, new JSONObject(web.get("/console/workflow/workflowInstances?" + paging + encode("{\"workflowId\":\"1601\"}")).body())
				.getInt("total"));
		JSONObject tasks = new JSONObject(web.get("/console/workflow/workflowTask?" + paging + encode("{\"workflowInstanceId\":\"1601\"}")).body());
		assertEquals("Service Task", tasks.getJSONArray("rows").getJSONObject(0).getString("taskTypeAlias"));
		assertEquals("ops16-a", tasks.getJSONObject("additionalInfo").getString("instanceId"));

		// The instance namespace leaves out THROW_SIGNAL_ELEMENTS.
		assertEquals("{\"amount\":5}", web.get("/console/workflow/1601/namespace").body());
		// The task view merges the node's DEVICE_REQUEST, its SESSION without KCookie, and the
		// instance context under FABRIC_WORKFLOW_CONTEXT.
		assertEquals("{\"DEVICE_REQUEST\":{\"a\":1},\"SESSION\":{\"u\":1},\"FABRIC_WORKFLOW_CONTEXT\":{\"amount\":5}}",
				web.get("/console/workflow/task/1601/namespaces").body());
		// One PUT changes both the task's node context and the instance context.
		assertEquals("SUCCESS", new JSONObject(web.write("PUT", "/console/workflow/task/1601/namespaces", JSON,
				"{\"DEVICE_REQUEST\":{\"a\":2},\"FABRIC_WORKFLOW_CONTEXT\":{\"amount\":7}}").body()).getString("status"));
		assertEquals("{\"amount\":7}", web.get("/console/workflow/1601/namespace").body());
		assertTrue(web.get("/console/workflow/task/1601/namespaces").body().startsWith("{\"DEVICE_REQUEST\":{\"a\":2}"));
		// The edit keeps THROW_SIGNAL_ELEMENTS in the stored context even though the views hide
		// it.
		assertTrue(EncryptDecryptUtil.uncompressAndDecrypt(jdbc.queryForObject("SELECT workflow_context FROM workflow_instance WHERE id = 1601",
				String.class)).contains("THROW_SIGNAL_ELEMENTS"));
		// A JSON array in place of an object answers error code 1125.
		assertEquals(1125, new JSONObject(web.write("PUT", "/console/workflow/task/1601/namespaces", JSON, "[1]").body()).getInt("errorCode"));

		// a retry posts the event with the Accounts user's claims token, so the administrator signs in through Accounts
		HttpClient accountsUser = signInThroughAccounts();
		// Takes the CSRF token from the page's script; if the pattern does not match, replaceAll
		// returns the whole page unchanged.
		String token = page(accountsUser, "/console/workflow/workflowLogs.html").replaceAll("(?s).*var csrfToken = '([^']*)'.*", "$1");
		// Sent with the signed-in client so its session cookie goes along with the CSRF header.
		HttpResponse<String> retried = accountsUser.send(HttpRequest.newBuilder(URI.create(web.base() + "/console/workflow/workflowRetry/1601"))
				.header("X-CSRF-TOKEN", token).POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(200, retried.statusCode(), retried.body());
		assertEquals("Task submitted successfully for retry.", new JSONObject(retried.body()).getString("message"));
		// the task of a terminated instance is not retried
		assertEquals(400, web.write("POST", "/console/workflow/workflowRetry/1602", JSON, "").statusCode());
	}

	@Test
	void certificatesAreSavedWithTheirDetailsListedReadAndDeleted() throws Exception {
		// keytool from the running JDK writes a self-signed RSA certificate, valid 30 days, with
		// two DNS names, into a PKCS12 store; waitFor makes sure the file is complete before it is
		// loaded.
		Path store = Files.createTempDirectory("cert16").resolve("cert16.p12");
		new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-alias", "cert16",
				"-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", "CN=shop16.example.com, O=Shop16 Ltd",
				"-ext", "SAN=dns:shop16.example.com,dns:api.shop16.example.com", "-keystore", store.toString(), "-storetype", "PKCS12",
				"-storepass", "changeit").inheritIO().start().waitFor();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(Files.newInputStream(store), "changeit".toCharArray());
		X509Certificate certificate = (X509Certificate) keys.getCertificate("cert16");

		// Three parts: the metadata JSON field, then the certificate and the private key as PEM
		// files.
		byte[] upload = multipart(new String[] { "serverCertificateMetaData", null, "{\"certAlias\":\"cert16\",\"targetDomains\":\"shop16.example.com\"}" },
				new String[] { "publicCert", "cert16.pem", pem("CERTIFICATE", certificate.getEncoded()) },
				new String[] { "privateKey", "cert16.key", pem("PRIVATE KEY", keys.getKey("cert16", "changeit".toCharArray()).getEncoded()) });
		assertEquals("SUCCESS", new JSONObject(web.write("POST", "/console/servercertificate/save", MULTIPART, upload).body()).getString("status"));
		// Picks the listed entry whose alias is cert16 from all saved certificates.
		JSONObject saved = null;
		for (Object listed : new JSONArray(web.get("/console/servercertificate/all").body())) {
			saved = "cert16".equals(((JSONObject) listed).getString("certAlias")) ? (JSONObject) listed : saved;
		}
		// Expiry is compared within 1000 ms.
		assertEquals(certificate.getNotAfter().getTime(), saved.getLong("expiresOn"), 1000);
		assertEquals("shop16.example.com,api.shop16.example.com", saved.getString("subjectDomains"));
		// The certificate is self-signed, so the issuer CN equals the subject CN.
		assertEquals("shop16.example.com", saved.getString("issuerCN"));
		assertEquals("Shop16 Ltd", saved.getString("subjectOrganization"));
		long id = saved.getLong("id");
		assertEquals("cert16.pem", new JSONObject(web.get("/console/servercertificate/" + id).body()).getString("certificateFileName"));

		assertEquals("SUCCESS", new JSONObject(web.write("POST", "/console/servercertificate/" + id + "/delete", JSON, "").body())
				.getString("status"));
		assertFalse(web.get("/console/servercertificate/all").body().contains("\"cert16\""));
		// the runtime nodes are told of both changes
		assertTrue(jdbc.queryForObject("SELECT notification_details FROM server_node_notifier WHERE action = 'SSL_CERTS_DELETE'"
				+ " ORDER BY id DESC LIMIT 1", String.class).contains("\"alias\":\"cert16\""));
	}

	@Test
	void storageDataIsExportedImportedMeasuredAndDropped() throws Exception {
		// The test builds the schema name the console uses for Shop16 in this environment: Shop16_
		// plus the guid up to its first hyphen, so a guid starting abc-… gives Shop16_abc.
		String schema = "Shop16_" + guid().substring(0, guid().indexOf('-'));
		// Dropping first means a rerun starts from an empty schema.
		jdbc.execute("DROP DATABASE IF EXISTS " + schema);
		jdbc.execute("CREATE DATABASE " + schema);
		// BIT and DECIMAL columns and a value with a comma check how the export formats and quotes
		// values.
		jdbc.execute("CREATE TABLE " + schema + ".items (id INT PRIMARY KEY, name VARCHAR(50), flag BIT(1), price DECIMAL(10,2))");
		jdbc.update("INSERT INTO " + schema + ".items VALUES (1, 'pen', 1, 1234567.89), (2, 'ink, blue', 0, 0.5)");

		assertEquals("{\"serviceName\":\"Shop16\",\"hasData\":true,\"objectDataStatus\":[{\"objectName\":\"items\",\"numOfRecords\":2}]}",
				web.get("/console/storage/Shop16/hasdata").body());
		byte[] exported = web.download("/console/storage/Shop16/export").body();
		try (ZipInputStream export = new ZipInputStream(new ByteArrayInputStream(exported))) {
			assertEquals("items.csv", export.getNextEntry().getName());
			// Every value is quoted, BIT comes out as true or false, prices keep two decimals (0.5
			// becomes 0.50), and the comma stays inside the quotes.
			assertEquals("\"id\",\"name\",\"flag\",\"price\"\n\"1\",\"pen\",\"true\",\"1234567.89\"\n\"2\",\"ink, blue\",\"false\",\"0.50\"\n",
					new String(export.readAllBytes(), StandardCharsets.UTF_8));
		}
		// the export's own text imports back unchanged
		assertEquals("SUCCESS", new JSONObject(web.write("POST", "/console/storage/Shop16/import", MULTIPART,
				multipart(new String[] { "storagezip", "Shop16.zip", new String(exported, StandardCharsets.ISO_8859_1) })).body()).getString("status"));
		// flag + 0 turns the BIT into 1 or 0, so both flags and prices survive the round trip.
		assertEquals("[1 1234567.89, 0 0.50]", jdbc.queryForList("SELECT CONCAT(flag + 0, ' ', price) FROM " + schema + ".items ORDER BY id",
				String.class).toString());
		// Only id and name: row 2 is updated, row 3 is added and row 1 keeps its name, as the next
		// assertion shows.
		byte[] items = zip("items.csv", "\"id\",\"name\"\n\"2\",\"ink, red\"\n\"3\",\"pad\"\n".getBytes(StandardCharsets.UTF_8));
		assertEquals("SUCCESS", new JSONObject(web.write("POST", "/console/storage/Shop16/import", MULTIPART,
				multipart(new String[] { "storagezip", "Shop16.zip", new String(items, StandardCharsets.ISO_8859_1) })).body()).getString("status"));
		assertEquals("[pen, ink, red, pad]", jdbc.queryForList("SELECT name FROM " + schema + ".items ORDER BY id", String.class).toString());
		// Removing row 3 lets the bulk import add it back, which brings the count to 3.
		jdbc.update("DELETE FROM " + schema + ".items WHERE id = 3");
		// The bulk zip holds the service's own zip under the name Shop16.zip.
		JSONObject bulk = new JSONObject(web.write("POST", "/console/storage/bulkimport", MULTIPART, multipart(new String[] { "storagebulkzip",
				"all.zip", new String(zip("Shop16.zip", items), StandardCharsets.ISO_8859_1) })).body());
		assertEquals("SUCCESS", bulk.getJSONArray("serviceStatus").getJSONObject(0).getString("status"));
		assertEquals(3, jdbc.queryForObject("SELECT COUNT(*) FROM " + schema + ".items", Integer.class));

		JSONObject usage = new JSONObject(web.get("/console/getStorageDetails?force=true").body());
		assertEquals(-1.0, usage.getDouble("allowedStorageInGB"));
		assertEquals(0.0, usage.getDouble("usedStorageInGB"));

		assertEquals("Schema [" + schema + "] has been dropped", new JSONObject(web.write("POST",
				"/console/storage/dropschema?service_name=Shop16", FORM, "").body()).getString("message"));
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM information_schema.schemata WHERE schema_name = ?", Integer.class, schema));
		assertEquals("FAIL", new JSONObject(web.write("POST", "/console/storage/dropschema?service_name=ab", FORM, "").body()).getString("status"));
	}

	private static final String BOUNDARY = "ops16boundary";
	private static final String MULTIPART = "multipart/form-data; boundary=" + BOUNDARY;

	/** Parts of name, file name (null for a field) and content (bytes as ISO-8859-1 text). */
	private static byte[] multipart(String[]... parts) {
		StringBuilder body = new StringBuilder();
		for (String[] part : parts) {
			// File parts get a filename and an octet-stream type, while field parts have neither;
			// lines end in CRLF as multipart needs.
			body.append("--").append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"").append(part[0]).append('"')
					.append(part[1] == null ? "" : "; filename=\"" + part[1] + "\"\r\nContent-Type: application/octet-stream")
					.append("\r\n\r\n").append(part[2]).append("\r\n");
		}
		// The closing boundary ends in --. ISO-8859-1 maps chars 0 to 255 one-to-one onto bytes,
		// so zip bytes passed in as ISO-8859-1 text come out unchanged.
		return body.append("--").append(BOUNDARY).append("--\r\n").toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	private static byte[] zip(String name, byte[] content) throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		// Closing the stream writes the central directory before toByteArray reads the bytes.
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry(name));
			out.write(content);
		}
		return zip.toByteArray();
	}

	private static String pem(String type, byte[] der) {
		// MIME base64 with 64-character lines split by newlines is the layout PEM uses.
		return "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(der) + "\n-----END " + type
				+ "-----\n";
	}

	private static String encode(String value) {
		return java.net.URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	/** Signs in as a browser does: /oauth, the Accounts sign-in form, back to /oauth. */
	private static HttpClient signInThroughAccounts() throws Exception {
		// A java.net.http client follows no redirects by default, so each step reads Location
		// itself; the CookieManager keeps the console session across all three requests.
		HttpClient noRedirects = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
		String authorize = noRedirects.send(HttpRequest.newBuilder(URI.create(web.base() + "/oauth")).build(),
				HttpResponse.BodyHandlers.discarding()).headers().firstValue("Location").get();
		// The 12 characters skipped are oauth_token=, so the token is everything after it.
		String form = "oauth_token=" + authorize.substring(authorize.indexOf("oauth_token=") + 12) + "&userid="
				+ encode(settings.getString("user")) + "&password=" + encode(settings.getString("password"));
		String callback = noRedirects.send(HttpRequest.newBuilder(URI.create(authorize)).header("Content-Type", FORM)
				.POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.discarding()).headers()
				.firstValue("Location").get();
		// The callback's redirect to the integration services page shows the sign-in succeeded,
		// and the client now holds the signed-in session.
		assertTrue(noRedirects.send(HttpRequest.newBuilder(URI.create(callback)).build(), HttpResponse.BodyHandlers.discarding()).headers()
				.firstValue("Location").get().endsWith("/console/apps/integrationservices.html"));
		return noRedirects;
	}

	private static String page(HttpClient client, String path) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create(web.base() + path)).build(), HttpResponse.BodyHandlers.ofString()).body();
	}
}
