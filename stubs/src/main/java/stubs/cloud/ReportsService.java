package stubs.cloud;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.fileupload.MultipartStream;
import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Part of the stand-in for the cloud services (see CloudStandIn): the reports API of the accounts
 * service ({console}/accounts/api/v1_1/reports, the Jasper reports server behind it) and the account
 * paths the reports jobs read on v1_0 (report-environments, custom-metrics). It keeps the reports and
 * dashboards it is given, one per name in the shared folder, as the files of their export: index.xml
 * and resources/shared_/NAME.xml (reportUnit or dashboard) with the rest of resources/shared_/ (the
 * ad hoc view whose dataSource/uri names the domain, NAME_files/...). An import keeps the files of the
 * zip it is sent, unless the name is taken; an export zips the kept files with the domain the view
 * reads from; the dataSource lookup reads the dataSource/uri of the resource XML at the uri asked.
 *
 * Settings, all optional, under "reports": "resources" [{name, type: reportUnit|dashboard,
 * data_source}] kept from the start; "custom_metrics" [{aid, eid, metrics: [...]}], the account's
 * custom metrics; "apps", apps ({name, id, versions: [{name, id}]}) the workspace starts with.
 */
final class ReportsService {

	private static final String SHARED = "resources/shared_/";

	private final CloudStandIn standIn;
	private final JSONObject seed;
	/** Report or dashboard name -> the files of its export, by path in the zip. */
	private final Map<String, Map<String, byte[]>> kept = new TreeMap<>();
	private final Map<String, String> jasperSessions = new ConcurrentHashMap<>();
	/** Import or export status id -> its status; exports also keep their zip and report name. */
	private final Map<String, JSONObject> statuses = new ConcurrentHashMap<>();
	private final Map<String, byte[]> exportZips = new ConcurrentHashMap<>();

	ReportsService(CloudStandIn standIn, JSONObject seed) {
		this.standIn = standIn;
		this.seed = seed == null ? new JSONObject() : seed;
		JSONArray resources = this.seed.optJSONArray("resources");
		for (int i = 0; resources != null && i < resources.length(); i++) {
			JSONObject resource = resources.getJSONObject(i);
			kept.put(resource.getString("name"), seedFiles(resource));
		}
	}

	void register(Router router) {
		Settings settings = standIn.settings();
		String accounts = "/" + settings.contextPath("accounts") + "/api/v1_0/accounts/{guid}";
		String reports = "/" + settings.contextPath("accounts") + "/api/v1_1/reports";
		router.secured("GET", reports + "/login", this::login);
		router.secured("GET", reports + "/adhoc", call -> list(call, "reportUnit", "adhocDataView"));
		router.secured("GET", reports + "/dashboard", call -> list(call, "dashboard"));
		router.secured("POST", reports + "/dataSource", this::dataSource);
		router.secured("POST", reports + "/export", this::startExport);
		router.secured("GET", reports + "/export", this::export);
		router.secured("POST", reports + "/import", this::importReport);
		router.secured("GET", reports + "/import", call -> status(call.query("status_id")));
		router.secured("GET", accounts + "/report-environments", this::environments);
		router.secured("GET", accounts + "/custom-metrics", this::customMetrics);
		standIn.workspace().workspace().seed(seed.optJSONArray("apps"));
	}

	private Router.Reply login(Router.Call call) {
		String session = UUID.randomUUID().toString();
		jasperSessions.put(session, call.user);
		return Router.Reply.ok(new JSONObject().put("jasper_session", session)
				.put("awselb_session", UUID.randomUUID().toString()));
	}

	/** The shared resources of the given types, as a repository search lists them. */
	private Router.Reply list(Router.Call call, String... types) throws Exception {
		String session = call.query("jasperSession");
		if (session == null || !call.user.equals(jasperSessions.get(session))) {
			return Router.Reply.error(401, "No reports session " + session);
		}
		Map<String, JSONObject> found = new TreeMap<>();
		synchronized (kept) {
			for (Map<String, byte[]> files : kept.values()) {
				for (Map.Entry<String, byte[]> file : files.entrySet()) {
					String type = resourceType(file.getKey(), file.getValue());
					if (type != null && Arrays.asList(types).contains(type)) {
						String uri = "/" + file.getKey().substring("resources/".length(), file.getKey().length() - ".xml".length());
						found.put(uri, new JSONObject().put("uri", uri).put("resourceType", type)
								.put("label", read(file.getValue(), "/*/label")));
					}
				}
			}
		}
		return Router.Reply.ok(new JSONObject().put("resourceLookup", new JSONArray(found.values())));
	}

