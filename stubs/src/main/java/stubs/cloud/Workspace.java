package stubs.cloud;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in for the cloud services (see CloudStandIn): what the workspace service keeps,
 * in memory. An app has a base id, a name, a sub type and versions; each version keeps the files of
 * its own folder and of the shared folders (identity, jars ...) of the zip it was imported from, and
 * links the services that zip held. Services (integration, orchestration, object, workflow) are kept
 * once per name and version and shared by the apps that hold them. An imported zip is split into
 * these parts and an export is built back from them. Jars are kept with their content, client
 * binaries with what was uploaded about them, configuration profiles per app version and environment.
 */
final class Workspace {

	/** The service folders of an app or services zip, with the Meta.json list that names their services. */
	private static final Map<String, String> SERVICE_FOLDERS = Map.of(
			"_Integration", "intSvcs",
			"_Orchestration", "orchSvcs",
			"_ObjectServices", "objectSvcs",
			"_WorkflowServices", "workflowSvcs");
	private static final String[] META_LISTS = {"intSvcs", "orchSvcs", "objectSvcs", "workflowSvcs", "rulesSvcs"};
	static final String META = "Meta.json";
	static final String OBJECT_SERVICES = "_ObjectServices";

	static final class Service {
		final String id = newId();
		final String folder;
		final String name;
		final String version;
		/** The Meta.json list naming it (rules services share the integration folder). */
		String list;
		/** Files below {folder}/{name}/{version}/. */
		Map<String, byte[]> files = new LinkedHashMap<>();

		Service(String folder, String name, String version) {
			this.folder = folder;
			this.name = name;
			this.version = version;
		}
	}

	static final class App {
		final String baseId;
		final String name;
		final String subType;
		final Map<String, AppVersion> versions = new LinkedHashMap<>();

		App(String baseId, String name, String subType) {
			this.baseId = baseId;
			this.name = name;
			this.subType = subType;
		}
	}

	static final class AppVersion {
		final String id;
		final App app;
		final String version;
		/** Files below Apps/{app name}/. */
		Map<String, byte[]> appFiles = new LinkedHashMap<>();
		/** Other files below Apps/ that are not in a service folder. */
		Map<String, byte[]> sharedFiles = new LinkedHashMap<>();
		List<Service> services = new ArrayList<>();
		/** Client binaries: their metadata as listed, keyed by platform and version. */
		final Map<String, JSONObject> binaries = new LinkedHashMap<>();
		/** Their content by binary id. */
		final Map<String, byte[]> binaryContents = new HashMap<>();
		/** Imported configuration profile per environment guid: service name -> its configuration. */
		final Map<String, JSONObject> profiles = new HashMap<>();

		AppVersion(String id, App app, String version) {
			this.id = id;
			this.app = app;
			this.version = version;
		}
	}

	static final class Jar {
		final String id = newId();
		String name;
		byte[] content;
	}

	private final Map<String, App> apps = new LinkedHashMap<>();
	private final Map<String, Service> services = new LinkedHashMap<>();
	private final Map<String, Jar> jars = new LinkedHashMap<>();

	static String newId() {
		return UUID.randomUUID().toString();
	}

	synchronized List<App> apps() {
		return new ArrayList<>(apps.values());
	}

	synchronized App app(String name) {
		for (App app : apps.values()) {
			if (app.name.equals(name)) {
				return app;
			}
		}
		return null;
	}

	synchronized App appByBaseId(String baseId) {
		return apps.get(baseId);
	}

	/** The app version with that id, or null. */
	synchronized AppVersion version(String id) {
		for (App app : apps.values()) {
			for (AppVersion version : app.versions.values()) {
				if (version.id.equals(id)) {
					return version;
				}
			}
		}
		return null;
	}

	synchronized AppVersion version(String appName, String version) {
		App app = app(appName);
		return app == null ? null : app.versions.get(version);
	}

	/** Deletes the app (by base id) or one version (by its id); false when the id is unknown. */
	synchronized boolean delete(String id) {
		if (apps.remove(id) != null) {
			return true;
		}
		AppVersion version = version(id);
		if (version == null) {
			return false;
		}
		version.app.versions.remove(version.version);
		if (version.app.versions.isEmpty()) {
			apps.remove(version.app.baseId);
		}
		return true;
	}

