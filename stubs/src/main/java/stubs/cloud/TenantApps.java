package stubs.cloud;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in for the cloud services (see CloudStandIn): the apps the identity service's
 * tenant knows, one per app base id and environment ({base id}_eas for the native binaries of an
 * app), with their app id, key and secret, default version and the publish state of each version.
 * A publish, unpublish or native (un)publish is a list of steps; each time the state of the app is
 * read (as the command-line tool polls), one step of each operation in progress is done, and after
 * the last one the version is published (with what the publish sent), or gone. A cancel turns an
 * operation in progress into an error. Each publish also records a snapshot of the app in the
 * environment, with the app zip it published as its deployment package.
 */
final class TenantApps {

	static final String IN_PROGRESS = "inprogress";
	static final String PUBLISHED = "published";
	static final String ERROR = "error";

	static final class TenantApp {
		final String appId = UUID.randomUUID().toString();
		final String baseId;
		final String envGuid;
		final String name;
		String appKey = secret();
		String appSecret = secret();
		String secAppKey = secret();
		String secAppSecret = secret();
		String defaultVersion;
		final Map<String, Release> versions = new LinkedHashMap<>();

		TenantApp(String baseId, String envGuid, String name) {
			this.baseId = baseId;
			this.envGuid = envGuid;
			this.name = name;
		}

		boolean isEas() {
			return baseId.endsWith("_eas");
		}
	}

	/** One version of a tenant app: what is published of it and the operation running on it. */
	static final class Release {
		final String version;
		String status = IN_PROGRESS;
		/** publish, unpublish, native-publish or native-unpublish. */
		String operation;
		final List<String> steps = new ArrayList<>();
		int done;
		final JSONArray summary = new JSONArray();
		/** The published app zip, and what a publish in progress sends. */
		Map<String, byte[]> content;
		Map<String, byte[]> pendingContent;
		/** The name of the published web binary (without extension), or null. */
		String webApp;
		String pendingWebApp;
		/** Native binaries: channel -> binary version published, and those a native operation is on. */
		final Map<String, String> binaries = new LinkedHashMap<>();
		Map<String, String> pendingBinaries;
		/** The snapshot of the publish in progress. */
		Snapshot snapshot;

		Release(String version) {
			this.version = version;
		}
	}

	static final class Snapshot {
		final JSONObject listed;
		final byte[] deploymentPackage;

		Snapshot(JSONObject listed, byte[] deploymentPackage) {
			this.listed = listed;
			this.deploymentPackage = deploymentPackage;
		}
	}

	/** "{base id}/{environment guid}" -> tenant app. */
	private final Map<String, TenantApp> apps = new LinkedHashMap<>();
	/** "{workspace app version id}/{environment guid}" -> snapshots, oldest first. */
	private final Map<String, List<Snapshot>> snapshots = new LinkedHashMap<>();

	private static String secret() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	synchronized TenantApp app(String baseId, String envGuid) {
		return apps.get(baseId + "/" + envGuid);
	}

	synchronized TenantApp create(String baseId, String envGuid, String name) {
		return apps.computeIfAbsent(baseId + "/" + envGuid, key -> new TenantApp(baseId, envGuid, name));
	}

	synchronized TenantApp appById(String appId) {
		for (TenantApp app : apps.values()) {
			if (app.appId.equals(appId)) {
				return app;
			}
		}
		return null;
	}

	/** The tenant apps of the base id in every environment. */
	synchronized List<TenantApp> apps(String baseId) {
		List<TenantApp> list = new ArrayList<>();
		for (TenantApp app : apps.values()) {
			if (app.baseId.equals(baseId)) {
				list.add(app);
			}
		}
		return list;
	}

	/**
	 * Starts an operation on the version; null when another one is in progress on it. A publish
	 * sends content (and a web binary); a native one the channels and binary versions.
	 */
	synchronized Release start(TenantApp app, String version, String operation, List<String> steps,
			Map<String, byte[]> content, String webApp, Map<String, String> binaries) {
		Release release = app.versions.get(version);
		if (release != null && IN_PROGRESS.equals(release.status)) {
			return null;
		}
		if (release == null) {
			release = new Release(version);
			app.versions.put(version, release);
		}
		release.status = IN_PROGRESS;
		release.operation = operation;
		release.steps.clear();
		release.steps.addAll(steps);
		release.done = 0;
		release.summary.clear();
		release.pendingContent = content;
		release.pendingWebApp = webApp;
		release.pendingBinaries = binaries;
		release.snapshot = null;
		return release;
	}

	/** Records the snapshot of a publish just started. */
	synchronized void snapshot(TenantApp app, Release release, String appVersionId, String user, byte[] deploymentPackage) {
		List<Snapshot> list = snapshots.computeIfAbsent(appVersionId + "/" + app.envGuid, key -> new ArrayList<>());
		release.snapshot = new Snapshot(new JSONObject()
				.put("id", UUID.randomUUID().toString())
				.put("name", app.name + "_" + release.version + "_" + (list.size() + 1))
				.put("published_at_utc", Instant.now().toString())
				.put("status", "In Progress")
				.put("published_by", user), deploymentPackage);
		list.add(release.snapshot);
	}

	synchronized List<Snapshot> snapshots(String appVersionId, String envGuid) {
		return new ArrayList<>(snapshots.getOrDefault(appVersionId + "/" + envGuid, List.of()));
	}

	/** One step of each operation in progress on the app; after the last one the operation takes effect. */
	synchronized void advance(TenantApp app) {
		for (Release release : new ArrayList<>(app.versions.values())) {
			if (!IN_PROGRESS.equals(release.status)) {
				continue;
			}
			release.summary.put(new JSONObject().put("log", release.steps.get(release.done)).put("success", true).put("details", ""));
			release.done++;
			if (release.done == release.steps.size()) {
				finish(app, release);
			}
		}
	}

	private void finish(TenantApp app, Release release) {
		release.status = PUBLISHED;
		switch (release.operation) {
			case "publish":
				release.content = release.pendingContent;
				release.webApp = release.pendingWebApp;
				if (release.snapshot != null) {
					release.snapshot.listed.put("status", "Success");
				}
				break;
			case "native-publish":
				release.binaries.putAll(release.pendingBinaries);
				break;
			case "native-unpublish":
				release.binaries.keySet().removeAll(release.pendingBinaries.keySet());
				if (!release.binaries.isEmpty()) {
					break;
				}
				// no binary left: the version is no longer published
			default:
				app.versions.remove(release.version);
		}
		if (app.versions.isEmpty()) {
			apps.remove(app.baseId + "/" + app.envGuid);
		} else if (app.defaultVersion == null || !app.versions.containsKey(app.defaultVersion)) {
			app.defaultVersion = app.versions.containsKey(release.version) ? release.version : app.versions.keySet().iterator().next();
		}
	}

	/** Stops the operation in progress on the version with an error; false if none is. */
	synchronized boolean cancel(TenantApp app, String version) {
		Release release = app.versions.get(version);
		if (release == null || !IN_PROGRESS.equals(release.status)) {
			return false;
		}
		release.status = ERROR;
		release.summary.put(new JSONObject().put("log", "Cancelled " + release.operation).put("success", false)
				.put("details", "Cancelled before: " + release.steps.get(release.done)));
		if (release.snapshot != null) {
			release.snapshot.listed.put("status", "Cancelled");
		}
		return true;
	}
}
