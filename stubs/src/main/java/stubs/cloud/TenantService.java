package stubs.cloud;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in for the cloud services (see CloudStandIn): the identity tenant's app records
 * (authService/api/v1/apps: by base id, environment and version, 404 when not published; the
 * default version) and account users, and what the environments' runtimes answer about a published
 * app: its service document (the appconfig URL of the record, checked against the app key and
 * secret), the metadata of its object services (on the environment's server URL) and the native
 * binaries published for an EAS app (an OData list on the environment's management URL). All of it
 * is read from TenantApps; reading an app's record moves the operations in progress on it.
 */
final class TenantService {

	private static final Map<String, String> SERVICE_TYPES = Map.of(
			"_Integration", "integsvc", "_Orchestration", "orchsvc", "_ObjectServices", "objectsvc", "_WorkflowServices", "workflowsvc");
	private static final Pattern FABRIC_APP_FILTER = Pattern.compile("System_FabricAppId eq (\\S+)");

	private final CloudStandIn standIn;
	private final TenantApps tenants;
	private final String apps;

	TenantService(CloudStandIn standIn, TenantApps tenants) {
		this.standIn = standIn;
		this.tenants = tenants;
		this.apps = "/" + standIn.settings().contextPath("identity") + "/api/v1/apps";
	}

	void register(Router router) {
		String identity = "/" + standIn.settings().contextPath("identity");
		router.secured("GET", apps, this::records);
		router.secured("PUT", apps + "/{appId}", this::setDefaultVersion);
		router.open("GET", apps + "/{appId}/appconfig", this::serviceDocument);
		router.secured("GET", identity + "/accounts/api/v1/account_users", this::accountUsers);
		for (JSONObject env : standIn.settings().environments()) {
			JSONObject urls = env.optJSONObject("base_urls") == null ? new JSONObject() : env.getJSONObject("base_urls");
			if (urls.optString("server").startsWith("/")) {
				router.secured("GET", urls.getString("server") + "/apps/{appId}/data/v1/{service}/metadata", this::objectMetadata);
			}
			if (urls.optString("emm").startsWith("/")) {
				router.secured("GET", urls.getString("emm") + "/odata/PublishedBinaries", call -> publishedBinaries(call, env));
			}
		}
	}

	static String puid(String user) {
		return UUID.nameUUIDFromBytes(user.toLowerCase().getBytes(StandardCharsets.UTF_8)).toString();
	}

	private String serviceUrl(Router.Call call, TenantApps.TenantApp app) {
		return call.base() + apps + "/" + app.appId + "/appconfig";
	}

	/** An environment's base URL of the kind ("server", "emm") as the client reaches it, or null. */
	private String baseUrl(Router.Call call, String envGuid, String kind) {
		JSONObject env = standIn.workspace().environment(envGuid);
		JSONObject urls = env == null ? null : env.optJSONObject("base_urls");
		return urls == null || !urls.has(kind) ? null : Settings.absolute(urls.getString(kind), call.base());
	}

	/**
	 * With envguid and a version: that version's record (404 when not published); with version=all:
	 * every version's status; without envguid: the environments the version is published to.
	 */
	private Router.Reply records(Router.Call call) {
		String baseId = call.query("baseid");
		String envGuid = call.query("envguid");
		String version = call.query("version");
		synchronized (tenants) {
			if (envGuid == null) {
				JSONArray content = new JSONArray();
				for (TenantApps.TenantApp app : tenants.apps(baseId)) {
					tenants.advance(app);
					for (TenantApps.Release release : app.versions.values()) {
						if (version == null || version.equals(release.version)) {
							content.put(new JSONObject().put("appid", app.appId).put("envguid", app.envGuid)
									.put("version", release.version).put("publish_status", release.status));
						}
					}
				}
				return Router.Reply.ok(new JSONObject().put("count", content.length()).put("content", content));
			}
			TenantApps.TenantApp app = tenants.app(baseId, envGuid);
			if (app != null) {
				tenants.advance(app);
			}
			app = tenants.app(baseId, envGuid);
			if (app == null || !"all".equals(version) && !app.versions.containsKey(version)) {
				return Router.Reply.error(404, "App " + baseId + " version " + version + " is not published to environment " + envGuid);
			}
			JSONObject record = new JSONObject()
					.put("appid", app.appId)
					.put("name", app.name)
					.put("baseid", app.baseId)
					.put("default_version", app.defaultVersion);
			JSONObject meta = new JSONObject();
			if (app.isEas() && baseUrl(call, envGuid, "emm") != null) {
				meta.put("metadataUrl", baseUrl(call, envGuid, "emm") + "/odata/PublishedBinaries");
			}
			if ("all".equals(version)) {
				JSONObject versions = new JSONObject();
				app.versions.forEach((name, release) -> versions.put(name, new JSONObject().put("publish_status", release.status)));
				record.put("versions", versions);
			} else {
				TenantApps.Release release = app.versions.get(version);
				meta.put(app.isEas() ? "nativeSummary" : "summary", release.summary);
				if (TenantApps.IN_PROGRESS.equals(release.status)) {
					meta.put("nextStepDesc", release.steps.get(release.done));
				}
				record.put("version", version)
						.put("publish_status", release.status)
						.put("appkey", app.appKey)
						.put("appsecret", app.appSecret)
						.put("app_credentials", new JSONArray()
								.put(new JSONObject().put("type", "primary").put("key", app.appKey).put("secret", app.appSecret))
								.put(new JSONObject().put("type", "secondary").put("key", app.secAppKey).put("secret", app.secAppSecret)));
			}
			record.put("publish_meta", meta.toString());
			return Router.Reply.ok(new JSONObject()
					.put("count", 1)
					.put("content", new JSONArray().put(record))
					.put("_links", new JSONObject().put("service_url", new JSONObject().put("href", serviceUrl(call, app)))));
		}
	}

	private Router.Reply setDefaultVersion(Router.Call call) throws Exception {
		String version = call.json().optString("default_version");
		synchronized (tenants) {
			TenantApps.TenantApp app = tenants.appById(call.param("appId"));
			if (app == null) {
				return Router.Reply.error(404, "No app " + call.param("appId"));
			}
			TenantApps.Release release = app.versions.get(version);
			if (release == null || !TenantApps.PUBLISHED.equals(release.status)) {
				return Router.Reply.error(400, "Version " + version + " of " + app.name + " is not published");
			}
			app.defaultVersion = version;
			return Router.Reply.ok(new JSONObject().put("appid", app.appId).put("default_version", version));
		}
	}

	/** The services of the published version (X-Voltmx-App-Version, else the default one) for its key and secret. */
	private Router.Reply serviceDocument(Router.Call call) {
		synchronized (tenants) {
			TenantApps.TenantApp app = tenants.appById(call.param("appId"));
			if (app == null || !app.appKey.equals(call.header("X-Voltmx-App-Key")) || !app.appSecret.equals(call.header("X-Voltmx-App-Secret"))) {
				return Router.Reply.error(401, "Invalid app key or secret");
			}
			String version = call.header("X-Voltmx-App-Version") == null ? app.defaultVersion : call.header("X-Voltmx-App-Version");
			TenantApps.Release release = app.versions.get(version);
			if (release == null || release.content == null) {
				return Router.Reply.error(404, "Version " + version + " of " + app.name + " is not published");
			}
			String server = baseUrl(call, app.envGuid, "server");
			JSONObject services = new JSONObject();
			for (String service : services(release.content)) {
				String[] parts = service.split("/");
				JSONObject meta = new JSONObject().put("type", SERVICE_TYPES.get(parts[0])).put("version", parts[2])
						.put("url", server + "/" + parts[1]);
				if (parts[0].equals(Workspace.OBJECT_SERVICES)) {
					meta.put("metadata_url", server + "/apps/" + app.appId + "/data/v1/" + parts[1] + "/metadata");
				}
				services.put(parts[1], meta);
			}
			JSONObject document = new JSONObject()
					.put("appId", app.appId)
					.put("baseId", app.baseId)
					.put("name", app.name)
					.put("version", version)
					.put("selflink", serviceUrl(call, app))
					.put("services_meta", services);
			if (release.webApp != null) {
				document.put("Webapp", new JSONObject().put("url", server + "/apps/" + release.webApp));
			}
			return Router.Reply.ok(document);
		}
	}

	/** "{folder}/{name}/{version}" of each service in the app zip. */
	static TreeSet<String> services(Map<String, byte[]> content) {
		TreeSet<String> services = new TreeSet<>();
		for (String path : content.keySet()) {
			String[] parts = path.split("/");
			if (parts.length > 4 && SERVICE_TYPES.containsKey(parts[1])) {
				services.add(parts[1] + "/" + parts[2] + "/" + parts[3]);
			}
		}
		return services;
	}

	/** The tables (objects, with their Fields.json as columns) of the object service at the API version asked. */
	private Router.Reply objectMetadata(Router.Call call) {
		String folder = "Apps/" + Workspace.OBJECT_SERVICES + "/" + call.param("service") + "/" + call.header("X-Voltmx-API-version") + "/";
		synchronized (tenants) {
			TenantApps.TenantApp app = tenants.appById(call.param("appId"));
			for (TenantApps.Release release : app == null ? List.<TenantApps.Release>of() : app.versions.values()) {
				if (release.content == null || release.content.keySet().stream().noneMatch(path -> path.startsWith(folder))) {
					continue;
				}
				JSONObject tables = new JSONObject();
				release.content.forEach((path, bytes) -> {
					String[] parts = path.startsWith(folder) ? path.substring(folder.length()).split("/") : new String[0];
					if (parts.length > 1 && !parts[0].startsWith("_")) {
						JSONObject table = tables.optJSONObject(parts[0]);
						if (table == null) {
							table = new JSONObject().put("name", parts[0]).put("appId", app.appId).put("serviceName", call.param("service"));
							tables.put(parts[0], table);
						}
						if (parts.length == 2 && parts[1].equals("Fields.json")) {
							table.put("columns", new JSONArray(new String(bytes, StandardCharsets.UTF_8)));
						}
					}
				});
				JSONArray list = new JSONArray();
				tables.keySet().forEach(name -> list.put(tables.get(name)));
				return Router.Reply.ok(new JSONObject().put("Metadata", new JSONObject().put("tables", list)));
			}
		}
		return Router.Reply.error(404, "Object service " + call.param("service") + " is not published in app " + call.param("appId"));
	}

	/** The native binaries published in the environment for the EAS app of $filter=System_FabricAppId eq {id}. */
	private Router.Reply publishedBinaries(Router.Call call, JSONObject env) {
		Matcher filter = FABRIC_APP_FILTER.matcher(String.valueOf(call.query("$filter")));
		if (!filter.find()) {
			return Router.Reply.error(400, "Expected $filter=System_FabricAppId eq <app id>");
		}
		JSONArray records = new JSONArray();
		synchronized (tenants) {
			TenantApps.TenantApp app = tenants.app(filter.group(1), env.getString("guid"));
			for (TenantApps.Release release : app == null ? List.<TenantApps.Release>of() : app.versions.values()) {
				if ("true".equals(call.query("getAllVersions")) || release.version.equals(app.defaultVersion)) {
					release.binaries.forEach((channel, binaryVersion) -> records.put(new JSONObject()
							.put("System_FabricAppId", app.baseId)
							.put("System_FabricAppVersion", release.version)
							.put("System_ChannelName", channel)
							.put("System_AppVersion", binaryVersion)));
				}
			}
		}
		return Router.Reply.ok(new JSONObject().put("records", records));
	}

	private Router.Reply accountUsers(Router.Call call) {
		Settings settings = standIn.settings();
		if (!settings.accountGuid().equals(call.query("account_guid"))) {
			return Router.Reply.error(404, "No account " + call.query("account_guid"));
		}
		return Router.Reply.ok(new JSONObject().put("users", new JSONArray().put(new JSONObject()
				.put("puid", puid(settings.user()))
				.put("name", settings.user())
				.put("email", settings.user()))));
	}
}
