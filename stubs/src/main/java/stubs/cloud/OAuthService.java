package stubs.cloud;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in for the cloud services (see CloudStandIn): the admin console's sign-in. It
 * stands in for the Accounts server's OAuth 1.0a endpoints and the identity service's side of the
 * console's gateway.
 *
 * Accounts ({accounts}/oauth/): request_token, authorize (a form that checks the configured user and
 * password, then sends the browser back to the callback with oauth_token and verifier) and
 * access_token as scribe's OAuth 1.0a flow asks for them, each checked against the HMAC-SHA1
 * signature of the configured consumer key and secret; with an access token: api/v1_0/whoami,
 * api/v1_0/environments/{guid} and logout (which ends the access token and the claims tokens
 * issued for it). A console points its server_environment row at it with account_auth_url =
 * {base}/accounts/oauth/, account_api_base_url = {base}/accounts/oauth/api/v1_0, account_ui_base_url
 * = {base}/accounts/oauth/logout and environment_auth_url = {base}/authService.
 *
 * Identity ({identity}): oauth/handshake exchanges a user id and the OAuth header signed for that
 * user's whoami for a claims token (a JWT signed by this stand-in); with a claims token (or an
 * identity token of the sign-in, accounts/login) in
 * X-Voltmx-Authorization: api/v1/claims (with single_session=true only the user's latest token
 * passes), api/v1/authorize, api/v1/services/apps, api/v1/apps/{id}/providers and
 * api/v1/providers, read from the apps and providers of the settings' "oauth" block; login signs in
 * to one of those apps by its key and secret (and the configured user for a provider login); and
 * api/v1/environments/{guid}/trusted_server names the environment's server URL.
 */
final class OAuthService {

	private static final Pattern HEADER_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
	private static final String DEV_PORTAL_ROLE = "dev_portal";
	private static final long CLAIMS_LIFETIME_SECONDS = 3600;

	/** A request token: its secret and callback, and once the user signs in, the user and verifier. */
	private static final class RequestToken {
		final String secret = random();
		final String callback;
		String user;
		String verifier;

		RequestToken(String callback) {
			this.callback = callback;
		}
	}

	/** An access token: its secret and user. */
	private static final class AccessToken {
		final String secret = random();
		final String user;

		AccessToken(String user) {
			this.user = user;
		}
	}

	/** A claims token: its user, the access token it came from (if any) and its expiry. */
	private static final class Claims {
		final String user;
		final String accessToken;
		final long expiresAt;

		Claims(String user, String accessToken, long expiresAt) {
			this.user = user;
			this.accessToken = accessToken;
			this.expiresAt = expiresAt;
		}
	}

	private final CloudStandIn standIn;
	private final JSONObject oauth;
	private final byte[] claimsKey = new byte[32];
	private final Map<String, RequestToken> requestTokens = new ConcurrentHashMap<>();
	private final Map<String, AccessToken> accessTokens = new ConcurrentHashMap<>();
	private final Map<String, Claims> claims = new ConcurrentHashMap<>();
	/** User (lower case) -> the claims token issued last to that user. */
	private final Map<String, String> latestClaims = new ConcurrentHashMap<>();
	private String whoamiPath;

	OAuthService(CloudStandIn standIn, JSONObject oauth) {
		this.standIn = standIn;
		this.oauth = oauth != null ? oauth : new JSONObject();
		new SecureRandom().nextBytes(claimsKey);
	}

	void register(Router router) {
		String accounts = "/" + standIn.settings().contextPath("accounts") + "/oauth";
		whoamiPath = accounts + "/api/v1_0/whoami";
		router.open("POST", accounts + "/request_token", this::requestToken);
		router.open("GET", accounts + "/authorize", this::authorizeForm);
		router.open("POST", accounts + "/authorize", this::authorize);
		router.open("POST", accounts + "/access_token", this::accessToken);
		router.open("GET", whoamiPath, this::whoami);
		router.open("GET", accounts + "/api/v1_0/environments/{guid}", this::environment);
		router.open("GET", accounts + "/logout", this::logout);
		String identity = "/" + standIn.settings().contextPath("identity");
		router.open("POST", identity + "/oauth/handshake", this::handshake);
		router.open("GET", identity + "/api/v1/claims", this::claims);
		router.open("POST", identity + "/api/v1/authorize", this::authorizeCall);
		router.open("GET", identity + "/api/v1/services/apps", this::appsOfService);
		router.open("GET", identity + "/api/v1/apps/{appId}/providers", this::providersOfApp);
		router.open("GET", identity + "/api/v1/providers", this::providersOfType);
		router.open("GET", identity + "/api/v1/environments/{guid}/trusted_server", this::trustedServer);
		router.open("POST", identity + "/login", this::appLogin);
	}

