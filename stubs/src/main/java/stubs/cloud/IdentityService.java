package stubs.cloud;

import org.json.JSONObject;

/**
 * Part of the stand-in for the cloud services (see CloudStandIn): the identity service
 * (authService). It signs in the one configured user, refuses any other user or password, answers
 * the licence query with a refusal (the licence is never activated here) and reports its health, also
 * on its own URL.
 */
final class IdentityService {

	/** The code the licence query answers: anything but 0 means not activated. */
	static final int LICENSE_NOT_ACTIVATED = 1;

	private final CloudStandIn standIn;

	IdentityService(CloudStandIn standIn) {
		this.standIn = standIn;
	}

	void register(Router router) {
		String root = "/" + standIn.settings().contextPath("identity");
		router.open("POST", root + "/accounts/login", this::login);
		router.secured("GET", root + "/accounts/api/v1/license", this::license);
		router.open("GET", root + "/v1/manage/checkhealth",
				call -> Router.Reply.ok(new JSONObject().put("healthCheck", standIn.settings().health("identity"))));
		// the service's own URL (a console's environment_auth_url), which a console checks it can reach
		router.open("GET", root,
				call -> Router.Reply.ok(new JSONObject().put("healthCheck", standIn.settings().health("identity"))));
	}

	private Router.Reply login(Router.Call call) throws Exception {
		JSONObject body = call.json();
		Settings settings = standIn.settings();
		String user = body.optString("userid");
		if (!user.equalsIgnoreCase(settings.user()) || !settings.password().equals(body.optString("password"))) {
			return Router.Reply.error(401, "Invalid user id or password.");
		}
		String token = standIn.issueToken(settings.user());
		return Router.Reply.ok(new JSONObject()
				.put("claims_token", new JSONObject().put("value", token))
				.put("profile", new JSONObject().put("userid", settings.user())));
	}

	private Router.Reply license(Router.Call call) {
		return Router.Reply.ok(new JSONObject()
				.put("code", LICENSE_NOT_ACTIVATED)
				.put("message", "License is not activated for account " + standIn.settings().accountId() + "."));
	}
}
