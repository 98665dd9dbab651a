/*
 * Runs the console's request-token OAuth login with Scribe: the first pass obtains a request
 * token, stores it in the session and redirects the browser to the provider, and the callback pass
 * checks the returned oauth_token against the stored one, exchanges the verifier for an access
 * token and signs the user in. Session attributes such as requestToken, accessToken,
 * oauth_callback_url, userName and userRoles carry state between the passes and are read again by
 * getSessionDetails and by LogoutHandler. Once the access token exists, getAdminUrl fetches the
 * whoami profile, checks authorization, changes the session id and sets a Spring Security
 * authentication. Failures end in the loginerror view or a redirect to the access-denied page.
 */
package com.wellato.console.controllers;

import com.wellato.console.admin.util.SessionUtils;
import com.wellato.console.paas.beans.UserInfo;
import com.wellato.console.paas.oauth.AccountsAPIHelper;
import com.wellato.console.paas.oauth.OAuthUtil;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.cache.CacheUtils;
import com.solvavo.middleware.common.AbstractResponseWrapper;
import com.solvavo.middleware.core.request.AbstractRequestWrapper;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.utilities.TenantUtilities;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.json.simple.JSONObject;
import org.scribe.model.Token;
import org.scribe.oauth.OAuthService;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

@Component
public class LoginHandler {

	private static final Logger LOGGER = Logger.getLogger(LoginHandler.class);
	/**
	 * Role value from the whoami profile that is refused console access even when the token is
	 * authorized; compared ignoring case.
	 */
	public static final String DEV_PORTAL_USER_ONLY = "dev_portal";

	String provideLogin(HttpServletRequest req, HttpServletResponse res) {

		AbstractRequestWrapper requestWrapper = getRequestWrapper(req);
		AbstractResponseWrapper responseWrapper = getResponseWrapper(res);
		// The wrappers are linked both ways before any session access, and the rest of the flow
		// takes its session from requestWrapper rather than req.
		responseWrapper.setRequest(requestWrapper);
		requestWrapper.setResponse(responseWrapper);

		HttpSession session = requestWrapper.getSession();
		try {

			// The callback URL is rebuilt from the current request, query string included, and
			// kept in the session so getAdminUrl and logout can build an OAuth service with the
			// same callback later.
			String callBackUrl = getCallBackUrl(requestWrapper);
			LOGGER.D().debugLog(Logger.T, "OAuth Callback URL : {}", callBackUrl);
			session.setAttribute("oauth_callback_url", callBackUrl);

			TenantBean<AppCache> tenantBean = TenantUtilities.getTenantBeanFromRequest(req);
			OAuthService konyService = getOAuthService(callBackUrl, tenantBean);

			String oauthToken = req.getParameter("oauth_token");
			String verifier = req.getParameter("verifier");
			LOGGER.D().debugLog(Logger.T, "verifier: {}.", verifier);

			Token reqToken = (Token) session.getAttribute("requestToken");
			LOGGER.D().debugLog(Logger.T, "Request Token present: {}.", reqToken != null);

			// No oauth_token in the request or no request token in the session means a first visit
			// or a lost session, so a fresh request token is obtained and the browser is sent to
			// the authorization page.
			if (oauthToken == null || reqToken == null) {
				return "redirect:" + getAuthorizationUrl(session, konyService);
			}

			// A callback whose token differs from the stored request token is refused before the
			// verifier is exchanged; for example stored token "abc" with oauth_token "abd" gives
			// the loginerror view.
			if (!oauthToken.equals(reqToken.getToken())) {
				return "loginerror";
			}

			// The verifier from the callback is exchanged for an access token, and the CSRF token
			// is placed in the session before getAdminUrl completes the sign-in.
			Token accessToken = getAccessToken(konyService, verifier, reqToken);
			LOGGER.D().debugLog(Logger.T, "Access token generated: {}.", accessToken != null);
			SessionUtils.setCsrfTokenToSession(session);
			return getAdminUrl(requestWrapper, accessToken);

		} catch (Exception e) {
			// Any failure returns 503 with a message for the loginerror view, drops cached session
			// data when sessions are distributed, and invalidates the session so the next attempt
			// starts without a request token.
			String errMsg = "An error was encountered while authenticating user session. Please try to login again.";
			LOGGER.E().errorLog(Logger.T, errMsg, e);
			res.setStatus(503);
			req.setAttribute("errMessage", errMsg);

			if (CacheUtils.isSesionDistributed()) {
				removeDataFromCache(requestWrapper);
			}

			session.invalidate();
			return "loginerror";

		}

	}

