/*
 * Exercises the console's service-running features as its administrator. These are the service
 * test that forwards a call to the runtime, and the service test tool that runs one operation of
 * an uploaded definition inside the console, in its v1 and v2 upload forms. They also include the
 * meta explorer reading the console's own database over JDBC, and a check that the cloud instance
 * log page is absent. The console and its host are set up once for all tests. testTool and
 * metaExplore build the multipart and JSON requests to the /api endpoints, and both send the Basic
 * credentials held in BASIC.
 */
package com.wellato.console.service.testtool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellato.console.ConsoleWeb;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The console's jobs that run services, from the console started in Tomcat on MariaDB: the service
 * test against the runtime (its stand-in deployed beside the console), the in-process service test
 * tool running a definition's REST operation, the meta explorer over JDBC; no cloud instance logs
 * on premise (CloudLogsJobsTest runs a console in the cloud).
 */
class ServiceJobsTest {

	/**
	 * The /api requests go through send with their own headers, so they carry this Basic value
	 * built from the admin name and password.
	 */
	private static final String BASIC = "Basic "
			+ Base64.getEncoder().encodeToString(("admin:" + ConsoleWeb.ADMIN_PASSWORD).getBytes(StandardCharsets.UTF_8));
	/**
	 * Separates the multipart parts, so it must never occur inside a part's content.
	 */
	private static final String BOUNDARY = "----servicetest";

	private static ConsoleWeb console;
	private static String host;

	@BeforeAll
	static void start() throws Exception {
		console = ConsoleWeb.admin();
		// Strips a trailing /admin from the base URL, leaving the server root that the
		// definition's endpoint below points under.
		host = console.base().replaceFirst("/admin$", "");
	}

	@Test
	void serviceTestCallsTheRuntimeWithTheParamsAndHeaders() throws Exception {
		final JSONObject test = new JSONObject().put("serviceID", "getCity").put("APIVersion", "1.0").put("appID", "Weather")
				.put("from", "console").put("operationType", "POST").put("postData", "{\"city\":\"Oslo\"}")
				.put("REQUEST_HEADERS", "{\"X-Test\":\"t1\"}");
		// jsonresponseBody holds the runtime's echo of the request as a JSON string, which is
		// parsed again.
		final JSONObject answer = new JSONObject(console.write("POST", "/console/apps/serviceTest", "application/json", test.toString()).body());

		final JSONObject runtime = new JSONObject(answer.getString("jsonresponseBody"));
		assertEquals("/MWServlet", runtime.getString("path"));
		assertEquals("Oslo", runtime.getJSONObject("params").getString("city"));
		// Header names come back lower-cased, and the APIVersion value arrives as the
		// x-kony-api-version header.
		assertEquals("t1", runtime.getJSONObject("headers").getString("x-test"));
		assertEquals("1.0", runtime.getJSONObject("headers").getString("x-kony-api-version"));
	}

