/*
 * Binds the tenant to each request for the app endpoints before the handler runs. It reads appId
 * from the URI template variables and takes the tenant bean from the session, or builds one
 * through TenantUtilities. It puts the tenant identifier in TenantThreadLocal and stores the bean
 * on the request as "tenantBean", where AppController reads it. Depending on
 * ENABLE_SESSION_CACHING, it also caches the bean and app config in the session or removes them.
 * postHandle and afterCompletion clear the thread-local afterwards.
 */
package com.wellato.middleware.apps.tenancy;

import com.wellato.middleware.apps.AppsUtil;
import com.wellato.mobilefabric.fendenor.Logger;
import com.wellato.web.KonyAppConfig;
import com.wellato.web.WebProperties;
import com.wellato.web.util.AppErrorUtil;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.tenant.TenantException;
import com.solvavo.middleware.tenant.TenantThreadLocal;
import com.solvavo.middleware.tenant.WritableTenantEnvManager;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerMapping;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

@Component
public class TenantInterceptor extends HandlerInterceptorAdapter {

    private static final Logger LOGGER = Logger.getLogger(TenantInterceptor.class);

    @Autowired
    private WritableTenantEnvManager<AppConfigCache> tenantManager;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse res, Object handler)
			throws Exception {
        try {
            @SuppressWarnings("unchecked")
            Map<String, String> pathVariables = (Map<String, String>) request.getAttribute(HandlerMapping.URI_TEMPLATE_VARIABLES_ATTRIBUTE);
            // If the matched mapping has no template variables, pathVariables is null, and the
            // resulting exception goes to logAndthrow like any other failure.
            String appId = pathVariables.get("appId");
            LOGGER.D().debugLog(Logger.T, "Request received for appId {}", appId);
            TenantBean<AppConfigCache> tenantBean = createTenantBeanIfNotAvailableInSession(request);
            // A bean without a tenant id is still used for the config lookup and stored on the
            // request, but nothing is bound to the thread.
            if (tenantBean.getTenantId() != null) {
                LOGGER.D().debugLog(Logger.T, "Tenant bean created successfully.");
                LOGGER.D().debugLog(Logger.T, "Tenant Identifier -> {}", tenantBean.getTenantId());
                TenantUtilities.setTenantIdentifierToThreadLocal(tenantBean);
            }

            KonyAppConfig appConfig = AppsUtil.getKonyAppConfig(request, appId, tenantBean);
            LOGGER.D().debugLog(Logger.T, "AppConfig created successfully.");

            request.setAttribute("tenantBean", tenantBean);

            // The config value is cast to Boolean and unboxed.
            boolean enableSessionCaching = (Boolean) WebProperties.ENABLE_SESSION_CACHING.getFromConfig();
            if (enableSessionCaching) {
                request.getSession().setAttribute(AppsUtil.getAppConfigKey(appId), appConfig);
                request.getSession().setAttribute("tenantBean", tenantBean);
            } else {
                // With caching off, the stale copies are removed so that
                // createTenantBeanIfNotAvailableInSession builds a fresh bean on the next request
                // rather than reusing an old one.
                request.getSession().removeAttribute(AppsUtil.getAppConfigKey(appId));
                request.getSession().removeAttribute("tenantBean");
            }
        }
        catch (Exception e) {
            AppErrorUtil.logAndthrow("tenant info", request, e);
        }
        // The handler always goes ahead once this method completes, because rejection happens only
        // through an exception.
        return true;
    }

    private TenantBean<AppConfigCache> createTenantBeanIfNotAvailableInSession(
			HttpServletRequest request) throws TenantException {
        
        @SuppressWarnings("unchecked")
        TenantBean<AppConfigCache> tenantBean = (TenantBean<AppConfigCache>) request.getSession().getAttribute("tenantBean");
        // A bean already in the session wins, so while session caching is on, the tenant is
        // resolved once per session, not once per request.
        return (tenantBean != null) ? tenantBean :
             TenantUtilities.getTenantBean(request, this.tenantManager.getReadableTenantEnvManager());
    }
    /**
     * Spring calls postHandle only after the handler succeeds and before the view is rendered, so
     * the tenant id is no longer on the thread during rendering.
     */
    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler,
            ModelAndView modelAndView) throws Exception {
        TenantThreadLocal.remove();
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler,
            Exception ex) throws Exception {
        // Runs even when the handler throws, so the tenant never outlives the request.
        TenantThreadLocal.remove();
    }
}
