/*
 * Drives the console's OAuth sign-in against CloudStandIn without starting the console itself.
 * start runs CloudStandIn on a free port and builds a tenant whose consumer key, secret,
 * environment id, account id and auth URLs come from its settings and point at it. It also swaps
 * EnvironmentFactory's global environment for an on-prem one, which stop restores. signIn calls
 * LoginHandler, posts the sign-in form over real HTTP, then calls LoginHandler again with the
 * callback; state passes between the steps through one MockHttpSession. handShake turns the
 * session's user into a claims token, and passes runs MFAuthenticationFilter on a mock API call.
 */
package com.wellato.console.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvavo.middleware.environment.Environment;
import com.solvavo.middleware.environment.EnvironmentFactory;
import com.solvavo.middleware.environment.EnvironmentProperties;
import com.solvavo.middleware.environment.impl.OnPremMobileFabricEnvironment;
import com.solvavo.middleware.mbaas.MBAASGateWayWrapper;
import com.solvavo.middleware.tenant.impl.TenantConfigBean;
import com.solvavo.middleware.utilities.TenantUtilities;
import com.wellato.api.gateway.GatewayException;
import com.wellato.console.filters.MFAuthenticationFilter;
import com.wellato.console.tenancy.TenantBeanImpl;

import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.security.core.context.SecurityContextHolder;

import stubs.cloud.CloudStandIn;

/**
 * The console's OAuth sign-in through the Accounts stand-in, the claims token the identity
 * stand-in issues for the signed-in user, the API filter that checks such a token, and sign-out.
 */
class OAuthSignInTest {

	private static JSONObject settings;
	private static CloudStandIn standIn;
	private static TenantBeanImpl tenant;
	/** The environment a console started earlier in the run holds, given back afterwards. */
	private static Environment consoleEnvironment;

	@BeforeAll
	static void start() throws Exception {
		// The settings file also supplies the user, password, OAuth keys, account and environments
		// used below; port 0 makes CloudStandIn pick a free port.
		settings = CloudStandIn.readSettings(Path.of("stubs/cloud-standin.json")).put("port", 0);
		settings.remove("cloud");
		standIn = new CloudStandIn(settings);
		standIn.start();
		String base = "http://127.0.0.1:" + standIn.port();
		JSONObject oauth = settings.getJSONObject("oauth");
		Map<String, String> env = new HashMap<>();
		env.put(EnvironmentProperties.CONSUMER_API_KEY.name(), oauth.getString("consumer_key"));
		env.put(EnvironmentProperties.CONSUMER_API_SECRET.name(), oauth.getString("consumer_secret"));
		// The first environment's guid becomes the tenant's environment id and is also the config
		// bean's id.
		env.put(EnvironmentProperties.ENVIRONMENT_ID.name(), settings.getJSONArray("environments").getJSONObject(0).getString("guid"));
		env.put(EnvironmentProperties.KONY_ACCOUNT_ID.name(), String.valueOf(settings.getJSONObject("account").get("id")));
		env.put(EnvironmentProperties.TRUST_AUTH_URL.name(), base + "/authService");
		env.put("account_auth_url", base + "/accounts/oauth/");
		env.put("account_api_base_url", base + "/accounts/oauth/api/v1_0");
		env.put("account_ui_base_url", base + "/accounts/oauth/logout");
		tenant = new TenantBeanImpl("console", new TenantConfigBean(env.get(EnvironmentProperties.ENVIRONMENT_ID.name()), null, env), null);
		// EnvironmentFactory holds one global environment, so the one a console started earlier in
		// the run installed is kept here and put back in stop.
		consoleEnvironment = EnvironmentFactory.getEnvironment();
		EnvironmentFactory.setEnvironment(new OnPremMobileFabricEnvironment());
	}

	@AfterAll
	static void stop() {
		standIn.stop();
		EnvironmentFactory.setEnvironment(consoleEnvironment);
		// Sign-in fills Spring Security's context on this thread; clearing it keeps the authority
		// out of later classes.
		SecurityContextHolder.clearContext();
	}

	/**
	 * Every request carries the given session and the tenant bean attribute. The query is set raw
	 * and also split into parameters; the split limit of 2 keeps any '=' inside a value, and
	 * values are URL-decoded.
	 */
	private static MockHttpServletRequest request(MockHttpSession session, String query) {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/admin/oauth");
		request.setSession(session);
		request.setAttribute(TenantUtilities.TENANT_BEAN_ATTRIBUTE, tenant);
		if (query != null) {
			request.setQueryString(query);
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				request.addParameter(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
		}
		return request;
	}

	/** Signs in as the browser would: /oauth, the Accounts sign-in form, back to /oauth; returns where /oauth sends it. */
	private static String signIn(MockHttpSession session) throws Exception {
		LoginHandler handler = new LoginHandler();
		// With no query, provideLogin answers "redirect:" plus the authorize URL, which carries
		// oauth_token as its last parameter.
		String authorize = handler.provideLogin(request(session, null), new MockHttpServletResponse());
		String authorizeUrl = authorize.substring("redirect:".length());
		// Everything after oauth_token= is taken, so an authorize URL ending in oauth_token=abc
		// gives abc.
		String token = authorizeUrl.substring(authorizeUrl.indexOf("oauth_token=") + "oauth_token=".length());
		String form = "oauth_token=" + token + "&userid=" + URLEncoder.encode(settings.getString("user"), StandardCharsets.UTF_8)
				+ "&password=" + URLEncoder.encode(settings.getString("password"), StandardCharsets.UTF_8);
		// A default java.net.http client does not follow redirects, so the sign-in form's redirect
		// is read from Location instead of being followed.
		HttpResponse<String> answer = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(authorizeUrl))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
		String callback = answer.headers().firstValue("Location").orElseThrow();
		// The callback's raw query is passed to request, which decodes it into parameters; the
		// second provideLogin answers where the browser would be sent.
		return handler.provideLogin(request(session, URI.create(callback).getRawQuery()), new MockHttpServletResponse());
	}

