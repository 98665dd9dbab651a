package com.wellato.console.filters;

import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.common.AbstractFilter;
import com.solvavo.middleware.http.HttpMethods;

import java.util.Locale;

import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.springframework.util.StringUtils;

/**
 * This Class is used to conditionally change an incoming call with an Http
 * verb (as described in the X-HTTP-Method-Override header).
 */
public class HttpMethodOverrideFilter extends AbstractFilter {
	/** Logger to log the debug/error messages */
	private static final Logger LOGGER = Logger.getLogger(HttpMethodOverrideFilter.class);
	/**
	 * Header name
	 */
	private static final String HEADER_NAME = "X-HTTP-Method-Override";

	/**
	 * Overrides Http Method
	 * 
	 */
	@Override
	public void doFilterCore(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
			throws Exception {
		String paramValue;
		HttpServletRequest filterRequest = request;
		if (filterRequest.getAttribute("javax.servlet.error.exception") != null) {
			filterChain.doFilter(filterRequest, response);
			return;
		}

		// HTTP verb given in the custom header
		paramValue = filterRequest.getHeader(HEADER_NAME);

		if (StringUtils.hasLength(paramValue)) {
			String method = paramValue;
			if (HttpMethods.getHttpMethod(method) != null) {
				LOGGER.D().debugLog(Logger.T, "Found {}. Overriding {} call with {}", HEADER_NAME,
						filterRequest.getMethod(), method);
				filterRequest = new HttpMethodRequestWrapper(filterRequest, method);
			}
		}

		filterChain.doFilter(filterRequest, response);
	}

	/**
	 * Custom request that overrides Real request method with another HTTP verb.
	 * 
	 */
	private static class HttpMethodRequestWrapper extends HttpServletRequestWrapper {

		private final String method;

		/**
		 * Custom constructor
		 * 
		 * @param request
		 *            servlet request
		 * @param method
		 *            http verb
		 */
		HttpMethodRequestWrapper(HttpServletRequest request, String method) {
			super(request);
			this.method = method.toUpperCase(Locale.ENGLISH);
		}

		/**
		 * Returns the overriding HTTP verb.
		 * 
		 * @return upper-cased HTTP verb
		 */
		@Override
		public String getMethod() {
			return this.method;
		}
	}
}
