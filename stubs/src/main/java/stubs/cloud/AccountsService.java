package stubs.cloud;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in for the cloud services (see CloudStandIn): the accounts API
 * ({console}/accounts/api/v1_0) and its health check. It lists the configured account and
 * environments, tells who is signed in, serves the accounts config, and runs diagnostics: a
 * collection run records what the stand-in knows at that moment under a new run id, and the
 * download of that id is a zip built from that record.
 */
final class AccountsService {

	private final CloudStandIn standIn;
	/** Diagnostics runs by run id. */
	private final Map<String, JSONObject> diagnosticRuns = new ConcurrentHashMap<>();

	AccountsService(CloudStandIn standIn) {
		this.standIn = standIn;
	}

	void register(Router router) {
		Settings settings = standIn.settings();
		String root = "/" + settings.contextPath("accounts");
		String api = root + "/api/v1_0";
		router.secured("GET", api + "/accounts", this::accounts);
		router.secured("GET", api + "/whoami", this::whoami);
		router.open("GET", api + "/accounts/config", this::config);
		router.secured("GET", api + "/environments", call -> Router.Reply.ok(environments(call.base())));
		router.secured("POST", api + "/accounts/{guid}/collectDiagnostics", this::collectDiagnostics);
		router.secured("GET", api + "/accounts/{guid}/downloadDiagnostics/{runId}", this::downloadDiagnostics);
		router.open("GET", root + "/health_check",
				call -> Router.Reply.ok(new JSONObject().put("healthCheck", settings.health("accounts"))));
	}

	private String identityUrl(String base) {
		return base + "/" + standIn.settings().contextPath("identity");
	}

	private JSONArray environments(String base) {
		JSONArray envs = new JSONArray();
		for (JSONObject env : standIn.settings().environments()) {
			envs.put(standIn.settings().environmentAnswer(env, base));
		}
		return envs;
	}

	private Router.Reply accounts(Router.Call call) {
		Settings settings = standIn.settings();
		return Router.Reply.ok(new JSONArray().put(new JSONObject()
				.put("account_id", settings.accountId())
				.put("account_guid", settings.accountGuid())
				.put("auth_url", identityUrl(call.base()))));
	}

	private Router.Reply whoami(Router.Call call) {
		JSONObject answer = new JSONObject()
				.put("userid", call.user)
				.put("account_ids", new JSONArray().put(standIn.settings().accountId()));
		String devportal = standIn.settings().devportal();
		if (!devportal.isEmpty()) {
			answer.put("dev_portal_base_url", Settings.absolute(devportal, call.base()));
		}
		return Router.Reply.ok(answer);
	}

	private Router.Reply config(Router.Call call) {
		JSONObject answer = new JSONObject()
				.put("account_id", standIn.settings().accountId())
				.put("auth_url", identityUrl(call.base()));
		if (standIn.settings().oauthLogin()) {
			answer.put("oauth_login_url", identityUrl(call.base()) + "/accounts/login");
		}
		return Router.Reply.ok(answer);
	}

	private Router.Reply collectDiagnostics(Router.Call call) {
		if (!standIn.settings().accountGuid().equals(call.param("guid"))) {
			return Router.Reply.error(404, "No account " + call.param("guid"));
		}
		String runId = UUID.randomUUID().toString();
		diagnosticRuns.put(runId, new JSONObject()
				.put("runId", runId)
				.put("account_id", standIn.settings().accountId())
				.put("account_guid", call.param("guid"))
				.put("requested_by", call.user)
				.put("request_id", String.valueOf(call.header("X-Voltmx-RequestId")))
				.put("collected_at", Instant.now().toString())
				.put("environments", environments(call.base()))
				.put("health", health()));
		return Router.Reply.ok(new JSONObject().put("runId", runId));
	}

	/** What every component reports at this moment. */
	private JSONObject health() {
		Settings settings = standIn.settings();
		JSONObject health = new JSONObject();
		for (String component : new String[] {"identity", "console", "workspace", "accounts", "devportal"}) {
			health.put(component, settings.health(component));
		}
		for (JSONObject env : settings.environments()) {
			JSONObject envHealth = new JSONObject();
			JSONObject consoles = env.optJSONObject("admin_consoles");
			for (String kind : consoles == null ? new JSONObject().keySet() : consoles.keySet()) {
				envHealth.put(kind, Settings.health(env, kind));
			}
			health.put(env.getString("name"), envHealth);
		}
		return health;
	}

	private Router.Reply downloadDiagnostics(Router.Call call) throws IOException {
		JSONObject run = diagnosticRuns.get(call.param("runId"));
		if (run == null || !run.getString("account_guid").equals(call.param("guid"))) {
			return Router.Reply.error(404, "No diagnostics run " + call.param("runId"));
		}
		String folder = "diagnostics-" + run.getString("runId") + "/";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			JSONObject summary = new JSONObject(run, JSONObject.getNames(run));
			summary.remove("environments");
			summary.remove("health");
			addEntry(zip, folder + "run.json", summary.toString(2));
			addEntry(zip, folder + "environments.json", run.getJSONArray("environments").toString(2));
			addEntry(zip, folder + "health.json", run.getJSONObject("health").toString(2));
		}
		return Router.Reply.file(folder.substring(0, folder.length() - 1) + ".zip", "application/zip", bytes.toByteArray());
	}

	private static void addEntry(ZipOutputStream zip, String name, String content) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(content.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
	}
}
