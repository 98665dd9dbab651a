package stubs.cloud;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.time.Instant;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipFile;

import jdk.security.jarsigner.JarSigner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in for the cloud services (see CloudStandIn): an environment's EMM analytics
 * wrapping service, on the accounts API (environments/{env}/emm/analytics/app/create, status,
 * fetch, delete), with the accounts API's list of an account's environments and the Management
 * publish state of an app (environments/{env}/app/publish_status), which the wrap jobs ask for.
 *
 * A create sends a zip of the client binary (.apk or .ipa) with its keystore (.keystore for
 * Android, .p12 with a .mobileprovision for iOS) for an app published to the environment with the
 * app key and secret it names. The wrap job is done before the create answers: the binary gets an
 * analytics.json entry (app id, key, secret, service URL, SDK version, binary version; an iOS
 * binary also its embedded.mobileprovision) and is signed with the keystore's key (the Android
 * certificate alias and passphrase, or the .p12's key) as a jar is signed. The job then reports
 * Success, or Failed with the reason (the keystore does not open, no such alias, the binary is no
 * zip); fetch answers the wrapped binary and delete drops the job. An app counts as published to
 * Management when a native binary of it is published there ({app}_eas).
 */
final class EmmAnalyticsService {

	private static final String SUCCESS = "Success";
	private static final String FAILED = "Failed";

	/** One wrap job: its status, the reason it failed, or the wrapped binary. */
	private static final class WrapJob {
		final String status;
		final String error;
		final byte[] binary;

		WrapJob(String status, String error, byte[] binary) {
			this.status = status;
			this.error = error;
			this.binary = binary;
		}
	}

	private final CloudStandIn standIn;
	private final TenantApps tenants;
	/** "{environment guid}/{app id}/{platform}/{binary version}" -> job. */
	private final Map<String, WrapJob> jobs = new ConcurrentHashMap<>();

	EmmAnalyticsService(CloudStandIn standIn, TenantApps tenants) {
		this.standIn = standIn;
		this.tenants = tenants;
	}

	void register(Router router) {
		String api = "/" + standIn.settings().contextPath("accounts") + "/api/v1_0";
		String app = api + "/environments/{env}/emm/analytics/app";
		router.secured("POST", app + "/create", this::create);
		router.secured("GET", app + "/status", this::status);
		router.secured("GET", app + "/fetch", this::fetch);
		router.secured("DELETE", app + "/delete", this::delete);
		router.secured("GET", api + "/environments/{env}/app/publish_status", this::publishStatus);
		router.secured("GET", api + "/accounts/{guid}/environments", this::environments);
	}

	/** The environment with that guid if it has Management services, or null. */
	private JSONObject emmEnvironment(String guid) {
		JSONObject env = standIn.workspace().environment(guid);
		JSONObject urls = env == null ? null : env.optJSONObject("base_urls");
		return urls == null || !urls.has("emm") ? null : env;
	}

	private static Router.Reply refused(String message) {
		return Router.Reply.ok(new JSONObject().put("statusCode", 1).put("errorMessage", message));
	}

	private static String jobKey(String envGuid, String appId, String platform, String version) {
		return envGuid + "/" + appId + "/" + platform + "/" + version;
	}

	private static String text(Map<String, Multipart.Part> parts, String name) {
		return parts.containsKey(name) ? parts.get(name).text() : "";
	}

	private Router.Reply create(Router.Call call) throws Exception {
		JSONObject env = emmEnvironment(call.param("env"));
		if (env == null) {
			return refused("Environment " + call.param("env") + " has no Management services");
		}
		Map<String, Multipart.Part> parts = Multipart.parse(call);
		for (String name : new String[] {"files", "appId", "appVersion", "appKey", "appSecret", "serviceURL", "platformType",
				"keyStorePassPhrase"}) {
			if (text(parts, name).isBlank()) {
				return refused("The " + name + " part is missing");
			}
		}
		String platform = text(parts, "platformType");
		if (!platform.startsWith("android") && !platform.startsWith("ios")) {
			return refused("Unknown platform " + platform);
		}
		String appId = text(parts, "appId");
		synchronized (tenants) {
			TenantApps.TenantApp app = tenants.app(appId, env.getString("guid"));
			if (app == null || !app.appKey.equals(text(parts, "appKey")) || !app.appSecret.equals(text(parts, "appSecret"))) {
				return refused("App " + appId + " is not published to " + env.getString("name") + " with the given app key and secret");
			}
		}
		WrapJob job;
		try {
			job = new WrapJob(SUCCESS, null, wrap(parts, platform.startsWith("android")));
		} catch (Exception e) {
			job = new WrapJob(FAILED, e.getMessage(), null);
		}
		jobs.put(jobKey(env.getString("guid"), appId, platform, text(parts, "appVersion")), job);
		return Router.Reply.ok(new JSONObject().put("statusCode", 0).put("message", "Wrap job of " + platform + " binary "
				+ text(parts, "appVersion") + " started"));
	}