	private Router.Reply dataSource(Router.Call call) throws Exception {
		String uri = call.json().optString("reportUri");
		byte[] xml = file("resources" + uri + ".xml");
		if (xml == null) {
			return Router.Reply.error(404, "No resource at " + uri);
		}
		return Router.Reply.ok(new JSONObject().put("dataSourceReference",
				new JSONObject().put("uri", read(xml, "/*/dataSource/uri"))));
	}

	private Router.Reply startExport(Router.Call call) throws Exception {
		String uri = call.json().optString("reportUri");
		String name = uri.substring(uri.lastIndexOf('/') + 1);
		String id = UUID.randomUUID().toString();
		Map<String, byte[]> files;
		synchronized (kept) {
			files = kept.containsKey(name) ? new TreeMap<>(kept.get(name)) : null;
		}
		if (files == null) {
			statuses.put(id, failed(id, "Export failed.", "resource.not.found", "No report or dashboard at " + uri));
		} else {
			exportZips.put(id, zip(withDomains(files)));
			statuses.put(id, new JSONObject().put("id", id).put("phase", "finished").put("message", "Export succeeded.")
					.put("reportUri", name));
		}
		return Router.Reply.ok(new JSONObject().put("id", id).put("phase", "inprogress"));
	}

	/** The status of an export, or with download=true its zip once it has succeeded. */
	private Router.Reply export(Router.Call call) {
		String id = call.query("status_id");
		if (!"true".equals(call.query("download"))) {
			return status(id);
		}
		JSONObject status = statuses.get(id);
		if (status == null || !exportZips.containsKey(id) || !status.getString("reportUri").equals(call.query("reportUri"))) {
			return Router.Reply.error(404, "No export " + id + " of " + call.query("reportUri"));
		}
		return Router.Reply.file(call.query("reportUri") + ".zip", "application/zip", exportZips.get(id));
	}

	private Router.Reply importReport(Router.Call call) throws Exception {
		String id = UUID.randomUUID().toString();
		Map<String, byte[]> files = unzip(part(call, "reportZip"));
		String name = null;
		for (Map.Entry<String, byte[]> file : files.entrySet()) {
			String type = resourceType(file.getKey(), file.getValue());
			if ("dashboard".equals(type) || ("reportUnit".equals(type) && name == null)) {
				name = file.getKey().substring(SHARED.length(), file.getKey().length() - ".xml".length());
			}
		}
		JSONObject status;
		synchronized (kept) {
			if (name == null) {
				status = failed(id, "Import failed.", "import.no.resource", "No report or dashboard in " + SHARED);
			} else if (kept.containsKey(name)) {
				status = failed(id, "Import failed.", "resource.already.exists", "A resource named " + name + " exists in /shared_");
			} else {
				kept.put(name, files);
				status = new JSONObject().put("id", id).put("phase", "finished").put("message", "Import succeeded.");
			}
		}
		statuses.put(id, status);
		return Router.Reply.ok(new JSONObject().put("id", id).put("phase", "inprogress"));
	}

	private Router.Reply status(String id) {
		JSONObject status = statuses.get(id);
		if (status == null) {
			return Router.Reply.error(404, "No task " + id);
		}
		JSONObject answer = new JSONObject(status, JSONObject.getNames(status));
		answer.remove("reportUri");
		return Router.Reply.ok(answer);
	}

	private Router.Reply environments(Router.Call call) {
		if (!standIn.settings().accountGuid().equals(call.param("guid"))) {
			return Router.Reply.error(404, "No account " + call.param("guid"));
		}
		JSONArray envs = new JSONArray();
		for (JSONObject env : standIn.settings().environments()) {
			envs.put(standIn.settings().environmentAnswer(env, call.base()));
		}
		return Router.Reply.ok(envs);
	}

	private Router.Reply customMetrics(Router.Call call) {
		if (!standIn.settings().accountGuid().equals(call.param("guid"))) {
			return Router.Reply.error(404, "No account " + call.param("guid"));
		}
		return Router.Reply.ok(seed.optJSONArray("custom_metrics") == null ? new JSONArray() : seed.getJSONArray("custom_metrics"));
	}

	private static JSONObject failed(String id, String message, String code, String detail) {
		return new JSONObject().put("id", id).put("phase", "failed").put("message", message)
				.put("error", new JSONObject().put("errorCode", code).put("message", detail));
	}

