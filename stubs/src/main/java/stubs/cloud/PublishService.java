/*
 * Serves the publish routes that register() binds under the workspace root. Publish, unpublish,
 * native binary publish and promotion each look up the app version and environment, then, holding
 * the tenants lock, find or create the tenant app record and start a release on it. A release that
 * cannot start because another is in progress is refused with HTTP 200 and status false rather
 * than an error code. A release moves one step each time its result is polled, while the EAS route
 * advances its release in a loop until it leaves the in-progress state. Snapshots taken at publish
 * or promotion keep the zip that the deployment package route returns, and the documentation route
 * builds an OpenAPI document and an index page from the file paths of a published release's
 * content.
 */
package stubs.cloud;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in for the cloud services (see CloudStandIn): the workspace's publish paths. A
 * publish sends the app version as its export zip (with the web binary asked for) to the identity
 * tenant's record of the app in the environment (TenantApps), where it runs step by step as the
 * command-line tool polls; unpublish, cancel, native binary publish and unpublish and the promotion
 * of a deployment package work on the same records. It also answers the publish result the tool
 * polls, the snapshots of each publish with their deployment packages, the EAS runtime app of an
 * environment (created and published when first asked for) and the API documentation of a
 * published app version, built from the services it published.
 */
final class PublishService {

	/** The name the EAS runtime app has in the workspace. */
	static final String EAS_APP = "Volt MX App Store";
	/** The HTTP method of each object service verb in the documentation. */
	private static final Map<String, String> VERB_METHODS = Map.of(
			"get", "get", "create", "post", "update", "put", "partialupdate", "patch", "delete", "delete");

	private final CloudStandIn standIn;
	private final TenantApps tenants;

	PublishService(CloudStandIn standIn, TenantApps tenants) {
		this.standIn = standIn;
		this.tenants = tenants;
	}

	private Workspace workspace() {
		return standIn.workspace().workspace();
	}

	void register(Router router) {
		String ws = standIn.workspace().root();
		router.secured("GET", ws + "/apps/{id}/link", this::link);
		router.secured("POST", ws + "/apps/{id}/publish", this::publish);
		router.secured("POST", ws + "/apps/{id}/publish/remove", this::unpublish);
		router.secured("POST", ws + "/apps/{id}/publish/cancel", this::cancel);
		router.secured("POST", ws + "/apps/{id}/publish/clients", call -> nativePublish(call, false));
		router.secured("POST", ws + "/apps/{id}/publish/clients/remove", call -> nativePublish(call, true));
		router.secured("POST", ws + "/apps/{id}/publish/promote", this::promote);
		router.secured("GET", ws + "/apps/{id}/environments/{env}/publish/result", this::result);
		router.secured("GET", ws + "/apps/{id}/environments/{env}/snapshots", this::snapshots);
		router.secured("GET", ws + "/apps/{id}/environments/{env}/snapshots/{snapshot}/deploymentPackage", this::deploymentPackage);
		router.secured("POST", ws + "/easappinfo", this::easAppInfo);
		router.secured("POST", ws + "/swagger", this::docs);
	}

	private static Router.Reply refused(String message) {
		return Router.Reply.ok(new JSONObject().put("status", false).put("message", message));
	}

	private Router.Reply noEnvironment(String guid) {
		return Router.Reply.error(400, "No environment " + guid);
	}

	private Router.Reply started(Router.Call call, Workspace.AppVersion version, String envGuid) {
		return Router.Reply.ok(new JSONObject().put("status", "started").put("_links", new JSONObject().put("result", new JSONObject()
				.put("href", call.base() + standIn.workspace().root() + "/apps/" + version.id + "/environments/" + envGuid + "/publish/result"))));
	}

	private static String inProgress(Workspace.AppVersion version, JSONObject env) {
		return "A publish or unpublish of " + version.app.name + " " + version.version + " is in progress on " + env.getString("name");
	}

	private static List<String> publishSteps(String name, String version, Map<String, byte[]> content) {
		int services = TenantService.services(content).size();
		return List.of("Validating " + name + " v" + version, "Publishing " + services + " services of " + name + " v" + version);
	}

	/** This stand-in keeps no composite apps: an app links no child apps. */
	private Router.Reply link(Router.Call call) {
		Workspace.App app = workspace().appByBaseId(call.param("id"));
		if (app == null && workspace().version(call.param("id")) == null) {
			return WorkspaceService.noApp(call.param("id"));
		}
		return Router.Reply.ok(new JSONObject().put("childApps", new JSONArray()));
	}