	/**
	 * This and the wrapper, service and token helpers below only delegate to static utilities; as
	 * non-private instance methods they can be overridden by a subclass to replace those calls.
	 */
	protected AbstractResponseWrapper getResponseWrapper(HttpServletResponse res) {
		AbstractResponseWrapper responseWrapper=SessionUtils.getResponseWrapper(res);
		return responseWrapper;
	}

	protected AbstractRequestWrapper getRequestWrapper(HttpServletRequest req) {
		AbstractRequestWrapper requestWrapper=SessionUtils.getRequestWrapper(req);
		return requestWrapper;
	}

	protected OAuthService getOAuthService(String callBackUrl, TenantBean<AppCache> tenantBean) {
		OAuthService konyService=SessionUtils.getOAuthService(callBackUrl, tenantBean);
		return konyService;
	}

	boolean isAuthorized(OAuthService konyService, Token accessToken, TenantBean<AppCache> tenantBean) {
		return AccountsAPIHelper.isAuthorized(konyService, accessToken, tenantBean);
	}

	String getOauthHeader(OAuthService konyService, Token accessToken, String whoAmIUrl) {
		return OAuthUtil.getOAuthHeader(konyService, accessToken, whoAmIUrl);
	}

	String getResourceWithAccessToken(OAuthService konyService, Token accessToken, String whoAmIUrl) {

		return OAuthUtil.getResource(konyService, accessToken, whoAmIUrl);
	}

	String setUserDetailsToSessionAndRedirect(HttpServletRequest req, HttpSession session, String oAuthHeader,
			UserInfo userInfo) {

		// The display name is first and last name joined by a space; getSessionDetails treats a
		// non-null userName as a live session.
		String userName = userInfo != null ? userInfo.getFirstName() + " " + userInfo.getLastName() : null;
		session.setAttribute("userName", userName);
		session.setAttribute("userId", userInfo.getEmail());
		session.setAttribute("whoami_signed_oauth_header", oAuthHeader);

                /*
                 * Add flag to session if executing current request for runtime.
                 */
		if ("runtime".equalsIgnoreCase(req.getParameter("view"))) {
			session.setAttribute("view", "runtime");
		}

		// Multi-tenant deployments get ROLE_MULTITENANT_USER and all others ROLE_ADMIN; the same
		// role string goes into the session and into the Spring Security authority list.
		List<GrantedAuthority> authorityList = new ArrayList<GrantedAuthority>();
		if (TenantUtilities.isMultiTenant()) {
			session.setAttribute("userRoles", "ROLE_MULTITENANT_USER");
			SimpleGrantedAuthority role = new SimpleGrantedAuthority("ROLE_MULTITENANT_USER");
			authorityList.add(role);
		} else {
			SimpleGrantedAuthority role = new SimpleGrantedAuthority("ROLE_ADMIN");
			authorityList.add(role);
			session.setAttribute("userRoles", "ROLE_ADMIN");
		}
		// The user name serves as both principal and credentials; setting this token marks the
		// current security context as authenticated.
		UsernamePasswordAuthenticationToken authToken = new UsernamePasswordAuthenticationToken(userName, userName,
				authorityList);
		SecurityContextHolder.getContext().setAuthentication(authToken);

		// A non-blank pathinfo parameter is appended to /console, so pathinfo "/apps/x.html"
		// redirects to /console/apps/x.html; otherwise the integration services page is used.
		String pathInfo = req.getParameter("pathinfo");
		return StringUtils.isNotBlank(pathInfo) ? "redirect:" + "/console" + pathInfo
				: "redirect:/console/apps/integrationservices.html";
	}

	Token getRequestToken(OAuthService konyService) {
		return AccountsAPIHelper.getRequestTokenWithAccounts(konyService);
	}

	Token getAccessToken(OAuthService konyService, String verifier, Token reqToken) {
		return AccountsAPIHelper.getAccessTokenWithAccounts(konyService, reqToken, verifier);
	}

	public JSONObject getSessionDetails(HttpServletRequest request) {

		// Builds the JSON for sessionValidation: the login page under the context path, the
		// timeout in seconds from getMaxInactiveInterval, and sessionState true only when userName
		// is set. getSession() creates a session if none exists, so a caller without one gets a
		// new session that reports false.
		JSONObject json = new JSONObject();
		json.put("redirectUrl", request.getContextPath() + "/login.jsp");
		json.put("sessionTimeout",request.getSession().getMaxInactiveInterval());
		json.put("sessionState", request.getSession().getAttribute("userName") != null);
		return json;
		
	}

