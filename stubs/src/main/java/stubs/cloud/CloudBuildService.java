package stubs.cloud;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in for the cloud services (see CloudStandIn): the cloud build service of an
 * environment that allows cloud builds (accounts API environments/{env}/app_factory, told apart by
 * operation_type) and the object store (S3) its signed URLs point at, served by the stand-in
 * itself at /s3/{key}: a URL carries its method, expiry and an HMAC-SHA256 signature, and a
 * request with another method, after the expiry or with a wrong signature is refused (403).
 *
 * upload_project (project_name) answers a new build identifier and a signed PUT URL for the
 * project's source zip; build_project (build_identifier, parameters) queues the build of an
 * uploaded project and answers its queue id and the signed URL of its status.json; build_status
 * signs that URL again; cancel_build (queue_id) stops a build that has not ended; download_s3_keys
 * signs GET URLs for the keys asked for. A build waits half of cloud_build.duration_ms
 * (NOT_STARTED), works for the other half (IN_PROGRESS), then builds each platform and form factor
 * chosen by a parameter {android|ios}_{mobile|tablet|universal} = true (universal instead of the
 * other two) into {project}.apk or .ipa: the project's files with a build-info.json, and ends in
 * SUCCESS, or FAILED (no platform chosen, the upload is no zip). Its status.json and build log
 * are objects in the store.
 */
final class CloudBuildService {

	private static final String NOT_STARTED = "NOT_STARTED";
	private static final String IN_PROGRESS = "IN_PROGRESS";
	private static final String SUCCESS = "SUCCESS";
	private static final String FAILED = "FAILED";
	private static final String CANCELLED = "CANCELLED";
	private static final String[] PLATFORMS = {"android", "ios"};
	private static final String[] FORM_FACTORS = {"universal", "mobile", "tablet"};

	/** One build: the project uploaded for it and, once queued, its parameters, status and log. */
	private static final class Build {
		final String id = UUID.randomUUID().toString();
		final String project;
		String queueId;
		JSONArray parameters;
		String status = NOT_STARTED;
		final List<String> log = new ArrayList<>();
		ScheduledFuture<?> next;

		Build(String project) {
			this.project = project;
		}
	}

	private final CloudStandIn standIn;
	private final long duration;
	private final long urlLifetime;
	private final byte[] signingKey = new byte[32];
	private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
	private final Map<String, Build> builds = new ConcurrentHashMap<>();
	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(task -> {
		Thread thread = new Thread(task, "cloud-standin-build");
		thread.setDaemon(true);
		return thread;
	});

	/** settings: duration_ms of a build (4000 unless set), url_ttl_seconds of a signed URL (900 unless set); may be null. */
	CloudBuildService(CloudStandIn standIn, JSONObject settings) {
		this.standIn = standIn;
		this.duration = settings == null ? 4000 : settings.optLong("duration_ms", 4000);
		this.urlLifetime = settings == null ? 900 : settings.optLong("url_ttl_seconds", 900);
		new SecureRandom().nextBytes(signingKey);
	}

	void register(Router router) {
		String api = "/" + standIn.settings().contextPath("accounts") + "/api/v1_0";
		router.secured("POST", api + "/environments/{env}/app_factory", this::appFactory);
		router.open("PUT", "/s3/{key}", this::putObject);
		router.open("GET", "/s3/{key}", this::getObject);
	}

	private Router.Reply appFactory(Router.Call call) throws Exception {
		JSONObject env = standIn.workspace().environment(call.param("env"));
		if (env == null || !env.optBoolean("allow_cloud_build", false)) {
			return Router.Reply.error(400, "Environment " + call.param("env") + " does not allow cloud builds");
		}
		JSONObject body = call.json();
		String operation = body.optString("operation_type");
		switch (operation) {
			case "upload_project":
				return uploadProject(call, body.optString("project_name"));
			case "build_project":
				return buildProject(call, body.optString("build_identifier"), body.optJSONArray("parameters"));
			case "build_status":
				Build build = builds.get(body.optString("build_identifier"));
				if (build == null || build.queueId == null) {
					return Router.Reply.error(404, "No build " + body.optString("build_identifier") + " was triggered");
				}
				return Router.Reply.ok(new JSONObject().put("build_identifier", build.id)
						.put("status_url", sign(call, "GET", statusKey(build))));
			case "cancel_build":
				return cancel(body.optString("queue_id"));
			case "download_s3_keys":
				JSONArray urls = new JSONArray();
				JSONArray keys = body.optJSONArray("keys") == null ? new JSONArray() : body.getJSONArray("keys");
				for (int i = 0; i < keys.length(); i++) {
					urls.put(new JSONObject().put("key", keys.getString(i)).put("value", sign(call, "GET", keys.getString(i))));
				}
				return Router.Reply.ok(new JSONObject().put("signedurl", urls));
			default:
				return Router.Reply.error(400, "Unknown operation_type " + operation);
		}
	}

