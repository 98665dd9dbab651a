package com.wellato.admin.deployment.util;

import com.wellato.admin.deployment.AppServerType;

import javax.servlet.ServletContext;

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
}
