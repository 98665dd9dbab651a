package com.wellato.middleware.common;

import com.wellato.mobilefabric.fendenor.Logger;

/**
 * Closes JDBC objects and other resources that are AutoCloseable but not java.io.Closeable,
 * which commons-io IOUtils.closeQuietly does not take.
 */
public final class Closer {

    private static final Logger LOGGER = Logger.getLogger(Closer.class);

    private Closer() {
    }

    /**
     * Closes the resource, skipping null and logging a failure at debug level.
     */
    public static void closeQuietly(final AutoCloseable resource) {
        if (resource == null) {
            return;
        }
        try {
            resource.close();
        } catch (Exception e) {
            LOGGER.D().debugLog(Logger.T, "Closing " + resource + " failed", e);
        }
    }

    /**
     * Closes each resource in turn, as closeQuietly does.
     */
    public static void closeAllQuietly(final AutoCloseable... resources) {
        for (final AutoCloseable resource : resources) {
            closeQuietly(resource);
        }
    }
}