	/** The binary of the files zip with its analytics entry, signed with the key of the keystore sent with it. */
	private static byte[] wrap(Map<String, Multipart.Part> parts, boolean android) throws Exception {
		Map<String, byte[]> files = Workspace.unzip(parts.get("files").content);
		String binaryName = file(files, android ? ".apk" : ".ipa");
		String keystoreName = file(files, android ? ".keystore" : ".p12");
		String profileName = android ? null : file(files, ".mobileprovision");

		KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
		char[] storePass = text(parts, "keyStorePassPhrase").toCharArray();
		try {
			keystore.load(new ByteArrayInputStream(files.get(keystoreName)), storePass);
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot open the keystore " + keystoreName + " with the given passphrase: " + e.getMessage());
		}
		String alias = android ? text(parts, "certificateAlias") : null;
		for (String name : Collections.list(keystore.aliases())) {
			alias = alias == null && keystore.isKeyEntry(name) ? name : alias;
		}
		if (alias == null || !keystore.isKeyEntry(alias)) {
			throw new IllegalArgumentException("The keystore " + keystoreName + " holds no key " + (alias == null ? "" : "named " + alias));
		}
		Key key;
		try {
			key = keystore.getKey(alias, android ? text(parts, "certificatePassPhrase").toCharArray() : storePass);
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot read the key " + alias + " with the given passphrase: " + e.getMessage());
		}

		Map<String, byte[]> binary = Workspace.unzip(files.get(binaryName));
		if (binary.isEmpty()) {
			throw new IllegalArgumentException(binaryName + " is not an " + (android ? "APK" : "IPA"));
		}
		Map<String, byte[]> wrapped = new LinkedHashMap<>();
		binary.forEach((name, content) -> {
			if (!name.matches("(?i)META-INF/(MANIFEST\\.MF|[^/]+\\.(SF|RSA|DSA|EC))")) {
				wrapped.put(name, content);
			}
		});
		String folder = android ? "assets/" : binary.keySet().stream().filter(name -> name.matches("Payload/[^/]+\\.app/.*"))
				.map(name -> name.substring(0, name.indexOf(".app/") + 5)).findFirst().orElse("");
		JSONObject analytics = new JSONObject()
				.put("appId", text(parts, "appId"))
				.put("appKey", text(parts, "appKey"))
				.put("appSecret", text(parts, "appSecret"))
				.put("serviceURL", text(parts, "serviceURL"))
				.put("sdkVersion", text(parts, "mfSDKVersion"))
				.put("appVersion", text(parts, "appVersion"))
				.put("platformType", text(parts, "platformType"))
				.put("wrappedAt", Instant.now().toString());
		wrapped.put(folder + "analytics.json", Workspace.json(analytics));
		if (profileName != null) {
			wrapped.put(folder + "embedded.mobileprovision", files.get(profileName));
		}

		Path unsigned = Files.createTempFile("wrap", ".zip");
		try {
			Files.write(unsigned, Workspace.zip(wrapped));
			JarSigner signer = new JarSigner.Builder((PrivateKey) key, CertificateFactory.getInstance("X.509")
					.generateCertPath(Arrays.asList(keystore.getCertificateChain(alias)))).build();
			ByteArrayOutputStream signed = new ByteArrayOutputStream();
			try (ZipFile zip = new ZipFile(unsigned.toFile())) {
				signer.sign(zip, signed);
			}
			return signed.toByteArray();
		} finally {
			Files.deleteIfExists(unsigned);
		}
	}

	/** The name of the one file of the zip with that ending. */
	private static String file(Map<String, byte[]> files, String ending) {
		return files.keySet().stream().filter(name -> name.toLowerCase().endsWith(ending)).findFirst()
				.orElseThrow(() -> new IllegalArgumentException("No " + ending + " file was sent"));
	}

	private WrapJob job(Router.Call call) {
		return jobs.get(jobKey(call.param("env"), call.query("appId"), call.query("platformType"), call.query("appVersion")));
	}

	private static Router.Reply noJob(Router.Call call) {
		return Router.Reply.error(404, "No wrap job of app " + call.query("appId") + " for " + call.query("platformType")
				+ " binary " + call.query("appVersion"));
	}

	private Router.Reply status(Router.Call call) {
		WrapJob job = job(call);
		if (job == null) {
			return noJob(call);
		}
		JSONObject answer = new JSONObject().put("appWrappingStatus", job.status);
		return Router.Reply.ok(job.error == null ? answer : answer.put("errorMessage", job.error));
	}

	private Router.Reply fetch(Router.Call call) {
		WrapJob job = job(call);
		if (job == null || job.binary == null) {
			return noJob(call);
		}
		return new Router.Reply(200, "application/octet-stream", job.binary);
	}

	private Router.Reply delete(Router.Call call) {
		return jobs.remove(jobKey(call.param("env"), call.query("appId"), call.query("platformType"), call.query("appVersion"))) == null
				? noJob(call) : Router.Reply.ok(new JSONObject().put("statusCode", 0));
	}

	/** 400 unless a native binary of the app (externalId) is published to the environment's Management services. */
	private Router.Reply publishStatus(Router.Call call) {
		synchronized (tenants) {
			TenantApps.TenantApp app = tenants.app(call.query("externalId") + "_eas", call.param("env"));
			if (app != null && app.versions.values().stream().anyMatch(release -> !release.binaries.isEmpty())) {
				return Router.Reply.ok(new JSONObject().put("appId", app.appId).put("publishStatus", "Published"));
			}
		}
		return Router.Reply.error(400, "App " + call.query("externalId") + " is not published to Management on " + call.param("env"));
	}

	private Router.Reply environments(Router.Call call) {
		Settings settings = standIn.settings();
		if (!settings.accountGuid().equals(call.param("guid"))) {
			return Router.Reply.error(404, "No account " + call.param("guid"));
		}
		JSONArray envs = new JSONArray();
		settings.environments().forEach(env -> envs.put(settings.environmentAnswer(env, call.base())));
		return Router.Reply.ok(envs);
	}
}
