package com.solvavo.middleware.registry;

import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.connectors.dataadapter.DataAdapterCache;
import com.solvavo.middleware.registry.impl.ApplicationMetadata;

/**
 * An app cache that published apps can be loaded into.
 */
public interface ModifiableAppCache extends AppCache {

    /**
     * @return the metadata of the app version, or null when it is not loaded
     */
    ApplicationMetadata getAppMetadata(AppVersion appVersion);

    /**
     * Loads the metadata of an app version, replacing what was loaded for it before.
     */
    void putAppMetadata(AppVersion appVersion, ApplicationMetadata appMetadata);

    /**
     * @return what the cache keeps for the data adapters of its apps
     */
    DataAdapterCache getDataAdapterCache();
}