	/** The kept file at the path, in whichever report or dashboard holds it. */
	private byte[] file(String path) {
		synchronized (kept) {
			for (Map<String, byte[]> files : kept.values()) {
				if (files.containsKey(path)) {
					return files.get(path);
				}
			}
		}
		return null;
	}

	/** The files with, under resources/domains, each domain an ad hoc view among them reads from. */
	private static Map<String, byte[]> withDomains(Map<String, byte[]> files) throws Exception {
		Map<String, byte[]> export = new TreeMap<>(files);
		for (Map.Entry<String, byte[]> file : files.entrySet()) {
			if ("adhocDataView".equals(resourceType(file.getKey(), file.getValue()))) {
				String domain = read(file.getValue(), "/*/dataSource/uri");
				if (domain.startsWith("/domains/")) {
					String name = domain.substring("/domains/".length());
					export.put("resources" + domain + ".xml", xml("semanticLayerDataSource", "/domains", name, name, null));
				}
			}
		}
		return export;
	}

	/** The element name of a resource XML straight in the shared folder, else null. */
	private static String resourceType(String path, byte[] content) throws Exception {
		if (!path.startsWith(SHARED) || !path.endsWith(".xml") || path.indexOf('/', SHARED.length()) >= 0
				|| path.endsWith("/.folder.xml")) {
			return null;
		}
		return parse(content).getDocumentElement().getTagName();
	}

	private static String read(byte[] xml, String xpath) throws Exception {
		return XPathFactory.newInstance().newXPath().evaluate(xpath, parse(xml));
	}

	private static Document parse(byte[] xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	/** The export files of a report or dashboard named in the settings. */
	private static Map<String, byte[]> seedFiles(JSONObject resource) {
		String name = resource.getString("name");
		String type = resource.getString("type");
		Map<String, byte[]> files = new TreeMap<>();
		files.put("index.xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<export>\n<property name=\"pathProcessorId\" value=\"zip\"/>\n"
				+ "<module id=\"repositoryResources\"><resource>/shared_/" + StringEscapeUtils.escapeXml10(name)
				+ "</resource></module>\n</export>\n").getBytes(StandardCharsets.UTF_8));
		files.put(SHARED + ".folder.xml", xml("folder", "/", "shared_", "Shared", null));
		if ("dashboard".equals(type)) {
			files.put(SHARED + name + ".xml", xml("dashboard", "/shared_", name, name, null));
			files.put(SHARED + name + "_files/components", "[]".getBytes(StandardCharsets.UTF_8));
		} else {
			files.put(SHARED + name + ".xml", xml("reportUnit", "/shared_", name, name, "/shared_/" + name + "_view"));
			files.put(SHARED + name + "_view.xml", xml("adhocDataView", "/shared_", name + "_view", name + " view",
					resource.getString("data_source")));
		}
		return files;
	}

	private static byte[] xml(String element, String folder, String name, String label, String dataSource) {
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + element + ">\n<folder>" + folder + "</folder>\n<name>"
				+ StringEscapeUtils.escapeXml10(name) + "</name>\n<label>" + StringEscapeUtils.escapeXml10(label) + "</label>\n"
				+ (dataSource == null ? "" : "<dataSource><uri>" + StringEscapeUtils.escapeXml10(dataSource) + "</uri></dataSource>\n")
				+ "</" + element + ">\n").getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] zip(Map<String, byte[]> files) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (Map.Entry<String, byte[]> file : files.entrySet()) {
				zip.putNextEntry(new ZipEntry(file.getKey()));
				zip.write(file.getValue());
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	private static Map<String, byte[]> unzip(byte[] zip) throws IOException {
		Map<String, byte[]> files = new TreeMap<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				if (!entry.isDirectory()) {
					files.put(entry.getName(), in.readAllBytes());
				}
			}
		}
		return files;
	}

	/** The content of the named part of a multipart/form-data body. */
	private static byte[] part(Router.Call call, String name) throws IOException {
		String type = String.valueOf(call.header("Content-Type"));
		String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length()).split(";")[0].replace("\"", "");
		MultipartStream multipart = new MultipartStream(new ByteArrayInputStream(call.body()),
				boundary.getBytes(StandardCharsets.ISO_8859_1), 4096, null);
		for (boolean more = multipart.skipPreamble(); more; more = multipart.readBoundary()) {
			String headers = multipart.readHeaders();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			multipart.readBodyData(data);
			if (headers.contains("name=\"" + name + "\"")) {
				return data.toByteArray();
			}
		}
		throw new IOException("No part " + name + " in the request");
	}
}
