package stubs.cloud;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in for the cloud accounts, identity and workspace services (see CloudStandIn):
 * its settings, read from a JSON file such as stubs/cloud-standin.json. They name the port, the one
 * user and password it accepts, the account, the context paths, the console version, the devportal,
 * the health each component reports and the environments. A URL that starts with "/" is a path on
 * this stand-in and is answered as a full URL on the host and port the client used.
 */
final class Settings {

	private static final String PASSED = "PASSED";

	private final JSONObject json;

	Settings(JSONObject json) {
		this.json = json;
	}

	String host() {
		return json.optString("host", "127.0.0.1");
	}

	int port() {
		return json.optInt("port", 9090);
	}

	String user() {
		return json.getString("user");
	}

	String password() {
		return json.getString("password");
	}

	String accountId() {
		return String.valueOf(json.getJSONObject("account").get("id"));
	}

	String accountGuid() {
		return json.getJSONObject("account").getString("guid");
	}

	/** The context path of "identity", "console", "workspace" or "accounts", without slashes. */
	String contextPath(String component) {
		String fallback;
		switch (component) {
			case "identity": fallback = "authService"; break;
			case "console": fallback = "mfconsole"; break;
			case "workspace": fallback = "workspace"; break;
			case "accounts": fallback = "accounts"; break;
			default: throw new IllegalArgumentException(component);
		}
		JSONObject paths = json.optJSONObject("context_paths");
		return paths == null ? fallback : paths.optString(component, fallback);
	}

	/** The product version the console reports. */
	String version() {
		return json.getString("version");
	}

	/** The devportal path or URL; blank when no devportal is configured. */
	String devportal() {
		return json.optString("devportal", "");
	}

	/** Whether the accounts config names an OAuth login URL. */
	boolean oauthLogin() {
		return json.optBoolean("oauth_login", true);
	}

	/** What the shared component (identity, console, workspace, accounts, devportal) reports. */
	String health(String component) {
		JSONObject health = json.optJSONObject("health");
		return health == null ? PASSED : health.optString(component, PASSED);
	}

	List<JSONObject> environments() {
		List<JSONObject> envs = new ArrayList<>();
		JSONArray array = json.optJSONArray("environments");
		for (int i = 0; array != null && i < array.length(); i++) {
			envs.add(array.getJSONObject(i));
		}
		return envs;
	}

	/** What an admin console (server, kpns, emm, sync, logic) of the environment reports. */
	static String health(JSONObject env, String console) {
		JSONObject health = env.optJSONObject("health");
		return health == null ? PASSED : health.optString(console, PASSED);
	}

	/** The environment as the accounts API lists it, its URLs made absolute against base. */
	JSONObject environmentAnswer(JSONObject env, String base) {
		return new JSONObject()
				.put("name", env.getString("name"))
				.put("environment_guid", env.getString("guid"))
				.put("account_id", accountId())
				.put("allow_cloud_build", env.optBoolean("allow_cloud_build", false))
				.put("features", env.optJSONArray("features") == null ? new JSONArray() : env.getJSONArray("features"))
				.put("admin_consoles", absolute(env.optJSONObject("admin_consoles"), base))
				.put("base_urls", absolute(env.optJSONObject("base_urls"), base));
	}

	static String absolute(String url, String base) {
		return url.startsWith("/") ? base + url : url;
	}

	private static JSONObject absolute(JSONObject urls, String base) {
		JSONObject answer = new JSONObject();
		if (urls != null) {
			for (String key : urls.keySet()) {
				answer.put(key, absolute(urls.getString(key), base));
			}
		}
		return answer;
	}
}
