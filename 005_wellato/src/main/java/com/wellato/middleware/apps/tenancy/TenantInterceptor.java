/*
 * Runs before the mapped handlers to attach a tenant to the request. It reuses the tenant bean
 * held in the HTTP session or resolves one through the injected tenant manager, then puts its id
 * on TenantThreadLocal. It also builds the app config for the appId path variable and sets the
 * tenantBean request attribute that AppController reads. Depending on the session-caching
 * property, it keeps both objects in the session for later requests or removes them.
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
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.HandlerMapping;
import org.springframework.web.servlet.ModelAndView;

@Component
public class TenantInterceptor implements HandlerInterceptor {
	private static final Logger LOGGER = Logger.getLogger(TenantInterceptor.class);

	@Autowired
	private WritableTenantEnvManager<AppConfigCache> tenantManager;

	@SuppressWarnings("unchecked")
	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse res, Object handler) throws Exception {
		try {
			//if running in multi-tenant mode, the DNS of the server will determine the tenant details
			// and if running in single mode, then predefined tenant info will be used
			Map<String, String> pathVariables = (Map<String, String>) request.getAttribute(HandlerMapping.URI_TEMPLATE_VARIABLES_ATTRIBUTE);
			// With no URI template map this line throws, and with no appId variable appId is null;
			// an exception goes to the catch below and on to AppErrorUtil.
			String appId = pathVariables.get("appId");

			LOGGER.D().debugLog(Logger.T, "Request received for appId {}", appId);

			TenantBean<AppConfigCache> tenantBean = createTenantBeanIfNotAvailableInSession(request);

			// The id goes on the thread-local only when present; AppController's resource read
			// takes the tenant from TenantThreadLocal for its DAO lookup.
			if (tenantBean.getTenantId() != null) {
				LOGGER.D().debugLog(Logger.T, "Tenant bean created successfully.");

				LOGGER.D().debugLog(Logger.T, "Tenant Identifier -> {}", tenantBean.getTenantId());
				TenantUtilities.setTenantIdentifierToThreadLocal(tenantBean);
			}

			KonyAppConfig appConfig = AppsUtil.getKonyAppConfig(request, appId, tenantBean);

			LOGGER.D().debugLog(Logger.T, "AppConfig created successfully.");
			request.setAttribute("tenantBean", tenantBean);

			// When true, later requests in the same session skip resolution in
			// createTenantBeanIfNotAvailableInSession; when false, earlier session copies are
			// removed, so each request resolves afresh. Either branch calls getSession(), which
			// creates a session if there is none.
			boolean enableSessionCaching = (boolean) WebProperties.ENABLE_SESSION_CACHING.getFromConfig();

			if (enableSessionCaching) {
				request.getSession().setAttribute(AppsUtil.getAppConfigKey(appId), appConfig);
				request.getSession().setAttribute("tenantBean", tenantBean);
			} else {
				request.getSession().removeAttribute(AppsUtil.getAppConfigKey(appId));
				request.getSession().removeAttribute("tenantBean");
			}
		} catch (Exception e) {
			AppErrorUtil.logAndthrow("tenant info", request, e);
		}

		// Returning true lets the request continue to the controller.
		return true;
	}

	@SuppressWarnings("unchecked")
	private TenantBean<AppConfigCache> createTenantBeanIfNotAvailableInSession(HttpServletRequest request) throws TenantException {
		TenantBean<AppConfigCache> tenantBean = (TenantBean<AppConfigCache>) request.getSession().getAttribute("tenantBean");
		// A session copy wins over a new lookup, so while caching is on, the tenant resolved first
		// stays fixed for the whole session.
		return tenantBean != null ? tenantBean : TenantUtilities.getTenantBean(request, tenantManager.getReadableTenantEnvManager());
	}

	@Override
	public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView) throws Exception {
		TenantThreadLocal.remove();
	}

	@Override
	public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception {
		// Runs after a normal return and after the handler throws, so the tenant id never stays on
		// the worker thread.
		TenantThreadLocal.remove();
	}
}
