package stubs.cloud;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in for the cloud services (see CloudStandIn): the workspace service
 * ({console}/workspace/{account}/api/v1/ws/{account}) and its health check. It lists, imports,
 * exports, locks, creates and deletes apps, imports and exports services, computes the next service versions
 * for an upgrade, keeps jars, client binaries and configuration profiles and lists the verbs of an
 * app's object services, all on what the Workspace store holds. Exports, imports and locks run as
 * asynchronous jobs (AsyncTasks).
 */
final class WorkspaceService {

	private final CloudStandIn standIn;
	private final Workspace workspace = new Workspace();
	private final String root;
	private final AsyncTasks tasks;

	WorkspaceService(CloudStandIn standIn) {
		this.standIn = standIn;
		String account = standIn.settings().accountId();
		this.root = "/" + standIn.settings().contextPath("workspace") + "/" + account + "/api/v1/ws/" + account;
		this.tasks = new AsyncTasks(root);
	}

	Workspace workspace() {
		return workspace;
	}

	AsyncTasks tasks() {
		return tasks;
	}

	/** The workspace API path, e.g. /workspace/100000001/api/v1/ws/100000001. */
	String root() {
		return root;
	}

	void register(Router router) {
		router.open("GET", "/" + standIn.settings().contextPath("workspace") + "/api/v1/healthcheck",
				call -> Router.Reply.ok(new JSONObject().put("healthCheck", standIn.settings().health("workspace"))));
		tasks.register(router);
		router.secured("GET", root + "/apps", this::apps);
		router.secured("POST", root + "/apps", this::createApp);
		router.secured("GET", root + "/apps/export", this::exportApp);
		router.secured("POST", root + "/apps/zipimport", this::importApp);
		router.secured("DELETE", root + "/apps/{id}", call -> workspace.delete(call.param("id"))
				? Router.Reply.ok(new JSONObject().put("status", true)) : noApp(call.param("id")));
		router.secured("POST", root + "/apps/{id}/lock", this::lockApp);
		router.secured("GET", root + "/apps/{id}/service/upgrade_version", this::upgradeVersions);
		router.secured("GET", root + "/apps/{id}/objectsvcs", this::objectServices);
		router.secured("GET", root + "/apps/{id}/clientbins", this::clientBinaries);
		router.secured("POST", root + "/apps/{id}/clientbins/create", this::uploadClientBinary);
		router.secured("GET", root + "/apps/{id}/clientbins/{binary}/download", this::downloadClientBinary);
		router.secured("GET", root + "/service/versions", this::serviceVersions);
		router.secured("GET", root + "/service/export", this::exportServices);
		router.secured("POST", root + "/service/zipimport", this::importServices);
		router.secured("GET", root + "/jars", this::jars);
		router.secured("PUT", root + "/jars", this::uploadJar);
		router.secured("DELETE", root + "/jars/{id}", call -> workspace.deleteJar(call.param("id"))
				? Router.Reply.ok(new JSONObject().put("status", true)) : Router.Reply.error(404, "No jar " + call.param("id")));
		router.secured("GET", root + "/profiles/apps/{id}/export", this::exportProfile);
		router.secured("POST", root + "/profiles/apps/{id}/import", this::importProfile);
	}

	/** The configured environment with that guid, or null. */
	JSONObject environment(String guid) {
		for (JSONObject env : standIn.settings().environments()) {
			if (env.getString("guid").equals(guid)) {
				return env;
			}
		}
		return null;
	}

	static Router.Reply noApp(String id) {
		return Router.Reply.error(404, "No app with id " + id);
	}

	static JSONObject describe(Workspace.AppVersion version) {
		return new JSONObject()
				.put("id", version.id)
				.put("name", version.app.name)
				.put("version", version.version)
				.put("baseId", version.app.baseId)
				.put("subType", version.app.subType);
	}

	private Router.Reply apps(Router.Call call) {
		String subType = call.query("subType");
		JSONArray content = new JSONArray();
		synchronized (workspace) {
			for (Workspace.App app : workspace.apps()) {
				if (subType != null && !subType.equals(app.subType)) {
					continue;
				}
				JSONArray versions = new JSONArray();
				app.versions.values().forEach(v -> versions.put(new JSONObject().put("name", v.version).put("id", v.id)));
				content.put(new JSONObject()
						.put("name", app.name)
						.put("id", app.baseId)
						.put("baseId", app.baseId)
						.put("subType", app.subType)
						.put("versions", versions));
			}
		}
		return Router.Reply.ok(new JSONObject().put("content", content));
	}

