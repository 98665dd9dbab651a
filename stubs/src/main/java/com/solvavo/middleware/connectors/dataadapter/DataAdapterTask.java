package com.solvavo.middleware.connectors.dataadapter;

import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.registry.ModifiableAppCache;
import com.wellato.mobilefabric.fendenor.Logger;

import java.util.ArrayList;

/**
 * Stands in for the middleware engine's data adapter task (not in this repository), which starts
 * and stops the data adapters of the app versions of an app cache. The stand-in engine runs no
 * data adapter services, so starting takes the loaded or changed app versions off the cache's list
 * with nothing to start, and stopping an app version's adapter drops its loaded assets.
 */
public class DataAdapterTask {

    private static final Logger LOGGER = Logger.getLogger(DataAdapterTask.class);

    private final ModifiableAppCache appCache;

    public DataAdapterTask(final ModifiableAppCache appCache) {
        this.appCache = appCache;
    }

    public void initializeAdapters() {
        for (AppVersion appVersion : new ArrayList<>(appCache.getDataAdapterCache().getUpdatedOrCreatedServices())) {
            LOGGER.D().debugLog(Logger.T, "No data adapter to start for {}", appVersion);
            appCache.getDataAdapterCache().getUpdatedOrCreatedServices().remove(appVersion);
        }
    }

    public void destroyAdapterIfExists(final AppVersion appVersion) {
        appCache.getDataAdapterCache().getUpdatedOrCreatedServices().remove(appVersion);
        appCache.getDataAdapterCache().removeAssets(appVersion);
    }
}
