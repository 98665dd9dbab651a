package com.wellato.admin.deployment.util;

import com.wellato.admin.deployment.AppServerType;
import com.wellato.admin.deployment.DeploymentConfig;
import com.wellato.admin.deployment.MobileFabricConfigurationEnum;

import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Facts about the application server the web application is deployed in.
 */
public final class DeployUtil {

    private DeployUtil() {
    }

    /**
     * @return the server named in the container's server info ("Apache Tomcat/9.0.98" gives
     *         TOMCAT; WildFly counts as JBOSS), or null for another server
     */
    public static AppServerType getAppServerType(final ServletContext servletContext) {
        final String serverInfo = servletContext.getServerInfo().toLowerCase();
        if (serverInfo.contains("tomcat")) {
            return AppServerType.TOMCAT;
        } else if (serverInfo.contains("jetty")) {
            return AppServerType.JETTY;
        } else if (serverInfo.contains("jboss") || serverInfo.contains("wildfly")) {
            return AppServerType.JBOSS;
        }
        return null;
    }

    /**
     * @param deployerProperties the deployer settings (MobileFabricConfigurationEnum deployer names)
     */
    public static DeploymentConfig getDeploymentConfig(final ServletContext servletContext,
            final Map<String, String> deployerProperties) {
        return getDeploymentConfig(getAppServerType(servletContext), deployerProperties);
    }

    /**
     * @param deployerProperties the deployer settings (MobileFabricConfigurationEnum deployer names)
     */
    public static DeploymentConfig getDeploymentConfig(final AppServerType appServerType,
            final Map<String, String> deployerProperties) {
        return new DeploymentConfig(appServerType,
                deployerProperties.get(MobileFabricConfigurationEnum.deployer_manager_url.name()),
                deployerProperties.get(MobileFabricConfigurationEnum.deployer_username.name()),
                deployerProperties.get(MobileFabricConfigurationEnum.deployer_password.name()),
                deployerProperties.get(MobileFabricConfigurationEnum.deployer_redirect_ip.name()),
                NumberUtils.toInt(deployerProperties.get(MobileFabricConfigurationEnum.deployer_redirect_port.name())));
    }
}
