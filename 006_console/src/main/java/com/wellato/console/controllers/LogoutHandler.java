/*
 * Signs the user out: it reads the tenant's logout URL and, when the session holds an access
 * token, rebuilds the OAuth service from the stored callback URL, then passes service, token and
 * URL to the environment's logout process. The session is then cleaned up and, for distributed
 * sessions, the cached data and cache cookie are removed. Errors are only logged and never stop
 * the cleanup or the redirect to /login.jsp.
 */
package com.wellato.console.controllers;

import com.wellato.console.admin.util.SessionUtils;
import com.wellato.console.utilities.ServerConsoleEnvironment;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.cache.CacheUtils;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.utilities.TenantUtilities;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.scribe.model.Token;
import org.scribe.oauth.OAuthService;

public class LogoutHandler {

	private static final Logger LOGGER = Logger.getLogger(LogoutHandler.class);

	String doLogout(HttpServletRequest request, HttpServletResponse response) {

		OAuthService konyService= null;
		Token accessToken = null;

		String logoutUrl = null;
		// getSession(false) does not create a session, so a user whose session has expired leaves
		// session null and skips the token lookup.
		HttpSession session = request.getSession(false);
		try {
			TenantBean<AppCache> tenantBean = TenantUtilities.getTenantBeanFromRequest(request);
			logoutUrl = tenantBean.getLogoutUrl();
			LOGGER.D().debugLog(Logger.T, "Logout URl :{}", logoutUrl);
			if (session != null) {
				String oAuthCallbackUrl = (String) session.getAttribute("oauth_callback_url");
				LOGGER.D().debugLog(Logger.T, "OAuth callBack URL: {}.", oAuthCallbackUrl);

				accessToken = (Token) session.getAttribute("accessToken");
				// Only a user signed in through Accounts has a token to sign out with; a form sign-in has no consumer key.
				konyService = accessToken != null ? SessionUtils.getOAuthService(oAuthCallbackUrl, tenantBean) : null;
			}

			// Also runs when there is no session, in which case service and token are both null.
			String logoutResponse = ServerConsoleEnvironment.getEnv().doLogoutProcess(konyService, accessToken,
					logoutUrl);
			LOGGER.D().debugLog(Logger.T, "Logout response from Accounts: {}.", logoutResponse);
		} catch (Exception e) {
			LOGGER.E().errorLog(Logger.T, "Error while performing logout operation.", e);
		} finally {
			// Cleanup sits in finally with its own catch, so it runs whether or not the logout
			// call failed, and an error here still ends in the login redirect.
			try {
				SessionUtils.cleanUpSession(session);
				if (CacheUtils.isSesionDistributed()) {

					SessionUtils.removeDataFromCache(request, (String)request.getAttribute("SERVERCONSOLETENANTCACHEID"));
					SessionUtils.clearCookies(request, response,"SERVERCONSOLECACHEID");
				}
			} catch (Exception e) {
				LOGGER.E().errorLog(Logger.T, "Error while performing logout operation.", e);
			}
		}
		return "redirect:/login.jsp";
	}

}
