package com.wellato.console.filters;

import com.wellato.admin.deployment.AppServerType;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.http.HttpMethods;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

/**
 * To handle publish redirection for JBoss in domain mode
 * 
 */
final class PublishRedirectHelper {

	/** Logger */
	private static final Logger LOGGER = Logger.getLogger(PublishRedirectHelper.class);

	public static final String INVALID_CONFIG =
			"Invalid configuration. Unable to get JBoss Management Server IP or Port.";

	/**
	 * Checks whether request is for JBoss publish POST API
	 * 
	 * @param appServerType
	 * @param request
	 * @return
	 */
	public static boolean isJBossPublishApi(AppServerType appServerType, HttpServletRequest request) {
		return appServerType == AppServerType.JBOSS && isApi(request, "/applications")
				&& HttpMethods.POST.name().equalsIgnoreCase(request.getMethod());
	}

	/**
	 * Redirection is not needed if
	 * <li>JBoss is in standalone mode
	 * <li>OR JBoss is in domain mode and the local port is the master node's port.
	 * Otherwise this is a slave node and the request is redirected.
	 */
	public static boolean isSlaveNode(String jbossMode, int localPort, int redirectPort) {

		if ("STANDALONE".equals(jbossMode)) {
			LOGGER.D().debugLog(Logger.T, "Standalone mode - redirection is not needed.");
			return false;
		} else if ("DOMAIN".equals(jbossMode) && localPort == redirectPort) {
			LOGGER.D().debugLog(Logger.T, "Master node - redirection is not needed.");
			return false;
		}

		return true;
	}

	/**
	 * Redirects request from Slave node to Master node, if Master node
	 * configurations are provide. Else sets response status as error
	 * 
	 * @param request
	 * @param response
	 * @param redirectIp
	 * @param redirectPort
	 * @throws IOException
	 */
	public static void redirectPublishRequest(HttpServletRequest request, HttpServletResponse response,
			String redirectIp, int redirectPort) throws IOException {
		if (!StringUtils.isBlank(redirectIp) && redirectPort > 0) {
			// For example,
			// http://<IP>:<port>/admin/deployerService/applications
			final StringBuilder sb = new StringBuilder();
			if (!redirectIp.startsWith("http")) {
				sb.append(request.getScheme()).append("://");
			}
			sb.append(redirectIp).append(":").append(redirectPort).append(request.getRequestURL()
					.substring(request.getRequestURL().lastIndexOf(request.getContextPath()), request.getRequestURL().length()));
			if (request.getQueryString() != null) {
				sb.append('?').append(request.getQueryString());
			}
			response.sendRedirect(sb.toString());
		} else {
			 response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, INVALID_CONFIG);
		}
	}

	/**
	 * To check controller based on request.getPathInfo(). It could be, for
	 * example, /applications
	 * 
	 * @param request
	 * @param apiPath
	 * @return
	 */
	static boolean isApi(final HttpServletRequest request, final String apiPath) {
		final String path = request.getPathInfo();
		return path != null && path.contains(apiPath);
	}

	/** No Instances are expected. Along with utility methods */
	private PublishRedirectHelper() {}
}
