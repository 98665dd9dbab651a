/*
 * Checks a per-session CSRF token on every request except GET. The token comes from the
 * X-CSRF-TOKEN header, or from the _csrf parameter when that header is blank, and must equal the
 * csrf_token session attribute. A match continues the chain; a mismatch ends it with status 403
 * and writes no body here.
 */
package com.wellato.console.filters;

import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.common.AbstractFilter;
import com.solvavo.middleware.http.HttpMethods;

import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

public class CsrfTokenValidatorFilter extends AbstractFilter {

	private static final Logger LOGGER = Logger.getLogger(CsrfTokenValidatorFilter.class);

	@Override
	protected void doFilterCore(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws Exception {
		String requestCsrfToken;
		// The method name is compared exactly, so only GET skips the check; HEAD and OPTIONS
		// requests are validated like POST.
		if (HttpMethods.GET.name().equals(request.getMethod())) {
			LOGGER.D().debugLog(Logger.T, "Csrf token validation skipped for GET on the URI : {}",
					request.getRequestURI());
			chain.doFilter(request, response);
			return;
		}
		requestCsrfToken = StringUtils.isNotBlank(request.getHeader("X-CSRF-TOKEN"))
				? request.getHeader("X-CSRF-TOKEN")
				: request.getParameter("_csrf");
		LOGGER.D().debugLog(Logger.T, "Csrf token received from request.");
		// getSession() creates a session when none exists, in which case the attribute is null and
		// validation fails.
		String sessionCsrfToken = (String) request.getSession()
				.getAttribute("csrf_token");
		LOGGER.D().debugLog(Logger.T, "Csrf token for the current user session read.");
		// A blank request token fails even when the session value is also blank or absent.
		if (StringUtils.isNotBlank(requestCsrfToken) && requestCsrfToken.equals(sessionCsrfToken)) {
			LOGGER.D().debugLog(Logger.T, "Csrf token validated successfully.");
			chain.doFilter(request, response);
		} else {
			LOGGER.E().errorLog(Logger.T, "Csrf token validation failed for uri: {}.", request.getRequestURI());
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
		}
	}
}
