package com.wellato.admin.deployment;

/**
 * The application servers a console can run in.
 */
public enum AppServerType {
    TOMCAT,
    JETTY,
    JBOSS
}