	private Router.Reply publish(Router.Call call) throws Exception {
		Workspace.AppVersion version = workspace().version(call.param("id"));
		if (version == null) {
			return WorkspaceService.noApp(call.param("id"));
		}
		JSONObject body = call.json();
		JSONObject env = standIn.workspace().environment(body.optString("env_guid"));
		if (env == null) {
			return noEnvironment(body.optString("env_guid"));
		}
		JSONObject config = body.optJSONObject("appConfiguration") == null ? new JSONObject() : body.getJSONObject("appConfiguration");
		String wanted = config.optString("webClientVersion", null);
		String webApp = null;
		synchronized (workspace()) {
			for (JSONObject binary : version.binaries.values()) {
				if (binary.getString("platform").equals("web_phone") && !"Skip".equals(wanted)
						&& (wanted == null || wanted.equals(binary.getString("version")))) {
					webApp = binary.getString("name").replaceFirst("\\.[^.]*$", "");
				}
			}
		}
		if (webApp == null && wanted != null && !"Skip".equals(wanted)) {
			return refused("No web client binary of version " + wanted);
		}
		Map<String, byte[]> content = workspace().exportEntries(version);
		synchronized (tenants) {
			TenantApps.TenantApp app = tenants.create(version.app.baseId, env.getString("guid"), version.app.name);
			app.appKey = body.optString("appkey").isBlank() ? app.appKey : body.getString("appkey");
			app.appSecret = body.optString("appsecret").isBlank() ? app.appSecret : body.getString("appsecret");
			app.secAppKey = body.optString("secappkey").isBlank() ? app.secAppKey : body.getString("secappkey");
			app.secAppSecret = body.optString("secappsecret").isBlank() ? app.secAppSecret : body.getString("secappsecret");
			TenantApps.Release release = tenants.start(app, version.version, "publish",
					publishSteps(version.app.name, version.version, content), content, webApp, null);
			if (release == null) {
				return refused(inProgress(version, env));
			}
			tenants.snapshot(app, release, version.id, TenantService.puid(call.user), Workspace.zip(content));
		}
		return started(call, version, env.getString("guid"));
	}

	private Router.Reply unpublish(Router.Call call) throws Exception {
		Workspace.AppVersion version = workspace().version(call.param("id"));
		if (version == null) {
			return WorkspaceService.noApp(call.param("id"));
		}
		JSONObject env = standIn.workspace().environment(call.json().optString("env_guid"));
		if (env == null) {
			return noEnvironment(call.json().optString("env_guid"));
		}
		synchronized (tenants) {
			TenantApps.TenantApp app = tenants.app(version.app.baseId, env.getString("guid"));
			if (app == null || !app.versions.containsKey(version.version)) {
				return refused(version.app.name + " " + version.version + " is not published to " + env.getString("name"));
			}
			if (tenants.start(app, version.version, "unpublish", List.of("Unpublishing " + version.app.name + " v" + version.version),
					null, null, null) == null) {
				return refused(inProgress(version, env));
			}
		}
		return started(call, version, env.getString("guid"));
	}

	private Router.Reply cancel(Router.Call call) throws Exception {
		Workspace.AppVersion version = workspace().version(call.param("id"));
		if (version == null) {
			return WorkspaceService.noApp(call.param("id"));
		}
		JSONObject env = standIn.workspace().environment(call.json().optString("env_guid"));
		if (env == null) {
			return noEnvironment(call.json().optString("env_guid"));
		}
		synchronized (tenants) {
			TenantApps.TenantApp app = tenants.app(version.app.baseId, env.getString("guid"));
			if (app == null || !tenants.cancel(app, version.version)) {
				return refused("No publish or unpublish of " + version.app.name + " " + version.version + " is in progress on "
						+ env.getString("name"));
			}
		}
		return Router.Reply.ok(new JSONObject().put("status", true));
	}

	/** clientPublishPayload {channel: {version}}: the binaries to publish to, or remove from, the EAS app. */
	private Router.Reply nativePublish(Router.Call call, boolean remove) throws Exception {
		Workspace.AppVersion version = workspace().version(call.param("id"));
		if (version == null) {
			return WorkspaceService.noApp(call.param("id"));
		}
		JSONObject body = call.json();
		JSONObject env = standIn.workspace().environment(body.optString("env_guid"));
		if (env == null) {
			return noEnvironment(body.optString("env_guid"));
		}
		JSONObject payload = body.optJSONObject("clientPublishPayload") == null ? new JSONObject() : body.getJSONObject("clientPublishPayload");
		Map<String, String> channels = new LinkedHashMap<>();
		List<String> steps = new ArrayList<>();
		for (String channel : payload.keySet()) {
			String binaryVersion = payload.getJSONObject(channel).getString("version");
			channels.put(channel, binaryVersion);
			steps.add((remove ? "Unpublishing " : "Publishing ") + channel + " binary " + binaryVersion);
			synchronized (workspace()) {
				if (!remove && !version.binaries.containsKey(channel + "/" + binaryVersion)) {
					return refused("No " + channel + " binary of version " + binaryVersion + " in " + version.app.name);
				}
			}
		}
		if (channels.isEmpty()) {
			return refused("No binary named");
		}
		synchronized (tenants) {
			String easBaseId = version.app.baseId + "_eas";
			TenantApps.TenantApp app = remove ? tenants.app(easBaseId, env.getString("guid"))
					: tenants.create(easBaseId, env.getString("guid"), version.app.name);
			TenantApps.Release published = app == null ? null : app.versions.get(version.version);
			for (Map.Entry<String, String> channel : channels.entrySet()) {
				if (remove && (published == null || !channel.getValue().equals(published.binaries.get(channel.getKey())))) {
					return refused(channel.getKey() + " binary " + channel.getValue() + " is not published");
				}
			}
			if (tenants.start(app, version.version, remove ? "native-unpublish" : "native-publish", steps, null, null, channels) == null) {
				return refused(inProgress(version, env));
			}
		}
		return started(call, version, env.getString("guid"));
	}

