package com.solvavo.middleware.config;

import com.solvavo.middleware.cache.CacheProperties;
import com.solvavo.middleware.cache.CacheUtils;
import com.wellato.mobilefabric.fendenor.Logger;

import java.util.Set;

import javax.servlet.ServletContext;

/**
 * Watches the cache settings of a web application. Sessions of this server are not distributed,
 * so no cache is built from them; a change is only logged.
 */
public class CacheObserver implements DBConfigSubject.DBConfigObserver {

    private static final Logger LOGGER = Logger.getLogger(CacheObserver.class);

    private final ServletContext servletContext;

    public CacheObserver(final ServletContext servletContext) {
        this.servletContext = servletContext;
    }

    @Override
    public void onConfigReload(final Set<String> changedProperties) {
        if (changedProperties.contains(CacheProperties.CACHE_TYPE.getName())
                || changedProperties.contains(CacheProperties.CACHE_EXPIRY.getName())) {
            LOGGER.I().infoLog(Logger.T, "Cache settings of {} changed; sessions distributed: {}",
                    servletContext.getContextPath(), CacheUtils.isSesionDistributed());
        }
    }
}
