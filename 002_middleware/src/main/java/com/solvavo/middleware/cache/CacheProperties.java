package com.solvavo.middleware.cache;

import com.solvavo.middleware.config.ConfigProperty;

/**
 * Settings of the distributed cache.
 * Each name is the property's key in the server_configuration table.
 */
public final class CacheProperties<T extends Comparable<T>> extends ConfigProperty<T> {

    /**
     * How long an entry stays in the cache, in seconds.
     */
    public static final CacheProperties<String> CACHE_EXPIRY = new CacheProperties<>(
            "KONY_SERVER_CACHE_EXPIRY", String.class, "1800");

    /**
     * The cache kind, for example redis or memcache.
     */
    public static final CacheProperties<String> CACHE_TYPE = new CacheProperties<>(
            "KONY_SERVER_CACHE_TYPE", String.class, "memcache");

    private CacheProperties(final String name, final Class<T> type, final T defaultValue) {
        super(name, type, defaultValue);
    }
}
