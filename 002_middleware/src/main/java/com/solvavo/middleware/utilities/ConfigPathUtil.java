package com.solvavo.middleware.utilities;

import java.io.File;

/**
 * Locates the middleware home folder and the folders under it.
 */
public final class ConfigPathUtil {

    /** The system property naming the middleware home folder. */
    private static final String MIDDLEWARE_HOME_PROPERTY = "middleware.home";

    /** The home set at startup; until then the system property is used. */
    private static volatile String middlewareHome;

    private ConfigPathUtil() {
    }

    public static void setMiddlewareHome(final String home) {
        middlewareHome = home;
    }

    /**
     * @return the home set at startup, else the {@code middleware.home} system property, else null
     */
    public static String getMiddlewareHome() {
        return middlewareHome != null ? middlewareHome : System.getProperty(MIDDLEWARE_HOME_PROPERTY);
    }

    /**
     * @return the admin folder of the middleware home, ending with a separator
     */
    public static String getAdminDirPath() {
        return getMiddlewareHome() + File.separator + "admin" + File.separator;
    }
}