	/**
	 * A new app named in the form, of its sub type, with version 1.0. That version's id is the app's
	 * base id: the wrap jobs address the app by the version id where the identity service takes the
	 * base id.
	 */
	private Router.Reply createApp(Router.Call call) throws Exception {
		Map<String, Multipart.Part> parts = Multipart.parse(call);
		String name = text(parts, "name");
		if (name == null || name.isBlank()) {
			return Router.Reply.error(400, "The name of the app is missing");
		}
		String id = Workspace.newId();
		synchronized (workspace) {
			if (workspace.app(name) != null) {
				return Router.Reply.error(400, "An app named " + name + " already exists.");
			}
			workspace.seed(new JSONArray().put(new JSONObject().put("id", id).put("name", name)
					.put("subType", text(parts, "subType") == null ? "" : text(parts, "subType"))
					.put("versions", new JSONArray().put(new JSONObject().put("name", "1.0").put("id", id)))));
			return Router.Reply.ok(describe(workspace.version(id)));
		}
	}

	private Router.Reply exportApp(Router.Call call) {
		String name = call.query("appName");
		String versionName = call.query("version") == null ? "1.0" : call.query("version");
		Workspace.AppVersion version = workspace.version(name, versionName);
		if (version == null) {
			return Router.Reply.error(404, "No version " + versionName + " of app " + name);
		}
		return tasks.start(call, () -> Router.Reply.file(name + ".zip", "application/zip",
				Workspace.zip(workspace.exportEntries(version))));
	}

	private Router.Reply importApp(Router.Call call) throws Exception {
		Map<String, Multipart.Part> parts = Multipart.parse(call);
		if (!parts.containsKey("appZip")) {
			return Router.Reply.error(400, "The appZip part is missing");
		}
		byte[] zip = parts.get("appZip").content;
		String appName = text(parts, "appName");
		String newAppName = text(parts, "newAppName");
		String version = text(parts, "version");
		return tasks.start(call, () -> Router.Reply.ok(describe(workspace.importApp(zip, appName, newAppName, version))));
	}

	private Router.Reply lockApp(Router.Call call) {
		Workspace.AppVersion version = workspace.version(call.param("id"));
		if (version == null) {
			return noApp(call.param("id"));
		}
		return tasks.start(call, () -> {
			workspace.lock(version);
			return Router.Reply.file(version.app.name + ".zip", "application/zip", Workspace.zip(workspace.exportEntries(version)));
		});
	}

	private Router.Reply upgradeVersions(Router.Call call) {
		JSONObject map = workspace.upgradeVersions(call.param("id"), call.query("upgrade_type"));
		return map == null ? noApp(call.param("id")) : Router.Reply.ok(map);
	}

	/** Each object service of the app version with its objects (folders) and their verbs (Operations/*.json). */
	private Router.Reply objectServices(Router.Call call) {
		Workspace.AppVersion version = workspace.version(call.param("id"));
		if (version == null) {
			return noApp(call.param("id"));
		}
		JSONArray content = new JSONArray();
		synchronized (workspace) {
			for (Workspace.Service service : version.services) {
				if (!service.folder.equals(Workspace.OBJECT_SERVICES)) {
					continue;
				}
				JSONObject objects = new JSONObject();
				service.files.forEach((path, bytes) -> {
					String[] parts = path.split("/");
					if (parts.length > 1 && !parts[0].startsWith("_")) {
						JSONObject object = objects.optJSONObject(parts[0]);
						if (object == null) {
							object = new JSONObject().put("name", parts[0]).put("verbs", new JSONObject());
							objects.put(parts[0], object);
						}
						if (parts.length == 3 && parts[1].equals("Operations") && parts[2].endsWith(".json")) {
							object.getJSONObject("verbs").put(parts[2].substring(0, parts[2].length() - 5),
									new JSONObject(new String(bytes, StandardCharsets.UTF_8)));
						}
					}
				});
				JSONArray objectList = new JSONArray();
				objects.keySet().forEach(name -> objectList.put(objects.getJSONObject(name)));
				content.put(new JSONObject().put("name", service.name).put("version", service.version).put("objects", objectList));
			}
		}
		return Router.Reply.ok(new JSONObject().put("content", content));
	}

