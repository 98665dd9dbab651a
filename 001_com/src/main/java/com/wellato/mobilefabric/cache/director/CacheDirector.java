package com.wellato.mobilefabric.cache.director;

import com.wellato.mobilefabric.cache.FabricCache;

/**
 * Gives a web application the cache its cluster shares.
 */
public interface CacheDirector {

    FabricCache<String, Object> getCache();
}
