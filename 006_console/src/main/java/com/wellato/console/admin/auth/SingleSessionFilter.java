/*
 * Before each request continues down the chain, checks single-tenant OAuth sessions when
 * DISABLE_CONCURRENT_SESSIONS is true. It does so by creating an integration gateway for the
 * request's tenant with the session's OAuth claims token. The handler registered in init for
 * GatewayException clears the session's tokens and authentication and sends the browser back to
 * /oauth to sign in again.
 */
package com.wellato.console.admin.auth;

import com.wellato.api.gateway.GatewayConfig;
import com.wellato.api.gateway.GatewayException;
import com.wellato.api.gateway.GatewayHelper;
import com.wellato.api.gateway.util.ServiceType;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.common.AbstractFilter;
import com.solvavo.middleware.environment.AuthTypeEnum;
import com.solvavo.middleware.environment.EnvironmentFactory;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.ReadableTenantEnvManager;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.tenant.TenantException;
import com.solvavo.middleware.utilities.ConfigUtility;
import com.solvavo.middleware.utilities.MiddlewareUtils;
import com.solvavo.middleware.utilities.RequestUtils;
import com.solvavo.middleware.utilities.TenantUtilities;

import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * 
 * Filter for single session management
 *         The following property can be passed as environment variable to
 *         disable concurrent sessions DISABLE_CONCURRENT_SESSIONS : true/false
 *         default is false which allows concurrent sessions to exist
 * 
 *
 */
public class SingleSessionFilter extends AbstractFilter {

    private static final Logger LOGGER = Logger.getLogger(SingleSessionFilter.class);

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        super.init(filterConfig);
        // Clearing all three session tokens and the security context forces a fresh OAuth sign-in
        // rather than a retry with the same token.
        addExceptionHandler(GatewayException.class, (request, response, e) -> {
            request.getSession().setAttribute("requestToken", null);
            request.getSession().setAttribute("accessToken", null);
            request.getSession().setAttribute("oauthClaimsToken", null);
            SecurityContextHolder.getContext().setAuthentication(null);
            response.sendRedirect(request.getContextPath() + "/oauth");
        });
    }

    @Override
    public void doFilterCore(HttpServletRequest request, HttpServletResponse response,
			FilterChain chain) throws Exception {
		// The check runs before chain.doFilter, so a thrown exception stops the request before
		// downstream filters or the servlet see it.
		checkForSingleSession(request);
		chain.doFilter(request, response);
	}

    /**
     * Validates single session
     * 
     * @param request
     * @throws GatewayException 
     * @throws TenantException 
     */

    private void checkForSingleSession(HttpServletRequest request) throws GatewayException, TenantException {
        if (!TenantUtilities.isMultiTenant()) {

            // Reads the property with a default of false; parseBoolean ignores case, so "TRUE"
            // enables the check, while any other value, including unset, leaves it off.
            boolean isSessionsDisabled = Boolean
                    .parseBoolean(ConfigUtility.getProperty("DISABLE_CONCURRENT_SESSIONS", "false"));
            String claimsToken = (String) request.getSession().getAttribute("oauthClaimsToken");

            // The tenant is resolved before the condition below, so a TenantException can surface
            // even when the check is off.
            TenantBean<AppCache> tenantBean = getTenantBeanFromManager(request);
            if (isSessionsDisabled && claimsToken != null
                    && EnvironmentFactory.getEnvironment().getAuthType() == AuthTypeEnum.OAUTH) {
                String requestId = RequestUtils.getRequestId(request);
                Map<String, String> configParams = tenantBean.getGatewayConfigParams();
                // The raw property is copied into the tenant's gateway parameters only when
                // non-blank, so the gateway sees the same setting that enabled this branch.
                String disableSessionProp = ConfigUtility.getProperty("DISABLE_CONCURRENT_SESSIONS");
                if (StringUtils.isNotBlank(disableSessionProp)) {
                    configParams.put("DISABLE_CONCURRENT_SESSIONS", disableSessionProp);
                }
                String tenantId = tenantBean.getTenantId();
                LOGGER.I().infoLog(Logger.T,"TenantId : {}",tenantId);
                GatewayConfig gatewayConfig = GatewayHelper.createGatewayConfig(ServiceType.INTEGRATION, tenantId,
                        configParams);
                // The call's return value is discarded; only whether it throws GatewayException
                // affects this filter.
                GatewayHelper.createGateway(gatewayConfig, claimsToken, requestId);
            }
        }
    }

    /**
     * Resolves the tenant from the request's server name through the manager kept in the servlet
     * context. It calls getSession() without arguments, so a session is created if none exists.
     */
    TenantBean<AppCache> getTenantBeanFromManager(HttpServletRequest request) throws TenantException {
        HttpSession session = request.getSession();
        ReadableTenantEnvManager<AppCache> readableTenantEnvManager = MiddlewareUtils
                .getReadableTenantEnvManager(session.getServletContext());
        String tenantIdentifier = readableTenantEnvManager
                .getTenantIdentifierFromServerName(request.getServerName());
        return readableTenantEnvManager.getTenantBean(tenantIdentifier);
    }

}