	// ---- Accounts: OAuth 1.0a

	private Router.Reply requestToken(Router.Call call) throws Exception {
		Map<String, String> params = verify(call, "POST", call.base() + path(call), null);
		if (params == null) {
			return error(401, "Invalid OAuth signature");
		}
		String token = random();
		RequestToken requestToken = new RequestToken(params.getOrDefault("oauth_callback", "oob"));
		requestTokens.put(token, requestToken);
		return form("oauth_token=" + token + "&oauth_token_secret=" + requestToken.secret + "&oauth_callback_confirmed=true");
	}

	private Router.Reply authorizeForm(Router.Call call) {
		String token = call.query("oauth_token");
		if (token == null || !requestTokens.containsKey(token)) {
			return error(404, "Unknown request token");
		}
		String page = "<html><body><form method=\"post\">"
				+ "<input type=\"hidden\" name=\"oauth_token\" value=\"" + token + "\">"
				+ "User: <input name=\"userid\"> Password: <input type=\"password\" name=\"password\">"
				+ "<input type=\"submit\" value=\"Sign in\"></form></body></html>";
		return new Router.Reply(200, "text/html", page.getBytes(StandardCharsets.UTF_8));
	}

	/** Checks the configured user and password and sends the browser back to the callback. */
	private Router.Reply authorize(Router.Call call) throws Exception {
		Map<String, String> form = call.form();
		RequestToken requestToken = requestTokens.get(form.getOrDefault("oauth_token", ""));
		if (requestToken == null) {
			return error(404, "Unknown request token");
		}
		Settings settings = standIn.settings();
		if (!settings.user().equalsIgnoreCase(form.getOrDefault("userid", ""))
				|| !settings.password().equals(form.get("password"))) {
			return error(401, "Invalid user id or password.");
		}
		requestToken.user = settings.user();
		requestToken.verifier = random();
		String callback = requestToken.callback;
		Router.Reply reply = new Router.Reply(302, "text/plain", new byte[0]);
		reply.headers.put("Location", callback + (callback.contains("?") ? "&" : "?") + "oauth_token="
				+ form.get("oauth_token") + "&verifier=" + requestToken.verifier);
		return reply;
	}

	private Router.Reply accessToken(Router.Call call) throws Exception {
		Map<String, String> header = oauthHeader(call.header("Authorization"));
		RequestToken requestToken = requestTokens.get(header.getOrDefault("oauth_token", ""));
		if (requestToken == null || requestToken.user == null) {
			return error(401, "Request token unknown or not authorized");
		}
		if (verify(call, "POST", call.base() + path(call), requestToken.secret) == null) {
			return error(401, "Invalid OAuth signature");
		}
		if (!requestToken.verifier.equals(header.get("oauth_verifier"))) {
			return error(401, "Invalid verifier");
		}
		requestTokens.remove(header.get("oauth_token"));
		String token = random();
		AccessToken accessToken = new AccessToken(requestToken.user);
		accessTokens.put(token, accessToken);
		return form("oauth_token=" + token + "&oauth_token_secret=" + accessToken.secret);
	}

	private Router.Reply whoami(Router.Call call) throws Exception {
		String user = signedUser(call, "GET", call.base() + path(call), call.header("Authorization"));
		if (user == null) {
			return error(401, "Invalid or ended access token");
		}
		return Router.Reply.ok(new JSONObject()
				.put("first_name", oauth.optString("first_name", user))
				.put("last_name", oauth.optString("last_name", ""))
				.put("primary_email", user)
				.put("accounts", new JSONArray().put(new JSONObject()
						.put("account_id", standIn.settings().accountId())
						.put("role", role()))));
	}

	private Router.Reply environment(Router.Call call) throws Exception {
		if (signedUser(call, "GET", call.base() + path(call), call.header("Authorization")) == null) {
			return error(401, "Invalid or ended access token");
		}
		JSONObject env = environment(call.param("guid"));
		return env == null ? error(404, "No environment " + call.param("guid"))
				: Router.Reply.ok(standIn.settings().environmentAnswer(env, call.base()));
	}