	@Test
	void serviceTestToolRunsTheRestOperationAndRefusesOtherKinds() throws Exception {
		// getCity is a JSON connector under host, with defaults city Pune and units metric;
		// getSoap is a SOAP connector.
		final String definition = "<application name=\"Weather\" api-version=\"1.0\"><services>"
				+ "<service id=\"getCity\" type=\"jsonConnector\"><service-config>"
				+ "<config-param name=\"endpointUrl\" value=\"" + host + "/services/Weather/getCity\"/></service-config>"
				+ "<service-input><param name=\"city\" defaultvalue=\"Pune\"/><param name=\"units\" defaultvalue=\"metric\"/>"
				+ "</service-input></service><service id=\"getSoap\" type=\"soapserviceConnector\"/></services></application>";

		// The payload's city Oslo overrides its default, while units falls back to metric.
		final JSONObject ran = testTool("getCity", definition, "{\"city\":\"Oslo\"}");
		assertEquals(200, ran.getInt("StatusCode"));
		final JSONObject params = ran.getJSONObject("response").getJSONObject("params");
		assertEquals("Oslo", params.getString("city"));
		assertEquals("metric", params.getString("units"));
		// The events begin with Request, include a BackendRequest, and end with Miscellaneous.
		final JSONArray events = ran.getJSONArray("events");
		assertEquals("Request", events.getJSONObject(0).getString("eventType"));
		assertTrue(events.toString().contains("BackendRequest"));
		assertEquals("Miscellaneous", events.getJSONObject(events.length() - 1).getString("eventType"));

		final JSONObject refused = testTool("getSoap", definition, "");
		// Running the SOAP operation answers 500 with "not supported".
		assertEquals(500, refused.getInt("StatusCode"));
		assertTrue(refused.getJSONObject("response").getString("ErrorMessage").contains("not supported"));

		// v2: the definition in a service config zip, the test's data and the operation in the test payload
		final ByteArrayOutputStream zip = new ByteArrayOutputStream();
		// Closing the stream at the end of the try block finishes the zip before its bytes are
		// copied into the body.
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("sharedAssets/"));
			out.putNextEntry(new ZipEntry("sharedServices/Weather/services/Weather.xml"));
			out.write(definition.getBytes(StandardCharsets.UTF_8));
		}
		// Bergen arrives as a query param, and the service, operation and app version are named in
		// the payload instead of the URL.
		final String payload = "{\"testData\":{\"rawData\":\"\",\"queryParams\":{\"city\":\"Bergen\"}},"
				+ "\"testConfig\":{\"serviceMetadata\":{\"serviceId\":\"Weather\",\"operationId\":\"getCity\",\"appVersion\":\"1.0\"}}}";
		final ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The body is built as bytes because the zip part is binary; the boundary followed by "--"
		// closes it.
		body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"serviceConfigZip\"; filename=\"services.zip\"\r\n"
				+ "Content-Type: application/zip\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(zip.toByteArray());
		body.write(("\r\n--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"testPayload\"\r\n\r\n" + payload + "\r\n--"
				+ BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
		final JSONObject v2 = new JSONObject(console.send(HttpRequest.newBuilder(URI.create(console.base() + "/api/v2/test/service"))
				.header("Authorization", BASIC).header("Content-Type", "multipart/form-data; boundary=" + BOUNDARY)
				.POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray()))).body());
		// v2 answers with statusCode in camel case and nests the service response as a string
		// inside testResponse.
		assertEquals(200, v2.getInt("statusCode"));
		assertEquals("Bergen", new JSONObject(v2.getJSONObject("testResponse").getString("response")).getJSONObject("response")
				.getJSONObject("params").getString("city"));
	}

	@Test
	void metaExplorerReadsTheDatabaseOverJdbc() throws Exception {
		final String schema;
		try (Connection connection = console.database().getConnection()) {
			// The console's own catalog is used, so the explorer reads the same database the
			// console runs on.
			schema = connection.getCatalog();
		}
		// Points at MariaDB on the local port 3306, in the schema read above.
		final JSONObject connection = new JSONObject().put("rdbmsConnectionUrl", "jdbc:mariadb://127.0.0.1:3306/" + schema)
				.put("rdbmsUserId", "mftest").put("Password", "mftest");
		assertEquals("SUCCESS", metaExplore("com.wellato.rdbms", "testconnection", connection, null).getString("status"));

		final JSONObject explored = metaExplore("com.wellato.rdbms", "exploremetadata", connection,
				new JSONObject().put("schemaName", schema));
		// The metadata is JSON held inside a string, so the table name is searched with escaped
		// quotes.
		assertTrue(new JSONObject(explored.getString("result")).getString("metadata").contains("\\\"tableName\\\":\\\"users\\\""));

		final JSONObject fetched = metaExplore("com.wellato.rdbms", "fetchmetadata", connection,
				new JSONObject().put("schemaName", schema).put("tableName", "users"));
		final JSONObject users = new JSONObject(new JSONObject(fetched.getString("result")).getString("metadata"));
		// The first field of users is id, with primaryKey given as the string "true".
		final JSONObject id = users.getJSONArray("fieldmetadata").getJSONObject(0);
		assertEquals("id", id.getString("name"));
		assertEquals("true", id.getString("primaryKey"));

		// With a wrong password the connection test fails with a fixed prefix; an adapter that
		// isn't installed is reported as such.
		connection.put("Password", "wrong");
		assertTrue(metaExplore("com.wellato.rdbms", "testconnection", connection, null).getString("errorMessage")
				.startsWith("Test connection failed with error : Connecting to the database failed"));
		assertTrue(metaExplore("com.wellato.adapter.mongodb", "login", connection, null).getString("errorMessage")
				.contains("the adapter is not installed"));
	}

	@Test
	void cloudInstanceLogsAreNotFoundOnPremise() throws Exception {
		// On premise the cloud instance log page answers 404.
		assertEquals(404, console.get("/console/logs/CloudInstance.htm").statusCode());
	}

	private static JSONObject testTool(final String operation, final String definition, final String payload) throws Exception {
		// v1 form: the definition as file part serviceconfig and the data as part testPayLoad,
		// with the operation named in the path.
		final String body = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"serviceconfig\"; filename=\"Weather.xml\"\r\n"
				+ "Content-Type: text/xml\r\n\r\n" + definition + "\r\n--" + BOUNDARY
				+ "\r\nContent-Disposition: form-data; name=\"testPayLoad\"\r\n\r\n" + payload + "\r\n--" + BOUNDARY + "--\r\n";
		return new JSONObject(console.send(HttpRequest.newBuilder(URI.create(console.base() + "/api/v1/test/service/" + operation))
				.header("Authorization", BASIC).header("Content-Type", "multipart/form-data; boundary=" + BOUNDARY)
				.POST(HttpRequest.BodyPublishers.ofString(body))).body());
	}

	private static JSONObject metaExplore(final String adapter, final String operation, final JSONObject connection,
			final JSONObject metadata) throws Exception {
		// Connection properties are always sent; metadataformatterobject is added only when
		// metadata is non-null.
		final JSONObject payload = new JSONObject().put("connectionproperties", connection);
		if (metadata != null) {
			payload.put("metadataformatterobject", metadata);
		}
		return new JSONObject(console.send(HttpRequest.newBuilder(URI.create(console.base() + "/api/v1/metaexplore/" + adapter + "/" + operation))
				.header("Authorization", BASIC).header("Content-Type", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString(payload.toString()))).body());
	}
}
