package stubs.cloud;

import java.util.Map;

import org.json.JSONObject;

/**
 * Part of the stand-in for the cloud services (see CloudStandIn): the console (mfconsole) health
 * check with the product version, the devportal health check, and the health check of each admin
 * console an environment lists (server, kpns, emm, sync, logic) whose URL is a path on this
 * stand-in. Each answers what the settings say for it (PASSED unless set otherwise).
 */
final class ConsoleService {

	/** The path the CLI appends to each kind of admin console for its health check. */
	private static final Map<String, String> ADMIN_HEALTH_PATHS = Map.of(
			"server", "healthcheck",
			"kpns", "service/healthcheck/json",
			"emm", "healthcheck",
			"sync", "healthcheck",
			"logic", "api/v1/healthcheck");

	private final CloudStandIn standIn;

	ConsoleService(CloudStandIn standIn) {
		this.standIn = standIn;
	}

	void register(Router router) {
		Settings settings = standIn.settings();
		router.open("GET", "/" + settings.contextPath("console") + "/health_check",
				call -> Router.Reply.ok(new JSONObject()
						.put("portal", settings.health("console"))
						.put("version", settings.version())));

		if (settings.devportal().startsWith("/")) {
			router.open("GET", settings.devportal() + "/healthcheck", call -> healthy(settings.health("devportal")));
		}

		for (JSONObject env : settings.environments()) {
			JSONObject consoles = env.optJSONObject("admin_consoles");
			if (consoles == null) {
				continue;
			}
			for (String kind : consoles.keySet()) {
				String url = consoles.getString(kind);
				String healthPath = ADMIN_HEALTH_PATHS.get(kind.toLowerCase());
				if (url.startsWith("/") && healthPath != null) {
					router.open("GET", url + "/" + healthPath, call -> healthy(Settings.health(env, kind)));
				}
			}
		}
	}

	private static Router.Reply healthy(String status) {
		return Router.Reply.ok(new JSONObject().put("healthCheck", status));
	}
}
