/*
 * Drives the console's environment registration, sign-in, publishing, rules, web app, EAS and
 * token key store APIs against a CloudStandIn server started on a free port from a settings file.
 * The tests run in @Order sequence because they share static state: the registered environment
 * guid, the identity token set once registration succeeds, and services published by one test and
 * used later. Browse17, for example, is used again by the service-login test, and the last test
 * removes all three services. API calls go through apiRequest, which picks HTTP Basic or the
 * identity token by path. Form and OAuth sign-ins use browser clients that keep cookies. Database
 * helpers read and change rows directly, and reload runs the console timer's task so configuration
 * changes apply without waiting.
 */
package com.wellato.console.admin.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvavo.middleware.tenant.WritableTenantEnvManager;
import com.wellato.admin.deployment.DeployResponseBean.DeployStatus;
import com.wellato.console.ConsoleWeb;
import com.wellato.console.admin.timer.ServerConsoleTimer;
import com.wellato.mobilefabric.util.CompressDecompressUtil;
import com.wellato.sd.entity.Application;
import com.wellato.sd.entity.ConfigParam;
import com.wellato.sd.entity.Param;
import com.wellato.sd.entity.Service;
import com.wellato.sd.entity.marshall.ServiceDefinitionSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.catalina.Context;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

import stubs.cloud.CloudStandIn;