	private String getAdminUrl(AbstractRequestWrapper requestWrapper, Token accessToken) {

		// Returns null when either argument is null; otherwise it rebuilds the OAuth service from
		// the stored callback URL and the tenant, reads the whoami profile and chooses between the
		// access-denied redirect and a full sign-in.
		if (requestWrapper != null && accessToken != null) {

			HttpSession session = requestWrapper.getSession();
			String callBackUrl = (String) session.getAttribute("oauth_callback_url");
			LOGGER.D().debugLog(Logger.T, "OAuth Callback URL : {}", callBackUrl);

			TenantBean<AppCache> tenantBean = TenantUtilities.getTenantBeanFromRequest(requestWrapper);
			OAuthService konyService = getOAuthService(callBackUrl, tenantBean);

			String whoAmIUrl = OAuthUtil.getWhoAmIUrl(tenantBean);

			String whoamiResponse = getResourceWithAccessToken(konyService, accessToken, whoAmIUrl);

			UserInfo userInfo = OAuthUtil.parseUserInfo(whoamiResponse, tenantBean);

			boolean isAuthorized = isAuthorized(konyService, accessToken, tenantBean);
			boolean isDevPortalUser = StringUtils.equalsIgnoreCase(DEV_PORTAL_USER_ONLY, userInfo.getRole());
			LOGGER.D().debugLog(Logger.T, "Is user authorized: {} & is dev portal user: {}", isAuthorized,
					isDevPortalUser);

			// Access is denied when the provider reports the token as unauthorized, or when the
			// profile role is dev_portal even if authorized; both tokens are then removed from the
			// session so a retry starts a new flow.
			if (!isAuthorized || isDevPortalUser) {

				String errMsg = "Your user account, "+userInfo.getEmail()+", does not have access to the environment you are trying to access. Please login with a valid account for this environment";
				String redirectedPath = "/accessdenied.jsp";
				session.setAttribute("errMessage", errMsg);
				
				if (CacheUtils.isSesionDistributed()) {
					removeDataFromCache(requestWrapper);
				}

				session.removeAttribute("requestToken");
				session.removeAttribute("accessToken");
				return "redirect:"+redirectedPath;
			}
			String oAuthHeader = getOauthHeader(konyService, accessToken, whoAmIUrl);
			// The session id is changed after authentication succeeds and before user details are
			// stored, so the id used before login does not carry the signed-in state.
			requestWrapper.changeSessionId();
			session.setAttribute("accessToken", accessToken);
			String redirectUrl = setUserDetailsToSessionAndRedirect(requestWrapper, session, oAuthHeader, userInfo);
			LOGGER.D().debugLog(Logger.T, "Admin console URL : {}", redirectUrl);

			return redirectUrl;

		}
		LOGGER.D().debugLog(Logger.T, "Admin console URL could not generated, access token present: {}",
				accessToken != null);
		return null;
	}

	protected void removeDataFromCache(AbstractRequestWrapper requestWrapper) {

		// Uses the tenant cache id held as a request attribute under SERVERCONSOLETENANTCACHEID to
		// drop this session's data from the distributed cache.
		SessionUtils.removeDataFromCache(requestWrapper,
				(String) requestWrapper.getAttribute("SERVERCONSOLETENANTCACHEID"));
	}

	private String getAuthorizationUrl(HttpSession session, OAuthService konyService) {
		// Clears the previous user name, id, signed header and tokens from the session and the
		// security context before a new request token is fetched, so a restarted login does not
		// keep them.
		session.setAttribute("userName", null);
		session.setAttribute("userId", null);
		session.setAttribute("whoami_signed_oauth_header", null);
		session.setAttribute("accessToken", null);
		session.setAttribute("oauthClaimsToken", null);
		SecurityContextHolder.getContext().setAuthentication(null);

		Token requestToken = getRequestToken(konyService);
		session.setAttribute("requestToken", requestToken);
		LOGGER.D().debugLog(Logger.T, "Request Token created : {}", requestToken != null);
		return konyService.getAuthorizationUrl(requestToken);
	}

	/**
	 * Construct an OAuth callback url to be set in OAuth service from the url
	 * of the current request, including its query string if present.
	 */
	protected String getCallBackUrl(HttpServletRequest request) {
		// Starts empty, so a request with no request URL yields an empty callback URL.
		String callBackUrl = "";
		StringBuffer requestUrl = request.getRequestURL();

		if (requestUrl != null) {
			// Append complete query string if available
			if (StringUtils.isNotBlank(request.getQueryString())) {
				// Example: a request URL ending in /oauth with query view=runtime becomes that
				// same URL followed by ?view=runtime.
				requestUrl.append("?").append(request.getQueryString());
			}

			callBackUrl = requestUrl.toString();

		}

		return callBackUrl;
	}

}
