/*
 * Resolves the tenant for each console request and exposes it to downstream code through a
 * thread-local TenantContext holding the schema name and a publish working directory. The
 * superclass lookup also stores the tenant bean on the request. A MiddlewareException raised
 * inside the try becomes a not-found response instead of continuing.
 */
package com.wellato.console.filters;

import com.wellato.console.tenancy.TenantContext;
import com.wellato.console.tenancy.TenantThreadLocal;
import com.wellato.console.utilities.FileUtils;
import com.wellato.mobilefabric.fendenor.Logger;
import com.wellato.mobilefabric.logger.DiagnosticContext;
import com.solvavo.middleware.appservices.common.filters.MWTenantFilter;
import com.solvavo.middleware.exceptions.ExceptionUtil;
import com.solvavo.middleware.exceptions.MiddlewareException;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.TenantBean;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServerConsoleTenantFilter extends MWTenantFilter{
	
	private static final Logger LOGGER = Logger.getLogger(ServerConsoleTenantFilter.class);

	@Override
	protected void doFilterCore(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		
		try {
			TenantBean<AppCache> tenantBean = super.getTenantBeanAndAddToRequest(request);
			// When no tenant bean is found, the request still proceeds, just without a tenant
			// context.
			if (tenantBean != null) {
				DiagnosticContext.addFromRequest(request);
				LOGGER.D().debugLog(Logger.T, "Creating tenant context and setting it to thread local with tenant identifier : {}",
						tenantBean.getTenantIdentifier());
				TenantContext tenantContext = getTenantContext(tenantBean, request.getRequestURI());
				TenantThreadLocal.set(tenantContext);
			}
			chain.doFilter(request, response);
		} catch (MiddlewareException middlewareException) {
			LOGGER.E().errorLog(Logger.T, "Exception while getting tenant", middlewareException);
			ExceptionUtil.prepareNotFoundResponse(response, middlewareException);
		} finally {
			// Clearing in finally keeps a pooled server thread from carrying this tenant's context
			// into its next request, even after an exception.
			TenantThreadLocal.remove();
		}
	}
	
	private TenantContext getTenantContext(TenantBean<AppCache> tenantBean, String requestURI) {
        TenantContext tc = new TenantContext();
        tc.setSchemaName(tenantBean.getSchemaName());
        // If the request is for test, set temp path for test.
        if(requestURI.contains("/api/v1/test")) {
            tc.setPublishTempPath(FileUtils.getPublishedAppsDirPathForServiceTests(tenantBean.getTenantIdentifier()));
        } else {
            tc.setPublishTempPath(FileUtils.getTenantPublishedAppsDirPath(tenantBean.getTenantIdentifier()));
        }
        return tc;
    }

}