/**
 * The started console registered with an environment of the cloud stand-in (Accounts and identity
 * service), then its OAuth sign-in, service, rules, web app and EAS publishing, published-service
 * browsing and token key store jobs, through its API (HTTP Basic, then the identity token the
 * registered environment takes) and pages; the environment is deleted at the end.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EnvironmentJobsTest {

	/**
	 * The Basic header of the administrator, used until an identity token exists and afterwards
	 * for the environment paths apiRequest keeps on Basic.
	 */
	private static final String BASIC = "Basic " + Base64.getEncoder().encodeToString(("admin:" + ConsoleWeb.ADMIN_PASSWORD).getBytes());
	/**
	 * The boundary written by multipart must match the one announced in FORM.
	 */
	private static final String BOUNDARY = "consolejobs17-part";
	private static final String FORM = "multipart/form-data; boundary=" + BOUNDARY;
	/**
	 * This client keeps no cookies, so each API call is authenticated only by its header.
	 */
	private static final HttpClient API = HttpClient.newHttpClient();
	private static JSONObject settings;
	private static CloudStandIn standIn;
	private static ConsoleWeb console;
	private static String cloud;
	/**
	 * Guid of the first environment in the settings, registered by the order 1 test and deleted by
	 * the last.
	 */
	private static String env;
	/** The identity token of the stand-in's user, which the APIs of the registered console take. */
	private static String identityToken;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets the server pick a free port, which is read back to build the cloud base URL.
		settings = CloudStandIn.readSettings(Path.of("stubs/cloud-standin.json")).put("port", 0);
		settings.remove("cloud");
		standIn = new CloudStandIn(settings);
		standIn.start();
		cloud = "http://127.0.0.1:" + standIn.port();
		env = settings.getJSONArray("environments").getJSONObject(0).getString("guid");
		// The run's single console, shared with the other test classes.
		console = ConsoleWeb.admin();
		// the storage database of object services, which a server must reach to be publishable, saved as the
		// configuration page saves it (the password field encrypted)
		sql("DELETE FROM server_configuration WHERE prop_name IN ('storage_database_url', 'storage_database_user', 'storage_database_password')");
		// The old rows are deleted first, so this post inserts fresh ones, with the password
		// stored encrypted.
		assertTrue(console.write("POST", "/console/config/configs", "application/json", "[{\"prop_name\":\"storage_database_url\","
				+ "\"prop_value\":\"jdbc:mariadb://127.0.0.1:3306/\"},{\"prop_name\":\"storage_database_user\",\"prop_value\":\"mftest\"},"
				+ "{\"prop_name\":\"storage_database_password\",\"prop_value\":\"mftest\",\"uiControlType\":\"password\"}]").body().contains("SUCCESS"));
	}

	@AfterAll
	static void stop() throws Exception {
		// Removes the storage settings and blanks the EAS settings the web app test set, so other
		// classes see the console's earlier configuration.
		sql("DELETE FROM server_configuration WHERE prop_name IN ('storage_database_url', 'storage_database_user', 'storage_database_password')");
		sql("UPDATE server_configuration SET prop_value = '' WHERE prop_name IN ('KONY_SERVER_MOUNT_PATH', 'KONY_SERVER_EAS_SERVICE_DISCOVERY_JSON')");
		standIn.stop();
	}

	@Test
	@Order(0)
	void formSignOutEndsTheSession() throws Exception {
		// The cookie store keeps the session from the form sign-in for the later calls.
		HttpClient browser = browser();
		send(browser, request("/login").header("Content-Type", "application/x-www-form-urlencoded")
				.POST(BodyPublishers.ofString("username=admin&password=" + ConsoleWeb.ADMIN_PASSWORD)));
		assertTrue(new JSONObject(send(browser, request("/sessionValidation")).body()).getBoolean("sessionState"));
		// Signing out redirects to the login page, and the session check then reports false.
		assertEquals("/admin/login.jsp", send(browser, request("/logout.htm")).headers().firstValue("Location").get());
		assertFalse(new JSONObject(send(browser, request("/sessionValidation")).body()).getBoolean("sessionState"));
	}

	@Test
	@Order(1)
	void environmentIsCheckedRegisteredReadAndUpdated() throws Exception {
		// registration() builds a new object on each call, because put changes the object it is
		// given.
		JSONObject registration = registration();
		// Wrong Basic credentials are rejected with 401 before the body is looked at.
		assertEquals(401, send(API, request("/api/v1/environments/check").header("Authorization", "Basic YWRtaW46bm8=")
				.POST(BodyPublishers.ofString(registration.toString()))).statusCode());
		// An unsupported version gives 412. An auth URL the server cannot reach gives 420.
		assertEquals(412, api("POST", "/v1/environments/check", "application/json",
				json(registration().put("mobile_fabric_version", "2.0"))).statusCode());
		assertEquals(420, api("POST", "/v1/environments/check", "application/json",
				json(registration().put("environment_auth_url", cloud + "/nowhere"))).statusCode());

		HttpResponse<String> created = api("POST", "/v1/environments", "application/json", json(registration));
		assertEquals("Success", new JSONObject(created.body()).getString("status"), created.body());
		// Registration stores the consumer key in server_configuration.
		assertEquals("console-consumer-key", value("SELECT prop_value FROM server_configuration WHERE prop_name = 'consumer_key'"));
		// The console reads the new tenant before any token-authenticated call.
		reload();
		// The token is the value of claims_token from the identity login. Once it is set,
		// apiRequest switches paths outside the Basic set to the token header.
		identityToken = new JSONObject(send(API, HttpRequest.newBuilder(URI.create(cloud + "/authService/accounts/login")).POST(BodyPublishers.ofString(
				new JSONObject().put("userid", settings.getString("user")).put("password", settings.getString("password")).toString())))
				.body()).getJSONObject("claims_token").getString("value");
		// Checking the registered environment again reports that it exists, and a different guid
		// conflicts with 409.
		assertEquals("Environment exists with the same credentials", new JSONObject(
				api("POST", "/v1/environments/check", "application/json", json(registration)).body()).getString("status"));
		assertEquals(409, api("POST", "/v1/environments/check", "application/json",
				json(registration().put("environment_guid", "another-environment"))).statusCode());

		// This put changes the shared registration object itself. The admin console URL is then
		// read back as the new service URL plus "/admin".
		assertEquals(200, api("PUT", "/v1/environments", "application/json",
				json(registration.put("environment_service_url", "http://127.0.0.1:1"))).statusCode());
		JSONObject read = new JSONObject(get("/v1/environments").body()).getJSONArray("environments").getJSONObject(0);
		assertEquals(env, read.getString("environment_guid"));
		assertEquals("http://127.0.0.1:1/admin", read.getString("admin_console_url"));
		// an update that leaves the URLs out keeps the stored ones
		assertEquals(200, api("PUT", "/v1/environments", "application/json", json(new JSONObject().put("environment_guid", env))).statusCode());
		assertEquals("http://127.0.0.1:1/admin", new JSONObject(get("/v1/environments").body()).getJSONArray("environments")
				.getJSONObject(0).getString("admin_console_url"));
	}

	@Test
	@Order(2)
	void oauthSignInGivesTheUsersTokenEnvironmentWebAppsUrlAndAppProvidersUntilSignOut() throws Exception {
		HttpClient browser = browser();
		// /oauth redirects to the authorize URL that carries oauth_token.
		String authorize = send(browser, request("/oauth")).headers().firstValue("Location").get();
		// 12 is the length of "oauth_token=". The rest of the URL is taken as the token, so it
		// must be the last parameter.
		String form = "oauth_token=" + authorize.substring(authorize.indexOf("oauth_token=") + 12) + "&userid="
				+ URLEncoder.encode(settings.getString("user"), StandardCharsets.UTF_8) + "&password=" + settings.getString("password");
		// The credentials are posted without cookies. The reply's Location is the console
		// callback, which the browser client then follows to get its session.
		String callback = send(API, HttpRequest.newBuilder(URI.create(authorize)).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(BodyPublishers.ofString(form))).headers().firstValue("Location").get();
		assertEquals("/admin/console/apps/integrationservices.html",
				send(browser, HttpRequest.newBuilder(URI.create(callback))).headers().firstValue("Location").get());

		String token = send(browser, request("/console/v1/user/auth/getToken")).body();
		// The token is a JWT. Its second dot-separated segment is the base64url payload holding
		// the claims.
		JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8));
		assertEquals(settings.getString("user"), claims.getString("_prov_userid"));
		assertEquals(env, send(browser, request("/console/v1/user/auth/getEnvId")).body());
		assertEquals(cloud + "/accounts/oauth/api/v1_0/environments/" + env + "/applications", new JSONObject(
				send(browser, request("/console/v1/user/auth/" + env + "/getWebAppsUrl")).body()).getString("url"));
		// A web apps URL asked for another environment gives 400.
		assertEquals(400, send(browser, request("/console/v1/user/auth/other/getWebAppsUrl")).statusCode());
		// the app's providers but the OAuth2 one, and the apps of a service, from the identity service
		assertEquals("[{\"providerName\":\"userstore\",\"providerType\":\"userstore\"}]",
				send(browser, request("/console/apps/getProvidersOfApp/orders-app")).body());
		String apps = send(browser, request("/console/apps/getAppAuthInfoFromServiceName/integration/OrdersService")).body();
		assertTrue(apps.contains("\"orders-app\""), apps);

		// The claims call with the user's token succeeds before sign-out and gets 401 after it.
		HttpRequest.Builder claimsCall = HttpRequest.newBuilder(URI.create(cloud + "/authService/api/v1/claims")).header("X-Voltmx-Authorization", token);
		assertEquals(200, send(API, claimsCall).statusCode());
		assertEquals("/admin/login.jsp", send(browser, request("/logout.htm")).headers().firstValue("Location").get());
		assertFalse(new JSONObject(send(browser, request("/sessionValidation")).body()).getBoolean("sessionState"));
		// the sign-out reached Accounts, which ended the user's tokens
		assertEquals(401, send(API, claimsCall).statusCode());
	}

	@Test
	@Order(3)
	void servicesArePublishedWithJarsAssetsAndWorkflowsUnderThePublishLockAndUnpublished() throws Exception {
		String services = "/v1/environments/" + env;
		// The first acquire returns a lock identifier. A second acquire while it is held gives
		// 423.
		JSONObject lock = new JSONObject(get(services + "/acquirePublishLock").body());
		assertEquals(423, get(services + "/acquirePublishLock").statusCode());
		// Releasing with a wrong identifier gives 400, and with the right one 202.
		assertEquals(400, api("POST", services + "/releasePublishLock/other", null, null).statusCode());
		assertEquals(202, api("POST", services + "/releasePublishLock/" + lock.getString("lock_identifier"), null, null).statusCode());

		// A jar holding only a manifest is enough to be listed as a service jar.
		byte[] jar = zip("META-INF/MANIFEST.MF", "Manifest-Version: 1.0\n".getBytes());
		// The parts are service definitions, custom jars, client assets and workflows, each
		// zipped, plus the JSON request that publish adds.
		String guid = publish("{\"services\":[{\"service_id\":\"Orders17\",\"name\":\"Orders17\",\"api_version\":\"1.0\","
				+ "\"jars\":[\"pricing17.jar\"],\"client_assets\":{\"web\":{\"js\":[\"app17.js\"]}}}]}",
				"serviceconfig", "services.zip", zip("Orders17/services/Orders17.xml", definition("Orders17", "jsonConnector")),
				"customlib", "jars.zip", zip("pricing17.jar", jar), "clientassets", "assets.zip", zip("web/js/app17.js", "show(17)".getBytes()),
				"workflowconfig", "workflows.zip", zip("flows/Approve17.xml", "<definitions id=\"Approve17\"/>".getBytes()));
		JSONObject status = finished(services + "/applications/" + guid + "/status");
		// current_status lists the steps the process went through, joined by commas.
		assertEquals("validation_inprogress,saving_data,deployed", status.getString("current_status"));
		assertEquals("SERVICES_PUBLISH", notification(guid));
		assertEquals("[\"pricing17.jar\"]", new JSONObject(get(services + "/services/Orders17/1.0").body())
				.getJSONArray("services").getJSONObject(0).getJSONArray("jars").toString());
		assertTrue(get(services + "/serverjarsinfo").body().contains("pricing17.jar"));
		// The published workflow is stored with trigger type object.
		assertEquals("object", value("SELECT trigger_type FROM workflow_info WHERE name = 'Approve17'"));
		// The client assets for web/js come back as a zip holding the one published script.
		HttpResponse<byte[]> assets = API.send(apiRequest("GET", services + "/services/Orders17/1.0/web/js", null, null).build(),
				HttpResponse.BodyHandlers.ofByteArray());
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(assets.body()))) {
			assertEquals("app17.js", in.getNextEntry().getName());
			assertEquals("show(17)", new String(in.readAllBytes()));
		}

		// The removal returns a process guid whose status ends as removed. Its assets then give
		// 404.
		String removal = new JSONObject(api("DELETE", services + "/services", "application/json",
				"{\"services\":[{\"id\":\"Orders17\",\"api_version\":\"1.0\"}]}".getBytes()).body()).getString("services_guid");
		assertEquals(DeployStatus.removed.name(), finished(services + "/applications/" + removal + "/status").getString("status"));
		assertEquals("SERVICES_DELETE", notification(removal));
		assertEquals(404, get(services + "/services/Orders17/1.0/web/js").statusCode());
	}

	@Test
	@Order(4)
	void publishedServicesAreBrowsedWithOperationsTestDataAndThrottling() throws Exception {
		// Publishes Browse17 and waits for it to finish. The later browsing and service-login
		// tests depend on it.
		finished("/v1/environments/" + env + "/applications/" + publish("{\"services\":[{\"service_id\":\"Browse17\","
				+ "\"name\":\"Browse17\",\"api_version\":\"1.0\",\"jars\":[]}]}", "serviceconfig", "services.zip",
				zip("Browse17/services/Browse17.xml", definition("Browse17", "jsonConnector"))) + "/status");
		assertTrue(new JSONArray(console.get("/console/apps/getServiceNames/IntegrationService").body()).toList().contains("Browse17"));
		assertEquals("[\"1.0\"]", console.get("/console/apps/getServiceVersions/IntegrationService/Browse17").body());
		assertEquals("[\"getOrder\"]", console.get("/console/apps/getServiceOperationNames/Browse17/1.0/IntegrationService").body());
		assertEquals("getOrder", new JSONArray(console.get("/console/apps/getServiceOperationsList/Browse17/1.0/IntegrationService")
				.body()).getJSONObject(0).getString("serviceId"));
		assertEquals("{\"SecurityLevel\":\"authorized_app_user\"}",
				console.get("/console/apps/getOperationSecurityLevel/IntegrationService/Browse17/1.0/getOrder").body());
		// The endpoint's path is used as it stands.
		assertEquals("true", console.get("/console/apps/isStroageExportSupported").body());
		// The rate limits are saved in server_app_config for the app, and the stored JSON holds
		// the total of 100.
		assertEquals(200, console.write("POST", "/console/apps/saveRuntimeDetails", "application/json",
				"{\"appId\":\"Browse17\",\"appVersion\":\"1.0\",\"totalRateLimit\":\"100\",\"rateLimitPerIP\":\"10\"}").statusCode());
		assertTrue(value("SELECT c.configuration FROM server_app_config c, app_info a WHERE c.app_id = a.app_id AND a.application_id"
				+ " = 'Browse17'").contains("100"));

		// The POST section carries the endpoint and the request input defined in definition(),
		// with its default value of 42.
		JSONObject input = new JSONObject(console.get("/console/apps/getServiceData/Browse17/getOrder/1.0/console").body())
				.getJSONObject("POST");
		assertEquals("http://orders.example/get", input.getString("endPointURL"));
		assertEquals("42", input.getJSONArray("serviceInputParams").getJSONObject(0).getString("defaultValue"));
		// The status is true for the published version and false for one never published.
		assertEquals("true", console.get("/console/apps/getServiceStatus/1.0/Browse17").body());
		assertEquals("false", console.get("/console/apps/getServiceStatus/2.0/Browse17").body());

		// an unused Storage service joins the object services in the order asked for
		JdbcTemplate jdbc = new JdbcTemplate(console.database());
		// Fixed high ids keep these rows apart from the console's own, and the finally deletes
		// them.
		String insert = "INSERT INTO app_info (app_id, application_id, app_name, app_version, app_status, service_category,"
				+ " service_type) VALUES (?, ?, ?, ?, ?, 'ObjectService', ?)";
		jdbc.update(insert, 917001, "Sort17a", "Sort17a", "3.0", "PUBLISHED", "Object");
		jdbc.update(insert, 917002, "Sort17b", "Sort17b", "1.0", "PUBLISHED", "Object");
		jdbc.update(insert, 917003, "Sort17c", "Sort17c", "2.0", DeployStatus.removed.name(), "Storage");
		try {
			StringBuilder sorted = new StringBuilder();
			// The replaceAll blanks every name not starting with Sort17. Sorting by appVersion
			// 1.0, 2.0 and 3.0 then gives b, c, a, and the removed Storage row c is still listed.
			new JSONArray(console.get("/console/apps/getServicesMetaData/ObjectService?headerToSort=appVersion").body())
					.forEach(service -> sorted.append(((JSONObject) service).optString("appName").replaceAll("^(?!Sort17).*", "")));
			assertEquals("Sort17bSort17cSort17a", sorted.toString());
		} finally {
			jdbc.update("DELETE FROM app_info WHERE app_id IN (?, ?, ?)", 917001, 917002, 917003);
		}
	}

	@Test
	@Order(5)
	void rulesOfAPublishedRuleSetAreReadChangedAtRuntimeAndDeleted() throws Exception {
		// A rules connector service ships getOrder.rules as its base rules.
		finished("/v1/environments/" + env + "/applications/" + publish("{\"services\":[{\"service_id\":\"Pricing17\","
				+ "\"name\":\"Pricing17\",\"api_version\":\"1.0\",\"jars\":[]}]}", "serviceconfig", "services.zip",
				zip("Pricing17/services/Pricing17.xml", definition("Pricing17", "rulesConnector"),
						"Pricing17/services/rules/getOrder.rules", "rule base".getBytes())) + "/status");
		String rules = "/v1/" + env + "/rules/Pricing17/1.0/getOrder";
		assertTrue(get("/v1/" + env + "/ruleSetNames").body().contains("{\"ruleSetName\":\"Pricing17\",\"version\":\"1.0\"}"));
		assertEquals("[\"getOrder\"]", result(get("/v1/" + env + "/ruleNames/Pricing17/1.0")).toString());
		assertEquals("rule base", result(get(rules)));
		// Before any runtime change, the runtime rules give 400.
		assertEquals(400, get(rules + "/runtime").statusCode());

		// Rule text is posted base64-encoded as text/plain. The result is the id of the node
		// notification, whose action is ASSET_UPDATE.
		HttpResponse<String> changed = api("POST", rules, "text/plain", Base64.getEncoder().encode("rule text".getBytes()));
		assertEquals(202, changed.statusCode());
		assertEquals("ASSET_UPDATE", value("SELECT action FROM server_node_notifier WHERE id = " + result(changed)));
		assertEquals("rule text", result(get(rules + "/runtime")));
		// The status of that change is an empty list.
		assertEquals("[]", result(get("/v1/" + env + "/rules/status/" + result(changed))).toString());
		// A rule file in a multipart part replaces the runtime rules.
		assertEquals(202, api("POST", rules, FORM, multipart("ruleFile", "score.rules", "rule file".getBytes())).statusCode());
		assertEquals("rule file", result(get(rules + "/runtime")));
		// Deleting drops the runtime rules, so they give 400 again, while the published base rules
		// remain.
		assertEquals(202, api("DELETE", rules, null, null).statusCode());
		assertEquals(400, get(rules + "/runtime").statusCode());
		assertEquals("rule base", result(get(rules)));
	}

	@Test
	@Order(6)
	void webAppsArePublishedRepublishedChangedAndDeletedAndEasPublishIsStartedAndEnded() throws Exception {
		String apps = "/v2/environments/" + env + "/applications";
		// meta.json names the app Shop17 and its single-page channel, which becomes the app's only
		// channel.
		String meta = "{\"appconfig\":{\"appid\":\"Shop17\",\"spa\":\"desktopweb\"}}";
		HttpResponse<String> published = api("POST", apps, FORM,
				multipart("webappZip", "Shop17.zip", zip("meta.json", meta.getBytes(), "desktopweb/app.js", "v1".getBytes())));
		String guid = new JSONObject(published.body()).getString("app_guid");
		assertEquals(DeployStatus.deployed.name(), finished(apps + "/" + guid + "/status").getString("status"));
		JSONObject app = new JSONObject(get(apps + "/" + guid).body()).getJSONArray("applications").getJSONObject(0);
		assertEquals("[\"desktopweb\"]", app.getJSONArray("channels").toString());
		assertTrue(get(apps).body().contains("\"webAppName\":\"Shop17\""));

		// Republishing to the app's guid path replaces the stored content with v2.
		api("POST", apps + "/" + guid, FORM,
				multipart("webappZip", "Shop17.zip", zip("meta.json", meta.getBytes(), "desktopweb/app.js", "v2".getBytes())));
		finished(apps + "/" + guid + "/status");
		assertEquals("v2", content("desktopweb/app.js"));
		// Updating a resource takes the app name and two parts: the field resourcePath and the
		// file resourceContent.
		assertEquals(200, api("POST", apps + "/Shop17/resource", FORM,
				multipart("resourcePath", null, "desktopweb/app.js", "resourceContent", "app.js", "v3".getBytes())).statusCode());
		assertEquals("v3", content("desktopweb/app.js"));
		// After the delete, reading the app gives an empty list.
		assertEquals(200, api("DELETE", apps + "/" + guid, null, null).statusCode());
		assertEquals("{\"applications\":[]}", get(apps + "/" + guid).body());

		String eas = "/v1/environments/" + env + "/applications/eas";
		// Starting an EAS publish gives a process guid. Ending it reports deployed, and an unknown
		// guid gives 404.
		String process = new JSONObject(api("POST", eas + "/start", null, null).body()).getString("process_guid");
		assertEquals("{\"status\":\"deployed\"}", api("POST", eas + "/" + process + "/end", null, null).body());
		assertEquals(404, api("POST", eas + "/unknown/end", null, null).statusCode());
		// EAS resources give 412 until a mount path and a discovery value are stored and reloaded.
		assertEquals(412, get(eas + "/resources").statusCode());
		sql("UPDATE server_configuration SET prop_value = '" + Files.createTempDirectory("eas17") + "' WHERE prop_name = 'KONY_SERVER_MOUNT_PATH'");
		sql("UPDATE server_configuration SET prop_value = 'eas-17' WHERE prop_name = 'KONY_SERVER_EAS_SERVICE_DISCOVERY_JSON'");
		reload();
		assertEquals("{\"eas_services\":\"eas-17\"}", get(eas + "/resources").body());

		// a services publish carrying eas_resources.zip runs the Flyway scripts of its FLYWAY folder on the EAS schema
		sql("DROP DATABASE IF EXISTS eas17");
		// A fixed id lets the cleanup below delete exactly this row.
		sql("INSERT INTO server_configuration (id, prop_name, prop_value) VALUES (1704, 'KONY_SERVER_EAS_SCHEMA', 'eas17')");
		reload();
		String easPublish = publish("{\"services\":[{\"service_id\":\"Eas17\",\"name\":\"Eas17\",\"api_version\":\"1.0\",\"jars\":[]}]}",
				"serviceconfig", "services.zip", zip("Eas17/services/Eas17.xml", definition("Eas17", "jsonConnector"),
						"Eas17/services/eas/eas_resources.zip", zip("FLYWAY/V1__eas17.sql", "CREATE TABLE eas17_items (id INT);".getBytes())));
		assertEquals(DeployStatus.deployed.name(), finished("/v1/environments/" + env + "/applications/" + easPublish + "/status")
				.getString("status"));
		// Counting 1 shows the script created the table in the eas17 schema.
		assertEquals("1", value("SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = 'eas17' AND table_name = 'eas17_items'"));
		sql("DELETE FROM server_configuration WHERE id = 1704");
		sql("DROP DATABASE eas17");
	}

	@Test
	@Order(7)
	void tokenKeyStoreMetadataNamesTheTrustedServerAsIssuer() throws Exception {
		// A key store row is inserted directly with a known hash for the lookup.
		sql("INSERT INTO server_token_keystore (id, acs_name, public_key, public_key_hash, validation_type)"
				+ " VALUES (1717, 'acs17', 'key17', 'hash17', 'publicKey')");
		// The metadata is asked for without any auth header.
		JSONObject metadata = new JSONObject(send(API, request("/api/v1/token/metadata/hash17")).body());
		assertEquals("acs17", metadata.getString("acsName"));
		assertEquals("key17", metadata.getString("publicKeyOrCert"));
		// The issuer is the cloud base URL plus the server base path of the first environment in
		// the settings.
		assertEquals(cloud + settings.getJSONArray("environments").getJSONObject(0).getJSONObject("base_urls").getString("server"),
				metadata.getString("issuer_url"));
		// An unknown hash gives a Failure status, not an HTTP error.
		assertEquals("{\"status\":\"Failure\"}", send(API, request("/api/v1/token/metadata/unknown")).body());
	}

	@Test
	@Order(8)
	void serviceLoginValidationSignsInToTheAppOfTheIdentityService() throws Exception {
		// Credentials of the first OAuth app in the settings, signing in through the userstore
		// provider.
		JSONObject app = settings.getJSONObject("oauth").getJSONArray("apps").getJSONObject(0);
		JSONObject auth = new JSONObject().put("app_key", app.getString("app_key")).put("app_secret", app.getString("app_secret"))
				.put("provider", "userstore").put("userid", settings.getString("user")).put("password", settings.getString("password"));
		JSONObject login = new JSONObject().put("gatewayServiceType", "INTEGRATION").put("loginType", "PROVIDER");
		assertEquals("PASSED", console.write("POST", "/console/apps/serviceLoginValidation", "application/json",
				login.put("serviceAuthInfo", auth.toString()).toString()).body());
		// The same request with a wrong password, and an empty body, both give FAILED.
		assertEquals("FAILED", console.write("POST", "/console/apps/serviceLoginValidation", "application/json",
				login.put("serviceAuthInfo", auth.put("password", "wrong").toString()).toString()).body());
		assertEquals("FAILED", console.write("POST", "/console/apps/serviceLoginValidation", "application/json", "{}").body());
		// a service test keeps its inputs in the session, a value holding "&" whole
		console.write("POST", "/console/apps/serviceTest", "application/json", login.put("serviceAuthInfo", auth.put("password",
				settings.getString("password")).toString()).put("serviceID", "getOrder").put("APIVersion", "1.0").put("appID", "Browse17")
				.put("from", "console").put("operationType", "POST").put("postData", "{\"orderId\":\"7&8\"}").put("REQUEST_HEADERS", "{}").toString());
		assertEquals("7&8", new JSONObject(console.get("/console/apps/getServiceData/Browse17/getOrder/1.0/console").body())
				.getJSONObject("POST").getJSONArray("serviceInputParams").getJSONObject(0).getString("defaultValue"));
	}

	@Test
	@Order(9)
	void deletingTheEnvironmentUnregistersIt() throws Exception {
		// Removes the three services published by the earlier tests before the environment goes.
		api("DELETE", "/v1/environments/" + env + "/services", "application/json",
				("{\"services\":[{\"id\":\"Browse17\",\"api_version\":\"1.0\"},{\"id\":\"Pricing17\",\"api_version\":\"1.0\"},"
				+ "{\"id\":\"Eas17\",\"api_version\":\"1.0\"}]}").getBytes());
		// Deleting an unknown environment gives 410.
		assertEquals(410, api("DELETE", "/v1/environments/other", null, null).statusCode());
		assertEquals("{\"status\":\"success\"}", api("DELETE", "/v1/environments/" + env + "?delete_data=false", null, null).body());
		// Clearing the token sends every later call back to Basic.
		identityToken = null;
		assertEquals("{\"environments\":[]}", get("/v1/environments").body());
		// Re-initializing the tenant manager drops the deleted environment, so publishable then
		// gives 400.
		context().getBean("tenantEnvManager", WritableTenantEnvManager.class).initialize();
		assertEquals(400, get("/v1/environments/" + env + "/publishable").statusCode());
	}

	private static JSONObject registration() {
		// environment_service_url is the console base with "/admin" removed, and the console adds
		// it back to form the admin URL.
		return new JSONObject().put("environment_guid", env).put("environment_name", "DEV").put("account_id", "100000001")
				.put("account_guid", settings.getJSONObject("account").getString("guid"))
				.put("environment_service_url", console.base().replace("/admin", "")).put("mobile_fabric_version", "1.1")
				.put("environment_auth_url", cloud + "/authService").put("account_auth_url", cloud + "/accounts/oauth/")
				.put("account_api_base_url", cloud + "/accounts/oauth/api/v1_0").put("account_ui_base_url", cloud + "/accounts/oauth/logout")
				.put("consumer_key", settings.getJSONObject("oauth").getString("consumer_key"))
				.put("consumer_secret", settings.getJSONObject("oauth").getString("consumer_secret"));
	}

	/** Runs at once what the console's timer runs every minute: the configuration and the tenant read again. */
	private static void reload() {
		context().getBean(ServerConsoleTimer.class).performTimerUpdateTask();
	}

	private static WebApplicationContext context() {
		// Finds Tomcat's /admin context and its Spring root application context, from which beans
		// are taken.
		return WebApplicationContextUtils.getRequiredWebApplicationContext(
				((Context) console.tomcat().getHost().findChild("/admin")).getServletContext());
	}

	private static String publish(String request, Object... parts) throws Exception {
		// Three slots are added: the name "json", a null file name that makes it a plain field,
		// and the request text.
		Object[] all = new Object[parts.length + 3];
		System.arraycopy(parts, 0, all, 0, parts.length);
		all[parts.length] = "json";
		all[parts.length + 2] = request;
		HttpResponse<String> answer = api("POST", "/v1/environments/" + env + "/services", FORM,
				multipart(all));
		// A publish is accepted with 202, and the body is shown on failure.
		assertEquals(202, answer.statusCode(), answer.body());
		return new JSONObject(answer.body()).getString("services_guid");
	}

	/** The status of a process once it is no longer in progress. */
	private static JSONObject finished(String statusPath) throws Exception {
		// Polls up to 60 times at 500 ms, about 30 seconds, before failing.
		for (int i = 0; i < 60; i++) {
			JSONObject status = new JSONObject(get(statusPath).body());
			if (!DeployStatus.getInprogessStatusList().contains(status.getString("status"))) {
				return status;
			}
			Thread.sleep(500);
		}
		throw new AssertionError(statusPath + " still in progress");
	}

	/** The action of the runtime nodes' notification of a publish process. */
	private static String notification(String processGuid) throws Exception {
		// Joins on the process id embedded in the notification details JSON string.
		return value("SELECT n.action FROM server_node_notifier n, process_info p WHERE p.process_guid = '" + processGuid
				+ "' AND n.notification_details = CONCAT('{\"process_id\":', p.process_id, '}')");
	}

	private static String content(String resource) throws Exception {
		try (Connection connection = console.database().getConnection();
				PreparedStatement query = connection.prepareStatement("SELECT c.webapp_content_part FROM webapp_content c, webapp w"
						+ " WHERE c.webapp_id = w.webapp_id AND w.webapp_name = 'Shop17' AND c.webapp_resource_path = ?")) {
			query.setString(1, resource);
			try (ResultSet rows = query.executeQuery()) {
				// Takes the first matching row and decompresses its stored content.
				rows.next();
				return new String(CompressDecompressUtil.decompress(rows.getBytes(1)), StandardCharsets.UTF_8);
			}
		}
	}

	/**
	 * The result can be a string, an array or a number, depending on the endpoint.
	 */
	private static Object result(HttpResponse<String> answer) {
		return new JSONObject(answer.body()).get("result");
	}

	private static byte[] definition(String app, String type) throws Exception {
		// Builds one app holding a getOrder operation with an endpointUrl setting and a request
		// parameter orderId defaulting to 42, and returns the serialized bytes stored in the
		// archives.
		Application design = new Application();
		design.setId(app);
		design.setName(app);
		design.setApiVersion("1.0");
		Service operation = new Service();
		operation.setId("getOrder");
		operation.setServiceType(type);
		ConfigParam url = new ConfigParam();
		url.setName("endpointUrl");
		url.setValue("http://orders.example/get");
		operation.getServiceConfig().getServiceConfig().add(url);
		Param orderId = new Param();
		orderId.setName("orderId");
		orderId.setSource("request");
		orderId.setValue("42");
		operation.getServiceInput().getParams().add(orderId);
		design.getServices().addService(operation);
		return new ServiceDefinitionSerializer().serialize(design);
	}

	/** A zip of the entries given as name, content, name, content... */
	private static byte[] zip(Object... entries) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			// Entries come in name and bytes pairs.
			for (int i = 0; i < entries.length; i += 2) {
				zip.putNextEntry(new ZipEntry((String) entries[i]));
				zip.write((byte[]) entries[i + 1]);
			}
		}
		return bytes.toByteArray();
	}

	/** A form of the parts given as name, file name (null for a field), value (bytes of a file or a field's text)... */
	private static byte[] multipart(Object... parts) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Parts come in triples. A non-null file name makes a file part of type octet-stream, and
		// a null one makes a text field.
		for (int i = 0; i < parts.length; i += 3) {
			boolean file = parts[i + 1] != null;
			body.writeBytes(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + parts[i] + "\""
					+ (file ? "; filename=\"" + parts[i + 1] + "\"\r\nContent-Type: application/octet-stream" : "") + "\r\n\r\n").getBytes());
			body.writeBytes(file ? (byte[]) parts[i + 2] : ((String) parts[i + 2]).getBytes(StandardCharsets.UTF_8));
			body.writeBytes("\r\n".getBytes());
		}
		// The closing boundary ends with two dashes.
		body.writeBytes(("--" + BOUNDARY + "--\r\n").getBytes());
		return body.toByteArray();
	}

	private static byte[] json(JSONObject object) {
		return object.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static HttpResponse<String> get(String path) throws Exception {
		return api("GET", path, null, null);
	}

	private static HttpResponse<String> api(String method, String path, String contentType, byte[] body) throws Exception {
		return API.send(apiRequest(method, path, contentType, body).build(), HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * An API call: the environments API (its paths but those of publishing) takes HTTP Basic, the other APIs of the
	 * registered console the identity token.
	 */
	private static HttpRequest.Builder apiRequest(String method, String path, String contentType, byte[] body) {
		// && binds before ||. Basic is used when no token exists, or when the path has
		// /environments but none of the publishing segments. For example,
		// /v1/environments/x/acquirePublishLock uses the token, and so does a rules path.
		boolean basic = identityToken == null || path.contains("/environments") && !path.matches(
				".*/(applications|services|publishable|webapp|acquirePublishLock|releasePublishLock|serverjarsinfo)\\b.*");
		// The token goes in its own authorization header and Basic in Authorization. A null body
		// is sent as no body.
		HttpRequest.Builder request = request("/api" + path).header(basic ? "Authorization" : "X-Kony-Authorization", basic ? BASIC : identityToken)
				.method(method, body == null ? BodyPublishers.noBody() : BodyPublishers.ofByteArray(body));
		return contentType == null ? request : request.header("Content-Type", contentType);
	}

	private static HttpRequest.Builder request(String path) {
		return HttpRequest.newBuilder(URI.create(console.base() + path));
	}

	private static HttpClient browser() {
		return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
	}

	private static HttpResponse<String> send(HttpClient client, HttpRequest.Builder request) throws Exception {
		return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	private static String value(String query) throws Exception {
		try (Connection connection = console.database().getConnection();
				ResultSet rows = connection.createStatement().executeQuery(query)) {
			// First column of the first row, or null when the query returns no row.
			return rows.next() ? rows.getString(1) : null;
		}
	}

	private static void sql(String statement) throws Exception {
		try (Connection connection = console.database().getConnection()) {
			connection.createStatement().executeUpdate(statement);
		}
	}
}
