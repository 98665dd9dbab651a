package com.wellato.mobilefabric.cache;

/**
 * Names of the cache types a server can be configured with.
 */
public final class CacheConstants {

    public static final String REDIS = "redis";

    private CacheConstants() {
    }
}