	/**
	 * Adds apps as listed ({name, id, subType, versions: [{name, id}]}), keeping their ids; each
	 * version holds only its Meta.json.
	 */
	synchronized void seed(JSONArray list) {
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject listed = list.getJSONObject(i);
			App app = new App(listed.getString("id"), listed.getString("name"), listed.optString("subType", ""));
			apps.put(app.baseId, app);
			JSONArray versions = listed.optJSONArray("versions");
			for (int j = 0; versions != null && j < versions.length(); j++) {
				add(app, versions.getJSONObject(j).getString("id"), versions.getJSONObject(j).getString("name"));
			}
		}
	}

	/** Creates an app of the given name and sub type with one version holding only its Meta.json. */
	synchronized AppVersion create(String name, String subType, String version) {
		App app = new App(newId(), name, subType);
		apps.put(app.baseId, app);
		return add(app, newId(), version);
	}

	private AppVersion add(App app, String id, String version) {
		AppVersion appVersion = new AppVersion(id, app, version);
		appVersion.appFiles.put(META, json(new JSONObject().put("name", app.name).put("version", version).put("subType", app.subType)));
		app.versions.put(version, appVersion);
		return appVersion;
	}

	/**
	 * Imports an app zip (its "Apps" folder may sit below other folders). The target is a new app
	 * named newAppName, which must not exist; else the app named appName, or the app named in the
	 * zip, created if missing. The version is the given one or the one in the zip's Meta.json; an
	 * existing version is overridden. Its services are stored, overriding the same name and version.
	 */
	synchronized AppVersion importApp(byte[] zip, String appName, String newAppName, String version) throws IOException {
		Map<String, byte[]> entries = unzip(zip);
		String prefix = null;
		String zipAppName = null;
		for (String entry : entries.keySet()) {
			String[] parts = entry.split("/");
			int at = parts.length - 3;
			if (at >= 0 && parts[at].equals("Apps") && parts[at + 2].equals(META) && !parts[at + 1].startsWith("_")) {
				// the shallowest Apps/<app name>/Meta.json wins
				String candidate = entry.substring(0, entry.length() - parts[at + 1].length() - META.length() - 1);
				if (prefix == null || candidate.length() < prefix.length()) {
					prefix = candidate;
					zipAppName = parts[at + 1];
				}
			}
		}
		if (prefix == null) {
			throw new IllegalArgumentException("Not a valid app zip: no Apps/<app name>/Meta.json in it.");
		}
		String name = newAppName != null ? newAppName : appName != null ? appName : zipAppName;
		if (newAppName != null && app(newAppName) != null) {
			throw new IllegalArgumentException("An app named " + newAppName + " already exists.");
		}
		Map<String, byte[]> appFiles = new LinkedHashMap<>();
		Map<String, byte[]> sharedFiles = new LinkedHashMap<>();
		Map<String, Map<String, byte[]>> serviceFiles = new LinkedHashMap<>();
		for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
			if (entry.getKey().startsWith(prefix)) {
				String path = entry.getKey().substring(prefix.length());
				String[] parts = path.split("/", 4);
				if (parts.length == 4 && SERVICE_FOLDERS.containsKey(parts[0])) {
					serviceFiles.computeIfAbsent(parts[0] + "/" + parts[1] + "/" + parts[2], key -> new LinkedHashMap<>())
							.put(parts[3], entry.getValue());
				} else if (path.startsWith(zipAppName + "/")) {
					appFiles.put(path.substring(zipAppName.length() + 1), entry.getValue());
				} else {
					sharedFiles.put(path, entry.getValue());
				}
			}
		}
		JSONObject meta = new JSONObject(new String(appFiles.get(META), StandardCharsets.UTF_8));
		if (version == null) {
			version = meta.optString("version", "1.0");
		}
		appFiles.put(META, json(meta.put("name", name).put("version", version)));

		App app = app(name);
		if (app == null) {
			app = new App(newId(), name, meta.optString("subType", ""));
			apps.put(app.baseId, app);
		}
		AppVersion appVersion = app.versions.get(version);
		if (appVersion == null) {
			appVersion = new AppVersion(newId(), app, version);
			app.versions.put(version, appVersion);
		}
		appVersion.appFiles = appFiles;
		appVersion.sharedFiles = sharedFiles;
		appVersion.services = storeServices(serviceFiles, meta);
		return appVersion;
	}

	/** The app version as a zip: its own folder, its shared folders and the services it links. */
	synchronized Map<String, byte[]> exportEntries(AppVersion version) {
		Map<String, byte[]> entries = new LinkedHashMap<>();
		version.appFiles.forEach((path, content) -> entries.put("Apps/" + version.app.name + "/" + path, content));
		version.sharedFiles.forEach((path, content) -> entries.put("Apps/" + path, content));
		for (Service service : version.services) {
			service.files.forEach((path, content) ->
					entries.put("Apps/" + service.folder + "/" + service.name + "/" + service.version + "/" + path, content));
		}
		return entries;
	}

	/** Imports a services zip: Services/Meta.json names the services, each in its folder below Services/. */
	synchronized List<Service> importServices(byte[] zip) throws IOException {
		Map<String, byte[]> entries = unzip(zip);
		String prefix = null;
		for (String entry : entries.keySet()) {
			if (entry.equals("Services/" + META) || entry.endsWith("/Services/" + META)) {
				prefix = entry.substring(0, entry.length() - META.length());
			}
		}
		if (prefix == null) {
			throw new IllegalArgumentException("Not a valid service zip: no Services/Meta.json in it.");
		}
		Map<String, Map<String, byte[]>> serviceFiles = new LinkedHashMap<>();
		for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
			String[] parts = entry.getKey().startsWith(prefix) ? entry.getKey().substring(prefix.length()).split("/", 4) : new String[0];
			if (parts.length == 4 && SERVICE_FOLDERS.containsKey(parts[0])) {
				serviceFiles.computeIfAbsent(parts[0] + "/" + parts[1] + "/" + parts[2], key -> new LinkedHashMap<>())
						.put(parts[3], entry.getValue());
			}
		}
		if (serviceFiles.isEmpty()) {
			throw new IllegalArgumentException("The service zip holds no service.");
		}
		return storeServices(serviceFiles, new JSONObject(new String(entries.get(prefix + META), StandardCharsets.UTF_8)));
	}

	/** The services as a services zip, with a Services/Meta.json that lists them. */
	synchronized byte[] exportServices(List<Service> list) throws IOException {
		Map<String, byte[]> entries = new LinkedHashMap<>();
		JSONObject meta = new JSONObject();
		for (String key : META_LISTS) {
			meta.put(key, new JSONArray());
		}
		for (Service service : list) {
			meta.getJSONArray(service.list).put(new JSONObject().put("name", service.name).put("version", service.version));
			service.files.forEach((path, content) ->
					entries.put("Services/" + service.folder + "/" + service.name + "/" + service.version + "/" + path, content));
		}
		entries.put("Services/" + META, json(meta));
		return zip(entries);
	}

	private List<Service> storeServices(Map<String, Map<String, byte[]>> serviceFiles, JSONObject meta) {
		List<Service> stored = new ArrayList<>();
		for (Map.Entry<String, Map<String, byte[]>> entry : serviceFiles.entrySet()) {
			String[] key = entry.getKey().split("/");
			Service service = services.get(key[1] + "/" + key[2]);
			if (service == null || !service.folder.equals(key[0])) {
				service = new Service(key[0], key[1], key[2]);
				services.put(key[1] + "/" + key[2], service);
			}
			service.list = SERVICE_FOLDERS.get(key[0]);
			for (String list : META_LISTS) {
				JSONArray named = meta.optJSONArray(list);
				for (int i = 0; named != null && i < named.length(); i++) {
					if (service.name.equals(named.getJSONObject(i).optString("name"))) {
						service.list = list;
					}
				}
			}
			service.files = entry.getValue();
			stored.add(service);
		}
		return stored;
	}

	synchronized Service service(String id) {
		for (Service service : services.values()) {
			if (service.id.equals(id)) {
				return service;
			}
		}
		return null;
	}

	/** The stored versions of the service with that name. */
	synchronized List<Service> serviceVersions(String name) {
		List<Service> versions = new ArrayList<>();
		for (Service service : services.values()) {
			if (service.name.equals(name)) {
				versions.add(service);
			}
		}
		return versions;
	}

	/**
	 * For an app version id, each of its services; for a service id, that service: name -> the next
	 * version by the upgrade type ("minor" 1.2 -> 1.3, "major" 1.2 -> 2.0) that is not stored yet.
	 */
	synchronized JSONObject upgradeVersions(String id, String upgradeType) {
		AppVersion version = version(id);
		Service single = service(id);
		if (version == null && single == null) {
			return null;
		}
		JSONObject map = new JSONObject();
		for (Service service : version != null ? version.services : List.of(single)) {
			String next = service.version;
			do {
				String[] parts = next.split("\\.");
				int major = Integer.parseInt(parts[0]);
				int minor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
				next = "major".equals(upgradeType) ? (major + 1) + ".0" : major + "." + (minor + 1);
			} while (services.containsKey(service.name + "/" + next));
			map.put(service.name, next);
		}
		return map;
	}

	/** Locks every service of the app version: each gets a lockConfig.json that locks all of it. */
	synchronized void lock(AppVersion version) {
		for (Service service : version.services) {
			service.files.put("lockConfig.json", json(new JSONObject().put("lockConfig", new JSONObject().put("locked", true))));
		}
	}

	synchronized List<Jar> jars() {
		return new ArrayList<>(jars.values());
	}

	/** The jar whose name matches, ignoring case, or null. */
	synchronized Jar jar(String name) {
		for (Jar jar : jars.values()) {
			if (jar.name.equalsIgnoreCase(name)) {
				return jar;
			}
		}
		return null;
	}

	synchronized Jar putJar(Jar jar) {
		jars.put(jar.id, jar);
		return jar;
	}

	synchronized boolean deleteJar(String id) {
		return jars.remove(id) != null;
	}

	static byte[] json(JSONObject json) {
		return json.toString(2).getBytes(StandardCharsets.UTF_8);
	}

	static Map<String, byte[]> unzip(byte[] zip) throws IOException {
		Map<String, byte[]> entries = new LinkedHashMap<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				if (!entry.isDirectory()) {
					entries.put(entry.getName().replace('\\', '/'), in.readAllBytes());
				}
			}
		}
		if (entries.isEmpty()) {
			throw new IllegalArgumentException("Not a zip, or an empty one.");
		}
		return entries;
	}

	static byte[] zip(Map<String, byte[]> entries) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(bytes)) {
			for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
				out.putNextEntry(new ZipEntry(entry.getKey()));
				out.write(entry.getValue());
				out.closeEntry();
			}
		}
		return bytes.toByteArray();
	}
}