	/** publishConfig {env_guid} and appZip, an app zip as a snapshot keeps it: published as the version it holds. */
	private Router.Reply promote(Router.Call call) throws Exception {
		Workspace.AppVersion version = workspace().version(call.param("id"));
		if (version == null) {
			return WorkspaceService.noApp(call.param("id"));
		}
		Map<String, Multipart.Part> parts = Multipart.parse(call);
		JSONObject config = new JSONObject(parts.containsKey("publishConfig") ? parts.get("publishConfig").text() : "{}");
		JSONObject env = standIn.workspace().environment(config.optString("env_guid"));
		if (env == null || !parts.containsKey("appZip")) {
			return refused("A promotion needs publishConfig with an environment and appZip");
		}
		Map<String, byte[]> content = Workspace.unzip(parts.get("appZip").content);
		byte[] meta = content.get("Apps/" + version.app.name + "/" + Workspace.META);
		if (meta == null) {
			return refused("The deployment package holds no app " + version.app.name);
		}
		String packageVersion = new JSONObject(new String(meta, StandardCharsets.UTF_8)).optString("version", "1.0");
		synchronized (tenants) {
			TenantApps.TenantApp app = tenants.create(version.app.baseId, env.getString("guid"), version.app.name);
			TenantApps.Release release = tenants.start(app, packageVersion, "publish",
					publishSteps(version.app.name, packageVersion, content), content, null, null);
			if (release == null) {
				return refused(inProgress(version, env));
			}
			tenants.snapshot(app, release, version.id, TenantService.puid(call.user), parts.get("appZip").content);
		}
		return Router.Reply.ok(new JSONObject().put("status", true));
	}

	/** Which app the publish is on, and whether it is published yet; reading it moves the publish. */
	private Router.Reply result(Router.Call call) {
		Workspace.AppVersion version = workspace().version(call.param("id"));
		if (version == null) {
			return WorkspaceService.noApp(call.param("id"));
		}
		synchronized (tenants) {
			TenantApps.TenantApp app = tenants.app(version.app.baseId, call.param("env"));
			if (app != null) {
				tenants.advance(app);
			}
			TenantApps.Release release = app == null ? null : app.versions.get(version.version);
			String status = release == null ? "not published" : release.status;
			return Router.Reply.ok(new JSONObject()
					.put("currentAppId", version.id)
					.put("publishedAppList", TenantApps.PUBLISHED.equals(status) ? new JSONArray().put(version.id) : new JSONArray())
					.put("message", TenantApps.IN_PROGRESS.equals(status) || TenantApps.PUBLISHED.equals(status) ? status
							: "Publish failed: " + status));
		}
	}

	private Router.Reply snapshots(Router.Call call) {
		if (workspace().version(call.param("id")) == null) {
			return WorkspaceService.noApp(call.param("id"));
		}
		JSONArray list = new JSONArray();
		synchronized (tenants) {
			tenants.snapshots(call.param("id"), call.param("env")).forEach(snapshot -> list.put(new JSONObject(snapshot.listed.toMap())));
		}
		return Router.Reply.ok(list);
	}

	private Router.Reply deploymentPackage(Router.Call call) {
		for (TenantApps.Snapshot snapshot : tenants.snapshots(call.param("id"), call.param("env"))) {
			if (snapshot.listed.getString("id").equals(call.param("snapshot"))) {
				return Router.Reply.file(snapshot.listed.getString("name") + ".zip", "application/zip", snapshot.deploymentPackage);
			}
		}
		return Router.Reply.error(404, "No snapshot " + call.param("snapshot"));
	}