	private Router.Reply uploadProject(Router.Call call, String project) throws Exception {
		if (project.isBlank()) {
			return Router.Reply.error(400, "The project_name is missing");
		}
		Build build = new Build(project);
		builds.put(build.id, build);
		return Router.Reply.ok(new JSONObject().put("build_identifier", build.id).put("project_name", project)
				.put("upload_url", sign(call, "PUT", sourceKey(build))));
	}

	private Router.Reply buildProject(Router.Call call, String buildId, JSONArray parameters) throws Exception {
		Build build = builds.get(buildId);
		if (build == null || !objects.containsKey(sourceKey(build))) {
			return Router.Reply.error(400, "No project was uploaded for build " + buildId);
		}
		synchronized (build) {
			if (build.queueId != null) {
				return Router.Reply.error(400, "Build " + buildId + " is already queued as " + build.queueId);
			}
			build.queueId = UUID.randomUUID().toString();
			build.parameters = parameters == null ? new JSONArray() : parameters;
			build.log.add(Instant.now() + " Build " + build.id + " of " + build.project + " queued as " + build.queueId);
			writeStatus(build);
			build.next = executor.schedule(() -> start(build), duration / 2, TimeUnit.MILLISECONDS);
		}
		return Router.Reply.ok(new JSONObject().put("build_identifier", build.id).put("queue_id", build.queueId)
				.put("status_url", sign(call, "GET", statusKey(build))));
	}

	private void start(Build build) {
		synchronized (build) {
			if (!build.status.equals(NOT_STARTED)) {
				return;
			}
			build.status = IN_PROGRESS;
			build.log.add(Instant.now() + " Build started");
			writeStatus(build);
			build.next = executor.schedule(() -> finish(build), duration - duration / 2, TimeUnit.MILLISECONDS);
		}
	}

