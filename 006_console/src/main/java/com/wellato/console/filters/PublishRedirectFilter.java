/*
 * Redirects publish requests that arrive at a JBoss node unable to reach the deployment manager,
 * sending them to the configured master address. init resolves the server type and the
 * configuration service once per filter instance, and doFilterCore uses both on each request.
 * Detection, the slave check and URL building are delegated to PublishRedirectHelper. All other
 * requests, and JBoss publish calls that need no redirect, continue down the chain.
 */
package com.wellato.console.filters;

import com.wellato.admin.deployment.AppServerType;
import com.wellato.admin.deployment.DeploymentConfig;
import com.wellato.admin.deployment.DeploymentFactory;
import com.wellato.admin.deployment.util.DeployUtil;
import com.wellato.console.admin.service.MobFabConfigurationService;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.common.AbstractFilter;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * To handle publish redirection for JBoss in domain mode
 * 
 */
public class PublishRedirectFilter extends AbstractFilter {

	/** Logger */
	private static final Logger LOGGER = Logger.getLogger(PublishRedirectFilter.class);

	private MobFabConfigurationService mobFabConfigurationService;
	private AppServerType appServerType;

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		super.init(filterConfig);

		final ServletContext servletContext = filterConfig.getServletContext();

		// Get app server type
		appServerType = DeployUtil.getAppServerType(servletContext);

		// Load MobFabConfigurationService
		final WebApplicationContext webApplicationContext =
				WebApplicationContextUtils.getWebApplicationContext(servletContext);
		// The service is fetched by bean name from the root Spring context, so that context must
		// exist when this filter is initialized.
		mobFabConfigurationService = (MobFabConfigurationService) webApplicationContext
				.getBean("MobFabConfigurationService");
	}

	@Override
	public void doFilterCore(HttpServletRequest request, HttpServletResponse response,
	    FilterChain chain) throws Exception {

		if (PublishRedirectHelper.isJBossPublishApi(appServerType, request)) {
			LOGGER.D().debugLog(Logger.T, "JBoss Publish API - checking if redirection needed");
			// Deployment settings are rebuilt from the properties map on every matching request
			// rather than cached.
			final DeploymentConfig deploymentConfig =
					DeployUtil.getDeploymentConfig(appServerType, mobFabConfigurationService.getDeployerPropertiesMap());
			if (DeploymentFactory.canConnectToServerUsingDc(deploymentConfig)) {
				// Connecting to JBoss deployment manager is successful.
				// This means it is standalone server or deploy/publish is done from master
				// node. In both scenarios, we don't need to redirect.
				LOGGER.D().debugLog(Logger.T, "Connect to deployment manager successful - redirection is not needed.");
			} else {
				final String jbossMode = DeploymentFactory.getManagementServerMode(deploymentConfig);
				// Any mode other than STANDALONE, or other than DOMAIN with a local port equal to
				// the redirect port, counts as a slave. For example, DOMAIN with local port 8080
				// and redirect port 9990 redirects.
				if (PublishRedirectHelper.isSlaveNode(jbossMode, request.getLocalPort(),
						deploymentConfig.getRedirectPort())) {
					// This sends either a redirect or a 500 error when the redirect IP is blank or
					// the port is not positive; both commit the response, so the chain must stop.
					PublishRedirectHelper.redirectPublishRequest(request, response, deploymentConfig.getRedirectIp(),
							deploymentConfig.getRedirectPort());
					// No need to continue filter chain.
					return;
				}
			}
		}

		chain.doFilter(request, response);
	}
}
