package com.solvavo.middleware.utilities;

import com.solvavo.middleware.cache.CacheProperties;
import com.wellato.mobilefabric.cache.CacheConstants;

import java.util.Map;

/**
 * Whether a session is stored compressed in the distributed cache.
 */
public final class CacheCompressUtil {

    private CacheCompressUtil() {
    }

    /**
     * Sessions are read back decompressed from a Redis cache only (see SessionUtils), so a
     * session is compressed exactly when the cache is Redis.
     */
    public static boolean isCompressionRequired(final Map<String, Object> sessionData) {
        return sessionData != null
                && CacheConstants.REDIS.equalsIgnoreCase(CacheProperties.CACHE_TYPE.getFromConfig());
    }
}