	/** Builds the chosen platforms and form factors from the uploaded project. */
	private void finish(Build build) {
		synchronized (build) {
			if (!build.status.equals(IN_PROGRESS)) {
				return;
			}
			try {
				Map<String, byte[]> source = Workspace.unzip(objects.get(sourceKey(build)));
				if (source.isEmpty()) {
					throw new IllegalArgumentException("The uploaded project is not a zip of files");
				}
				List<String[]> chosen = chosen(build);
				if (chosen.isEmpty()) {
					throw new IllegalArgumentException("No platform chosen: set one of android_mobile, android_tablet, "
							+ "android_universal, ios_mobile, ios_tablet or ios_universal to true");
				}
				for (String[] target : chosen) {
					Map<String, byte[]> binary = new LinkedHashMap<>(source);
					binary.put("build-info.json", Workspace.json(new JSONObject().put("project", build.project)
							.put("build_identifier", build.id).put("platform", target[0]).put("form_factor", target[1])
							.put("parameters", build.parameters).put("built_at", Instant.now().toString())));
					byte[] built = Workspace.zip(binary);
					objects.put(artifactKey(build, target[0], target[1]), built);
					build.log.add(Instant.now() + " Built " + target[0] + " " + target[1] + ": " + artifactKey(build, target[0], target[1])
							+ " (" + built.length + " bytes, sha-256 " + HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(built)) + ")");
				}
				build.status = SUCCESS;
			} catch (Exception e) {
				build.log.add(Instant.now() + " " + e.getMessage());
				build.status = FAILED;
			}
			build.log.add(Instant.now() + " Build ended: " + build.status);
			writeStatus(build);
		}
	}

	private Router.Reply cancel(String queueId) {
		for (Build build : builds.values()) {
			synchronized (build) {
				if (!queueId.equals(build.queueId)) {
					continue;
				}
				if (!build.status.equals(NOT_STARTED) && !build.status.equals(IN_PROGRESS)) {
					return Router.Reply.error(400, "Build " + build.id + " has already ended: " + build.status);
				}
				build.next.cancel(false);
				build.status = CANCELLED;
				build.log.add(Instant.now() + " Build cancelled");
				writeStatus(build);
				return Router.Reply.ok(new JSONObject().put("queue_id", queueId).put("build_identifier", build.id).put("status", CANCELLED));
			}
		}
		return Router.Reply.error(404, "No build queued as " + queueId);
	}

	/** {platform, form factor} of each binary the parameters ask for. */
	private static List<String[]> chosen(Build build) {
		Map<String, Boolean> asked = new LinkedHashMap<>();
		for (int i = 0; i < build.parameters.length(); i++) {
			JSONObject parameter = build.parameters.optJSONObject(i);
			if (parameter != null) {
				asked.put(parameter.optString("name"), "true".equalsIgnoreCase(String.valueOf(parameter.opt("value"))));
			}
		}
		List<String[]> chosen = new ArrayList<>();
		for (String platform : PLATFORMS) {
			for (String formFactor : FORM_FACTORS) {
				if (asked.getOrDefault(platform + "_" + formFactor, false)) {
					chosen.add(new String[] {platform, formFactor});
					if (formFactor.equals("universal")) {
						break;
					}
				}
			}
		}
		return chosen;
	}

	private static String sourceKey(Build build) {
		return "projects/" + build.id + "/" + build.project + ".zip";
	}

	private static String statusKey(Build build) {
		return "builds/" + build.id + "/status.json";
	}

	private static String artifactKey(Build build, String platform, String formFactor) {
		return "builds/" + build.id + "/" + platform + "/" + formFactor + "/" + build.project + (platform.equals("ios") ? ".ipa" : ".apk");
	}

	/** The status.json of the build in the store, and its log. */
	private void writeStatus(Build build) {
		List<String[]> chosen = chosen(build);
		JSONArray platforms = new JSONArray();
		for (String platform : PLATFORMS) {
			JSONObject details = new JSONObject().put("platformType", platform)
					.put("logsLink", "builds/" + build.id + "/logs/" + build.project + "_build.log");
			boolean any = false;
			for (String formFactor : FORM_FACTORS) {
				boolean flagged = chosen.stream().anyMatch(target -> target[0].equals(platform) && target[1].equals(formFactor));
				any |= flagged;
				details.put(formFactor + "Flag", flagged)
						.put(formFactor + "Status", flagged ? build.status : "")
						.put(formFactor + "DownloadLink", flagged ? artifactKey(build, platform, formFactor) : "");
			}
			if (any) {
				platforms.put(new JSONObject().put(platform.toUpperCase(), details));
			}
		}
		objects.put(statusKey(build), Workspace.json(new JSONObject().put("build_identifier", build.id).put("queue_id", build.queueId)
				.put("status", build.status).put("platforms", platforms)));
		objects.put("builds/" + build.id + "/logs/" + build.project + "_build.log",
				(String.join("\n", build.log) + "\n").getBytes(StandardCharsets.UTF_8));
	}

	/** A URL on this stand-in for the method on the key, good for url_ttl_seconds. */
	private String sign(Router.Call call, String method, String key) throws Exception {
		long expires = Instant.now().getEpochSecond() + urlLifetime;
		return call.base() + "/s3/" + URLEncoder.encode(key, StandardCharsets.UTF_8) + "?expires=" + expires
				+ "&signature=" + signature(method, key, expires);
	}

	private String signature(String method, String key, long expires) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(signingKey, "HmacSHA256"));
		return HexFormat.of().formatHex(mac.doFinal((method + "\n" + key + "\n" + expires).getBytes(StandardCharsets.UTF_8)));
	}

	/** null when the request's signature is good for its method and key and has not expired, else the refusal. */
	private Router.Reply refusal(Router.Call call, String method) throws Exception {
		String expires = call.query("expires");
		String signature = call.query("signature");
		if (expires == null || signature == null || !expires.matches("\\d{1,18}")) {
			return Router.Reply.error(403, "Not a signed URL");
		}
		if (Long.parseLong(expires) < Instant.now().getEpochSecond()) {
			return Router.Reply.error(403, "The signed URL has expired");
		}
		if (!MessageDigest.isEqual(signature(method, call.param("key"), Long.parseLong(expires)).getBytes(StandardCharsets.UTF_8),
				signature.getBytes(StandardCharsets.UTF_8))) {
			return Router.Reply.error(403, "The signature does not match");
		}
		return null;
	}

	private Router.Reply putObject(Router.Call call) throws Exception {
		Router.Reply refusal = refusal(call, "PUT");
		if (refusal != null) {
			return refusal;
		}
		objects.put(call.param("key"), call.body());
		return new Router.Reply(200, "text/plain", new byte[0]);
	}

	private Router.Reply getObject(Router.Call call) throws Exception {
		Router.Reply refusal = refusal(call, "GET");
		if (refusal != null) {
			return refusal;
		}
		byte[] object = objects.get(call.param("key"));
		return object == null ? Router.Reply.error(404, "No object " + call.param("key"))
				: new Router.Reply(200, call.param("key").endsWith(".json") ? "application/json" : "application/octet-stream", object);
	}
}
