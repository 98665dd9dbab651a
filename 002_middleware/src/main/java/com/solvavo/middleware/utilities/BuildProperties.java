package com.solvavo.middleware.utilities;

import com.solvavo.middleware.common.PropertiesHelper;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;

/**
 * The build of a web application: the {@value #BUILD_PROPERTIES_FILE} file of the web application,
 * read once per servlet context.
 */
public final class BuildProperties {

    private static final String BUILD_PROPERTIES_FILE = "/WEB-INF/build.properties";

    private static final String BUILD_VERSION = "build.version";

    private static final Map<ServletContext, BuildProperties> INSTANCES = new ConcurrentHashMap<>();

    private final Properties properties;

    private BuildProperties(final Properties properties) {
        this.properties = properties;
    }

    public static BuildProperties getInstance(final ServletContext servletContext) {
        return INSTANCES.computeIfAbsent(servletContext, context -> new BuildProperties(
                PropertiesHelper.loadQuietlyAndCloseStream(context.getResourceAsStream(BUILD_PROPERTIES_FILE))));
    }

    /**
     * @return the build version, or null when the file does not name one
     */
    public String getBuildVersion() {
        return properties.getProperty(BUILD_VERSION);
    }
}