	/** Sends an API call through MFAuthenticationFilter; true when the filter lets it through. */
	private static boolean passes(String claimsToken, MockHttpServletResponse response) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/admin/api/v1/environments/x/services");
		// MockHttpServletRequest does not derive path info from the URI, so it is set to what the
		// /admin/api mapping would give.
		request.setPathInfo("/v1/environments/x/services");
		request.setAttribute(TenantUtilities.TENANT_BEAN_ATTRIBUTE, tenant);
		if (claimsToken != null) {
			// The claims token is sent in the authorization header that MFAuthenticationFilter
			// reads.
			request.addHeader("X-Kony-Authorization", claimsToken);
		}
		MockFilterChain chain = new MockFilterChain();
		new MFAuthenticationFilter().doFilter(request, response, chain);
		// MockFilterChain records the request only when doFilter is called on it, so a non-null
		// request means the filter passed the call on.
		return chain.getRequest() != null;
	}

	private static String handShake(MockHttpSession session) throws Exception {
		try (CloseableHttpClient client = HttpClients.createDefault()) {
			// Uses the userId and signed OAuth header that sign-in stored in the session; without
			// them the handshake throws GatewayException, as the second test expects.
			return MBAASGateWayWrapper.handShakeOauth((String) session.getAttribute("userId"),
					(String) session.getAttribute("whoami_signed_oauth_header"), tenant, client).getClaimsTokenValue();
		}
	}

	@Test
	void signInGivesSessionClaimsTokenAndApiAccessUntilSignOut() throws Exception {
		MockHttpSession session = new MockHttpSession();
		// A completed sign-in redirects to the integration services page.
		assertEquals("redirect:/console/apps/integrationservices.html", signIn(session));
		assertEquals("Ada Admin", session.getAttribute("userName"));
		assertEquals(settings.getString("user"), session.getAttribute("userId"));
		assertEquals("ROLE_ADMIN", session.getAttribute("userRoles"));
		assertNotNull(session.getAttribute("csrf_token"));
		assertEquals("ROLE_ADMIN", SecurityContextHolder.getContext().getAuthentication().getAuthorities().iterator().next()
				.getAuthority());

		// what AuthController.getToken answers: the claims token issued for the signed-in user
		String claimsToken = handShake(session);
		// The claims token is a JWT: its second dot-separated segment, base64url-decoded, is the
		// claims JSON.
		JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(claimsToken.split("\\.")[1]),
				StandardCharsets.UTF_8));
		assertEquals(settings.getString("user"), claims.getString("_prov_userid"));

		assertTrue(passes(claimsToken, new MockHttpServletResponse()));
		MockHttpServletResponse refused = new MockHttpServletResponse();
		// With no token the filter answers 401 with Gateway-1 in the body and does not pass the
		// call on.
		assertFalse(passes(null, refused));
		assertEquals(401, refused.getStatus());
		assertTrue(refused.getContentAsString().contains("Gateway-1"), refused.getContentAsString());

		MockHttpServletRequest logout = request(session, null);
		// After sign-out the session is invalid, and the token issued before no longer passes the
		// filter.
		assertEquals("redirect:/login.jsp", new LogoutHandler().doLogout(logout, new MockHttpServletResponse()));
		assertTrue(session.isInvalid());
		MockHttpServletResponse ended = new MockHttpServletResponse();
		assertFalse(passes(claimsToken, ended));
		assertEquals(401, ended.getStatus());
	}

	@Test
	void forgedCallbackOrNoSignedInUserGetsNoClaimsToken() throws Exception {
		MockHttpSession session = new MockHttpSession();
		// Starts a sign-in so the session holds its request state; the forged callback then
		// answers loginerror, leaves no user in the session and gives no claims token.
		new LoginHandler().provideLogin(request(session, null), new MockHttpServletResponse());
		assertEquals("loginerror", new LoginHandler().provideLogin(request(session, "oauth_token=forged&verifier=x"),
				new MockHttpServletResponse()));
		assertNull(session.getAttribute("userName"));
		assertThrows(GatewayException.class, () -> handShake(session));
	}
}