	/** Creates the EAS runtime app if there is none and publishes it to the environment, as a polled job. */
	private Router.Reply easAppInfo(Router.Call call) throws Exception {
		JSONObject env = standIn.workspace().environment(call.json().optString("env_guid"));
		if (env == null) {
			return noEnvironment(call.json().optString("env_guid"));
		}
		return standIn.workspace().tasks().start(call, () -> {
			Workspace.AppVersion runtime;
			synchronized (workspace()) {
				Workspace.App app = workspace().app(EAS_APP);
				runtime = app == null ? workspace().create(EAS_APP, "easruntimeapp", "1.0") : app.versions.values().iterator().next();
			}
			Map<String, byte[]> content = workspace().exportEntries(runtime);
			synchronized (tenants) {
				TenantApps.TenantApp app = tenants.create(runtime.app.baseId, env.getString("guid"), EAS_APP);
				TenantApps.Release release = app.versions.get(runtime.version);
				if (release == null || release.content == null) {
					TenantApps.Release started = tenants.start(app, runtime.version, "publish",
							publishSteps(EAS_APP, runtime.version, content), content, null, null);
					release = started == null ? release : started;
				}
				while (TenantApps.IN_PROGRESS.equals(release.status)) {
					tenants.advance(app);
				}
				if (release.content == null) {
					throw new IllegalStateException("The EAS app could not be published: " + release.status);
				}
			}
			return Router.Reply.ok(new JSONObject().put("easruntimeapp", new JSONObject()
					.put("baseId", runtime.app.baseId).put("version", runtime.version).put("name", EAS_APP)));
		});
	}

	/**
	 * The form names the published app (auth_app_id, version, env_id): an OpenAPI document of its
	 * integration operations and object verbs on server_url, and an index page, zipped.
	 */
	private Router.Reply docs(Router.Call call) throws Exception {
		Map<String, String> form = call.form();
		Map<String, byte[]> content;
		synchronized (tenants) {
			TenantApps.TenantApp app = tenants.appById(form.get("auth_app_id"));
			TenantApps.Release release = app == null || !app.envGuid.equals(form.get("env_id")) ? null : app.versions.get(form.get("version"));
			if (release == null || release.content == null) {
				return Router.Reply.error(404, "App " + form.get("auth_app_id") + " version " + form.get("version")
						+ " is not published to environment " + form.get("env_id"));
			}
			content = release.content;
		}
		JSONObject paths = new JSONObject();
		for (String path : content.keySet()) {
			String[] parts = path.split("/");
			if (parts.length == 6 && parts[1].equals("_Integration") && parts[4].equals("Operations")) {
				String operation = parts[5].replaceFirst("\\.[^.]*$", "");
				paths.put("/services/" + parts[2] + "/" + operation, new JSONObject().put("post",
						new JSONObject().put("operationId", operation).put("tags", new JSONArray().put(parts[2]))));
			} else if (parts.length == 7 && parts[1].equals(Workspace.OBJECT_SERVICES) && parts[5].equals("Operations")) {
				String verb = parts[6].replaceFirst("\\.[^.]*$", "");
				String object = "/services/data/v1/" + parts[2] + "/objects/" + parts[4];
				JSONObject item = paths.optJSONObject(object) == null ? new JSONObject() : paths.getJSONObject(object);
				paths.put(object, item.put(VERB_METHODS.getOrDefault(verb, "post"),
						new JSONObject().put("operationId", parts[4] + "_" + verb).put("tags", new JSONArray().put(parts[2]))));
			}
		}
		String title = form.get("app_name") + " v" + form.get("version");
		JSONObject openApi = new JSONObject()
				.put("openapi", "3.0.1")
				.put("info", new JSONObject().put("title", form.get("app_name")).put("version", form.get("version")))
				.put("servers", new JSONArray().put(new JSONObject().put("url", form.get("server_url"))))
				.put("paths", paths);
		StringBuilder index = new StringBuilder("<html><head><title>").append(StringEscapeUtils.escapeHtml4(title))
				.append("</title></head><body><h1>").append(StringEscapeUtils.escapeHtml4(title)).append("</h1><ul>\n");
		for (String path : new TreeSet<>(paths.keySet())) {
			for (String method : paths.getJSONObject(path).keySet()) {
				index.append("<li>").append(method.toUpperCase()).append(' ').append(StringEscapeUtils.escapeHtml4(path)).append("</li>\n");
			}
		}
		index.append("</ul><p>OpenAPI document: <a href=\"swagger.json\">swagger.json</a></p></body></html>\n");
		Map<String, byte[]> zip = new LinkedHashMap<>();
		zip.put("swagger.json", Workspace.json(openApi));
		zip.put("index.html", index.toString().getBytes(StandardCharsets.UTF_8));
		return Router.Reply.file(form.get("app_name") + "_docs.zip", "application/zip", Workspace.zip(zip));
	}
}