	private Router.Reply logout(Router.Call call) throws Exception {
		if (signedUser(call, "GET", call.base() + path(call), call.header("Authorization")) == null) {
			return error(401, "Invalid or ended access token");
		}
		String token = oauthHeader(call.header("Authorization")).get("oauth_token");
		accessTokens.remove(token);
		claims.values().removeIf(issued -> token.equals(issued.accessToken));
		return Router.Reply.ok(new JSONObject().put("message", "Signed out"));
	}

	// ---- identity

	/** A user id and the OAuth header signed for that user's whoami give a claims token. */
	private Router.Reply handshake(Router.Call call) throws Exception {
		String header = call.header("Authorization");
		String user = signedUser(call, "GET", call.base() + whoamiPath, header);
		if (user == null || !user.equalsIgnoreCase(call.form().getOrDefault("userid", ""))) {
			return error(401, "The signed Accounts header does not identify the user");
		}
		return Router.Reply.ok(issueClaims(user, oauthHeader(header).get("oauth_token"), "kony_accounts"));
	}

	private Router.Reply claims(Router.Call call) {
		String token = call.header(Router.AUTH_HEADER);
		Claims issued = liveClaims(token);
		if (issued == null) {
			return error(401, "Invalid or expired claims token");
		}
		if ("true".equals(call.query("single_session")) && !token.equals(latestClaims.get(issued.user.toLowerCase()))) {
			return error(401, "The session was ended by a later sign-in of " + issued.user);
		}
		JSONObject profile = profile(issued.user);
		return Router.Reply.ok(new JSONObject()
				.put("profile", profile)
				.put("app_attributes", new JSONObject())
				.put("user_attributes", new JSONObject().put("kony_accounts", new JSONObject()
						.put("email", issued.user).put("role", role())))
				.put("security_attributes", new JSONObject().put("kony_accounts", new JSONObject())));
	}

	/** A live claims token's user may call the console's APIs unless the user is a dev portal user only. */
	private Router.Reply authorizeCall(Router.Call call) throws Exception {
		if (liveClaims(call.header(Router.AUTH_HEADER)) == null) {
			return error(401, "Invalid or expired claims token");
		}
		Map<String, String> form = call.form();
		boolean authorized = !DEV_PORTAL_ROLE.equalsIgnoreCase(role());
		return Router.Reply.ok(new JSONObject().put("resource", form.get("resource")).put("method", form.get("method"))
				.put("authorized", authorized));
	}

	private Router.Reply appsOfService(Router.Call call) {
		if (liveClaims(call.header(Router.AUTH_HEADER)) == null) {
			return error(401, "Invalid or expired claims token");
		}
		String name = call.query("service_name");
		String type = call.query("service_type");
		String envGuid = call.query("env_guid");
		JSONArray answer = new JSONArray();
		for (JSONObject app : list("apps")) {
			if (envGuid != null && !envGuid.equals(app.optString("environment", envGuid))) {
				continue;
			}
			JSONArray services = app.optJSONArray("services", new JSONArray());
			for (int i = 0; i < services.length(); i++) {
				JSONObject service = services.getJSONObject(i);
				if ((name == null || name.equals(service.optString("name")))
						&& (type == null || type.equalsIgnoreCase(service.optString("type")))) {
					answer.put(new JSONObject().put("id", app.getString("id")).put("name", app.optString("name")));
					break;
				}
			}
		}
		return Router.Reply.ok(new JSONObject().put("apps", answer));
	}

	private Router.Reply providersOfApp(Router.Call call) {
		if (liveClaims(call.header(Router.AUTH_HEADER)) == null) {
			return error(401, "Invalid or expired claims token");
		}
		JSONObject app = app(call.param("appId"));
		if (app == null) {
			return error(404, "No app " + call.param("appId"));
		}
		JSONArray names = app.optJSONArray("providers", new JSONArray());
		JSONArray answer = new JSONArray();
		for (int i = 0; i < names.length(); i++) {
			answer.put(new JSONObject().put("name", names.getString(i)).put("type", providerType(names.getString(i))));
		}
		return Router.Reply.ok(new JSONObject().put("providers", answer));
	}

	private Router.Reply providersOfType(Router.Call call) {
		if (liveClaims(call.header(Router.AUTH_HEADER)) == null) {
			return error(401, "Invalid or expired claims token");
		}
		String type = call.query("type");
		JSONArray answer = new JSONArray();
		for (JSONObject provider : list("providers")) {
			if (type == null || type.equalsIgnoreCase(provider.optString("type"))) {
				answer.put(new JSONObject().put("name", provider.getString("name")).put("type", provider.optString("type")));
			}
		}
		return Router.Reply.ok(new JSONObject().put("providers", answer));
	}

