package com.solvavo.middleware.common;

/**
 * The Amazon settings of a cloud environment. The constant names are the keys of the settings in
 * the environment details; each setting is first read from a server property named with a
 * {@value #SERVER_PREFIX} prefix.
 */
public enum S3Config {

    AMAZON_ACCOUNT_ID,
    AMAZON_EBS_ID,
    ENV_REGION;

    private static final String SERVER_PREFIX = "server_";

    /** The name of the property holding the setting. */
    private String propertyName = SERVER_PREFIX + name();

    /**
     * Drops the {@value #SERVER_PREFIX} prefix from the property names, once the settings are
     * read from the environment details instead of the server properties.
     */
    public static void removeServerPrefixForS3ConfigProperties() {
        for (final S3Config config : values()) {
            config.propertyName = config.propertyName.replaceFirst("^" + SERVER_PREFIX, "");
        }
    }
}
