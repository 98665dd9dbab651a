/*
 * Answers session and tenant queries under /v1, and each handler first resolves the caller's
 * tenant from the request. The claims token flow reads the user id and signed OAuth header that
 * earlier login code must have stored in the HTTP session, then runs a handshake over a pooled
 * HTTP client. The web apps URL flow checks the path environment id against the tenant before it
 * builds anything. It returns the URL as a small JSON object, or an error response when validation
 * fails.
 */
package com.wellato.console.controllers;

import com.google.gson.JsonObject;
import com.wellato.api.gateway.GatewayException;
import com.wellato.console.admin.exception.PublishValidationException;
import com.wellato.console.admin.service.PublishValidationService;
import com.wellato.console.utilities.PublishHelper;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.connectors.utility.ConnectorUtils;
import com.solvavo.middleware.environment.EnvironmentFactory;
import com.solvavo.middleware.environment.EnvironmentProperties;
import com.solvavo.middleware.mbaas.MBAASAuthUser;
import com.solvavo.middleware.mbaas.MBAASGateWayWrapper;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.utilities.TenantUtilities;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.http.impl.client.CloseableHttpClient;
import org.json.JSONException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/v1")
public class AuthController {
	private static final Logger LOGGER = Logger.getLogger(AuthController.class);

	@Autowired
	private PublishValidationService publishValidationService;

	@RequestMapping(value = "/user/auth/getToken", method = RequestMethod.GET)
	public @ResponseBody String getClaimsToken(HttpServletRequest request)
			throws ServletException, JSONException, GatewayException, IOException {
		LOGGER.D().debugLog(Logger.T, "Getting claims token");

		TenantBean<AppCache> tenantBean = TenantUtilities.getTenantBeanFromRequest(request);

		// getSession() creates a session if none exists, so the attributes below are null unless
		// login code set them first.
		HttpSession session = request.getSession();
		String uId = (String) session.getAttribute("userId");
		String oauthHeader = (String) session.getAttribute("whoami_signed_oauth_header");

		CloseableHttpClient client = ConnectorUtils.getHttpClient();
		// The handshake combines the session user, its signed header, the tenant and the client;
		// its checked failures, including GatewayException, propagate to the caller.
		MBAASAuthUser mu = MBAASGateWayWrapper.handShakeOauth(uId, oauthHeader, tenantBean, client);
		return mu.getClaimsTokenValue();
	}

	@RequestMapping(value = "/user/auth/getEnvId", method = RequestMethod.GET)
	public @ResponseBody String getEnvironmentID(HttpServletRequest request)
			throws ServletException, JSONException, GatewayException, IOException {
		LOGGER.D().debugLog(Logger.T, "Getting EnvironmentID");

		TenantBean<AppCache> tenantBean = TenantUtilities.getTenantBeanFromRequest(request);
		// Reads the id by the enum constant's name, for example the string "ENVIRONMENT_ID", from
		// the tenant's environment properties.
		return tenantBean.getEnvProperty(EnvironmentProperties.ENVIRONMENT_ID.name());
	}
	
	
	/**
	 * The path segment is named envGuid but is bound to the parameter envid.
	 */
	@RequestMapping(value = "/user/auth/{envGuid}/getWebAppsUrl", method = RequestMethod.GET)
    @ResponseBody
    public String getWebAppsUrl(HttpServletRequest request, HttpServletResponse response,
            @PathVariable("envGuid") String envid) {

		LOGGER.D().debugLog(Logger.T, "Inside getWebAppsUrl().");

		JsonObject responseJson = new JsonObject();
        try {
            TenantBean<AppCache> tenantBean = TenantUtilities.getTenantBeanFromRequest(request);
            // Validation runs before any URL is built, so a bad or foreign environment id never
            // reaches the URL builder.
            publishValidationService.validateEnvironment(envid,tenantBean);

            String accountsBaseUrl = tenantBean.getAccountsBaseUrl();

			// The URL is derived from the tenant's accounts base URL plus the requested
			// environment id.
			String webappurl = EnvironmentFactory.getEnvironment().getWebAppsAPI(accountsBaseUrl, envid);

			LOGGER.D().debugLog(Logger.T, "Admin API for fetching web apps : [{}]", new Object[] { webappurl });
    		
            responseJson.addProperty("url", webappurl);
            
            
        } catch (PublishValidationException e) {
            LOGGER.E().errorLog(Logger.T, "Publish Validation failed ", e);
                // On validation failure the helper writes the error to the response, and its
                // return value replaces the JSON body.
                return PublishHelper.sendErrorResponse(response, e, "Invalid data");
        }
        // A successful call yields a body such as {"url":"<webappurl>"}.
        return responseJson.toString();
    }
}
