package com.wellato.middleware.apps;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

/**
 * Response rules of the apps web application.
 */
public final class AppsResponseUtils {

	private static final String NO_CACHE = "nocache";

	/**
	 * @param requestUrl the request URL, without the query string
	 * @return whether the URL names the web app without a trailing "/" ("/apps/demo"), so that the
	 *         relative URLs of its index page would not resolve under the app
	 */
	public static boolean isRedirectRequired(final String appId, final String requestUrl) {
		return StringUtils.endsWith(requestUrl, "/" + appId);
	}

	/**
	 * Sets the content type mapped to the resource's file extension, no-cache for a resource read
	 * without a cache id, and gzip content encoding when the client accepts gzip.
	 */
	public static void addSystemResponseHeaders(final String cacheId, final String resourcePath, final String acceptEncoding,
			final HttpServletResponse response) {
		final String contentType = StringUtils.contains(resourcePath, '.') ? AppsUtil.getContentType(resourcePath) : "";
		if (StringUtils.isNotEmpty(contentType)) {
			response.setContentType(contentType);
		}
		if (NO_CACHE.equals(cacheId)) {
			response.setHeader("Cache-Control", "no-cache");
		}
		if (StringUtils.containsIgnoreCase(acceptEncoding, "gzip")) {
			response.setHeader("Content-Encoding", "gzip");
		}
	}

	private AppsResponseUtils() {
	}
}