	private Router.Reply clientBinaries(Router.Call call) {
		Workspace.AppVersion version = workspace.version(call.param("id"));
		if (version == null) {
			return noApp(call.param("id"));
		}
		JSONArray content = new JSONArray();
		synchronized (workspace) {
			for (JSONObject binary : version.binaries.values()) {
				if ((call.query("platform") == null || call.query("platform").equals(binary.getString("platform")))
						&& (call.query("version") == null || call.query("version").equals(binary.getString("version")))) {
					content.put(binary);
				}
			}
		}
		return Router.Reply.ok(new JSONObject().put("count", content.length()).put("content", content));
	}

	private Router.Reply uploadClientBinary(Router.Call call) throws Exception {
		Workspace.AppVersion version = workspace.version(call.param("id"));
		if (version == null) {
			return noApp(call.param("id"));
		}
		Map<String, Multipart.Part> parts = Multipart.parse(call);
		Multipart.Part content = parts.get("content");
		JSONObject info = new JSONObject(text(parts, "clientArtifactsInfo") == null ? "{}" : text(parts, "clientArtifactsInfo"));
		if (content == null || info.optString("platform").isEmpty() || info.optString("version").isEmpty()) {
			return Router.Reply.error(400, "A client binary needs its content, platform and version");
		}
		String id = Workspace.newId();
		int screenshots = 0;
		for (String part : parts.keySet()) {
			screenshots += part.matches("scrn[1-4]") ? 1 : 0;
		}
		JSONObject binary = new JSONObject(info, JSONObject.getNames(info))
				.put("id", id)
				.put("name", content.fileName)
				.put("size", content.content.length)
				.put("screenshots", screenshots)
				.put("appIcon", parts.containsKey("appIcon"))
				.put("_links", new JSONObject().put("self", new JSONObject()
						.put("href", call.base() + root + "/apps/" + version.id + "/clientbins/" + id)));
		synchronized (workspace) {
			version.binaries.put(binary.getString("platform") + "/" + binary.getString("version"), binary);
			version.binaryContents.put(id, content.content);
		}
		return Router.Reply.ok(binary);
	}

	/** The binary's content, unnamed: the tool names the file it writes. */
	private Router.Reply downloadClientBinary(Router.Call call) {
		Workspace.AppVersion version = workspace.version(call.param("id"));
		synchronized (workspace) {
			for (JSONObject binary : version == null ? List.<JSONObject>of() : version.binaries.values()) {
				if (binary.getString("id").equals(call.param("binary"))) {
					return new Router.Reply(200, "application/octet-stream", version.binaryContents.get(binary.getString("id")));
				}
			}
		}
		return Router.Reply.error(404, "No client binary " + call.param("binary") + " in app " + call.param("id"));
	}

	private Router.Reply serviceVersions(Router.Call call) {
		JSONArray versions = new JSONArray();
		for (Workspace.Service service : workspace.serviceVersions(call.query("name"))) {
			versions.put(new JSONObject().put("name", service.version).put("id", service.id).put("type", service.folder));
		}
		return Router.Reply.ok(versions);
	}

	/** $select={"middleware": [service ids]} names the services to export. */
	private Router.Reply exportServices(Router.Call call) {
		JSONArray ids = new JSONObject(String.valueOf(call.query("$select"))).getJSONArray("middleware");
		List<Workspace.Service> selected = new ArrayList<>();
		for (int i = 0; i < ids.length(); i++) {
			Workspace.Service service = workspace.service(ids.getString(i));
			if (service == null) {
				return Router.Reply.error(404, "No service with id " + ids.getString(i));
			}
			selected.add(service);
		}
		return tasks.start(call, () -> Router.Reply.file(selected.get(0).name + ".zip", "application/zip",
				workspace.exportServices(selected)));
	}

	private Router.Reply importServices(Router.Call call) throws Exception {
		Multipart.Part zip = Multipart.parse(call).get("serviceZip");
		if (zip == null) {
			return Router.Reply.error(400, "The serviceZip part is missing");
		}
		return tasks.start(call, () -> {
			JSONArray imported = new JSONArray();
			for (Workspace.Service service : workspace.importServices(zip.content)) {
				imported.put(new JSONObject().put("name", service.name).put("version", service.version).put("id", service.id));
			}
			return Router.Reply.ok(new JSONObject().put("services", imported));
		});
	}

