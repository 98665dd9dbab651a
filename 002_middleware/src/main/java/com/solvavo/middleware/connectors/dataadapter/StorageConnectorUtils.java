package com.solvavo.middleware.connectors.dataadapter;

import org.apache.commons.lang3.StringUtils;

/**
 * Naming of the storage databases of object services.
 */
public final class StorageConnectorUtils {

    /**
     * The storage database types the storage services support.
     */
    public enum StorageDatabaseType {
        mysql
    }

    private StorageConnectorUtils() {
    }

    /**
     * @return the part of the guid before its first '-' ("9b1c-44" gives "9b1c"), or the whole
     *         guid when it has none
     */
    public static String getFirstPartFromEnvGUID(final String envGuid) {
        return StringUtils.substringBefore(envGuid, "-");
    }
}