	private Router.Reply trustedServer(Router.Call call) {
		JSONObject env = environment(call.param("guid"));
		String tenant = call.query("tenant");
		if (env == null || tenant != null && !tenant.isEmpty() && !tenant.equals(env.getString("name"))) {
			return error(404, "No environment " + call.param("guid") + " of tenant " + tenant);
		}
		JSONObject urls = env.optJSONObject("base_urls", new JSONObject());
		if (!urls.has("server")) {
			return error(404, "Environment " + env.getString("name") + " has no server");
		}
		return Router.Reply.ok(new JSONObject().put("url", Settings.absolute(urls.getString("server"), call.base())));
	}

	/** Signs in to an app by its key and secret; with a provider, as the configured user. */
	private Router.Reply appLogin(Router.Call call) throws Exception {
		JSONObject app = null;
		for (JSONObject candidate : list("apps")) {
			if (candidate.optString("app_key").equals(call.header("X-Voltmx-App-Key"))
					&& candidate.optString("app_secret").equals(call.header("X-Voltmx-App-Secret"))) {
				app = candidate;
			}
		}
		if (app == null) {
			return error(401, "Invalid app key or secret");
		}
		String provider = call.query("provider");
		if (provider == null) {
			return Router.Reply.ok(issueClaims("anonymous", null, null));
		}
		Map<String, String> form = call.form();
		Settings settings = standIn.settings();
		if (!app.optJSONArray("providers", new JSONArray()).toList().contains(provider)
				|| !settings.user().equalsIgnoreCase(form.getOrDefault("userid", ""))
				|| !settings.password().equals(form.get("password"))) {
			return error(401, "Invalid provider, user id or password");
		}
		return Router.Reply.ok(issueClaims(settings.user(), null, provider));
	}

	// ---- helpers