	private Router.Reply jars(Router.Call call) {
		JSONArray jars = new JSONArray();
		for (Workspace.Jar jar : workspace.jars()) {
			jars.put(new JSONObject()
					.put("id", jar.id)
					.put("name", jar.name)
					.put("size", jar.content.length)
					.put("_links", new JSONObject().put("self", new JSONObject().put("href", call.base() + root + "/jars/" + jar.id))));
		}
		return Router.Reply.ok(jars);
	}

	/** Uploads "content" as the jar "name" (replacing one of that name), or with "newName" renames jar "name". */
	private Router.Reply uploadJar(Router.Call call) throws Exception {
		Map<String, Multipart.Part> parts = Multipart.parse(call);
		String name = text(parts, "name");
		String newName = text(parts, "newName");
		if (name == null || !parts.containsKey("content")) {
			return Router.Reply.error(400, "A jar needs its name and content");
		}
		synchronized (workspace) {
			Workspace.Jar jar = workspace.jar(name);
			if (newName != null) {
				if (jar == null) {
					return Router.Reply.error(404, "No jar named " + name);
				}
				jar.name = newName;
			} else if (jar == null) {
				jar = new Workspace.Jar();
				jar.name = name;
			}
			jar.content = parts.get("content").content;
			workspace.putJar(jar);
			return Router.Reply.ok(new JSONObject().put("id", jar.id).put("name", jar.name));
		}
	}

	/** The app version's configuration for the environment: each service with what was imported for it. */
	private Router.Reply exportProfile(Router.Call call) {
		Workspace.AppVersion version = workspace.version(call.param("id"));
		JSONObject env = environment(String.valueOf(call.query("envguid")));
		if (version == null || !version.app.baseId.equals(call.query("baseid"))) {
			return noApp(call.param("id"));
		}
		if (env == null) {
			return Router.Reply.error(404, "No environment " + call.query("envguid"));
		}
		JSONObject services = new JSONObject();
		synchronized (workspace) {
			JSONObject imported = version.profiles.getOrDefault(env.getString("guid"), new JSONObject());
			for (Workspace.Service service : version.services) {
				services.put(service.name, new JSONObject()
						.put("type", service.list)
						.put("version", service.version)
						.put("config", imported.has(service.name) ? imported.get(service.name) : new JSONObject()));
			}
		}
		JSONObject profile = new JSONObject()
				.put("fileVersion", call.query("fileVersion"))
				.put("reconfigurationLevel", call.query("reconfigurationLevel"))
				.put("appName", version.app.name)
				.put("appVersion", version.version)
				.put("environment", env.getString("name"))
				.put("services", services);
		return Router.Reply.file(version.app.name + "_" + env.getString("name") + ".json", "application/json", Workspace.json(profile));
	}

	private Router.Reply importProfile(Router.Call call) throws Exception {
		Workspace.AppVersion version = workspace.version(call.param("id"));
		JSONObject env = environment(String.valueOf(call.query("envguid")));
		if (version == null || !version.app.baseId.equals(call.query("baseid"))) {
			return noApp(call.param("id"));
		}
		if (env == null) {
			return Router.Reply.error(404, "No environment " + call.query("envguid"));
		}
		String text = text(Multipart.parse(call), "profiles");
		JSONObject profile = new JSONObject(text == null ? "{}" : text);
		if (!version.app.name.equals(profile.optString("appName"))) {
			return Router.Reply.error(400, "The profile is of app '" + profile.optString("appName") + "', not of " + version.app.name);
		}
		JSONObject services = profile.optJSONObject("services") == null ? new JSONObject() : profile.getJSONObject("services");
		JSONObject configs = new JSONObject();
		synchronized (workspace) {
			for (String name : services.keySet()) {
				if (version.services.stream().noneMatch(service -> service.name.equals(name))) {
					return Router.Reply.error(400, "App " + version.app.name + " has no service " + name);
				}
				configs.put(name, services.getJSONObject(name).optJSONObject("config") == null ? new JSONObject()
						: services.getJSONObject(name).getJSONObject("config"));
			}
			version.profiles.put(env.getString("guid"), configs);
		}
		return Router.Reply.ok(new JSONObject().put("status", "success")
				.put("message", "Imported the configuration of " + configs.length() + " services for environment " + env.getString("name")));
	}

	private static String text(Map<String, Multipart.Part> parts, String name) {
		return parts.containsKey(name) ? parts.get(name).text() : null;
	}
}