	private JSONObject issueClaims(String user, String accessToken, String provider) throws GeneralSecurityException {
		long now = Instant.now().getEpochSecond();
		JSONObject payload = new JSONObject()
				.put("jti", UUID.randomUUID().toString())
				.put("iat", now)
				.put("exp", now + CLAIMS_LIFETIME_SECONDS)
				.put("_acs", standIn.settings().accountId())
				.put("_prov_userid", user)
				.put("_first_name", oauth.optString("first_name", user))
				.put("_last_name", oauth.optString("last_name", ""));
		if (provider != null) {
			payload.put("_idp", provider);
		}
		String signingInput = base64Url(new JSONObject().put("alg", "HS256").put("typ", "JWT").toString())
				+ "." + base64Url(payload.toString());
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(claimsKey, "HmacSHA256"));
		String token = signingInput + "."
				+ Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(signingInput.getBytes(StandardCharsets.UTF_8)));
		claims.put(token, new Claims(user, accessToken, now + CLAIMS_LIFETIME_SECONDS));
		latestClaims.put(user.toLowerCase(), token);
		return new JSONObject()
				.put("claims_token", new JSONObject().put("value", token).put("exp", now + CLAIMS_LIFETIME_SECONDS))
				.put("profile", profile(user));
	}

	/**
	 * A claims token the handshake issued and still live, or an identity token of the identity
	 * service's sign-in (accounts/login, what the command-line tool sends) while its session lasts.
	 */
	private Claims liveClaims(String token) {
		Claims issued = token == null ? null : claims.get(token);
		if (issued == null && token != null && standIn.userOfToken(token) != null) {
			return new Claims(standIn.userOfToken(token), null, Long.MAX_VALUE);
		}
		return issued != null && issued.expiresAt > Instant.now().getEpochSecond() ? issued : null;
	}

	private JSONObject profile(String user) {
		return new JSONObject()
				.put("userid", user)
				.put("first_name", oauth.optString("first_name", user))
				.put("last_name", oauth.optString("last_name", ""))
				.put("email", user);
	}

	/** The user's role on the account, as whoami reports it. */
	private String role() {
		return oauth.optString("role", "admin");
	}

	/**
	 * @return the user of the live access token the request is signed with for the method and URL,
	 *         or null
	 */
	private String signedUser(Router.Call call, String method, String url, String authorization) throws Exception {
		AccessToken accessToken = accessTokens.get(oauthHeader(authorization).getOrDefault("oauth_token", ""));
		if (accessToken == null) {
			return null;
		}
		return verify(call, method, url, accessToken.secret, authorization) == null ? null : accessToken.user;
	}

	private Map<String, String> verify(Router.Call call, String method, String url, String tokenSecret) throws Exception {
		return verify(call, method, url, tokenSecret, call.header("Authorization"));
	}

	/**
	 * Checks the HMAC-SHA1 signature of an OAuth 1.0a request (RFC 5849): the method, the URL
	 * without its query and the sorted query, form and OAuth parameters, keyed with the consumer
	 * secret and the token secret.
	 *
	 * @return the OAuth parameters of the header when the consumer key and signature are right,
	 *         else null
	 */
	private Map<String, String> verify(Router.Call call, String method, String url, String tokenSecret,
			String authorization) throws Exception {
		Map<String, String> header = oauthHeader(authorization);
		String signature = header.remove("oauth_signature");
		header.remove("realm");
		if (signature == null || !oauth.optString("consumer_key").equals(header.get("oauth_consumer_key"))
				|| !"HMAC-SHA1".equals(header.get("oauth_signature_method"))) {
			return null;
		}
		List<String[]> params = new ArrayList<>();
		if (url.equals(call.base() + path(call))) {
			addAll(params, call.uri().getRawQuery());
			String contentType = call.header("Content-Type");
			if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
				addAll(params, new String(call.body(), StandardCharsets.UTF_8));
			}
		}
		header.forEach((key, value) -> params.add(new String[] {key, value}));
		params.sort((a, b) -> a[0].equals(b[0]) ? a[1].compareTo(b[1]) : a[0].compareTo(b[0]));
		StringBuilder normalized = new StringBuilder();
		for (String[] param : params) {
			normalized.append(normalized.length() == 0 ? "" : "&").append(encode(param[0])).append('=').append(encode(param[1]));
		}
		String baseString = method + "&" + encode(url) + "&" + encode(normalized.toString());
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec((encode(oauth.optString("consumer_secret")) + "&"
				+ encode(tokenSecret == null ? "" : tokenSecret)).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		String expected = Base64.getEncoder().encodeToString(mac.doFinal(baseString.getBytes(StandardCharsets.UTF_8)));
		return MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), signature.getBytes(StandardCharsets.UTF_8))
				? header : null;
	}

	/** The parameters of an "OAuth k="v", ..." header, decoded. */
	private static Map<String, String> oauthHeader(String authorization) {
		Map<String, String> params = new HashMap<>();
		if (authorization != null && authorization.startsWith("OAuth ")) {
			Matcher matcher = HEADER_PARAM.matcher(authorization.substring("OAuth ".length()));
			while (matcher.find()) {
				params.put(URLDecoder.decode(matcher.group(1), StandardCharsets.UTF_8),
						URLDecoder.decode(matcher.group(2), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static void addAll(List<String[]> params, String raw) {
		if (raw == null) {
			return;
		}
		for (String pair : raw.split("&")) {
			if (!pair.isEmpty()) {
				int eq = pair.indexOf('=');
				params.add(new String[] {URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8)});
			}
		}
	}

	/** Percent-encoding as OAuth 1.0a asks for it. */
	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	private static String path(Router.Call call) {
		return call.uri().getRawPath();
	}

	private JSONObject environment(String guid) {
		for (JSONObject env : standIn.settings().environments()) {
			if (env.getString("guid").equals(guid)) {
				return env;
			}
		}
		return null;
	}

	private List<JSONObject> list(String key) {
		List<JSONObject> items = new ArrayList<>();
		JSONArray array = oauth.optJSONArray(key, new JSONArray());
		for (int i = 0; i < array.length(); i++) {
			items.add(array.getJSONObject(i));
		}
		return items;
	}

	private JSONObject app(String id) {
		for (JSONObject app : list("apps")) {
			if (app.getString("id").equals(id)) {
				return app;
			}
		}
		return null;
	}

	private String providerType(String name) {
		for (JSONObject provider : list("providers")) {
			if (provider.getString("name").equals(name)) {
				return provider.optString("type");
			}
		}
		return null;
	}

	private static String random() {
		byte[] bytes = new byte[16];
		new SecureRandom().nextBytes(bytes);
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	private static String base64Url(String text) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	private static Router.Reply form(String body) {
		return new Router.Reply(200, "application/x-www-form-urlencoded", body.getBytes(StandardCharsets.UTF_8));
	}

	private static Router.Reply error(int status, String message) {
		return Router.Reply.json(status, new JSONObject().put("mfcode", "Auth-" + status).put("message", message));
	}
}
